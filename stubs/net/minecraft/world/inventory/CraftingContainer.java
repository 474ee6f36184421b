// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** The input grid of a crafting screen. */
public interface CraftingContainer extends Container {
}
