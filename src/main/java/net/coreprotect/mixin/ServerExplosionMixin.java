/*
 * Attributes explosion effects to an actor. From explode's head to its return, the explosion's
 * direct source entity is registered through beginExplosionRemovals, so entity removals in between
 * can be credited to it. At the head of interactWithBlocks, the affected positions are logged as
 * breaks while those blocks still exist. The logger also gets the block state found at the
 * explosion's center.
 */
package net.coreprotect.mixin;

import java.util.List;

import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerExplosion.class)
public abstract class ServerExplosionMixin {

    @Inject(method = "explode", at = @At("HEAD"))
    private void coreprotect$beginExplosionEntityRemovals(CallbackInfoReturnable<Integer> cir) {
        ServerExplosion explosion = (ServerExplosion) (Object) this;
        // explosionActorFor turns the direct source entity into the actor name used for every
        // removal until endExplosionRemovals runs.
        FabricEntityEvents.beginExplosionRemovals(FabricEnvironmentalEvents.explosionActorFor(explosion.getDirectSourceEntity()));
    }

    @Inject(method = "explode", at = @At("RETURN"))
    private void coreprotect$endExplosionEntityRemovals(CallbackInfoReturnable<Integer> cir) {
        FabricEntityEvents.endExplosionRemovals();
    }

    @Inject(method = "interactWithBlocks", at = @At("HEAD"))
    private void coreprotect$logExplosionBreaks(List<BlockPos> positions, CallbackInfo ci) {
        ServerExplosion explosion = (ServerExplosion) (Object) this;
        Vec3 center = explosion.center();
        // BlockPos.containing floors each coordinate, so a center of (10.7, 64.2, -3.5) gives
        // block (10, 64, -4).
        BlockPos centerPos = BlockPos.containing(center.x, center.y, center.z);
        // The center block is read before interactWithBlocks runs, so it still reflects the world
        // as it was before this call's block changes.
        BlockState centerState = explosion.level().getBlockState(centerPos);
        FabricEnvironmentalEvents.logExplosionBreaks(explosion.level(), explosion.getDirectSourceEntity(), positions, centerState);
    }
}
