package net.minecraft.client.gui.components.toasts;

/** Stand-in for Minecraft's ToastManager, the 1.21.2 name of the toast queue. */
public class ToastManager extends ToastComponent {
}
