/*
 * Holds the user settings as public fields that Json stores in whatchanged/config.json under the
 * platform config directory. get lazily loads one shared instance, falls back to defaults when the
 * read yields null, and writes it straight back so the file holds every current field. Later
 * changes go through save, which writes asynchronously. setNotificationMode maps a single preset
 * onto the three notification toggles.
 */
package com.veldatro.whatchanged.core;

import com.veldatro.whatchanged.platform.Platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Config {
    public boolean titleScreenButton = true;
    public int titleButtonX = 4;
    public int titleButtonY = 4;
    public boolean chatNotifications = true;
    public boolean toasts = true;
    public boolean trackModUpdates = true;
    public boolean hideRecipesForNewItems = true;
    /** Master switch for config-file tracking. */
    public boolean trackConfigs = true;
    /** Opt-in: notifications about config changes are off by default. */
    public boolean notifyConfigChanges = false;

    /** File globs excluded from config tracking. */
    public List<String> configIgnore = new ArrayList<>(List.of(
            "**/*.bak", "**/*.old", "**/*.tmp", "**/*.lock", "**/*.log",
            "**/backups/**", "**/backup/**", "jei/world/**", "jei/bookmarks.ini",
            "**/*cache*", "**/*history*"));

    /** Property keys excluded from diffs (timestamps / "last seen"). */
    public List<String> configIgnoreKeys = new ArrayList<>(List.of(
            "timestamp", "lastcheck", "last_check", "lastupdate", "last_update",
            "lastlaunch", "last_launch", "lastplayed", "last_played", "lastseen",
            "last_seen", "lastrun"));

    /**
     * This is a lazily created singleton, touched only inside the synchronized get.
     */
    private static Config instance;

    /** Directory holding config.json. */
    public static Path dir() {
        return Platform.get().configDir().resolve("whatchanged");
    }

    /** Coarse notification preset derived from the toggles (for the simple picker). */
    public static final int NOTIFY_ALL = 0;
    public static final int NOTIFY_QUIET = 1;
    public static final int NOTIFY_OFF = 2;
    public static final int NOTIFY_CUSTOM = 3;

    /**
     * Any combination not matched falls to NOTIFY_CUSTOM; for example, toasts on with chat off and
     * the button on gives CUSTOM.
     */
    public int notificationMode() {
        if (toasts && chatNotifications && titleScreenButton) return NOTIFY_ALL;
        if (!toasts && !chatNotifications && titleScreenButton) return NOTIFY_QUIET;
        if (!toasts && !chatNotifications && !titleScreenButton) return NOTIFY_OFF;
        return NOTIFY_CUSTOM;
    }

    /** One-click preset: sets all three toggles, then persists. */
    public void setNotificationMode(int mode) {
        // Only ALL enables the messages and only OFF hides the button, so passing NOTIFY_CUSTOM or
        // any unknown value ends up as the QUIET combination.
        toasts = mode == NOTIFY_ALL;
        chatNotifications = mode == NOTIFY_ALL;
        titleScreenButton = mode != NOTIFY_OFF;
        save();
    }

    public void save() {
        // Returns without waiting for the write; get uses the blocking Json.write for its first
        // save instead.
        Json.writeAsync(dir().resolve("config.json"), this, true);
    }

    public static synchronized Config get() {
        if (instance == null) {
            Path p = dir().resolve("config.json");
            // A null read result is replaced by defaults, and the synchronous write that follows
            // then stores every field with its current value.
            instance = Json.read(p, Config.class);
            if (instance == null) instance = new Config();
            Json.write(p, instance, true);
        }
        return instance;
    }
}
