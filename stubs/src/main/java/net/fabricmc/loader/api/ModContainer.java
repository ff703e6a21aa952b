package net.fabricmc.loader.api;

import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for Fabric Loader's ModContainer. */
public interface ModContainer {
    ModMetadata getMetadata();

    /** The mod whose jar holds this one, for a nested (jar-in-jar) mod. */
    Optional<ModContainer> getContainingMod();
}
