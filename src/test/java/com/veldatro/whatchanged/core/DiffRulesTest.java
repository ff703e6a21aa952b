/*
 * Checks the pack and world diff rules in process: PackTracker for loader switches, removed items
 * and tracked updates, and WorldTracker for recipe comparison and for reading a recipe's output
 * id. A TestPlatform with the temp folder and Minecraft 1.21.1 is set before each test and cleared
 * after it, so no test sees another test's platform.
 */
package com.veldatro.whatchanged.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.veldatro.whatchanged.core.Model.ModInfo;
import com.veldatro.whatchanged.platform.Platform;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pack and world diff rules. */
class DiffRulesTest {
    @TempDir
    Path dir;

    @BeforeEach
    void platform() {
        Platform.set(new TestPlatform(dir, "1.21.1"));
    }

    @AfterEach
    void noPlatform() {
        Platform.set(null);
    }

    private static Model.PackSnapshot pack(String loader, Map<String, ModInfo> mods, Map<String, String> items) {
        Model.PackSnapshot s = new Model.PackSnapshot();
        s.loader = loader;
        // Both sides share Minecraft 1.20.1, so only the loader, mods and items can differ.
        s.minecraft = "1.20.1";
        s.mods.putAll(mods);
        s.items.putAll(items);
        return s;
    }

    @Test
    void aLoaderSwitchIsOneEntryAndRemovedItemsKeepTheirModName() {
        // The loader mod entries fold into the switch: neoforge is not counted as added and forge
        // not as removed, so create is the only removed mod.
        Model.PackSnapshot prev = pack("Forge", Map.of("forge", new ModInfo("Forge", "47.2.0", null),
                "create", new ModInfo("Create", "0.5.1", null)), Map.of("create:cog", "Cog"));
        Model.PackSnapshot cur = pack("NeoForge", Map.of("neoforge", new ModInfo("NeoForge", "47.1.100", null)), Map.of());
        Model.PackReport r = PackTracker.diff(prev, cur, true);
        assertTrue(r.loaderSwitched());
        assertEquals("Forge 47.2.0 → NeoForge 47.1.100", Loaders.describe(r));
        assertEquals(List.of("create"), r.modsRemoved.stream().map(m -> m.id).toList());
        assertTrue(r.modsAdded.isEmpty());
        // The removed item takes its mod name from the previous snapshot, since create is gone
        // from the current one.
        assertEquals("Create", r.itemsRemoved.get(0).mod);
    }

    @Test
    void updatesAreIgnoredWhenNotTracked() {
        Model.PackSnapshot prev = pack("Fabric", Map.of("sodium", new ModInfo("Sodium", "0.5", null)), Map.of());
        Model.PackSnapshot cur = pack("Fabric", Map.of("sodium", new ModInfo("Sodium", "0.6", null)), Map.of());
        assertEquals(1, PackTracker.diff(prev, cur, true).modsUpdated.size());
        // The last argument turns update tracking on or off; with it off, a version bump alone
        // leaves the report empty.
        assertTrue(PackTracker.diff(prev, cur, false).isEmpty());
    }

    private static Model.WorldSnapshot world(String minecraft, String... recipeHashes) {
        Model.WorldSnapshot s = new Model.WorldSnapshot();
        s.minecraft = minecraft;
        // The arguments alternate recipe id and fingerprint hash.
        for (int i = 0; i < recipeHashes.length; i += 2) {
            s.recipes.put(recipeHashes[i], new Model.RecipeFp(recipeHashes[i + 1], null));
        }
        return s;
    }

    @Test
    void recipesAreComparedOnlyOnTheSameGameVersionAndWithReadableFingerprints() {
        // a:y's old fingerprint starts with ?, so its new value is not counted as a change; a:n is
        // added and a:z removed.
        Model.WorldReport same = WorldTracker.diff(world("1.21.1", "a:x", "1", "a:y", "?t", "a:z", "3"),
                world("1.21.1", "a:x", "2", "a:y", "5", "a:n", "4"), "w");
        assertEquals(List.of("a:x"), same.recipesChanged.stream().map(c -> c.id).toList());
        assertEquals(List.of("a:n"), same.recipesAdded.stream().map(c -> c.id).toList());
        assertEquals(List.of("a:z"), same.recipesRemoved.stream().map(c -> c.id).toList());
        Model.WorldReport updated = WorldTracker.diff(world("1.21.1", "a:x", "1"), world("1.21.4", "a:x", "2"), "w");
        // Across game versions recipes are not compared: the report says so and stays empty.
        assertTrue(updated.recipesUncomparable && updated.isEmpty());
    }

    @Test
    void theRecipeOutputIsReadFromTheCodecJson() {
        // A tag result (# prefix) is passed over for the output field, and a bare id gets the
        // minecraft namespace; a result that is only a tag gives null.
        assertEquals("minecraft:stone", WorldTracker.outputId(JsonParser.parseString("{\"result\": {\"item\": \"#c:x\"},"
                + " \"output\": \"stone\"}")));
        assertEquals("a:b", WorldTracker.outputId(JsonParser.parseString("{\"results\": [{\"id\": \"a:b\"}]}")));
        assertNull(WorldTracker.outputId(JsonParser.parseString("{\"result\": \"#c:tag\"}")));
    }
}
