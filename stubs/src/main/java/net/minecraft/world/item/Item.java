package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Item: one per id, named through the language as {@code item.ns.path}. */
public class Item {
    private static final Map<ResourceLocation, Item> ALL = new ConcurrentHashMap<>();

    private final Holder.Reference<Item> holder;

    private Item(ResourceLocation id) {
        this.holder = new Holder.Reference<>(ResourceKey.create(Registries.ITEM, id), this);
    }

    /** The item with this id, the same object each time. */
    public static Item of(String id) {
        return ALL.computeIfAbsent(ResourceLocation.parse(id), Item::new);
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return holder;
    }

    public String getDescriptionId() {
        ResourceLocation id = holder.key().location();
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return holder.key().location().toString();
    }
}
