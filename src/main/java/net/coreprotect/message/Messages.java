package net.coreprotect.message;

import java.util.Objects;

import net.coreprotect.CoreProtect;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.language.Phrase;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.util.GameProfiles;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Message formatting helpers for CoreProtect command and runtime feedback.
 */
public final class Messages {

    public static final String DARK_AQUA = "§x§3§1§b§0§e§8";
    public static final String WHITE = "§f";
    public static final String GREY = "§7";
    public static final String ITALIC = "§o";
    public static final String UNDERLINE = "§n";
    public static final String STRIKETHROUGH = "§m";
    public static final String RESET = "§r";
    public static final String GREEN = "§a";
    public static final String YELLOW = "§e";
    public static final String GOLD = "§6";
    public static final String RED = "§c";
    public static final String BOLD = "§l";
    public static final String PREFIX = DARK_AQUA + "CoreProtect " + WHITE + "- ";

    private Messages() {
    }

    public static String phrase(Phrase phrase, String... params) {
        return Phrase.build(phrase, params);
    }

    public static String prefixed(Phrase phrase, String... params) {
        return PREFIX + phrase(phrase, params);
    }

    public static String prefixed(String message) {
        return PREFIX + message;
    }

    public static String header(String title) {
        return WHITE + "----- " + DARK_AQUA + title + WHITE + " -----";
    }

    public static String separator() {
        return WHITE + "-----";
    }

    public static String commandLine(String command, Phrase phrase, String... params) {
        return DARK_AQUA + command + " " + WHITE + "- " + Phrase.build(phrase, params);
    }

    public static String italic(String message) {
        return GREY + ITALIC + message;
    }

    public static String noPermission() {
        return prefixed(Phrase.NO_PERMISSION);
    }

    public static String coreNotReady() {
        return prefixed(Phrase.CORE_NOT_READY);
    }

    /**
     * Sends an alert to the initiator. When the initiator is a player, the plain text
     * form is also written to the server log and the styled form is sent to every other
     * online player with gamemaster permission. Non-player initiators only receive the
     * message themselves.
     */
    public static void sendGlobalMessage(PlatformSender initiator, String message) {
        // A null initiator fails at once. A null message is sent as an empty line.
        Objects.requireNonNull(initiator, "initiator");
        String payload = Objects.requireNonNullElse(message, "");
        if (!initiator.isPlayer()) {
            // Non-player sender: reply to the sender only.
            initiator.sendMessage(DARK_AQUA + "[CoreProtect] " + WHITE + payload);
            return;
        }

        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        // With no running plugin or server, nothing is logged and no other player is told; only
        // the initiator gets the message.
        if (server != null) {
            // Plain-text version for the server log.
            server.sendSystemMessage(Component.literal("[CoreProtect] " + stripLegacyColors(payload)));

            // Fan out the formatted version to every other online operator.
            String initiatorName = initiator.name();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player == null) {
                    continue;
                }
                String playerName = GameProfiles.name(player.getGameProfile());
                // The initiator is matched by name, ignoring case, not by identity. If the
                // initiator's name is null, the check matches no one.
                if (playerName != null && playerName.equalsIgnoreCase(initiatorName)) {
                    continue; // initiator gets the message via the inline send below
                }
                if (!FabricAdapters.get().hasGamemasterPermission(McBridge.commandSource(player))) {
                    continue;
                }
                new FabricPlatformSender(McBridge.commandSource(player)).sendMessage(prefixed(payload));
            }
        }
        initiator.sendMessage(prefixed(payload));
    }

    /**
     * Each "§" is removed with the character after it, so "§aDone§r" becomes "Done". A trailing
     * lone "§" is kept.
     */
    private static String stripLegacyColors(String message) {
        return Objects.requireNonNullElse(message, "").replaceAll("§.", "");
    }
}
