/*
 * Both growth calls that useOn makes are replaced by calls into FabricBonemealEvents, which
 * receive the stack, level, position, the player from the use context and a supplier that performs
 * the original call. Whatever the apply method returns is what useOn sees as the growth result, so
 * that method decides when the real growth runs relative to its logging. Each wrapper keeps the
 * exact arguments of the call it replaces, so the game's own behaviour is reached only through the
 * supplier.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricBonemealEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Bone meal used on a block by a player: both growth calls of useOn run through the bone meal
 * events, with the player taken from the use context.
 */
@Mixin(BoneMealItem.class)
public abstract class BoneMealItemMixin {

    @WrapOperation(method = "useOn", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/BoneMealItem;growCrop(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z"))
    private boolean coreprotect$logCropBonemeal(ItemStack stack, Level level, BlockPos pos, Operation<Boolean> original, UseOnContext context) {
        // The original is handed over unrun; useOn gets applyCropBonemeal's boolean in place of
        // growCrop's.
        return FabricBonemealEvents.applyCropBonemeal(stack, level, pos, context.getPlayer(), () -> original.call(stack, level, pos));
    }

    @WrapOperation(method = "useOn", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/BoneMealItem;growWaterPlant(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/Direction;)Z"))
    private boolean coreprotect$logWaterPlantBonemeal(ItemStack stack, Level level, BlockPos pos, Direction direction, Operation<Boolean> original, UseOnContext context) {
        // direction, the face that was clicked, goes both to the event and unchanged into the
        // original growWaterPlant call.
        return FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, pos, direction, context.getPlayer(),
                () -> original.call(stack, level, pos, direction));
    }
}
