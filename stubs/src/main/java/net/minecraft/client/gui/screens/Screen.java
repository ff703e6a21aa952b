package net.minecraft.client.gui.screens;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's Screen: widgets, size, font, and render/scroll in both shapes ({@code m_88315_},
 * {@code m_6050_} and {@code f_96547_} are the 1.20.1 names, and render/mouseScrolled reach them).
 */
public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Font f_96547_;
    protected Minecraft minecraft;
    private final List<AbstractWidget> widgets = new CopyOnWriteArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and builds its widgets, then posts the loader's screen-init event. */
    public final void init(Minecraft mc, int w, int h) {
        minecraft = mc;
        font = mc.font;
        f_96547_ = mc.font;
        width = w;
        height = h;
        widgets.clear();
        init();
        mc.screenInitHook.accept(this);
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** The screen's widgets, in the order they were added. */
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    public Component getTitle() {
        return title;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) w.render(g, mouseX, mouseY);
    }

    public void m_280273_(GuiGraphics g) {
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return m_6050_(mouseX, mouseY, scrollY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
