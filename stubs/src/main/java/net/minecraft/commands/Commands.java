package net.minecraft.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** Stand-in for Minecraft's Commands: builds command literals. */
public final class Commands {
    /** Which server a command is registered for. */
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private Commands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }
}
