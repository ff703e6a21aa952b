package com.veldatro.whatchanged.client;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.core.Config;
import com.veldatro.whatchanged.core.CoreCompat;
import com.veldatro.whatchanged.core.Loaders;
import com.veldatro.whatchanged.core.Model;
import com.veldatro.whatchanged.core.PackTracker;
import com.veldatro.whatchanged.core.VersionCompare;
import com.veldatro.whatchanged.core.WorldTracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The client-side core shared by both loaders: the open key, opening the screen,
 * the title-screen button and toast, the gray chat line, and the /whatchanged
 * client-command builder. Everything loader-specific is passed in by the loader.
 */
public final class ClientCore {

    /**
     * Null until openKey() first runs; onClientTick skips key handling until then.
     */
    private static KeyMapping openKey;
    /** Whether the toast was already attempted/shown this session. */
    private static boolean toastShown;
    /** Right edge of the title button when it sits near the top, or 0. */
    private static int titleButtonRight;
    /** A toast waits to be shown on a later client tick. */
    private static volatile boolean toastPending;

    private ClientCore() {}

    /** The open key mapping, created on first use. */
    public static synchronized KeyMapping openKey() {
        if (openKey == null) {
            Config.get(); // load the config first
            openKey = KeyCompat.create("key.whatchanged.open", "key.keyboard.j",
                    WhatChangedCommon.MOD_ID, "general");
        }
        return openKey;
    }

    /** Opens the mod's screen, hosted under whatever screen is open. */
    public static void openScreen() {
        ClientCompat compat = ClientCompat.get();
        // Whatever screen is open now, possibly null, becomes the parent the mod's screen returns
        // to.
        compat.setScreen(compat.createScreen(compat.currentScreen()));
    }

    // ---- title screen ----

    /** Loader calls this when a screen is initialized; adds the button (if changes are
     * pending) and schedules the toast (when configured). */
    public static void onScreenInit(Screen screen, Consumer<AbstractWidget> addWidget) {
        if (!(screen instanceof TitleScreen)) {
            return;
        }
        PackTracker.checkOnce(); // ensure the report exists even if the tick hook missed it
        Minecraft mc = Minecraft.getInstance();
        Config cfg = Config.get();
        Model.PackReport r = PackTracker.report();
        boolean unseen = PackTracker.hasUnseen();

        // Reset on every title-screen init, so a right edge left over from an earlier button does
        // not narrow the toast once no button is shown.
        titleButtonRight = 0;
        if (cfg.titleScreenButton && unseen) {
            MutableComponent label = Component.translatable("whatchanged.title.button");
            // n is ordered added, removed, updated, downgraded, configs; signs and colors use the
            // same indexes, so all three arrays must keep that order.
            int[] n = counts(r);
            String[] signs = {" +", " -", " ↑", " ↓", " ⚙"};
            ChatFormatting[] colors = {
                    ChatFormatting.GREEN, ChatFormatting.RED, ChatFormatting.YELLOW,
                    ChatFormatting.GOLD, ChatFormatting.AQUA
            };
            for (int i = 0; i < n.length; i++) {
                if (n[i] > 0) {
                    label.append(Component.literal(signs[i] + n[i]).withStyle(colors[i]));
                }
            }
            // At least 110 wide, otherwise the text width plus 16 for padding; a 130 px label
            // gives a 146 px button.
            int width = Math.max(110, width(mc, label.getString()) + 16);
            // Only a button near the top (y below 36) can sit beside the toast, so only then is
            // its right edge recorded for toastBody to keep clear of.
            titleButtonRight = cfg.titleButtonY < 36 ? cfg.titleButtonX + width : 0;
            addWidget.accept(Button
                    .builder(label, b -> {
                        ClientCompat compat = ClientCompat.get();
                        // The parent is the title screen given to init, so closing the mod's
                        // screen returns there.
                        compat.setScreen(compat.createScreen(screen));
                    })
                    .bounds(cfg.titleButtonX, cfg.titleButtonY, width, 20)
                    .build());
        }

        // Only schedule the toast here; it is shown on a later client tick.
        if (!toastShown && cfg.toasts) {
            toastPending = true;
        }
    }

    /** Shows the scheduled toast once the title screen is visible and no loading
     * overlay is showing. */
    private static void showPendingToast(Minecraft mc) {
        if (!toastPending || toastShown) {
            return;
        }
        ClientCompat compat = ClientCompat.get();
        if (!(compat.currentScreen() instanceof TitleScreen)) {
            return; // only show the toast on the visible title screen
        }
        // Keep waiting while a loading overlay is showing.
        try {
            if (compat.loadingOverlay()) {
                return;
            }
        } catch (Throwable ignored) {
        }
        // Both flags flip before the toast is tried, so a toast that throws is not retried this
        // session.
        toastPending = false;
        toastShown = true;
        try {
            if (PackTracker.hasUnseen()) {
                Component body = toastBody(mc, PackTracker.report());
                compat.toast(Component.translatable("whatchanged.toast.changed.title"), body);
                selfTest("toast", body.getString());
            } else if (PackTracker.isFirstRun()) {
                compat.toast(Component.translatable("whatchanged.toast.first.title"),
                        Component.translatable("whatchanged.toast.first.body"));
                selfTest("toast", "first run");
            }
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.debug("[What Changed?] Toast failed: {}", t.toString());
        }
    }

    /** Loader calls this on every client tick. Handles the open key, the scheduled toast,
     * the chat announcements and the optional self-test hook. */
    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        KeyMapping key = openKey;
        if (key != null) {
            // Drains every queued press this tick; presses made while another screen is open are
            // consumed and dropped.
            while (key.consumeClick()) {
                // Only open when no screen is active, so the key does not take over
                // another open screen.
                if (ClientCompat.get().currentScreen() == null) {
                    openScreen();
                }
            }
        }
        showPendingToast(mc);
        // Announcements and the pack check wait until a player and a level exist, that is, until a
        // world is joined.
        if (mc.player != null && mc.level != null) {
            PackTracker.checkOnce(); // ensure the pack check has run
            announce(mc);
        }
        selfTest("clientTick", mc);
    }

    // ---- /whatchanged ----

    /**
     * Builds the {@code /whatchanged} client command.
     * The loader supplies the generic literal and feedback bridges.
     */
    public static <S> LiteralArgumentBuilder<S> clientCommand(
            Function<String, LiteralArgumentBuilder<S>> literal,
            BiConsumer<S, Component> feedback) {
        return literal.apply("whatchanged")
                .executes(ctx -> {
                    // Open on the client thread (deferred via execute rather than now).
                    Minecraft.getInstance().execute(ClientCore::openScreen);
                    return 1;
                })
                .then(literal.apply("reset")
                        .executes(ctx -> {
                            // Resets the pack tracking state and then confirms in the command
                            // source's feedback.
                            PackTracker.reset();
                            feedback.accept(ctx.getSource(), prefix()
                                    .append(Component.translatable("whatchanged.cmd.reset_pack")));
                            return 1;
                        }));
    }

    // ---- announcements ----

    private static boolean packAnnounced;
    private static Model.WorldReport announcedWorld;

    private static void announce(Minecraft mc) {
        if (!Config.get().chatNotifications) {
            return;
        }

        // The pack line is considered at most once per session, even when nothing was unseen at
        // that first look.
        if (!packAnnounced) {
            packAnnounced = true;
            if (PackTracker.hasUnseen()) {
                Model.PackReport r = PackTracker.report();
                chat(Component.translatable("whatchanged.chat.pack", summary(r, true))
                        .withStyle(ChatFormatting.GRAY));
            }
        }

        Model.WorldReport w = WorldTracker.current;

        // Singleplayer only; each report object is announced once (compared by identity), and only
        // when it is non-empty and unseen and its crafted check is finished, so the count below is
        // final.
        if (mc.hasSingleplayerServer() && WorldTracker.ready && w != null
                && w != announcedWorld && !w.isEmpty() && !w.seen && w.craftedChecked) {
            announcedWorld = w;
            MutableComponent msg = Component.translatable("whatchanged.chat.world",
                            WorldTracker.date(w.previous),
                            Component.literal(WorldTracker.summary(w)).withStyle(ChatFormatting.WHITE))
                    .withStyle(ChatFormatting.GRAY);
            int crafted = w.craftedCount();
            if (crafted > 0) {
                // Singular or plural translation key chosen by the count; the count is passed as
                // the argument either way.
                msg.append(Component.translatable(crafted == 1
                                ? "whatchanged.chat.crafted.one" : "whatchanged.chat.crafted.many", crafted)
                        .withStyle(ChatFormatting.YELLOW));
            }
            chat(msg);
        }
    }

    private static void chat(Component body) {
        selfTest("chat", body.getString()); // observes the spoken line; no-op without the hook
        ClientCompat.get().addChatMessage(prefix()
                .append(body)
                .append(Component.literal(" "))
                .append(CoreCompat.get().withRunCommand(
                                Component.translatable("whatchanged.chat.details", keyName())
                                        .withStyle(ChatFormatting.AQUA),
                                "/whatchanged")));
    }

    /** A one-line summary of what a pack change contains ("added 12, updated 3, configs 2"). */
    public static MutableComponent summary(Model.PackReport r, boolean colored) {
        List<MutableComponent> parts = new ArrayList<>();
        // The Minecraft part appears only when both versions are known and differ.
        if (r.mcOld != null && r.mcNew != null && !r.mcOld.equals(r.mcNew)) {
            boolean down = VersionCompare.isDowngrade(r.mcOld, r.mcNew);
            parts.add(part(colored, down ? ChatFormatting.GOLD : ChatFormatting.YELLOW,
                    down ? "whatchanged.summary.minecraft.downgraded"
                            : "whatchanged.summary.minecraft.updated", r.mcNew));
        }
        if (r.added() > 0) {
            parts.add(part(colored, ChatFormatting.GREEN, "whatchanged.summary.added", r.added()));
        }
        if (r.removed() > 0) {
            parts.add(part(colored, ChatFormatting.RED, "whatchanged.summary.removed", r.removed()));
        }
        if (!r.modsUpdated.isEmpty()) {
            parts.add(part(colored, ChatFormatting.YELLOW,
                    r.modsUpdated.size() == 1 ? "whatchanged.summary.updated.one"
                            : "whatchanged.summary.updated",
                    r.modsUpdated.size()));
        }
        if (!r.modsDowngraded.isEmpty()) {
            parts.add(part(colored, ChatFormatting.GOLD,
                    r.modsDowngraded.size() == 1 ? "whatchanged.summary.downgraded.one"
                            : "whatchanged.summary.downgraded",
                    r.modsDowngraded.size()));
        }
        // A loader switch takes priority over the up or down wording; the color still follows
        // loaderDowngraded.
        if (r.loaderChanged()) {
            boolean down = r.loaderDowngraded();
            parts.add(part(colored, down ? ChatFormatting.GOLD : ChatFormatting.YELLOW,
                    r.loaderSwitched() ? "whatchanged.summary.loader.switched"
                            : (down ? "whatchanged.summary.loader.downgraded"
                                    : "whatchanged.summary.loader.updated"),
                    Loaders.displayName(r.loaderName), r.loaderNew));
        }
        if (!r.configs.isEmpty()) {
            parts.add(part(colored, ChatFormatting.AQUA,
                    r.configs.size() == 1 ? "whatchanged.summary.configs.one" : "whatchanged.summary.configs",
                    r.configs.size()));
        }
        // Parts are joined with a comma and a space; the result is empty when nothing changed.
        MutableComponent out = Component.literal("");
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                out.append(Component.literal(", "));
            }
            out.append(parts.get(i));
        }
        return out;
    }

    // ---- helpers ----

    private static Component toastBody(Minecraft mc, Model.PackReport r) {
        int screenW = mc.getWindow().getGuiScaledWidth();
        // The screen width minus a 36 margin, minus the title button's right edge plus a 4 gap,
        // clamped to 110..280. A screen 427 wide with the button ending at 210 gives 427 - 36 -
        // 214 = 177.
        int max = Math.max(110, Math.min(280, screenW - 36 - (titleButtonRight > 0 ? titleButtonRight + 4 : 0)));
        Component full = Component.translatable("whatchanged.toast.changed.body", summary(r, false), keyName());
        // Tries progressively shorter bodies; the last one, built on the compact form, is returned
        // without a width check.
        if (width(mc, full.getString()) <= max) {
            return full;
        }
        Component shorter = Component.translatable("whatchanged.toast.changed.body.short", summary(r, false), keyName());
        if (width(mc, shorter.getString()) <= max) {
            return shorter;
        }
        Component summaryOnly = summary(r, false);
        if (width(mc, summaryOnly.getString()) <= max) {
            return summaryOnly;
        }
        return Component.translatable("whatchanged.toast.changed.body.short", compact(r), keyName());
    }

    private static int width(Minecraft mc, String text) {
        // Takes the larger of the measured width and 5 px per character, so the estimate errs on
        // the wide side.
        return Math.max(mc.font.width(text), text.length() * 5);
    }

    private static int[] counts(Model.PackReport r) {
        boolean loaderDown = r.loaderDowngraded();
        // A loader change counts as one update, or as one downgrade when the loader went down,
        // matching the signs in the title button and the compact summary.
        return new int[]{
                r.added(),
                r.removed(),
                r.modsUpdated.size() + (r.loaderChanged() && !loaderDown ? 1 : 0),
                r.modsDowngraded.size() + (loaderDown ? 1 : 0),
                r.configs.size()
        };
    }

    /** A locale-free compact summary: {@code MC 1.21.11 +5 -1 ↑2}. */
    public static String compact(Model.PackReport r) {
        int[] n = counts(r);
        String[] signs = {"+", "-", "↑", "↓", "⚙"};
        StringBuilder b = new StringBuilder();
        // Every part starts with a space that trim removes from the front; the result is empty
        // when nothing changed.
        if (r.mcOld != null && r.mcNew != null && !r.mcOld.equals(r.mcNew)) {
            b.append(" MC ").append(r.mcNew);
        }
        for (int i = 0; i < n.length; i++) {
            if (n[i] > 0) {
                b.append(' ').append(signs[i]).append(n[i]);
            }
        }
        return b.toString().trim();
    }

    private static MutableComponent part(boolean colored, ChatFormatting color, String key, Object... args) {
        MutableComponent c = Component.translatable(key, args);
        return colored ? c.withStyle(color) : c;
    }

    private static MutableComponent prefix() {
        return Component.translatable("whatchanged.chat.prefix").withStyle(ChatFormatting.GOLD);
    }

    /** The open-key's current name, shared by the toast and chat lines. */
    public static Component keyName() {
        KeyMapping key = openKey;
        // Before the key mapping exists, falls back to the default key's name.
        return key != null ? key.getTranslatedKeyMessage() : Component.literal("J");
    }

    /** Optional test hook, looked up reflectively once at class-init; absent in normal runs. */
    private static final class SelfTestHook {
        static final Method method;
        static final boolean present;

        static {
            Method m = null;
            try {
                // Runs once, when the holder class is first used; any failure, including a missing
                // class, leaves the hook absent.
                Class<?> c = Class.forName("com.veldatro.whatchanged.selftest.SelfTest",
                        true, ClientCore.class.getClassLoader());
                m = c.getMethod("onEvent", String.class, Object.class);
            } catch (Throwable ignored) {
                // not a test run
            }
            method = m;
            present = m != null;
        }
    }

    private static void selfTest(String event, Object arg) {
        if (!SelfTestHook.present) {
            return;
        }
        try {
            // Static method, so the receiver is null; hook errors are only logged and never reach
            // the caller.
            SelfTestHook.method.invoke(null, event, arg);
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] self-test hook failed: {}", t.toString());
        }
    }
}
