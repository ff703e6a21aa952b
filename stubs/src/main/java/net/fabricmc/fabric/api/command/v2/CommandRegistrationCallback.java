package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** Stand-in for Fabric API's server command registration. */
public interface CommandRegistrationCallback {
    /**
     * Listeners run in registration order; Fabric's event phases are absent here.
     */
    Event<CommandRegistrationCallback> EVENT = Event.create(ls -> (d, c, e) -> ls.forEach(l -> l.register(d, c, e)));

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess,
                  Commands.CommandSelection environment);
}
