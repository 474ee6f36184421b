/*
 * Same logging as the 1.21.0–1.21.1 variant, but the plugin enables it only for 1.21.2 through
 * 1.21.4, and it targets net.minecraft.class_2357$15. The crop bonemeal call records a
 * "#dispenser" interaction and then delegates to FabricBonemealEvents. The water-plant call
 * delegates directly. Both calls use intermediary names with remapping off.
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

@Mixin(targets = "net.minecraft.class_2357$15", remap = false)
public abstract class DispenserBonemealBehavior_v1_21_2Mixin {

    /**
     * The captured BlockSource follows the Operation parameter as the wrapped method's own
     * argument and is not read here.
     */
    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7720(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;)Z", remap = false), remap = false)
    private boolean coreprotect$logDispenserCropBonemeal(ItemStack stack, Level level, BlockPos pos, Operation<Boolean> original, BlockSource source) {
        if (level instanceof ServerLevel serverLevel) {
            // The interaction is stored before the bonemeal runs, and only for server levels.
            RedstoneInteractionCache.record(FabricWorlds.name(serverLevel), pos.getX(), pos.getY(), pos.getZ(), "#dispenser");
        }
        // Passing the original call as a supplier leaves it to applyCropBonemeal whether the
        // vanilla bonemeal runs; its boolean result flows back to the behavior.
        return FabricBonemealEvents.applyCropBonemeal(stack, level, pos, "#dispenser", () -> original.call(stack, level, pos));
    }

    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7719(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;)Z", remap = false), remap = false)
    private boolean coreprotect$logDispenserWaterPlantBonemeal(ItemStack stack, Level level, BlockPos pos, Direction direction, Operation<Boolean> original, BlockSource source) {
        // No redstone interaction is recorded on this path; stack, level, pos and direction reach
        // the original call unchanged.
        return FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, pos, direction, "#dispenser", () -> original.call(stack, level, pos, direction));
    }
}
