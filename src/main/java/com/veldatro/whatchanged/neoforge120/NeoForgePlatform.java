/*
 * Answers the shared platform questions from NeoForge loader data. The config folder comes from
 * the loader paths. The mod list, display names and game version come from the loaded mod list.
 */
package com.veldatro.whatchanged.neoforge120;

import com.veldatro.whatchanged.platform.Platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModInfo;

/** NeoForge platform implementation. */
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
            try {
                // A mod with no url, or whose url lookup throws, keeps its entry with a null url
                // instead of being dropped.
                url = m.getModURL().map(Object::toString).orElse(null);
            } catch (Throwable ignored) {
                // no url metadata -> url stays null
            }
            out.add(new ModEntry(m.getModId(), m.getDisplayName(), String.valueOf(m.getVersion()), url));
        }
        return out;
    }

    @Override
    public String modName(String modId) {
        // Returns null when no mod with that id is loaded.
        return ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getDisplayName())
                .orElse(null);
    }

    @Override
    public String minecraftVersion() {
        // Uses the version of the mod registered as minecraft, or the literal "?" when that mod is
        // not found.
        return ModList.get().getModContainerById("minecraft")
                .map(c -> String.valueOf(c.getModInfo().getVersion()))
                .orElse("?");
    }

    @Override
    public String loaderName() {
        return "NeoForge";
    }
}
