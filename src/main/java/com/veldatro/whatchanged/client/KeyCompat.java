package com.veldatro.whatchanged.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;

/**
 * Builds a {@link KeyMapping} across the two constructor shapes:
 *
 * <ul>
 *   <li>{@code KeyMapping(name, Type, code, String category)} with a raw category id.
 *   <li>{@code KeyMapping(name, Type, code, category object)}, where the category is
 *       built from an identifier.
 * </ul>
 *
 * <p>The category object is built reflectively and cached by mod id and path.
 */
public final class KeyCompat {

    /**
     * Read and written only inside the synchronized category(), which guards this plain HashMap.
     */
    private static final Map<String, Object> CATEGORIES = new HashMap<>();

    private KeyCompat() {
    }

    /**
     * Creates a key mapping bound to the default key.
     *
     * @param translationKey the key's translation key, eg. {@code key.whatchanged.open}
     * @param defaultKeyName the default key (eg. {@code key.keyboard.j})
     */
    public static KeyMapping create(String translationKey, String defaultKeyName,
            String modId, String categoryPath) {
        InputConstants.Key key = InputConstants.getKey(defaultKeyName);
        InputConstants.Type type = key.getType();
        int code = key.getValue();
        // Used only by the String-category constructor: mod whatchanged with path general gives
        // key.category.whatchanged.general.
        String legacyCategory = "key.category." + modId + "." + categoryPath;

        try {
            for (Constructor<?> c : KeyMapping.class.getConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                // Only four-argument constructors starting with (String, Type, int) qualify; the
                // first match is used, and its fourth parameter decides which category form to
                // pass.
                if (p.length != 4 || p[0] != String.class
                        || p[1] != InputConstants.Type.class || p[2] != int.class) {
                    continue;
                }
                if (p[3] == String.class) {
                    return (KeyMapping) c.newInstance(translationKey, type, code, legacyCategory);
                }
                return (KeyMapping) c.newInstance(translationKey, type, code,
                        category(p[3], modId, categoryPath));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create key mapping " + translationKey, e);
        }
        throw new IllegalStateException("No compatible KeyMapping constructor found");
    }

    /**
     * Builds (once) a category of {@code categoryType} through a static one-argument
     * factory, or else a one-argument constructor, taking an identifier.
     */
    private static synchronized Object category(Class<?> categoryType, String modId, String path)
            throws ReflectiveOperationException {
        String cacheKey = modId + ":" + path;
        Object cached = CATEGORIES.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        Object created = null;
        Method factory = null;
        for (Method m : categoryType.getDeclaredMethods()) {
            // Candidates are static, non-synthetic methods that return the category type from one
            // argument that is neither a String nor the category itself.
            if (m.isSynthetic() || !Modifier.isStatic(m.getModifiers())
                    || m.getReturnType() != categoryType || m.getParameterCount() != 1
                    || m.getParameterTypes()[0] == String.class
                    || m.getParameterTypes()[0] == categoryType) {
                continue;
            }
            // A public candidate always replaces the current pick, so with several public ones the
            // last seen wins; a non-public one is kept only until a public one appears.
            if (factory == null || Modifier.isPublic(m.getModifiers())) {
                factory = m;
            }
        }
        Class<?> idType = factory != null ? factory.getParameterTypes()[0] : null;
        if (idType == null) {
            for (Constructor<?> c : categoryType.getDeclaredConstructors()) {
                // Fallback to a one-argument, non-String constructor; if there are several, the
                // last one found sets the id type.
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0] != String.class) {
                    idType = c.getParameterTypes()[0];
                }
            }
        }
        // id stays null when there is no id type or no two-String factory on it, which ends in the
        // exception below.
        Object id = idType == null ? null : newId(idType, modId, path);

        if (factory != null && id != null) {
            // The chosen factory or constructor may be non-public, hence setAccessible.
            factory.setAccessible(true);
            created = factory.invoke(null, id);
        } else if (id != null) {
            Constructor<?> ctor = categoryType.getDeclaredConstructor(idType);
            ctor.setAccessible(true);
            created = ctor.newInstance(id);
        }
        if (created == null) {
            throw new IllegalStateException("Could not create key category " + cacheKey);
        }
        // Cached only after a successful creation, so a failure is tried again on the next call.
        CATEGORIES.put(cacheKey, created);
        return created;
    }

    /** Builds an identifier of the given class as {@code ns:path} through a public static
     * two-String factory; null when there is none. */
    private static Object newId(Class<?> idType, String ns, String path)
            throws ReflectiveOperationException {
        // getMethods lists public methods only, inherited ones included; the first one that
        // returns non-null is used.
        for (Method m : idType.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == idType
                    && m.getParameterCount() == 2
                    && m.getParameterTypes()[0] == String.class
                    && m.getParameterTypes()[1] == String.class) {
                Object v = m.invoke(null, ns, path);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
