/*
 * Registers Forge event listeners through one of two paths, picked once when the class loads by
 * checking whether the EventBus 7 class exists. The game and mod helpers both lead to listen. On
 * EventBus 6 the modBus flag picks the mod bus or the global game bus. On EventBus 7 the flag is
 * ignored: the bus is found reflectively for each event type, from its own static BUS field or
 * from its getBus on the mod bus group.
 */
package com.veldatro.whatchanged.forgelegacy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Registers event listeners against whichever EventBus API the loaded Forge actually has. */
public final class ForgeBus {
    /**
     * Computed once, when ForgeBus is initialized.
     */
    private static final boolean EB7 = present("net.minecraftforge.eventbus.api.bus.EventBus");

    private ForgeBus() {}

    /** A game-bus event, e.g. ServerStartedEvent. */
    public static <E> void game(Class<E> type, Consumer<E> listener) { listen(type, false, listener); }

    /** A mod-bus event, e.g. RegisterKeyMappingsEvent. */
    public static <E> void mod(Class<E> type, Consumer<E> listener) { listen(type, true, listener); }

    /**
     * modBus matters only on the EventBus 6 path.
     */
    public static <E> void listen(Class<E> type, boolean modBus, Consumer<E> listener) {
        if (EB7) Eb7.listen(type, listener); else Eb6.listen(type, modBus, listener);
    }

    static boolean present(String cls) {
        // Passing false for initialize loads the class without running its static initializers. A
        // LinkageError also counts as absent, not only a missing class.
        try { Class.forName(cls, false, ForgeBus.class.getClassLoader()); return true; }
        catch (ClassNotFoundException | LinkageError e) { return false; }
    }

    // ---- EventBus 6 -----------------------------------------------------------------------------

    private static final class Eb6 {
        @SuppressWarnings({ "rawtypes", "unchecked" })
        static void listen(Class type, boolean modBus, Consumer listener) {
            // The mod bus comes from the current mod loading context; game events go to the global
            // bus.
            IEventBus bus = modBus ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS;
            // Normal priority, and false means this listener is not called for events that were
            // already cancelled.
            bus.addListener(EventPriority.NORMAL, false, type, listener);
        }
    }

    // ---- EventBus 7, reflective -----------------------------------------------------------------

    private static final class Eb7 {
        static void listen(Class<?> type, Consumer<?> listener) {
            try {
                // Some events carry their own static BUS field.
                Field f = null;
                // getField only finds public fields, so a non-public BUS also falls through to the
                // bus group lookup.
                try { f = type.getField("BUS"); } catch (NoSuchFieldException ignored) { /* most events are on the bus group */ }
                Object bus;
                // A BUS field that is not static is skipped, and the bus group is used instead.
                if (f != null && Modifier.isStatic(f.getModifiers())) {
                    bus = f.get(null);
                } else {
                    // Does FMLJavaModLoadingContext.get().getModBusGroup() and then
                    // type.getBus(group), all by reflection.
                    Class<?> groupType = Class.forName("net.minecraftforge.eventbus.api.bus.BusGroup");
                    Object ctx = FMLJavaModLoadingContext.class.getMethod("get").invoke(null);
                    Object group = ctx.getClass().getMethod("getModBusGroup").invoke(ctx);
                    bus = type.getMethod("getBus", groupType).invoke(null, group);
                }
                // addListener(Consumer) is looked up on the EventBus 7 class and called on the bus
                // found above.
                Method add = Class.forName("net.minecraftforge.eventbus.api.bus.EventBus").getMethod("addListener", Consumer.class);
                add.invoke(bus, listener);
            } catch (ReflectiveOperationException e) {
                // InvocationTargetException is a ReflectiveOperationException, so exceptions
                // thrown by the reflectively called methods are wrapped here too.
                throw new IllegalStateException("What Changed?: could not listen to " + type.getName(), e);
            }
        }
    }
}
