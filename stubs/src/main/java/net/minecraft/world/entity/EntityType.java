/*
 * Imitates an entity type whose holder and language key come from the id string given to its
 * constructor.
 */
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's EntityType: named through the language as {@code entity.ns.path}. */
public final class EntityType<T> {
    private final Holder.Reference<EntityType<?>> holder;

    public EntityType(String id) {
        this.holder = new Holder.Reference<>(ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse(id)), this);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return holder;
    }

    public String getDescriptionId() {
        ResourceLocation id = holder.key().location();
        return "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }
}
