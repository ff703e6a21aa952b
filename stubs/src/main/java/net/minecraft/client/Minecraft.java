package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's client: the open screen, the HUD, toasts, key mappings, the task queue of the
 * client thread and the singleplayer server. {@code m_…}/{@code f_…} are the 1.20.1 names of the same
 * members (the two screen and gui fields always hold the same object).
 */
public class Minecraft {
    private static Minecraft instance;

    public Screen screen;
    public Screen f_91080_;
    public final Gui gui = new Gui();
    public final Gui f_91065_ = gui;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final List<KeyMapping> keyMappings = new CopyOnWriteArrayList<>();
    public Player player;
    public Level level;
    public MinecraftServer singleplayerServer;
    /** Fired after a screen's widgets are built: where the loader's screen-init event is posted. */
    public Consumer<Screen> screenInitHook = s -> { };
    /** Fired at the end of each client tick: where the loader's tick event is posted. */
    public Runnable tickHook = () -> { };

    private final Window window = new Window();
    private final ToastManager toasts = new ToastManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Overlay overlay = new Overlay();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen next) {
        screen = next;
        f_91080_ = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() {
        return window;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public ToastManager getToastManager() {
        return toasts;
    }

    /** The loading overlay while resources load (until the first tick), else null. */
    public Overlay getOverlay() {
        return overlay;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    /** Runs the task on the client thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the queued tasks, then the end-of-tick event. */
    public void tick() {
        overlay = null;
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        tickHook.run();
    }

    /** A key press: counted on the mappings bound to that key, consumed on a later tick. */
    public void pressKey(int code) {
        for (KeyMapping k : keyMappings) k.press(code);
    }

    public static Minecraft m_91087_() {
        return getInstance();
    }

    public void m_91152_(Screen next) {
        setScreen(next);
    }

    public ToastComponent m_91300_() {
        return getToasts();
    }

    public Overlay m_91265_() {
        return getOverlay();
    }
}
