package net.minecraft.server.packs.resources;

/** Stand-in for Minecraft's ResourceManager: the loaded data packs, handed to reload listeners. */
public interface ResourceManager {
}
