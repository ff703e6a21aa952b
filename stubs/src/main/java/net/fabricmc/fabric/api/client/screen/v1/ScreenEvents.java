package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Fabric API's screen events. */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = Event.create(ls -> (c, s, w, h) -> ls.forEach(l -> l.afterInit(c, s, w, h)));

    private ScreenEvents() {
    }

    /** A screen has built its widgets. */
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
