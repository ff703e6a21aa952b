package net.minecraft.world.item.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's concrete recipes: a recipe of a type, its ingredient ids and its result id,
 * written to the network by its type's serializer and to JSON by {@link Recipe#CODEC}.
 */
public final class DataRecipe implements Recipe<Object> {
    private final ResourceLocation id;
    private final String type;
    private final List<String> ingredients;
    private final String result;

    public DataRecipe(String id, String type, List<String> ingredients, String result) {
        this.id = ResourceLocation.parse(id);
        this.type = type;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        ResourceLocation key = ResourceLocation.parse(type);
        // A type not yet registered gets a new Serializer registered under it on first call;
        // Minecraft registers its serializers at startup instead.
        synchronized (BuiltInRegistries.RECIPE_SERIALIZER) {
            RecipeSerializer<?> s = BuiltInRegistries.RECIPE_SERIALIZER.get(key);
            if (s == null) {
                s = new Serializer();
                BuiltInRegistries.RECIPE_SERIALIZER.register(key, s);
            }
            return s;
        }
    }

    @Override
    public ItemStack getResultItem(RegistryAccess registries) {
        return result == null ? ItemStack.EMPTY : new ItemStack(Item.of(result));
    }

    static <T> DataResult<T> encode(DynamicOps<T> ops, Recipe<?> recipe) {
        if (!(recipe instanceof DataRecipe r)) return DataResult.error();
        Map<String, T> map = new LinkedHashMap<>();
        map.put("type", ops.createString(r.type));
        List<T> in = new ArrayList<>();
        for (String i : r.ingredients) in.add(ops.createString(i));
        map.put("ingredients", ops.createList(in));
        if (r.result != null) map.put("result", ops.createMap(Map.of("id", ops.createString(r.result))));
        return DataResult.success(ops.createMap(map));
    }

    /** Writes a recipe as its ingredient count, ingredient ids and result id. */
    static final class Serializer implements RecipeSerializer<DataRecipe> {
        @Override
        public void toNetwork(FriendlyByteBuf buf, DataRecipe recipe) {
            buf.writeVarInt(recipe.ingredients.size());
            for (String i : recipe.ingredients) buf.writeUtf(i);
            buf.writeUtf(recipe.result == null ? "" : recipe.result);
        }
    }
}
