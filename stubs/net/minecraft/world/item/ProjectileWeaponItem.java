// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

/** A bow-like item that shoots projectiles. */
public abstract class ProjectileWeaponItem extends Item {
}
