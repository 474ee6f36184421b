/*
 * Logs falling blocks at both ends of their flight, on server levels only. The static hook on
 * fall's return takes the spawned entity from the return value, records the spawn with the
 * entity's UUID and then logs the break at the source position. The tick hook waits until the
 * entity is no longer alive. It then logs a place at the entity's current block position, passing
 * the same UUID, but only if the block found there is the one the entity carried.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.coreprotect.fabric.McBridge;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures the falling block lifecycle: {@code fall} logs the break of the block
 * that turned into a falling entity, and the entity's removal on landing is
 * detected at the end of {@code tick}, where the placed block is logged.
 */
@Mixin(FallingBlockEntity.class)
public abstract class FallingBlockEntityMixin {

    @Inject(method = "fall", at = @At("RETURN"))
    private static void coreprotect$logFallingBlockBreak(Level level, BlockPos blockPos, BlockState state, CallbackInfoReturnable<FallingBlockEntity> cir) {
        FallingBlockEntity entity = cir.getReturnValue();
        // A null return means no entity was spawned, so neither the spawn nor the break is
        // recorded.
        if (entity != null && level instanceof ServerLevel) {
            FabricEnvironmentalEvents.captureFallingBlockSpawn((ServerLevel) level, blockPos, state, entity.getUUID());
            FabricEnvironmentalEvents.logFallingBlockBreak((ServerLevel) level, blockPos, state);
        }
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void coreprotect$logFallingBlockPlace(CallbackInfo ci) {
        FallingBlockEntity entity = (FallingBlockEntity) (Object) this;
        if (entity.isAlive() || !(McBridge.level(entity) instanceof ServerLevel)) {
            return;
        }

        ServerLevel level = (ServerLevel) McBridge.level(entity);
        BlockPos blockPos = entity.blockPosition();
        BlockState placed = level.getBlockState(blockPos);
        // Compares blocks, not full states; if the landing spot holds any other block, nothing is
        // logged.
        if (placed.is(entity.getBlockState().getBlock())) {
            FabricEnvironmentalEvents.logFallingBlockPlace(level, blockPos, placed, entity.getUUID());
        }
    }
}
