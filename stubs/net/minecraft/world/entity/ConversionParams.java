// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.entity;

/** How a mob conversion treats the old mob's equipment and loot pickup. */
public record ConversionParams(boolean keepEquipment, boolean preserveCanPickUpLoot) {
}
