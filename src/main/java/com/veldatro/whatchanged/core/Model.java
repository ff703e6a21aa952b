/*
 * Plain mutable data types describe two kinds of snapshot and the reports built from comparing two
 * of them. A pack snapshot holds mods, items, entities, the loader and per-file config entries. A
 * world snapshot holds recipe entries and biome, structure, enchantment and dimension ids. Both
 * snapshot types start with format set to FORMAT. Reports list what was added, removed or changed,
 * and answer summary questions themselves (emptiness, config-only, loader checks, counts). Two
 * reports are judged to describe the same changes through the Diffs helpers, which pair list
 * elements by index and compare key fields only.
 */
package com.veldatro.whatchanged.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Model {
    /**
     * Default for the format field of both snapshot types, so every newly created snapshot records
     * the current value until something overwrites it.
     */
    public static final int FORMAT = 2;

    private Model() {
    }

    public static final class PackSnapshot {
        public int format = FORMAT;
        public long time;
        public String minecraft;
        /**
         * TreeMap keeps keys sorted, so iterating mods, items or entities yields ids in natural
         * string order no matter how they were inserted.
         */
        public Map<String, ModInfo> mods = new TreeMap<>();
        public Map<String, String> items = new TreeMap<>();
        public Map<String, String> entities = new TreeMap<>();
        public String loader;
        /**
         * Unlike the other maps, configs has no initialiser and stays null until assigned, so any
         * reader must handle a null map.
         */
        public Map<String, ConfigFile> configs;
    }

    public static final class ModInfo {
        public String name;
        public String version;
        public String url;

        public ModInfo() {
        }

        public ModInfo(String name, String version, String url) {
            this.name = name;
            this.version = version;
            this.url = url;
        }
    }

    public static final class ConfigFile {
        public String h;
        public Map<String, String> k;

        public ConfigFile() {
        }

        public ConfigFile(String h, Map<String, String> k) {
            this.h = h;
            this.k = k;
        }
    }

    public static final class WorldSnapshot {
        public int format = FORMAT;
        public long time;
        public String minecraft;
        public Map<String, RecipeFp> recipes = new TreeMap<>();
        /**
         * These id lists keep insertion order; nothing here sorts or deduplicates them.
         */
        public List<String> biomes = new ArrayList<>();
        public List<String> structures = new ArrayList<>();
        public List<String> enchantments = new ArrayList<>();
        public List<String> dimensions = new ArrayList<>();
    }

    public static final class RecipeFp {
        public String h;
        public String o;

        public RecipeFp() {
        }

        public RecipeFp(String h, String o) {
            this.h = h;
            this.o = o;
        }
    }

    public static final class PackReport {
        public long detected;
        public long previous;
        public String mcOld;
        public String mcNew;
        public List<ModChange> modsAdded = new ArrayList<>();
        public List<ModChange> modsRemoved = new ArrayList<>();
        public List<ModChange> modsUpdated = new ArrayList<>();
        public List<ModChange> modsDowngraded = new ArrayList<>();
        /**
         * Names and versions are kept apart: a loader switch is judged on loaderOldName against
         * loaderName, a version change on loaderOld against loaderNew.
         */
        public String loaderName;
        public String loaderOldName;
        public String loaderOld; // версия загрузчика
        public String loaderNew;
        public List<ConfigChange> configs = new ArrayList<>();
        public List<Named> itemsAdded = new ArrayList<>();
        public List<Named> itemsRemoved = new ArrayList<>();
        public List<Named> entitiesAdded = new ArrayList<>();
        public List<Named> entitiesRemoved = new ArrayList<>();
        /**
         * volatile makes a write from one thread visible to reads on other threads; the flag takes
         * no part in isEmpty or sameChangesAs.
         */
        public volatile boolean seen;

        /**
         * mcOld and mcNew are left out, so a report whose only difference is the Minecraft version
         * still counts as empty.
         */
        public boolean isEmpty() {
            return modsAdded.isEmpty() && modsRemoved.isEmpty() && modsUpdated.isEmpty()
                    && modsDowngraded.isEmpty()
                    && itemsAdded.isEmpty() && itemsRemoved.isEmpty()
                    && entitiesAdded.isEmpty() && entitiesRemoved.isEmpty()
                    && !loaderChanged() && configs.isEmpty();
        }

        /**
         * True only when config changes exist and nothing else changed; unlike isEmpty it also
         * requires an unchanged Minecraft version, with a null mcOld counting as unchanged.
         * Example: one config change with mcOld "A" and mcNew "B" gives false.
         */
        public boolean onlyConfigs() {
            return !configs.isEmpty() && modsAdded.isEmpty() && modsRemoved.isEmpty()
                    && modsUpdated.isEmpty() && modsDowngraded.isEmpty()
                    && itemsAdded.isEmpty() && itemsRemoved.isEmpty()
                    && entitiesAdded.isEmpty() && entitiesRemoved.isEmpty()
                    && !loaderChanged()
                    && (mcOld == null || mcOld.equals(mcNew));
        }

        /**
         * Both versions must be known: with either one null the loader never counts as changed,
         * even if the names differ. Otherwise a version difference or a name switch makes it true.
         */
        public boolean loaderChanged() {
            return loaderOld != null && loaderNew != null
                    && (!loaderOld.equals(loaderNew) || loaderSwitched());
        }

        /**
         * With either name null there is no switch, so only two known, different names count.
         */
        public boolean loaderSwitched() {
            return loaderOldName != null && loaderName != null
                    && !loaderOldName.equals(loaderName);
        }

        public boolean loaderDowngraded() {
            // A switch rules out a downgrade before VersionCompare.isDowngrade runs, and because
            // loaderChanged comes first, isDowngrade is only reached with two non-null versions.
            return loaderChanged() && !loaderSwitched() && VersionCompare.isDowngrade(loaderOld, loaderNew);
        }

        /**
         * Counts mods, items and entities only; configs, loader and mod updates or downgrades are
         * not included. Example: 2 mods and 3 items added gives 5.
         */
        public int added() {
            return modsAdded.size() + itemsAdded.size() + entitiesAdded.size();
        }

        public int removed() {
            return modsRemoved.size() + itemsRemoved.size() + entitiesRemoved.size();
        }

        /**
         * Compares the change lists and the raw loader fields, but not detected, previous, mcOld,
         * mcNew or seen. Order inside each list matters because the Diffs helpers pair elements by
         * index.
         */
        public boolean sameChangesAs(PackReport o) {
            return o != null
                    && Diffs.sameMods(modsAdded, o.modsAdded)
                    && Diffs.sameMods(modsRemoved, o.modsRemoved)
                    && Diffs.sameMods(modsUpdated, o.modsUpdated)
                    && Diffs.sameMods(modsDowngraded, o.modsDowngraded)
                    && Diffs.eq(loaderOld, o.loaderOld) && Diffs.eq(loaderNew, o.loaderNew)
                    && Diffs.eq(loaderOldName, o.loaderOldName) && Diffs.eq(loaderName, o.loaderName)
                    && Diffs.sameConfigs(configs, o.configs)
                    && Diffs.sameNamed(itemsAdded, o.itemsAdded)
                    && Diffs.sameNamed(itemsRemoved, o.itemsRemoved)
                    && Diffs.sameNamed(entitiesAdded, o.entitiesAdded)
                    && Diffs.sameNamed(entitiesRemoved, o.entitiesRemoved);
        }
    }

    public static final class ModChange {
        public String id;
        public String name;
        public String oldVersion;
        public String newVersion;
        public String url;

        public ModChange() {
        }

        public ModChange(String id, String name, String oldVersion, String newVersion, String url) {
            this.id = id;
            this.name = name;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
            this.url = url;
        }
    }

    public static final class Named {
        public String id;
        public String name;
        public String mod;

        public Named() {
        }

        public Named(String id, String name, String mod) {
            this.id = id;
            this.name = name;
            this.mod = mod;
        }
    }

    public static final class ConfigChange {
        /**
         * The kind field holds one of these three values, and sameConfigs compares it as a plain
         * int.
         */
        public static final int CHANGED = 0;
        public static final int ADDED = 1;
        public static final int REMOVED = 2;

        public String path;
        public String mod;
        public int kind;
        public List<KeyChange> keys = new ArrayList<>();
        /**
         * Compared alongside the keys list in Diffs.sameConfigs, so two changes with equal keys
         * but different moreKeys count as different.
         */
        public int moreKeys;

        public ConfigChange() {
        }

        public ConfigChange(String path, String mod, int kind) {
            this.path = path;
            this.mod = mod;
            this.kind = kind;
        }
    }

    public static final class KeyChange {
        public String key;
        public String oldValue;
        public String newValue;

        public KeyChange() {
        }

        public KeyChange(String key, String oldValue, String newValue) {
            this.key = key;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }

    public static final class WorldReport {
        public long detected;
        public long previous;
        public String world;
        public String mcOld;
        public String mcNew;
        public boolean recipesUncomparable;
        public List<RecipeChange> recipesAdded = new ArrayList<>();
        public List<RecipeChange> recipesRemoved = new ArrayList<>();
        public List<RecipeChange> recipesChanged = new ArrayList<>();
        public List<String> biomesAdded = new ArrayList<>();
        public List<String> biomesRemoved = new ArrayList<>();
        public List<String> structuresAdded = new ArrayList<>();
        public List<String> structuresRemoved = new ArrayList<>();
        public List<String> enchantmentsAdded = new ArrayList<>();
        public List<String> enchantmentsRemoved = new ArrayList<>();
        public List<String> dimensionsAdded = new ArrayList<>();
        public List<String> dimensionsRemoved = new ArrayList<>();
        public volatile boolean craftedChecked;
        public volatile boolean seen;
        /**
         * A HashSet, so only membership matters; isEmpty ignores it as well.
         */
        public Set<String> notified = new HashSet<>();

        /**
         * recipesUncomparable is not considered, so a report flagged uncomparable but with every
         * list empty still counts as empty.
         */
        public boolean isEmpty() {
            return recipesAdded.isEmpty() && recipesRemoved.isEmpty() && recipesChanged.isEmpty()
                    && biomesAdded.isEmpty() && biomesRemoved.isEmpty()
                    && structuresAdded.isEmpty() && structuresRemoved.isEmpty()
                    && enchantmentsAdded.isEmpty() && enchantmentsRemoved.isEmpty()
                    && dimensionsAdded.isEmpty() && dimensionsRemoved.isEmpty();
        }

        /**
         * Counts flagged entries among changed and removed recipes; added recipes are never
         * counted even when flagged. Example: 2 of 3 changed and 1 of 4 removed flagged gives 3.
         */
        public int craftedCount() {
            int n = 0;
            for (RecipeChange c : recipesChanged) {
                if (c.crafted) n++;
            }
            for (RecipeChange c : recipesRemoved) {
                if (c.crafted) n++;
            }
            return n;
        }

        // crafted-метки и notified не сравниваются.
        public boolean sameChangesAs(WorldReport o) {
            // Recipe lists match on ids in index order, and the id lists use List.equals, which is
            // order-sensitive too; detected, previous, world, the Minecraft versions and
            // recipesUncomparable are left out.
            return o != null
                    && Diffs.sameRecipes(recipesAdded, o.recipesAdded)
                    && Diffs.sameRecipes(recipesRemoved, o.recipesRemoved)
                    && Diffs.sameRecipes(recipesChanged, o.recipesChanged)
                    && biomesAdded.equals(o.biomesAdded) && biomesRemoved.equals(o.biomesRemoved)
                    && structuresAdded.equals(o.structuresAdded)
                    && structuresRemoved.equals(o.structuresRemoved)
                    && enchantmentsAdded.equals(o.enchantmentsAdded)
                    && enchantmentsRemoved.equals(o.enchantmentsRemoved)
                    && dimensionsAdded.equals(o.dimensionsAdded)
                    && dimensionsRemoved.equals(o.dimensionsRemoved);
        }
    }

    public static final class RecipeChange {
        public String id;
        public String out;
        public String outName;
        public String mod;
        public boolean crafted;

        public RecipeChange() {
        }

        public RecipeChange(String id, String out, String outName, String mod) {
            this.id = id;
            this.out = out;
            this.outName = outName;
            this.mod = mod;
        }
    }

    // Сравнение отчётов по ключевым полям, без отображаемых имён.
    static final class Diffs {
        /**
         * Elements are paired by index, so the same changes in a different order count as
         * different. Only id and the two versions are compared, names and urls are ignored, a must
         * be non-null, and a null b gives false.
         */
        static boolean sameMods(List<ModChange> a, List<ModChange> b) {
            if (b == null || a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                ModChange x = a.get(i);
                ModChange y = b.get(i);
                if (!eq(x.id, y.id) || !eq(x.oldVersion, y.oldVersion) || !eq(x.newVersion, y.newVersion)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The mod field is ignored. Path, kind, moreKeys and key count are checked before walking
         * the keys, so the inner loop never indexes past the end of y.keys.
         */
        static boolean sameConfigs(List<ConfigChange> a, List<ConfigChange> b) {
            if (b == null || a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                ConfigChange x = a.get(i);
                ConfigChange y = b.get(i);
                if (!eq(x.path, y.path) || x.kind != y.kind
                        || x.keys.size() != y.keys.size() || x.moreKeys != y.moreKeys) {
                    return false;
                }
                for (int j = 0; j < x.keys.size(); j++) {
                    KeyChange p = x.keys.get(j);
                    KeyChange q = y.keys.get(j);
                    if (!eq(p.key, q.key) || !eq(p.oldValue, q.oldValue) || !eq(p.newValue, q.newValue)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Both lists must be non-null here, and pairs match on id alone, so differing display
         * names or mods still compare equal.
         */
        static boolean sameNamed(List<Named> a, List<Named> b) {
            if (a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                if (!eq(a.get(i).id, b.get(i).id)) return false;
            }
            return true;
        }

        /**
         * Both lists must be non-null; only ids are compared, so out, outName, mod and the crafted
         * flag do not affect the result.
         */
        static boolean sameRecipes(List<RecipeChange> a, List<RecipeChange> b) {
            if (a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                if (!eq(a.get(i).id, b.get(i).id)) return false;
            }
            return true;
        }

        /**
         * Two nulls are equal, while null against a non-null string is not.
         */
        static boolean eq(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
