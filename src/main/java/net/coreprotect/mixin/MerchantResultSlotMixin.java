/*
 * Logs a completed villager trade as items sold and items bought. onQuickCraft stores a copy of
 * the stack and the amount it was given in two fields. onTake at HEAD reads the active offer,
 * works out the bought stack, checks that the input slots satisfy the offer in either order, and
 * scales the offer's costs by the number of trades. The quick-trade fields are cleared on each
 * path past the server-player check.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Attributes a villager trade at the merchant result slot.
 *
 * When the result is taken, the taken stack is logged as bought and the active
 * offer's costs, scaled by the number of trades, are logged as sold.
 */
@Mixin(MerchantResultSlot.class)
public abstract class MerchantResultSlotMixin {

    @Shadow
    @Final
    private MerchantContainer slots;

    @Shadow
    private int removeCount;

    @Unique
    private ItemStack coreprotect$quickTradeResult = ItemStack.EMPTY;

    @Unique
    private int coreprotect$quickTradeAmount;

    @Inject(method = "onQuickCraft(Lnet/minecraft/world/item/ItemStack;I)V", at = @At("HEAD"))
    private void coreprotect$captureQuickTrade(ItemStack stack, int amount, CallbackInfo ci) {
        // A null stack, an empty stack or a non-positive amount stores EMPTY, so later trades
        // ignore it.
        if (stack == null || stack.isEmpty() || amount <= 0) {
            coreprotect$quickTradeResult = ItemStack.EMPTY;
            coreprotect$quickTradeAmount = 0;
            return;
        }
        coreprotect$quickTradeResult = stack.copy();
        coreprotect$quickTradeAmount = amount;
    }

    @Inject(method = "onTake", at = @At("HEAD"))
    private void coreprotect$recordTrade(Player player, ItemStack taken, CallbackInfo ci) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }

        // Without an active offer there is nothing to price, so the trade is dropped.
        MerchantOffer offer = slots.getActiveOffer();
        if (offer == null) {
            coreprotect$clearQuickTrade();
            return;
        }

        ItemStack result = coreprotect$tradeResult(taken, offer);
        if (result.isEmpty()) {
            coreprotect$clearQuickTrade();
            return;
        }

        ItemStack firstInput = slots.getItem(0);
        ItemStack secondInput = slots.getItem(1);
        boolean satisfied = offer.satisfiedBy(firstInput, secondInput);
        // Swapped means the inputs sit in the reverse order of the offer's costs.
        boolean swapped = !satisfied && offer.satisfiedBy(secondInput, firstInput);
        if (!satisfied && !swapped) {
            coreprotect$clearQuickTrade();
            return;
        }

        ItemStack costA = offer.getCostA();
        ItemStack costB = offer.getCostB();
        // Swapping keeps each logged cost paired with the slot order that satisfied the offer.
        if (swapped) {
            ItemStack temp = costA;
            costA = costB;
            costB = temp;
        }

        ServerPlayer serverPlayer = (ServerPlayer) player;
        int tradeCount = coreprotect$tradeMultiplier(result, offer);
        if (costA != null && !costA.isEmpty()) {
            FabricItemEvents.logTradeSell(serverPlayer, costA.copyWithCount(costA.getCount() * tradeCount));
        }
        if (costB != null && !costB.isEmpty()) {
            FabricItemEvents.logTradeSell(serverPlayer, costB.copyWithCount(costB.getCount() * tradeCount));
        }
        FabricItemEvents.logTradeBuy(serverPlayer, result);
        coreprotect$clearQuickTrade();
    }

    @Unique
    private ItemStack coreprotect$tradeResult(ItemStack taken, MerchantOffer offer) {
        if (taken != null && !taken.isEmpty()) {
            // A positive removeCount overrides the taken stack's own count. The quick-trade copy
            // is the first fallback and the offer result the second, the offer result only when
            // removeCount is positive.
            int amount = removeCount > 0 ? removeCount : taken.getCount();
            return taken.copyWithCount(amount);
        }

        if (!coreprotect$quickTradeResult.isEmpty()) {
            int amount = removeCount > 0 ? removeCount : coreprotect$quickTradeAmount;
            return coreprotect$quickTradeResult.copyWithCount(amount);
        }

        ItemStack offerResult = offer.getResult();
        if (offerResult != null && !offerResult.isEmpty() && removeCount > 0) {
            return offerResult.copyWithCount(removeCount);
        }
        return ItemStack.EMPTY;
    }

    @Unique
    private int coreprotect$tradeMultiplier(ItemStack result, MerchantOffer offer) {
        // The per-trade size comes from the quick-trade copy when one was stored, otherwise from
        // the offer's result.
        int perTrade = !coreprotect$quickTradeResult.isEmpty()
                ? coreprotect$quickTradeResult.getCount()
                : offer.getResult().getCount();
        // A zero per-trade count would divide by zero, so one trade is assumed.
        if (perTrade <= 0) {
            return 1;
        }
        // Rounds up and never goes below 1: a result of 12 with 4 per trade gives 3 trades, so a
        // cost of 5 is logged as 15; a result of 5 gives ceil(1.25) = 2.
        return Math.max(1, (int) Math.ceil((double) result.getCount() / perTrade));
    }

    @Unique
    private void coreprotect$clearQuickTrade() {
        coreprotect$quickTradeResult = ItemStack.EMPTY;
        coreprotect$quickTradeAmount = 0;
    }
}
