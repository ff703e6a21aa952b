package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: a {@code namespace:path} id. */
public record ResourceLocation(String namespace, String path) {

    /** {@code "stone"} is {@code minecraft:stone}. */
    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, i), id.substring(i + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
