/*
 * Routes each ClientCompat call to the running client, fetching the Minecraft singleton on every
 * call instead of caching it, so the class holds no state of its own.
 */
package com.veldatro.whatchanged.client121;

import com.veldatro.whatchanged.client.ClientCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Implementation of {@link ClientCompat}. */
public final class Client121Compat implements ClientCompat {

    @Override
    public Screen currentScreen() {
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
    public void toast(Component title, Component body) {
        SystemToast.add(Minecraft.getInstance().getToastManager(),
                SystemToast.SystemToastId.PERIODIC_NOTIFICATION, title, body);
    }

    @Override
    public boolean loadingOverlay() {
        // Any non-null overlay counts, not only a loading one.
        return Minecraft.getInstance().getOverlay() != null;
    }

    @Override
    public void clearToasts() {
        Minecraft.getInstance().getToastManager().clear();
    }

    @Override
    public Screen createScreen(Screen parent) {
        // A new screen is built on every call; the caller passes the screen it came from.
        return new WhatChangedScreen121(parent);
    }
}
