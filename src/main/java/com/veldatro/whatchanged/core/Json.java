package com.veldatro.whatchanged.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldatro.whatchanged.WhatChangedCommon;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Shared Gson + safe IO helpers (atomic writes, tolerant reads). */
public final class Json {

    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();

    /** Single background writer IO thread. Multiple unsynchronized async writes to same file would otherwise go out of order. */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WhatChanged IO");
        // Daemon, so a pending queue never keeps the JVM alive. The shutdown hook below drains it
        // instead.
        t.setDaemon(true);
        return t;
    });

    static {
        // On shutdown, wait briefly for queued writes to finish.
        try {
            // addShutdownHook throws if the VM is already shutting down. It is caught so class
            // initialization still succeeds.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    // The executor runs tasks one at a time in submit order, so waiting on an
                    // empty task waits for every write queued before it. The wait is capped at 5
                    // seconds, and a timeout or error is ignored so shutdown is not blocked.
                    IO.submit(() -> { }).get(5, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
            }, "WhatChanged IO flush"));
        } catch (Throwable ignored) {
        }
    }

    private Json() {}

    /** Reads a JSON file; returns {@code null} on a missing file or on failure (and logs that failure). */
    public static <T> T read(Path path, Class<T> type) {
        // A missing path or a directory yields null without a log line. Only real read or parse
        // failures are logged.
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }
        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, so callers get null there too.
            return GSON.fromJson(r, type);
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not read {} ({}), ignoring it.", path, t.toString());
            return null;
        }
    }

    /** Writes {@code value} as JSON atomically (tmp + move). Errors are logged, not thrown. */
    public static void write(Path path, Object value, boolean pretty) {
        try {
            writeText(path, (pretty ? GSON : COMPACT).toJson(value));
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not write {} ({}).", path, t.toString());
        }
    }

    /** Serialize on the calling thread, write on the IO thread. Order is preserved. */
    public static void writeAsync(Path path, Object value, boolean pretty) {
        try {
            // Serializing here captures the value as it is now. Later changes to the object do not
            // leak into the queued write.
            String text = (pretty ? GSON : COMPACT).toJson(value);
            IO.execute(() -> writeText(path, text));
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not serialize {} ({}).", path, t.toString());
        }
    }

    /** Deletes a file on the IO thread so it runs after the writes already queued for it. */
    public static void delete(Path path) {
        if (path == null) {
            return;
        }
        try {
            IO.execute(() -> {
                try {
                    Files.deleteIfExists(path);
                } catch (Throwable t) {
                    WhatChangedCommon.LOGGER.warn("[What Changed?] Could not delete {} ({}).", path, t.toString());
                }
            });
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not delete {} ({}).", path, t.toString());
        }
    }

    public static void writeText(Path path, String text) {
        try {
            Files.createDirectories(path.getParent());
            // The temp file is a sibling in the same directory, so the move is a rename on the
            // same file system and readers never see a half-written file.
            Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                w.write(text);
            }
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicNotSupported) {
                // Used when the file system rejects ATOMIC_MOVE. The replace still happens, just
                // without the atomic guarantee.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable t) {
            WhatChangedCommon.LOGGER.warn("[What Changed?] Could not write {} ({}).", path, t.toString());
        }
    }

    /** Recursively sorts keys so a snapshot is byte-stable regardless of insertion order. */
    public static JsonElement canonical(JsonElement e) {
        if (e == null) {
            return null;
        }
        if (e.isJsonObject()) {
            // TreeMap sorts keys by natural String order, so equal content always serializes to
            // the same bytes. Arrays keep their order because element order is meaningful.
            // Primitives and JSON null are returned unchanged.
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                sorted.put(entry.getKey(), canonical(entry.getValue()));
            }
            JsonObject o = new JsonObject();
            sorted.forEach(o::add);
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(canonical(x));
            }
            return a;
        }
        return e;
    }
}
