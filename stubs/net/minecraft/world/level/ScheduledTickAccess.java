// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level;

/** Marker for levels that can schedule block ticks (no ticks are run here). */
public interface ScheduledTickAccess {
}
