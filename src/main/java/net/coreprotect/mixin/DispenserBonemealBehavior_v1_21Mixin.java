/*
 * Logs bonemeal used by a dispenser; the plugin enables this variant only for 1.21.0 and 1.21.1.
 * It targets net.minecraft.class_2357$18 by its intermediary name with remapping off and wraps two
 * calls inside method_10135. The crop call first notes a "#dispenser" redstone interaction at the
 * target position. Both calls then go through FabricBonemealEvents, which receives the original
 * call as a supplier.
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

@Mixin(targets = "net.minecraft.class_2357$18", remap = false)
public abstract class DispenserBonemealBehavior_v1_21Mixin {

    /**
     * The trailing BlockSource is the wrapped method's own argument, which MixinExtras captures
     * after the wrapped call's arguments; it is not used here.
     */
    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7720(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;)Z", remap = false), remap = false)
    private boolean coreprotect$logDispenserCropBonemeal(ItemStack stack, Level level, BlockPos pos, Operation<Boolean> original, BlockSource source) {
        if (level instanceof ServerLevel serverLevel) {
            // Recorded only on server levels, and before the bonemeal is applied.
            RedstoneInteractionCache.record(FabricWorlds.name(serverLevel), pos.getX(), pos.getY(), pos.getZ(), "#dispenser");
        }
        // The original call runs only through the supplier, so applyCropBonemeal decides whether
        // and when it happens; the boolean returned here is what the behavior receives.
        return FabricBonemealEvents.applyCropBonemeal(stack, level, pos, "#dispenser", () -> original.call(stack, level, pos));
    }

    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7719(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;)Z", remap = false), remap = false)
    private boolean coreprotect$logDispenserWaterPlantBonemeal(ItemStack stack, Level level, BlockPos pos, Direction direction, Operation<Boolean> original, BlockSource source) {
        // Unlike the crop path, nothing is recorded in RedstoneInteractionCache; the direction is
        // passed both to the event handler and to the original call.
        return FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, pos, direction, "#dispenser", () -> original.call(stack, level, pos, direction));
    }
}
