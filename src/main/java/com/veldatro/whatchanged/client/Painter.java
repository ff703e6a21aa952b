package com.veldatro.whatchanged.client;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Version-neutral 2D drawing. The shared client screen calls only these methods;
 * each Minecraft version supplies its own implementation.
 */
public interface Painter {

    /** Plain text, not centered. */
    void text(String text, int x, int y, int color);

    /** Text horizontally centered on x. */
    void centered(Component text, int x, int y, int color);

    /** Solid filled rectangle. */
    void fill(int x1, int y1, int x2, int y2, int color);

    /**
     * Clips later drawing to this rectangle until endScissor.
     */
    void scissor(int x1, int y1, int x2, int y2);

    /**
     * Ends the clipping started by scissor.
     */
    void endScissor();

    /**
     * Draws an item icon at (x, y).
     *
     * <p>Returns {@code true} when the icon was drawn, and {@code false} when it was not,
     * so the caller can show something else in its place.
     */
    boolean item(ItemStack stack, int x, int y);

    /** Whether {@link #item} draws the icon later in the frame rather than immediately. */
    default boolean drawsItemsLater() {
        // By default icons are drawn immediately. When this returns true, Icons.canDraw may skip
        // icons that need a loaded world while none is loaded.
        return false;
    }

    /** Shows a tooltip for the given lines at the mouse position. */
    void tooltip(List<Component> lines, int mouseX, int mouseY);
}
