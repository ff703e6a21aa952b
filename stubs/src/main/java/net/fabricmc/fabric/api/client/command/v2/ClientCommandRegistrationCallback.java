package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;

/** Stand-in for Fabric API's client command registration. */
public interface ClientCommandRegistrationCallback {
    /**
     * Listeners run in registration order; Fabric's event phases are absent here.
     */
    Event<ClientCommandRegistrationCallback> EVENT = Event.create(ls -> (d, c) -> ls.forEach(l -> l.register(d, c)));

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext registryAccess);
}
