/*
 * Helpers turn registry ids and game objects into ids and display names. Ids of the form
 * namespace:path are split at the first colon, with a missing namespace treated as minecraft.
 * Display names come from the game's own text or translations where possible, otherwise from
 * prettify, which turns the last path segment into capitalised words. The name lookups that touch
 * game or platform state catch any Throwable and fall through to the next source instead of
 * throwing.
 */
package com.veldatro.whatchanged.core;

import com.veldatro.whatchanged.platform.Platform;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Names {
    private Names() {
    }

    /**
     * Only the first colon splits, so "a:b:c" gives namespace "a" and path "b:c".
     */
    public static String namespace(String id) {
        int i = id.indexOf(':');
        return i < 0 ? "minecraft" : id.substring(0, i);
    }

    public static String path(String id) {
        int i = id.indexOf(':');
        return i < 0 ? id : id.substring(i + 1);
    }

    // Последний сегмент после '/', слова через _ - . с заглавной буквы;
    // если слов не осталось — исходная строка.
    public static String prettify(String raw) {
        String s = raw;
        int slash = s.lastIndexOf('/');
        if (slash >= 0) s = s.substring(slash + 1);
        StringBuilder b = new StringBuilder();
        // A run of _, - and . acts as one separator, and a leading separator yields an empty piece
        // that is skipped. Only the first letter is uppercased: "blocks/oak_log" becomes "Oak
        // Log", "my_ABC" becomes "My ABC".
        for (String w : s.split("[_\\-.]+")) {
            if (w.isEmpty()) continue;
            if (!b.isEmpty()) b.append(' ');
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.isEmpty() ? raw : b.toString();
    }

    // Берёт id из строкового вида ключа «ResourceKey[реестр / id]».
    public static String keyId(ResourceKey<?> key) {
        // Example: "ResourceKey[minecraft:item / minecraft:stone]" yields "minecraft:stone".
        // Without the separator the whole string comes back, which is "null" for a null key.
        String s = String.valueOf(key);
        int slash = s.lastIndexOf(" / ");
        if (slash >= 0) {
            int end = s.endsWith("]") ? s.length() - 1 : s.length();
            return s.substring(slash + 3, end).trim();
        }
        return s;
    }

    public static String itemId(Item item) {
        return keyId(item.builtInRegistryHolder().key());
    }

    public static String entityId(EntityType<?> type) {
        return keyId(type.builtInRegistryHolder().key());
    }

    // Имя мода: из переданных карт, затем у платформы, иначе из namespace.
    @SafeVarargs
    public static String modName(String namespace, Map<String, Model.ModInfo>... known) {
        // "minecraft" returns before any map or platform lookup. Earlier maps take precedence, and
        // null maps and blank names are skipped.
        if ("minecraft".equals(namespace)) return "Minecraft";
        for (Map<String, Model.ModInfo> m : known) {
            if (m == null) continue;
            Model.ModInfo info = m.get(namespace);
            if (info != null && info.name != null && !info.name.isBlank()) {
                return info.name;
            }
        }
        String n = null;
        try {
            n = Platform.get().modName(namespace);
        } catch (Throwable ignored) {
        }
        // A null or blank platform answer, or any Throwable from the platform call, leads to
        // prettify(namespace).
        return n == null || n.isBlank() ? prettify(namespace) : n;
    }

    // Имя через ItemStack, затем по lang-ключу, иначе из id.
    public static String itemName(Item item, String fallbackId) {
        try {
            // A blank hover name falls through to the translation lookup and then to the
            // prettified path of fallbackId, so "mod:copper_gear" gives "Copper Gear".
            String n = new ItemStack(item).getHoverName().getString();
            if (n != null && !n.isBlank()) return n;
        } catch (Throwable ignored) {
        }
        try {
            String key = item.getDescriptionId();
            Language lang = Language.getInstance();
            // has is checked first, so a missing translation falls through to the id instead of
            // returning the raw key.
            if (key != null && lang.has(key)) return lang.getOrDefault(key);
        } catch (Throwable ignored) {
        }
        return prettify(path(fallbackId));
    }

    public static ItemStack stack(Item item) {
        // Returns null for a null item or when construction throws, so callers must accept null.
        if (item == null) return null;
        try {
            return new ItemStack(item);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String entityName(EntityType<?> type, String fallbackId) {
        try {
            String n = type.getDescription().getString();
            if (n != null && !n.isBlank()) return n;
        } catch (Throwable ignored) {
        }
        return prettify(path(fallbackId));
    }

    // Перевод по ключу «префикс.namespace.путь», иначе prettify пути.
    public static String translatedOrPretty(String keyPrefix, String id) {
        if (keyPrefix != null) {
            // Example: prefix "biome" and id "mod:forest/dark" give the key
            // "biome.mod.forest.dark"; with a null prefix or no translation the result is "Dark".
            String key = keyPrefix + "." + namespace(id) + "." + path(id).replace('/', '.');
            try {
                Language lang = Language.getInstance();
                if (lang.has(key)) return lang.getOrDefault(key);
            } catch (Throwable ignored) {
            }
        }
        return prettify(path(id));
    }

    public static Map<String, Item> itemsById() {
        Map<String, Item> map = new HashMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // When two items share an id, the one iterated later replaces the earlier entry.
            map.put(itemId(item), item);
        }
        return map;
    }

    public static String lower(String s) {
        // Maps null to the empty string, and Locale.ROOT keeps the lowercasing independent of the
        // default locale.
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    // Имя профиля через рефлексию: метод name() или getName(); null, если
    // ни один не дал значения.
    public static String profileName(Object profile) {
        if (profile == null) return null;
        // name() is tried before getName(), and a method returning null moves on to the next one.
        // getMethod only finds public methods, and exceptions thrown inside the invoked method
        // arrive wrapped as reflective exceptions and are swallowed.
        for (String m : new String[]{"name", "getName"}) {
            try {
                Method method = profile.getClass().getMethod(m);
                Object v = method.invoke(profile);
                if (v == null) continue;
                return v.toString();
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }
}
