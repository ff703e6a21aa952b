/*
 * Name and category are ignored, unlike Minecraft; the key name comes from the code.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's KeyMapping: a named key with a category; presses are counted until consumed. */
public class KeyMapping {
    private final InputConstants.Key key;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.key = new InputConstants.Key(type, code, "key.keyboard." + Character.toLowerCase((char) code));
    }

    synchronized void press(int code) {
        if (key.value() == code) clicks++;
    }

    public synchronized boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key.label());
    }
}
