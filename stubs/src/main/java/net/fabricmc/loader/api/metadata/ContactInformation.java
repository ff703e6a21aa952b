package net.fabricmc.loader.api.metadata;

import java.util.Optional;

/** Stand-in for Fabric Loader's ContactInformation: a mod's links by kind ("homepage", "sources", ...). */
public interface ContactInformation {
    Optional<String> get(String key);
}
