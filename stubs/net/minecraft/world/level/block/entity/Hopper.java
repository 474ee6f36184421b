// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

/** Something that moves items like a hopper (a hopper block or a hopper minecart). */
public interface Hopper extends Container {
    double getLevelX();

    double getLevelY();

    double getLevelZ();
}
