/*
 * Turns player chat, commands, logins and logouts, and cake bites on a Fabric server into LogEntry
 * records for the CoreProtect runtime. register attaches chat, join and disconnect listeners,
 * while logChatPacket, logCommand and onCakeFoodLevelChange are public entry points invoked from
 * elsewhere. Each path looks up the runtime and the config for the player's world, returns early
 * when either is missing or the relevant setting is off, and skips blacklisted actors. Chat goes
 * through exactly one of two paths, chosen by logCancelledChat, so a message is never logged by
 * both.
 */
package net.coreprotect.event;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.InteractCache;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricPlayerEvents {

    private FabricPlayerEvents() {
    }

    public static void register() {
        ServerMessageEvents.CHAT_MESSAGE.register(FabricPlayerEvents::logChat);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> logSession(handler.player, "login"));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> logSession(handler.player, "logout"));
    }

    /**
     * Writes a logout session entry for each player in the server's current player list, using the
     * same checks as a normal disconnect; a null server does nothing.
     */
    public static void logRemainingLogoutSessions(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            logSession(player, "logout");
        }
    }

    private static void logChat(PlayerChatMessage message, ServerPlayer player, ChatType.Bound bound) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        // The config is resolved before the null checks, so a null player passes a null level to
        // the lookup.
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.level());
        if (runtime == null || config == null || !config.playerMessagesEnabled() || player == null || message == null) {
            return;
        }
        if (config.logCancelledChat()) {
            // Chat is logged from the packet path (logChatPacket) in this mode.
            return;
        }
        String content = message.signedContent();
        // Text starting with "/" is treated as a command rather than chat, and blank messages are
        // dropped; the signed content is not trimmed here.
        if (content == null || content.isBlank() || content.startsWith("/")) {
            return;
        }

        logPlayerMessage(runtime, player, "chat", content);
    }

    public static void logChatPacket(ServerPlayer player, String message) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.level());
        if (runtime == null || config == null || !config.playerMessagesEnabled() || !config.logCancelledChat() || player == null || message == null) {
            return;
        }
        // Unlike logChat, the packet text is trimmed before the checks, so "  /tp" is skipped and
        // " hi " is stored as "hi".
        String content = message.trim();
        if (content.isBlank() || content.startsWith("/")) {
            return;
        }
        logPlayerMessage(runtime, player, "chat", content);
    }

    public static void logCommand(ServerPlayer player, String command) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.level());
        if (runtime == null || config == null || !config.playerCommandsEnabled() || player == null || command == null) {
            return;
        }
        String content = command.trim();
        if (content.isBlank()) {
            return;
        }
        // Commands are normalised to one leading slash so the blacklist check and the stored text
        // share one form: "give x" becomes "/give x".
        if (!content.startsWith("/")) {
            content = "/" + content;
        }
        if (runtime.blacklist().isCommandBlacklisted(content)) {
            return;
        }
        // parseEntityKills sees the normalised command even when the actor turns out to be
        // blacklisted, because that check only happens inside logPlayerMessage.
        FabricEntityEvents.parseEntityKills(content);
        logPlayerMessage(runtime, player, "command", content);
    }

    private static void logPlayerMessage(CoreProtectRuntime runtime, ServerPlayer player, String action, String message) {
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // Messages whose player has no resolvable block position are dropped rather than logged
        // without coordinates.
        BlockPos pos = FabricEventSupport.playerBlockPos(player);
        if (pos == null) {
            return;
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, action, FabricEventSupport.worldName(player.level()), pos.getX(), pos.getY(), pos.getZ(), message));
    }

    private static void logSession(ServerPlayer player, String sessionAction) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.level());
        if (runtime == null || config == null || player == null || !config.playerSessionsEnabled()) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        BlockPos pos = FabricEventSupport.playerBlockPos(player);
        if (pos == null) {
            return;
        }
        // A null UUID is written as an empty value instead of failing.
        String uuid = player.getUUID() == null ? "" : player.getUUID().toString();
        // The session details become one space-separated key=value string, for example
        // session_action=logout uuid=... record_username=false, where the last value is the
        // username setting at logging time.
        String data = "session_action=" + sessionAction
            + " uuid=" + uuid
            + " record_username=" + config.playerUsernamesEnabled();
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "session", FabricEventSupport.worldName(player.level()), pos.getX(), pos.getY(), pos.getZ(), data));
    }

    public static void onCakeFoodLevelChange(ServerPlayer player) {
        // The cached cake entry is fetched before any other check; without an entry there is
        // nothing to compare against, so the call ends.
        InteractCache.CakeEntry entry = InteractCache.consumeCake(player);
        if (entry == null || player == null || player.level().isClientSide()) {
            return;
        }
        if (player.level() instanceof ServerLevel level && level.getServer() != null) {
            level.getServer().execute(() -> processCakeBite(player, entry));
        }
    }

    private static void processCakeBite(ServerPlayer player, InteractCache.CakeEntry entry) {
        try {
            if (!(player.level() instanceof ServerLevel level)) {
                return;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, level);
            if (runtime == null || config == null || !config.blockBreakEnabled()) {
                return;
            }
            BlockPos pos = entry.pos();
            BlockState oldState = entry.state();
            // The current block is compared with the state cached before the bite; equal states
            // mean the bite left the block unchanged, and nothing is logged.
            BlockState newState = level.getBlockState(pos);
            if (oldState == null || newState == null || oldState.equals(newState)) {
                return;
            }

            String actor = FabricEventSupport.actor(player);
            if (FabricEventSupport.isBlacklisted(runtime, actor)) {
                return;
            }
            String world = FabricEventSupport.worldName(level);
            long now = System.currentTimeMillis();
            // A bite is recorded as a break of the old cake state. If the block is still a cake
            // with a BITES property and placement logging is on, a place of the new state follows
            // with the same timestamp. If the block is no longer a cake, only the break is
            // written.
            runtime.log(new LogEntry(now, actor, "block_break", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(oldState)));
            if (newState.is(Blocks.CAKE) && newState.hasProperty(CakeBlock.BITES) && config.blockPlaceEnabled()) {
                runtime.log(new LogEntry(now, actor, "block_place", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(newState)));
            }
        } catch (Exception e) {
            // Any failure is reported instead of being thrown out of the server task.
            ErrorReporter.report(e);
        }
    }
}
