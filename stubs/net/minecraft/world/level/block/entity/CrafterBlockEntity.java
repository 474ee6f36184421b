// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.level.block.state.BlockState;

/** The 3x3 grid of a crafter. */
public class CrafterBlockEntity extends RandomizableContainerBlockEntity implements CraftingContainer {
    public CrafterBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 9);
    }
}
