/*
 * Tracks each dispense from dispensers and droppers in three calls to FabricDispenseEvents, made
 * in order. At the start of dispenseFrom, the container's items and the block in front are
 * captured and passed to beginDispense. Next, the stack given to the dispense behavior goes to
 * captureDispensedItem. Finally, at return, completeDispense finishes the record. Both block
 * classes share these injections because both are listed in @Mixin.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricDispenseEvents;
import net.coreprotect.util.FacingProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({ DispenserBlock.class, DropperBlock.class })
public abstract class DispenserBlockMixin {

    @Inject(method = "dispenseFrom", at = @At("HEAD"))
    private void coreprotect$captureDispenseBefore(ServerLevel level, BlockState state, BlockPos pos, CallbackInfo ci) {
        // A null level or pos skips the lookup, which leaves items as the empty list.
        BlockEntity blockEntity = level == null || pos == null ? null : level.getBlockEntity(pos);
        List<FabricContainerEvents.AutomationItem> items = List.of();
        // Only block entities that are containers are snapshotted; anything else reports no items.
        if (blockEntity instanceof Container container) {
            items = FabricContainerEvents.snapshotAutomationItems(container);
        }

        // The block in the facing direction; null when it cannot be resolved.
        BlockPos targetPos = dispenseTarget(pos, state);
        // Read before the dispense happens, so it shows the target as it was before the behavior
        // acts on it.
        BlockState targetState = level == null || targetPos == null ? null : level.getBlockState(targetPos);

        FabricDispenseEvents.beginDispense(level, pos, state, items, targetPos, targetState);
    }

    @WrapOperation(method = "dispenseFrom", at = @At(value = "INVOKE", target = "Lnet/minecraft/core/dispenser/DispenseItemBehavior;dispense(Lnet/minecraft/core/dispenser/BlockSource;Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack coreprotect$captureDispensedItem(DispenseItemBehavior behavior, BlockSource source, ItemStack stack, Operation<ItemStack> original) {
        // Remember the stack handed to the behavior so the completion path can log it.
        FabricDispenseEvents.captureDispensedItem(stack);
        // The original behavior runs with the same arguments, and its result is returned
        // unchanged.
        return original.call(behavior, source, stack);
    }

    @Inject(method = "dispenseFrom", at = @At("RETURN"))
    private void coreprotect$recordDispenseChange(ServerLevel level, BlockState state, BlockPos pos, CallbackInfo ci) {
        // Injected at every return of dispenseFrom, including early ones, so each normal exit
        // pairs with the beginDispense call made at the head.
        FabricDispenseEvents.completeDispense(level, pos, state);
    }

    // Returns the position one block along the state's facing direction; for example, pos (10, 64,
    // 10) facing east gives (11, 64, 10). Returns null when pos, state or the facing cannot be
    // resolved. immutable() ensures the result is not a mutable position.
    private static BlockPos dispenseTarget(BlockPos pos, BlockState state) {
        if (pos == null || state == null) {
            return null;
        }

        Direction direction = FacingProperties.direction(state);
        return direction == null ? null : pos.relative(direction).immutable();
    }
}
