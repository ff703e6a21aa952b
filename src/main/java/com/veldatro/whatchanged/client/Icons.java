package com.veldatro.whatchanged.client;

import com.veldatro.whatchanged.WhatChangedCommon;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;

/**
 * Decides what is safe to draw as an item icon, and remembers defective items so
 * they are not retried each frame.
 *
 * <p>Item renderers are supplied by other mods, and some of them need a loaded
 * client world. Such icons are skipped while no world is loaded when the painter
 * draws item icons later in the frame.
 */
public final class Icons {
    /** Icon renderers that need a loaded world, matched by package prefix. */
    private static final String[] NEEDS_WORLD = {
            "software.bernie.geckolib.",
            "mod.azure.azurelib."
    };

    /**
     * Cached per item class, so the class-hierarchy walk runs once per class.
     */
    private static final Map<Class<?>, Boolean> needsWorld = new ConcurrentHashMap<>();
    /**
     * Items whose icon failed; entries are only ever added in this class, so a failed item stays
     * skipped for the session.
     */
    private static final Set<Item> broken = ConcurrentHashMap.newKeySet();

    private Icons() {}

    /**
     * Whether an icon may be drawn now.
     *
     * @param laterPass whether the painter draws item icons later in the frame; only then
     *                  are world-dependent icons skipped while no world is loaded
     */
    public static boolean canDraw(Item item, boolean laterPass) {
        if (item == null || broken.contains(item)) {
            return false;
        }
        if (!laterPass) {
            return true;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.level != null) {
            return true;
        }
        // With no world loaded, only items whose class comes from a NEEDS_WORLD library are held
        // back.
        return !needsWorld.computeIfAbsent(item.getClass(), Icons::animated);
    }

    /** Remembers an item whose icon could not be drawn so later frames skip it.
     * Only the first failure per session is logged at warning level (the rest at
     * debug), so one bad icon is clearly visible without flooding the log. */
    public static void failed(Item item, Throwable error) {
        // add returns false for an item already recorded, so each item is logged only once.
        if (item == null || !broken.add(item)) {
            return;
        }
        Throwable root = error;
        // Walks to the deepest cause; the self-reference check stops on an exception that names
        // itself as its cause.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // A size of 1 right after a successful add means this is the first failure of the session.
        if (broken.size() == 1) {
            WhatChangedCommon.LOGGER.warn(
                    "[What Changed?] Could not draw the icon of {} ({}), showing a placeholder"
                            + " (further icons that fail are logged at debug level)",
                    item, root.toString());
        } else {
            WhatChangedCommon.LOGGER.debug(
                    "[What Changed?] Could not draw the icon of {} ({})", item, root.toString());
        }
        // The full stack trace goes to debug.
        WhatChangedCommon.LOGGER.debug("[What Changed?] Icon error", error);
    }

    /** Whether the class, a superclass or any implemented interface comes from a library
     * in {@link #NEEDS_WORLD}. */
    private static boolean animated(Class<?> c) {
        // Checks each superclass up to but excluding Object, and at each level all its interfaces
        // and their superinterfaces.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            if (fromLibrary(k)) {
                return true;
            }
            for (Class<?> i : k.getInterfaces()) {
                if (interfaceFromLibrary(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean interfaceFromLibrary(Class<?> i) {
        if (fromLibrary(i)) {
            return true;
        }
        for (Class<?> parent : i.getInterfaces()) {
            if (interfaceFromLibrary(parent)) {
                return true;
            }
        }
        return false;
    }

    private static boolean fromLibrary(Class<?> k) {
        String n = k.getName();
        for (String p : NEEDS_WORLD) {
            if (n.startsWith(p)) {
                return true;
            }
        }
        return false;
    }
}
