package net.minecraft.commands;

/** Stand-in for Minecraft's CommandBuildContext, handed to command registration. */
public interface CommandBuildContext {
}
