/*
 * Records huge-mushroom growth from MushroomBlock.growMushroom. The HEAD hook snapshots nearby
 * block states and pushes them on a per-thread stack. The RETURN hook pops that snapshot and hands
 * it to FabricEnvironmentalEvents.logMushroomGrowthChanges, which compares it with the world
 * afterward. Because it is a stack, each RETURN pairs with the most recent HEAD on the same
 * thread, so a nested growMushroom call pops its own snapshot first.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import net.coreprotect.event.FabricBonemealEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MushroomBlock.class)
public abstract class MushroomBlockMixin {

    @Unique
    private static final ThreadLocal<Deque<Map<BlockPos, BlockState>>> coreprotect$mushroomBefore =
            ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Snapshot the area around the mushroom before growMushroom may place a huge mushroom there.
     */
    @Inject(method = "growMushroom", at = @At("HEAD"))
    private void coreprotect$captureMushroomBefore(ServerLevel level, BlockPos pos, BlockState state, RandomSource random, CallbackInfoReturnable<Boolean> cir) {
        coreprotect$mushroomBefore.get().push(
                FabricEnvironmentalEvents.snapshotBlockArea(level, pos, 8, 1, 12));
    }

    @Inject(method = "growMushroom", at = @At("RETURN"))
    private void coreprotect$recordMushroomGrowth(ServerLevel level, BlockPos pos, BlockState state, RandomSource random, CallbackInfoReturnable<Boolean> cir) {
        Deque<Map<BlockPos, BlockState>> pending = coreprotect$mushroomBefore.get();
        // The pop happens before the checks below, so every HEAD push is consumed even when
        // nothing is logged. If there is no matching push, the comparison starts from an empty
        // map.
        Map<BlockPos, BlockState> before = pending.isEmpty() ? Map.of() : pending.pop();
        if (pending.isEmpty()) {
            coreprotect$mushroomBefore.remove();
        }
        // A false return value means no growth took place, and growth is also skipped while
        // isApplyingBonemeal() reports true.
        if (!cir.getReturnValueZ() || FabricBonemealEvents.isApplyingBonemeal()) {
            return;
        }
        FabricEnvironmentalEvents.logMushroomGrowthChanges(level, pos, before);
    }
}
