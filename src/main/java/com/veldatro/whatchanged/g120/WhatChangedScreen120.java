/*
 * Draws the shared what-changed screen through GuiGraphics: each frame first calls m_280273_, then
 * the parent class's render, then paints the screen's own content over them through a painter
 * wrapping that frame's graphics and the screen font. Scroll input is passed to scrollList. Item
 * drawing reports a failure and returns false instead of throwing, and first unwinds the pose
 * stack so later drawing is not done under a leftover transform.
 */
package com.veldatro.whatchanged.g120;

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

/** Screen that draws through {@link GuiGraphics}. */
public final class WhatChangedScreen120 extends AbstractWhatChangedScreen {

    public WhatChangedScreen120(Screen parent) {
        super(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // A new painter is made every frame because it holds that frame's graphics object.
        Painter painter = new ImmediatePainter(graphics, f_96547_);
        paint(painter, mouseX, mouseY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return scrollList(delta);
    }

    /** Draws straight through {@link GuiGraphics}. */
    record ImmediatePainter(GuiGraphics g, Font font) implements Painter {

        @Override
        public void text(String text, int x, int y, int color) {
            g.m_280488_(font, text, x, y, color);
        }

        @Override
        public void centered(Component text, int centerX, int y, int color) {
            g.m_280653_(font, text, centerX, y, color);
        }

        @Override
        public void fill(int x0, int y0, int x1, int y1, int color) {
            g.m_280509_(x0, y0, x1, y1, color);
        }

        @Override
        public void scissor(int x0, int y0, int x1, int y1) {
            g.m_280588_(x0, y0, x1, y1);
        }

        @Override
        public void endScissor() {
            g.m_280618_();
        }

        @Override
        public boolean item(ItemStack stack, int x, int y) {
            PoseStack pose = g.m_280168_();
            // The current top pose is kept by reference so the error path can pop back to exactly
            // this level.
            PoseStack.Pose saved = pose.m_85850_();
            try {
                g.m_280480_(stack, x, y);
                return true;
            } catch (Throwable t) {
                // Unwind poses left pushed by the failed render before drawing anything else.
                try {
                    // Pops until the saved pose is on top again, capped at 32 pops so a stack that
                    // never returns to it cannot loop forever; errors while unwinding are
                    // swallowed so the failure is still reported.
                    for (int i = 0; i < 32 && pose.m_85850_() != saved; i++) pose.m_85849_();
                    g.m_280262_();
                } catch (Throwable ignored) {}
                Icons.failed(stack.m_41720_(), t);
                // False tells the caller that the stack was not drawn.
                return false;
            }
        }

        @Override
        public void tooltip(List<Component> lines, int x, int y) {
            g.m_280666_(font, lines, x, y);
        }
    }
}
