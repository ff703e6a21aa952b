package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Stand-in for Fabric API's play connection events. */
public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = Event.create(ls -> (h, p, s) -> ls.forEach(l -> l.onPlayReady(h, p, s)));

    private ServerPlayConnectionEvents() {
    }

    /** A player has joined and can play. */
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }
}
