package com.veldatro.whatchanged.core;

import com.veldatro.whatchanged.platform.Platform;

import java.nio.file.Path;
import java.util.List;

/** A platform for in-process rule tests: a config folder and a Minecraft version, no mods. */
record TestPlatform(Path configDir, String minecraftVersion) implements Platform {
    /**
     * Mod names are null for every id, and the loader is always Fabric, whatever the version.
     */
    @Override
    public List<ModEntry> mods() {
        return List.of();
    }

    @Override
    public String modName(String modId) {
        return null;
    }

    @Override
    public String loaderName() {
        return "Fabric";
    }
}
