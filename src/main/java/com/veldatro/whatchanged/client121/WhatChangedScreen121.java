package com.veldatro.whatchanged.client121;

import com.veldatro.whatchanged.client.AbstractWhatChangedScreen;
import com.veldatro.whatchanged.client.Painter;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The viewer for Minecraft 1.21.6 on. The GUI there submits item icons to be drawn later in the frame,
 * so a failing icon can't be caught at the call: the painter says so, and {@code Icons.canDraw} skips
 * the icons that need a world while none is loaded.
 */
public class WhatChangedScreen121 extends AbstractWhatChangedScreen {
    public WhatChangedScreen121(Screen parent) {
        super(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        paint(new DeferredPainter(graphics, font), mouseX, mouseY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return scrollList(scrollY);
    }

    /** Submits each paint call to {@link GuiGraphics}; item icons are drawn later in the frame. */
    record DeferredPainter(GuiGraphics g, Font font) implements Painter {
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
            g.renderItem(stack, x, y);
            return true;
        }

        @Override
        public boolean drawsItemsLater() {
            return true;
        }

        @Override
        public void tooltip(List<Component> lines, int x, int y) {
            g.renderComponentTooltip(font, lines, x, y);
        }
    }
}
