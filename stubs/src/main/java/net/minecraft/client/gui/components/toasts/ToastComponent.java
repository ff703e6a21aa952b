package net.minecraft.client.gui.components.toasts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Minecraft's toast queue (1.20 name); {@code m_94919_} is the 1.20.1 name of clear. */
public class ToastComponent {
    private final List<SystemToast> visible = new CopyOnWriteArrayList<>();

    /** Shows the toast. */
    public void addToast(SystemToast toast) {
        visible.add(toast);
        System.out.println("[toast] " + toast.title().getString() + " | " + toast.body().getString());
    }

    public void clear() {
        visible.clear();
    }

    public void m_94919_() {
        clear();
    }
}
