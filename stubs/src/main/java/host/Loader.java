package host;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The events one loader line posts to its mods, as the stand-in game reaches each point. */
interface Loader {
    /** The server has made its command dispatcher: server commands are registered. */
    void serverCommands(MinecraftServer server);

    void serverStarted(MinecraftServer server);

    void serverStopped(MinecraftServer server);

    /** A data pack reload has ended. */
    void reloaded(MinecraftServer server);

    /** A player has logged in (posted on the server thread). */
    void joined(MinecraftServer server, ServerPlayer player);

    void clientTick();

    void screenInit(Screen screen);

    /** On joining a world: client commands are registered; returns what runs a typed client command. */
    Consumer<String> clientCommands();
}
