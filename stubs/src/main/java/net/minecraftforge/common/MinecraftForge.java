package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Stand-in for Forge's MinecraftForge: the EventBus 6 game bus, reaching each event's {@code BUS}. */
public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = IEventBus.over(type -> {
        try {
            return (EventBus<?>) type.getField("BUS").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " is not a game-bus event", e);
        }
    });

    private MinecraftForge() {
    }
}
