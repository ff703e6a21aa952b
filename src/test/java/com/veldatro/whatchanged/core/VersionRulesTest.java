/*
 * Checks VersionCompare's ordering and downgrade rule, and the shim that Versions.pick takes for a
 * running Minecraft version; pickOn sets the platform, and it is cleared after each test.
 */
package com.veldatro.whatchanged.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldatro.whatchanged.c120.CoreCompat120;
import com.veldatro.whatchanged.c1202.CoreCompat1202;
import com.veldatro.whatchanged.c1215.CoreCompat1215;
import com.veldatro.whatchanged.platform.Platform;
import com.veldatro.whatchanged.platform.Versions;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** How versions compare, what counts as a downgrade, and which shim a Minecraft version takes. */
class VersionRulesTest {
    @AfterEach
    void noPlatform() {
        Platform.set(null);
    }

    @Test
    void versionsCompareByNumberAndPreRelease() {
        // Parts compare as numbers, and a leading v or trailing zeros change nothing; a
        // pre-release sorts below its release, and text that can't be read compares as 0.
        assertTrue(VersionCompare.compare("1.2", "1.10") < 0);
        assertEquals(0, VersionCompare.compare("v1.2.0", "1.2"));
        assertTrue(VersionCompare.compare("1.0.0-beta", "1.0.0") < 0);
        assertTrue(VersionCompare.compare("1.0.0-rc.2", "1.0.0-rc.10") < 0);
        assertEquals(0, VersionCompare.compare("abc", "1.0"));
        assertEquals(0, VersionCompare.compare("fabric-1.0", "forge-2.0"));
    }

    @Test
    void aModDowngradeFollowsTheMinecraftLineInItsVersion() {
        // The version that names a Minecraft line is ordered by that line first, so 0.5.0 for
        // 1.20.1 after 0.4.0 for 1.21.1 is a downgrade.
        assertFalse(VersionCompare.isModDowngrade("mc1.20.1-0.5.0", "mc1.21.1-0.4.0", "1.20.1", "1.21.1"));
        assertTrue(VersionCompare.isModDowngrade("0.4.0-1.21.1", "0.5.0-1.20.1", "1.20.1", "1.21.1"));
        assertTrue(VersionCompare.isModDowngrade("0.5.1", "0.5.0", "1.21.1", "1.21.1"));
        assertFalse(VersionCompare.isModDowngrade(null, "0.5.0", "1.21.1"));
    }

    private static CoreCompat pickOn(String minecraft) {
        Platform.set(minecraft == null ? null : new TestPlatform(Path.of("."), minecraft));
        // Pairs of lowest Minecraft version and class name; the 1.20.5 entry names a class that
        // can't be loaded.
        return Versions.pick(CoreCompat.class, "1.20", CoreCompat120.class.getName(),
                "1.20.2", CoreCompat1202.class.getName(), "1.20.5", "com.veldatro.whatchanged.absent.Shim",
                "1.21.5", CoreCompat1215.class.getName());
    }

    @Test
    void pickTakesTheNewestShimAtOrBelowTheRunningVersion() {
        // 1.21.4 passes over the 1.20.5 entry to 1.20.2; a version below every entry takes the
        // oldest, and no platform takes the newest.
        assertEquals(CoreCompat1202.class, pickOn("1.21.4").getClass());
        assertEquals(CoreCompat1215.class, pickOn("26.1").getClass());
        assertEquals(CoreCompat120.class, pickOn("1.19.4").getClass());
        assertEquals(CoreCompat1215.class, pickOn(null).getClass());
        // parse keeps the leading numbers and drops the pre-release tail.
        assertArrayEquals(new int[]{1, 21, 6}, Versions.parse("1.21.6-pre1"));
    }
}
