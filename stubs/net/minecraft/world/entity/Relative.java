// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.entity;

/** A teleport component given relative to the current value instead of absolute. */
public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT;
}
