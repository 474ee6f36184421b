// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/** A fluid that spreads (water, lava). */
public abstract class FlowingFluid extends Fluid {
    protected FlowingFluid(boolean source, Supplier<Fluid> sourceFluid, Supplier<Fluid> flowingFluid, Supplier<Block> legacyBlock) {
        super(source, sourceFluid, flowingFluid, legacyBlock);
    }
}
