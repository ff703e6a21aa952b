package com.veldatro.whatchanged.platform;

import java.nio.file.Path;
import java.util.List;

/**
 * The small slice of behaviour that differs between loaders: config location, the installed-mod
 * list, and loader metadata.
 * <p>
 * One implementation is registered at mod init via {@link #set}.
 */
public interface Platform {

    /** One installed mod, as returned to the UI. */
    record ModEntry(String id, String name, String version, String url) {}

    /** The loader's config directory. */
    Path configDir();

    /** Installed top-level mods (no nested/jar-in-jar), in loader order. */
    List<ModEntry> mods();

    /** Display name for {@code modId}, or {@code null} if it isn't installed. */
    String modName(String modId);

    /** The running game version, e.g. {@code 1.21.1}. */
    String minecraftVersion();

    /** The loader's display name, e.g. {@code "Fabric"}. */
    String loaderName();

    /** The registered platform. Set via {@link #set} once at mod init. */
    static Platform get() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value.
        Platform p = Holder.instance;
        if (p == null) throw new IllegalStateException("What Changed? platform not initialised");
        return p;
    }

    /**
     * Overwrites any earlier platform; passing null makes get() throw again.
     */
    static void set(Platform platform) {
        Holder.instance = platform;
    }

    /** Holds the registered platform. */
    final class Holder {
        /**
         * Volatile so a platform set on the init thread is visible to server and client threads.
         */
        private static volatile Platform instance;

        private Holder() {}
    }
}
