/*
 * Runs the modpack jobs end to end through launches of one game folder. Together they cover saving
 * the first baseline, reporting pack changes on the title button, toast and chat, the viewer's
 * tabs and search, the notification setting, the changelog export, the history reset and config
 * changes. Most tests start from changedPack, whose first launch saves the baseline and whose
 * edits shape what the next launch reports.
 */
package com.veldatro.whatchanged;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The modpack jobs, each from a game launch as the player makes it. */
class PackJobsTest {
    @TempDir
    Path dir;

    /** A pack whose next launch has mods added, updated, downgraded and removed, items and mobs changed. */
    private Game changedPack() throws Exception {
        // This launch only reaches the title screen, which saves the 1.21.1 baseline; the edits
        // below touch the instance file, so they count from the next launch.
        Game g = new Game(dir, "1.21.1", "fabricloader");
        g.launch("fabric121", "title");
        // Three entries are added (the jei mod, jei:book, camel) and three removed (create,
        // cogwheel, contraption); sodium goes up, iris goes down, and Minecraft and the loader
        // rise.
        g.set("mods", "minecraft", "version", "1.21.4").set("mods", "fabricloader", "version", "1.1.0")
                .set("mods", "sodium", "version", "0.6.1").set("mods", "iris", "version", "1.6.0")
                .remove("mods", "create").set("mods", "jei", "name", "Just Enough Items").set("mods", "jei", "version", "19.0")
                .remove("items", "create:cogwheel").set("items", "jei:book", "name", "Guide Book")
                .remove("mobs", "create:contraption").set("mobs", "minecraft:camel", "name", "Camel");
        return g;
    }

    @Test
    void firstLaunchSavesTheBaselineSilently() throws Exception {
        Game g = new Game(dir, "1.21.1", "fabricloader");
        String out = g.launch("fabric121", "title", "tick 2", "screen");
        assertTrue(out.contains("first run, snapshot saved"), out);
        assertTrue(out.contains("[toast] What Changed? is watching | Changes to this modpack"), out);
        // On a first run there is nothing to compare, so the toast only says it is watching, no
        // title button appears and only the snapshot file is written.
        assertFalse(out.contains("button:"), out);
        assertTrue(Files.exists(dir.resolve("config/whatchanged/pack-snapshot.json")));
        assertFalse(Files.exists(dir.resolve("config/whatchanged/pack-report.json")));
    }

    @Test
    void nextLaunchReportsThePackChanges() throws Exception {
        String out = changedPack().launch("fabric121", "title", "tick 2", "screen", "world w", "tick");
        // +3 and -3 count added and removed mods, items and mobs together, and ↓1 is iris; the
        // chat line counts sodium alone as the updated mod and names Minecraft and the loader
        // apart.
        assertTrue(out.contains("button: [What Changed? +3 -3 ↑2 ↓1]"), out);
        assertTrue(out.contains("[toast] Your modpack changed | MC 1.21.4 +3 -3 ↑2 ↓1 (J)"), out);
        assertTrue(out.contains("[chat] [What Changed?] Modpack changed since the last launch: Minecraft 1.21.4, 3 added,"
                + " 3 removed, 1 mod updated, 1 mod downgraded, Fabric Loader 1.1.0. [details: J] <click: /whatchanged>"), out);
    }

    @Test
    void viewerShowsEachTabFiltersAndMarksTheReportSeen() throws Exception {
        Game g = changedPack();
        // The key opens the viewer in the world and each click switches tab; the first search
        // finds the updated sodium row and the second finds nothing.
        String out = g.launch("fabric121", "world w", "key", "tick", "screen", "click Items", "screen", "click Mobs",
                "screen", "click Configs", "screen", "click World", "screen", "click Mods", "type sodium", "screen",
                "type zzz", "screen", "close", "client whatchanged", "tick", "screen");
        // changedPack's first launch never entered a world, so the World tab for world w has
        // nothing to report.
        for (String row : new String[]{"| ↑  Minecraft 1.21.1 → 1.21.4  updated", "| Added mods (1)",
                "| New items (1)", "| +  Guide Book  jei:book", "| New mobs (1)", "| +  Camel  minecraft:camel",
                "| No config changes.", "| Nothing changed in this world.", "| Updated mods (1)",
                "| ↑  Sodium  0.6.0 → 0.6.1", "| Nothing found.", "search: \"zzz\""}) {
            assertTrue(out.contains(row), row + " in\n" + out);
        }
        assertTrue(out.indexOf("= WhatChangedScreenLegacy", out.indexOf("> client whatchanged")) > 0, out);
        assertFalse(out.contains("whatchanged."), "raw translation key in\n" + out);
        // Once the viewer has shown the report, it counts as seen, so the next launch shows no
        // button or toast.
        String next = g.launch("fabric121", "title", "tick 2", "screen");
        assertFalse(next.contains("button:") || next.contains("[toast]"), next);
    }

    @Test
    void notificationsButtonCyclesAndTheNextLaunchObeys() throws Exception {
        Game g = changedPack();
        // Five Notify clicks pass all and stop on off; the checks use first appearances, which
        // follow the order quiet, off, all.
        String out = g.launch("fabric121", "title", "tick 2", "click What", "click Notify", "screen", "click Notify",
                "screen", "click Notify", "screen", "click Notify", "click Notify", "wait");
        assertTrue(out.indexOf("button: [Notify: quiet]") < out.indexOf("button: [Notify: off]")
                && out.indexOf("button: [Notify: off]") < out.indexOf("button: [Notify: all]"), out);
        // Off also turns the title button off in the saved config, so the next launch still logs
        // the sodium update but shows nothing to the player.
        assertTrue(g.read("config/whatchanged/config.json").contains("\"titleScreenButton\": false"));
        g.set("mods", "sodium", "version", "0.7.0");
        String next = g.launch("fabric121", "title", "tick 2", "screen", "world w", "tick");
        assertTrue(next.contains("1 updated"), next);
        assertFalse(next.contains("button:") || next.contains("[toast]") || next.contains("[chat]"), next);
    }

    @Test
    void exportWritesTheMarkdownChangelog() throws Exception {
        Game g = changedPack();
        String out = g.launch("fabric121", "title", "tick 2", "click What", "click Export", "screen");
        assertTrue(out.contains("| Changelog exported and copied to the clipboard"), out);
        String md = g.file("config/whatchanged/changelogs", "changelog-");
        assertTrue(md.startsWith("# Modpack changelog"), md);
        assertTrue(md.contains("- **Minecraft** 1.21.1 → 1.21.4 · [what's new](https://minecraft.wiki/w/Java_Edition_1.21.4)"), md);
        assertTrue(md.contains("**Downgraded (1)**\n\n- Iris 1.7.0 → 1.6.0"), md);
        // Removed items are grouped under the name of their mod, even though that mod is gone too.
        assertTrue(md.contains("*Create (1)*\n\n- Cogwheel `create:cogwheel`"), md);
    }

    @Test
    void clientResetMakesTheCurrentPackTheBaseline() throws Exception {
        Game g = changedPack();
        String out = g.launch("fabric121", "world w", "client whatchanged reset", "wait");
        assertTrue(out.contains("[chat] [What Changed?] Forgot the modpack's history; the current pack is the new baseline."), out);
        // After the reset the current pack is the baseline, so the next launch reports no changes
        // and shows neither button nor toast.
        String next = g.launch("fabric121", "title", "tick 2", "screen");
        assertTrue(next.contains("no changes"), next);
        assertFalse(next.contains("button:") || next.contains("[toast]"), next);
    }

    @Test
    void configChangesAreShownAndExportedByValue() throws Exception {
        Game g = new Game(dir, "1.21.1", "fabricloader");
        g.write("config/create-common.toml", "[general]\nspeed = 1\n");
        g.write("config/sodium-options.json", "{\"quality\": {\"clouds\": true}, \"lastCheck\": 1}");
        g.write("config/jei/world/server.ini", "a=1");
        g.launch("fabric121", "title");
        // The toml gains a comment and speed goes from 1 to 2; the json changes only lastCheck,
        // and the ini sits under jei/world.
        g.write("config/create-common.toml", "[general]\n# faster\nspeed = 2\n");
        g.write("config/sodium-options.json", "{\"quality\": {\"clouds\": true}, \"lastCheck\": 2}");
        g.write("config/jei/world/server.ini", "a=2");
        String out = g.launch("fabric121", "title", "tick 2", "screen", "world w", "key", "tick", "screen",
                "click Export", "close");
        // Only the toml counts, and a config change alone brings no title button or toast; the
        // added comment is not a value, hence 1 value.
        assertTrue(out.contains("1 configs"), out);
        assertFalse(out.contains("button: [What") || out.contains("[toast]"), out);
        for (String row : new String[]{"| Changed configs (1)", "| Create (1)", "| ~  create-common.toml  1 value",
                "|    general.speed: 1 → 2"}) {
            assertTrue(out.contains(row), row + " in\n" + out);
        }
        String md = g.file("config/whatchanged/changelogs", "changelog-");
        assertTrue(md.contains("## Config changes\n\n**Changed (1)**\n\n*Create*\n\n- `create-common.toml`\n"
                + "  - `general.speed`: `1` → `2`\n"), md);
    }
}
