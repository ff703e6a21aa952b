package net.minecraftforge.fml;

import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

/** Stand-in for Forge's ModList: the loaded mods. */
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
}
