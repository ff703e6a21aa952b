/*
 * Implements the client hooks the mod needs (reading and opening screens, checking for a loading
 * overlay, posting chat lines and system toasts) for a game build where these members may sit on
 * either Gui or Minecraft. The constructor fills the Method and Field handles once. Each hook then
 * uses the first non-null handle at call time, so the behaviour depends only on which lookups
 * succeeded. Reflection errors are caught inside each public hook and become a log line plus a
 * null, false or no-op result.
 */
package com.veldatro.whatchanged.client26;

import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.client.ClientCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Screen, toast, chat and overlay access is looked up on {@code Gui} first and
 *  on {@code Minecraft} as a fallback; everything is resolved reflectively once
 *  so a missing member only nulls a lookup. */
public final class Client26Compat implements ClientCompat {

    /**
     * Each handle is null when getMethod found no public method with that name and parameter list,
     * and every use checks for null before invoking.
     */
    private final Method guiScreen, guiSetScreen, guiToasts, mcSetScreen, mcToasts;
    private final Method guiChat, mcOverlay, guiOverlay;
    /**
     * Not final because it is assigned only on the hud path; it stays null when Gui has getChat or
     * when the hud field is absent.
     */
    private Method hudChat;
    private final Field mcScreen;    // fallback when Gui has no screen accessor
    private Field guiHud;            // used when Gui has no getChat; chat is reached through gui.hud

    public Client26Compat() {
        Class<?> g = Gui.class;
        guiScreen    = method(g, "screen");
        guiSetScreen = method(g, "setScreen", Screen.class);
        guiToasts    = method(g, "toastManager");
        mcSetScreen  = method(Minecraft.class, "setScreen", Screen.class);
        mcToasts     = method(Minecraft.class, "getToastManager");
        guiChat      = method(g, "getChat");
        mcOverlay    = method(Minecraft.class, "getOverlay");
        guiOverlay   = method(g, "overlay");
        // hudChat is looked up on the declared type of the public hud field, so it can still be
        // null if that type has no public getChat.
        if (guiChat == null) {
            try {
                guiHud = g.getField("hud");
                hudChat = method(guiHud.getType(), "getChat");
            } catch (NoSuchFieldException ignored) { }
        }
        // A local temporary lets the final mcScreen be assigned exactly once, after the try.
        Field f = null;
        try {
            f = Minecraft.class.getField("screen");
        } catch (NoSuchFieldException ignored) { }
        mcScreen = f;

        // This only warns when reading or setting the screen has no route at all; construction
        // still succeeds, and those hooks then return null or do nothing.
        if ((guiScreen == null && mcScreen == null) || (guiSetScreen == null && mcSetScreen == null)) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Screen access not found on this game version");
        }
    }

    /**
     * getMethod sees only public methods, including inherited ones; a missing method yields null
     * instead of an exception.
     */
    private static Method method(Class<?> c, String name, Class<?>... params) {
        try {
            return c.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public Screen currentScreen() {
        Minecraft mc = Minecraft.getInstance();
        try {
            // The Gui accessor takes priority over the Minecraft.screen field, even when both
            // exist.
            if (guiScreen != null) return (Screen) guiScreen.invoke(mc.gui);
            if (mcScreen == null) return null;
            return (Screen) mcScreen.get(mc);
        } catch (ReflectiveOperationException e) {
            WhatChangedCommon.LOGGER.debug("[What Changed?] currentScreen failed: {}", e.toString());
            return null;
        }
    }

    @Override
    public boolean loadingOverlay() {
        Minecraft mc = Minecraft.getInstance();
        try {
            // Any non-null overlay object counts as loading; with neither accessor available,
            // false is reported.
            if (guiOverlay != null) return guiOverlay.invoke(mc.gui) != null;
            if (mcOverlay == null) return false;
            return mcOverlay.invoke(mc) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    @Override
    public void setScreen(Screen screen) {
        Minecraft mc = Minecraft.getInstance();
        try {
            // If neither setter was found, the call does nothing; failures are logged at warn,
            // unlike the debug logging used when reading.
            if (guiSetScreen != null) guiSetScreen.invoke(mc.gui, screen);
            else if (mcSetScreen != null) mcSetScreen.invoke(mc, screen);
        } catch (ReflectiveOperationException e) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] setScreen failed: {}", e.toString());
        }
    }

    /**
     * Lets reflection errors propagate so that toast and clearToasts choose their own handling;
     * null means neither accessor was found.
     */
    private ToastManager toasts() throws ReflectiveOperationException {
        Minecraft mc = Minecraft.getInstance();
        if (guiToasts != null) return (ToastManager) guiToasts.invoke(mc.gui);
        if (mcToasts != null)  return (ToastManager) mcToasts.invoke(mc);
        return null;
    }

    @Override
    public void addChatMessage(Component message) {
        Minecraft mc = Minecraft.getInstance();
        try {
            // With getChat on Gui, the owner is mc.gui itself; otherwise chat is one step further.
            // For example, guiChat null and guiHud present gives owner = the gui.hud object and m
            // = hudChat.
            Object owner = mc.gui;
            if (guiChat == null) owner = (guiHud != null) ? guiHud.get(mc.gui) : null;
            Method m = guiChat != null ? guiChat : hudChat;
            if (owner != null && m != null)
                ((ChatComponent) m.invoke(owner)).addClientSystemMessage(message);
        } catch (ReflectiveOperationException e) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] chat message failed: {}", e.toString());
        }
    }

    @Override
    public void toast(Component title, Component body) {
        try {
            ToastManager t = toasts();
            if (t != null) SystemToast.add(t, SystemToast.SystemToastId.PERIODIC_NOTIFICATION, title, body);
        } catch (ReflectiveOperationException e) {
            WhatChangedCommon.LOGGER.debug("[What Changed?] toast failed: {}", e.toString());
        }
    }

    @Override
    public void clearToasts() {
        try {
            ToastManager t = toasts();
            // Errors here are swallowed without any logging.
            if (t != null) t.clear();
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @Override
    public Screen createScreen(Screen parent) {
        // This is the only hook that needs no reflection.
        return new WhatChangedScreen26(parent);
    }
}
