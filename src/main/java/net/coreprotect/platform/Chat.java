/*
 * Sends styled system messages to a command source. One form is a header with the title framed by
 * white dashes; the other prefixes the message with the mod's metadata name in the CoreProtect
 * accent color.
 */
package net.coreprotect.platform;

import net.coreprotect.CoreProtect;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class Chat {
    private Chat() {
    }

    public static void sendHeader(CommandSourceStack source, String title) {
        source.sendSystemMessage(Component.literal("----- ").withStyle(ChatFormatting.WHITE)
                .append(Component.literal(title).withStyle(Style.EMPTY.withColor(LegacyText.COREPROTECT_DARK_AQUA)))
                .append(Component.literal(" -----").withStyle(ChatFormatting.WHITE)));
    }

    public static void sendPrefixedMessage(CommandSourceStack source, ChatFormatting color, String message) {
        // The message passes through LegacyText first, so its own color codes win; the color given
        // here only applies to text that set no color of its own.
        source.sendSystemMessage(prefix().append(LegacyText.component(message).copy().withStyle(color)));
    }

    private static MutableComponent prefix() {
        return Component.literal(CoreProtect.getInstance().getModContainer().getMetadata().getName())
                .withStyle(Style.EMPTY.withColor(LegacyText.COREPROTECT_DARK_AQUA))
                .append(Component.literal(" - ").withStyle(ChatFormatting.WHITE));
    }
}
