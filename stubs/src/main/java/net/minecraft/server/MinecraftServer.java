package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

/**
 * Stand-in for Minecraft's server: one world folder, its registries, recipes and dimensions, its players,
 * its command dispatcher and a server thread that runs {@link #execute} tasks in order. {@code m_…} are
 * the 1.20.1 names of the same members.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final String levelName;
    private final boolean dedicated;
    private final GameProfile singleplayerProfile;
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipes = new RecipeManager();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private volatile RegistryAccess.Frozen registries = new RegistryAccess.Frozen(List.of());
    private volatile Set<ResourceKey<Level>> levelKeys = Set.of();

    public MinecraftServer(Path worldDir, String levelName, boolean dedicated, GameProfile singleplayerProfile) {
        this.worldDir = worldDir;
        this.levelName = levelName;
        this.dedicated = dedicated;
        this.singleplayerProfile = singleplayerProfile;
    }

    /** Loads (or reloads) the world's data: registries, recipes and dimensions. */
    public void load(RegistryAccess.Frozen registries, List<RecipeHolder<?>> recipeList, Set<ResourceKey<Level>> levels) {
        this.registries = registries;
        this.recipes.replace(recipeList);
        this.levelKeys = Set.copyOf(levels);
    }

    public RegistryAccess.Frozen registryAccess() {
        return registries;
    }

    public RecipeManager getRecipeManager() {
        return recipes;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public WorldData getWorldData() {
        return () -> levelName;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levelKeys;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The host's profile in singleplayer; null on a dedicated server. */
    public GameProfile getSingleplayerProfile() {
        return singleplayerProfile;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** Runs the task on the server thread, after those already queued. */
    public void execute(Runnable task) {
        thread.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        });
    }

    /** Waits until the tasks queued so far have run. */
    public void waitForTasks() throws Exception {
        thread.submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    /** Stops the server thread after its queued tasks. */
    public void halt() throws InterruptedException {
        thread.shutdown();
        thread.awaitTermination(30, TimeUnit.SECONDS);
    }

    public RegistryAccess.Frozen m_206579_() {
        return registryAccess();
    }

    public RecipeManager m_129894_() {
        return getRecipeManager();
    }
}
