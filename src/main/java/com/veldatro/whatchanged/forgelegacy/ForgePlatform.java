package com.veldatro.whatchanged.forgelegacy;

import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.platform.Platform;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Platform for the Forge line. The mod list is read reflectively so that an absent method degrades
 * to an empty list rather than crashing.
 */
public final class ForgePlatform implements Platform {

    // Resolved reflectively on first use, under a lock.
    private static Method getMods;
    /**
     * Stays null when getMods is static, where invoke ignores the receiver.
     */
    private static Object modListInstance;
    private static boolean resolved;

    public ForgePlatform() {}

    @Override public Path configDir() { return FMLPaths.CONFIGDIR.get(); }

    /** ModList.getMods(), static or through ModList.get(), read reflectively; any failure gives an empty list. */
    @SuppressWarnings("unchecked")
    private static List<IModInfo> modInfos() {
        try {
            synchronized (ForgePlatform.class) {
                if (!resolved) {
                    // Set before the lookup so a failed lookup is never retried; getMods stays
                    // null and every later call returns an empty list.
                    resolved = true;
                    getMods = ModList.class.getMethod("getMods");
                    if (!Modifier.isStatic(getMods.getModifiers())) {
                        modListInstance = ModList.class.getMethod("get").invoke(null);
                    }
                }
            }
            if (getMods == null) return List.of();
            Object r = getMods.invoke(modListInstance);
            // A null result becomes an empty list; the cast is unchecked, so wrong element types
            // only fail when read.
            return r == null ? List.of() : (List<IModInfo>) r;
        } catch (Throwable t) {
            // Throwable, not ReflectiveOperationException: any failure degrades to an empty list, logged.
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not read the Forge mod list: {}", t.toString());
            return List.of();
        }
    }

    @Override public List<ModEntry> mods() {
        List<ModEntry> out = new ArrayList<>();
        for (IModInfo m : modInfos()) {
            String url = null;
            // A failing URL lookup leaves url null and still lists the mod.
            try { url = m.getModURL().map(Object::toString).orElse(null); } catch (Throwable ignored) {}
            // String.valueOf turns a null version into "null" rather than throwing.
            out.add(new ModEntry(m.getModId(), m.getDisplayName(), String.valueOf(m.getVersion()), url));
        }
        return out;
    }

    private static IModInfo find(String id) {
        // Each lookup re-reads the whole mod list through reflection.
        for (IModInfo m : modInfos()) if (id.equals(m.getModId())) return m;
        return null;
    }

    @Override public String modName(String id) { IModInfo m = find(id); return m == null ? null : m.getDisplayName(); }

    @Override public String minecraftVersion() {
        IModInfo m = find("minecraft");
        // "?" when no mod with id "minecraft" is listed.
        return m == null ? "?" : String.valueOf(m.getVersion());
    }

    /** "NeoForge" when the forge mod's display name mentions it, otherwise "Forge". */
    @Override public String loaderName() {
        IModInfo forge = find("forge");
        String name = forge == null ? null : forge.getDisplayName();
        // Locale.ROOT keeps the lowercasing independent of the default locale, e.g. "NeoForge"
        // always matches "neoforge".
        return name != null && name.toLowerCase(Locale.ROOT).contains("neoforge") ? "NeoForge" : "Forge";
    }
}
