package com.veldatro.whatchanged.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.platform.Platform;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Server-side worldgen/recipe tracker: per-world baseline (first run = silent
 * baseline), diff, server changelog, and the join-time player notice.
 *
 * The host player is never told about their own changes; every other player
 * joining the world learns once what changed. The filesystem read/diff/write
 * runs off-thread and publishes its result back via server.execute().
 */
public final class WorldTracker {
    public static volatile Model.WorldReport current;
    public static volatile boolean ready;

    private static volatile Model.WorldSnapshot currentSnapshot;
    private static volatile Path snapshotPath;
    private static volatile Path reportPath;
    private static volatile int generation;

    private WorldTracker() {}

    public static void onServerStarted(MinecraftServer server) {
        check(server, "world start");
    }

    public static void onDataPackReload(MinecraftServer server) {
        check(server, "datapack reload");
    }

    /**
     * Server started/reloaded (on the server thread): read the recipes and
     * registries, then off-thread capture a snapshot and diff it against the
     * stored baseline, and finally publish the report and notify players
     * already in this world. {@code reason} is what this pass is for
     * ("world start" or "datapack reload") and goes into the check log line.
     */
    private static void check(MinecraftServer server, String reason) {
        // Join notices stay off until this check publishes, so players never see the previous
        // world's or a stale report.
        ready = false;
        // Each check takes a new generation number. A result whose number is no longer current
        // when it reaches the server thread is dropped, so an older, slower check can never
        // overwrite a newer one or outlive a stop.
        int gen = ++generation;
        try {
            Path dir = server.getWorldPath(LevelResource.ROOT).resolve("whatchanged");
            Path snapPath = dir.resolve("world-snapshot.json");
            Path repPath = dir.resolve("world-report.json");
            // The background thread uses the local copies. These fields are only for later calls
            // like save(), markSeen() and reset().
            snapshotPath = snapPath;
            reportPath = repPath;
            String worldName = server.getWorldData().getLevelName();
            boolean dedicated = server.isDedicatedServer();

            // Recipes and registries are read here on the server thread. The background thread
            // only gets these plain lists.
            List<CoreCompat.RecipeEntry> recipes = CoreCompat.get().recipes(server);
            List<String> biomes = ids(server, Registries.BIOME);
            List<String> structures = ids(server, Registries.STRUCTURE);
            List<String> enchantments = ids(server, Registries.ENCHANTMENT);
            List<String> dimensions = new ArrayList<>();
            for (ResourceKey<Level> k : server.levelKeys()) dimensions.add(Names.keyId(k));
            // Sorted, like the registry lists, so stored snapshots compare equal when nothing
            // changed.
            dimensions.sort(null);

            Thread t = new Thread(() -> {
                long start = System.currentTimeMillis();
                Model.WorldSnapshot snap = capture(recipes, biomes, structures, enchantments, dimensions);
                Model.WorldSnapshot baseline = Json.read(snapPath, Model.WorldSnapshot.class);
                // A baseline in another snapshot format is treated as absent, so it becomes a
                // silent first run instead of a bogus diff.
                if (baseline != null && baseline.format != Model.FORMAT) baseline = null;
                Model.WorldReport existing = Json.read(repPath, Model.WorldReport.class);

                Model.WorldReport report;
                boolean changed = false;
                String outcome;
                if (baseline == null) {
                    // First run in this world: baseline saved silently — a new
                    // world must never show a wall of "new recipes".
                    report = null;
                    Json.delete(repPath);
                    Json.write(snapPath, snap, false);
                    outcome = "first run, snapshot saved";
                } else {
                    Model.WorldReport diff = diff(baseline, snap, worldName);
                    if (diff.isEmpty()) {
                        // No differences: a report already seen is kept, an
                        // unread one is deleted (a dedicated server keeps it:
                        // its snapshot already moved past those changes);
                        // dedicated servers advance the snapshot.
                        report = (existing != null && (existing.seen || dedicated)) ? existing : null;
                        // The changes were reverted before anyone saw them, so the pending report
                        // is dropped.
                        if (report == null && existing != null) Json.delete(repPath);
                        // In singleplayer the baseline only moves in markSeen() or reset(), so
                        // unseen changes keep showing up in later diffs.
                        if (dedicated) Json.write(snapPath, snap, false);
                        outcome = "no changes";
                    } else if (existing != null && !existing.seen && diff.sameChangesAs(existing)) {
                        // Fresh diff of what is already waiting unread: keep
                        // the existing report with all its flags.
                        report = existing;
                        outcome = "unchanged report: " + summary(report);
                    } else {
                        // New changes replace any unread report wholesale.
                        report = diff;
                        changed = true;
                        Json.write(repPath, report, true);
                        // Dedicated servers advance the snapshot right away.
                        if (dedicated) Json.write(snapPath, snap, false);
                        outcome = summary(report);
                    }
                }
                WhatChangedCommon.LOGGER.info(
                        "[What Changed?] World '{}' checked after {} in {} ms ({} recipes): {}",
                        worldName, reason, System.currentTimeMillis() - start,
                        snap.recipes.size(), outcome);
                Model.WorldReport finalReport = report;
                boolean finalChanged = changed;
                server.execute(() -> {
                    // generation is only changed on the server thread, and this check runs there,
                    // so it cannot race with onServerStopped().
                    if (gen != generation) return; // server stopped/restarted meanwhile
                    currentSnapshot = snap;
                    current = finalReport;
                    ready = true;
                    // A null or empty report only publishes state. No changelog is written and no
                    // notice is sent.
                    if (finalReport == null || finalReport.isEmpty()) return;
                    // Only a new report on a dedicated server gets a changelog file.
                    if (finalChanged && dedicated) writeServerChangelog(finalReport);
                    // Players already online get the join notice now.
                    for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers()))
                        onPlayerJoin(server, p);
                });
            }, "WhatChanged world check");
            t.setDaemon(true);
            t.start();
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.error("[What Changed?] World check failed", t);
        }
    }

    /**
     * Writes the report as a timestamped markdown changelog
     * changelogs/server-<stamp>.md in the config folder. Returns the written file.
     */
    public static Path writeServerChangelog(Model.WorldReport r) {
        String md = Markdown.world(r, null, false);
        // The stamp is the detection time, to the minute.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date(r.detected));
        Path out = Config.dir().resolve("changelogs").resolve("server-" + stamp + ".md");
        Json.writeText(out, md);
        WhatChangedCommon.LOGGER.info("[What Changed?] Server changelog written to {}",
                out.toAbsolutePath());
        return out;
    }

    /** Clears all state; a background check still running is discarded. */
    public static void onServerStopped() {
        // Bumping the generation makes any in-flight check discard its result.
        generation++;
        current = null;
        currentSnapshot = null;
        ready = false;
        reportPath = null;
        snapshotPath = null;
    }

    /**
     * Player joined a fully-loaded server. Host (singleplayer): the crafted
     * flags are marked, no message. Other players: one chat line per report,
     * at most, if chat notifications are enabled.
     */
    public static void onPlayerJoin(MinecraftServer server, ServerPlayer player) {
        Model.WorldReport r = current;
        if (!ready || r == null || r.isEmpty()) return;
        try {
            // The host only gets crafted flags. craftedChecked is set even when no recipe matched.
            if (isHost(server, player)) {
                markCrafted(r, player);
                r.craftedChecked = true;
                save(r);
                return;
            }
            String uuid = player.getUUID().toString();
            if (r.notified.contains(uuid) || !Config.get().chatNotifications) return;
            // The player is recorded and saved before the message is sent, so a failed send is not
            // retried on the next join.
            r.notified.add(uuid);
            save(r);
            Component body = Component.translatableWithFallback(
                    "whatchanged.chat.server_world",
                    "This world's recipes/worldgen changed since %s: %s",
                    date(r.previous), summary(r));
            CoreCompat.get().sendSystemMessage(player,
                    Component.translatableWithFallback("whatchanged.chat.prefix", "[What Changed?] ")
                            .withStyle(ChatFormatting.GOLD)
                            .append(body.copy().withStyle(ChatFormatting.GRAY))
                            .append(CoreCompat.get().withRunCommand(
                                    Component.translatableWithFallback("whatchanged.chat.click_details",
                                            " [details]").withStyle(ChatFormatting.AQUA),
                                    "/whatchanged")));
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Join notice failed: {}", t.toString());
        }
    }

    /** Singleplayer: the logged-in profile is the host (unknown profile → host). */
    private static boolean isHost(MinecraftServer server, ServerPlayer player) {
        if (server.isDedicatedServer()) return false;
        // Compared by profile name, not by UUID.
        String host = Names.profileName(server.getSingleplayerProfile());
        // A missing singleplayer profile counts as host, so nobody in that session gets a chat
        // notice.
        return host == null || host.equals(player.getName().getString());
    }

    /** Marks the report seen and stores the current snapshot as the new baseline. */
    public static void markSeen() {
        Model.WorldReport r = current;
        if (r == null || r.seen) return;
        r.seen = true;
        save(r);
        Model.WorldSnapshot snap = currentSnapshot;
        Path p = snapshotPath;
        // The current snapshot becomes the baseline, so the next check diffs against what the
        // player has now acknowledged.
        if (snap != null && p != null) Json.writeAsync(p, snap, false);
    }

    /** Drops the report and makes the current snapshot, re-stamped now, the baseline. */
    public static void reset() {
        current = null;
        Json.delete(reportPath);
        Model.WorldSnapshot snap = currentSnapshot;
        Path p = snapshotPath;
        if (snap != null && p != null) {
            // The time is re-stamped so that the next report's "since" date is the reset moment,
            // not the original capture.
            snap.time = System.currentTimeMillis();
            Json.writeAsync(p, snap, false);
        }
    }

    private static void save(Model.WorldReport r) {
        Path p = reportPath;
        // With no world loaded, reportPath is null and nothing is saved.
        if (p != null) Json.writeAsync(p, r, true);
    }

    /** Flags changed/removed recipes whose output item the player has already crafted. */
    private static void markCrafted(Model.WorldReport r, ServerPlayer player) {
        Map<String, Item> items = Names.itemsById();
        List<Model.RecipeChange> all = new ArrayList<>(r.recipesChanged);
        all.addAll(r.recipesRemoved);
        for (Model.RecipeChange c : all) {
            // Recipes already flagged are skipped, so a flag set on an earlier join is never
            // cleared.
            if (c.out == null || c.crafted) continue;
            Item item = items.get(c.out);
            if (item == null) continue;
            try {
                if (player.getStats().getValue(Stats.ITEM_CRAFTED.get(item)) > 0) c.crafted = true;
            } catch (Throwable ignored) {}
        }
    }

    private static List<String> ids(MinecraftServer server, ResourceKey<? extends Registry<?>> key) {
        List<String> out = new ArrayList<>();
        try {
            // An unknown registry key gives an empty list. A read error is logged and leaves
            // whatever was gathered.
            server.registryAccess().registries().filter(e -> e.key().equals(key)).findFirst().ifPresent(e -> {
                for (ResourceKey<?> k : e.value().registryKeySet()) out.add(Names.keyId(k));
            });
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not read registry {}: {}", key, t.toString());
        }
        out.sort(null);
        return out;
    }

    // ---------------------------------------------------------------------
    // Snapshot capture: SHA-1 fingerprints of canonical recipe JSON.
    // ---------------------------------------------------------------------

    private static Model.WorldSnapshot capture(List<CoreCompat.RecipeEntry> recipes,
                                               List<String> biomes, List<String> structures,
                                               List<String> enchantments, List<String> dimensions) {
        Model.WorldSnapshot s = new Model.WorldSnapshot();
        s.time = System.currentTimeMillis();
        s.minecraft = Platform.get().minecraftVersion();
        s.biomes = biomes;
        s.structures = structures;
        s.enchantments = enchantments;
        s.dimensions = dimensions;
        MessageDigest sha;
        try {
            // The digest object is reused for every recipe. digest() resets it after each call.
            sha = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (CoreCompat.RecipeEntry entry : recipes) {
            String hash;
            String out = null;
            try {
                CoreCompat.Encoded enc = entry.encode().get();
                out = enc.output();
                byte[] d = sha.digest(enc.canonical());
                StringBuilder hex = new StringBuilder();
                // Only the first 8 of the 20 SHA-1 bytes are kept, giving a 16-character hex
                // fingerprint.
                for (int i = 0; i < 8; i++) hex.append(String.format("%02x", d[i]));
                hash = hex.toString();
            } catch (Throwable t) {
                // One broken recipe must not blank the whole list: it gets a
                // "?"-marked fingerprint, which is never compared as changed.
                hash = "?" + entry.type();
            }
            // A "?" fingerprint still counts for added/removed, because those only compare ids.
            s.recipes.put(entry.id(), new Model.RecipeFp(hash, out));
        }
        return s;
    }

    /** Canonical bytes + main output for an already-encoded codec value. */
    public static CoreCompat.Encoded encodedJson(JsonElement json) {
        return new CoreCompat.Encoded(
                Json.canonical(json).toString().getBytes(StandardCharsets.UTF_8),
                outputId(json));
    }

    /** Main output item id from a recipe codec JSON, best effort. */
    public static String outputId(JsonElement json) {
        if (json == null || !json.isJsonObject()) return null;
        JsonObject o = json.getAsJsonObject();
        // Keys are tried in this order, and the first that yields an id wins.
        for (String key : new String[]{"result", "output", "results", "outputs"}) {
            String id = idOf(o.get(key), 0);
            if (id != null) return id;
        }
        return null;
    }

    /** "minecraft:x", "x" or {"id":"x"} → "minecraft:x"; tags and garbage → null. */
    private static String idOf(JsonElement e, int depth) {
        // The depth limit stops deeply nested values. For example,
        // {"result":{"item":{"id":"a:b"}}} resolves at depth 2.
        if (e == null || e.isJsonNull() || depth > 3) return null;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().trim();
            // "#..." is a tag, not one item. "stone" becomes "minecraft:stone", while "mod:gem" is
            // kept as is.
            if (s.isEmpty() || s.startsWith("#")) return null;
            return s.contains(":") ? s : "minecraft:" + s;
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            // Only the first entry of a list is used as the main output.
            return a.isEmpty() ? null : idOf(a.get(0), depth + 1);
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new String[]{"id", "item", "fluid"}) {
                JsonElement v = o.get(key);
                // The first of id, item or fluid that is a primitive or object decides. A
                // non-string primitive yields null without trying later keys.
                if (v != null && v.isJsonPrimitive()) return idOf(v, depth + 1);
                if (v != null && v.isJsonObject()) return idOf(v, depth + 1);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------
    // Diff
    // ---------------------------------------------------------------------

    static Model.WorldReport diff(Model.WorldSnapshot prev, Model.WorldSnapshot cur, String worldName) {
        Model.WorldReport r = new Model.WorldReport();
        r.detected = cur.time;
        r.previous = prev.time;
        r.world = worldName;
        r.mcOld = prev.minecraft;
        r.mcNew = cur.minecraft;
        // Across a Minecraft update every fingerprint mismatches — comparing
        // would turn into noise, so recipes get flagged uncomparable.
        r.recipesUncomparable = prev.minecraft != null && cur.minecraft != null
                && !prev.minecraft.equals(cur.minecraft);
        Map<String, Item> items = Names.itemsById();
        for (Map.Entry<String, Model.RecipeFp> e : cur.recipes.entrySet()) {
            Model.RecipeFp old = prev.recipes.get(e.getKey());
            Model.RecipeFp now = e.getValue();
            if (old == null) {
                r.recipesAdded.add(change(e.getKey(), now, items));
            } else if (!r.recipesUncomparable && !old.h.startsWith("?") && !now.h.startsWith("?")
                    && !old.h.equals(now.h)) {
                r.recipesChanged.add(change(e.getKey(), now, items));
            }
        }
        for (Map.Entry<String, Model.RecipeFp> e : prev.recipes.entrySet()) {
            if (!cur.recipes.containsKey(e.getKey()))
                r.recipesRemoved.add(change(e.getKey(), e.getValue(), items));
        }
        setDiff(prev.biomes, cur.biomes, r.biomesAdded, r.biomesRemoved);
        setDiff(prev.structures, cur.structures, r.structuresAdded, r.structuresRemoved);
        setDiff(prev.enchantments, cur.enchantments, r.enchantmentsAdded, r.enchantmentsRemoved);
        setDiff(prev.dimensions, cur.dimensions, r.dimensionsAdded, r.dimensionsRemoved);
        // The id is the final tiebreak, so equal mod and output names still sort in a stable
        // order.
        Comparator<Model.RecipeChange> order = Comparator.comparing((Model.RecipeChange c) -> Names.lower(c.mod))
                .thenComparing(c -> Names.lower(c.outName))
                .thenComparing(c -> c.id);
        r.recipesAdded.sort(order);
        r.recipesRemoved.sort(order);
        r.recipesChanged.sort(order);
        return r;
    }

    private static Model.RecipeChange change(String id, Model.RecipeFp fp, Map<String, Item> items) {
        String outName;
        // The display name falls back from the item's own name, to the prettified output path, to
        // the prettified recipe path.
        if (fp.o != null && items.containsKey(fp.o)) outName = Names.itemName(items.get(fp.o), fp.o);
        else if (fp.o != null) outName = Names.prettify(Names.path(fp.o));
        else outName = Names.prettify(Names.path(id));
        return new Model.RecipeChange(id, fp.o, outName, Names.modName(Names.namespace(id)));
    }

    private static void setDiff(List<String> prev, List<String> cur, List<String> added, List<String> removed) {
        // A null list counts as empty. The TreeSets drop duplicates and make added/removed come
        // out sorted.
        Set<String> p = new TreeSet<>(prev == null ? List.of() : prev);
        Set<String> c = new TreeSet<>(cur == null ? List.of() : cur);
        for (String s : c) if (!p.contains(s)) added.add(s);
        for (String s : p) if (!c.contains(s)) removed.add(s);
    }

    // ---------------------------------------------------------------------
    // Texts
    // ---------------------------------------------------------------------

    public static String summary(Model.WorldReport r) {
        List<String> parts = new ArrayList<>();
        part(parts, r.recipesAdded.size(), "new recipe");
        part(parts, r.recipesChanged.size(), "changed recipe");
        part(parts, r.recipesRemoved.size(), "removed recipe");
        part(parts, r.biomesAdded.size(), "new biome");
        part(parts, r.biomesRemoved.size(), "removed biome");
        part(parts, r.structuresAdded.size(), "new structure");
        part(parts, r.structuresRemoved.size(), "removed structure");
        part(parts, r.enchantmentsAdded.size(), "new enchantment");
        part(parts, r.enchantmentsRemoved.size(), "removed enchantment");
        part(parts, r.dimensionsAdded.size(), "new dimension");
        part(parts, r.dimensionsRemoved.size(), "removed dimension");
        // "nothing" only appears for an empty report. For example, 1 added and 3 removed recipes
        // gives "1 new recipe, 3 removed recipes".
        return parts.isEmpty() ? "nothing" : String.join(", ", parts);
    }

    private static void part(List<String> parts, int n, String what) {
        if (n > 0) parts.add(n + " " + what + (n == 1 ? "" : "s"));
    }

    public static String date(long millis) {
        // A zero or negative time means "unknown" and is shown as "?".
        return millis <= 0 ? "?" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
