package com.veldatro.whatchanged.neoforge120;

import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.client.ClientCore;

import java.lang.reflect.Field;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side wiring for NeoForge: key mapping, client tick, screen init and the client command.
 * Only touched on the client.
 */
final class WhatChangedNeoForgeClient {

    private WhatChangedNeoForgeClient() {
    }

    static void init(IEventBus modBus) {
        // Key mappings register on the mod bus; the other client listeners use the game bus.
        modBus.addListener(RegisterKeyMappingsEvent.class, e -> e.register(ClientCore.openKey()));
        registerClientTick();
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Init.Post.class,
                e -> ClientCore.onScreenInit(e.getScreen(), e::addListener));
        // client-side command, answered with a system message to the source
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class,
                e -> e.getDispatcher().register(ClientCore.clientCommand(
                        Commands::literal, (src, msg) -> src.sendSystemMessage(msg))));
    }

    /** Registers the client tick listener on whichever tick event class exists; logs an error if
     *  none is found. */
    private static void registerClientTick() {
        // Probing with initialize=false loads a class without running its static initialisers.
        ClassLoader cl = WhatChangedNeoForgeClient.class.getClassLoader();
        try {
            // newer variant: client.event.ClientTickEvent$Post
            Class postClass = Class.forName(
                    "net.neoforged.neoforge.client.event.ClientTickEvent$Post", false, cl);
            // Raw class because the event type is only known at run time.
            NeoForge.EVENT_BUS.addListener(postClass, e -> ClientCore.onClientTick());
            // Return so the older variant is not registered too, which would tick twice.
            return;
        } catch (ClassNotFoundException ignored) {
            // older variant below
        }
        try {
            // older variant: TickEvent$ClientTickEvent with a phase field, tick at END
            Class legacyClass = Class.forName(
                    "net.neoforged.neoforge.event.TickEvent$ClientTickEvent", false, cl);
            // getField finds only public fields; a missing field throws, which is caught below and
            // logged.
            Field phase = legacyClass.getField("phase");
            NeoForge.EVENT_BUS.addListener(legacyClass, e -> {
                try {
                    // Compared by name so no enum type is linked; ticking only at END runs once
                    // per tick, not at START as well.
                    if ("END".equals(String.valueOf(phase.get(e)))) {
                        ClientCore.onClientTick();
                    }
                } catch (IllegalAccessException ignored) { }
            });
        } catch (ReflectiveOperationException ex) {
            // no client tick event found -> the open key is not handled
            WhatChangedCommon.LOGGER.error("[What Changed?] No client tick event found "
                    + "- the J key will not work", ex);
        }
    }
}
