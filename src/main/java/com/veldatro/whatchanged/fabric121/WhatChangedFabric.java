/*
 * Wires the mod into a Fabric server by pointing the shared platform layer at a Fabric
 * implementation and routing server lifecycle, data pack reload, player join and command
 * registration events to ServerHooks.
 */
package com.veldatro.whatchanged.fabric121;

import com.veldatro.whatchanged.fabric.FabricPlatform;
import com.veldatro.whatchanged.platform.Platform;
import com.veldatro.whatchanged.server.ServerHooks;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public class WhatChangedFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Set before ServerHooks.init and before any callback below can fire.
        Platform.set(new FabricPlatform());
        ServerHooks.init();

        ServerLifecycleEvents.SERVER_STARTED.register(ServerHooks::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPED.register(ServerHooks::onServerStopped);
        // Only successful reloads are forwarded; a failed reload is ignored.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            if (success) ServerHooks.onDataPackReload(server);
        });
        // Passes the joining player taken from the connection handler, with the server.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerHooks.onPlayerJoin(server, handler.method_32311()));
        // Registry access and environment are dropped, so the same commands are registered in
        // every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) ->
                ServerHooks.registerCommands(dispatcher));
    }
}
