/*
 * Records what a crafter's tick changes. Each serverTick snapshots the crafter's items at its
 * start and, at its end, logs the change against that snapshot under "#crafter". Snapshots sit in
 * a per-thread stack, pushed at HEAD and popped at RETURN, so a tick nested inside another on the
 * same thread pairs with its own snapshot.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.CrafterBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CrafterBlockEntity.class)
public abstract class CrafterBlockEntityMixin {

    /**
     * One deque per thread; it is created on first get and removed once it empties.
     */
    @Unique
    private static final ThreadLocal<Deque<List<FabricContainerEvents.AutomationItem>>> coreprotect$crafterBefore =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void coreprotect$captureCrafterBefore(Level level, BlockPos pos, BlockState state, CrafterBlockEntity crafter, CallbackInfo ci) {
        coreprotect$crafterBefore.get().push(FabricContainerEvents.snapshotAutomationItems(crafter));
    }

    @Inject(method = "serverTick", at = @At("RETURN"))
    private static void coreprotect$recordCrafterChange(Level level, BlockPos pos, BlockState state, CrafterBlockEntity crafter, CallbackInfo ci) {
        Deque<List<FabricContainerEvents.AutomationItem>> snapshots = coreprotect$crafterBefore.get();
        // An empty deque yields an empty before-list instead of pop throwing.
        List<FabricContainerEvents.AutomationItem> before = snapshots.isEmpty() ? List.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            // Dropping the thread-local after the last snapshot is consumed leaves no deque held
            // by the thread between ticks.
            coreprotect$crafterBefore.remove();
        }
        // The snapshot is popped even for non-server levels, which keeps pushes and pops balanced;
        // only server levels are logged.
        if (level instanceof ServerLevel serverLevel) {
            FabricContainerEvents.logAutomatedContainerChange(serverLevel, pos, state, crafter, "#crafter", before);
        }
    }
}
