/*
 * Holds the recipes last passed to replace, swapped whole each time.
 */
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Minecraft's RecipeManager: the loaded recipes; {@code m_44051_} is the 1.20.1 form. */
public final class RecipeManager {
    private volatile List<RecipeHolder<?>> recipes = List.of();

    public void replace(List<RecipeHolder<?>> loaded) {
        recipes = List.copyOf(loaded);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }

    public Collection<Recipe<?>> m_44051_() {
        List<Recipe<?>> out = new ArrayList<>();
        for (RecipeHolder<?> h : recipes) out.add(h.value());
        return out;
    }
}
