/*
 * Turns the pack and world change reports into markdown changelog text. full() writes a header,
 * then the pack section from pack(), then the world section from world(). It passes
 * newItemIds(pack) to world() so that new recipes for new items can be shrunk to a count. The list
 * helpers skip empty lists and print a bold title with a count. Entries go under an italic mod
 * header that is printed again each time the mod differs from the entry before. Display text goes
 * through txt, values through code, and null strings become empty through nz.
 */
package com.veldatro.whatchanged.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Markdown rendering of the pack and world change reports from {@link Model}. */
public final class Markdown {

    private Markdown() {}

    /** One markdown document: pack section + world section when there is one. */
    public static String full(Model.PackReport pack, Model.WorldReport world, boolean hideRecipesForNewItems) {
        StringBuilder b = new StringBuilder();
        b.append("# Modpack changelog\n\n");
        b.append("_Generated automatically by What Changed? on ").append(WorldTracker.date(System.currentTimeMillis())).append("._\n\n");
        // A null or empty pack report becomes a single fallback line, but the world section still
        // follows when it has content.
        if (pack != null && !pack.isEmpty()) {
            b.append(pack(pack));
        } else {
            b.append("No mod, item, mob or config changes detected.\n\n");
        }
        if (world != null && !world.isEmpty()) {
            // With a null pack this set is empty, which turns off recipe hiding in world().
            b.append(world(world, newItemIds(pack), hideRecipesForNewItems));
        }
        return b.toString();
    }

    /** Ids of the items added in the pack; empty when there is no pack report. */
    public static Set<String> newItemIds(Model.PackReport pack) {
        Set<String> ids = new HashSet<>();
        if (pack != null) {
            for (Model.Named n : pack.itemsAdded) {
                ids.add(n.id);
            }
        }
        return ids;
    }

    /** Markdown for the pack changes: versions, mods, items, entities and configs. */
    public static String pack(Model.PackReport r) {
        StringBuilder b = new StringBuilder();
        b.append("Changes since ").append(WorldTracker.date(r.previous)).append(" (detected ").append(WorldTracker.date(r.detected)).append(")");
        b.append("\n\n");
        // top records whether a version line was written, so the blank line before the Mods
        // heading appears only in that case.
        boolean top = false;
        // Skipped when there is no earlier Minecraft version or the version did not change.
        if (r.mcOld != null && !r.mcOld.equals(r.mcNew)) {
            String url = Loaders.minecraftUrl(r.mcNew);
            b.append("- **Minecraft** ").append(r.mcOld).append(" → ").append(r.mcNew).append(VersionCompare.isDowngrade(r.mcOld, r.mcNew) ? " (downgraded)" : "");
            if (url != null) b.append(" · [what's new](").append(url).append(")");
            b.append("\n");
            top = true;
        }
        if (r.loaderChanged()) {
            String url = Loaders.changelogUrl(r.loaderName, r.loaderNew, r.mcNew);
            b.append("- **Mod loader** ").append(Loaders.describe(r))
                    .append(r.loaderSwitched() ? " (switched)" : r.loaderDowngraded() ? " (downgraded)" : "");
            if (url != null) b.append(" · [changelog](").append(url).append(")");
            b.append("\n");
            top = true;
        }
        if (top) b.append("\n");
        b.append("## Mods\n\n");
        // Updated and downgraded mods print old → new; added and removed mods print one version.
        mods(b, "Added", r.modsAdded, false);
        mods(b, "Updated", r.modsUpdated, true);
        mods(b, "Downgraded", r.modsDowngraded, true);
        mods(b, "Removed", r.modsRemoved, false);
        // The fallback line appears only when all four mod lists are empty.
        if (r.modsAdded.isEmpty() && r.modsUpdated.isEmpty() && r.modsDowngraded.isEmpty() && r.modsRemoved.isEmpty()) {
            b.append("No mod changes.\n\n");
        }
        if (!r.itemsAdded.isEmpty() || !r.itemsRemoved.isEmpty()) {
            b.append("## Items\n\n");
            named(b, "New items", r.itemsAdded);
            if (!r.itemsRemoved.isEmpty()) b.append("> Removed items disappear from inventories, chests and the world.\n\n");
            named(b, "Removed items", r.itemsRemoved);
        }
        if (!r.entitiesAdded.isEmpty() || !r.entitiesRemoved.isEmpty()) {
            b.append("## Mobs & entities\n\n");
            named(b, "New", r.entitiesAdded);
            named(b, "Removed", r.entitiesRemoved);
        }
        if (!r.configs.isEmpty()) configs(b, r.configs);
        return b.toString();
    }

    /** Config changes: files grouped by mod, with the per-key diff as bullet lines. */
    private static void configs(StringBuilder b, List<Model.ConfigChange> list) {
        b.append("## Config changes\n\n");
        // titles and kinds are parallel arrays, so index i pairs a heading with its kind constant;
        // a change whose kind is none of the three is not printed.
        String[] titles = {"Changed", "Added", "Removed"};
        int[] kinds = {Model.ConfigChange.CHANGED, Model.ConfigChange.ADDED, Model.ConfigChange.REMOVED};
        for (int i = 0; i < 3; i++) {
            List<Model.ConfigChange> part = new ArrayList<>();
            for (Model.ConfigChange c : list) {
                if (c.kind == kinds[i]) part.add(c);
            }
            if (part.isEmpty()) continue;
            b.append("**").append(titles[i]).append(" (").append(part.size()).append(")**\n\n");
            // A null mod is treated as the empty string and labelled Other; if one mod's changes
            // are not next to each other, its header is printed again.
            String currentMod = null;
            for (Model.ConfigChange c : part) {
                String mod = nz(c.mod);
                if (!mod.equals(currentMod)) {
                    if (currentMod != null) b.append("\n");
                    currentMod = mod;
                    b.append("*").append(mod.isEmpty() ? "Other" : txt(mod)).append("*\n\n");
                }
                b.append("- `").append(c.path).append("`");
                // A changed file with no key-level diff is still marked, so it never appears as a
                // bare path.
                if (c.kind == Model.ConfigChange.CHANGED && c.keys.isEmpty()) b.append(" (content changed)");
                b.append("\n");
                for (Model.KeyChange k : c.keys) {
                    b.append("  - `").append(k.key).append("`: ").append(code(k.oldValue)).append(" → ").append(code(k.newValue)).append("\n");
                }
                // moreKeys counts the changed keys left out of the list.
                if (c.moreKeys > 0) b.append("  - … and ").append(c.moreKeys).append(" more\n");
            }
            b.append("\n");
        }
    }

    /** Formatted text -> plain text: section-sign formatting codes are removed. */
    private static String txt(String s) {
        // The regex removes a section sign and one optional following character, e.g. "§aIron"
        // becomes "Iron"; a § at the end of the text is also removed.
        return s == null ? "" : s.replaceAll("§.?", "");
    }

    /** Value -> code span; backticks become ' and section signs become &. */
    private static String code(String v) {
        if (v == null) return "-";
        String s = v.replace("`", "'").replace('§', '&');
        // An empty value shows as `""` so it stays distinct from null, which shows as "-".
        // Example: a`b becomes `a'b`.
        return s.isEmpty() ? "`\"\"`" : "`" + s + "`";
    }

    /** World changes as a markdown section. */
    public static String world(Model.WorldReport r, Set<String> newItemIds, boolean hideRecipesForNewItems) {
        StringBuilder b = new StringBuilder();
        b.append("## World: ").append(r.world == null ? "?" : r.world).append("\n\n");
        b.append("Changes since ").append(WorldTracker.date(r.previous)).append(": ").append(WorldTracker.summary(r)).append(".\n\n");
        if (r.recipesUncomparable) {
            b.append("> Game version changed (").append(r.mcOld).append(" → ").append(r.mcNew)
                    .append("), so changed recipes could not be compared this time.\n\n");
        }
        // Optionally leave out new recipes whose output is a new item; they are only counted.
        List<Model.RecipeChange> added = r.recipesAdded;
        int hidden = 0;
        // Hiding needs the flag and a non-empty id set; otherwise added stays the report's own
        // list and hidden stays 0.
        if (hideRecipesForNewItems && newItemIds != null && !newItemIds.isEmpty()) {
            added = new ArrayList<>();
            for (Model.RecipeChange c : r.recipesAdded) {
                // A recipe with a null output is never hidden.
                if (c.out != null && newItemIds.contains(c.out)) {
                    hidden++;
                } else {
                    added.add(c);
                }
            }
        }
        recipes(b, "Changed recipes", r.recipesChanged);
        recipes(b, "New recipes", added);
        // Hidden recipes appear only as this count, e.g. 3 collapsed recipes print "+ 3 new
        // recipes…".
        if (hidden > 0) {
            b.append("_+ ").append(hidden).append(" new recipes for the new items listed above._\n\n");
        }
        recipes(b, "Removed recipes", r.recipesRemoved);
        ids(b, "New biomes", r.biomesAdded, "biome");
        ids(b, "Removed biomes", r.biomesRemoved, "biome");
        ids(b, "New structures", r.structuresAdded, null);
        ids(b, "Removed structures", r.structuresRemoved, null);
        ids(b, "New enchantments", r.enchantmentsAdded, "enchantment");
        ids(b, "Removed enchantments", r.enchantmentsRemoved, "enchantment");
        ids(b, "New dimensions", r.dimensionsAdded, null);
        ids(b, "Removed dimensions", r.dimensionsRemoved, null);
        // The note is shown when there are new biomes or new structures, not for removals.
        if (!r.biomesAdded.isEmpty() || !r.structuresAdded.isEmpty()) {
            b.append("> New biomes and structures only generate in chunks you haven't explored yet.\n\n");
        }
        return b.toString();
    }

    /** One line per mod, linked when it has a URL; {@code versions} prints {@code old → new}. */
    private static void mods(StringBuilder b, String title, List<Model.ModChange> list, boolean versions) {
        if (list.isEmpty()) return;
        b.append("**").append(title).append(" (").append(list.size()).append(")**\n\n");
        for (Model.ModChange m : list) {
            b.append("- ");
            if (m.url != null) {
                b.append("[").append(txt(m.name)).append("](").append(m.url).append(")");
            } else {
                b.append(txt(m.name));
            }
            if (versions) {
                b.append(" ").append(nz(m.oldVersion)).append(" → ").append(nz(m.newVersion));
            } else {
                // Uses newVersion when it is present, otherwise oldVersion.
                b.append(" ").append(nz(m.newVersion != null ? m.newVersion : m.oldVersion));
            }
            b.append("\n");
        }
        b.append("\n");
    }

    /** Named ids grouped under a per-mod header with its count, for the item and mob lists. */
    private static void named(StringBuilder b, String title, List<Model.Named> list) {
        if (list.isEmpty()) return;
        b.append("**").append(title).append(" (").append(list.size()).append(")**\n\n");
        Map<String, Integer> perMod = new LinkedHashMap<>();
        // Totals are counted before printing because each header shows its count ahead of its
        // entries, e.g. mods [a, a, b] give "a (2)" and "b (1)". The count is the mod's total over
        // the whole list, so a repeated header repeats the full total.
        for (Model.Named n : list) perMod.merge(n.mod, 1, Integer::sum);
        String currentMod = null;
        for (Model.Named n : list) {
            if (!n.mod.equals(currentMod)) {
                if (currentMod != null) b.append("\n");
                currentMod = n.mod;
                b.append("*").append(txt(currentMod)).append(" (").append(perMod.get(currentMod)).append(")*\n\n");
            }
            b.append("- ").append(txt(n.name)).append(" `").append(n.id).append("`\n");
        }
        b.append("\n");
    }

    private static void recipes(StringBuilder b, String title, List<Model.RecipeChange> list) {
        if (list.isEmpty()) return;
        b.append("**").append(title).append(" (").append(list.size()).append(")**\n\n");
        Map<String, Integer> perMod = new LinkedHashMap<>();
        // nz is applied here and again below so that a null mod counts and looks up under the same
        // "" key; that key prints as "?".
        for (Model.RecipeChange c : list) perMod.merge(nz(c.mod), 1, Integer::sum);
        String currentMod = null;
        for (Model.RecipeChange c : list) {
            String mod = nz(c.mod);
            if (!mod.equals(currentMod)) {
                if (currentMod != null) b.append("\n");
                currentMod = mod;
                b.append("*").append(mod.isEmpty() ? "?" : mod).append(" (").append(perMod.get(mod)).append(")*\n\n");
            }
            b.append("- ").append(c.outName).append(" `").append(c.id).append("`");
            // The star marks recipes whose crafted flag is set.
            if (c.crafted) b.append(" ★ crafted before");
            b.append("\n");
        }
        b.append("\n");
    }

    private static void ids(StringBuilder b, String title, List<String> list, String langPrefix) {
        if (list.isEmpty()) return;
        b.append("**").append(title).append(" (").append(list.size()).append(")**\n\n");
        for (String id : list) {
            // langPrefix picks the translation family ("biome" or "enchantment"); structures and
            // dimensions pass null.
            b.append("- ").append(Names.translatedOrPretty(langPrefix, id)).append(" `").append(id).append("`\n");
        }
        b.append("\n");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
