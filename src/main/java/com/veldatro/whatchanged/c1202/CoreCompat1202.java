/*
 * Adapts the shared core interface to Minecraft 1.20.2 server types. Recipes are listed from the
 * recipe manager as an id, a class name and a deferred encoder. The encoder writes the
 * serializer's registry key, then the serializer's own network bytes, and adds the result item id
 * when one can be found. Chat goes through the player's system-message channel, and click commands
 * are attached by restyling the given component.
 */
package com.veldatro.whatchanged.c1202;

import com.veldatro.whatchanged.core.CoreCompat;
import com.veldatro.whatchanged.core.Names;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;

/** MC 1.20.2 core compat: recipe holders, system-message chat. */
public final class CoreCompat1202 implements CoreCompat {

    @Override
    public List<RecipeEntry> recipes(MinecraftServer server) {
        RegistryAccess.Frozen frozen = server.registryAccess();
        List<RecipeEntry> out = new ArrayList<>();
        // Iterates over a copy of the manager's recipes, so the loop reads a fixed snapshot. A
        // holder whose id cannot be turned into text is skipped.
        for (RecipeHolder<?> holder : new ArrayList<>(server.getRecipeManager().getRecipes())) {
            final String id;
            try {
                id = String.valueOf(holder.id());
            } catch (Throwable skip) {
                continue;
            }
            final Recipe<?> recipe = holder.value();
            // Encoding is deferred: the supplier captures the recipe and the frozen registry
            // access, and runs encode only when it is called.
            out.add(new RecipeEntry(id, recipe.getClass().getName(), () -> encode(recipe, frozen)));
        }
        return out;
    }

    static Encoded encode(Recipe<?> recipe, RegistryAccess access) {
        RecipeSerializer<?> serializer = recipe.getSerializer();
        ByteBuf buf = Unpooled.buffer();
        try {
            FriendlyByteBuf fb = new FriendlyByteBuf(buf);
            // The serializer key comes first as a UTF string, so the bytes begin with the
            // serializer that produced the payload after it.
            fb.writeUtf(String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer)));
            @SuppressWarnings({"rawtypes", "unchecked"})
            RecipeSerializer raw = serializer;
            raw.toNetwork(fb, recipe);
            byte[] bytes = new byte[buf.readableBytes()];
            // Copies all readable bytes by index without moving the reader index.
            buf.getBytes(buf.readerIndex(), bytes);
            String resultId = null;
            try {
                ItemStack result = recipe.getResultItem(access);
                if (result != null && !result.isEmpty()) {
                    resultId = Names.itemId(result.getItem());
                }
            } catch (Throwable ignored) {
                // result not derivable -> resultId stays null
            }
            return new Encoded(bytes, resultId);
        } finally {
            // Releasing in finally frees the buffer even when toNetwork throws; that exception
            // still reaches the caller.
            buf.release();
        }
    }

    @Override
    public void sendSystemMessage(ServerPlayer player, Component message) {
        player.sendSystemMessage(message);
    }

    @Override
    public MutableComponent withRunCommand(MutableComponent base, String command) {
        return base.withStyle(style -> style.withClickEvent(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }
}
