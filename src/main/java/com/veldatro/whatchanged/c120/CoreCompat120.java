/*
 * Lists the server's recipes as entries carrying an id, the recipe's runtime class name and a
 * deferred encoder, and also sends system chat messages and attaches click-to-run commands to
 * text. The encoder writes the serializer's registry key as a string, then the serializer's own
 * bytes for the recipe, and adds the result item's id when one can be computed. Encoding runs only
 * when an entry's supplier is called, using the registry access captured when the list was built.
 */
package com.veldatro.whatchanged.c120;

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
import net.minecraft.world.item.crafting.RecipeSerializer;

/** Core compatibility layer built on the vanilla recipe and chat APIs. */
public final class CoreCompat120 implements CoreCompat {

    @Override
    public List<RecipeEntry> recipes(MinecraftServer server) {
        RegistryAccess.Frozen access = server.m_206579_();
        List<RecipeEntry> out = new ArrayList<>();
        // Iterates a copied list rather than the server's own collection, and a recipe whose id
        // lookup throws is skipped instead of ending the listing.
        for (Recipe<?> recipe : new ArrayList<>(server.m_129894_().m_44051_())) {
            String id;
            try {
                id = String.valueOf(recipe.m_6423_());
            } catch (Throwable t) {
                continue;
            }
            out.add(new RecipeEntry(id, recipe.getClass().getName(), () -> encode(recipe, access)));
        }
        return out;
    }

    /**
     * Serialization errors reach the caller, while a failure computing the result item only leaves
     * the result null.
     */
    static Encoded encode(Recipe<?> recipe, RegistryAccess access) {
        RecipeSerializer<?> serializer = recipe.m_7707_();
        ByteBuf buf = Unpooled.buffer();
        try {
            FriendlyByteBuf fb = new FriendlyByteBuf(buf);
            fb.m_130070_(String.valueOf(BuiltInRegistries.f_256769_.m_7981_(serializer)));
            writeRecipe(serializer, fb, recipe);
            // The bytes are copied out before the finally block releases the buffer, so the
            // returned array stays valid afterwards.
            byte[] data = new byte[buf.readableBytes()];
            buf.getBytes(buf.readerIndex(), data);
            String result = null;
            try {
                ItemStack preview = recipe.m_8043_(access);
                if (preview != null && !preview.m_41619_()) result = Names.itemId(preview.m_41720_());
            } catch (Throwable ignored) {}
            return new Encoded(data, result);
        } finally {
            buf.release();
        }
    }

    /**
     * The type parameter captures the serializer's wildcard so the recipe can be handed to it
     * through an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Recipe<?>> void writeRecipe(
            RecipeSerializer<T> serializer, FriendlyByteBuf buf, Recipe<?> recipe) {
        serializer.m_6178_(buf, (T) recipe);
    }

    @Override
    public void sendSystemMessage(ServerPlayer player, Component message) {
        player.m_213846_(message);
    }

    @Override
    public MutableComponent withRunCommand(MutableComponent component, String command) {
        return component.m_130938_(style -> style.m_131142_(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }
}
