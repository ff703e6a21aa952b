package com.veldatro.whatchanged.forge;

import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.client.ClientCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import net.minecraft.commands.Commands;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Client wiring for Forge. Kept out of the main mod class so the dedicated server never loads it.
 */
final class WhatChangedForgeClient {

    private WhatChangedForgeClient() {}

    static void init(FMLJavaModLoadingContext context) {
        // Mod-lifecycle key registration (on the mod event bus).
        modBusListener(context, RegisterKeyMappingsEvent.class, e -> e.register(ClientCore.openKey()));

        // Client-tick key handling.
        TickEvent.ClientTickEvent.Post.BUS.addListener(e -> ClientCore.onClientTick());

        // Let the shared core add widgets to newly initialised screens.
        ScreenEvent.Init.Post.BUS.addListener(
                e -> ClientCore.onScreenInit(e.getScreen(), e::addListener));

        // Client-side command.
        RegisterClientCommandsEvent.BUS.addListener(
                e -> e.getDispatcher().register(ClientCore.clientCommand(
                        Commands::literal, (src, msg) -> src.sendSystemMessage(msg))));
    }

    /**
     * Attach {@code listener} to the event's bus via {@link Consumer}. Resolves the bus either as a
     * static {@code BUS} field or via the static {@code getBus(modBusGroup)} method of the event class.
     */
    private static <E> void modBusListener(FMLJavaModLoadingContext context, Class<E> event,
                                           Consumer<E> listener) {
        try {
            Object bus = null;
            try {
                // A missing BUS field is ignored. A non-static BUS is skipped, and the getBus
                // route is used instead.
                Field f = event.getField("BUS");
                if (Modifier.isStatic(f.getModifiers())) bus = f.get(null);
            } catch (NoSuchFieldException ignored) {
            }
            if (bus == null) {
                // getModBusGroup is looked up on the context at runtime. Its absence ends up in
                // the catch below.
                Object group = context.getClass().getMethod("getModBusGroup").invoke(context);
                Method getBus = null;
                // If several static one-argument getBus methods exist, the last one returned wins.
                for (Method m : event.getMethods()) {
                    if (m.getName().equals("getBus") && Modifier.isStatic(m.getModifiers())
                            && m.getParameterCount() == 1) getBus = m;
                }
                if (getBus == null) throw new NoSuchMethodException(event.getName() + ".getBus");
                bus = getBus.invoke(null, group);
            }
            Method add = null;
            for (Method m : bus.getClass().getMethods()) {
                // The parameter must be exactly Consumer. Overloads taking other functional types
                // are not matched.
                if (m.getName().equals("addListener") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == Consumer.class) add = m;
            }
            if (add == null) throw new NoSuchMethodException("addListener(Consumer) on " + bus.getClass().getName());
            // The bus's runtime class may not be public, and invoking its public method through
            // that class can be refused without this.
            add.setAccessible(true);
            add.invoke(bus, listener);
        } catch (ReflectiveOperationException e) {
            // Only reflective failures are caught and logged. Runtime exceptions from the invoked
            // methods still propagate to the caller.
            WhatChangedCommon.LOGGER.error("[What Changed?] Could not listen to {}", event.getSimpleName(), e);
        }
    }
}
