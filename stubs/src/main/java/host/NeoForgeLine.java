package host;

import com.mojang.brigadier.CommandDispatcher;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** NeoForge's game events, posted on {@link NeoForge#EVENT_BUS}. */
final class NeoForgeLine implements Loader {
    @Override
    public void serverCommands(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void reloaded(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
    }

    @Override
    public void joined(MinecraftServer server, ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void clientTick() {
        // Only the Post event is posted; NeoForge's client tick also posts ClientTickEvent.Pre
        // first.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void screenInit(Screen screen) {
        // Only Init.Post is posted, while NeoForge also posts Init.Pre before the screen sets up
        // its widgets.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen, screen.widgets()::add));
    }

    @Override
    public Consumer<String> clientCommands() {
        CommandDispatcher<CommandSourceStack> d = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(d));
        Minecraft mc = Minecraft.getInstance();
        CommandSourceStack source = new CommandSourceStack(mc.player, null, mc.gui.getChat()::addMessage);
        return line -> d.execute(line, source);
    }
}
