package net.minecraft.stats;

/** Stand-in for Minecraft's Stat: one statistic of a type. */
public record Stat<T>(StatType<T> type, T value) {
}
