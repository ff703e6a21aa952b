package net.minecraftforge.forgespi.language;

import java.net.URL;
import java.util.Optional;

import org.apache.maven.artifact.versioning.ArtifactVersion;

/** Stand-in for Forge's IModInfo: one loaded mod's metadata. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    ArtifactVersion getVersion();

    Optional<URL> getModURL();
}
