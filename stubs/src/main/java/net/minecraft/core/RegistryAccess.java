package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's RegistryAccess: the data-driven registries of a server. */
public interface RegistryAccess {

    Stream<RegistryEntry<?>> registries();

    default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
        return new RegistryOps<>(ops);
    }

    /** One registry with its key. */
    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
    }

    /** The registries once loaded. */
    final class Frozen implements RegistryAccess {
        private final List<RegistryEntry<?>> entries;

        public Frozen(List<RegistryEntry<?>> entries) {
            this.entries = entries;
        }

        @Override
        public Stream<RegistryEntry<?>> registries() {
            return entries.stream();
        }
    }
}
