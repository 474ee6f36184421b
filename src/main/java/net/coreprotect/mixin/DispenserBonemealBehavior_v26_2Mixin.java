/*
 * Credits dispenser bone meal to "#dispenser" on 26.2 and up, where the behaviour sits at
 * anonymous index $13. The two growth calls in execute are wrapped the same way as at $14. The
 * crop path records a redstone interaction at the target before the deferred growCrop reaches
 * FabricBonemealEvents. The water-plant path only passes its call on.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricBonemealEvents;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.util.RedstoneInteractionCache;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The bone meal behaviour is an anonymous class of DispenseItemBehavior, so it is named by string
 * (game names, index $13). The plugin enables this mixin on 26.2 and up.
 */
@Mixin(targets = "net.minecraft.core.dispenser.DispenseItemBehavior$13")
public abstract class DispenserBonemealBehavior_v26_2Mixin {

    /**
     * source is execute's BlockSource argument, captured after original. The boolean returned is
     * applyCropBonemeal's, which execute then uses.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/BoneMealItem;growCrop(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z"))
    private boolean coreprotect$logDispenserCropBonemeal(ItemStack stack, Level level, BlockPos pos, Operation<Boolean> original, BlockSource source) {
        // Only a ServerLevel can be named through FabricWorlds.name, so other levels skip the
        // cache record.
        if (level instanceof ServerLevel serverLevel) {
            // Keyed by world name and the target block's x, y and z, with "#dispenser" as the
            // actor.
            RedstoneInteractionCache.record(FabricWorlds.name(serverLevel), pos.getX(), pos.getY(), pos.getZ(), "#dispenser");
        }
        // original.call is deferred in a lambda, so the helper controls when growCrop runs around
        // its logging.
        return FabricBonemealEvents.applyCropBonemeal(stack, level, pos, "#dispenser", () -> original.call(stack, level, pos));
    }

    /**
     * This wraps growWaterPlant, which also gets the dispenser's facing direction.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/BoneMealItem;growWaterPlant(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/Direction;)Z"))
    private boolean coreprotect$logDispenserWaterPlantBonemeal(ItemStack stack, Level level, BlockPos pos, Direction direction, Operation<Boolean> original, BlockSource source) {
        // Here nothing is recorded in RedstoneInteractionCache; the direction and the deferred
        // growWaterPlant call go to the helper.
        return FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, pos, direction, "#dispenser", () -> original.call(stack, level, pos, direction));
    }
}
