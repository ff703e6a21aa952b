package host;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The instance file: what is installed and what the game's data holds (see example-instance.json). */
final class Instance {
    /** An installed mod. */
    record Mod(String id, String name, String version, String url) {
    }

    /** A registered thing and its English name. */
    record Named(String id, String name) {
    }

    /** A recipe: its type, ingredient ids and result id. */
    record RecipeDef(String id, String type, List<String> ingredients, String result) {
    }

    List<Mod> mods = List.of();
    List<Named> items = List.of();
    List<Named> mobs = List.of();
    List<RecipeDef> recipes = List.of();
    List<String> biomes = List.of();
    List<String> structures = List.of();
    List<String> enchantments = List.of();
    /**
     * Without a dimensions key only the overworld exists, unlike the game's three.
     */
    List<String> dimensions = List.of("minecraft:overworld");
    /** Items the host player has crafted. */
    List<String> crafted = List.of();

    static Instance read(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file)) {
            return new Gson().fromJson(r, Instance.class);
        }
    }
}
