package net.minecraft.client;

/** Stand-in for Minecraft's KeyboardHandler: the clipboard. */
public final class KeyboardHandler {
    private volatile String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text;
    }
}
