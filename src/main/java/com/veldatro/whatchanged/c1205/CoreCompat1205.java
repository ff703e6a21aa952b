/*
 * Lists the server's recipes as RecipeEntry values, each holding the recipe id, the recipe's
 * runtime class name and a lambda that encodes the recipe to JSON. It also sends system messages
 * to players and makes chat text run a command when clicked.
 */
package com.veldatro.whatchanged.c1205;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.veldatro.whatchanged.core.CoreCompat;
import com.veldatro.whatchanged.core.WorldTracker;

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

/** Recipes are holder-wrapped; CODEC + JsonOps turns a recipe into JSON. */
public final class CoreCompat1205 implements CoreCompat {
    @Override public List<RecipeEntry> recipes(MinecraftServer server) {
        // A registry-aware JsonOps context, so the codec can write the registry entries a recipe
        // refers to.
        RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        Codec<Recipe<?>> codec = Recipe.CODEC;
        List<RecipeEntry> out = new ArrayList<>();
        // The loop walks a copy of the manager's recipes, not the manager's own collection.
        for (RecipeHolder<?> h : new ArrayList<>(server.getRecipeManager().getRecipes())) {
            String id;
            // If reading the id throws anything, only that recipe is dropped and the rest are
            // still listed.
            try { id = String.valueOf(h.id()); } catch (Throwable skip) { continue; }
            Recipe<?> r = h.value();
            // Encoding waits until the lambda is called. If the codec fails, orElseThrow throws
            // NoSuchElementException at that point, not while the list is built.
            out.add(new RecipeEntry(id, r.getClass().getName(), () -> WorldTracker.encodedJson(
                codec.encodeStart(ops, r).result().orElseThrow())));
        }
        return out;
    }

    @Override public void sendSystemMessage(ServerPlayer p, Component msg) { p.sendSystemMessage(msg); }

    @Override public MutableComponent withRunCommand(MutableComponent base, String cmd) {
        // The click event is added to the component's existing style, so clicking the text runs
        // cmd as a command.
        return base.withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd)));
    }
}
