package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

/** Stand-in for NeoForge's ModList: the loaded mods. */
public final class ModList {
    private static ModList instance;

    private final List<IModInfo> mods;

    /** Made once by the launcher, after it has found the mods. */
    public ModList(List<? extends IModInfo> mods) {
        this.mods = List.copyOf(mods);
        instance = this;
    }

    public static ModList get() {
        return instance;
    }

    public List<IModInfo> getMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainerById(String id) {
        // Builds a new container on each call, unlike NeoForge, which returns the loaded one.
        return mods.stream().filter(m -> m.getModId().equals(id)).findFirst().map(ModContainer::new);
    }
}
