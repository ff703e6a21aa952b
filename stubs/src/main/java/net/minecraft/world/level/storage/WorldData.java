package net.minecraft.world.level.storage;

/** Stand-in for Minecraft's WorldData: the saved world's settings. */
public interface WorldData {
    String getLevelName();
}
