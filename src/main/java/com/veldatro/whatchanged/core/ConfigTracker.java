/*
 * Captures a config folder as a map from each file's relative path to a ConfigFile holding a short
 * SHA-1 fingerprint and, for properties, cfg, ini, toml, json and json5 files, a flat map of
 * values by dotted key. diff compares two such captures by path: a fingerprint mismatch marks a
 * change, and keys then lists the values that differ when both sides could be read as values. mod
 * names the owning mod of each changed path, trying the current mod list before the previous one.
 * glob turns the ignore patterns into regexes that are matched against slash-separated relative
 * paths.
 */
package com.veldatro.whatchanged.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.core.Model.ConfigChange;
import com.veldatro.whatchanged.core.Model.ConfigFile;
import com.veldatro.whatchanged.core.Model.KeyChange;
import com.veldatro.whatchanged.core.Model.ModInfo;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Snapshot and diff of the config folder: each file's fingerprint and, for the formats mod configs
 * come in, its values by key, so a change can be shown value by value.
 */
public final class ConfigTracker {
    /** Changed keys listed per file; the rest are only counted. */
    static final int MAX_KEYS = 20;

    private ConfigTracker() {
    }

    /** Every regular file under {@code dir} not matched by an {@code ignore} glob, by its relative path. */
    public static Map<String, ConfigFile> capture(Path dir, List<String> ignore) {
        // A TreeMap keeps the paths sorted, so diff reports changes in path order; a missing
        // folder gives an empty map.
        Map<String, ConfigFile> out = new TreeMap<>();
        List<Pattern> skip = new ArrayList<>();
        for (String glob : ignore) skip.add(glob(glob));
        if (dir == null || !Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Backslashes become slashes so ignore globs and mod matching see the same path on
                // every platform.
                String rel = dir.relativize(f).toString().replace('\\', '/');
                if (skip.stream().anyMatch(p -> p.matcher(rel).matches())) continue;
                try {
                    byte[] data = Files.readAllBytes(f);
                    out.put(rel, new ConfigFile(fingerprint(data), values(rel, new String(data, StandardCharsets.UTF_8))));
                } catch (Exception e) {
                    WhatChangedCommon.LOGGER.warn("[What Changed?] Could not read config {} ({}).", rel, e.toString());
                }
            }
        } catch (Exception e) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not scan the config folder ({}).", e.toString());
        }
        return out;
    }

    /** The changed, added and removed files between two captures; empty when either is missing. */
    public static List<ConfigChange> diff(Map<String, ConfigFile> prev, Map<String, ConfigFile> cur,
                                          List<String> ignoreKeys, Map<String, ModInfo> curMods,
                                          Map<String, ModInfo> prevMods) {
        List<ConfigChange> out = new ArrayList<>();
        // With no earlier capture, as on a first run, nothing is reported.
        if (prev == null || cur == null) return out;
        Set<String> ignored = new TreeSet<>();
        // Ignored keys are lowercased here and matched against the lowercased last segment of each
        // changed key.
        if (ignoreKeys != null) for (String k : ignoreKeys) ignored.add(Names.lower(k));
        for (Map.Entry<String, ConfigFile> e : cur.entrySet()) {
            String path = e.getKey();
            ConfigFile old = prev.get(path);
            ConfigFile now = e.getValue();
            if (old == null) {
                out.add(new ConfigChange(path, mod(path, curMods, prevMods), ConfigChange.ADDED));
            } else if (!Objects.equals(old.h, now.h)) {
                ConfigChange c = new ConfigChange(path, mod(path, curMods, prevMods), ConfigChange.CHANGED);
                // If either side has no values (another format, or JSON that did not parse), the
                // file is reported as CHANGED with no keys; if keys returns false, the file is
                // dropped.
                if (old.k != null && now.k != null && !keys(old.k, now.k, ignored, c)) continue;
                out.add(c);
            }
        }
        // Removals are added after the added and changed files, so they come last in the list.
        for (String path : prev.keySet()) {
            if (!cur.containsKey(path)) out.add(new ConfigChange(path, mod(path, curMods, prevMods), ConfigChange.REMOVED));
        }
        return out;
    }

    /** Fills the changed keys; false when every difference is an ignored key. */
    private static boolean keys(Map<String, String> old, Map<String, String> now, Set<String> ignored,
                                ConfigChange c) {
        // The sorted union of both key sets means the listed keys are the first MAX_KEYS in
        // alphabetical order, and a key on one side only gives null on the other.
        Set<String> all = new TreeSet<>(old.keySet());
        all.addAll(now.keySet());
        boolean onlyIgnored = false;
        for (String key : all) {
            String o = old.get(key);
            String n = now.get(key);
            if (Objects.equals(o, n)) continue;
            // Only the text after the last dot is tested, so "client.lastSeen" is ignored by
            // "lastseen"; a key with no dot is tested whole, since lastIndexOf gives -1.
            if (ignored.contains(Names.lower(key.substring(key.lastIndexOf('.') + 1)))) {
                onlyIgnored = true;
            } else if (c.keys.size() < MAX_KEYS) {
                c.keys.add(new KeyChange(key, o, n));
            } else {
                c.moreKeys++;
            }
        }
        // False only when an ignored key differed and no other key was listed; a file whose
        // fingerprint changed but whose values are equal still returns true and shows no keys.
        return !(onlyIgnored && c.keys.isEmpty());
    }

    /** The mod a file belongs to: its id as the first folder or the start of the name, longest first. */
    private static String mod(String path, Map<String, ModInfo> curMods, Map<String, ModInfo> prevMods) {
        String p = Names.lower(path);
        // The folder is the first path segment, and only for files inside a folder.
        String folder = p.contains("/") ? p.substring(0, p.indexOf('/')) : null;
        String name = p.substring(p.lastIndexOf('/') + 1);
        // Current mods are searched first, and previous mods are searched only when no current mod
        // matches, so a file from a removed mod can still get a name.
        for (Map<String, ModInfo> mods : List.of(curMods == null ? Map.<String, ModInfo>of() : curMods,
                prevMods == null ? Map.<String, ModInfo>of() : prevMods)) {
            String best = null;
            for (String id : mods.keySet()) {
                String lid = Names.lower(id);
                // A name match needs a non-alphanumeric character after the id:
                // "sodium-options.json" matches "sodium", but "sodiumextra.json" does not.
                boolean byName = name.startsWith(lid)
                        && (name.length() == lid.length() || !Character.isLetterOrDigit(name.charAt(lid.length())));
                // The longest matching id wins: "create_x.toml" matches both "create" and
                // "create_x", and "create_x" is kept.
                if ((lid.equals(folder) || byName) && (best == null || id.length() > best.length())) best = id;
            }
            if (best != null) {
                ModInfo info = mods.get(best);
                // The display name is used, or the id when the name is blank.
                return info.name == null || info.name.isBlank() ? best : info.name;
            }
        }
        return null;
    }

    /** Glob to regex: {@code *} within a name, {@code **} across folders, {@code **}/ also for no folder. */
    static Pattern glob(String glob) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char ch = glob.charAt(i);
            if (glob.startsWith("**/", i) && (i == 0 || glob.charAt(i - 1) == '/')) {
                re.append("(?:.*/)?");
                i += 2;
            } else if (glob.startsWith("**", i)) {
                // A "**" anywhere else also crosses slashes; i++ skips the second star.
                re.append(".*");
                i++;
            } else if (ch == '*') {
                re.append("[^/]*");
            } else if (ch == '?') {
                re.append("[^/]");
            } else {
                // Every other character is quoted, so a dot matches only a dot.
                re.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(re.toString());
    }

    private static String fingerprint(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
        StringBuilder hex = new StringBuilder();
        // The first 8 digest bytes give 16 hex characters, which are only compared for equality.
        for (int i = 0; i < 8; i++) hex.append(String.format("%02x", d[i]));
        return hex.toString();
    }

    /** The file's values by key, or null for another format or a file that does not parse. */
    static Map<String, String> values(String path, String text) {
        // A path with no dot yields the whole path as the extension, which falls to the default
        // case.
        String ext = Names.lower(path.substring(path.lastIndexOf('.') + 1));
        try {
            switch (ext) {
                // TOML is read with the same line rules as properties, not parsed as TOML.
                case "properties", "cfg", "ini", "toml":
                    return lines(text);
                case "json", "json5":
                    JsonReader reader = new JsonReader(new StringReader(text));
                    // Lenient mode lets Gson accept comments, unquoted names and single quotes,
                    // which json5 files use.
                    reader.setLenient(true);
                    Map<String, String> out = new TreeMap<>();
                    flatten("", JsonParser.parseReader(reader), out);
                    return out;
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** {@code key = value} (else {@code key: value}) lines under {@code [section]} headers, comments skipped. */
    private static Map<String, String> lines(String text) {
        Map<String, String> out = new TreeMap<>();
        String section = "";
        for (String raw : text.split("\\R")) {
            String line = raw.trim();
            // Only whole comment lines are skipped; text after a value stays part of the value.
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";") || line.startsWith("//")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                // Brackets are stripped, so "[general]" and "[[general]]" both prefix keys with
                // "general.".
                section = line.replaceAll("^\\[+|]+$", "").trim() + ".";
                continue;
            }
            // An '=' after the first character wins, so "S:key=value" keeps "S:key" as its key;
            // otherwise "key: value" splits at the colon.
            int at = line.indexOf('=') > 0 ? line.indexOf('=') : line.indexOf(':'); // "S:key=value" keeps its type
            // Lines with no separator, or one at the start, are skipped.
            if (at <= 0) continue;
            // A repeated key keeps its last value.
            out.put(section + line.substring(0, at).trim(), line.substring(at + 1).trim());
        }
        return out;
    }

    /**
     * Nested objects join their names with dots: {"a":{"b":1}} gives "a.b" = "1"; arrays and nulls
     * are kept as JSON text such as "[1,2]", and a top-level value that is not an object adds
     * nothing.
     */
    private static void flatten(String prefix, JsonElement e, Map<String, String> out) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                flatten(prefix.isEmpty() ? c.getKey() : prefix + "." + c.getKey(), c.getValue(), out);
            }
        } else if (!prefix.isEmpty()) {
            out.put(prefix, e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
    }
}
