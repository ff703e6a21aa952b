package net.fabricmc.fabric.api.client.keymapping.v1;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;

/** Stand-in for Fabric API's KeyMappingHelper (the 26.1 name of KeyBindingHelper). */
public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        return KeyBindingHelper.registerKeyBinding(key);
    }
}
