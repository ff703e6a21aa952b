package com.veldatro.whatchanged.client;

import com.veldatro.whatchanged.platform.Versions;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Version gateway for client-side operations whose Minecraft API changed (toasts,
 * chat, screen opening, the loading overlay). */
public interface ClientCompat {

    /** The screen now displayed; null if none. */
    Screen currentScreen();

    /** Shows a screen; null closes to the world. */
    void setScreen(Screen screen);

    /** Adds a line to the chat. */
    void addChatMessage(Component message);

    /** Shows a system toast. */
    void toast(Component title, Component body);

    /** Clears all shown toasts. */
    void clearToasts();

    /** True <em>only</em> while a real loading overlay is showing (not when finished). */
    default boolean loadingOverlay() {
        // The default never reports an overlay, so callers that wait on it never wait.
        return false;
    }

    /** Creates the mod's screen, returning to {@code parent} when closed. */
    Screen createScreen(Screen parent);

    /** The version-matched implementation, created on first use. Keeping it in a
     * nested holder means the compat classes are only resolved here. */
    static ClientCompat get() {
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside the lock keeps two threads from both calling create().
        ClientCompat c = Holder.instance;
        if (c == null) {
            synchronized (Holder.class) {
                if (Holder.instance == null) Holder.instance = create();
                c = Holder.instance;
            }
        }
        return c;
    }

    private static ClientCompat create() {
        // Each version string is paired with an implementation class given by name, so no
        // version-specific class is referenced directly in this file.
        return Versions.pick(ClientCompat.class,
                "1.20",      "com.veldatro.whatchanged.g120.Client120Compat",
                "1.20.2",    "com.veldatro.whatchanged.g1202.Client1202Compat",
                "1.20.3",    "com.veldatro.whatchanged.g1203.Client1203Compat",
                "1.21.2",    "com.veldatro.whatchanged.g1212.Client1212Compat",
                "1.21.6",    "com.veldatro.whatchanged.client121.Client121Compat",
                "26.1",      "com.veldatro.whatchanged.client26.Client26Compat");
    }

    /** Holder for the lazily created compat instance. */
    final class Holder {
        private static volatile ClientCompat instance;

        private Holder() {
        }
    }
}
