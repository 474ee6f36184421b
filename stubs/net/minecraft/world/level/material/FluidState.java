// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.material;

import java.util.Objects;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid with an amount (1..8; 8 for a source) and a falling flag. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null, 0, false);

    private final Fluid fluid;
    private final int amount;
    private final boolean falling;

    public FluidState(Fluid fluid, int amount, boolean falling) {
        this.fluid = fluid;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return fluid == null ? Fluids.EMPTY : fluid;
    }

    public boolean isEmpty() {
        return getType() == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && getType().isSourceFluid();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    /** The block state this fluid would be as a block: the liquid block with its level, or air. */
    public BlockState createLegacyBlock() {
        BlockState state = getType().legacyBlock().defaultBlockState();
        if (isEmpty() || !state.hasProperty(LiquidBlock.LEVEL)) {
            return state;
        }
        int level = isSource() ? 0 : (falling ? 8 : Math.max(1, 8 - amount));
        return state.setValue(LiquidBlock.LEVEL, level);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidState state && state.getType() == getType() && state.getAmount() == getAmount()
                && state.falling == falling;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getAmount(), falling);
    }

    @Override
    public String toString() {
        return "FluidState{" + getType() + ", amount=" + getAmount() + (falling ? ", falling" : "") + "}";
    }
}
