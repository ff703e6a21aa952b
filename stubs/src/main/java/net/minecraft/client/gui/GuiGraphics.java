/*
 * Records texts and the last tooltip instead of drawing; fills, item icons and flush draw nothing
 * here, unlike Minecraft.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's GuiGraphics: records one frame (texts with their position, the
 * tooltip), clipping texts to the scissor area. {@code m_…} are the 1.20.1 names of the same members.
 */
public final class GuiGraphics {
    /** One text drawn at x, y. */
    public record Text(int x, int y, String text) {
    }

    public final List<Text> texts = new ArrayList<>();
    public List<String> tooltip;
    private final PoseStack pose = new PoseStack();
    private int[] scissor;

    public int drawString(Font font, String text, int x, int y, int color) {
        // The scissor test checks only the text's y against the area's top and bottom, never x,
        // and keeps or drops whole texts.
        if (text != null && !text.isEmpty() && (scissor == null || y >= scissor[1] && y < scissor[3])) {
            texts.add(new Text(x, y, text));
        }
        return x + font.width(text == null ? "" : text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        drawString(font, s, x - font.width(s) / 2, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new int[]{x1, y1, x2, y2};
    }

    public void disableScissor() {
        scissor = null;
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        tooltip = new ArrayList<>();
        for (Component c : lines) tooltip.add(c.getString());
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text, x, y, color);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fill(x1, y1, x2, y2, color);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        enableScissor(x1, y1, x2, y2);
    }

    public void m_280618_() {
        disableScissor();
    }

    public PoseStack m_280168_() {
        return pose();
    }

    public void m_280262_() {
        flush();
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        renderComponentTooltip(font, lines, x, y);
    }
}
