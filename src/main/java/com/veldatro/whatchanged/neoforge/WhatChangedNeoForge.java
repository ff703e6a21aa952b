/*
 * Mod entry point, constructed by the loader with the mod bus and distribution. It installs the
 * NeoForge Platform and initialises ServerHooks. It then forwards server start and stop, datapack
 * reloads, player logins and command registration from the game event bus to ServerHooks. Client
 * wiring is added only on a client distribution.
 */
package com.veldatro.whatchanged.neoforge;

import com.veldatro.whatchanged.platform.Platform;
import com.veldatro.whatchanged.server.ServerHooks;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@Mod("whatchanged")
public class WhatChangedNeoForge {

    public WhatChangedNeoForge(IEventBus modBus, Dist dist) {
        // The platform is installed before ServerHooks.init runs, so anything that init reads from
        // Platform gets the NeoForge implementation.
        Platform.set(new NeoForgePlatform());
        ServerHooks.init();

        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class,
                e -> ServerHooks.onServerStarted(e.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class,
                e -> ServerHooks.onServerStopped(e.getServer()));
        NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent.class, e -> {
            // A null player means a sync to everyone (a reload), not a single joining player
            if (e.getPlayer() == null) {
                ServerHooks.onDataPackReload(e.getPlayerList().getServer());
            }
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            // Only server players are passed on, and the server comes from the player's level.
            if (e.getEntity() instanceof ServerPlayer sp) {
                ServerHooks.onPlayerJoin(e.getEntity().level().getServer(), sp);
            }
        });

        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class,
                e -> ServerHooks.registerCommands(e.getDispatcher()));

        // On a dedicated server the client class is never called, so its client event hooks are
        // not registered.
        if (dist.isClient()) {
            WhatChangedNeoForgeClient.init(modBus);
        }
    }
}
