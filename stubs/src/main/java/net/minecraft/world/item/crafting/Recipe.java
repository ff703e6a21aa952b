package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Recipe; {@code m_…} are the 1.20.1 names of the same members. */
public interface Recipe<C> {
    Codec<Recipe<?>> CODEC = DataRecipe::encode;

    /** The 1.20.1 recipe id. */
    ResourceLocation m_6423_();

    RecipeSerializer<?> getSerializer();

    ItemStack getResultItem(RegistryAccess registries);

    default RecipeSerializer<?> m_7707_() {
        return getSerializer();
    }

    default ItemStack m_8043_(RegistryAccess registries) {
        return getResultItem(registries);
    }
}
