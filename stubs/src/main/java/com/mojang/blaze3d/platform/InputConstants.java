package com.mojang.blaze3d.platform;

import java.util.Locale;

/** Stand-in for Blaze3D's InputConstants: keys by their {@code key.keyboard.x} names. */
public final class InputConstants {
    private InputConstants() {
    }

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** A key: its type, GLFW code and name. */
    public record Key(Type type, int value, String name) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The key's label: the last part of its name, e.g. {@code J}. */
        public String label() {
            return name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
        }
    }

    /** {@code key.keyboard.j} -> the J key (GLFW codes of letters and digits are their ASCII codes). */
    public static Key getKey(String name) {
        String last = name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
        return new Key(Type.KEYSYM, last.length() == 1 ? last.charAt(0) : -1, name);
    }
}
