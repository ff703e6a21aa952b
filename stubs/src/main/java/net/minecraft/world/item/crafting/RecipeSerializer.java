package net.minecraft.world.item.crafting;

import net.minecraft.network.FriendlyByteBuf;

/** Stand-in for Minecraft's RecipeSerializer; {@code m_6178_} is the 1.20.1 name of toNetwork. */
public interface RecipeSerializer<T extends Recipe<?>> {
    void toNetwork(FriendlyByteBuf buf, T recipe);

    default void m_6178_(FriendlyByteBuf buf, T recipe) {
        toNetwork(buf, recipe);
    }
}
