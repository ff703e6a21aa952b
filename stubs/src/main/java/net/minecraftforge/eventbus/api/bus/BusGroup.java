package net.minecraftforge.eventbus.api.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Forge's EventBus 7 BusGroup: one bus per event type, such as a mod's bus group. */
public final class BusGroup {
    private final Map<Class<?>, EventBus<?>> buses = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    <T> EventBus<T> bus(Class<T> type) {
        return (EventBus<T>) buses.computeIfAbsent(type, t -> EventBus.create());
    }
}
