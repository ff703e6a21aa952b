package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Registry: values by id, in registration order. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * A repeated id silently replaces the old value here, whereas Minecraft's registry rejects
     * duplicate ids.
     */
    public void register(ResourceLocation id, T value) {
        byId.put(id, value);
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    public ResourceLocation m_7981_(T value) {
        return getKey(value);
    }

    public Set<ResourceKey<T>> registryKeySet() {
        return byId.keySet().stream().map(id -> ResourceKey.create(key, id)).collect(Collectors.toSet());
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
