package com.veldatro.whatchanged.forgelegacy;

import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.client.ClientCore;

import java.lang.reflect.Field;

import net.minecraft.commands.Commands;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;

/** The client half of the Forge entrypoint: key mapping, client tick, screen init and client command. */
final class WhatChangedForgeClient {

    private WhatChangedForgeClient() {}

    static void init() {
        // Key mappings are registered on the mod bus; the other listeners use the game bus.
        ForgeBus.mod(RegisterKeyMappingsEvent.class, e -> e.register(ClientCore.openKey()));
        registerClientTick();
        ForgeBus.game(ScreenEvent.Init.Post.class, e ->
            ClientCore.onScreenInit(e.getScreen(), e::addListener));
        ForgeBus.game(RegisterClientCommandsEvent.class, e -> e.getDispatcher().register(
            ClientCore.clientCommand(Commands::literal, (src, msg) -> src.sendSystemMessage(msg))));
    }

    /**
     * Listens to the client tick Post event when it exists, otherwise to the legacy client tick
     * event, acting only on its END phase.
     */
    private static void registerClientTick() {
        ClassLoader cl = WhatChangedForgeClient.class.getClassLoader();
        try {
            // Prefers the Post event; initialize=false only checks that it exists.
            Class<?> post = Class.forName("net.minecraftforge.event.TickEvent$ClientTickEvent$Post", false, cl);
            ForgeBus.game(post, e -> ClientCore.onClientTick());
        } catch (ClassNotFoundException notPost) {
            // Branch decided once, behavior per event - never a branch inside the hot listener.
            try {
                Class<?> legacy = Class.forName("net.minecraftforge.event.TickEvent$ClientTickEvent", false, cl);
                // The field is looked up once here and captured, not on every tick.
                Field phase = legacy.getField("phase");
                ForgeBus.game(legacy, e -> {
                    try {
                        // The phase is compared by name, so the Phase enum is never referenced
                        // directly; START ticks are skipped, giving one call per tick.
                        if ("END".equals(String.valueOf(phase.get(e)))) ClientCore.onClientTick();
                    } catch (IllegalAccessException ignored) {}
                });
            } catch (ReflectiveOperationException ex) {
                // Logged, so a missing event costs the J key rather than the launch.
                WhatChangedCommon.LOGGER.error(
                    "[What Changed?] No client tick event found - the J key will not work", ex);
            }
        }
    }
}
