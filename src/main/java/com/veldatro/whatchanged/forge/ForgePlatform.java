/*
 * Supplies Forge's config directory and mod metadata, reading the Forge mod list through
 * reflection so that it works whether getMods is static or an instance method. The lookup runs
 * once under a class lock and is cached in the static fields. Each later query invokes the cached
 * method again and scans the fresh list. mods, modName and minecraftVersion all go through
 * modInfos, which turns any failure into an empty list, so those methods return empty output, null
 * or "?" instead of throwing.
 */
package com.veldatro.whatchanged.forge;

import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.platform.Platform;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;

/** Forge implementation of {@link Platform}. */
public final class ForgePlatform implements Platform {

    // The ModList accessor is resolved reflectively once. `getMods()` may be static or an
    // instance method; in the latter case it is invoked on the instance returned by `ModList.get()`.
    private static Method getMods;
    private static Object modListInstance;   // null when getMods is a usable static method
    private static boolean resolved;

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @SuppressWarnings("unchecked")
    private static List<IModInfo> modInfos() {
        try {
            synchronized (ForgePlatform.class) {
                if (!resolved) {
                    // This is set before the lookups run, so a failed lookup is never retried:
                    // getMods stays null and every later call returns an empty list.
                    resolved = true;
                    getMods = ModList.class.getMethod("getMods");
                    if (!Modifier.isStatic(getMods.getModifiers())) {
                        // Instance method: resolve and cache the ModList instance once.
                        modListInstance = ModList.class.getMethod("get").invoke(null);
                    }
                }
            }
            if (getMods == null) return List.of();
            Object r = getMods.invoke(modListInstance);
            // A null result is treated as no mods, and the list is cast without checking its
            // element type.
            return r == null ? List.of() : (List<IModInfo>) r;
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not read the Forge mod list: {}", t.toString());
            return List.of();
        }
    }

    @Override
    public List<ModEntry> mods() {
        List<ModEntry> out = new ArrayList<>();
        for (IModInfo m : modInfos()) {
            String url = null;
            // The URL is optional: an empty Optional, or any error while reading it, leaves url
            // null instead of dropping the mod.
            try { url = m.getModURL().map(Object::toString).orElse(null); } catch (Throwable ignored) {}
            out.add(new ModEntry(m.getModId(), m.getDisplayName(), String.valueOf(m.getVersion()), url));
        }
        return out;
    }

    private static IModInfo find(String id) {
        // Linear scan that reads the mod list again on each call and returns the first entry whose
        // id matches exactly.
        for (IModInfo m : modInfos()) if (id.equals(m.getModId())) return m;
        return null;
    }

    @Override
    public String modName(String id) {
        IModInfo m = find(id);
        return m == null ? null : m.getDisplayName();
    }

    @Override
    public String minecraftVersion() {
        IModInfo m = find("minecraft");
        // Returns "?" when no entry has the id minecraft or the mod list could not be read.
        return m == null ? "?" : String.valueOf(m.getVersion());
    }

    @Override
    public String loaderName() {
        return "Forge";
    }
}
