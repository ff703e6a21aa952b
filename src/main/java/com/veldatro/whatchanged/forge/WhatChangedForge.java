package com.veldatro.whatchanged.forge;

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
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Entry point for Forge. Delegates all logic to the shared core
 * ({@link com.veldatro.whatchanged.server.ServerHooks} and
 * {@link com.veldatro.whatchanged.client.ClientCore}); it only binds Forge platform services and wires
 * Forge's events to those callbacks.
 */
@Mod("whatchanged")
public class WhatChangedForge {

    /**
     * The platform is bound before ServerHooks.init and before any listener is registered, so
     * everything below can already reach it.
     */
    public WhatChangedForge(FMLJavaModLoadingContext context) {
        Platform.set(new ForgePlatform());
        ServerHooks.init();

        // Server lifecycle.
        ServerStartedEvent.BUS.addListener(e -> ServerHooks.onServerStarted(e.getServer()));
        ServerStoppedEvent.BUS.addListener(e -> ServerHooks.onServerStopped(e.getServer()));

        // /reload and datapack resync. A null player marks a full reload (vs a single-player resync).
        OnDatapackSyncEvent.BUS.addListener(e -> {
            // Per-player resyncs are ignored, so a reload is reported once rather than once per
            // joining player.
            if (e.getPlayer() == null) ServerHooks.onDataPackReload(e.getPlayerList().getServer());
        });

        // Player join.
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(e -> {
            Player player = e.getEntity();
            // Only server-side players are forwarded. Any other Player instance is ignored.
            if (player instanceof ServerPlayer sp) {
                // The server is taken from the player's level.
                ServerHooks.onPlayerJoin(sp.level().getServer(), sp);
            }
        });

        // Server-side commands.
        RegisterCommandsEvent.BUS.addListener(e ->
                ServerHooks.registerCommands(e.getDispatcher()));

        // Decided by the loading dist, so WhatChangedForgeClient is never touched on a dedicated
        // server.
        if (isClient()) WhatChangedForgeClient.init(context);
    }

    private static boolean isClient() {
        return FMLEnvironment.dist == Dist.CLIENT;
    }
}
