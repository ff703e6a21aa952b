package com.veldatro.whatchanged.server;

import com.mojang.brigadier.CommandDispatcher;
import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.core.Config;
import com.veldatro.whatchanged.core.Model;
import com.veldatro.whatchanged.core.Names;
import com.veldatro.whatchanged.core.WorldTracker;

import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Version-neutral server-side glue: lifecycle (driven by {@link WorldTracker}), join notify, and the
 * {@code /whatchanged} command. Event wiring lives in the loader-specific module, which calls into these.
 */
public final class ServerHooks {

    private ServerHooks() {}

    /** Called once at mod init, before any event. Reads config and confirms readiness in the log. */
    public static void init() {
        // Called only to read the config before any event; the return value is unused.
        Config.get();
        WhatChangedCommon.LOGGER.info("[What Changed?] Ready.");
    }

    public static void onServerStarted(MinecraftServer server) {
        WorldTracker.onServerStarted(server);
        // Runs after the tracker, so the self-test sees the started state.
        selfTest("serverStarted", server); // does nothing unless a self-test class is present
    }

    /** Called after a successful data pack reload. */
    public static void onDataPackReload(MinecraftServer server) {
        WorldTracker.onDataPackReload(server);
    }

    public static void onServerStopped(MinecraftServer server) {
        // The server argument is unused; the tracker takes none here.
        WorldTracker.onServerStopped();
    }

    public static void onPlayerJoin(MinecraftServer server, ServerPlayer player) {
        WorldTracker.onPlayerJoin(server, player);
    }

    /** Register the {@code /whatchanged} root with the {@code export} and {@code reset} subcommands. */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare command has no requires, so anyone may see the summary. Only export and reset
        // are gated by isAdmin, which also hides them from other players' suggestions.
        dispatcher.register(Commands.literal("whatchanged")
                .executes(ctx -> summary(ctx.getSource()))
                .then(Commands.literal("export")
                        .requires(ServerHooks::isAdmin)
                        .executes(ctx -> export(ctx.getSource())))
                .then(Commands.literal("reset")
                        .requires(ServerHooks::isAdmin)
                        .executes(ctx -> reset(ctx.getSource()))));
    }

    /**
     * Admin gate: the console, the host of a singleplayer world, and any server op may run it.
     * Ops are matched by name.
     */
    private static boolean isAdmin(CommandSourceStack src) {
        try {
            // Any source without an entity passes, not only the console.
            if (src.getEntity() == null) return true; // console
            MinecraftServer server = src.getServer();
            String name = src.getEntity().getName().getString();
            if (!server.isDedicatedServer()) {
                String host = Names.profileName(server.getSingleplayerProfile());
                // A null host name also passes, so every player on such a non-dedicated server is
                // treated as admin.
                if (host == null || host.equals(name)) return true; // singleplayer host
            }
            for (String op : server.getPlayerList().getOps().getUserList()) {
                // Matched case-insensitively by name; op permission level is not consulted.
                if (op.equalsIgnoreCase(name)) return true;
            }
        } catch (Throwable ignored) {
            // fail closed
        }
        // Reached on no match and on any exception, so errors deny access.
        return false;
    }

    private static int summary(CommandSourceStack src) {
        // Read into a local once, so the null check and later use see the same report.
        Model.WorldReport r = WorldTracker.current;
        // "Not ready" takes precedence even when a report is already present.
        if (!WorldTracker.ready) {
            send(src, Component.translatableWithFallback("whatchanged.cmd.not_ready",
                    "Still checking this world, try again in a moment."), false);
        } else if (r == null || r.isEmpty()) {
            send(src, Component.translatableWithFallback("whatchanged.cmd.no_changes",
                    "No recipe or worldgen changes recorded for this world."), false);
        } else {
            send(src, Component.translatableWithFallback("whatchanged.chat.server_world",
                    "This world's recipes/worldgen changed since %s: %s",
                    WorldTracker.date(r.previous), WorldTracker.summary(r)), false);
        }
        // Always 1, Brigadier's success count, including for the not-ready and no-changes replies.
        return 1;
    }

    private static int export(CommandSourceStack src) {
        Model.WorldReport r = WorldTracker.current;
        // With nothing to export, falls back to the summary, which tells the user why.
        if (r == null || r.isEmpty()) return summary(src);
        Path out = WorldTracker.writeServerChangelog(r);
        send(src, Component.translatableWithFallback("whatchanged.cmd.exported",
                "Changelog written to %s", out.toAbsolutePath().toString()), true);
        return 1;
    }

    private static int reset(CommandSourceStack src) {
        WorldTracker.reset();
        send(src, Component.translatableWithFallback("whatchanged.cmd.reset",
                "Forgot this world's history; the current state is the new baseline."), true);
        return 1;
    }

    private static void send(CommandSourceStack src, Component body, boolean broadcast) {
        MutableComponent msg = Component
                .translatableWithFallback("whatchanged.chat.prefix", "[What Changed?] ")
                .withStyle(ChatFormatting.GOLD)
                .append(body.copy().withStyle(ChatFormatting.WHITE));
        src.sendSuccess(() -> msg, broadcast);
    }

    /**
     * Dev self-test hook. Reflective so it adds no link-time dependency and does nothing when the
     * class is absent.
     */
    private static void selfTest(String event, Object arg) {
        try {
            Class<?> c = Class.forName("com.veldatro.whatchanged.selftest.SelfTest",
                    true, ServerHooks.class.getClassLoader());
            // onEvent is invoked as a static method, hence the null receiver.
            c.getMethod("onEvent", String.class, Object.class).invoke(null, event, arg);
        } catch (ClassNotFoundException ignored) {
            // no self-test class present
        } catch (Throwable t) {
            // Failures are only logged, so a broken self-test never stops server start.
            WhatChangedCommon.LOGGER.warn("[What Changed?] self-test hook failed: {}", t.toString());
        }
    }
}
