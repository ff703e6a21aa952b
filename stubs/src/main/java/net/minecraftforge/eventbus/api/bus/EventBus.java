package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Stand-in for Forge's EventBus 7 bus of one event type: listeners called in order on post. */
public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    /** A bus of its own, as an event's static {@code BUS}. */
    public static <T> EventBus<T> create() {
        return new EventBus<>();
    }

    /** The bus of {@code type} in a bus group, such as the mod bus group. */
    public static <T> EventBus<T> create(BusGroup group, Class<T> type) {
        return group.bus(type);
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public void post(T event) {
        for (Consumer<T> l : listeners) l.accept(event);
    }
}
