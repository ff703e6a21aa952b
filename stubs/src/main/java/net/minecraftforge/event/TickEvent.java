package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

/** Stand-in for Forge's TickEvent. */
public class TickEvent {
    /** A client tick. */
    public static class ClientTickEvent extends TickEvent {
        /** The end of a client tick. */
        public static final class Post extends ClientTickEvent {
            public static final EventBus<Post> BUS = EventBus.create();
        }
    }
}
