package com.veldatro.whatchanged.c1215;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.veldatro.whatchanged.core.CoreCompat;
import com.veldatro.whatchanged.core.Names;
import com.veldatro.whatchanged.core.WorldTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Core capabilities for the Minecraft 1.21.5+ recipe and chat APIs.
 */
@SuppressWarnings("unchecked")
public final class CoreCompat1215 implements CoreCompat {

    @Override
    public List<CoreCompat.RecipeEntry> recipes(MinecraftServer server) {
        // Registry-aware JSON ops, so the recipe codec can encode values that refer to registry
        // entries.
        RegistryOps<JsonElement> ops = server.registryAccess()
                .createSerializationContext(JsonOps.INSTANCE);
        Codec<Recipe<?>> codec = recipeCodec();
        List<CoreCompat.RecipeEntry> out = new ArrayList<>();
        // Iterates over a copy of the recipe collection rather than the manager's own collection.
        for (RecipeHolder<?> h : new ArrayList<>(server.getRecipeManager().getRecipes())) {
            String id;
            try {
                id = Names.keyId(h.id());
            } catch (Throwable t) {
                continue; // recipe whose id cannot be read: skip it
            }
            Recipe<?> r = h.value();
            // Encoding is deferred into a supplier and throws from orElseThrow if the codec
            // reports an error, so a recipe that cannot be encoded fails only when its JSON is
            // asked for.
            out.add(new CoreCompat.RecipeEntry(id, r.getClass().getName(),
                    () -> WorldTracker.encodedJson(codec.encodeStart(ops, r).result().orElseThrow())));
        }
        return out;
    }

    @Override
    public void sendSystemMessage(ServerPlayer player, Component message) {
        player.sendSystemMessage(message);
    }

    @Override
    public MutableComponent withRunCommand(MutableComponent text, String command) {
        return text.withStyle(s -> s.withClickEvent(new ClickEvent.RunCommand(command)));
    }

    /** Uses the static {@code Recipe.DIRECT_CODEC} when it exists, otherwise {@code Recipe.CODEC}. */
    private static Codec<Recipe<?>> recipeCodec() {
        try {
            // getField sees public fields only, inherited ones included; a missing or non-static
            // field falls through to Recipe.CODEC.
            Field f = Recipe.class.getField("DIRECT_CODEC");
            if (Modifier.isStatic(f.getModifiers())) {
                return (Codec<Recipe<?>>) f.get(null);
            }
        } catch (Throwable ignored) {
        }
        return Recipe.CODEC;
    }

}
