/*
 * Sets up the mod when NeoForge constructs it. It installs the NeoForge platform and initialises
 * the server hooks. It then forwards server start and stop, full datapack reloads, player logins
 * and command registration from the game event bus to those hooks. Client wiring on the mod bus is
 * added only on the client distribution.
 */
package com.veldatro.whatchanged.neoforge120;

import com.veldatro.whatchanged.platform.Platform;
import com.veldatro.whatchanged.server.ServerHooks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * NeoForge entry point. Wires the server hooks to the game events; the client wiring lives in a
 * separate class that is only touched on the client.
 */
@Mod("whatchanged")
public class WhatChangedNeoForge {

    public WhatChangedNeoForge(IEventBus modBus, Dist dist) {
        // The platform is set before ServerHooks.init, so it is already in place when the hooks
        // start.
        Platform.set(new NeoForgePlatform());
        ServerHooks.init();

        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, e -> ServerHooks.onServerStarted(e.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, e -> ServerHooks.onServerStopped(e.getServer()));
        // a sync without a specific player means a datapack reload for everyone
        NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent.class, e -> {
            if (e.getPlayer() == null) {
                ServerHooks.onDataPackReload(e.getPlayerList().getServer());
            }
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            Player player = e.getEntity();
            // Only server players are passed on; a login event carrying any other Player type is
            // ignored.
            if (player instanceof ServerPlayer sp) {
                ServerHooks.onPlayerJoin(e.getEntity().level().getServer(), sp);
            }
        });
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class,
                e -> ServerHooks.registerCommands(e.getDispatcher()));

        if (dist.isClient()) {
            // The client class is referenced only in this branch, so a dedicated server never
            // reaches it.
            WhatChangedNeoForgeClient.init(modBus);
        }
    }
}
