/*
 * Logs flower pot changes made by a player by comparing the block state passed into each
 * interaction with the state at the same position after it returns. The item-use hook and the
 * empty-hand hook both hand their state argument to one shared helper. The helper logs only on a
 * server level and only when the two states differ.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricBlockEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FlowerPotBlock.class)
public abstract class FlowerPotBlockMixin {

    @Inject(method = "useItemOn", at = @At("RETURN"))
    private void coreprotect$logPottedPlantPlace(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
        coreprotect$logFlowerPotChange(state, level, pos, player);
    }

    @Inject(method = "useWithoutItem", at = @At("RETURN"))
    private void coreprotect$logPottedPlantRemove(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
        coreprotect$logFlowerPotChange(state, level, pos, player);
    }

    /**
     * The state argument is the state from when the interaction began, so any change the call made
     * shows up against a fresh read of the position.
     */
    private static void coreprotect$logFlowerPotChange(BlockState before, Level level, BlockPos pos, Player player) {
        if (!(level instanceof ServerLevel) || pos == null || before == null) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        BlockState after = serverLevel.getBlockState(pos);
        // A refused or no-op interaction leaves the state equal, so nothing is logged.
        if (!before.equals(after)) {
            FabricBlockEvents.logFlowerPotChange(serverLevel, player, pos, before, after);
        }
    }
}
