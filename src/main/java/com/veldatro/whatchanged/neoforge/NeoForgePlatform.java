/*
 * Answers the shared Platform queries from NeoForge's loader state, read through ModList and
 * FMLPaths: the config folder, installed mods, a mod's display name, the game version and the
 * loader name.
 */
package com.veldatro.whatchanged.neoforge;

import com.veldatro.whatchanged.platform.Platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModInfo;

public final class NeoForgePlatform implements Platform {
    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public List<ModEntry> mods() {
        List<ModEntry> out = new ArrayList<>();
        for (IModInfo m : ModList.get().getMods()) {
            String url = null;
            // Any exception or error while reading a mod's URL leaves it null, so that mod still
            // gets an entry.
            try {
                url = m.getModURL().map(Object::toString).orElse(null);
            } catch (Throwable ignored) {
            }
            out.add(new ModEntry(m.getModId(), m.getDisplayName(), String.valueOf(m.getVersion()), url));
        }
        return out;
    }

    @Override
    public String modName(String id) {
        // Returns null when no loaded mod has this id.
        return ModList.get().getModContainerById(id)
                .map(c -> c.getModInfo().getDisplayName())
                .orElse(null);
    }

    @Override
    public String minecraftVersion() {
        // The game is listed as a mod with id "minecraft"; if that entry is absent the version
        // reads "?" rather than null.
        return ModList.get().getModContainerById("minecraft")
                .map(c -> String.valueOf(c.getModInfo().getVersion()))
                .orElse("?");
    }

    @Override
    public String loaderName() {
        return "NeoForge";
    }
}
