// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** A fluid kind: empty, water, flowing water, lava or flowing lava (see Fluids). */
public class Fluid {
    private final boolean source;
    private final Supplier<Fluid> sourceFluid;
    private final Supplier<Fluid> flowingFluid;
    private final Supplier<Block> legacyBlock;

    public Fluid(boolean source, Supplier<Fluid> sourceFluid, Supplier<Fluid> flowingFluid, Supplier<Block> legacyBlock) {
        this.source = source;
        this.sourceFluid = sourceFluid;
        this.flowingFluid = flowingFluid;
        this.legacyBlock = legacyBlock;
    }

    public boolean isEmpty() {
        return this == Fluids.EMPTY;
    }

    /** True for the still (source) variant. */
    public boolean isSourceFluid() {
        return source;
    }

    public Fluid getSource() {
        return sourceFluid.get();
    }

    public Fluid getFlowing() {
        return flowingFluid.get();
    }

    /** The block that holds this fluid (water, lava, or air for the empty fluid). */
    public Block legacyBlock() {
        return legacyBlock.get();
    }

    public FluidState defaultFluidState() {
        return isEmpty() ? FluidState.EMPTY : new FluidState(this, source ? 8 : 7, false);
    }

    /** A full source state of this fluid. */
    public FluidState getSource(boolean falling) {
        return new FluidState(getSource(), 8, falling);
    }

    /** A flowing state with amount 1..8. */
    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(getFlowing(), amount, falling);
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.FLUID.getKey(this);
        return "Fluid{" + (id == null ? "unregistered" : id) + "}";
    }
}
