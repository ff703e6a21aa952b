package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Stand-in for Forge's FMLJavaModLoadingContext: the mod being loaded and its mod bus group. */
public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final BusGroup modBusGroup = new BusGroup();

    /** Made by the launcher before it constructs the mod. */
    public FMLJavaModLoadingContext() {
        current = this;
    }

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public BusGroup getModBusGroup() {
        return modBusGroup;
    }

    /** The EventBus 6 view of the mod bus. */
    public IEventBus getModEventBus() {
        return IEventBus.over(type -> EventBus.create(modBusGroup, type));
    }
}
