package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

/** Stand-in for Minecraft's Gui (the HUD); {@code m_93076_} is the 1.20.1 name of getChat. */
public final class Gui {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }

    public ChatComponent m_93076_() {
        return getChat();
    }
}
