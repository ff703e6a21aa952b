package com.veldatro.whatchanged;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * One game folder, launched as the player would: the stand-in game's launcher in a child JVM on the test
 * classpath (a launch keeps the mod's state in statics), fed typed commands; returns what it printed.
 */
final class Game {
    final Path dir;
    final JsonObject instance;

    Game(Path dir, String minecraft, String loaderModId) {
        this.dir = dir;
        // The two placeholders take the Minecraft version and the loader's mod id. The torch
        // recipe, whose second ingredient the tests change, is listed in "crafted".
        this.instance = JsonParser.parseString("""
                {"mods": [{"id": "minecraft", "name": "Minecraft", "version": "%s"},
                          {"id": "%s", "name": "Loader", "version": "1.0.0"},
                          {"id": "sodium", "name": "Sodium", "version": "0.6.0"},
                          {"id": "iris", "name": "Iris", "version": "1.7.0"},
                          {"id": "create", "name": "Create", "version": "0.5.1"}],
                 "items": [{"id": "minecraft:stick", "name": "Stick"}, {"id": "minecraft:coal", "name": "Coal"},
                           {"id": "minecraft:torch", "name": "Torch"}, {"id": "create:cogwheel", "name": "Cogwheel"}],
                 "mobs": [{"id": "minecraft:zombie", "name": "Zombie"}, {"id": "create:contraption", "name": "Contraption"}],
                 "recipes": [{"id": "minecraft:torch", "type": "minecraft:crafting_shaped",
                              "ingredients": ["minecraft:coal", "minecraft:stick"], "result": "minecraft:torch"},
                             {"id": "create:cogwheel", "type": "minecraft:crafting_shapeless",
                              "ingredients": ["minecraft:stick"], "result": "create:cogwheel"}],
                 "biomes": ["minecraft:plains"], "structures": ["minecraft:village_plains"],
                 "enchantments": ["minecraft:sharpness"], "dimensions": ["minecraft:overworld"],
                 "crafted": ["minecraft:torch"]}
                """.formatted(minecraft, loaderModId)).getAsJsonObject();
    }

    /** Sets {@code field} of the entry with this id in {@code list}, adding the entry when there is none. */
    Game set(String list, String id, String field, String value) {
        // Only object entries can match, so on a plain-string list such as "biomes" this always
        // appends a new object.
        JsonObject e = find(list, id);
        if (e == null) {
            e = new JsonObject();
            e.addProperty("id", id);
            instance.getAsJsonArray(list).add(e);
        }
        e.addProperty(field, value);
        return this;
    }

    /** Removes the entry (or plain id) {@code id} from {@code list}. */
    Game remove(String list, String id) {
        JsonArray a = instance.getAsJsonArray(list);
        // Walks backwards so removing index i does not shift entries not yet visited; every
        // matching entry is removed, not just the first.
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonElement e = a.get(i);
            if (id.equals(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString())) a.remove(i);
        }
        return this;
    }

    Game add(String list, String id) {
        instance.getAsJsonArray(list).add(id);
        return this;
    }

    JsonObject find(String list, String id) {
        for (JsonElement e : instance.getAsJsonArray(list)) {
            // Plain-string entries never match, so lists like "biomes" always give null.
            if (e.isJsonObject() && id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    void write(String relative, String text) throws IOException {
        Path p = dir.resolve(relative);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    String read(String relative) throws IOException {
        return Files.readString(dir.resolve(relative));
    }

    /** The one file in {@code folder} whose name starts with {@code prefix}. */
    String file(String folder, String prefix) throws IOException {
        try (Stream<Path> files = Files.list(dir.resolve(folder))) {
            // Fails the test with an AssertionError when no file has the prefix.
            return Files.readString(files.filter(f -> f.getFileName().toString().startsWith(prefix)).findFirst()
                    .orElseThrow(() -> new AssertionError("no " + prefix + " in " + folder)));
        }
    }

    /** Launches this loader line, types the commands, then quits; returns everything it printed. */
    String launch(String loader, Object... steps) throws Exception {
        return launch(loader, List.of(), steps);
    }

    /**
     * As {@link #launch(String, Object...)}; a {@link Step} among the commands runs once the commands before
     * it are done, e.g. to change the instance file before a {@code reload}.
     */
    String launch(String loader, List<String> flags, Object... steps) throws Exception {
        Path file = dir.resolve("instance.json");
        Files.createDirectories(dir);
        // The instance is rewritten on every launch, so edits made with set, remove or add since
        // the last launch reach the game.
        Files.writeString(file, instance.toString());
        // Falls back to java.class.path when the tests are not run by Surefire.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cp, "host.Launcher", "--loader", loader, "--game-dir", dir.toString(),
                "--instance", file.toString()));
        cmd.addAll(flags);
        // Stderr is merged so all output lands in one ordered stream and one reader drains it.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Drains output while commands are written, so the child cannot block on a full pipe.
        Thread reader = new Thread(() -> {
            try {
                p.getInputStream().transferTo(out);
            } catch (IOException ignored) {
            }
        });
        reader.start();
        Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
        int sent = 0;
        for (Object step : steps) {
            if (step instanceof Step s) {
                // A "wait" is flushed and then output is polled until more than "sent" lines start
                // with "> ". After "world w" and this wait, sent is 2 and the loop ends at the
                // third such line, or after 30 seconds.
                in.write("wait\n");
                in.flush();
                sent++;
                long deadline = System.currentTimeMillis() + 30_000;
                while (out.toString(StandardCharsets.UTF_8).lines().filter(l -> l.startsWith("> ")).count() <= sent
                        && System.currentTimeMillis() < deadline) {
                    Thread.sleep(20);
                }
                s.run();
            } else {
                // Plain commands are buffered and reach the game at the next flush or at close.
                in.write(step + "\n");
                sent++;
            }
        }
        in.write("quit\n");
        in.close();
        // Waits at most 60 seconds, then kills the child; the join below bounds the reader to 5
        // seconds.
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        reader.join(5_000);
        String text = out.toString(StandardCharsets.UTF_8);
        // The "> quit" echo shows the game read every command, so a run that stops early fails
        // here with its full output.
        if (!text.contains("> quit")) throw new AssertionError("the game did not quit:\n" + text);
        return text;
    }

    /** Work done between two typed commands. */
    @FunctionalInterface
    interface Step {
        void run() throws Exception;
    }

    /** Writes the instance file as it is now (for a reload). */
    void save() throws IOException {
        // Same path and content as launch writes, so a Step can hand edits to a running game
        // before "reload".
        Files.writeString(dir.resolve("instance.json"), instance.toString());
    }
}
