package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's Window: a small game window at GUI scale 2. */
public final class Window {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    public int getGuiScaledWidth() {
        return WIDTH;
    }

    public int getGuiScaledHeight() {
        return HEIGHT;
    }
}
