/*
 * Records sign text and appearance changes as "sign" log entries, along with the sign text present
 * when a sign is placed or broken. Text edits use two steps: captureBefore stores a snapshot in
 * PENDING_EDITS under a player, world, position and face key. logAfter removes it, takes a fresh
 * snapshot and logs the old text as a break one second earlier and the new text as a place.
 * Colour, glow and wax changes are queued by captureDecoration, and flushPendingDecorations
 * compares them with a later snapshot once they are at least 50 ms old. Every snapshot copies both
 * faces into eight lines and serialises each line in Base64.
 */
package net.coreprotect.event;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricSignEvents {

    /**
     * These codes become the sign_action value in the data string.
     */
    private static final int SIGN_BREAK = 0;
    private static final int SIGN_PLACE = 1;
    private static final int SIGN_EDIT = 2;
    /**
     * An entry waits here until logAfter removes it; a second captureBefore with the same key
     * overwrites the first.
     */
    private static final Map<String, SignSnapshot> PENDING_EDITS = new ConcurrentHashMap<>();
    private static final Queue<PendingDecoration> PENDING_DECORATIONS = new ConcurrentLinkedQueue<>();

    private FabricSignEvents() {
    }

    public static void captureBefore(ServerPlayer player, ServerboundSignUpdatePacket packet) {
        if (!shouldLog(player, packet)) {
            return;
        }
        // A null snapshot, from an unloaded chunk or a position without a sign, leaves nothing
        // pending, and logAfter then treats the edit as having no previous text.
        SignSnapshot snapshot = snapshot(player.level(), packet.getPos(), packet.isFrontText());
        if (snapshot == null) {
            return;
        }
        PENDING_EDITS.put(key(player, packet), snapshot);
    }

    public static void logAfter(ServerPlayer player, ServerboundSignUpdatePacket packet) {
        if (!shouldLog(player, packet)) {
            return;
        }
        String key = key(player, packet);
        // Removing the entry means each captured snapshot is used at most once.
        SignSnapshot before = PENDING_EDITS.remove(key);
        SignSnapshot after = snapshot(player.level(), packet.getPos(), packet.isFrontText());
        if (after == null) {
            return;
        }
        // An identical snapshot means the packet changed nothing, so no entries are written.
        if (before != null && before.sameContent(after)) {
            return;
        }

        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(player.level());
        BlockPos pos = packet.getPos();

        // The old text is logged 1000 ms earlier so it sorts before the new text; a block_place
        // for the block at the sign's position is written at the same time as the new text.
        if (before != null && before.hasText()) {
            runtime.log(new LogEntry(now - 1000L, actor, "sign", world, pos.getX(), pos.getY(), pos.getZ(), before.data(SIGN_BREAK)));
            logCompanionBlockPlace(runtime, player.level(), actor, world, now, pos);
        }
        // The new text is written when either side had text, so clearing a sign still logs an
        // empty place entry; going from empty to empty logs nothing.
        if (after.hasText() || (before != null && before.hasText())) {
            runtime.log(new LogEntry(now, actor, "sign", world, pos.getX(), pos.getY(), pos.getZ(), after.data(SIGN_PLACE)));
        }
    }

    public static void logPlaceAt(ServerLevel level, String actor, BlockPos pos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.signTextEnabled() || level == null || actor == null || actor.isBlank() || pos == null) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(level);
        // The face passed to snapshot decides which four lines hasText checks and the face value
        // written, while data still carries all eight lines.
        for (boolean frontFace : new boolean[] { true, false }) {
            SignSnapshot snapshot = snapshot(level, pos, frontFace);
            if (snapshot != null && snapshot.hasText()) {
                runtime.log(new LogEntry(now, actor, "sign", world, pos.getX(), pos.getY(), pos.getZ(), snapshot.data(SIGN_PLACE)));
            }
        }
    }

    public static void captureDecoration(ServerPlayer player, BlockPos pos) {
        if (!shouldLogDecoration(player)) {
            return;
        }
        // Only a front-face snapshot is stored; logDecorationChange later picks the face from what
        // changed.
        SignSnapshot before = snapshot(player.level(), pos, true);
        if (before == null) {
            return;
        }
        // immutable() keeps a mutable caller position from moving the queued entry.
        PENDING_DECORATIONS.add(new PendingDecoration(player, pos.immutable(), before, System.currentTimeMillis()));
    }

    public static void flushPendingDecorations() {
        long now = System.currentTimeMillis();
        PendingDecoration pending;
        while ((pending = PENDING_DECORATIONS.poll()) != null) {
            // Entries younger than 50 ms are requeued and checked on a later flush.
            if (now - pending.time() < 50L) {
                PENDING_DECORATIONS.add(pending);
                // The loop stops at the first entry that is too young, so the entries behind it
                // wait for the next flush even if they are old enough.
                break;
            }

            ServerPlayer player = pending.player();
            BlockPos pos = pending.pos();
            // Entries whose player, level or chunk is no longer usable are dropped without
            // logging.
            if (player == null || pos == null || !(player.level() instanceof ServerLevel serverLevel) || !serverLevel.hasChunkAt(pos)) {
                continue;
            }

            SignSnapshot after = snapshot(serverLevel, pos, true);
            // Only colour, glow and wax are compared, so a text-only difference is not logged
            // here.
            if (after == null || pending.before().sameDecoration(after)) {
                continue;
            }
            logDecorationChange(player, pos, pending.before(), after);
        }
    }

    /**
     * The sign is read from the block entity the caller captured, which may already be gone from
     * the level.
     */
    public static void logBreakAt(ServerLevel level, String actor, BlockPos pos, BlockEntity blockEntity) {
        // The level supplies only the config and world name. A null or non-sign block entity
        // produces null snapshots, so nothing is logged; otherwise each face with text gets its
        // own break entry.
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.signTextEnabled() || level == null || actor == null || actor.isBlank() || pos == null) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(level);
        for (boolean frontFace : new boolean[] { true, false }) {
            SignSnapshot snapshot = snapshot(blockEntity, frontFace);
            if (snapshot != null && snapshot.hasText()) {
                runtime.log(new LogEntry(now, actor, "sign", world, pos.getX(), pos.getY(), pos.getZ(), snapshot.data(SIGN_BREAK)));
            }
        }
    }

    private static void logDecorationChange(ServerPlayer player, BlockPos pos, SignSnapshot before, SignSnapshot after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(player.level());
        // The back face is chosen when the back colour or back glow changed, and the front face
        // otherwise, including for waxing. For example, dyeing only the back changes
        // colorSecondary and yields face=1.
        boolean frontFace = !before.backDecorationChanged(after);
        SignSnapshot beforeSide = before.withFace(frontFace);
        SignSnapshot afterSide = after.withFace(frontFace);
        // The old side is logged as a break only if it had text, but the SIGN_EDIT entry is always
        // written, even for an empty side.
        if (beforeSide.hasText()) {
            runtime.log(new LogEntry(now - 1000L, actor, "sign", world, pos.getX(), pos.getY(), pos.getZ(), beforeSide.data(SIGN_BREAK)));
        }
        logCompanionBlockPlace(runtime, player.level(), actor, world, now, pos);
        runtime.log(new LogEntry(now, actor, "sign", world, pos.getX(), pos.getY(), pos.getZ(), afterSide.data(SIGN_EDIT)));
    }

    /**
     * Writes a block_place for the block currently at the sign position, including its block
     * entity data. Air, or a blacklisted actor and block type pair, writes nothing.
     */
    private static void logCompanionBlockPlace(CoreProtectRuntime runtime, ServerLevel level, String actor, String world, long now, BlockPos pos) {
        if (runtime == null || level == null || actor == null || actor.isBlank() || world == null || world.isBlank() || pos == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (state == null || state.isAir()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(state))) {
            return;
        }
        runtime.log(new LogEntry(now, actor, "block_place", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(state, level.getBlockEntity(pos))));
    }

    private static boolean shouldLogDecoration(ServerPlayer player) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.level());
        return runtime != null && config != null && config.signTextEnabled() && player != null;
    }

    private static boolean shouldLog(ServerPlayer player, ServerboundSignUpdatePacket packet) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.level());
        return runtime != null && config != null && config.signTextEnabled() && player != null && packet != null;
    }

    /**
     * Returns null for unloaded chunks or positions without a sign.
     */
    private static SignSnapshot snapshot(ServerLevel level, BlockPos pos, boolean frontFace) {
        // The chunk check comes first, so an unloaded position returns null without reading the
        // block entity.
        if (level == null || pos == null || !level.hasChunkAt(pos)) {
            return null;
        }
        return snapshot(level.getBlockEntity(pos), frontFace);
    }

    /**
     * Returns null for anything but a sign. Lines 0-3 are the front and 4-7 the back.
     */
    private static SignSnapshot snapshot(BlockEntity blockEntity, boolean frontFace) {
        if (!(blockEntity instanceof SignBlockEntity sign)) {
            return null;
        }

        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        String[] lines = new String[8];
        copyLines(front, lines, 0);
        copyLines(back, lines, 4);
        // color holds the front text colour and colorSecondary the back; face is 0 for front and 1
        // for back.
        return new SignSnapshot(lines,
            color(front.getColor()),
            color(back.getColor()),
            glowingFlags(front.hasGlowingText(), back.hasGlowingText()),
            sign.isWaxed() ? 1 : 0,
            frontFace ? 0 : 1);
    }

    private static void copyLines(SignText text, String[] lines, int offset) {
        for (int i = 0; i < 4; i++) {
            Component component = text.getMessage(i, false);
            // Missing components become empty strings, so every slot in lines is non-null after
            // both copies.
            lines[offset + i] = component == null ? "" : component.getString();
        }
    }

    private static int color(DyeColor color) {
        // A null dye is stored as 0; otherwise the stored value is the dye's text colour.
        return color == null ? 0 : color.getTextColor();
    }

    /**
     * Bit flags: 1 means front glowing, 2 back glowing and 3 both.
     */
    private static int glowingFlags(boolean frontGlowing, boolean backGlowing) {
        if (frontGlowing && backGlowing) {
            return 3;
        }
        if (backGlowing) {
            return 2;
        }
        return frontGlowing ? 1 : 0;
    }

    private static String key(ServerPlayer player, ServerboundSignUpdatePacket packet) {
        BlockPos pos = packet.getPos();
        // The key joins the UUID, world, x, y, z and face with "|", for example ...|10|64|-3|true,
        // so captureBefore and logAfter pair up only for the same player, block and face.
        return player.getStringUUID() + "|" + FabricEventSupport.worldName(player.level()) + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ() + "|" + packet.isFrontText();
    }

    private record PendingDecoration(ServerPlayer player, BlockPos pos, SignSnapshot before, long time) {
    }

    private record SignSnapshot(String[] lines, int color, int colorSecondary, int glowing, int waxed, int face) {

        boolean sameDecoration(SignSnapshot other) {
            return other != null && color == other.color && colorSecondary == other.colorSecondary && glowing == other.glowing && waxed == other.waxed;
        }

        boolean backDecorationChanged(SignSnapshot other) {
            // A null other snapshot counts as a back-side change.
            return other == null || colorSecondary != other.colorSecondary || backGlowing() != other.backGlowing();
        }

        boolean backGlowing() {
            return glowing == 2 || glowing == 3;
        }

        SignSnapshot withFace(boolean frontFace) {
            // Returns this when the face already matches; otherwise it returns a copy that shares
            // the same lines array.
            return face == (frontFace ? 0 : 1) ? this : new SignSnapshot(lines, color, colorSecondary, glowing, waxed, frontFace ? 0 : 1);
        }

        boolean sameContent(SignSnapshot other) {
            // Arrays.equals compares line contents, because the record's own equals would compare
            // array references.
            return other != null
                && color == other.color
                && colorSecondary == other.colorSecondary
                && glowing == other.glowing
                && waxed == other.waxed
                && face == other.face
                && Arrays.equals(lines, other.lines);
        }

        /**
         * Checks only the four lines of this snapshot's face, so an empty face has no text even
         * when the other face has.
         */
        boolean hasText() {
            // Face 0 scans indices 0-3 and face 1 scans indices 4-7.
            for (int i = face * 4; i < face * 4 + 4; i++) {
                String line = lines[i];
                if (line != null && !line.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        String data(int action) {
            // Produces a string like "type=sign sign_action=1 color=... face=0 line_1=... ...
            // line_8=...", always with all eight lines whatever the face.
            StringBuilder builder = new StringBuilder()
                .append("type=sign")
                .append(" sign_action=").append(action)
                .append(" color=").append(color)
                .append(" color_secondary=").append(colorSecondary)
                .append(" glowing=").append(glowing)
                .append(" waxed=").append(waxed)
                .append(" face=").append(face);
            for (int i = 0; i < lines.length; i++) {
                builder.append(" line_").append(i + 1).append("=").append(encode(Objects.requireNonNullElse(lines[i], "")));
            }
            return builder.toString();
        }

        private static String encode(String value) {
            // URL-safe Base64 without padding keeps spaces and "=" out of each value, so the
            // key=value string stays splittable; for example "Hi" encodes to "SGk".
            return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
        }
    }
}
