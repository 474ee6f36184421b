/*
 * Applies the same before/after furnace logging to a target named by string, whose tick method
 * takes a `Level` instead of a `ServerLevel`. The head injection snapshots the furnace contents
 * onto a thread-local stack. The return injection pops that snapshot and logs the change with the
 * "#furnace" tag. Logging happens only when the level is a server level.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.class_2609", remap = false)
public abstract class AbstractFurnaceBlockEntity_v1_21Mixin {

    /**
     * This stack belongs to this mixin alone, and it pairs pushes and pops the same way as the
     * other furnace mixin.
     */
    @Unique
    private static final ThreadLocal<Deque<List<FabricContainerEvents.AutomationItem>>> coreprotect$furnaceBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "method_31651(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_2609;)V", at = @At("HEAD"), remap = false)
    private static void coreprotect$captureFurnaceBefore(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        // The snapshot is pushed whatever the level type, so the pop on return always has a
        // matching entry even when nothing gets logged.
        coreprotect$furnaceBefore.get().push(FabricContainerEvents.snapshotAutomationItems(furnace));
    }

    @Inject(method = "method_31651(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_2609;)V", at = @At("RETURN"), remap = false)
    private static void coreprotect$recordFurnaceChange(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        Deque<List<FabricContainerEvents.AutomationItem>> snapshots = coreprotect$furnaceBefore.get();
        List<FabricContainerEvents.AutomationItem> before = snapshots.isEmpty() ? List.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            // Clearing the thread-local once the stack is empty stops an empty deque from staying
            // on each ticking thread.
            coreprotect$furnaceBefore.remove();
        }
        // `logAutomatedContainerChange` takes a `ServerLevel`, so any other `Level` is popped but
        // not logged.
        if (level instanceof ServerLevel serverLevel) {
            FabricContainerEvents.logAutomatedContainerChange(serverLevel, pos, state, furnace, "#furnace", before);
        }
    }

}
