/*
 * Compares the state returned by `updateShape` with the incoming state and logs a block form when
 * they differ. The log goes to `logBlockForm` with the old and new states, and only when the level
 * reader is a server level.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Logs block forms when a neighbour update changes a concrete powder block's state.
 */
@Mixin(ConcretePowderBlock.class)
public abstract class ConcretePowderUpdateShape_v1_21_11Mixin {

    /**
     * Injecting at RETURN means `cir` already holds the state that vanilla computed.
     */
    @Inject(method = "updateShape", at = @At("RETURN"))
    private void coreprotect$logNeighborForm(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random, CallbackInfoReturnable<BlockState> cir) {
        BlockState after = cir.getReturnValue();
        // A null result or an equal state means nothing changed, so nothing is logged.
        if (after == null || after.equals(state)) {
            return;
        }
        // `updateShape` only receives a `LevelReader`, which may not be a server level, so other
        // readers are skipped.
        if (level instanceof ServerLevel serverLevel) {
            FabricEnvironmentalEvents.logBlockForm(serverLevel, pos, state, after);
        }
    }

}
