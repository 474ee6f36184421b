// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public class DispenserBlockEntity extends BlockEntity implements Container {
}
