package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's CommandSourceStack: who runs a command (an entity, or none for the console). */
public final class CommandSourceStack {
    private final Entity entity;
    private final MinecraftServer server;
    private final Consumer<Component> output;

    public CommandSourceStack(Entity entity, MinecraftServer server, Consumer<Component> output) {
        this.entity = entity;
        this.server = server;
        this.output = output;
    }

    public Entity getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Here broadcastToOps is ignored and the message goes only to this source's output; in
     * Minecraft a true value also tells online operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get());
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }
}
