/*
 * Imitates a server player whose system messages go to the given consumer and whose statistics
 * live in memory.
 */
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerPlayer: a player on a server, with its statistics and its connection. */
public class ServerPlayer extends Player {
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final Consumer<Component> connection;

    public ServerPlayer(String name, MinecraftServer server, Consumer<Component> connection) {
        super(name, new Level(server));
        this.connection = connection;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public void sendSystemMessage(Component message) {
        connection.accept(message);
    }

    public void m_213846_(Component message) {
        sendSystemMessage(message);
    }
}
