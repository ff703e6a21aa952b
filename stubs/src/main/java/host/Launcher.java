package host;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.DataRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/**
 * The host's part, in place of the game: starts the mod as its loader line does, on the stand-in game
 * built from an instance file, then runs one typed command a line (see README) and prints what the game
 * shows: chat lines, toasts, messages to players, command feedback, screens and the mod's log.
 * <p>
 * {@code --loader fabric121|fabric26|forge|forgelegacy|neoforge|neoforge120 --game-dir DIR
 * --instance FILE [--dedicated] [--player NAME]}
 */
public final class Launcher {
    private static final String MOD = "com.veldatro.whatchanged.";

    private final Path gameDir;
    private final Path instanceFile;
    private final String playerName;
    private final Loader loader;
    private final Minecraft mc;
    private Instance instance;
    private MinecraftServer server;
    private Consumer<String> clientCommands;
    private int mouseX = -1;
    private int mouseY = -1;

    private Launcher(Map<String, String> args) throws Exception {
        gameDir = Path.of(args.get("--game-dir")).toAbsolutePath();
        instanceFile = Path.of(args.get("--instance"));
        playerName = args.getOrDefault("--player", "Player");
        instance = Instance.read(instanceFile);
        String line = args.get("--loader");
        for (Instance.Named i : instance.items) {
            Item item = Item.of(i.id());
            BuiltInRegistries.ITEM.register(ResourceLocation.parse(i.id()), item);
            Language.getInstance().put(item.getDescriptionId(), i.name());
        }
        for (Instance.Named m : instance.mobs) {
            EntityType<?> type = new EntityType<>(m.id());
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse(m.id()), type);
            Language.getInstance().put(type.getDescriptionId(), m.name());
        }
        mc = args.containsKey("--dedicated") ? null : new Minecraft();
        loader = switch (line) {
            case "fabric121", "fabric26" -> startFabric(line);
            case "forge", "forgelegacy" -> startForge(line);
            case "neoforge", "neoforge120" -> startNeoForge(line);
            default -> throw new IllegalArgumentException("Unknown loader line " + line);
        };
        if (mc != null) {
            mc.tickHook = loader::clientTick;
            mc.screenInitHook = loader::screenInit;
        }
    }

    private Loader startFabric(String line) throws Exception {
        List<net.fabricmc.loader.api.ModContainer> mods = new ArrayList<>();
        for (Instance.Mod m : instance.mods) mods.add(new InstalledMod.Fabric(m));
        new FabricLoader(gameDir.resolve("config"), mods);
        ((ModInitializer) create(line + ".WhatChangedFabric")).onInitialize();
        // When there is no client, no dedicated-server entrypoint runs, whereas Fabric Loader
        // would call those on a dedicated server.
        if (mc != null) ((ClientModInitializer) create(line + ".WhatChangedFabricClient")).onInitializeClient();
        return new FabricLine();
    }

    private Loader startForge(String line) throws Exception {
        net.minecraftforge.fml.loading.FMLPaths.loadAbsolutePaths(gameDir);
        new net.minecraftforge.fml.ModList(fmlMods());
        net.minecraftforge.fml.loading.FMLEnvironment.dist = mc != null
                ? net.minecraftforge.api.distmarker.Dist.CLIENT : net.minecraftforge.api.distmarker.Dist.DEDICATED_SERVER;
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        Class<?> main = Class.forName(MOD + line + ".WhatChangedForge");
        if (main.getConstructors()[0].getParameterCount() == 1) {
            main.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        } else {
            main.getConstructor().newInstance();
        }
        // Only key mappings are posted on the mod bus; mods here never get the common or client
        // setup events that a real load posts.
        if (mc != null) {
            net.minecraftforge.client.event.RegisterKeyMappingsEvent.getBus(context.getModBusGroup())
                    .post(new net.minecraftforge.client.event.RegisterKeyMappingsEvent());
        }
        return new ForgeLine();
    }

    private Loader startNeoForge(String line) throws Exception {
        net.neoforged.fml.loading.FMLPaths.loadAbsolutePaths(gameDir);
        new net.neoforged.fml.ModList(fmlMods());
        IEventBus modBus = BusBuilder.builder().build();
        net.neoforged.api.distmarker.Dist dist = mc != null
                ? net.neoforged.api.distmarker.Dist.CLIENT : net.neoforged.api.distmarker.Dist.DEDICATED_SERVER;
        // Only a constructor taking an IEventBus and a Dist is looked up; NeoForge also accepts
        // other parameter sets, such as one with a ModContainer.
        Class.forName(MOD + line + ".WhatChangedNeoForge")
                .getConstructor(IEventBus.class, net.neoforged.api.distmarker.Dist.class).newInstance(modBus, dist);
        // Key mappings are the only mod-bus event posted; no common or client setup event reaches
        // the mod, unlike a real NeoForge load.
        if (mc != null) modBus.post(new net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent());
        return new NeoForgeLine();
    }

    private List<InstalledMod.Fml> fmlMods() {
        return instance.mods.stream().map(InstalledMod.Fml::new).toList();
    }

    private static Object create(String name) throws Exception {
        return Class.forName(MOD + name).getConstructor().newInstance();
    }

    public static void main(String[] argv) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        Map<String, String> args = new TreeMap<>();
        for (int i = 0; i < argv.length; i++) {
            boolean flag = argv[i].equals("--dedicated");
            args.put(argv[i], flag ? "" : argv[++i]);
        }
        Launcher game = new Launcher(args);
        System.out.println("> ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                game.run(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        if (game.server != null) game.leave();
        System.out.println("> quit");
        System.exit(0);
    }

    private void run(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tick" -> {
                for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) client().tick();
            }
            case "title" -> client().setScreen(new TitleScreen());
            // Always presses J, whatever follows the word, so no other key can be sent.
            case "key" -> client().pressKey('J');
            case "client" -> {
                if (clientCommands == null) throw new IllegalStateException("not in a world");
                try {
                    clientCommands.accept(arg);
                } catch (IllegalArgumentException e) {
                    System.out.println("[chat] " + e.getMessage());
                }
            }
            case "screen" -> printScreen();
            case "click" -> click(arg);
            case "type" -> widget(EditBox.class).setValue(arg);
            case "scroll" -> screen().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(arg));
            case "hover" -> {
                String[] xy = arg.split("\\s+");
                mouseX = Integer.parseInt(xy[0]);
                mouseY = Integer.parseInt(xy[1]);
            }
            case "close" -> screen().onClose();
            case "world" -> startWorld(arg);
            case "join" -> {
                String[] p = arg.split("\\s+");
                join(p[0], p.length > 1 && p[1].equals("op"), false);
            }
            case "as" -> runAs(arg);
            case "reload" -> reload();
            case "leave" -> leave();
            case "wait" -> waitForWork();
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private Minecraft client() {
        if (mc == null) throw new IllegalStateException("a dedicated server has no client");
        return mc;
    }

    private Screen screen() {
        Screen s = client().screen;
        if (s == null) throw new IllegalStateException("no screen is open");
        return s;
    }

    private <T extends AbstractWidget> T widget(Class<T> type) {
        for (AbstractWidget w : screen().widgets()) if (type.isInstance(w)) return type.cast(w);
        throw new IllegalStateException("no " + type.getSimpleName() + " on this screen");
    }

    /** One frame of the open screen: its texts top to bottom, its widgets, the tooltip. */
    private void printScreen() {
        Screen s = screen();
        GuiGraphics g = new GuiGraphics();
        s.render(g, mouseX, mouseY, 0);
        System.out.println("= " + s.getClass().getSimpleName());
        Map<Integer, StringBuilder> lines = new TreeMap<>();
        g.texts.stream().sorted((a, b) -> a.y() != b.y() ? a.y() - b.y() : a.x() - b.x()).forEach(t -> {
            StringBuilder b = lines.computeIfAbsent(t.y(), y -> new StringBuilder());
            b.append(b.length() > 0 ? "  " : "").append(t.text());
        });
        lines.values().forEach(b -> System.out.println("| " + b));
        for (AbstractWidget w : s.widgets()) {
            if (w instanceof EditBox box) {
                System.out.println("search: \"" + box.getValue() + "\""
                        + (box.getValue().isEmpty() && box.getHint() != null ? " (" + box.getHint().getString() + ")" : ""));
            } else {
                System.out.println("button: [" + w.getMessage().getString() + "]" + (w.active ? "" : " inactive"));
            }
        }
        if (g.tooltip != null) System.out.println("tooltip: " + String.join(" / ", g.tooltip));
    }

    private void click(String label) {
        for (AbstractWidget w : screen().widgets()) {
            if (w instanceof Button b && w.getMessage().getString().startsWith(label)) {
                if (!b.active) throw new IllegalStateException("button is inactive");
                b.onPress();
                return;
            }
        }
        throw new IllegalStateException("no button " + label);
    }

    /** Starts the world's server and, on the client, joins it as the host. */
    private void startWorld(String name) throws Exception {
        if (server != null) leave();
        GameProfile host = mc == null ? null : new GameProfile(new Player(playerName, null).getUUID(), playerName);
        server = new MinecraftServer(gameDir.resolve("saves").resolve(name), name, mc == null, host);
        loadData(server);
        loader.serverCommands(server);
        server.execute(() -> loader.serverStarted(server));
        if (mc != null) {
            mc.singleplayerServer = server;
            join(playerName, false, true);
            mc.level = new Level(server);
            mc.player = new Player(playerName, mc.level);
            mc.setScreen(null);
            clientCommands = loader.clientCommands();
        }
        server.waitForTasks();
    }

    private void loadData(MinecraftServer s) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (Instance.RecipeDef r : instance.recipes) {
            recipes.add(new RecipeHolder<>(ResourceKey.plain(ResourceLocation.parse(r.id())),
                    new DataRecipe(r.id(), r.type(), r.ingredients(), r.result())));
        }
        Set<ResourceKey<Level>> levels = new HashSet<>();
        for (String d : instance.dimensions) levels.add(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(d)));
        s.load(new RegistryAccess.Frozen(List.of(entry(Registries.BIOME, instance.biomes),
                entry(Registries.STRUCTURE, instance.structures), entry(Registries.ENCHANTMENT, instance.enchantments))),
                recipes, levels);
    }

    private static RegistryAccess.RegistryEntry<?> entry(ResourceKey<Registry<Object>> key, List<String> ids) {
        Registry<Object> r = new Registry<>(key);
        for (String id : ids) r.register(ResourceLocation.parse(id), id);
        return new RegistryAccess.RegistryEntry<>(key, r);
    }

    private void join(String name, boolean op, boolean host) throws Exception {
        MinecraftServer s = running();
        ServerPlayer p = new ServerPlayer(name, s, msg -> System.out.println("[to " + name + "] " + MutableComponent.shown(msg)));
        if (host) {
            // Each listed item gets a crafted count of exactly 1, however often the host crafted
            // it.
            for (String id : instance.crafted) p.getStats().setValue(Stats.ITEM_CRAFTED.get(Item.of(id)), 1);
        }
        if (op) s.getPlayerList().getOps().add(name);
        s.execute(() -> {
            s.getPlayerList().getPlayers().add(p);
            loader.joined(s, p);
        });
        s.waitForTasks();
    }

    private void runAs(String arg) throws Exception {
        MinecraftServer s = running();
        String[] w = arg.split("\\s+", 2);
        ServerPlayer player = s.getPlayerList().getPlayers().stream()
                .filter(p -> p.getName().getString().equals(w[0])).findFirst().orElse(null);
        if (player == null && !w[0].equals("console")) throw new IllegalStateException(w[0] + " is not online");
        Consumer<Component> out = player != null ? player::sendSystemMessage
                : msg -> System.out.println("[console] " + MutableComponent.shown(msg));
        CommandSourceStack source = new CommandSourceStack(player, s, out);
        s.execute(() -> {
            try {
                s.getCommands().execute(w[1], source);
            } catch (IllegalArgumentException e) {
                out.accept(Component.literal(e.getMessage()));
            }
        });
        s.waitForTasks();
    }

    /** A data pack reload: the instance file is read again for the server's data. */
    private void reload() throws Exception {
        MinecraftServer s = running();
        instance = Instance.read(instanceFile);
        s.execute(() -> {
            loadData(s);
            loader.reloaded(s);
        });
        s.waitForTasks();
    }

    private void leave() throws Exception {
        MinecraftServer s = running();
        // Only the stopped event is posted; a real shutdown also fires the stopping event and a
        // logout event for each player before it.
        s.execute(() -> loader.serverStopped(s));
        s.halt();
        server = null;
        clientCommands = null;
        if (mc != null) {
            mc.singleplayerServer = null;
            mc.level = null;
            mc.player = null;
        }
    }

    private MinecraftServer running() {
        if (server == null) throw new IllegalStateException("no world is running");
        return server;
    }

    /** Waits for the mod's background threads, the queued server tasks and the mod's file writes. */
    private void waitForWork() throws Exception {
        if (server != null) server.waitForTasks();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("WhatChanged world check")) t.join(30_000);
        }
        if (server != null) server.waitForTasks();
        for (int i = 0; i < 500; i++) {
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().equals("WhatChanged IO") && t.getState() == Thread.State.RUNNABLE);
            if (!busy) break;
            Thread.sleep(10);
        }
    }
}
