package net.minecraft.resources;

import java.util.Objects;

import net.minecraft.core.Registry;

/** Stand-in for Minecraft's ResourceKey: an id inside a registry, shown as {@code ResourceKey[registry / id]}. */
public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.parse("root"), location);
    }

    /**
     * A key known by its id alone: a recipe holder's id, which 1.20.2 reads as a ResourceLocation and
     * 1.21.2 as a ResourceKey, so its text is the plain {@code namespace:path}.
     */
    public static <T> ResourceKey<T> plain(ResourceLocation location) {
        return new ResourceKey<>(null, location);
    }

    public ResourceLocation location() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && Objects.equals(registry, k.registry) && location.equals(k.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return registry == null ? location.toString() : "ResourceKey[" + registry + " / " + location + "]";
    }
}
