/*
 * Carries the server that has started.
 */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Stand-in for Forge's ServerStartedEvent. */
public final class ServerStartedEvent {
    public static final EventBus<ServerStartedEvent> BUS = EventBus.create();

    private final MinecraftServer server;

    public ServerStartedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
