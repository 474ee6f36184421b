// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.inventory;

/** How a player clicked a menu slot. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP
}
