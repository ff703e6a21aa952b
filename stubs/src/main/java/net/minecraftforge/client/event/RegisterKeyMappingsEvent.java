/*
 * Registered keys go straight into the client's keyMappings list.
 */
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Stand-in for Forge's RegisterKeyMappingsEvent, a mod-bus event. */
public final class RegisterKeyMappingsEvent {
    public static EventBus<RegisterKeyMappingsEvent> getBus(BusGroup modBusGroup) {
        return EventBus.create(modBusGroup, RegisterKeyMappingsEvent.class);
    }

    public void register(KeyMapping key) {
        Minecraft.getInstance().keyMappings.add(key);
    }
}
