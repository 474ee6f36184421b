package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hopper transfers: addItem(source, destination, stack, side) moves one stack between containers
 * (hopper pushes and pulls, droppers feeding a container) and returns what did not fit;
 * addItem(container, itemEntity) picks up an item entity.
 */
@Mixin(HopperBlockEntity.class)
public abstract class HopperBlockEntityMixin {

    /**
     * Per-thread stacks, so the nested addItem that a pickup makes pairs each RETURN with its own
     * HEAD copy.
     */
    @Unique
    private static final ThreadLocal<Deque<ItemStack>> coreprotect$moveBefore = ThreadLocal.withInitial(ArrayDeque::new);
    @Unique
    private static final ThreadLocal<Deque<ItemStack>> coreprotect$pickupBefore = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Copied at HEAD: addItem shrinks the given stack or puts that very object into the
     * destination, so it no longer shows the count that was offered.
     */
    @Inject(method = "addItem(Lnet/minecraft/world/Container;Lnet/minecraft/world/Container;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/core/Direction;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"))
    private static void coreprotect$captureMoveBefore(Container source, Container destination, ItemStack stack, Direction side, CallbackInfoReturnable<ItemStack> cir) {
        coreprotect$moveBefore.get().push(stack == null ? ItemStack.EMPTY : stack.copy());
    }

    /**
     * The returned stack is what stayed behind, so before minus it is what moved. A null source
     * (the pickup path) is ignored by logHopperMove.
     */
    @Inject(method = "addItem(Lnet/minecraft/world/Container;Lnet/minecraft/world/Container;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/core/Direction;)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"))
    private static void coreprotect$logMove(Container source, Container destination, ItemStack stack, Direction side, CallbackInfoReturnable<ItemStack> cir) {
        Deque<ItemStack> snapshots = coreprotect$moveBefore.get();
        ItemStack before = snapshots.isEmpty() ? ItemStack.EMPTY : snapshots.pop();
        if (snapshots.isEmpty()) {
            coreprotect$moveBefore.remove();
        }
        FabricContainerEvents.logHopperMove(source, destination, before, cir.getReturnValue());
    }

    @Inject(method = "addItem(Lnet/minecraft/world/Container;Lnet/minecraft/world/entity/item/ItemEntity;)Z", at = @At("HEAD"))
    private static void coreprotect$capturePickupBefore(Container container, ItemEntity itemEntity, CallbackInfoReturnable<Boolean> cir) {
        coreprotect$pickupBefore.get().push(itemEntity == null ? ItemStack.EMPTY : itemEntity.getItem().copy());
    }

    /**
     * At RETURN the item entity holds what was left (empty when all of it was taken).
     */
    @Inject(method = "addItem(Lnet/minecraft/world/Container;Lnet/minecraft/world/entity/item/ItemEntity;)Z", at = @At("RETURN"))
    private static void coreprotect$logPickup(Container container, ItemEntity itemEntity, CallbackInfoReturnable<Boolean> cir) {
        Deque<ItemStack> snapshots = coreprotect$pickupBefore.get();
        ItemStack before = snapshots.isEmpty() ? ItemStack.EMPTY : snapshots.pop();
        if (snapshots.isEmpty()) {
            coreprotect$pickupBefore.remove();
        }
        FabricContainerEvents.logHopperItemPickup(container, itemEntity, before);
    }
}
