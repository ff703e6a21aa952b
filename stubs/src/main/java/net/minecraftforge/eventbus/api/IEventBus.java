package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraftforge.eventbus.api.bus.EventBus;

/** Stand-in for Forge's EventBus 6 IEventBus, over the EventBus 7 buses of each event type. */
public interface IEventBus {
    <T> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type, Consumer<T> listener);

    /** A bus that hands each listener to the EventBus 7 bus of its event type. */
    static IEventBus over(Function<Class<?>, EventBus<?>> busOf) {
        return new IEventBus() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type,
                                        Consumer<T> listener) {
                ((EventBus<T>) busOf.apply(type)).addListener(listener);
            }
        };
    }
}
