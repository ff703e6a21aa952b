/*
 * Implements ClientCompat by forwarding each call to the Minecraft client singleton, which is
 * fetched anew on every call and never cached here. Toasts go through the getToasts() manager, and
 * createScreen always builds a WhatChangedScreenLegacy over the given parent.
 */
package com.veldatro.whatchanged.g1203;

import com.veldatro.whatchanged.client.ClientCompat;
import com.veldatro.whatchanged.gscreen.WhatChangedScreenLegacy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Screen, chat, toast, and loading-overlay access through the {@code getToasts()} API. */
public final class Client1203Compat implements ClientCompat {
    @Override
    public Screen currentScreen() {
        // The field is returned as is, so callers see null whenever no screen is open.
        return Minecraft.getInstance().screen;
    }

    @Override
    public void setScreen(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    @Override
    public void addChatMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    @Override
    public void toast(Component title, Component message) {
        // Every toast from this class uses the PERIODIC_NOTIFICATION id.
        SystemToast.add(Minecraft.getInstance().getToasts(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                title, message);
    }

    @Override
    public boolean loadingOverlay() {
        // Any non-null overlay counts as loading.
        return Minecraft.getInstance().getOverlay() != null;
    }

    @Override
    public void clearToasts() {
        // Clears all toasts in the manager, not just those this class added.
        Minecraft.getInstance().getToasts().clear();
    }

    @Override
    public Screen createScreen(Screen parent) {
        return new WhatChangedScreenLegacy(parent);
    }
}
