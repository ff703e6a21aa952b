/*
 * Only CONFIGDIR exists here, and get returns null until loadAbsolutePaths runs.
 */
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Stand-in for Forge's FMLPaths: the game's folders. */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;
    private Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths p : values()) p.path = gameDir.resolve(p.relative);
    }

    public Path get() {
        return path;
    }
}
