/*
 * Imitates a player with a name and a level.
 */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player. */
public class Player extends Entity {
    public Player(String name, Level level) {
        super(name, level);
    }
}
