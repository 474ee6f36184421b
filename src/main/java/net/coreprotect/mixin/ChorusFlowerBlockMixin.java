/*
 * A randomTick on a chorus flower is bracketed by two hooks on the same thread. HEAD records the
 * five positions it can grow into and pushes that snapshot onto a thread-local stack. RETURN pops
 * it, rereads each position and logs every one whose state changed, with pos as the source. The
 * pairing relies on each HEAD being followed by its own RETURN in last-in, first-out order.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.ChorusFlowerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Chorus growth: randomTick grows the flower at pos into the block above it or branches into the
 * four blocks beside it.
 */
@Mixin(ChorusFlowerBlock.class)
public abstract class ChorusFlowerBlockMixin {

    /**
     * A per-thread stack, so each RETURN pops the snapshot its own HEAD pushed.
     */
    @Unique
    private static final ThreadLocal<Deque<Map<BlockPos, BlockState>>> coreprotect$chorusBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "randomTick", at = @At("HEAD"))
    private void coreprotect$captureChorusBefore(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        // Insertion order is kept, so changes are logged above first, then the sides in
        // Direction.Plane.HORIZONTAL order.
        Map<BlockPos, BlockState> before = new LinkedHashMap<>();
        BlockPos above = pos.above();
        before.put(above, level.getBlockState(above));
        // The four horizontal directions bring the map to five entries.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(direction);
            before.put(side, level.getBlockState(side));
        }
        coreprotect$chorusBefore.get().push(before);
    }

    /**
     * Each growth position is compared with its HEAD state; logChorusGrowthChange ignores an
     * unchanged one.
     */
    @Inject(method = "randomTick", at = @At("RETURN"))
    private void coreprotect$logChorusGrowth(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        Deque<Map<BlockPos, BlockState>> snapshots = coreprotect$chorusBefore.get();
        // With no snapshot the empty map makes the loop below log nothing.
        Map<BlockPos, BlockState> before = snapshots.isEmpty() ? Map.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            // Clearing the ThreadLocal once drained leaves no empty deque held by the thread.
            coreprotect$chorusBefore.remove();
        }
        for (Map.Entry<BlockPos, BlockState> entry : before.entrySet()) {
            BlockState after = level.getBlockState(entry.getKey());
            // For example, an upward growth changes only the above entry, so exactly one call is
            // made.
            if (!after.equals(entry.getValue())) {
                // pos is the flower that grew; entry.getKey() is the block that changed.
                FabricEnvironmentalEvents.logChorusGrowthChange(level, pos, entry.getKey(), entry.getValue(), after);
            }
        }
    }
}
