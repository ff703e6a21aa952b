package com.veldatro.whatchanged.platform;

import com.veldatro.whatchanged.WhatChangedCommon;

/**
 * Dependency-free Minecraft-version capability selection: pick the right implementation of a
 * version-diverging contract once, at startup, so call-sites never branch on the version.
 * <p>
 * Reads the version that Minecraft <em>actually</em> runs (via the loader), not the one the
 * artifact was built against.
 */
public final class Versions {

    private Versions() {}

    /** A parsed dotted version prefix reduced to {@code major.minor.patch}; absent parts are 0. */
    public static int[] parse(String v) {
        // Null input returns all zeros and so compares equal to "0.0.0".
        int[] out = new int[3];
        if (v == null) return out;
        int part = 0;
        int num = 0;
        boolean any = false;
        for (int i = 0; i < v.length() && part < 3; i++) {
            char c = v.charAt(i);
            if (c >= '0' && c <= '9') {
                num = num * 10 + (c - '0');
                any = true;
            } else if (c == '.') {
                // An empty component counts as 0: "1..2" parses as 1, 0, 2.
                out[part++] = num;
                num = 0;
            } else {
                // For example "1.21-pre1" parses as 1, 21, 0.
                break; // stop at any non-numeric suffix (pre-release / build metadata)
            }
        }
        // The part < 3 guard covers a trailing dot after the third component. Without any digits,
        // e.g. "?", the result stays 0, 0, 0.
        if (any && part < 3) out[part] = num;
        return out;
    }

    /** Component-wise compare of two dotted versions: negative if {@code a < b}, 0 equal, positive {@code a > b}. */
    public static int compare(String a, String b) {
        int[] x = parse(a);
        int[] y = parse(b);
        for (int i = 0; i < 3; i++) {
            // For example compare("1.21", "1.20.1") is positive: 21 > 20 decides it before the
            // patch is reached.
            if (x[i] != y[i]) return Integer.compare(x[i], y[i]);
        }
        return 0;
    }

    /**
     * The Minecraft version actually running: the loader's environment. {@code null} if the
     * platform is not yet initialised.
     */
    public static String current() {
        // Throwable also catches the IllegalStateException that Platform.get() throws before init.
        try {
            return Platform.get().minecraftVersion();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Pick the implementation of {@code type} to use on the running Minecraft version.
     * <p>
     * {@code candidates} is an ordered list of {@code minInclusive, className} pairs sorted
     * <strong>ascending</strong> by {@code minInclusive} (e.g. {@code "1.20.1", "...v1_20_1.Foo",
     * "1.21.5", "...v1_21_5.Foo", "26.1", "...v26_1.Foo"}). The chosen impl is the last present one
     * whose {@code minInclusive} &le; {@link #current()} version. If the version is unknown, the last
     * present candidate is used; if no candidate matches, the first present one is used as a
     * fallback. Instantiated via its no-arg constructor.
     *
     * @throws IllegalStateException if no candidate class is present in this build
     */
    public static <T> T pick(Class<T> type, String... candidates) {
        String mc = current();
        ClassLoader cl = Versions.class.getClassLoader();
        String chosen = null;
        String lowestPresent = null; // fallback when no candidate matches
        // A trailing unpaired element is ignored.
        for (int i = 0; i + 1 < candidates.length; i += 2) {
            String since = candidates[i];
            String impl = candidates[i + 1];
            // Absent classes are skipped before the version test. The fallback is the first
            // present entry in list order.
            if (!present(impl, cl)) continue;
            if (lowestPresent == null) lowestPresent = impl;
            // There is no break, so a later match overwrites an earlier one. This relies on
            // ascending order. On 1.21.1 with floors 1.20.1, 1.21.5, 26.1, the 1.20.1 impl wins.
            // With an unknown version every present entry matches, so the last one wins.
            if (mc == null || compare(mc, since) >= 0) chosen = impl; // ascending => largest floor <= mc
        }
        if (chosen == null) chosen = lowestPresent;
        if (chosen == null) {
            throw new IllegalStateException(
                    "What Changed?: no " + type.getSimpleName() + " implementation in this build");
        }
        try {
            // Only the chosen class is initialised. present() loads candidates without running
            // their static initialisers.
            T inst = type.cast(Class.forName(chosen, true, cl).getConstructor().newInstance());
            WhatChangedCommon.LOGGER.info("[What Changed?] Minecraft {}: using {}", mc, chosen.substring(chosen.lastIndexOf('.') + 1));
            return inst;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("What Changed?: could not create " + chosen, e);
        }
    }

    private static boolean present(String name, ClassLoader cl) {
        try {
            Class.forName(name, false, cl);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
