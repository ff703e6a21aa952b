/*
 * Answers the Platform questions by querying the Fabric Loader singleton on each call, keeping no
 * state of its own. mods() walks every loaded container, drops those held inside another mod, and
 * maps each remaining one to a ModEntry whose link comes from url(). Lookups for a mod that isn't
 * loaded give null, or "?" for the game version.
 */
package com.veldatro.whatchanged.fabric;

import com.veldatro.whatchanged.platform.Platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModMetadata;

/** Fabric Loader–backed {@link Platform}. */
public final class FabricPlatform implements Platform {
    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public List<ModEntry> mods() {
        List<ModEntry> out = new ArrayList<>();
        for (ModContainer c : FabricLoader.getInstance().getAllMods()) {
            if (c.getContainingMod().isPresent()) continue; // skip nested/jar-in-jar
            ModMetadata m = c.getMetadata();
            out.add(new ModEntry(m.getId(), m.getName(), m.getVersion().getFriendlyString(), url(m)));
        }
        return out;
    }

    /** Best project/source link from the contact info, if the mod declares one. */
    private static String url(ModMetadata meta) {
        try {
            ContactInformation c = meta.getContact();
            // Array order sets priority: a mod declaring only sources and issues links gets its
            // sources link.
            for (String k : new String[] {"homepage", "sources", "issues"}) {
                String v = c.get(k).orElse(null);
                // The "http" prefix admits both http and https links and skips other values, such
                // as mail addresses.
                if (v != null && v.startsWith("http")) return v;
            }
            return null;
        } catch (Throwable t) {
            // A failure while reading contact metadata is treated the same as having no link.
            return null;
        }
    }

    @Override
    public String modName(String id) {
        return FabricLoader.getInstance().getModContainer(id)
                .map(c -> c.getMetadata().getName()).orElse(null);
    }

    @Override
    public String minecraftVersion() {
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
    }

    @Override
    public String loaderName() {
        return "Fabric";
    }
}
