package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's ItemStack; {@code m_…} are the 1.20.1 names of the same members. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Stacks have no count here, so only air makes a stack empty.
     */
    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public Component getHoverName() {
        return Component.translatable(item.getDescriptionId());
    }

    public Item m_41720_() {
        return getItem();
    }

    public boolean m_41619_() {
        return isEmpty();
    }
}
