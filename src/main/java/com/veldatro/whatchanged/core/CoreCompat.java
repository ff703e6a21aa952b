/*
 * Puts the operations that differ between game versions behind one interface: listing recipes,
 * sending a system chat message, and attaching a run-command click to a text component. get()
 * picks the implementation lazily with Versions.pick, given pairs of a version string and an
 * implementing class name, and caches it in Holder's volatile field. Recipe entries hand back
 * their encoding through a Supplier, so the canonical bytes are built only when it is called.
 */
package com.veldatro.whatchanged.core;

import com.veldatro.whatchanged.platform.Versions;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Version-dependent operations. The implementation is picked once per process via
 * {@link Versions#pick} from the per-version shim classes.
 */
public interface CoreCompat {

    record RecipeEntry(String id, String type, Supplier<Encoded> encode) {}
    /** {@code output}: the result id, or null. */
    record Encoded(byte[] canonical, String output) {}

    List<RecipeEntry> recipes(MinecraftServer server);

    void sendSystemMessage(ServerPlayer player, Component message);

    /** Adds a click-run_command to the component. */
    MutableComponent withRunCommand(MutableComponent component, String command);

    /**
     * Double-checked locking: the first read happens outside the lock and depends on instance
     * being volatile to see a fully built object.
     */
    static CoreCompat get() {
        CoreCompat c = Holder.instance;
        if (c == null) {
            synchronized (Holder.class) {
                if (Holder.instance == null) {
                    Holder.instance = Versions.pick(CoreCompat.class,
                            "1.20", "com.veldatro.whatchanged.c120.CoreCompat120",
                            "1.20.2", "com.veldatro.whatchanged.c1202.CoreCompat1202",
                            "1.20.5", "com.veldatro.whatchanged.c1205.CoreCompat1205",
                            "1.21.2", "com.veldatro.whatchanged.c1212.CoreCompat1212",
                            "1.21.5", "com.veldatro.whatchanged.c1215.CoreCompat1215");
                }
                // Read again under the lock so a thread that lost the race returns the instance
                // the winning thread stored.
                c = Holder.instance;
            }
        }
        return c;
    }

    final class Holder {
        private static volatile CoreCompat instance;
        private Holder() {}
    }
}
