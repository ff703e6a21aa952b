package host;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;

import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModMetadata;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/** How each loader describes an installed mod of the instance. */
final class InstalledMod {
    private InstalledMod() {
    }

    /** Forge's and NeoForge's mod info (the two interfaces have the same members). */
    record Fml(Instance.Mod mod) implements net.minecraftforge.forgespi.language.IModInfo,
            net.neoforged.neoforgespi.language.IModInfo {
        @Override
        public String getModId() {
            return mod.id();
        }

        @Override
        public String getDisplayName() {
            return mod.name();
        }

        @Override
        public ArtifactVersion getVersion() {
            return new DefaultArtifactVersion(mod.version());
        }

        @Override
        public Optional<URL> getModURL() {
            try {
                return mod.url() == null ? Optional.empty() : Optional.of(new URL(mod.url()));
            } catch (MalformedURLException e) {
                return Optional.empty();
            }
        }
    }

    /** Fabric Loader's mod container and metadata. */
    record Fabric(Instance.Mod mod) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Optional<ModContainer> getContainingMod() {
            // Never names a containing mod, whereas Fabric Loader gives the outer mod for a jar
            // nested in another.
            return Optional.empty();
        }

        @Override
        public String getId() {
            return mod.id();
        }

        @Override
        public String getName() {
            return mod.name();
        }

        @Override
        public Version getVersion() {
            return mod::version;
        }

        @Override
        public ContactInformation getContact() {
            // Only the homepage key is answered; other contact keys, such as sources or issues,
            // come back empty.
            return key -> key.equals("homepage") ? Optional.ofNullable(mod.url()) : Optional.empty();
        }
    }
}
