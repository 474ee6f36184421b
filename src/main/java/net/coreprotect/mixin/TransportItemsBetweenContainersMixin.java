/*
 * Logs container contents moved by copper golems through TransportItemsBetweenContainers. Before
 * pickUpItems and putDownItem, the container's items are pushed as a snapshot onto a per-thread
 * stack. After each call, the snapshot is popped and handed to logAutomatedContainerChange with
 * the actor "#copper_golem". Pickup and put-down share one capture and one log helper. The stack
 * keeps nested calls on the same thread paired.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.TransportItemsBetweenContainers;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TransportItemsBetweenContainers.class)
public abstract class TransportItemsBetweenContainersMixin {

    /**
     * Per-thread stack of item snapshots, one entry per HEAD hook that has not yet reached its
     * RETURN.
     */
    @Unique
    private static final ThreadLocal<Deque<List<FabricContainerEvents.AutomationItem>>> coreprotect$copperGolemBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "pickUpItems", at = @At("HEAD"))
    private void coreprotect$captureCopperGolemPickup(PathfinderMob mob, Container container, CallbackInfo ci) {
        // Pickup and put-down both use the same capture, so both directions are logged by one
        // comparison.
        coreprotect$captureCopperGolemContainer(mob, container);
    }

    @Inject(method = "pickUpItems", at = @At("RETURN"))
    private void coreprotect$logCopperGolemPickup(PathfinderMob mob, Container container, CallbackInfo ci) {
        coreprotect$logCopperGolemContainer(mob, container);
    }

    @Inject(method = "putDownItem", at = @At("HEAD"))
    private void coreprotect$captureCopperGolemDrop(PathfinderMob mob, Container container, CallbackInfo ci) {
        coreprotect$captureCopperGolemContainer(mob, container);
    }

    @Inject(method = "putDownItem", at = @At("RETURN"))
    private void coreprotect$logCopperGolemDrop(PathfinderMob mob, Container container, CallbackInfo ci) {
        coreprotect$logCopperGolemContainer(mob, container);
    }

    @Unique
    private static void coreprotect$captureCopperGolemContainer(PathfinderMob mob, Container container) {
        // Always push so every HEAD capture is matched by a pop at RETURN
        if (!(mob instanceof CopperGolem) || container == null) {
            // Mobs that are not copper golems, and null containers, get an empty list, so no items
            // are read.
            coreprotect$copperGolemBefore.get().push(List.of());
            return;
        }

        // The snapshot records the items present before the golem takes or adds any.
        coreprotect$copperGolemBefore.get().push(FabricContainerEvents.snapshotAutomationItems(container));
    }

    @Unique
    private static void coreprotect$logCopperGolemContainer(PathfinderMob mob, Container container) {
        Deque<List<FabricContainerEvents.AutomationItem>> snapshots = coreprotect$copperGolemBefore.get();
        // An empty stack gives an empty list instead of the NoSuchElementException that pop would
        // throw.
        List<FabricContainerEvents.AutomationItem> before = snapshots.isEmpty() ? List.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            // The thread-local is removed once no snapshots remain, so idle threads keep no deque.
            coreprotect$copperGolemBefore.remove();
        }

        // Logging needs a position and a level, so it is limited to golems working on containers
        // that are block entities attached to a level. The pop above has already run, so the stack
        // stays balanced on every path.
        if (!(mob instanceof CopperGolem) || !(container instanceof BlockEntity blockEntity) || !blockEntity.hasLevel()) {
            return;
        }

        Level level = blockEntity.getLevel();
        if (level instanceof ServerLevel serverLevel) {
            BlockPos pos = blockEntity.getBlockPos();
            // The current block state at the container's position is passed to the logger with the
            // before-snapshot. The logger compares that snapshot with the container's present
            // contents.
            BlockState state = serverLevel.getBlockState(pos);
            FabricContainerEvents.logAutomatedContainerChange(serverLevel, pos, state, container, "#copper_golem", before);
        }
    }
}
