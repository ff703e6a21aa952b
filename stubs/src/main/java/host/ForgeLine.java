package host;

import com.mojang.brigadier.CommandDispatcher;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/** Forge's game-bus events, each posted on its own {@code BUS}. */
final class ForgeLine implements Loader {
    @Override
    public void serverCommands(MinecraftServer server) {
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(server.getCommands()));
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        ServerStartedEvent.BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void reloaded(MinecraftServer server) {
        OnDatapackSyncEvent.BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
    }

    @Override
    public void joined(MinecraftServer server, ServerPlayer player) {
        OnDatapackSyncEvent.BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void clientTick() {
        // Only the Post phase is posted; Forge's client tick also posts a Pre event first.
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    @Override
    public void screenInit(Screen screen) {
        // Only Init.Post is posted, while Forge also posts Init.Pre before a screen's widgets are
        // added.
        ScreenEvent.Init.Post.BUS.post(new ScreenEvent.Init.Post(screen, screen.widgets()::add));
    }

    @Override
    public Consumer<String> clientCommands() {
        CommandDispatcher<CommandSourceStack> d = new CommandDispatcher<>();
        RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(d));
        Minecraft mc = Minecraft.getInstance();
        CommandSourceStack source = new CommandSourceStack(mc.player, null, mc.gui.getChat()::addMessage);
        return line -> d.execute(line, source);
    }
}
