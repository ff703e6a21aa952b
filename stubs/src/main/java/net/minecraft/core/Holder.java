package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's Holder: a registered value and its key. */
public interface Holder<T> {
    /** A holder that refers to a registered value. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
