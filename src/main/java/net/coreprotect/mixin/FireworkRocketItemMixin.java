/*
 * Logs a rocket launched by a server player, using a copy of the held stack captured before the
 * launch runs. Each HEAD hook stores a one-item copy, or EMPTY, in a per-thread slot. The RETURN
 * hook of the same method reads and clears that slot, then logs a shot at the player's block
 * position only when the interaction succeeded on a server level.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Logs a firework rocket launched by a player at the two rocket-launch entry
 * points, {@code use} and {@code useOn}, when the interaction succeeds.
 */
@Mixin(FireworkRocketItem.class)
public abstract class FireworkRocketItemMixin {

    /**
     * Per-thread single firework stack captured at {@code use}/{@code useOn}
     * {@code HEAD}, consumed by the matching {@code RETURN} recorder.
     */
    @Unique
    private static final ThreadLocal<ItemStack> coreprotect$fireworkStack = ThreadLocal.withInitial(() -> ItemStack.EMPTY);

    @Inject(method = "use", at = @At("HEAD"))
    private void coreprotect$captureUse(Level level, Player user, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (user == null || hand == null) {
            // Storing EMPTY rather than leaving the slot as it was keeps a stack left by an
            // earlier call on this thread from being logged.
            coreprotect$fireworkStack.set(ItemStack.EMPTY);
            return;
        }
        ItemStack stack = user.getItemInHand(hand);
        // One rocket per launch: the copy has count 1 whatever the size of the held stack, and a
        // null or empty stack stores EMPTY.
        coreprotect$fireworkStack.set(stack != null && !stack.isEmpty() ? stack.copyWithCount(1) : ItemStack.EMPTY);
    }

    @Inject(method = "use", at = @At("RETURN"))
    private void coreprotect$recordUse(Level level, Player user, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = coreprotect$fireworkStack.get();
        // The slot is cleared before any check so it is empty after every return path.
        coreprotect$fireworkStack.remove();
        // The adapter decides whether the result counts as success; a non-player user or a client
        // level logs nothing.
        if (!FabricAdapters.get().isInteractionSuccess(cir.getReturnValue()) || !(level instanceof ServerLevel) || !(user instanceof ServerPlayer) || stack.isEmpty()) {
            return;
        }

        ServerPlayer player = (ServerPlayer) user;
        // The shot is placed at the player's own block position, not at a clicked block.
        FabricItemEvents.logShootAt(player, (ServerLevel) level, player.blockPosition(), stack);
    }

    @Inject(method = "useOn", at = @At("HEAD"))
    private void coreprotect$captureUseOn(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        if (context == null) {
            coreprotect$fireworkStack.set(ItemStack.EMPTY);
            return;
        }
        ItemStack stack = context.getItemInHand();
        coreprotect$fireworkStack.set(stack != null && !stack.isEmpty() ? stack.copyWithCount(1) : ItemStack.EMPTY);
    }

    @Inject(method = "useOn", at = @At("RETURN"))
    private void coreprotect$recordUseOn(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = coreprotect$fireworkStack.get();
        coreprotect$fireworkStack.remove();
        // These are the same gates as use, plus a null context, which HEAD already turned into an
        // EMPTY capture.
        if (context == null
                || !FabricAdapters.get().isInteractionSuccess(cir.getReturnValue())
                || !(context.getLevel() instanceof ServerLevel)
                || !(context.getPlayer() instanceof ServerPlayer)
                || stack.isEmpty()) {
            return;
        }

        ServerPlayer player = (ServerPlayer) context.getPlayer();
        FabricItemEvents.logShootAt(player, (ServerLevel) context.getLevel(), player.blockPosition(), stack);
    }
}
