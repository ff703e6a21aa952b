package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** Stand-in for Fabric Loader: the config folder and the loaded mods. */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Path configDir;
    private final List<ModContainer> mods;

    /** Made once by the launcher, after it has found the mods. */
    public FabricLoader(Path configDir, List<ModContainer> mods) {
        this.configDir = configDir;
        this.mods = List.copyOf(mods);
        instance = this;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }
}
