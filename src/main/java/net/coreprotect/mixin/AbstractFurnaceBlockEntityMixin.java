/*
 * Logs furnace inventory changes made during a server tick. At the head of the static
 * `serverTick`, the furnace contents are snapshotted and pushed onto a thread-local stack. At
 * return, that snapshot is popped and passed as the "before" state to
 * `logAutomatedContainerChange` with the "#furnace" tag. The stack keeps nested ticks on one
 * thread paired with their own snapshots.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class AbstractFurnaceBlockEntityMixin {

    /**
     * The per-thread deque is used as a stack: `push` and `pop` both work on its head.
     */
    @Unique
    private static final ThreadLocal<Deque<List<FabricContainerEvents.AutomationItem>>> coreprotect$furnaceBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void coreprotect$captureFurnaceBefore(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        // The push happens before vanilla tick logic runs, so the snapshot holds the contents as
        // they were before the tick.
        coreprotect$furnaceBefore.get().push(FabricContainerEvents.snapshotAutomationItems(furnace));
    }

    @Inject(method = "serverTick", at = @At("RETURN"))
    private static void coreprotect$recordFurnaceChange(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        Deque<List<FabricContainerEvents.AutomationItem>> snapshots = coreprotect$furnaceBefore.get();
        // With no snapshot pushed, the change is logged against an empty before list.
        List<FabricContainerEvents.AutomationItem> before = snapshots.isEmpty() ? List.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            // Removing the thread-local frees per-thread storage after the outermost tick; the
            // next `get` creates a new `ArrayDeque` through `withInitial`.
            coreprotect$furnaceBefore.remove();
        }
        FabricContainerEvents.logAutomatedContainerChange(level, pos, state, furnace, "#furnace", before);
    }

}
