package net.minecraft.stats;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's Stats: the statistics the mod reads. */
public final class Stats {
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>();

    private Stats() {
    }
}
