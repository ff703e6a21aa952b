package com.veldatro.whatchanged.gscreen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.veldatro.whatchanged.client.AbstractWhatChangedScreen;
import com.veldatro.whatchanged.client.Icons;
import com.veldatro.whatchanged.client.Painter;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The viewer for {@link GuiGraphics}-based renderers. The screen body lives in
 * {@link AbstractWhatChangedScreen}; this class supplies the immediate-mode {@link Painter}.
 *
 * <p>Painting directly lets {@link ImmediatePainter#item} guard a single item draw, so an item that breaks on
 * this renderer costs one broken icon instead of the whole screen.
 */
public final class WhatChangedScreenLegacy extends AbstractWhatChangedScreen {
    public WhatChangedScreenLegacy(Screen parent) {
        super(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        // Painted after super.render so the body sits on top of what the base screen drew.
        paint(new ImmediatePainter(graphics, font), mouseX, mouseY);
    }

    /**
     * Only the vertical delta scrolls the list; horizontal scrolling is ignored.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return scrollList(scrollY);
    }

    /** Renders each paint call straight through {@link GuiGraphics}. */
    record ImmediatePainter(GuiGraphics g, Font font) implements Painter {
        @Override
        public void text(String text, int x, int y, int color) {
            g.drawString(font, text, x, y, color);
        }

        @Override
        public void centered(Component text, int x, int y, int color) {
            g.drawCenteredString(font, text, x, y, color);
        }

        @Override
        public void fill(int x1, int y1, int x2, int y2, int color) {
            g.fill(x1, y1, x2, y2, color);
        }

        @Override
        public void scissor(int x1, int y1, int x2, int y2) {
            g.enableScissor(x1, y1, x2, y2);
        }

        @Override
        public void endScissor() {
            g.disableScissor();
        }

        @Override
        public boolean item(ItemStack stack, int x, int y) {
            PoseStack pose = g.pose();
            // Reference to the top entry, compared by identity below to find where the stack stood
            // before the draw.
            PoseStack.Pose snapshot = pose.last();
            try {
                g.renderItem(stack, x, y);
                return true;
            } catch (Throwable error) {
                // A renderer that throws may leave the stack unbalanced; pop back to the snapshot (bounded).
                try {
                    // The cap of 32 ends the loop if the snapshot never comes back to the top.
                    for (int i = 0; i < 32 && pose.last() != snapshot; i++) {
                        pose.popPose();
                    }
                    // Any failure while restoring is swallowed so the draw error is still
                    // reported.
                    g.flush();
                } catch (Throwable ignored) {}
                // Returning false tells the caller this one icon was not drawn; the rest of the
                // screen carries on.
                Icons.failed(stack.getItem(), error);
                return false;
            }
        }

        @Override
        public void tooltip(List<Component> lines, int x, int y) {
            g.renderComponentTooltip(font, lines, x, y);
        }
    }
}
