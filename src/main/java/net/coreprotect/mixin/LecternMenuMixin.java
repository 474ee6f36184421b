package net.coreprotect.mixin;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records a book taken from a lectern through the lectern menu's button handler;
 * button 3 is the take-book button.
 */
@Mixin(LecternMenu.class)
public abstract class LecternMenuMixin {

    /**
     * At HEAD the book is still in the menu. The log is written before the handler runs; a player
     * who may not build is refused by the handler, so nothing is logged for them.
     */
    @Inject(method = "clickMenuButton", at = @At("HEAD"))
    private void coreprotect$recordTakeBook(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        if (id != 3 || !(player instanceof ServerPlayer) || !player.mayBuild()) {
            return;
        }
        ItemStack book = ((LecternMenu) (Object) this).getBook();
        // Logged as a copy so later changes to the lectern's stack do not alter the record.
        if (book != null && !book.isEmpty()) {
            FabricContainerEvents.logRecentContainerItemChange((ServerPlayer) player, book.copy(), "remove");
        }
    }
}
