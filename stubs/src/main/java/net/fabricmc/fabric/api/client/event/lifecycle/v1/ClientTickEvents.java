package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's client tick events. */
public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = Event.create(ls -> c -> ls.forEach(l -> l.onEndTick(c)));

    private ClientTickEvents() {
    }

    /** The end of a client tick. */
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
