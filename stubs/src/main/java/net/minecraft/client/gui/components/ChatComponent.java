package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in for Minecraft's chat: each line is shown as it is added. */
public final class ChatComponent {
    public void addMessage(Component message) {
        System.out.println("[chat] " + MutableComponent.shown(message));
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public void m_93785_(Component message) {
        addMessage(message);
    }
}
