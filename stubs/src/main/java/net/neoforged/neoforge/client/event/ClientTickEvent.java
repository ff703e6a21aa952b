package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ClientTickEvent. */
public abstract class ClientTickEvent extends Event {
    /** The end of a client tick. */
    public static final class Post extends ClientTickEvent {
    }
}
