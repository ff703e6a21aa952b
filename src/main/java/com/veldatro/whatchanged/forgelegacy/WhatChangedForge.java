/*
 * Mod constructor. It installs the Forge platform, initializes the common server hooks, then
 * registers game-bus listeners that forward server start and stop, data pack reloads, player
 * logins and command registration to ServerHooks. On the physical client it also sets up the
 * client half.
 */
package com.veldatro.whatchanged.forgelegacy;

import com.veldatro.whatchanged.platform.Platform;
import com.veldatro.whatchanged.server.ServerHooks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Forge entrypoint: wires the common server hooks to Forge events, and the client half on the client. */
@Mod("whatchanged")
public class WhatChangedForge {

    public WhatChangedForge() {
        // Installed first, before ServerHooks.init and before any listener is registered.
        Platform.set(new ForgePlatform());
        ServerHooks.init();

        // Both lifecycle events pass their server straight through.
        ForgeBus.game(ServerStartedEvent.class, e -> ServerHooks.onServerStarted(e.getServer()));
        ForgeBus.game(ServerStoppedEvent.class, e -> ServerHooks.onServerStopped(e.getServer()));
        // No player means a sync to everyone, i.e. a data pack reload.
        ForgeBus.game(OnDatapackSyncEvent.class, e -> {
            if (e.getPlayer() == null) ServerHooks.onDataPackReload(e.getPlayerList().getServer());
        });
        ForgeBus.game(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            Player entity = e.getEntity();
            // Only server-side players reach onPlayerJoin; any other Player instance is ignored.
            if (entity instanceof ServerPlayer sp) ServerHooks.onPlayerJoin(sp.getServer(), sp);
        });
        ForgeBus.game(RegisterCommandsEvent.class, e ->
            ServerHooks.registerCommands(e.getDispatcher()));

        // WhatChangedForgeClient.init runs only on the client dist, never on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) WhatChangedForgeClient.init();
    }
}
