package com.veldatro.whatchanged;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world jobs: singleplayer, dedicated server and data pack reload. */
class WorldJobsTest {
    @TempDir
    Path dir;

    /** The world's data changed: a recipe the host crafted, a biome, a structure, an enchantment, a dimension. */
    private static void changeWorld(Game g) {
        // Swapping the stick for coal changes the torch recipe, and torch is in "crafted", so it
        // gets the ★ mark.
        g.find("recipes", "minecraft:torch").getAsJsonArray("ingredients").set(1, new JsonPrimitive("minecraft:coal"));
        // Each edit gives one count: a new biome, a removed structure, a new enchantment and a new
        // dimension.
        g.add("biomes", "minecraft:desert").remove("structures", "minecraft:village_plains")
                .add("enchantments", "minecraft:smite").add("dimensions", "minecraft:the_nether");
    }

    @Test
    void singleplayerWorldChangesAreReportedWithCraftedMarks() throws Exception {
        Game g = new Game(dir, "1.21.1", "fabricloader");
        String first = g.launch("fabric121", "world w", "wait", "tick");
        assertTrue(first.contains("World 'w' checked after world start") && first.contains("first run, snapshot saved"), first);
        // A world's first visit only saves its snapshot and tells no one.
        assertFalse(first.contains("[chat]") || first.contains("[to "), first);
        changeWorld(g);
        String out = g.launch("fabric121", "world w", "wait", "tick", "key", "tick", "click World", "screen",
                "type desert", "screen", "type village", "screen", "type smite", "screen", "type nether", "screen");
        assertTrue(out.contains("[chat] [What Changed?] This world changed since ") && out.contains(": 1 changed recipe,"
                + " 1 new biome, 1 removed structure, 1 new enchantment, 1 new dimension. 1 of them you have crafted"
                + " before. [details: J] <click: /whatchanged>"), out);
        for (String row : new String[]{"| ★ 1 changed or removed recipes you have crafted before",
                "| Changed recipes (1)", "| ~  ★ Torch  minecraft:torch", "| +  Desert  minecraft:desert",
                "| -  Village Plains  minecraft:village_plains", "| +  Smite  minecraft:smite",
                "| +  The Nether  minecraft:the_nether"}) {
            assertTrue(out.contains(row), row + " in\n" + out);
        }
    }

    @Test
    void dedicatedServerWritesTheChangelogAndAnswersByRank() throws Exception {
        Game g = new Game(dir, "1.21.1", "fabricloader");
        List<String> dedicated = List.of("--dedicated");
        g.launch("fabric121", dedicated, "world srv", "wait");
        changeWorld(g);
        String found = g.launch("fabric121", dedicated, "world srv", "wait");
        assertTrue(found.contains("Server changelog written to"), found);
        // Restarted before anyone joined: the unread report still reaches the players.
        String out = g.launch("fabric121", dedicated, "world srv", "wait", "join alice", "join alice", "join bob op",
                "as alice whatchanged", "as alice whatchanged export", "as bob whatchanged export",
                "as console whatchanged reset", "wait");
        assertTrue(g.file("config/whatchanged/changelogs", "server-").contains("## World: srv"));
        String notice = "[to alice] [What Changed?] This world's recipes/worldgen changed since ";
        // Three parts means alice got the notice exactly twice across her two joins and her
        // command.
        assertEquals(3, out.split(Pattern.quote(notice), -1).length, out);
        // alice joined without op, so the export subcommand is unknown to her; bob joined as op
        // and may run it.
        assertTrue(out.contains("[to alice] Unknown or incomplete command: whatchanged export"), out);
        assertTrue(out.contains("[to bob] [What Changed?] Changelog written to "), out);
        assertTrue(out.contains("[console] [What Changed?] Forgot this world's history;"), out);
        String after = g.launch("fabric121", dedicated, "world srv", "wait", "as console whatchanged");
        // The console reset in the previous launch cleared this world's history.
        assertTrue(after.contains("[console] [What Changed?] No recipe or worldgen changes recorded for this world."), after);
    }

    @Test
    void dataPackReloadChecksTheWorldAgain() throws Exception {
        Game g = new Game(dir, "1.21.1", "neoforge");
        // Runs once "world w" is done: the cogwheel recipe's result changes on disk before
        // "reload" reads it.
        String out = g.launch("neoforge", "world w", (Game.Step) () -> {
            g.set("recipes", "create:cogwheel", "result", "minecraft:stick").save();
        }, "reload", "wait");
        assertTrue(out.contains("checked after world start") && out.contains("first run, snapshot saved"), out);
        assertTrue(out.contains("World 'w' checked after datapack reload") && out.contains("): 1 changed recipe"), out);
    }
}
