/*
 * Wires the client side: the open key mapping goes on the mod bus, while tick, screen-init and
 * client command hooks go on the game bus, each delegating to ClientCore.
 */
package com.veldatro.whatchanged.neoforge;

import com.veldatro.whatchanged.client.ClientCore;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

final class WhatChangedNeoForgeClient {

    private WhatChangedNeoForgeClient() {}

    static void init(IEventBus modBus) {
        // NeoForge delivers key mapping registration on the mod bus, not on NeoForge.EVENT_BUS.
        modBus.addListener(RegisterKeyMappingsEvent.class,
                e -> e.register(ClientCore.openKey()));

        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                e -> ClientCore.onClientTick());
        // e::addListener gives ClientCore a way to add widgets to the screen that has just been
        // initialised.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Init.Post.class, e ->
                ClientCore.onScreenInit(e.getScreen(), e::addListener));

        // ClientCore builds the command from Commands::literal and replies through a callback that
        // sends a system message to the command source.
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, e ->
                e.getDispatcher().register(ClientCore.clientCommand(
                        Commands::literal,
                        (src, msg) -> src.sendSystemMessage(msg))));
    }
}
