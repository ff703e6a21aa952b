package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Fabric API's server lifecycle events. */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = Event.create(ls -> s -> ls.forEach(l -> l.onServerStarted(s)));
    public static final Event<ServerStopped> SERVER_STOPPED = Event.create(ls -> s -> ls.forEach(l -> l.onServerStopped(s)));
    /**
     * Listeners of each event run in registration order; Fabric's phase-ordered registration is
     * absent here.
     */
    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = Event.create(ls -> (s, r, ok) ->
            ls.forEach(l -> l.endDataPackReload(s, r, ok)));

    private ServerLifecycleEvents() {
    }

    /** The server has started. */
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    /** The server has stopped. */
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }

    /** A data pack reload has ended. */
    public interface EndDataPackReload {
        void endDataPackReload(MinecraftServer server, ResourceManager resources, boolean success);
    }
}
