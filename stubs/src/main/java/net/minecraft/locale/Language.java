package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Stand-in for Minecraft's Language: English text from every {@code assets/NAMESPACE/lang/en_us.json}
 * on the classpath, plus the names the game adds for its registries.
 */
public final class Language {
    private static volatile Language instance;

    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
            }
        }
        return instance;
    }

    public boolean has(String key) {
        return key != null && entries.containsKey(key);
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    /** Adds a name the game knows, e.g. {@code item.minecraft.stone}. */
    public void put(String key, String value) {
        entries.put(key, value);
    }

    /**
     * Reads en_us.json of every namespace found in classpath folders and jars; Minecraft's default
     * language reads only its own en_us.json.
     */
    private static Language load() {
        Language lang = new Language();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                        for (Path ns : files.toList()) {
                            Path f = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(f)) {
                                try (InputStream in = Files.newInputStream(f)) {
                                    lang.read(in);
                                }
                            }
                        }
                    }
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    JarFile file = jar.getJarFile();
                    for (JarEntry e : file.stream().toList()) {
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = file.getInputStream(e)) {
                                lang.read(in);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return lang;
    }

    private void read(InputStream in) {
        JsonObject o = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        o.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
    }
}
