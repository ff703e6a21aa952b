/*
 * Boots each loader line on a Minecraft version from its range and checks, from the printed log,
 * which core shim, client shim and viewer screen it picks and that the mod's jobs run through
 * them. Each row launches one game folder twice: first to save the baselines, then after one mod
 * update and one recipe edit. That single change is what the title button, toast, chat report,
 * viewer and server command all show.
 */
package com.veldatro.whatchanged;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Each loader line boots, and each Minecraft version range takes its shims, which do every job's part. */
class LoaderLinesTest {
    @TempDir
    Path dir;

    /**
     * Each row gives the loader line, the Minecraft version and the id of its loader mod, then the
     * class names expected on the log's using lines and on the viewer's = line.
     */
    @ParameterizedTest
    @CsvSource({
            "forgelegacy, 1.20.1, forge,        CoreCompat120,  Client120Compat,  WhatChangedScreen120",
            "fabric121,   1.20.2, fabricloader, CoreCompat1202, Client1202Compat, WhatChangedScreenLegacy",
            "neoforge120, 1.20.3, neoforge,     CoreCompat1202, Client1203Compat, WhatChangedScreenLegacy",
            "forge,       1.20.5, forge,        CoreCompat1205, Client1203Compat, WhatChangedScreenLegacy",
            "fabric121,   1.21.2, fabricloader, CoreCompat1212, Client1212Compat, WhatChangedScreenLegacy",
            "neoforge,    1.21.5, neoforge,     CoreCompat1215, Client1212Compat, WhatChangedScreenLegacy",
            "fabric26,    1.21.6, fabricloader, CoreCompat1215, Client121Compat,  WhatChangedScreen121",
            "fabric26,    26.1,   fabricloader, CoreCompat1215, Client26Compat,   WhatChangedScreen26"})
    void lineBootsAndItsShimsWork(String line, String minecraft, String loaderMod, String core, String client,
                                  String screen) throws Exception {
        Game g = new Game(dir, minecraft, loaderMod);
        String first = g.launch(line, "title", "tick 2", "world w", "wait");
        assertTrue(first.contains("[toast] What Changed? is watching"), first);
        g.set("mods", "sodium", "version", "0.6.1");
        // Ingredient 1 turns from stick to coal, which changes the torch recipe; the torch is in
        // the crafted list, hence the expected "1 of them you have crafted before".
        g.find("recipes", "minecraft:torch").getAsJsonArray("ingredients").set(1, new JsonPrimitive("minecraft:coal"));
        String out = g.launch(line, "title", "tick 2", "screen", "click What", "screen", "close", "world w", "wait",
                "tick", "key", "tick", "screen", "close", "client whatchanged", "tick", "screen",
                "as Player whatchanged");
        for (String expected : new String[]{"using " + core, "using " + client, "button: [What Changed? ↑1]",
                "[toast] Your modpack changed | ", "= " + screen + "\n| What Changed?\n| Changes since",
                ": 1 changed recipe. 1 of them you have crafted before. [details: J] <click: /whatchanged>",
                "> tick\n> screen\n= " + screen, "[to Player] [What Changed?] This world's recipes/worldgen changed since "}) {
            assertTrue(out.contains(expected), expected + " in\n" + out);
        }
        // With limit -1 an empty trailing piece is kept, so four pieces mean exactly three viewer
        // lines: one after the button click, one after the key and one after the client command.
        assertTrue(out.split("= " + screen, -1).length == 4, out);
        // The dot keeps the typed whatchanged commands from matching, so only an unresolved
        // translation key fails this check.
        assertFalse(first.contains("whatchanged.") || out.contains("whatchanged."), "raw translation key in\n" + out);
    }
}
