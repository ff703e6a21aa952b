/*
 * Implements the client hooks by delegating each call to the instance returned by
 * Minecraft.m_91087_(): reading and replacing the open screen, adding chat lines, showing and
 * clearing toasts, and reporting whether m_91265_ currently returns non-null.
 */
package com.veldatro.whatchanged.g120;

import com.veldatro.whatchanged.client.ClientCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Screen, toast and chat access, and the {@code GuiGraphics}-based screen. */
public final class Client120Compat implements ClientCompat {

    @Override
    public Screen currentScreen() {
        return Minecraft.m_91087_().f_91080_;
    }

    @Override
    public void setScreen(Screen screen) {
        Minecraft.m_91087_().m_91152_(screen);
    }

    @Override
    public void addChatMessage(Component message) {
        Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(message);
    }

    @Override
    public void toast(Component title, Component message) {
        // Toasts go through the same m_91300_ component that clearToasts empties, under the
        // periodic-notification id.
        SystemToast.m_94855_(Minecraft.m_91087_().m_91300_(),
                SystemToast.SystemToastIds.PERIODIC_NOTIFICATION, title, message);
    }

    @Override
    public boolean loadingOverlay() {
        return Minecraft.m_91087_().m_91265_() != null;
    }

    @Override
    public void clearToasts() {
        Minecraft.m_91087_().m_91300_().m_94919_();
    }

    /**
     * Each call builds a fresh screen that keeps the given parent.
     */
    @Override
    public Screen createScreen(Screen parent) {
        return new WhatChangedScreen120(parent);
    }
}
