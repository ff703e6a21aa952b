package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's SystemToast, with its ids in both forms ({@link SystemToastIds} up to 1.20.2,
 * {@link SystemToastId} after); {@code m_94855_} is the 1.20.1 name of add.
 */
public record SystemToast(Object id, Component title, Component body) {

    /** Toast ids up to 1.20.2. */
    public enum SystemToastIds { PERIODIC_NOTIFICATION }

    /** Toast ids from 1.20.3. */
    public static final class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();
    }

    public static void add(ToastComponent toasts, SystemToastIds id, Component title, Component body) {
        toasts.addToast(new SystemToast(id, title, body));
    }

    public static void add(ToastComponent toasts, SystemToastId id, Component title, Component body) {
        toasts.addToast(new SystemToast(id, title, body));
    }

    public static void m_94855_(ToastComponent toasts, SystemToastIds id, Component title, Component body) {
        add(toasts, id, title, body);
    }
}
