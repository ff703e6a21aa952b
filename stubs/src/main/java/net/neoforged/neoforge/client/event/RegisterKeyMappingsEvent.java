package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's RegisterKeyMappingsEvent, a mod-bus event. */
public final class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
        // NeoForge instead appends to Options.keyMappings.
        Minecraft.getInstance().keyMappings.add(key);
    }
}
