/*
 * Client-side Fabric entry point that registers ClientCore's key binding, ticks ClientCore once
 * per client tick, lets it add widgets to screens and registers its client command.
 */
package com.veldatro.whatchanged.fabric121;

import com.veldatro.whatchanged.client.ClientCore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;

public class WhatChangedFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        KeyBindingHelper.registerKeyBinding(ClientCore.openKey());
        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientCore.onClientTick());
        // Runs after each screen initialises; ClientCore receives a callback that appends any
        // widget it supplies to that screen's button list.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) ->
                ClientCore.onScreenInit(screen, widget -> Screens.getButtons(screen).add(widget)));
        // ClientCore builds the command tree from the client literal factory and sends messages
        // back through the source's feedback channel.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCore.clientCommand(ClientCommandManager::literal,
                        (src, msg) -> src.sendFeedback(msg))));
    }
}
