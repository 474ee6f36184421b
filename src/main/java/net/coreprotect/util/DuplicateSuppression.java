/*
 * Decides whether repeated world events should be dropped instead of logged. Each event category
 * keeps its own static concurrent map, keyed by a string signature built from the world, the
 * coordinates and the lowercased types. The piston and spread checks only look at whether the
 * signature is present or what it held last. The flow, dispenser-liquid, bonemeal, container and
 * entity-kill checks go through shouldSuppressRepeat, which counts hits inside a time window and
 * suppresses once a threshold is passed. Entries stay in the maps until clearSpreadAt or a public
 * prune method removes them.
 */
package net.coreprotect.util;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;

public final class DuplicateSuppression {

    /**
     * Windows are in seconds. The piston and spread windows are only read by their prune methods,
     * so a cached piston or spread signature counts as seen until it is pruned.
     */
    private static final int PISTON_WINDOW_SECONDS = 15 * 60;
    private static final int SPREAD_WINDOW_SECONDS = 30 * 60;
    /**
     * A threshold of 512 means the first 512 hits inside the window are logged and the 513th and
     * later are suppressed.
     */
    private static final int FLOW_DUPLICATE_THRESHOLD = 512;
    private static final int FLOW_DUPLICATE_WINDOW_SECONDS = 15 * 60;
    private static final int DISPENSER_LIQUID_DUPLICATE_THRESHOLD = 256;
    private static final int DISPENSER_LIQUID_DUPLICATE_WINDOW_SECONDS = 20 * 60;
    private static final int BONEMEAL_DUPLICATE_THRESHOLD = 256;
    private static final int BONEMEAL_DUPLICATE_WINDOW_SECONDS = 15 * 60;
    private static final int CONTAINER_DUPLICATE_THRESHOLD_DROPPER = 512;
    private static final int CONTAINER_DUPLICATE_THRESHOLD_DISPENSER = 256;
    private static final int CONTAINER_DUPLICATE_WINDOW_SECONDS = 20 * 60;
    /**
     * This prune age is longer than the 20-minute container window. An entry can therefore outlive
     * its window, and its next hit then restarts the count at 1.
     */
    private static final int CONTAINER_DUPLICATE_PRUNE_SECONDS = 30 * 60;
    private static final int ENTITY_KILL_THRESHOLD = 256;
    private static final int ENTITY_KILL_WINDOW_SECONDS = 15 * 60;
    private static final ConcurrentMap<String, Long> PISTON_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, SpreadEntry> SPREAD_CACHE = new ConcurrentHashMap<>();
    /**
     * Shared by the flow and dispenser-liquid checks. Their signatures stay apart because
     * dispenser signatures contain "#dispense-liquid". pruneFlowCache ages out both kinds with the
     * flow window.
     */
    private static final ConcurrentMap<String, RepeatEntry> FLOW_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, RepeatEntry> BONEMEAL_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, RepeatEntry> CONTAINER_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, RepeatEntry> ENTITY_KILL_CACHE = new ConcurrentHashMap<>();

    private DuplicateSuppression() {
    }

    /**
     * Returns false, so the event is logged, when any entry has a non-blank signature not yet
     * cached. Otherwise it returns true. The whole batch is judged together.
     */
    public static boolean shouldSuppressPiston(String world, List<PistonEntry> entries) {
        if (world == null || world.isBlank() || entries == null || entries.isEmpty()) {
            return false;
        }

        long now = epochSeconds();
        boolean shouldLog = false;

        // The first pass only reads the cache, so the decision is based on the state from before
        // this batch.
        for (PistonEntry entry : entries) {
            String signature = pistonSignature(world, entry);
            if (signature.isBlank()) {
                continue;
            }

            if (!PISTON_CACHE.containsKey(signature)) {
                shouldLog = true;
            }
        }

        // Every entry's timestamp is refreshed even when the batch is logged. Blocks that keep
        // moving therefore stay cached and are not pruned.
        for (PistonEntry entry : entries) {
            String signature = pistonSignature(world, entry);
            if (!signature.isBlank()) {
                PISTON_CACHE.put(signature, now);
            }
        }

        return !shouldLog;
    }

    /**
     * Suppresses only when the last type recorded at this position equals the new lowercased type,
     * then always stores the new type. For example, "GRASS" then "grass" suppresses the second,
     * but a following "mycelium" is logged because it differs from the stored type.
     */
    public static boolean shouldSuppressSpread(String world, BlockPos pos, String type) {
        if (world == null || world.isBlank() || pos == null || type == null || type.isBlank()) {
            return false;
        }

        long now = epochSeconds();
        String signature = spreadSignature(world, pos);
        String normalizedType = type.toLowerCase(Locale.ROOT);

        SpreadEntry previous = SPREAD_CACHE.get(signature);
        boolean suppressed = previous != null && normalizedType.equals(previous.type());
        SPREAD_CACHE.put(signature, new SpreadEntry(now, normalizedType));
        return suppressed;
    }

    /**
     * Forgets the position, so the next spread there is logged whatever its type.
     */
    public static void clearSpreadAt(String world, BlockPos pos) {
        if (world == null || world.isBlank() || pos == null) {
            return;
        }

        SPREAD_CACHE.remove(spreadSignature(world, pos));
    }

    public static boolean shouldSuppressFlow(String world, BlockPos source, BlockPos target, String actor,
            String liquidType, String blockData, String replacedSignature) {
        if (world == null || world.isBlank() || source == null || target == null || actor == null || actor.isBlank()
                || liquidType == null || liquidType.isBlank()) {
            return false;
        }

        // Both endpoints, the actor, the liquid and the block data are part of the key. Null or
        // blank data and replaced signatures become "-" through safe.
        String signature = world + "." + source.getX() + "." + source.getY() + "." + source.getZ() + ">"
                + target.getX() + "." + target.getY() + "." + target.getZ() + "." + actor + "."
                + liquidType.toLowerCase(Locale.ROOT) + "." + safe(blockData) + "." + safe(replacedSignature);
        return shouldSuppressRepeat(FLOW_CACHE, signature, FLOW_DUPLICATE_THRESHOLD, FLOW_DUPLICATE_WINDOW_SECONDS);
    }

    /**
     * Only transitions between two different types among air, water and lava, with or without the
     * "minecraft:" prefix, are tracked. Every other call returns false.
     */
    public static boolean shouldSuppressDispenserLiquid(String world, BlockPos target, String oldType, String newType) {
        if (world == null || world.isBlank() || target == null || !isLiquidToggleType(oldType)
                || !isLiquidToggleType(newType) || normalizeType(oldType).equals(normalizeType(newType))) {
            return false;
        }

        String left = normalizeType(oldType);
        String right = normalizeType(newType);
        // The pair is ordered so that both directions share one count. Old "minecraft:water" with
        // new "AIR" gives left "air" and right "water", so the key ends in
        // "#dispense-liquid.air<>water".
        if (left.compareTo(right) > 0) {
            String swap = left;
            left = right;
            right = swap;
        }

        String signature = world + "." + target.getX() + "." + target.getY() + "." + target.getZ()
                + ".#dispense-liquid." + left + "<>" + right;
        return shouldSuppressRepeat(FLOW_CACHE, signature, DISPENSER_LIQUID_DUPLICATE_THRESHOLD,
                DISPENSER_LIQUID_DUPLICATE_WINDOW_SECONDS);
    }

    public static boolean shouldSuppressBonemeal(String world, BlockPos origin, List<BlockStateEntry> grownStates) {
        if (world == null || world.isBlank() || origin == null || grownStates == null || grownStates.isEmpty()) {
            return false;
        }

        // Unusable entries are dropped and the rest are sorted, so the order in which grown blocks
        // are listed does not change the signature.
        List<String> states = grownStates.stream()
                .filter(entry -> entry != null && entry.pos() != null && entry.type() != null && !entry.type().isBlank())
                .map(entry -> entry.pos().getX() + "." + entry.pos().getY() + "." + entry.pos().getZ() + "."
                        + entry.type().toLowerCase(Locale.ROOT) + "." + safe(entry.data()))
                .sorted()
                .toList();
        if (states.isEmpty()) {
            return false;
        }

        // The joined states are reduced to a hex String.hashCode. Two growth sets with equal
        // hashes at one origin share a count.
        String signature = world + "." + origin.getX() + "." + origin.getY() + "." + origin.getZ() + "."
                + Integer.toHexString(String.join("|", states).hashCode());
        return shouldSuppressRepeat(BONEMEAL_CACHE, signature, BONEMEAL_DUPLICATE_THRESHOLD,
                BONEMEAL_DUPLICATE_WINDOW_SECONDS);
    }

    public static boolean shouldSuppressContainer(String world, BlockPos pos, String actor,
            List<ContainerItem> oldInventory, List<ContainerItem> newInventory) {
        // Only the "#dropper" and "#dispenser" actors are ever suppressed here.
        if (world == null || world.isBlank() || pos == null || (!"#dropper".equals(actor) && !"#dispenser".equals(actor))) {
            return false;
        }

        String oldSignature = containerSignature(oldInventory);
        String newSignature = containerSignature(newInventory);
        // Dropper transitions keep their direction. Dispenser transitions are ordered so that
        // A-to-B and B-to-A share one count, with the lower threshold of 256.
        String transitionSignature = oldSignature + ">" + newSignature;
        if ("#dispenser".equals(actor)) {
            transitionSignature = oldSignature.compareTo(newSignature) <= 0 ? oldSignature + "<>" + newSignature
                    : newSignature + "<>" + oldSignature;
        }
        int threshold = "#dispenser".equals(actor) ? CONTAINER_DUPLICATE_THRESHOLD_DISPENSER
                : CONTAINER_DUPLICATE_THRESHOLD_DROPPER;
        String signature = world + "." + pos.getX() + "." + pos.getY() + "." + pos.getZ() + "." + actor + "."
                + transitionSignature;
        return shouldSuppressRepeat(CONTAINER_CACHE, signature, threshold, CONTAINER_DUPLICATE_WINDOW_SECONDS);
    }

    public static boolean shouldSuppressEntityKill(String world, int x, int y, int z, String actor, String entityType,
            String cause, String customName) {
        // Actors without a leading "#", and "#command", are never suppressed.
        if (actor == null || !actor.startsWith("#") || actor.equals("#command")) {
            return false;
        }

        if (world == null || world.isBlank() || entityType == null || entityType.isBlank()) {
            return false;
        }

        String signature = world + "." + x + "." + y + "." + z + "." + actor + "."
                + entityType.toLowerCase(Locale.ROOT) + "." + causeName(cause) + "."
                + (customName == null || customName.isBlank() ? "-" : customName);
        return shouldSuppressRepeat(ENTITY_KILL_CACHE, signature, ENTITY_KILL_THRESHOLD, ENTITY_KILL_WINDOW_SECONDS);
    }

    /**
     * compute updates each key atomically. The count restarts at 1 when more than windowSeconds
     * have passed since the previous hit. The timestamp is refreshed on every hit, so a steady
     * stream never lets the window lapse. With threshold 256, hits 1 to 256 return false and hit
     * 257 onward return true.
     */
    private static boolean shouldSuppressRepeat(ConcurrentMap<String, RepeatEntry> cache, String signature,
            int threshold, int windowSeconds) {
        if (cache == null || signature == null || signature.isBlank() || threshold <= 0) {
            return false;
        }

        long now = epochSeconds();
        RepeatEntry result = cache.compute(signature, (key, previous) -> {
            int count = previous == null || now - previous.timestamp() > windowSeconds ? 1 : previous.count() + 1;
            // The count is capped at threshold + 1, so it cannot overflow and still reads as over
            // the threshold.
            if (count > threshold + 1) {
                count = threshold + 1;
            }

            return new RepeatEntry(now, count);
        });
        return result != null && result.count() > threshold;
    }

    private static String spreadSignature(String world, BlockPos pos) {
        return world + "." + pos.getX() + "." + pos.getY() + "." + pos.getZ();
    }

    /**
     * Sums amounts per "type:data" key and ignores null, blank-typed or non-positive items, so
     * slot layout and stack splits do not matter. An empty inventory, or one whose items are all
     * skipped, gives "-".
     */
    private static String containerSignature(List<ContainerItem> inventory) {
        if (inventory == null || inventory.isEmpty()) {
            return "-";
        }

        MapKeyCounts counts = new MapKeyCounts();
        for (ContainerItem item : inventory) {
            if (item == null || item.amount() <= 0 || item.type() == null || item.type().isBlank()) {
                continue;
            }

            counts.add(item.type().toLowerCase(Locale.ROOT) + ":" + safe(item.data()), item.amount());
        }

        return counts.signature();
    }

    private static String pistonSignature(String world, PistonEntry entry) {
        if (entry == null || entry.pos() == null || entry.type() == null || entry.type().isBlank()) {
            return "";
        }

        BlockPos pos = entry.pos();
        return world + "." + pos.getX() + "." + pos.getY() + "." + pos.getZ() + "." + entry.type().toLowerCase(Locale.ROOT);
    }

    /**
     * A null or blank cause becomes "UNKNOWN". Otherwise the cause is trimmed and uppercased, so
     * case differences share a count.
     */
    private static String causeName(String cause) {
        String normalized = Objects.requireNonNullElse(cause, "").trim();
        return normalized.isEmpty() ? "UNKNOWN" : normalized.toUpperCase(Locale.ROOT);
    }

    private static boolean isLiquidToggleType(String type) {
        String normalized = normalizeType(type);
        return normalized.equals("air") || normalized.equals("water") || normalized.equals("lava")
                || normalized.equals("minecraft:air") || normalized.equals("minecraft:water")
                || normalized.equals("minecraft:lava");
    }

    /**
     * Null becomes "". The "minecraft:" prefix is removed after trimming and lowercasing, so
     * "Minecraft:Lava" and "lava" compare equal.
     */
    private static String normalizeType(String type) {
        String normalized = Objects.requireNonNullElse(type, "").trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("minecraft:")) {
            return normalized.substring("minecraft:".length());
        }

        return normalized;
    }

    /**
     * Used so that null and blank parts both appear as "-" in signatures.
     */
    private static String safe(String value) {
        return value == null || value.isBlank() ? "-" : value;
    }

    private static long epochSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * An entry is removed only when it is strictly older than the window. An entry exactly
     * windowSeconds old is kept.
     */
    private static void pruneTimestamps(ConcurrentMap<String, Long> cache, long now, int windowSeconds) {
        cache.entrySet().removeIf(entry -> now - entry.getValue() > windowSeconds);
    }

    private static void pruneSpread(long now, int windowSeconds) {
        SPREAD_CACHE.entrySet().removeIf(entry -> now - entry.getValue().timestamp() > windowSeconds);
    }

    private static void pruneRepeats(ConcurrentMap<String, RepeatEntry> cache, long now, int windowSeconds) {
        cache.entrySet().removeIf(entry -> now - entry.getValue().timestamp() > windowSeconds);
    }

    public static void prunePistonCache() {
        long now = epochSeconds();
        pruneTimestamps(PISTON_CACHE, now, PISTON_WINDOW_SECONDS);
    }

    public static void pruneSpreadCache() {
        long now = epochSeconds();
        pruneSpread(now, SPREAD_WINDOW_SECONDS);
    }

    public static void pruneFlowCache() {
        long now = epochSeconds();
        pruneRepeats(FLOW_CACHE, now, FLOW_DUPLICATE_WINDOW_SECONDS);
    }

    public static void pruneBonemealCache() {
        long now = epochSeconds();
        pruneRepeats(BONEMEAL_CACHE, now, BONEMEAL_DUPLICATE_WINDOW_SECONDS);
    }

    public static void pruneContainerCache() {
        long now = epochSeconds();
        pruneRepeats(CONTAINER_CACHE, now, CONTAINER_DUPLICATE_PRUNE_SECONDS);
    }

    public static void pruneEntityKillCache() {
        long now = epochSeconds();
        pruneRepeats(ENTITY_KILL_CACHE, now, ENTITY_KILL_WINDOW_SECONDS);
    }

    public record PistonEntry(BlockPos pos, String type) {
    }

    public record BlockStateEntry(BlockPos pos, String type, String data) {
    }

    public record ContainerItem(String type, String data, int amount) {
    }

    /**
     * TreeMap keeps the keys sorted, so the signature does not depend on the order items were
     * added. merge sums amounts for repeated keys, so two stacks of 3 and 2 stone become
     * "stone:-*5".
     */
    private static final class MapKeyCounts {
        private final Map<String, Integer> counts = new TreeMap<>();

        void add(String key, int amount) {
            counts.merge(key, amount, Integer::sum);
        }

        String signature() {
            if (counts.isEmpty()) {
                return "-";
            }

            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('|');
                }

                builder.append(entry.getKey()).append('*').append(entry.getValue());
            }

            // The joined text is reduced to a hex hash to keep cache keys short. Equal hashes from
            // different inventories therefore collide.
            return Integer.toHexString(builder.toString().hashCode());
        }
    }

    private record SpreadEntry(long timestamp, String type) {
    }

    /**
     * Holds the time of the most recent hit and the capped hit count within the current window.
     */
    private record RepeatEntry(long timestamp, int count) {
    }
}
