/*
 * Tracks items moving into and out of containers on the server and writes each change as a
 * container log row through the runtime. Player menus are handled by the end-of-tick hook. Each
 * tick, the non-player slots of each player's open menu are snapshotted and compared with the
 * previous tick's snapshot. The per-item differences are logged only if a menu action was recorded
 * shortly before. Direct block interactions queue a before-snapshot that is compared after the
 * current tick's player pass. Breaks, entity equipment changes, hopper, dropper and dispenser
 * transfers, and hopper pickups are written at once by their own entry points. The static maps are
 * keyed by player identity or by a world-and-coordinates string, and each tick ends with cleanup
 * expiring them. Automation moves recorded at a location are subtracted from a player's menu delta
 * there, so items moved by hoppers are not attributed to the player.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.ContainerLogEntry;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.FabricBlockGroups;
import net.coreprotect.util.FacingProperties;
import net.coreprotect.util.ItemUtils;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.DropperBlockEntity;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fabric container observations built from ItemStack slot deltas.
 *
 * <p>The main hook is the player's active container menu. Every server tick the previous
 * snapshot is compared against the current container slots and aggregated add/remove rows
 * are written. Item-specific blacklists are enforced here.</p>
 */
public final class FabricContainerEvents {

    /**
     * A context saved by recordPossibleOpen can stand in as a menu's location, and be used by
     * logRecentContainerItemChange, for five seconds; cleanup drops it after that.
     */
    private static final long OPEN_CONTEXT_TTL_MILLIS = 5_000L;
    /**
     * A menu slot delta is attributed to the player only if a menu action was recorded at most one
     * second before the tick that compares it; otherwise the change is absorbed into the baseline.
     */
    private static final long ACTION_CONTEXT_TTL_MILLIS = 1_000L;
    /**
     * Rows identical in actor, location, action, item, amount, slot and context within 50 ms are
     * written once; only the logSlotDeltas path checks this window.
     */
    private static final long DEDUP_WINDOW_MILLIS = 50L;
    // How long a recorded automation delta may offset a player's menu delta at the same location
    private static final long AUTOMATION_CONTEXT_TTL_MILLIS = 250L;
    /**
     * Player identity to the last likely container block that player interacted with, with the
     * time; a later interaction with a container replaces it.
     */
    private static final Map<String, ContainerContext> RECENT_OPEN_CONTEXTS = new ConcurrentHashMap<>();
    /**
     * Player identity to the time of the player's last menu action, read and lazily expired by
     * hasRecentAction.
     */
    private static final Map<String, Long> RECENT_MENU_ACTIONS = new ConcurrentHashMap<>();
    /**
     * Player identity to last tick's view of the open menu. It is removed when the menu closes or
     * no location resolves, so the next menu starts as a fresh baseline.
     */
    private static final Map<String, MenuSnapshot> MENU_SNAPSHOTS = new ConcurrentHashMap<>();
    /**
     * Dedup key to the time that row was last written; entries older than DEDUP_WINDOW_MILLIS are
     * removed by cleanup.
     */
    private static final Map<String, Long> RECENT_LOGS = new ConcurrentHashMap<>();
    /**
     * Location key to an absolute deadline in epoch milliseconds; while the deadline lies in the
     * future, container changes at that location are neither logged nor recorded as automation
     * deltas.
     */
    private static final Map<String, Long> SUPPRESSED_LOCATIONS = new ConcurrentHashMap<>();
    // Recent automation deltas per location, subtracted from player menu deltas at that location
    private static final Map<String, List<RecentAutomationDelta>> RECENT_AUTOMATION_DELTAS = new ConcurrentHashMap<>();
    /**
     * Before-snapshots waiting for the end of the tick. flushDirectContainerChanges copies and
     * clears the list while holding its lock, so no capture can be added between the copy and the
     * clear.
     */
    private static final List<PendingDirectContainerChange> PENDING_DIRECT_CHANGES = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only static members; no instances are created.
     */
    private FabricContainerEvents() {
    }

    /**
     * Without this registration tick never runs. Menu and direct-interaction changes would then
     * never be compared or logged, and none of the maps would be cleaned.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(FabricContainerEvents::tick);
    }

    /**
     * Remembers the block a player most likely opened as a container. It is used as the menu's
     * location when the menu slots do not reveal one.
     */
    public static void recordPossibleOpen(Player player, Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        // Only server-side interactions with a non-air block are remembered.
        if (player == null || level == null || level.isClientSide() || pos == null || state == null || state.isAir()) {
            return;
        }
        // Clicks on blocks that are not containers leave the previous context in place, so the
        // container opened earlier stays the fallback location.
        if (!isLikelyContainer(state, blockEntity)) {
            return;
        }
        // There is one entry per player; the time stored here starts the five-second validity
        // window.
        RECENT_OPEN_CONTEXTS.put(FabricEventSupport.identity(player), new ContainerContext(FabricEventSupport.worldName(level),
                pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockType(state), System.currentTimeMillis()));
    }

    /** Marks a menu action. Menu slot deltas are only logged shortly after one. */
    public static void recordMenuAction(Player player) {
        // Client-side calls are ignored, so only the server's view of the action opens the
        // one-second logging window.
        if (player == null || McBridge.level(player).isClientSide()) {
            return;
        }
        // Each action overwrites the previous time, so the window is measured from the latest
        // action.
        RECENT_MENU_ACTIONS.put(FabricEventSupport.identity(player), System.currentTimeMillis());
    }

    /** Suppresses container logging at a location for a short time. */
    public static void suppressLogging(String world, BlockPos pos) {
        // Blank world names are rejected because they would produce a location key that matches no
        // real container.
        if (world == null || world.isBlank() || pos == null) {
            return;
        }
        // The deadline is two seconds from now. A repeated call moves the deadline to two seconds
        // from the new call; it does not add time.
        SUPPRESSED_LOCATIONS.put(locationKey(world, pos.getX(), pos.getY(), pos.getZ()), System.currentTimeMillis() + 2_000L);
    }

    /** Logs a broken container's contents as removals. */
    public static void logContainerBreak(ServerLevel level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (player == null) {
            return;
        }
        // Resolves the player to an actor name and uses the same path as breaks caused by
        // non-players.
        logContainerBreak(level, FabricEventSupport.actor(player), pos, state, blockEntity);
    }

    public static void logContainerBreak(ServerLevel level, String actor, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        // The block entity must itself be a Container; blocks whose inventory lives elsewhere
        // produce no rows.
        if (runtime == null || config == null || !config.containerTransactionsEnabled() || level == null || actor == null || actor.isBlank()
                || pos == null || state == null || !(blockEntity instanceof Container container)) {
            return;
        }
        // shulker boxes keep their contents when broken
        if (state.is(BlockTags.SHULKER_BOXES)) {
            return;
        }
        // The actor-wide blacklist is checked before snapshotting so blacklisted actors cost no
        // slot scan.
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // Empty slots are absent from the snapshot, so an empty container returns here without any
        // row.
        Map<Integer, ItemSnapshot> items = snapshotContainer(container);
        if (items.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(level);
        String containerType = FabricEventSupport.blockType(state);
        // Stacks of the same item and data are summed into one negative delta that keeps the first
        // slot seen. For example, 10 stone in slot 2 and 5 stone in slot 7 become one removal of
        // 15 with slot 2.
        Map<ItemKey, SlotDelta> removals = aggregateRemovals(items);
        for (Map.Entry<ItemKey, SlotDelta> entry : removals.entrySet()) {
            ItemKey key = entry.getKey();
            SlotDelta removal = entry.getValue();
            // aggregateRemovals stores removals as negative amounts, so the magnitude is taken for
            // the row.
            int amount = removal == null ? 0 : Math.abs(removal.amount());
            // Item blacklists are applied per aggregated item, so the other items of the same
            // break are still logged.
            if (amount <= 0 || FabricEventSupport.isBlacklisted(runtime, actor, key.itemType())) {
                continue;
            }
            runtime.logContainer(new ContainerLogEntry(now, actor, "remove", world, pos.getX(), pos.getY(), pos.getZ(),
                    containerType, key.itemType(), key.itemData(), amount, removal.preferredSlot(), "source=break"));
        }
    }

    /** Snapshots a container on a direct interaction; the resulting change is logged on the next tick. */
    public static void captureDirectContainerInteraction(ServerLevel level, Player player, BlockPos pos, BlockState state) {
        // Only block types accepted by FabricBlockGroups.isDirectContainerBlock are queued; other
        // blocks are handled by the menu path or not at all.
        if (level == null || player == null || pos == null || state == null || state.isAir() || !isDirectContainerType(state)) {
            return;
        }
        // The block entity is looked up fresh, so a position whose block entity is not a Container
        // queues nothing.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof Container container)) {
            return;
        }
        // Only the before state is taken here. flushDirectContainerChanges reads the after state
        // at the end of the tick and logs the difference.
        Map<Integer, ItemSnapshot> before = snapshotContainer(container);
        // An immutable copy of the position is stored, so a mutable BlockPos reused by the caller
        // cannot shift the pending entry.
        PENDING_DIRECT_CHANGES.add(new PendingDirectContainerChange(level, pos.immutable(), FabricEventSupport.actor(player),
                FabricEventSupport.worldName(level), FabricEventSupport.blockType(state), before));
    }

    /** Logs an item added to or removed from an entity treated as a container. */
    public static void logEntityItemChange(String actor, Level level, BlockPos pos, String containerType,
                                            ItemStack stack, String action) {
        // This overload passes no slot and the fixed context "source=entity".
        logEntityItemChange(actor, level, pos, containerType, stack, action, null, "source=entity");
    }

    /**
     * Logs the whole stack count as one row. Any action other than a case-insensitive "add",
     * including null, is written as "remove".
     */
    public static void logEntityItemChange(String actor, Level level, BlockPos pos, String containerType,
                                            ItemStack stack, String action, Integer slot, String context) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.containerTransactionsEnabled() || actor == null || actor.isBlank()
                || level == null || level.isClientSide() || pos == null || containerType == null || containerType.isBlank()
                || stack == null || stack.isEmpty()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // A null snapshot means the stack is empty or has no usable item type such as air, so
        // nothing is logged.
        ItemSnapshot snapshot = snapshot(stack);
        if (snapshot == null) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor, snapshot.key().itemType())) {
            return;
        }
        String normalizedAction = "add".equalsIgnoreCase(action) ? "add" : "remove";
        runtime.logContainer(new ContainerLogEntry(System.currentTimeMillis(), actor, normalizedAction,
                FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ(), containerType,
                snapshot.key().itemType(), snapshot.key().itemData(), snapshot.amount(), slot, context));
    }

    /** Logs an item change against the container the player opened recently. */
    public static void logRecentContainerItemChange(ServerPlayer player, ItemStack stack, String action) {
        // Needs no location from the caller, but a container context recorded for this player
        // within the last five seconds is required.
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || player == null || stack == null || stack.isEmpty()) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        long now = System.currentTimeMillis();
        ContainerContext context = RECENT_OPEN_CONTEXTS.get(FabricEventSupport.identity(player));
        // An expired context is treated as missing even if cleanup has not yet removed it.
        if (context == null || now - context.updatedAt() > OPEN_CONTEXT_TTL_MILLIS) {
            return;
        }
        // The configuration is looked up by the context's world name, because the row is written
        // at the container's location and not at the player's.
        CoreProtectConfig config = FabricEventSupport.config(runtime, context.world());
        if (config == null || !config.containerTransactionsEnabled()) {
            return;
        }
        ItemSnapshot snapshot = snapshot(stack);
        if (snapshot == null) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor, snapshot.key().itemType())) {
            return;
        }
        // Rows from this path carry no slot and use the context "source=recent".
        runtime.logContainer(new ContainerLogEntry(now, actor, "add".equalsIgnoreCase(action) ? "add" : "remove",
                context.world(), context.x(), context.y(), context.z(), context.containerType(),
                snapshot.key().itemType(), snapshot.key().itemData(), snapshot.amount(), null, "source=recent"));
    }

    public static void logEntityItemDeltas(String actor, Level level, BlockPos pos, String containerType,
                                           Map<EquipmentKey, ItemStack> before, Map<EquipmentKey, ItemStack> after) {
        // Same as the longer overload, with no context suffix.
        logEntityItemDeltas(actor, level, pos, containerType, before, after, null);
    }

    /**
     * Compares the before and after stacks for each EquipmentKey and logs one row per item that
     * changed. A key missing from a map counts as an empty slot. Replacing one diamond sword with
     * one iron sword in MAINHAND yields a diamond sword removal of 1 and an iron sword add of 1,
     * both with slot 4.
     */
    public static void logEntityItemDeltas(String actor, Level level, BlockPos pos, String containerType,
                                           Map<EquipmentKey, ItemStack> before, Map<EquipmentKey, ItemStack> after,
                                           String contextSuffix) {
        // Either map being null skips all keys, since no slot could be compared.
        if (before == null || after == null) {
            return;
        }
        for (EquipmentKey key : EquipmentKey.values()) {
            ItemSnapshot oldItem = snapshot(before.get(key));
            ItemSnapshot newItem = snapshot(after.get(key));
            // A fresh map is used per equipment slot, so changes in different slots are logged as
            // separate rows and do not cancel each other.
            Map<ItemKey, Integer> deltas = new LinkedHashMap<>();
            applyDelta(deltas, oldItem, newItem);
            for (Map.Entry<ItemKey, Integer> entry : deltas.entrySet()) {
                int delta = entry.getValue() == null ? 0 : entry.getValue();
                if (delta == 0) {
                    continue;
                }
                ItemKey item = entry.getKey();
                // The context becomes, for example, "source=entity slot=offhand"; a non-blank
                // suffix is trimmed and appended after one space.
                String context = "source=entity slot=" + key.name().toLowerCase(Locale.ROOT);
                if (contextSuffix != null && !contextSuffix.isBlank()) {
                    context = context + " " + contextSuffix.trim();
                }
                // The stored slot is the enum ordinal, so reordering the EquipmentKey constants
                // would change the slot numbers written for the same equipment.
                logEntityItem(actor, level, pos, containerType, item, Math.abs(delta), delta > 0 ? "add" : "remove", key.ordinal(), context);
            }
        }
    }

    /**
     * Shared row writer for entity equipment deltas: same configuration and blacklist checks as
     * logEntityItemChange, but it takes an already built item key and a positive amount.
     */
    private static void logEntityItem(String actor, Level level, BlockPos pos, String containerType,
                                       ItemKey item, int amount, String action, Integer slot, String context) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.containerTransactionsEnabled() || actor == null || actor.isBlank()
                || level == null || level.isClientSide() || pos == null || item == null || amount <= 0) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor) || FabricEventSupport.isBlacklisted(runtime, actor, item.itemType())) {
            return;
        }
        runtime.logContainer(new ContainerLogEntry(System.currentTimeMillis(), actor,
                "add".equalsIgnoreCase(action) ? "add" : "remove", FabricEventSupport.worldName(level),
                pos.getX(), pos.getY(), pos.getZ(), containerType, item.itemType(), item.itemData(), amount, slot, context));
    }

    /** Logs one ItemStack transfer from a Vanilla hopper transfer event. */
    public static void logHopperMove(Container source, Container destination, ItemStack before, ItemStack after) {
        // Handles one transfer reported with the stack before and after the move.
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (source == null || destination == null || before == null || before.isEmpty()) {
            return;
        }
        // The configuration comes from the source's level, falling back to the destination's when
        // the source has none.
        CoreProtectConfig config = configForContainer(runtime, source, destination);
        if (runtime == null || config == null || !config.containerTransactionsEnabled()) {
            return;
        }
        // The moved amount is the before count minus what is left. For example, before 64 and
        // after 63 gives 1 moved; a null or empty after means the whole stack moved.
        int remaining = after == null || after.isEmpty() ? 0 : after.getCount();
        int moved = before.getCount() - remaining;
        if (moved <= 0) {
            return;
        }
        // The snapshot keeps the original item data but carries only the moved count.
        ItemSnapshot item = snapshot(before.copyWithCount(moved));
        if (item == null) {
            return;
        }
        // moves between two hoppers are not logged
        boolean sourceHopper = isHopperContainer(source);
        boolean destinationHopper = isHopperContainer(destination);
        // This flag accepts only a hopper block entity, while isHopperContainer accepts any Hopper
        // implementation.
        boolean sourceHopperBlock = source instanceof HopperBlockEntity;
        if (sourceHopper && destinationHopper) {
            return;
        }
        // Chooses "#dropper" or "#dispenser" when the source is one of those blocks, and "#hopper"
        // in every other case.
        String actor = hopperMoveActor(source, destination);
        // with hopperFilterMeta only items carrying data are logged; other moves are only
        // recorded as automation deltas
        boolean logMove = config.hopperTransactionsEnabled()
                && (!config.hopperFilterMeta() || item.key().itemData() != null && !item.key().itemData().isBlank());
        // A hopper block pushing into a non-hopper adds to the destination. If the destination is
        // not a block entity, the block the hopper faces is used as the fallback location.
        if (sourceHopperBlock && !destinationHopper) {
            logOrRecordAutomatedContainer(runtime, destination, "add", item, actor, attachedContainerLocation(source), logMove);
        } else if (!sourceHopper && destinationHopper) {
            logOrRecordAutomatedContainer(runtime, source, "remove", item, actor, sourceContainerLocation(destination), logMove);
        } else if (isAutomationContainer(source) && !destinationHopper) {
            logOrRecordAutomatedContainer(runtime, source, "remove", item, actor, null, logMove);
            logOrRecordAutomatedContainer(runtime, destination, "add", item, actor, attachedContainerLocation(source), logMove);
        }
    }

    /** Logs hopper pickups from Vanilla item-entity collection. */
    public static void logHopperItemPickup(Container container, ItemEntity itemEntity, ItemStack beforeEntityStack) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || container == null || itemEntity == null || beforeEntityStack == null || beforeEntityStack.isEmpty()) {
            return;
        }
        // The container is passed as both the primary and the fallback, so only its own level is
        // used.
        CoreProtectConfig config = configForContainer(runtime, container, container);
        if (config == null || !config.containerTransactionsEnabled()) {
            return;
        }
        // For example, an item entity holding 10 before and 3 now counts as a pickup of 7; an
        // entity emptied by the pickup counts as 0 remaining.
        int remaining = itemEntity.getItem().isEmpty() ? 0 : itemEntity.getItem().getCount();
        int picked = beforeEntityStack.getCount() - remaining;
        if (picked <= 0) {
            return;
        }
        ItemSnapshot item = snapshot(beforeEntityStack.copyWithCount(picked));
        if (item == null) {
            return;
        }
        // attribute the pickup to whoever dropped the item, if known
        String actor = DroppedItemAttribution.resolve(itemEntity.getUUID());
        // Pickups with no known dropper are attributed to "#hopper".
        if (actor == null || actor.isBlank()) {
            actor = "#hopper";
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)
                || FabricEventSupport.isBlacklisted(runtime, actor, item.key().itemType())) {
            return;
        }
        // No fallback location is given, so a container that is not a block entity with a level
        // writes no row.
        logAutomatedContainer(runtime, container, "add", item, actor, null);
    }

    /** Snapshots a container's items for a later automation comparison. */
    public static List<AutomationItem> snapshotAutomationItems(Container container) {
        // Returns one AutomationItem per non-empty slot, in slot order and with the slot index
        // set. The list is meant to be passed back as the before list of
        // logAutomatedContainerChange after the container has acted.
        List<AutomationItem> out = new ArrayList<>();
        if (container == null) {
            return out;
        }
        Map<Integer, ItemSnapshot> items = snapshotContainer(container);
        for (Map.Entry<Integer, ItemSnapshot> entry : items.entrySet()) {
            ItemSnapshot snapshot = entry.getValue();
            ItemKey key = snapshot.key();
            out.add(new AutomationItem(key.itemType(), key.itemData(), snapshot.amount(), entry.getKey()));
        }
        return out;
    }

    /**
     * Resolves the level from the primary container, then from the fallback; with neither, the
     * configuration lookup receives null.
     */
    private static CoreProtectConfig configForContainer(CoreProtectRuntime runtime, Container primary, Container fallback) {
        Level level = containerLevel(primary);
        if (level == null) {
            level = containerLevel(fallback);
        }
        return FabricEventSupport.config(runtime, level);
    }

    /**
     * Only block entities that have a level and entities yield a level; any other container gives
     * null.
     */
    private static Level containerLevel(Container container) {
        if (container instanceof BlockEntity blockEntity && blockEntity.hasLevel()) {
            return blockEntity.getLevel();
        }
        if (container instanceof Entity entity) {
            return McBridge.level(entity);
        }
        return null;
    }

    /** Logs changes made by automated block containers such as hoppers, droppers, and dispensers. */
    public static void logAutomatedContainerChange(ServerLevel level, BlockPos pos, BlockState state,
                                                   Container container, String actor, List<AutomationItem> before) {
        // Compares a before list with the container's current contents and writes one row per
        // changed item. Each change is also recorded as an automation delta, so a player looking
        // at the same container is not blamed for it.
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.containerTransactionsEnabled() || level == null || pos == null
                || state == null || container == null || actor == null || actor.isBlank()) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        String containerType = FabricEventSupport.blockType(state);
        // A "#dispenser" actor acting on a dropper block is renamed before any blacklist or
        // duplicate check.
        String effectiveActor = automationActor(actor, containerType);
        // The actor blacklist is evaluated once but is checked only per row, so automation deltas
        // are still recorded for a blacklisted actor.
        boolean actorBlacklisted = FabricEventSupport.isBlacklisted(runtime, effectiveActor);
        // Before items without a slot get negative synthetic slots, so they are compared as slots
        // missing from the current snapshot.
        Map<Integer, ItemSnapshot> previousSlots = automationSlots(before);
        Map<Integer, ItemSnapshot> currentSlots = snapshotContainer(container);
        // If DuplicateSuppression reports this before-and-after content pair for this actor and
        // location as a duplicate, nothing is written and no automation delta is recorded.
        if (config.duplicateSuppressionEnabled()
                && DuplicateSuppression.shouldSuppressContainer(world, pos, effectiveActor,
                duplicateItems(previousSlots), duplicateItems(currentSlots))) {
            return;
        }
        Map<ItemKey, SlotDelta> deltas = calculateSlotDeltas(previousSlots, currentSlots);
        if (deltas.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // A suppressed location is checked only after an actual change is found. It then gets
        // neither rows nor automation deltas.
        if (isSuppressed(world, pos.getX(), pos.getY(), pos.getZ(), now)) {
            return;
        }
        for (Map.Entry<ItemKey, SlotDelta> entry : deltas.entrySet()) {
            SlotDelta slotDelta = entry.getValue();
            int delta = slotDelta.amount();
            ItemKey key = entry.getKey();
            // The delta is recorded before the blacklist check, so blacklisted moves still offset
            // a player's menu delta at this location.
            recordAutomationDelta(world, pos, key, delta, now);
            if (actorBlacklisted || FabricEventSupport.isBlacklisted(runtime,
                    effectiveActor, key.itemType())) {
                continue;
            }
            String action = delta > 0 ? "add" : "remove";
            // Each row uses the slot that SlotDelta picks for its direction and the context
            // "source=automation".
            runtime.logContainer(new ContainerLogEntry(now, effectiveActor, action, world,
                    pos.getX(), pos.getY(), pos.getZ(), containerType, key.itemType(),
                    key.itemData(), Math.abs(delta), slotDelta.preferredSlot(), "source=automation"));
        }
    }

    /** A {@code #dispenser} actor changing a dropper's contents is logged as {@code #dropper}. */
    private static String automationActor(String actor, String containerType) {
        // Only the exact actor "#dispenser" combined with a block type ending in ":dropper" is
        // renamed; every other pair is returned unchanged.
        if ("#dispenser".equals(actor) && containerType != null && containerType.endsWith(":dropper")) {
            return "#dropper";
        }
        return actor;
    }

    /**
     * Converts snapshots to the item list DuplicateSuppression compares. Slot indices are dropped
     * and null or non-positive entries are skipped.
     */
    private static List<DuplicateSuppression.ContainerItem> duplicateItems(Map<Integer, ItemSnapshot> items) {
        List<DuplicateSuppression.ContainerItem> out = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return out;
        }
        for (ItemSnapshot snapshot : items.values()) {
            if (snapshot == null || snapshot.key() == null || snapshot.amount() <= 0) {
                continue;
            }
            out.add(new DuplicateSuppression.ContainerItem(
                    snapshot.key().itemType(),
                    snapshot.key().itemData(),
                    snapshot.amount()
            ));
        }
        return out;
    }

    /**
     * Players are compared first, then queued direct changes are flushed, and cleanup runs last.
     * Contexts and action times still valid this tick are therefore used before they expire.
     */
    private static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tickPlayer(player, now);
        }
        flushDirectContainerChanges(now);
        cleanup(now);
    }

    /**
     * Moves all queued before-snapshots out under the list's lock and logs them outside it. A
     * capture made while logging lands in the emptied list and is flushed on the next tick.
     */
    private static void flushDirectContainerChanges(long now) {
        List<PendingDirectContainerChange> pending;
        synchronized (PENDING_DIRECT_CHANGES) {
            if (PENDING_DIRECT_CHANGES.isEmpty()) {
                return;
            }
            pending = new ArrayList<>(PENDING_DIRECT_CHANGES);
            PENDING_DIRECT_CHANGES.clear();
        }
        for (PendingDirectContainerChange change : pending) {
            // Entries with no level, position or actor are dropped without a row.
            if (change == null || change.level() == null || change.pos() == null || change.actor() == null || change.actor().isBlank()) {
                continue;
            }
            // If the block entity is gone or is no longer a Container, the pending change is
            // dropped with no row.
            BlockEntity blockEntity = change.level().getBlockEntity(change.pos());
            if (blockEntity instanceof Container container) {
                // The before state is compared with the contents as they are now. The rows carry
                // "source=direct" and go through the 50 ms dedup check.
                logSlotDeltas(change.level(), change.actor(), change.world(), change.pos(), change.containerType(),
                        change.before(), snapshotContainer(container), now, "source=direct");
            }
        }
    }

    /**
     * Runs once per player per tick: resolve the menu's location, store the new snapshot, then log
     * the difference from the previous snapshot if the rules allow it.
     */
    private static void tickPlayer(ServerPlayer player, long now) {
        String identity = FabricEventSupport.identity(player);
        AbstractContainerMenu menu = player.containerMenu;
        // With no menu, or only the player's own inventory open, the snapshot is dropped so the
        // next opened menu begins as a baseline.
        if (menu == null || menu == player.inventoryMenu) {
            MENU_SNAPSHOTS.remove(identity);
            return;
        }
        MenuSnapshot previous = MENU_SNAPSHOTS.get(identity);
        ContainerContext context = resolveContext(player, menu, now, previous);
        // When no location can be found, nothing is compared and the baseline is discarded.
        if (context == null) {
            MENU_SNAPSHOTS.remove(identity);
            return;
        }
        // Only non-fake slots that do not belong to the player's inventory are captured, keyed by
        // menu slot index.
        Map<Integer, ItemSnapshot> current = snapshotContainerSlots(player, menu);
        // The new snapshot is stored before the checks below, so the baseline advances every tick
        // even when nothing is logged.
        previous = MENU_SNAPSHOTS.put(identity, new MenuSnapshot(menu.containerId, context, current));
        // A different container id or a moved location means a different menu. Switching from one
        // chest to another therefore logs nothing on the tick of the switch.
        if (previous == null || previous.containerId() != menu.containerId || !previous.context().sameLocation(context)) {
            // Opening is initialization, not a transaction.
            return;
        }
        // Slot changes with no menu action in the last ACTION_CONTEXT_TTL_MILLIS are treated as
        // outside changes, such as hoppers feeding an open chest, and are absorbed into the
        // baseline, together with the automation deltas recorded for them.
        if (isSuppressed(context.world(), context.x(), context.y(), context.z(), now) || !hasRecentAction(identity, now)) {
            RECENT_AUTOMATION_DELTAS.remove(locationKey(context.world(), context.x(), context.y(), context.z()));
            return;
        }

        // Deltas are summed per item. Moving 16 stone from slot 0 to slot 5 of the same chest
        // gives -16 and +16 for one key, and the zero total is dropped, so rearranging items
        // inside a container writes nothing.
        Map<ItemKey, SlotDelta> deltas = calculateSlotDeltas(previous.slots(), current);
        if (deltas.isEmpty()) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        BlockPos pos = new BlockPos(context.x(), context.y(), context.z());
        // Ender chest menus are written through FabricItemEvents as deposit and withdraw rows.
        // This skips the automation offset and the dedup window.
        if (isEnderChestContext(context)) {
            logEnderChestDeltas(player, pos, deltas);
            return;
        }
        // Amounts that automation just moved at this location are not attributed to the player.
        deltas = removeRecentAutomationDeltas(context.world(), pos, deltas, now);
        if (deltas.isEmpty()) {
            return;
        }
        // The player's level is passed for the configuration lookup, while world and position come
        // from the resolved context.
        logSlotDeltas(McBridge.level(player), actor, context.world(), pos, context.containerType(), deltas, now, "source=menu");
    }

    private static ContainerContext resolveContext(ServerPlayer player, AbstractContainerMenu menu, long now, MenuSnapshot previous) {
        // Prefer a block entity backing one of the menu's non-player slots.
        for (Slot slot : menu.slots) {
            // Slots backed by the player's inventory say nothing about the container's location
            // and are skipped.
            if (slot == null || slot.container == null || slot.container == player.getInventory()) {
                continue;
            }
            // The first slot whose container is a block entity with a level decides the location.
            // A double chest's slots belong to a CompoundContainer, which is not a BlockEntity, so
            // such menus fall through to the recorded open context.
            if (slot.container instanceof BlockEntity blockEntity && blockEntity.hasLevel()) {
                Level level = blockEntity.getLevel();
                BlockPos pos = blockEntity.getBlockPos();
                BlockState state = blockEntity.getBlockState();
                if (level != null && pos != null && state != null) {
                    return new ContainerContext(FabricEventSupport.worldName(level), pos.getX(),
                            pos.getY(), pos.getZ(), FabricEventSupport.blockType(state), now);
                }
            }
        }

        // Second choice is the block the player recently interacted with, valid for five seconds
        // after that interaction.
        ContainerContext context = RECENT_OPEN_CONTEXTS.get(FabricEventSupport.identity(player));
        if (context != null && now - context.updatedAt() <= OPEN_CONTEXT_TTL_MILLIS) {
            return context;
        }
        // Once the open context has expired, a menu with the same container id keeps its last
        // location, and its time is refreshed.
        if (previous != null && previous.containerId() == menu.containerId) {
            return previous.context().refresh(now);
        }
        // Null makes the caller discard the snapshot and log nothing for this menu.
        return null;
    }

    /**
     * Keys are menu slot indices, not container slot indices; empty slots are absent.
     */
    private static Map<Integer, ItemSnapshot> snapshotContainerSlots(ServerPlayer player, AbstractContainerMenu menu) {
        Map<Integer, ItemSnapshot> slots = new LinkedHashMap<>();
        for (int slotId = 0; slotId < menu.slots.size(); slotId++) {
            Slot slot = menu.slots.get(slotId);
            if (slot == null || slot.isFake() || slot.container == null || slot.container == player.getInventory()) {
                continue;
            }
            ItemSnapshot snapshot = snapshot(slot.getItem());
            if (snapshot != null) {
                slots.put(slotId, snapshot);
            }
        }
        return slots;
    }

    /**
     * Keys are container slot indices. Empty slots are absent, so a slot that was emptied shows up
     * as a key present only in the earlier snapshot.
     */
    private static Map<Integer, ItemSnapshot> snapshotContainer(Container container) {
        Map<Integer, ItemSnapshot> out = new LinkedHashMap<>();
        if (container == null) {
            return out;
        }
        // A negative reported size is treated as zero, giving an empty snapshot.
        int size = Math.max(0, container.getContainerSize());
        for (int slot = 0; slot < size; slot++) {
            ItemSnapshot snapshot = snapshot(container.getItem(slot));
            if (snapshot != null) {
                out.put(slot, snapshot);
            }
        }
        return out;
    }

    /**
     * Rebuilds a slot map from a before list. Items without a slot get -1, -2 and so on, so they
     * cannot collide with each other or with real slots. A later item with the same explicit slot
     * replaces the earlier one.
     */
    private static Map<Integer, ItemSnapshot> automationSlots(List<AutomationItem> items) {
        Map<Integer, ItemSnapshot> out = new LinkedHashMap<>();
        if (items == null) {
            return out;
        }
        int syntheticSlot = -1;
        for (AutomationItem item : items) {
            // Items with no type or a non-positive amount are skipped, matching what snapshot
            // drops from live containers.
            if (item == null || item.amount() <= 0 || item.itemType() == null || item.itemType().isBlank()) {
                continue;
            }
            Integer slot = item.slot();
            if (slot == null) {
                slot = syntheticSlot--;
            }
            out.put(slot, new ItemSnapshot(new ItemKey(item.itemType(), item.itemData()), item.amount()));
        }
        return out;
    }

    /**
     * Turns every snapshot into a negative delta per item key. When an item fills several slots,
     * the slot seen first is kept.
     */
    private static Map<ItemKey, SlotDelta> aggregateRemovals(Map<Integer, ItemSnapshot> items) {
        Map<ItemKey, SlotDelta> removals = new LinkedHashMap<>();
        if (items == null || items.isEmpty()) {
            return removals;
        }
        for (Map.Entry<Integer, ItemSnapshot> entry : items.entrySet()) {
            ItemSnapshot snapshot = entry.getValue();
            if (snapshot == null || snapshot.key() == null || snapshot.amount() <= 0) {
                continue;
            }
            removals.merge(snapshot.key(), SlotDelta.of(-snapshot.amount(), entry.getKey()), SlotDelta::mergePreservingFirstSlot);
        }
        return removals;
    }

    /**
     * Walks slots present earlier, comparing each with its current state or treating it as
     * emptied, then slots that are only present now. Items whose changes sum to zero are removed
     * from the result.
     */
    private static Map<ItemKey, SlotDelta> calculateSlotDeltas(Map<Integer, ItemSnapshot> previous,
                                                              Map<Integer, ItemSnapshot> current) {
        Map<ItemKey, SlotDelta> deltas = new LinkedHashMap<>();
        for (Map.Entry<Integer, ItemSnapshot> entry : previous.entrySet()) {
            ItemSnapshot before = entry.getValue();
            ItemSnapshot after = current.get(entry.getKey());
            applySlotDelta(deltas, before, after, entry.getKey());
        }
        for (Map.Entry<Integer, ItemSnapshot> entry : current.entrySet()) {
            if (previous.containsKey(entry.getKey())) {
                continue;
            }
            applySlotDelta(deltas, null, entry.getValue(), entry.getKey());
        }
        // Net-zero items are dropped, so callers only get real gains or losses.
        deltas.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().amount() == 0);
        return deltas;
    }

    /**
     * Computes the change for one slot and folds it into the per-item totals. SlotDelta.merge
     * keeps the latest slot; adding stone to slot 3 and then to slot 8 gives an add slot of 8.
     */
    private static void applySlotDelta(Map<ItemKey, SlotDelta> deltas, ItemSnapshot before,
                                       ItemSnapshot after, int slot) {
        Map<ItemKey, Integer> slotDeltas = new LinkedHashMap<>();
        applyDelta(slotDeltas, before, after);
        for (Map.Entry<ItemKey, Integer> entry : slotDeltas.entrySet()) {
            int delta = entry.getValue() == null ? 0 : entry.getValue();
            if (delta == 0) {
                continue;
            }
            deltas.merge(entry.getKey(), SlotDelta.of(delta, slot), SlotDelta::merge);
        }
    }

    /**
     * Compares two slot snapshots and logs the result through the delta-based overload.
     */
    private static void logSlotDeltas(Level level, String actor, String world, BlockPos pos,
                                      String containerType, Map<Integer, ItemSnapshot> previousSlots,
                                      Map<Integer, ItemSnapshot> currentSlots, long now, String context) {
        logSlotDeltas(level, actor, world, pos, containerType,
                calculateSlotDeltas(previousSlots, currentSlots), now, context);
    }

    /**
     * Writes one row per item with a non-zero delta. Rows already written with the same key within
     * DEDUP_WINDOW_MILLIS are skipped.
     */
    private static void logSlotDeltas(Level level, String actor, String world, BlockPos pos,
                                      String containerType, Map<ItemKey, SlotDelta> deltas,
                                      long now, String context) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        // Without a level, the configuration is looked up by world name.
        CoreProtectConfig config = level == null
                ? FabricEventSupport.config(runtime, world)
                : FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.containerTransactionsEnabled() || actor == null || actor.isBlank()
                || world == null || world.isBlank() || pos == null || deltas == null || deltas.isEmpty()) {
            return;
        }
        if (level != null && level.isClientSide()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        for (Map.Entry<ItemKey, SlotDelta> entry : deltas.entrySet()) {
            SlotDelta slotDelta = entry.getValue();
            int delta = slotDelta == null ? 0 : slotDelta.amount();
            if (delta == 0) {
                continue;
            }
            String action = delta > 0 ? "add" : "remove";
            int amount = Math.abs(delta);
            ItemKey key = entry.getKey();
            if (FabricEventSupport.isBlacklisted(runtime, actor, key.itemType())) {
                continue;
            }
            // The key joins every field of the row, for example
            // "actor|world|10|64|-3|add|minecraft:stone||16|2|source=menu". Null item data becomes
            // an empty string and a null slot becomes -1.
            String dedupKey = actor + "|" + world + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ()
                    + "|" + action + "|" + key.itemType() + "|" + Objects.requireNonNullElse(key.itemData(), "")
                    + "|" + amount + "|" + Objects.requireNonNullElse(slotDelta.preferredSlot(), -1)
                    + "|" + Objects.requireNonNullElse(context, "");
            Long previousLog = RECENT_LOGS.get(dedupKey);
            // A negative difference, caused by the clock moving backwards, is not treated as a
            // duplicate.
            if (previousLog != null && now - previousLog >= 0 && now - previousLog < DEDUP_WINDOW_MILLIS) {
                continue;
            }
            // The time is stored before writing, so a second identical row in the same window is
            // skipped.
            RECENT_LOGS.put(dedupKey, now);
            runtime.logContainer(new ContainerLogEntry(now, actor, action, world,
                    pos.getX(), pos.getY(), pos.getZ(), containerType,
                    key.itemType(), key.itemData(), amount, slotDelta.preferredSlot(), context));
        }
    }

    /**
     * Converts ender chest menu deltas into item rows: gains are "deposit", losses are "withdraw",
     * and the amount is the magnitude.
     */
    private static void logEnderChestDeltas(ServerPlayer player, BlockPos pos, Map<ItemKey, SlotDelta> deltas) {
        if (player == null || pos == null || deltas == null || deltas.isEmpty()) {
            return;
        }
        for (Map.Entry<ItemKey, SlotDelta> entry : deltas.entrySet()) {
            int delta = entry.getValue() == null ? 0 : entry.getValue().amount();
            if (delta == 0) {
                continue;
            }
            ItemKey key = entry.getKey();
            String action = delta > 0 ? "deposit" : "withdraw";
            FabricItemEvents.logItemData(player, McBridge.level(player), pos, key.itemType(), key.itemData(), Math.abs(delta), action);
        }
    }

    /**
     * Same item key: the difference is recorded, for example 5 dirt becoming 8 dirt gives dirt +3.
     * Different keys: the old stack is fully removed and the new one fully added, so 5 dirt
     * becoming 3 sand gives dirt -5 and sand +3.
     */
    private static void applyDelta(Map<ItemKey, Integer> deltas, ItemSnapshot before, ItemSnapshot after) {
        if (before == null && after == null) {
            return;
        }
        if (before != null && after != null && before.key().equals(after.key())) {
            int delta = after.amount() - before.amount();
            if (delta != 0) {
                deltas.merge(before.key(), delta, Integer::sum);
            }
            return;
        }
        if (before != null) {
            deltas.merge(before.key(), -before.amount(), Integer::sum);
        }
        if (after != null) {
            deltas.merge(after.key(), after.amount(), Integer::sum);
        }
    }

    /**
     * Returns null for empty stacks, non-positive counts, blank item types and "minecraft:air".
     * The key includes item data, so the same item with different data forms a different key.
     */
    private static ItemSnapshot snapshot(ItemStack stack) {
        if (stack == null || stack.isEmpty() || stack.getCount() <= 0) {
            return null;
        }
        String itemType = itemType(stack);
        if (itemType == null || itemType.isBlank() || "minecraft:air".equals(itemType)) {
            return null;
        }
        return new ItemSnapshot(new ItemKey(itemType, itemData(stack)), stack.getCount());
    }

    /**
     * Hopper, dropper and dispenser block entities count as automation sources.
     */
    private static boolean isAutomationContainer(Container container) {
        return container instanceof HopperBlockEntity
                || container instanceof DropperBlockEntity
                || container instanceof DispenserBlockEntity;
    }

    /**
     * Any Hopper implementation counts, not only the hopper block entity.
     */
    private static boolean isHopperContainer(Container container) {
        return container instanceof Hopper;
    }

    /**
     * The dropper test comes first because DropperBlockEntity is a subclass of
     * DispenserBlockEntity in Minecraft, so the dispenser test would also match a dropper. Every
     * other source is "#hopper".
     */
    private static String hopperMoveActor(Container source, Container destination) {
        if (source instanceof DropperBlockEntity) {
            return "#dropper";
        }
        if (source instanceof DispenserBlockEntity) {
            return "#dispenser";
        }
        if (isHopperContainer(source) || isHopperContainer(destination)) {
            return "#hopper";
        }
        return "#hopper";
    }

    /**
     * When the move is not to be logged, it is still recorded as an automation delta so that
     * player menu deltas at that location are offset.
     */
    private static void logOrRecordAutomatedContainer(CoreProtectRuntime runtime, Container container,
                                                      String action, ItemSnapshot item, String actor,
                                                      ContainerLocation fallback, boolean logEntry) {
        if (logEntry) {
            logAutomatedContainer(runtime, container, action, item, actor, fallback);
        } else {
            recordAutomatedContainerDelta(container, action, item, fallback, System.currentTimeMillis());
        }
    }

    /**
     * Writes one automation row at the container's location, or at the fallback, without slot or
     * context. An actor left blank becomes "#hopper".
     */
    private static void logAutomatedContainer(CoreProtectRuntime runtime, Container container,
                                              String action, ItemSnapshot item, String actor,
                                              ContainerLocation fallback) {
        if (actor == null || actor.isBlank()) {
            actor = "#hopper";
        }
        ContainerLocation location = resolveContainerLocation(container, fallback);
        // A location without level, position or block state writes nothing.
        if (location == null || location.level() == null || location.pos() == null || location.state() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(location.level());
        BlockPos pos = location.pos();
        // Suppressed locations get neither a row nor a recorded delta.
        if (isSuppressed(world, pos.getX(), pos.getY(), pos.getZ(), now)) {
            return;
        }
        String containerType = FabricEventSupport.blockType(location.state());
        // Adds are recorded as positive amounts and removes as negative ones. This happens before
        // the blacklist check, so blacklisted moves still offset player deltas.
        recordAutomationDelta(world, pos, item.key(), "add".equalsIgnoreCase(action) ? item.amount() : -item.amount(), now);
        if (FabricEventSupport.isBlacklisted(runtime, actor)
                || FabricEventSupport.isBlacklisted(runtime, actor, item.key().itemType())) {
            return;
        }
        runtime.logContainer(new ContainerLogEntry(now, actor, action, world,
                pos.getX(), pos.getY(), pos.getZ(), containerType,
                item.key().itemType(), item.key().itemData(), item.amount()));
    }

    private static void recordAutomatedContainerDelta(Container container, String action,
                                                      ItemSnapshot item, ContainerLocation fallback, long now) {
        // Unlike logAutomatedContainer, a missing block state is accepted here because no
        // container type is written.
        ContainerLocation location = resolveContainerLocation(container, fallback);
        if (location == null || location.level() == null || location.pos() == null) {
            return;
        }
        String world = FabricEventSupport.worldName(location.level());
        BlockPos pos = location.pos();
        if (isSuppressed(world, pos.getX(), pos.getY(), pos.getZ(), now)) {
            return;
        }
        recordAutomationDelta(world, pos, item.key(), "add".equalsIgnoreCase(action) ? item.amount() : -item.amount(), now);
    }

    /**
     * Appends to a per-location list that is created on first use. The list is synchronized
     * because cleanup and removeRecentAutomationDeltas iterate it under its lock.
     */
    private static void recordAutomationDelta(String world, BlockPos pos, ItemKey key, int amount, long now) {
        if (world == null || world.isBlank() || pos == null || key == null || amount == 0) {
            return;
        }
        RECENT_AUTOMATION_DELTAS.computeIfAbsent(locationKey(world, pos.getX(), pos.getY(), pos.getZ()),
                k -> Collections.synchronizedList(new ArrayList<>()))
                .add(new RecentAutomationDelta(key, amount, now));
    }

    /**
     * Subtracts automation moves from a player's deltas at the same location. Only moves with the
     * same sign that are at most 250 ms old count. For example, a player delta of +10 stone with
     * an automation +4 stone leaves +6; with automation +12 the stone entry is removed.
     * Opposite-sign moves are ignored.
     */
    private static Map<ItemKey, SlotDelta> removeRecentAutomationDeltas(String world, BlockPos pos,
                                                                         Map<ItemKey, SlotDelta> deltas, long now) {
        if (world == null || world.isBlank() || pos == null || deltas == null || deltas.isEmpty()) {
            return deltas;
        }
        // Taken out of the map: once this comparison has offset them, the new baseline holds them.
        List<RecentAutomationDelta> automationDeltas = RECENT_AUTOMATION_DELTAS.remove(locationKey(world, pos.getX(), pos.getY(), pos.getZ()));
        if (automationDeltas == null || automationDeltas.isEmpty()) {
            return deltas;
        }
        Map<ItemKey, SlotDelta> adjusted = new LinkedHashMap<>(deltas);
        // Iteration over the synchronized list must hold its lock.
        synchronized (automationDeltas) {
            for (RecentAutomationDelta automationDelta : automationDeltas) {
                if (automationDelta == null || automationDelta.key() == null
                        || now - automationDelta.loggedAt() < 0 || now - automationDelta.loggedAt() > AUTOMATION_CONTEXT_TTL_MILLIS) {
                    continue;
                }
                SlotDelta playerDelta = adjusted.get(automationDelta.key());
                if (playerDelta == null || Integer.signum(playerDelta.amount()) != Integer.signum(automationDelta.amount())) {
                    continue;
                }
                // The subtraction is capped at the player's own amount, so the result never
                // changes sign.
                int amount = Math.abs(playerDelta.amount()) - Math.min(Math.abs(playerDelta.amount()), Math.abs(automationDelta.amount()));
                if (amount == 0) {
                    adjusted.remove(automationDelta.key());
                } else {
                    // The player's original add and remove slots are kept; only the amount
                    // shrinks.
                    adjusted.put(automationDelta.key(), new SlotDelta(amount * Integer.signum(playerDelta.amount()), playerDelta.addSlot(), playerDelta.removeSlot()));
                }
            }
        }
        return adjusted;
    }

    /**
     * A block entity with a level gives its own location. Otherwise only a CompoundContainer whose
     * fallback block entity is one of its parts is accepted; any other container gives null.
     */
    private static ContainerLocation resolveContainerLocation(Container container, ContainerLocation fallback) {
        if (container instanceof BlockEntity blockEntity && blockEntity.hasLevel()) {
            return new ContainerLocation(blockEntity.getLevel(), blockEntity.getBlockPos(), blockEntity.getBlockState());
        }
        if (fallback == null || fallback.level() == null || fallback.pos() == null) {
            return null;
        }
        // A missing fallback state is read from the world at the fallback position.
        BlockState state = fallback.state() == null
                ? fallback.level().getBlockState(fallback.pos())
                : fallback.state();
        if (container instanceof CompoundContainer compoundContainer) {
            BlockEntity blockEntity = fallback.level().getBlockEntity(fallback.pos());
            if (blockEntity instanceof Container contained && compoundContainer.contains(contained)) {
                return new ContainerLocation(fallback.level(), fallback.pos(), state);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the block that a hopper, dropper or dispenser faces, using the facing direction
     * FacingProperties reads from its block state. A source with no facing gives null.
     */
    private static ContainerLocation attachedContainerLocation(Container source) {
        if (!(source instanceof BlockEntity blockEntity) || !blockEntity.hasLevel()) {
            return null;
        }
        BlockState state = blockEntity.getBlockState();
        Direction direction = FacingProperties.direction(state);
        if (direction == null) {
            return null;
        }
        return locationAt(blockEntity.getLevel(), blockEntity.getBlockPos().relative(direction));
    }

    /**
     * Returns the block one above the destination hopper's position, with the coordinates floored
     * by BlockPos.containing. This works for any Hopper that has a level, not only the block form.
     */
    private static ContainerLocation sourceContainerLocation(Container destination) {
        if (!(destination instanceof Hopper hopper)) {
            return null;
        }
        Level level = containerLevel(destination);
        if (level == null) {
            return null;
        }
        return locationAt(level, BlockPos.containing(hopper.getLevelX(), hopper.getLevelY() + 1.0D, hopper.getLevelZ()));
    }

    /**
     * The block state is read at the position, so the location is complete even if the block is
     * not a container.
     */
    private static ContainerLocation locationAt(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }
        BlockState state = level.getBlockState(pos);
        return new ContainerLocation(level, pos, state);
    }

    private static String itemType(ItemStack stack) {
        return ItemUtils.itemType(stack);
    }

    private static String itemData(ItemStack stack) {
        return ItemUtils.itemData(stack);
    }

    /**
     * The window is inclusive at both ends, from 0 to ACTION_CONTEXT_TTL_MILLIS. A stale entry is
     * removed only if it still holds the value read, so a newer action stored meanwhile is kept.
     */
    private static boolean hasRecentAction(String identity, long now) {
        Long last = RECENT_MENU_ACTIONS.get(identity);
        if (last == null) {
            return false;
        }
        if (now - last >= 0 && now - last <= ACTION_CONTEXT_TTL_MILLIS) {
            return true;
        }
        RECENT_MENU_ACTIONS.remove(identity, last);
        return false;
    }

    /**
     * Expires every time-limited map entry; lists of automation deltas are trimmed under their
     * lock and removed once empty.
     */
    private static void cleanup(long now) {
        RECENT_OPEN_CONTEXTS.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > OPEN_CONTEXT_TTL_MILLIS);
        RECENT_MENU_ACTIONS.entrySet().removeIf(entry -> now - entry.getValue() > ACTION_CONTEXT_TTL_MILLIS);
        RECENT_LOGS.entrySet().removeIf(entry -> now - entry.getValue() > DEDUP_WINDOW_MILLIS);
        // Suppression entries are stored as deadlines, so they are compared with now instead of
        // being aged.
        SUPPRESSED_LOCATIONS.entrySet().removeIf(entry -> entry.getValue() <= now);
        RECENT_AUTOMATION_DELTAS.entrySet().removeIf(entry -> {
            List<RecentAutomationDelta> automationDeltas = entry.getValue();
            if (automationDeltas == null) {
                return true;
            }
            synchronized (automationDeltas) {
                automationDeltas.removeIf(delta -> delta == null || now - delta.loggedAt() > AUTOMATION_CONTEXT_TTL_MILLIS);
                return automationDeltas.isEmpty();
            }
        });
    }

    /**
     * Expired deadlines are removed only if unchanged, so a suppression extended in the meantime
     * stays in force.
     */
    private static boolean isSuppressed(String world, int x, int y, int z, long now) {
        Long suppressedUntil = SUPPRESSED_LOCATIONS.get(locationKey(world, x, y, z));
        if (suppressedUntil == null) {
            return false;
        }
        if (suppressedUntil <= now) {
            SUPPRESSED_LOCATIONS.remove(locationKey(world, x, y, z), suppressedUntil);
            return false;
        }
        return true;
    }

    /**
     * The key has the form world|x|y|z and is shared by the suppression and automation-delta maps.
     */
    private static String locationKey(String world, int x, int y, int z) {
        return world + '|' + x + '|' + y + '|' + z;
    }

    /**
     * Delegates to FabricBlockGroups.isLikelyContainer.
     */
    static boolean isLikelyContainer(BlockState state, BlockEntity blockEntity) {
        return FabricBlockGroups.isLikelyContainer(state, blockEntity);
    }

    private static boolean isDirectContainerType(BlockState state) {
        return FabricBlockGroups.isDirectContainerBlock(state);
    }

    /**
     * Matches any block type ending in ":ender_chest", whatever its namespace.
     */
    private static boolean isEnderChestContext(ContainerContext context) {
        return context != null && context.containerType() != null && context.containerType().endsWith(":ender_chest");
    }

    /**
     * A container location plus the time it was last confirmed, which the TTL checks compare
     * against.
     */
    private record ContainerContext(String world, int x, int y, int z, String containerType, long updatedAt) {
        /**
         * Compares world and coordinates only; container type and time are ignored.
         */
        boolean sameLocation(ContainerContext other) {
            return other != null && x == other.x && y == other.y && z == other.z && Objects.equals(world, other.world);
        }

        /**
         * Same location and type with a new time, used to keep a known menu location alive.
         */
        ContainerContext refresh(long now) {
            return new ContainerContext(world, x, y, z, containerType, now);
        }
    }

    /**
     * One tick's view of a player's menu: the container id and location decide whether the next
     * tick's comparison is valid.
     */
    private record MenuSnapshot(int containerId, ContainerContext context, Map<Integer, ItemSnapshot> slots) {
    }

    /**
     * A queued direct interaction: where it happened, who did it, and the container contents
     * before it.
     */
    private record PendingDirectContainerChange(ServerLevel level, BlockPos pos, String actor, String world,
                                                String containerType, Map<Integer, ItemSnapshot> before) {
    }

    /**
     * One automation move at a location: positive for adds, negative for removes, and the time
     * used for the 250 ms window.
     */
    private record RecentAutomationDelta(ItemKey key, int amount, long loggedAt) {
    }

    /**
     * Amounts are positive when created by snapshot or automationSlots.
     */
    private record ItemSnapshot(ItemKey key, int amount) {
    }

    /**
     * Equality uses both fields, and two null data values are equal, so stacks differing only in
     * data are tracked separately.
     */
    private record ItemKey(String itemType, String itemData) {
    }

    /**
     * Signed amount plus the last known slot for a gain and for a loss; the row uses the one
     * matching the final sign.
     */
    private record SlotDelta(int amount, Integer addSlot, Integer removeSlot) {
        /**
         * Positive amounts set the add slot; zero and negative amounts set the remove slot.
         */
        static SlotDelta of(int amount, Integer slot) {
            return amount > 0
                    ? new SlotDelta(amount, slot, null)
                    : new SlotDelta(amount, null, slot);
        }

        /**
         * Sums the amounts; for each slot the newer value wins when it is set.
         */
        SlotDelta merge(SlotDelta other) {
            if (other == null) {
                return this;
            }
            return new SlotDelta(amount + other.amount,
                    other.addSlot != null ? other.addSlot : addSlot,
                    other.removeSlot != null ? other.removeSlot : removeSlot);
        }

        /**
         * Sums the amounts; for each slot the earlier value wins, falling back to the newer one
         * only when the earlier is null.
         */
        SlotDelta mergePreservingFirstSlot(SlotDelta other) {
            if (other == null) {
                return this;
            }
            return new SlotDelta(amount + other.amount,
                    addSlot != null ? addSlot : other.addSlot,
                    removeSlot != null ? removeSlot : other.removeSlot);
        }

        /**
         * The add slot for net gains, otherwise the remove slot; this may be null if no slot of
         * that direction was recorded.
         */
        Integer preferredSlot() {
            return amount > 0 ? addSlot : removeSlot;
        }
    }

    /**
     * Public carrier for before lists of automated containers; a null slot is given a negative
     * synthetic slot by automationSlots.
     */
    public record AutomationItem(String itemType, String itemData, int amount, Integer slot) {
        public AutomationItem(String itemType, String itemData, int amount) {
            // Creates an item with no slot.
            this(itemType, itemData, amount, null);
        }
    }

    /**
     * A block location used when a container has no position of its own.
     */
    private record ContainerLocation(Level level, BlockPos pos, BlockState state) {
    }

    /**
     * Ordinals are written as slot numbers, from FEET as 0 to OFFHAND as 5.
     */
    public enum EquipmentKey {
        FEET,
        LEGS,
        CHEST,
        HEAD,
        MAINHAND,
        OFFHAND
    }
}
