/*
 * Logs player actions taken from incoming game packets, using the listener's player field. Chat is
 * logged at broadcast time and commands as they are handled, in both signed and unsigned forms.
 * Container clicks only mark a menu action for later comparison. Sign edits capture the sign
 * before updateSignText and log it after, so the two sign hooks must both run for one packet.
 */
package net.coreprotect.mixin;

import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricPlayerEvents;
import net.coreprotect.event.FabricSignEvents;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandSignedPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

    /**
     * The player this connection belongs to. It is shared by every hook below as the actor.
     */
    @Shadow
    public ServerPlayer player;

    @Inject(method = "broadcastChatMessage", at = @At("HEAD"))
    private void coreprotect$logValidatedChat(PlayerChatMessage message, CallbackInfo ci) {
        // Logs the decorated content as a plain string. A null message or null content is passed
        // as null, and the logger decides how to handle it.
        FabricPlayerEvents.logChatPacket(player, message == null || message.decoratedContent() == null ? null : message.decoratedContent().getString());
    }

    @Inject(method = "handleChatCommand", at = @At("HEAD"))
    private void coreprotect$logUnsignedCommand(ServerboundChatCommandPacket packet, CallbackInfo ci) {
        // Logged at the head, before the server runs the command, so the command text is recorded
        // even if running it fails. A null packet is passed on as a null command.
        FabricPlayerEvents.logCommand(player, packet == null ? null : packet.command());
    }

    @Inject(method = "handleSignedChatCommand", at = @At("HEAD"))
    private void coreprotect$logSignedCommand(ServerboundChatCommandSignedPacket packet, CallbackInfo ci) {
        // Signed commands go to the same logCommand as unsigned ones, so both forms share one
        // record format.
        FabricPlayerEvents.logCommand(player, packet == null ? null : packet.command());
    }

    /**
     * Marks the click as a menu action. The end-of-tick menu comparison logs slot changes only
     * shortly after one, so the clicked container's changes are attributed to this player.
     */
    @Inject(method = "handleContainerClick", at = @At("HEAD"))
    private void coreprotect$recordMenuClick(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        FabricContainerEvents.recordMenuAction(player);
    }

    @Inject(method = "updateSignText", at = @At("HEAD"))
    private void coreprotect$captureSignBefore(ServerboundSignUpdatePacket packet, List<FilteredText> filteredText, CallbackInfo ci) {
        // Must run before updateSignText writes the new lines, so the captured state is the old
        // sign text.
        FabricSignEvents.captureBefore(player, packet);
    }

    /**
     * TAIL fires only at the method's final return, after the new text has been applied. logAfter
     * can then compare it with the state captured by captureBefore.
     */
    @Inject(method = "updateSignText", at = @At("TAIL"))
    private void coreprotect$recordSignAfter(ServerboundSignUpdatePacket packet, List<FilteredText> filteredText, CallbackInfo ci) {
        FabricSignEvents.logAfter(player, packet);
    }
}
