package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;

/** Stand-in for Minecraft's BuiltInRegistries; {@code f_256769_} is the 1.20.1 name of the same registry. */
public final class BuiltInRegistries {
    /**
     * These start empty here; Minecraft fills them with the vanilla entries.
     */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry<>(Registries.RECIPE_SERIALIZER);
    public static final Registry<RecipeSerializer<?>> f_256769_ = RECIPE_SERIALIZER;

    private BuiltInRegistries() {
    }
}
