package net.minecraft.stats;

/** Stand-in for Minecraft's StatType: a family of statistics, one per value. */
public final class StatType<T> {
    /**
     * A new Stat each call; Minecraft caches one per value.
     */
    public Stat<T> get(T value) {
        return new Stat<>(this, value);
    }
}
