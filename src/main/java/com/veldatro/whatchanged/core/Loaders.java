package com.veldatro.whatchanged.core;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the pack scanner and the text outputs need to know about mod loaders, in one
 * place. For every loader we track:
 *
 * <ul>
 *   <li>{@link #modIds}: which mod ids identify it, most specific first.</li>
 *   <li>{@link #changelogUrl}: where the changes of an installed version are described.</li>
 *   <li>{@link #displayName}: how the loader reads in the change log.</li>
 * </ul>
 */
public final class Loaders {

    private Loaders() {}

    /**
     * Mod ids that identify {@code loaderName}, most specific first.
     * Unknown or {@code null} names yield an empty list and the loader isn't tracked.
     */
    public static List<String> modIds(String loaderName) {
        if (loaderName == null) {
            return List.of();
        }
        // Locale.ROOT keeps lowercasing independent of the default locale, for example a Turkish
        // locale would otherwise map 'I' to a dotless i.
        return switch (loaderName.toLowerCase(Locale.ROOT)) {
            case "fabric" -> List.of("fabricloader");
            // Quilt falls back to fabricloader. findIn returns the first id present, so
            // quilt_loader wins when both are installed.
            case "quilt" -> List.of("quilt_loader", "fabricloader");
            case "forge" -> List.of("forge");
            case "neoforge" -> List.of("neoforge", "forge");
            default -> List.of();
        };
    }

    /** First of {@link #modIds} present in {@code mods}, or {@code null}. */
    public static String findIn(String loaderName, Map<String, ?> mods) {
        if (mods == null) {
            return null;
        }
        // The order of modIds decides which id is returned.
        for (String id : modIds(loaderName)) {
            if (mods.containsKey(id)) {
                return id;
            }
        }
        return null;
    }

    public static String displayName(String loaderName) {
        if (loaderName == null) {
            return "Mod loader";
        }
        return switch (loaderName.toLowerCase(Locale.ROOT)) {
            case "fabric" -> "Fabric Loader";
            case "quilt" -> "Quilt Loader";
            default -> loaderName;
        };
    }

    /**
     * Page describing this exact release. {@code minecraft} feeds the Forge/NeoForge URLs,
     * which are versioned per Minecraft version. Null for unknown loaders, a missing version,
     * or Forge without a Minecraft version.
     */
    public static String changelogUrl(String loaderName, String version, String minecraft) {
        if (loaderName == null || version == null || version.isBlank()) {
            return null;
        }
        return switch (loaderName.toLowerCase(Locale.ROOT)) {
            // "fabric loader" is the lowercased displayName form, so a display name passed back in
            // still resolves.
            case "fabric", "fabric loader" -> "https://github.com/FabricMC/fabric-loader/releases/tag/" + version;
            // For minecraft 1.20.1 and version 47.2.0 this gives
            // .../forge/1.20.1-47.2.0/forge-1.20.1-47.2.0-changelog.txt.
            case "forge" -> minecraft == null ? null : "https://maven.minecraftforge.net/net/minecraftforge/forge/"
                    + minecraft + "-" + version + "/forge-" + minecraft + "-" + version + "-changelog.txt";
            case "neoforge" -> {
                // 47.x NeoForge builds are published under the old forge artifact.
                if (version.startsWith("47.") && minecraft != null) {
                    yield "https://maven.neoforged.net/releases/net/neoforged/forge/" + minecraft + "-" + version
                            + "/forge-" + minecraft + "-" + version + "-changelog.txt";
                }
                // For version 21.0.1 this gives .../neoforge/21.0.1/neoforge-21.0.1-changelog.txt.
                yield "https://maven.neoforged.net/releases/net/neoforged/neoforge/" + version + "/neoforge-" + version
                        + "-changelog.txt";
            }
            default -> null;
        };
    }

    /** {@code Old 1.0 → New 2.0} when the loader was switched, otherwise {@code Loader 1.0 → 2.0}. */
    public static String describe(Model.PackReport r) {
        // Names other than fabric and quilt print as given, for example "forge 47.2.0 → neoforge
        // 47.1.100".
        if (r.loaderSwitched()) {
            return displayName(r.loaderOldName) + " " + r.loaderOld + " → " + displayName(r.loaderName) + " "
                    + r.loaderNew;
        }
        return displayName(r.loaderName) + " " + r.loaderOld + " → " + r.loaderNew;
    }

    public static String minecraftUrl(String version) {
        return version == null || version.isBlank()
                ? null
                : "https://minecraft.wiki/w/Java_Edition_" + version;
    }
}
