package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's Style: colour and click event, immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final Integer color;
    private final ClickEvent clickEvent;

    private Style(Integer color, ClickEvent clickEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, clickEvent);
    }

    /**
     * Only the colour changes here, and a colourless format clears it; Minecraft also sets bold,
     * italic and reset, keeping the colour.
     */
    public Style applyFormat(ChatFormatting format) {
        return new Style(format.getColor(), clickEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, event);
    }

    public Style m_131142_(ClickEvent event) {
        return withClickEvent(event);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
