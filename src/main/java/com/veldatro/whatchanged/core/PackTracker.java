/*
 * Detects what changed in a modpack between game launches. capture builds a snapshot of the
 * Minecraft version, loader, mods, items, entities and, if enabled, config files. checkOnce
 * compares it against the snapshot saved on disk and turns the result of diff into a report.
 * Report and snapshot are persisted through Json, and the results sit in static fields that
 * markSeen, reset, hasUnseen and the getters read later. Once saved, a snapshot stays the
 * comparison base across launches until the report is marked seen or reset runs, so unseen changes
 * pile up into one report. checkOnce must run first, or the getters return only defaults.
 */
package com.veldatro.whatchanged.core;

import com.veldatro.whatchanged.WhatChangedCommon;
import com.veldatro.whatchanged.core.Model.ConfigChange;
import com.veldatro.whatchanged.core.Model.ModChange;
import com.veldatro.whatchanged.core.Model.ModInfo;
import com.veldatro.whatchanged.core.Model.Named;
import com.veldatro.whatchanged.core.Model.PackReport;
import com.veldatro.whatchanged.core.Model.PackSnapshot;
import com.veldatro.whatchanged.platform.Platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Сравнивает текущий набор mods/item/entity с предыдущим snapshot'ом
 * и формирует PackReport.
 */
public final class PackTracker {

    /** Моды, которые не попадают в снимок. */
    private static final Set<String> IGNORED_MODS = Set.of("java", "mixinextras", "minecraft");

    /**
     * Set before any work, so a failed check is not retried in the same session.
     */
    private static boolean checked;
    private static boolean firstRun;
    /**
     * The snapshot taken this session; markSeen and reset promote it to the new base.
     */
    private static PackSnapshot current;
    private static PackReport report;
    /** Время, относительно которого считается "с прошлого запуска". На первом запуске == момент установки. */
    private static long baselineTime;
    private PackTracker() {
    }

    private static Path snapshotPath() {
        return Config.dir().resolve("pack-snapshot.json");
    }

    private static Path reportPath() {
        return Config.dir().resolve("pack-report.json");
    }

    /**
     * Synchronized together with the checked flag, so concurrent callers cause at most one capture
     * and comparison.
     */
    public static synchronized void checkOnce() {
        if (checked) return;
        checked = true;

        long start = System.currentTimeMillis();
        try {
            current = capture();
            // A missing or incompatible base leaves baseline null, which selects the first-run
            // branch below.
            PackSnapshot baseline = Json.read(snapshotPath(), PackSnapshot.class);
            // Снимок другого формата несовместим — обрабатываем как первый запуск.
            if (baseline != null && baseline.format != Model.FORMAT) baseline = null;
            // В базе нет конфигов, а сейчас они собраны — доснимаем их в ту же базу.
            if (baseline != null && baseline.configs == null && current.configs != null) {
                // Filling only the configs of the old base keeps its mods, items and time, so the
                // next comparison still measures from the original launch and config changes start
                // counting from now.
                baseline.configs = current.configs;
                Json.writeAsync(snapshotPath(), baseline, /*pretty=*/ false);
            }

            PackReport prev = Json.read(reportPath(), PackReport.class);

            String outcome;
            if (baseline == null) {
                firstRun = true;
                baselineTime = current.time;
                report = null;
                // Any report left on disk without a base is stale, so it is dropped.
                Json.delete(reportPath());
                Json.writeAsync(snapshotPath(), current, /*pretty=*/ false);
                outcome = "first run, snapshot saved";
            } else {
                baselineTime = baseline.time;
                // trackModUpdates off leaves modsUpdated and modsDowngraded empty; only additions,
                // removals, configs, items and entities can make the report non-empty.
                PackReport fresh = diff(baseline, current, Config.get().trackModUpdates);
                if (fresh.isEmpty()) {
                    // An already seen report is kept so the book can still show it, and hasUnseen
                    // stays false for it. An unseen report whose changes have since been undone is
                    // discarded.
                    report = (prev != null && prev.seen) ? prev : null;
                    if (report == null && prev != null) Json.delete(reportPath());
                    // Снапшот здесь не перезаписываем.
                    outcome = "no changes";
                } else if (prev == null || prev.seen || !fresh.sameChangesAs(prev)) {
                    // A new report is written when none existed, when the last one was seen, or
                    // when the set of changes differs from the unseen one on disk.
                    report = fresh;
                    Json.writeAsync(reportPath(), report, /*pretty=*/ true);
                    outcome = describe(report);
                } else {
                    // The same changes are still unseen, so the stored report object is reused as
                    // is instead of being rebuilt.
                    report = prev;
                    outcome = "unchanged report: " + describe(report);
                }

            }

            WhatChangedCommon.LOGGER.info(
                    "[What Changed?] Modpack check done in {} ms ({} mods, {} items): {}",
                    System.currentTimeMillis() - start, current.mods.size(), current.items.size(), outcome);
        } catch (Throwable t) {
            // Any failure is only logged, so the game keeps starting; report then stays null.
            WhatChangedCommon.LOGGER.error("[What Changed?] Modpack check failed", t);
        }
    }

    /**
     * Builds a one-line summary, for example "+3 / -1 / 2 updated / 0 downgraded / 1 configs",
     * with " / loader 0.15 -> 0.16" appended when the loader changed, and each side's loader name
     * shown only on a switch.
     */
    private static String describe(PackReport r) {
        return "+" + r.added() + " / -" + r.removed()
                + " / " + r.modsUpdated.size() + " updated"
                + " / " + r.modsDowngraded.size() + " downgraded"
                + " / " + r.configs.size() + " configs"
                + (r.loaderChanged()
                ? " / loader " + (r.loaderSwitched() ? r.loaderOldName + " " : "") + r.loaderOld + " -> "
                        + (r.loaderSwitched() ? r.loaderName + " " : "") + r.loaderNew
                : "");
    }

    /** Актуальный отчёт, или null, если с прошлого запуска ничего не изменилось. */
    public static PackReport report() {
        return report;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    /** "С момента" для отчёта: первый запуск — момент установки, далее — время базового снимка. */
    public static long baselineTime() {
        return baselineTime;
    }

    /** Игрок открыл книгу: отчёт больше не подсвечиваем. */
    public static synchronized void markSeen() {
        // Runs only once per report; later calls do nothing until a new report appears.
        if (report == null || report.seen) return;
        report.seen = true;
        Json.writeAsync(reportPath(), report, /*pretty=*/ true);

        // Просмотренный отчёт: текущий снимок становится новой базой.
        if (current != null) {
            // Because the report is seen, the next launch compares against this session's
            // snapshot, and baselineTime moves to its capture time.
            Json.writeAsync(snapshotPath(), current, /*pretty=*/ false);
            baselineTime = current.time;
        }
    }

    /**
     * Drops the report and treats the state as a first run, then saves the current snapshot as the
     * new base.
     */
    public static synchronized void reset() {
        report = null;
        firstRun = true;
        Json.delete(reportPath());
        // Базой становится текущий снимок.
        if (current == null) current = capture();
        baselineTime = current.time;
        Json.writeAsync(snapshotPath(), current, /*pretty=*/ false);
    }

    /** Есть отчёт, который игрок ещё не просмотрел. */
    public static boolean hasUnseen() {
        if (report == null || report.seen || report.isEmpty()) return false;
        // A report that holds only config changes counts as unseen only while notifyConfigChanges
        // is on.
        return !report.onlyConfigs() || Config.get().notifyConfigChanges;
    }

    public static PackSnapshot capture() {
        PackSnapshot s = new PackSnapshot();
        s.time = System.currentTimeMillis();

        Platform platform = Platform.get();
        s.minecraft = platform.minecraftVersion();
        s.loader = platform.loaderName();

        // Конфиги снимаем только если это включено; пути из configIgnore пропускаем.
        if (Config.get().trackConfigs) {
            List<String> ignore = new ArrayList<>();
            if (Config.get().configIgnore != null) ignore.addAll(Config.get().configIgnore);
            // The mod's own files are always ignored, so its reports and snapshots never show up
            // as config changes.
            ignore.add("whatchanged/**"); // собственные файлы мода
            s.configs = ConfigTracker.capture(platform.configDir(), ignore);
        }

        for (Platform.ModEntry m : platform.mods()) {
            if (IGNORED_MODS.contains(m.id())) continue;
            s.mods.put(m.id(), new ModInfo(m.name(), m.version(), m.url()));
        }

        for (Item item : BuiltInRegistries.ITEM) {
            // AIR is left out of the item list.
            if (item == Items.AIR) continue;
            String id = Names.itemId(item);
            s.items.put(id, Names.itemName(item, id));
        }

        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            String id = Names.entityId(type);
            s.entities.put(id, Names.entityName(type, id));
        }

        return s;
    }

    /**
     * Builds a report of every difference from prev to cur. Each list comes out sorted,
     * case-insensitively, by mod name and then by entry name or path.
     */
    public static PackReport diff(PackSnapshot prev, PackSnapshot cur, boolean trackUpdates) {
        PackReport r = new PackReport();
        r.detected = cur.time;
        r.previous = prev.time;
        r.mcOld = prev.minecraft;
        r.mcNew = cur.minecraft;

        // A snapshot without a loader borrows the other side's. For example, prev.loader null and
        // cur.loader "fabric" give "fabric" on both sides, so no switch is reported.
        String curLoader = cur.loader != null ? cur.loader : prev.loader;
        String prevLoader = prev.loader != null ? prev.loader : curLoader;
        String curId = Loaders.findIn(curLoader, cur.mods);
        String prevId = Loaders.findIn(prevLoader, prev.mods);
        Set<String> loaderIds = new HashSet<>();
        // The loader's mod entry is reported only through the loader fields, and only when it is
        // found in both snapshots. Its ids are then left out of the mod lists.
        if (curId != null && prevId != null) {
            loaderIds.add(curId);
            loaderIds.add(prevId);
            String o = prev.mods.get(prevId).version;
            String n = cur.mods.get(curId).version;
            // Загрузчик идёт отдельной записью: смена загрузчика или его версии.
            boolean switched = !Objects.equals(prevLoader, curLoader);
            // A version change, or a loader switch with any versions, is reported, but only when
            // both versions are known. For example, forge 47.1 to neoforge 20.4 sets loaderOldName
            // to the old loader's name.
            if (o != null && n != null && (switched || !o.equals(n))) {
                r.loaderName = curLoader;
                r.loaderOldName = switched ? prevLoader : null;
                r.loaderOld = o;
                r.loaderNew = n;
            }
        }

        for (var e : cur.mods.entrySet()) {
            if (loaderIds.contains(e.getKey())) continue;
            ModInfo old = prev.mods.get(e.getKey());
            ModInfo now = e.getValue();
            if (old == null) {
                r.modsAdded.add(new ModChange(e.getKey(), now.name, null, now.version, now.url));
            } else if (trackUpdates && !safe(old.version).equals(safe(now.version))) {
                // The downgrade test gets both Minecraft versions, so a version string that embeds
                // the Minecraft line is judged by that line first.
                ModChange c = new ModChange(e.getKey(), now.name, old.version, now.version, now.url);
                // Понижение версии уходит в свой список, остальное — в "Обновления".
                if (VersionCompare.isModDowngrade(old.version, now.version, prev.minecraft, cur.minecraft)) {
                    r.modsDowngraded.add(c);
                } else {
                    r.modsUpdated.add(c);
                }
            }
        }
        // A mod present before but absent now counts as removed, keeping its old name, version and
        // url.
        for (var e : prev.mods.entrySet()) {
            if (!cur.mods.containsKey(e.getKey()) && !loaderIds.contains(e.getKey())) {
                r.modsRemoved.add(new ModChange(e.getKey(), e.getValue().name,
                        e.getValue().version, null, e.getValue().url));
            }
        }

        // Config changes are attributed to mods using both snapshots, so files of a removed mod
        // can still be matched.
        r.configs = ConfigTracker.diff(prev.configs, cur.configs,
                Config.get().configIgnoreKeys, cur.mods, prev.mods);
        r.configs.sort(Comparator
                .comparing((ConfigChange c) -> Names.lower(c.mod))
                .thenComparing(c -> c.path));

        diffNamed(prev.items, cur.items, r.itemsAdded, r.itemsRemoved, prev, cur);
        diffNamed(prev.entities, cur.entities, r.entitiesAdded, r.entitiesRemoved, prev, cur);

        Comparator<ModChange> byName = Comparator.comparing(m -> Names.lower(m.name));
        r.modsAdded.sort(byName);
        r.modsRemoved.sort(byName);
        r.modsUpdated.sort(byName);
        r.modsDowngraded.sort(byName);
        return r;
    }

    /**
     * Ищем мод по namespace в ТЕКУЩЕМ и ПРЕДЫДУЩЕМ снапшоте, а не только в текущем:
     * удалённого мода нет в cur.mods, но его предметы должны получить его имя.
     */
    private static void diffNamed(Map<String, String> prev, Map<String, String> cur,
                                  List<Named> added, List<Named> removed,
                                  PackSnapshot prevSnap, PackSnapshot curSnap) {
        for (var e : cur.entrySet()) {
            if (!prev.containsKey(e.getKey())) {
                added.add(new Named(e.getKey(), e.getValue(),
                        Names.modName(Names.namespace(e.getKey()), curSnap.mods, prevSnap.mods)));
            }
        }
        for (var e : prev.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                removed.add(new Named(e.getKey(), e.getValue(),
                        Names.modName(Names.namespace(e.getKey()), prevSnap.mods, curSnap.mods)));
            }
        }

        Comparator<Named> order = Comparator
                .comparing((Named n) -> Names.lower(n.mod))
                .thenComparing(n -> Names.lower(n.name));
        added.sort(order);
        removed.sort(order);
    }

    /**
     * Maps a null version to "", so a null version and an empty one count as equal.
     */
    private static String safe(String s) {
        return s == null ? "" : s;
    }

}
