/*
 * Imitates the online player and operator lists, both starting empty.
 */
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's PlayerList: who is online and who is op. */
public final class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final ServerOpList ops = new ServerOpList();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerOpList getOps() {
        return ops;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
