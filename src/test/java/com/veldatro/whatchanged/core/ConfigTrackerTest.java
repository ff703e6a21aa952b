/*
 * Checks the config folder rules directly on ConfigTracker. It covers which files capture skips by
 * glob, how each format is read into a flat map of keys and values, and how diff turns two
 * captures into added, removed and changed files. The diff checks also cover ignored keys, the cap
 * on listed keys and the mod that owns a file.
 */
package com.veldatro.whatchanged.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldatro.whatchanged.core.Model.ConfigChange;
import com.veldatro.whatchanged.core.Model.ConfigFile;
import com.veldatro.whatchanged.core.Model.ModInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The capture and diff rules of the config folder. */
class ConfigTrackerTest {
    @TempDir
    Path dir;

    private void write(String rel, String text) throws Exception {
        Files.createDirectories(dir.resolve(rel).getParent());
        Files.writeString(dir.resolve(rel), text);
    }

    @Test
    void globsSkipFilesByNameAndFolder() throws Exception {
        for (String f : new String[]{"a.bak", "x/y/a.bak", "jei/world/s/b.ini", "jei/jei-client.ini", "modcache.json",
                "whatchanged/config.json", "backups/x.toml", "keep.toml", "x/keep.txt"}) {
            write(f, "k=v");
        }
        Map<String, ConfigFile> files = ConfigTracker.capture(dir, List.of("**/*.bak", "jei/world/**",
                "**/*cache*", "whatchanged/**", "**/backups/**"));
        // Comparing against an ordered list also shows that the keys come back sorted by path.
        assertEquals(List.of("jei/jei-client.ini", "keep.toml", "x/keep.txt"), List.copyOf(files.keySet()));
        // .txt is not a parsed format, so the kept file has a null key map.
        assertNull(files.get("x/keep.txt").k);
    }

    @Test
    void formatsGiveTheirValuesByKey() {
        // Toml keys before any table take no prefix, and keys inside a table take its name;
        // comments and an array-of-tables header add nothing, and a string keeps its quotes.
        assertEquals(Map.of("general.speed", "2", "general.name", "\"x\"", "top", "1"),
                ConfigTracker.values("a.toml", "top = 1\n# c\n[general]\nspeed = 2\nname = \"x\"\n\n[[list]]\n"));
        // Properties split at the first = or :, so c keeps "x: y"; ! starts a comment, and [b]
        // prefixes the keys after it.
        assertEquals(Map.of("a", "1", "b.c", "x: y"), ConfigTracker.values("a.properties", "a: 1\n! no\n[b]\nc = x: y"));
        assertEquals(Map.of("S:speed", "2", "B:on", "true"), ConfigTracker.values("a.cfg", "general {\nS:speed=2\nB:on=true\n}"));
        // Json5 drops comments, accepts bare keys, flattens nested objects with dots and writes
        // arrays without spaces; a cfg block name is not added to its keys.
        assertEquals(Map.of("q.clouds", "true", "q.list", "[1,2]", "n", "3"),
                ConfigTracker.values("a.json5", "{// c\n q: {clouds: true, list: [1, 2]}, n: 3}"));
        // Unparseable json and an unknown extension both give null, not an empty map.
        assertNull(ConfigTracker.values("a.json", "{broken"));
        assertNull(ConfigTracker.values("a.txt", "a=1"));
    }

    /**
     * Takes path, hash and key map in groups of three; the TreeMap keeps the paths sorted.
     */
    private static Map<String, ConfigFile> files(Object... pathHashKeys) {
        Map<String, ConfigFile> m = new TreeMap<>();
        for (int i = 0; i < pathHashKeys.length; i += 3) {
            @SuppressWarnings("unchecked")
            Map<String, String> k = (Map<String, String>) pathHashKeys[i + 2];
            m.put((String) pathHashKeys[i], new ConfigFile((String) pathHashKeys[i + 1], k));
        }
        return m;
    }

    @Test
    void filesAreAddedRemovedOrChangedByValue() {
        List<ConfigChange> d = ConfigTracker.diff(
                files("old.toml", "1", null, "same.toml", "2", Map.of(), "c.toml", "3", Map.of("a", "1", "b", "2"),
                        "text.txt", "4", null),
                files("new.toml", "5", null, "same.toml", "2", Map.of(), "c.toml", "6", Map.of("a", "9", "n", "0"),
                        "text.txt", "7", null),
                List.of(), Map.of(), Map.of());
        // Changed and added files come in path order with removed files after them; same.toml has
        // an equal hash and does not appear.
        assertEquals(List.of("c.toml", "new.toml", "text.txt", "old.toml"), d.stream().map(c -> c.path).toList());
        assertEquals(List.of(ConfigChange.CHANGED, ConfigChange.ADDED, ConfigChange.CHANGED, ConfigChange.REMOVED),
                d.stream().map(c -> c.kind).toList());
        ConfigChange c = d.get(0);
        // Keys come in order, with null on the side that lacks the key.
        assertEquals(List.of("a:1>9", "b:2>null", "n:null>0"),
                c.keys.stream().map(k -> k.key + ":" + k.oldValue + ">" + k.newValue).toList());
        // text.txt has no values, so its changed hash gives a change with no keys; with no
        // previous capture, the diff is empty.
        assertTrue(d.get(2).keys.isEmpty());
        assertTrue(ConfigTracker.diff(null, files("a", "1", null), List.of(), null, null).isEmpty());
    }

    @Test
    void ignoredKeysMatchTheLastSegmentWithoutCase() {
        Map<String, String> before = Map.of("general.lastCheck", "1", "x", "1");
        // lastcheck matches general.lastCheck by its last segment, ignoring case; when only
        // ignored keys differ, the file is left out although its hash changed.
        List<ConfigChange> onlyIgnored = ConfigTracker.diff(files("a.toml", "1", before),
                files("a.toml", "2", Map.of("general.lastCheck", "2", "x", "1")), List.of("lastcheck"), null, null);
        assertTrue(onlyIgnored.isEmpty());
        List<ConfigChange> mixed = ConfigTracker.diff(files("a.toml", "1", before),
                files("a.toml", "2", Map.of("general.lastCheck", "2", "x", "2")), List.of("lastcheck"), null, null);
        assertEquals(List.of("x"), mixed.get(0).keys.stream().map(k -> k.key).toList());
    }

    @Test
    void longKeyListsAreCutAndCounted() {
        Map<String, String> a = new TreeMap<>();
        Map<String, String> b = new TreeMap<>();
        for (int i = 0; i < ConfigTracker.MAX_KEYS + 5; i++) {
            a.put("k" + i, "0");
            b.put("k" + i, "1");
        }
        // All MAX_KEYS + 5 keys change: the list stops at MAX_KEYS and the 5 left over are only
        // counted.
        ConfigChange c = ConfigTracker.diff(files("a.ini", "1", a), files("a.ini", "2", b), List.of(), null, null).get(0);
        assertEquals(ConfigTracker.MAX_KEYS, c.keys.size());
        assertEquals(5, c.moreKeys);
    }

    @Test
    void filesBelongToTheModNamedByFolderOrNameStart() {
        // A file matches a mod by its folder or by the start of its name: createaddition wins over
        // create, and a mod known only to the previous pack still names its files.
        Map<String, ModInfo> cur = Map.of("create", new ModInfo("Create", "1", null),
                "createaddition", new ModInfo("Create Crafts & Additions", "1", null), "jei", new ModInfo("JEI", "1", null));
        Map<String, ModInfo> prev = Map.of("oldmod", new ModInfo("Old Mod", "1", null));
        List<ConfigChange> d = ConfigTracker.diff(Map.of(), files("create-common.toml", "1", null,
                "createaddition-common.toml", "1", null, "jei/jei-client.ini", "1", null, "oldmod.json", "1", null,
                "creative.toml", "1", null), List.of(), cur, prev);
        Map<String, String> mods = new TreeMap<>();
        for (ConfigChange c : d) mods.put(c.path, String.valueOf(c.mod));
        // creative.toml starts with no mod id, so its mod is null, which String.valueOf prints as
        // "null".
        assertEquals(Map.of("create-common.toml", "Create", "createaddition-common.toml", "Create Crafts & Additions",
                "jei/jei-client.ini", "JEI", "oldmod.json", "Old Mod", "creative.toml", "null"), mods);
    }
}
