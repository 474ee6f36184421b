// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server.permissions;

/** A permission that a source holds when its permission level is at least requiredLevel. */
public record Permission(String id, int requiredLevel) {
}
