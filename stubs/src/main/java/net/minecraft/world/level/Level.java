package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's Level: a dimension of a running server. */
public class Level {
    private final MinecraftServer server;

    public Level(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Never null here; Minecraft's Level returns null unless a ServerLevel.
     */
    public MinecraftServer getServer() {
        return server;
    }
}
