// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world;

/** The hand used for an interaction. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
