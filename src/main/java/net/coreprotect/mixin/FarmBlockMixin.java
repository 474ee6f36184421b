package net.coreprotect.mixin;

import net.coreprotect.event.FabricBlockEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Farmland trampling: fallOn turns trampled farmland to dirt through turnToDirt (which drying
 * farmland also uses, with no entity).
 */
@Mixin(FarmBlock.class)
public abstract class FarmBlockMixin {

    /**
     * At HEAD the farmland and the crop above it are still in place. logFarmlandTrample logs only
     * players.
     */
    @Inject(method = "turnToDirt", at = @At("HEAD"))
    private static void coreprotect$logFarmlandTrample(Entity entity, BlockState state, Level level, BlockPos pos, CallbackInfo ci) {
        FabricBlockEvents.logFarmlandTrample(entity, state, level, pos);
    }
}
