/*
 * Holds only eleven of the vanilla items, each from Item.of with its minecraft id.
 */
package net.minecraft.world.item;

/** Stand-in for Minecraft's Items: the items the mod names. */
public final class Items {
    public static final Item AIR = Item.of("minecraft:air");
    public static final Item ANVIL = Item.of("minecraft:anvil");
    public static final Item BARRIER = Item.of("minecraft:barrier");
    public static final Item BOOK = Item.of("minecraft:book");
    public static final Item CHEST = Item.of("minecraft:chest");
    public static final Item DEAD_BUSH = Item.of("minecraft:dead_bush");
    public static final Item ENCHANTED_BOOK = Item.of("minecraft:enchanted_book");
    public static final Item END_PORTAL_FRAME = Item.of("minecraft:end_portal_frame");
    public static final Item GRASS_BLOCK = Item.of("minecraft:grass_block");
    public static final Item OAK_SAPLING = Item.of("minecraft:oak_sapling");
    public static final Item PAPER = Item.of("minecraft:paper");

    private Items() {
    }
}
