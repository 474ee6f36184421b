/*
 * Turns entity activity on a Fabric server into log entries: kills, removals, decoration breaks,
 * entity placements, item changes on item frames, armor stands and allays, and inspect-mode
 * lookups. Fabric callbacks and public hooks called from elsewhere either log at once or put a
 * snapshot into one of three static pending lists. At the end of every server tick those lists are
 * drained in a fixed order (placements, removals, then inventories), and each snapshot is compared
 * with the entity's state at that point. Actors are either a player's actor name or a "#"-prefixed
 * cause found by walking the damage source. Entity data is written as a space-separated key=value
 * string.
 */
package net.coreprotect.event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.BlockLookup;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.lookup.FabricLookupExecutor;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Static holder for the entity hooks. The private constructor stops instantiation, and all shared
 * state lives in the static fields below.
 */
public final class FabricEntityEvents {

    /**
     * Equipment or frame-item snapshots taken when a player hits or uses an item frame or armor
     * stand. They are compared with the current contents at tick end. onDecorationHurt also scans
     * this list so that a frame a player already snapshotted is not logged twice.
     */
    private static final List<PendingEntityInventory> PENDING_INVENTORY_CHECKS = new ArrayList<>();
    /**
     * Entities expected to disappear. Each entry holds the actor and the entity data captured when
     * it was queued, so the log keeps the pre-removal state. Any entity listed here is skipped by
     * logUnhandledRemoval, so each removal is logged once.
     */
    private static final List<PendingEntityRemoval> PENDING_REMOVAL_CHECKS = new ArrayList<>();
    /**
     * Placement-item uses that are waiting for their new entity to show up. The first of
     * entityLoad or the tick-end scan to find a match consumes the entry.
     */
    private static final List<PendingEntityPlacement> PENDING_PLACEMENT_CHECKS = new ArrayList<>();
    /**
     * UUIDs marked between beginLightningTransform and endLightningTransform. mobConversion
     * removes the UUID to decide whether a conversion counts as a lightning kill.
     */
    private static final Set<UUID> LIGHTNING_TRANSFORM_CANDIDATES = ConcurrentHashMap.newKeySet();
    /**
     * UUIDs whose next destroying removal must not be logged. The first logUnhandledRemoval that
     * sees a UUID removes it, so each entry suppresses only one removal.
     */
    private static final Set<UUID> SUPPRESSED_REMOVAL_LOGS = ConcurrentHashMap.newKeySet();
    /**
     * Actor to credit for removals made while an explosion is being handled on this thread. When
     * it is unset, logUnhandledRemoval uses "#physics".
     */
    private static final ThreadLocal<String> ACTIVE_EXPLOSION_ACTOR = new ThreadLocal<>();
    /**
     * A single lookup executor shared by every inspect click on armor stands, item frames,
     * paintings and end crystals.
     */
    private static final FabricLookupExecutor INSPECT_LOOKUP = new FabricLookupExecutor();

    private FabricEntityEvents() {
    }

    /**
     * Wires the player interaction callbacks, entity loading, mob conversion and the end-of-tick
     * flush. Without the tick hook the pending lists would keep growing and nothing queued would
     * ever be logged.
     */
    public static void register() {
        UseBlockCallback.EVENT.register(FabricEntityEvents::useBlock);
        UseEntityCallback.EVENT.register(FabricEntityEvents::useEntity);
        AttackEntityCallback.EVENT.register(FabricEntityEvents::attackEntity);
        ServerEntityEvents.ENTITY_LOAD.register(FabricEntityEvents::entityLoad);
        FabricAdapters.get().registerMobConversionEvent();
        ServerTickEvents.END_SERVER_TICK.register(server -> flushPendingInventoryChecks());
    }

    public static void parseEntityKills(String command) {
        if (command == null) {
            return;
        }

        // Lower-casing first lets "/KILL @E" match the same way as "/kill @e".
        String message = command.trim().toLowerCase(Locale.ROOT);
        // A command with no space has no target argument; a bare "/kill" is never logged here.
        if (!message.contains(" ")) {
            return;
        }

        String[] args = message.split("\\s+");
        if (args.length < 2) {
            return;
        }

        String label = args[0].startsWith("/") ? args[0].substring(1) : args[0];
        if (!"kill".equals(label) || !args[1].startsWith("@e")) {
            return;
        }

        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        if (server == null) {
            return;
        }

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Players and entities that are already dead are skipped, so only living mobs the
                // command could kill are checked.
                if (!(entity instanceof LivingEntity living) || entity instanceof Player || !living.isAlive()) {
                    continue;
                }
                // The check is queued with server.execute so it runs after the command has taken
                // effect. Entities still alive then are skipped.
                // Checked after the command ran: only entities that actually died are logged.
                server.execute(() -> {
                    if (living.isAlive()) {
                        return;
                    }
                    // Both the actor and the cause are forced here, so the damage source (null) is
                    // never examined.
                    logEntityDeath(living, null, "#command", "command");
                });
            }
        }
    }

    /**
     * Handles damage to item frames, armor stands and end crystals, and ignores zero or negative
     * amounts. Item frames log the removal of their item, armor stands log or queue a break, and
     * crystals are queued for a removal check.
     */
    public static void onDecorationHurt(Entity entity, DamageSource source, float amount) {
        if (entity == null || amount <= 0.0F || McBridge.level(entity).isClientSide()) {
            return;
        }
        if (!(entity instanceof ItemFrame) && !(entity instanceof ArmorStand) && !(entity instanceof EndCrystal)) {
            return;
        }

        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, McBridge.level(entity));
        if (runtime == null || config == null) {
            return;
        }

        // damageActor returns null when the entity stands in a magma block, and that case is
        // dropped here together with blank or blacklisted actors.
        String actor = damageActor(entity, source);
        if (actor == null || actor.isBlank() || FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        if (entity instanceof ItemFrame frame) {
            // Hits from a creative player, or from a projectile whose owner is a creative player,
            // are not logged as item removals.
            if (!config.itemTransactionsEnabled() || isCreativeDamageSource(source)) {
                return;
            }
            ItemStack item = frame.getItem();
            // A player's own hit was snapshotted by attackEntity, and the tick-end delta logs what
            // it removed.
            if (item == null || item.isEmpty() || PENDING_INVENTORY_CHECKS.stream().anyMatch(check -> check.entity() == frame)) {
                return;
            }
            // The frame's single item is recorded as taken from the MAINHAND key, with the frame's
            // facing as context. A copy is logged so later changes to the frame do not alter the
            // entry.
            FabricContainerEvents.logEntityItemChange(actor, McBridge.level(frame), frame.blockPosition(), containerType(frame), item.copy(), "remove", FabricContainerEvents.EquipmentKey.MAINHAND.ordinal(), itemFrameContext(frame));
            return;
        }

        if (entity instanceof ArmorStand stand) {
            if (!config.blockBreakEnabled()) {
                return;
            }
            // When item transactions are on, the break is deferred to the tick-end removal check.
            // logDecorationBreak can then log the stand's equipment, but only if the stand is
            // really gone. When item transactions are off, a hit of at least the stand's current
            // health is logged straight away.
            if (config.itemTransactionsEnabled()) {
                queueDecorationBreak(actor, stand);
            }
            else if (amount >= stand.getHealth()) {
                logDecorationBreak(actor, stand);
            }
            return;
        }

        // A damaged crystal is only queued here. It is logged at tick end only if it is no longer
        // alive by then.
        if (entity instanceof EndCrystal crystal && config.blockBreakEnabled() && amount > 0.0F) {
            queueRemovalCheck(actor, crystal);
        }
    }

    /**
     * Entry point for normal deaths: the actor and the cause both come from the damage source.
     */
    public static void logEntityDeath(LivingEntity entity, DamageSource source) {
        logEntityDeath(entity, source, null, null);
    }

    /**
     * Marks an entity as possibly about to be converted by lightning. Pair each call with
     * endLightningTransform so marks do not build up.
     */
    public static void beginLightningTransform(Entity entity) {
        if (entity != null) {
            LIGHTNING_TRANSFORM_CANDIDATES.add(entity.getUUID());
        }
    }

    /**
     * Clears the mark. If mobConversion already consumed it, this removal does nothing.
     */
    public static void endLightningTransform(Entity entity) {
        if (entity != null) {
            LIGHTNING_TRANSFORM_CANDIDATES.remove(entity.getUUID());
        }
    }

    /**
     * Logs a conversion as a "#lightning" kill of the previous mob, but only when that mob's UUID
     * was marked. Conversions that were not marked fail the remove call and are ignored.
     */
    public static void mobConversion(Mob previous, Mob converted) {
        if (previous == null) {
            return;
        }
        if (!LIGHTNING_TRANSFORM_CANDIDATES.remove(previous.getUUID())) {
            return;
        }
        logEntityDeath(previous, null, "#lightning", "lightning");
    }

    /**
     * Shared kill logger. The checks run in order: config and server side, actor resolution, the
     * armor stand detour, the generic-data skip, actor normalization, the user blacklist, the
     * actor-plus-type blacklist, and duplicate suppression. After all of them it logs a "kill"
     * entry at the entity's block position.
     */
    private static void logEntityDeath(LivingEntity entity, DamageSource source, String actorOverride, String causeOverride) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity == null ? null : McBridge.level(entity));
        if (runtime == null || config == null || !config.entityKillsEnabled()) {
            return;
        }

        if (entity == null || McBridge.level(entity).isClientSide() || !(McBridge.level(entity) instanceof ServerLevel level)) {
            return;
        }
        String actor = (actorOverride == null || actorOverride.isBlank()) ? actor(entity, source, causeOverride) : actorOverride;
        // Armor stands are never logged as kills. With item transactions off they become a block
        // break here; with item transactions on, the queued removal check logs them instead, which
        // avoids a second entry.
        if (entity instanceof ArmorStand) {
            if (!config.itemTransactionsEnabled()) {
                logDecorationBreak(actor, entity);
            }
            return;
        }
        if (shouldSkipGenericEntityData(config, entity, source, causeOverride)) {
            return;
        }
        // Actors are folded (for example "#wither_skull" becomes "#wither") before the blacklist
        // checks, so the blacklist sees the folded names.
        actor = normalizeDeathActor(actor);
        if (actor.isBlank() || FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        String entityType = entityType(entity);
        // Entities with a custom name are logged even when the actor-and-type pair is blacklisted.
        if (runtime.blacklist() != null && runtime.blacklist().isBlacklisted(actor, entityType) && entity.getCustomName() == null) {
            return;
        }
        BlockPos pos = entity.blockPosition();
        String world = FabricEventSupport.worldName(level);
        // An explicit cause wins over the source's message id; with neither, the cause is empty.
        String cause = (causeOverride == null || causeOverride.isBlank()) ? (source == null ? "" : source.getMsgId()) : causeOverride;
        Component customName = entity.getCustomName();
        // The duplicate key covers the world, block position, actor, type, cause and custom name
        // text, so identical kills in the same spot can be merged.
        if (config.duplicateSuppressionEnabled() && DuplicateSuppression.shouldSuppressEntityKill(world, pos.getX(), pos.getY(), pos.getZ(), actor, entityType, cause, customName == null ? null : customName.getString())) {
            return;
        }

        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "kill", world, pos.getX(), pos.getY(), pos.getZ(), entityData(entity, source, entityType, causeOverride)));
    }

    /**
     * Public form that takes the remover entity. A projectile is credited to its owner through
     * actor(Entity).
     */
    public static void queueRemovalCheck(Entity remover, Entity removed) {
        if (removed == null) {
            return;
        }
        queueRemovalCheck(actor(remover), removed);
    }

    /**
     * Marks an entity so that its next destroying removal is ignored by logUnhandledRemoval.
     */
    public static void suppressRemovalLogging(Entity entity) {
        if (entity != null) {
            SUPPRESSED_REMOVAL_LOGS.add(entity.getUUID());
        }
    }

    /**
     * Every removal on this thread until endExplosionRemovals is credited to this actor; a null or
     * blank actor becomes "#explosion".
     */
    public static void beginExplosionRemovals(String actor) {
        ACTIVE_EXPLOSION_ACTOR.set(actor == null || actor.isBlank() ? "#explosion" : actor);
    }

    /**
     * Must follow beginExplosionRemovals on the same thread. Otherwise the ThreadLocal keeps its
     * value, and later physics removals on that thread would be credited to the explosion.
     */
    public static void endExplosionRemovals() {
        ACTIVE_EXPLOSION_ACTOR.remove();
    }

    /**
     * Fallback for item frames, paintings and end crystals that were destroyed without going
     * through a queued check. Reasons that do not destroy the entity are ignored.
     */
    public static void logUnhandledRemoval(Entity entity, Entity.RemovalReason reason) {
        if (!isRollbackEntity(entity) || reason == null || !reason.shouldDestroy()) {
            return;
        }
        UUID uuid = entity.getUUID();
        // The suppression mark is consumed before the pending check. A suppressed entity is then
        // skipped even when it also has a queued removal.
        if (uuid != null && SUPPRESSED_REMOVAL_LOGS.remove(uuid)) {
            return;
        }
        // A queued removal check will log this entity at tick end with its captured actor, so
        // nothing is logged here.
        if (hasPendingRemoval(entity)) {
            return;
        }

        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, McBridge.level(entity));
        if (runtime == null || config == null) {
            return;
        }

        // The explosion actor is used if one is set; otherwise "#physics" is used, and for hanging
        // entities it may be replaced by whoever removed the supporting block.
        String actor = resolveUnhandledHangingActor(entity, Objects.requireNonNullElse(ACTIVE_EXPLOSION_ACTOR.get(), "#physics"));
        // Frames and paintings are logged as block breaks under the natural-break setting, never
        // as kills.
        if (entity instanceof ItemFrame || entity instanceof Painting) {
            if (config.naturalBreakEnabled()) {
                logDecorationBreak(actor, entity);
            }
            return;
        }

        if (!config.entityKillsEnabled()) {
            return;
        }

        String entityType = entityType(entity);
        // The cause is taken from the actor. "#tnt" gives "tnt" and "#physics" gives "physics",
        // while a player actor (no "#") gives "entity".
        String cause = actor.startsWith("#") && actor.length() > 1 ? actor.substring(1) : "entity";
        logEntityRemoval(actor, entity, entityData(entity, null, entityType, cause), entity.blockPosition());
    }

    /**
     * Logs a "block_place" entry for a newly placed entity. Actor and world checks come first,
     * then the entity type is checked against the user blacklist. When the caller passes no data,
     * the entity data is built here.
     */
    private static void logEntityPlacement(String actor, Entity entity, String data, BlockPos pos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity == null ? null : McBridge.level(entity));
        if (runtime == null || config == null || !config.blockPlaceEnabled()) {
            return;
        }

        if (actor == null || actor.isBlank() || entity == null || McBridge.level(entity).isClientSide() || !(McBridge.level(entity) instanceof ServerLevel level)) {
            return;
        }
        if (pos == null || FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        String entityType = entityType(entity);
        if (runtime.blacklist() != null && runtime.blacklist().isUserBlacklisted(entityType)) {
            return;
        }

        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_place", FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ(), data == null || data.isBlank() ? entityData(entity, null, entityType) : data));
    }

    /**
     * Same checks as logEntityPlacement, but it writes a "kill" entry and is gated on entity kills
     * instead of block placement.
     */
    private static void logEntityRemoval(String actor, Entity entity, String data, BlockPos pos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity == null ? null : McBridge.level(entity));
        if (runtime == null || config == null || !config.entityKillsEnabled()) {
            return;
        }

        if (actor == null || actor.isBlank() || entity == null || McBridge.level(entity).isClientSide() || !(McBridge.level(entity) instanceof ServerLevel level)) {
            return;
        }
        if (pos == null || FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        String entityType = entityType(entity);
        if (runtime.blacklist() != null && runtime.blacklist().isUserBlacklisted(entityType)) {
            return;
        }

        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "kill", FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ(), data == null || data.isBlank() ? entityData(entity, null, entityType) : data));
    }

    /**
     * Resolves the actor with no cause override.
     */
    private static String actor(LivingEntity killed, DamageSource source) {
        return actor(killed, source, null);
    }

    /**
     * Resolution order: the cause override, then the causing entity (a player, an arrow or potion
     * credited to its owner, or a living mob), then the direct entity, then non-living causing
     * entities, then the message id. For example, a skeleton's arrow has the skeleton as its
     * causing entity and gives "#skeleton". An arrow a player shot gives that player's actor name.
     */
    private static String actor(LivingEntity killed, DamageSource source, String causeOverride) {
        if (causeOverride != null && !causeOverride.isBlank()) {
            return "#" + sanitize(causeOverride);
        }

        Entity attacker = source == null ? null : source.getEntity();
        if (attacker instanceof Player player) {
            return FabricEventSupport.actor(player);
        }
        if (attacker instanceof AbstractArrow arrow) {
            return projectileActor(arrow);
        }
        if (attacker instanceof AbstractThrownPotion potion) {
            return projectileActor(potion);
        }
        if (attacker instanceof LivingEntity livingAttacker) {
            return "#" + shortType(entityType(livingAttacker));
        }

        Entity direct = source == null ? null : source.getDirectEntity();
        if (direct instanceof Player directPlayer) {
            return FabricEventSupport.actor(directPlayer);
        }
        if (direct instanceof AbstractArrow directArrow) {
            return projectileActor(directArrow);
        }
        if (direct instanceof AbstractThrownPotion directPotion) {
            return projectileActor(directPotion);
        }
        if (direct instanceof PrimedTnt) {
            return "#tnt";
        }
        if (direct instanceof MinecartTNT) {
            return "#tnt";
        }
        if (direct instanceof Creeper) {
            return "#creeper";
        }
        if (direct instanceof EnderDragon || direct instanceof EnderDragonPart) {
            return "#enderdragon";
        }
        if (direct instanceof WitherBoss || direct instanceof WitherSkull) {
            return "#wither";
        }
        if (direct instanceof LivingEntity livingDirect) {
            return "#" + shortType(entityType(livingDirect));
        }

        // Non-living causing entities are checked only after the direct entity, so a living direct
        // entity takes priority over them.
        if (attacker instanceof PrimedTnt) {
            return "#tnt";
        }
        if (attacker instanceof MinecartTNT) {
            return "#tnt";
        }
        if (attacker instanceof Creeper) {
            return "#creeper";
        }
        if (attacker instanceof EnderDragon || attacker instanceof EnderDragonPart) {
            return "#enderdragon";
        }
        if (attacker instanceof WitherBoss || attacker instanceof WitherSkull) {
            return "#wither";
        }
        if (attacker != null) {
            return "#" + shortType(entityType(attacker));
        }

        // When nothing caused the death, the message id decides. A player removed by a generic
        // kill is credited to themself.
        String messageId = source == null ? "" : source.getMsgId();
        if (killed instanceof Player killedPlayer && isGenericKill(messageId)) {
            return FabricEventSupport.actor(killedPlayer);
        }

        String causeActor = causeActor(messageId);
        if (causeActor != null) {
            return causeActor;
        }
        // This is reached only by message ids with an underscore that causeActor does not map. For
        // example, "sweet_berry_bush" gives "#sweet_berry_bush".
        if (messageId != null && !messageId.isBlank()) {
            return "#" + sanitize(messageId);
        }
        // With no source at all, the message id is empty, and the actor becomes the killed
        // entity's own short type, for example "#zombie".
        return "#" + shortType(entityType(killed));
    }

    /**
     * Credits a projectile to its owner; a null or ownerless projectile gives "#entity".
     */
    private static String projectileActor(Projectile projectile) {
        if (projectile == null || projectile.getOwner() == null) {
            return "#entity";
        }
        return entityActor(projectile.getOwner());
    }

    /**
     * A player gives their actor name, and any other entity gives "#" plus its short type. Null
     * gives "#entity".
     */
    private static String entityActor(Entity source) {
        if (source instanceof Player player) {
            return FabricEventSupport.actor(player);
        }
        if (source instanceof LivingEntity living) {
            return "#" + shortType(entityType(living));
        }
        return source == null ? "#entity" : "#" + shortType(entityType(source));
    }

    /**
     * Actor lookup for decoration damage. Unlike actor(), it skips potions and the direct entity,
     * and when no entity is involved it falls back to the block the damaged entity stands in. A
     * null source gives "#entity".
     */
    private static String damageActor(Entity entity, DamageSource source) {
        if (source == null) {
            return "#entity";
        }

        Entity attacker = source.getEntity();
        if (attacker instanceof Player player) {
            return FabricEventSupport.actor(player);
        }
        if (attacker instanceof AbstractArrow arrow) {
            return projectileActor(arrow);
        }
        if (attacker instanceof PrimedTnt) {
            return "#tnt";
        }
        // A minecart counts as TNT only if its registry id contains "tnt"; other minecarts fall
        // through to the generic entity branch.
        if (attacker instanceof MinecartTNT minecart && entityType(minecart).contains("tnt")) {
            return "#tnt";
        }
        if (attacker instanceof Creeper) {
            return "#creeper";
        }
        if (attacker instanceof EnderDragon || attacker instanceof EnderDragonPart) {
            return "#enderdragon";
        }
        if (attacker instanceof WitherBoss || attacker instanceof WitherSkull) {
            return "#wither";
        }
        if (attacker instanceof LivingEntity living) {
            return "#" + shortType(entityType(living));
        }
        if (attacker != null) {
            return "#" + shortType(entityType(attacker));
        }

        // No attacking entity: attribute the damage to the block the entity stands in.
        if (McBridge.level(entity) instanceof ServerLevel level) {
            BlockState state = level.getBlockState(entity.blockPosition());
            if (state.is(Blocks.MAGMA_BLOCK)) {
                // A null return makes onDecorationHurt drop the damage entirely.
                return null;
            }
            // Block names containing "tnt" give "#tnt"; other blocks give "#" plus the short name.
            // For example, "minecraft:fire" gives "#fire".
            String blockType = FabricEventSupport.blockType(state).toLowerCase(Locale.ROOT);
            if (blockType.contains("tnt")) {
                return "#tnt";
            }
            return "#" + shortType(blockType);
        }
        return "#entity";
    }

    /**
     * Maps common damage message ids to cause actors. Fire variants give "#fire", both explosion
     * ids give "#explosion", and "wither" gives "#wither_effect" so the effect is kept apart from
     * the boss. Other ids without an underscore pass through (for example, "drown" gives
     * "#drown"). Unmapped ids with an underscore return null, and the caller falls back.
     */
    private static String causeActor(String messageId) {
        String cause = sanitize(messageId);
        if (cause.isBlank()) {
            return null;
        }
        if (cause.equals("in_fire") || cause.equals("on_fire") || cause.equals("fireball")) {
            return "#fire";
        }
        if (cause.equals("lava")) {
            return "#lava";
        }
        if (cause.equals("explosion") || cause.equals("explosion_player")) {
            return "#explosion";
        }
        if (cause.equals("indirect_magic") || cause.equals("magic")) {
            return "#magic";
        }
        if (cause.equals("wither")) {
            return "#wither_effect";
        }
        if (!cause.contains("_")) {
            return "#" + cause;
        }
        return null;
    }

    /**
     * Folds variant actor names into one name per source: "#wither_skull" gives "#wither",
     * "#tnt_minecart" gives "#tnt", "#lightning_bolt" gives "#lightning". "#wither_effect" and
     * "#wither_skeleton" are kept apart so the effect and the skeleton are not confused with the
     * boss.
     */
    private static String normalizeDeathActor(String actor) {
        if (actor == null || actor.isBlank()) {
            return actor;
        }
        if (actor.startsWith("#wither") && !actor.equals("#wither_effect") && !actor.equals("#wither_skeleton")) {
            return "#wither";
        }
        if (actor.startsWith("#enderdragon")) {
            return "#enderdragon";
        }
        if (actor.startsWith("#primedtnt") || actor.startsWith("#tnt")) {
            return "#tnt";
        }
        if (actor.startsWith("#lightning")) {
            return "#lightning";
        }
        return actor;
    }

    /**
     * True only when the causing entity is a creative server player, or a projectile owned by one;
     * every other source gives false.
     */
    private static boolean isCreativeDamageSource(DamageSource source) {
        Entity attacker = source == null ? null : source.getEntity();
        if (attacker instanceof ServerPlayer player) {
            return McBridge.isCreative(player);
        }
        if (attacker instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer owner) {
            return McBridge.isCreative(owner);
        }
        return false;
    }

    /**
     * Queues an armor stand break under the given actor; a blank actor or a null stand is ignored.
     */
    private static void queueDecorationBreak(String actor, ArmorStand stand) {
        if (actor == null || actor.isBlank() || stand == null) {
            return;
        }

        queueRemovalCheck(actor, stand);
    }

    // A hanging entity that dropped for physics reasons is credited to whoever removed the block it hung on.
    private static String resolveUnhandledHangingActor(Entity entity, String defaultActor) {
        if (!(entity instanceof HangingEntity hanging) || defaultActor == null || !defaultActor.equals("#physics")) {
            return defaultActor;
        }
        if (!(McBridge.level(entity) instanceof ServerLevel level)) {
            return defaultActor;
        }

        // The supporting block is one step against the facing direction. For example, a frame
        // facing north at z=10 hangs on the block at z=11.
        BlockPos attached = entity.blockPosition().relative(hanging.getDirection().getOpposite());
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        String world = FabricEventSupport.worldName(level);
        int worldId = FabricEventSupport.worldId(runtime, world);
        // Asks the block lookup cache who removed that block. A null or blank answer keeps
        // "#physics".
        String removed = BlockLookup.whoRemovedCache(world, attached.getX(), attached.getY(), attached.getZ(), worldId);
        if (removed != null && !removed.isBlank()) {
            return removed;
        }
        return defaultActor;
    }

    /**
     * Writes a "block_break" entry for a decoration. With item transactions on, it first logs its
     * contents as removed: each armor stand slot is compared against an empty map, so every
     * equipped item counts as taken. An item frame's item is logged as removed from MAINHAND.
     */
    private static void logDecorationBreak(String actor, Entity entity) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity == null ? null : McBridge.level(entity));
        if (runtime == null || config == null || !config.blockBreakEnabled()) {
            return;
        }
        if (actor == null || actor.isBlank() || entity == null || McBridge.level(entity).isClientSide() || !(McBridge.level(entity) instanceof ServerLevel level)) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        BlockPos pos = entity.blockPosition();
        if (entity instanceof ArmorStand stand) {
            if (config.itemTransactionsEnabled()) {
                Map<FabricContainerEvents.EquipmentKey, ItemStack> before = snapshotEquipment(stand);
                FabricContainerEvents.logEntityItemDeltas(actor, level, pos, "minecraft:armor_stand", before, Map.of());
            }
        }
        else if (entity instanceof ItemFrame frame && config.itemTransactionsEnabled()) {
            ItemStack item = frame.getItem();
            // A null item is normalized to EMPTY so the isEmpty check that follows is enough.
            if (item == null || item.isEmpty()) {
                item = ItemStack.EMPTY;
            }
            if (!item.isEmpty()) {
                FabricContainerEvents.logEntityItemChange(actor, level, pos, containerType(frame), item.copy(), "remove", FabricContainerEvents.EquipmentKey.MAINHAND.ordinal(), itemFrameContext(frame));
            }
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ(), decorationBreakData(entity)));
    }

    /**
     * Builds break data such as "type=minecraft:end_crystal show_bottom=1 rotation=90". The yaw is
     * truncated to an int, and only crystals get show_bottom.
     */
    private static String decorationBreakData(Entity entity) {
        StringBuilder data = new StringBuilder("type=").append(entityType(entity));
        if (entity instanceof EndCrystal crystal) {
            data.append(" show_bottom=").append(crystal.showsBottom() ? 1 : 0);
        }
        data.append(" rotation=").append((int) entity.getYRot());
        return data.toString();
    }

    /**
     * Accepts both spellings after sanitizing, so "genericKill" and "generic_kill" both match.
     */
    private static boolean isGenericKill(String messageId) {
        String normalized = sanitize(messageId);
        return normalized.equals("generickill") || normalized.equals("generic_kill");
    }

    /**
     * A glow squid dying by "drown" is always skipped. Burn deaths of zombie- and skeleton-like
     * mobs are skipped only when skipGenericData is on. An explicit cause override takes the place
     * of the message id for both checks.
     */
    private static boolean shouldSkipGenericEntityData(CoreProtectConfig config, LivingEntity entity, DamageSource source, String causeOverride) {
        String cause = sanitize(causeOverride == null || causeOverride.isBlank() ? (source == null ? "" : source.getMsgId()) : causeOverride);
        String type = entityType(entity);
        if (type.endsWith(":glow_squid") && cause.equals("drown")) {
            return true;
        }
        return config.skipGenericData() && isGenericSkipEntity(type) && isGenericFireTick(cause);
    }

    /**
     * Matches on the short type. For example, "minecraft:wither_skeleton" becomes
     * "wither_skeleton", which ends with "skeleton"; husk, drowned, stray and zombified piglin are
     * listed by name.
     */
    private static boolean isGenericSkipEntity(String type) {
        String normalized = shortType(type);
        return normalized.endsWith("zombie")
                || normalized.endsWith("skeleton")
                || normalized.equals("zombified_piglin")
                || normalized.equals("husk")
                || normalized.equals("drowned")
                || normalized.equals("stray");
    }

    /**
     * Accepts the spellings "onfire", "on_fire" and "fire_tick" after sanitizing.
     */
    private static boolean isGenericFireTick(String cause) {
        return cause.equals("onfire") || cause.equals("on_fire") || cause.equals("fire_tick");
    }

    private static String entityData(Entity entity, DamageSource source, String entityType) {
        return entityData(entity, source, entityType, null);
    }

    /**
     * Builds the kill or removal data, starting with type, uuid, exact position, yaw, pitch and
     * name visibility. Living entities add health. Players add their encoded actor name; all other
     * entities add compact NBT tokens and the full compressed NBT. A custom name is
     * Base64-encoded, so spaces in it cannot break the space-separated format.
     */
    private static String entityData(Entity entity, DamageSource source, String entityType, String causeOverride) {
        StringBuilder data = new StringBuilder("type=").append(entityType);
        data.append(" uuid=").append(entity.getStringUUID());
        data.append(" px=").append(entity.getX());
        data.append(" py=").append(entity.getY());
        data.append(" pz=").append(entity.getZ());
        data.append(" yaw=").append(entity.getYRot());
        data.append(" pitch=").append(entity.getXRot());
        data.append(" custom_name_visible=").append(entity.isCustomNameVisible());
        if (entity instanceof LivingEntity living) {
            data.append(" health=").append(living.getHealth());
        }
        if (entity instanceof Player player) {
            data.append(" player=").append(encode(FabricEventSupport.actor(player)));
        }
        else {
            CompoundTag entityTag = entityTag(entity);
            appendCompactEntityMetadata(data, entity, entityTag);
            String entityNbt = entityNbt(entityTag);
            if (entityNbt != null && !entityNbt.isBlank()) {
                data.append(" nbt=").append(entityNbt);
            }
        }
        Component customName = entity.getCustomName();
        if (customName != null && !customName.getString().isBlank()) {
            data.append(" custom_name=").append(encode(customName.getString()));
        }
        // The cause follows the same rule as logEntityDeath: an override wins, otherwise the
        // message id is used, and an empty cause is left out.
        String cause = (causeOverride == null || causeOverride.isBlank()) ? (source == null ? "" : source.getMsgId()) : causeOverride;
        if (cause != null && !cause.isBlank()) {
            data.append(" cause=").append(sanitize(cause));
        }
        Entity direct = source == null ? null : source.getDirectEntity();
        if (direct != null) {
            data.append(" direct=").append(entityType(direct));
        }
        return data.toString();
    }

    /**
     * Matches a newly loaded entity against the waiting placements and logs the first match. The
     * matched check is removed, so the tick-end scan cannot log the same placement again.
     */
    private static void entityLoad(Entity entity, ServerLevel level) {
        if (entity == null || level == null || PENDING_PLACEMENT_CHECKS.isEmpty()) {
            return;
        }
        PendingEntityPlacement match = null;
        for (PendingEntityPlacement check : PENDING_PLACEMENT_CHECKS) {
            if (matchesPlacement(check, entity, level)) {
                match = check;
                break;
            }
        }
        if (match == null) {
            return;
        }
        PENDING_PLACEMENT_CHECKS.remove(match);
        logEntityPlacement(match.actor(), entity, entityData(entity, null, entityType(entity)), entity.blockPosition());
    }

    /**
     * When a player uses a placement item on a block, this records the UUIDs of existing entities
     * of that class near the target cell. The cell is the clicked block shifted toward the clicked
     * face; for example, the top face of (0,64,0) gives (0,65,0). It always passes, so vanilla
     * placement goes ahead.
     */
    private static InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || hand == null || hitResult == null) {
            return pass();
        }
        ItemStack stack = player.getItemInHand(hand);
        Class<? extends Entity> entityClass = placementEntityClass(stack);
        if (entityClass == null) {
            return pass();
        }
        BlockPos center = hitResult.getBlockPos().relative(hitResult.getDirection());
        Set<UUID> existing = nearbyEntityUuids(serverLevel, center, entityClass);
        PENDING_PLACEMENT_CHECKS.add(new PendingEntityPlacement(FabricEventSupport.actor(serverPlayer), serverLevel, center, entityClass, existing));
        return pass();
    }

    /**
     * In inspect mode the interaction is consumed with success. Otherwise, item frame and allay
     * use is logged at once, and armor stand use is snapshotted so the tick-end diff can log what
     * changed.
     */
    private static InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer) || entity == null || hand == null) {
            return pass();
        }
        if (inspectEntity(serverPlayer, level, entity)) {
            return success();
        }
        if (entity instanceof ItemFrame frame) {
            logItemFrameUse(serverPlayer, frame, hand);
            return pass();
        }
        if (entity instanceof Allay allay) {
            logAllayItemExchange(serverPlayer, allay, hand);
            return pass();
        }
        if (entity instanceof ArmorStand stand) {
            queueInventoryCheck(serverPlayer, stand, "minecraft:armor_stand", snapshotEquipment(stand));
        }
        return pass();
    }

    /**
     * A hit on a filled frame snapshots its item and queues a removal check; the tick end then
     * logs either the item change or the frame's removal. Armor stands only get an inventory
     * snapshot here, because their breakage goes through onDecorationHurt.
     */
    private static InteractionResult attackEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer) || entity == null) {
            return pass();
        }
        if (inspectEntity(serverPlayer, level, entity)) {
            return success();
        }
        if (entity instanceof ItemFrame frame) {
            ItemStack item = frame.getItem();
            if (item != null && !item.isEmpty()) {
                PENDING_INVENTORY_CHECKS.add(new PendingEntityInventory(FabricEventSupport.actor(serverPlayer), frame, containerType(frame), frame.blockPosition(), Map.of(FabricContainerEvents.EquipmentKey.MAINHAND, item.copy())));
            }
            queueRemovalCheck(FabricEventSupport.actor(serverPlayer), frame);
            return pass();
        }
        if (entity instanceof ArmorStand stand) {
            queueInventoryCheck(serverPlayer, stand, "minecraft:armor_stand", snapshotEquipment(stand));
            return pass();
        }
        if (entity instanceof Painting || entity instanceof EndCrystal) {
            queueRemovalCheck(FabricEventSupport.actor(serverPlayer), entity);
        }
        return pass();
    }

    /**
     * The pass result comes from the version adapter.
     */
    private static InteractionResult pass() {
        return FabricAdapters.get().interactionPass();
    }

    /**
     * The success result also comes from the version adapter; it ends the interaction when inspect
     * mode handled the click.
     */
    private static InteractionResult success() {
        return FabricAdapters.get().interactionSuccess();
    }

    /**
     * Logs hand-to-allay exchanges as trades of a single item. Giving an item to an empty-handed
     * allay is a sell, and taking the allay's item with an empty hand is a buy. The same item
     * type, or both hands full with different items, logs nothing.
     */
    private static void logAllayItemExchange(ServerPlayer player, Allay allay, InteractionHand hand) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, allay == null ? null : McBridge.level(allay));
        if (runtime == null || config == null || !config.itemTransactionsEnabled() || player == null || allay == null || hand == null) {
            return;
        }
        // An off-hand use with an empty off hand is ignored.
        if (hand == InteractionHand.OFF_HAND && player.getItemInHand(InteractionHand.OFF_HAND).isEmpty()) {
            return;
        }

        ItemStack handItem = player.getItemInHand(hand);
        ItemStack allayItem = allay.getMainHandItem();
        if (!handItem.isEmpty() && handItem.getItem() == allayItem.getItem()) {
            return;
        }

        if (allayItem.isEmpty() && !handItem.isEmpty()) {
            FabricItemEvents.logTradeSell(player, handItem.copyWithCount(1));
        }
        else if (handItem.isEmpty() && !allayItem.isEmpty()) {
            FabricItemEvents.logTradeBuy(player, allayItem.copyWithCount(1));
        }
    }

    /**
     * A main-hand click on a filled frame logs a "block_interaction" with its rotation. A click on
     * an empty frame with an item in hand logs one item added to MAINHAND.
     */
    private static void logItemFrameUse(ServerPlayer player, ItemFrame frame, InteractionHand hand) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, frame == null ? null : McBridge.level(frame));
        if (runtime == null || config == null || frame == null || McBridge.level(frame).isClientSide() || hand == null) {
            return;
        }
        // An off-hand use with an empty off hand is ignored.
        if (hand == InteractionHand.OFF_HAND && player.getItemInHand(InteractionHand.OFF_HAND).isEmpty()) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        ItemStack current = frame.getItem();
        ItemStack handItem = player.getItemInHand(hand);
        if (current != null && !current.isEmpty() && hand == InteractionHand.MAIN_HAND && config.playerInteractionsEnabled()) {
            BlockPos pos = frame.blockPosition();
            runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_interaction", FabricEventSupport.worldName(McBridge.level(frame)), pos.getX(), pos.getY(), pos.getZ(), frameData(frame)));
        }

        if (current != null && current.isEmpty() && handItem != null && !handItem.isEmpty()) {
            ItemStack added = handItem.copyWithCount(1);
            FabricContainerEvents.logEntityItemChange(actor, McBridge.level(frame), frame.blockPosition(), containerType(frame), added, "add", FabricContainerEvents.EquipmentKey.MAINHAND.ordinal(), itemFrameContext(frame));
        }
    }

    /**
     * Answers an inspect-mode click. Armor stands and item frames run a container lookup, while
     * paintings and crystals run a plain lookup at the entity's block position. Any other entity,
     * or a player not inspecting, returns false, so normal handling continues.
     */
    private static boolean inspectEntity(ServerPlayer player, Level level, Entity entity) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || player == null || level == null || entity == null || !runtime.inspectManager().isInspecting(player.getStringUUID())) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, player);
        if (sender == null) {
            return false;
        }
        BlockPos pos = entity.blockPosition();
        String world = FabricEventSupport.worldName(level);
        if (entity instanceof ArmorStand || entity instanceof ItemFrame) {
            String type = entity instanceof ArmorStand ? "minecraft:armor_stand" : containerType(entity);
            INSPECT_LOOKUP.inspectContainer(sender, world, pos.getX(), pos.getY(), pos.getZ(), type);
            return true;
        }
        if (entity instanceof Painting || entity instanceof EndCrystal) {
            String type = entityType(entity);
            INSPECT_LOOKUP.inspect(sender, world, pos.getX(), pos.getY(), pos.getZ(), type);
            return true;
        }
        return false;
    }

    /**
     * Builds a sender for the player and checks "coreprotect.inspect", with no default grant. A
     * player without it has inspect mode turned off, gets the no-permission message and receives
     * null.
     */
    private static FabricPlatformSender inspectSender(CoreProtectRuntime runtime, ServerPlayer player) {
        if (runtime == null || player == null) {
            return null;
        }
        FabricPlatformSender sender = new FabricPlatformSender(McBridge.commandSource(player));
        if (Permissions.has(sender, "coreprotect.inspect", false)) {
            return sender;
        }
        runtime.inspectManager().disable(player.getStringUUID());
        sender.sendMessage(Messages.noPermission());
        return null;
    }

    /**
     * Queues a snapshot taken before the change, for the tick-end diff. A null or empty snapshot
     * is not queued.
     */
    private static void queueInventoryCheck(ServerPlayer player, LivingEntity entity, String containerType, Map<FabricContainerEvents.EquipmentKey, ItemStack> before) {
        if (player == null || entity == null || before == null || before.isEmpty()) {
            return;
        }
        PENDING_INVENTORY_CHECKS.add(new PendingEntityInventory(FabricEventSupport.actor(player), entity, containerType, entity.blockPosition(), before));
    }

    /**
     * The entity data is captured now, while the entity still exists, so the later removal log
     * shows its state before the change.
     */
    private static void queueRemovalCheck(String actor, Entity entity) {
        if (actor == null || actor.isBlank() || entity == null) {
            return;
        }
        String entityType = entityType(entity);
        PENDING_REMOVAL_CHECKS.add(new PendingEntityRemoval(actor, entity, entity.blockPosition(), entityData(entity, null, entityType)));
    }

    /**
     * Matches by identity first, then by UUID, so a different instance with the same UUID is also
     * treated as pending.
     */
    private static boolean hasPendingRemoval(Entity entity) {
        if (entity == null || PENDING_REMOVAL_CHECKS.isEmpty()) {
            return false;
        }
        UUID uuid = entity.getUUID();
        for (PendingEntityRemoval pending : PENDING_REMOVAL_CHECKS) {
            Entity pendingEntity = pending.entity();
            if (pendingEntity == entity || (uuid != null && pendingEntity != null && uuid.equals(pendingEntity.getUUID()))) {
                return true;
            }
        }
        return false;
    }

    // Runs at the end of each server tick to compare queued snapshots with the resulting state.
    private static void flushPendingInventoryChecks() {
        // Placements and removals are flushed before the inventory diffs, each from its own list.
        flushPendingPlacementChecks();
        flushPendingRemovalChecks();

        if (PENDING_INVENTORY_CHECKS.isEmpty()) {
            return;
        }
        // Iterating over a copy, and clearing before logging, means any check queued during this
        // loop goes to the live list for the next tick instead of changing the list being
        // iterated.
        List<PendingEntityInventory> pending = List.copyOf(PENDING_INVENTORY_CHECKS);
        PENDING_INVENTORY_CHECKS.clear();
        for (PendingEntityInventory check : pending) {
            Entity entity = check.entity();
            if (entity == null || McBridge.level(entity).isClientSide()) {
                continue;
            }
            if (entity instanceof ItemFrame frame) {
                // A frame that is no longer alive has an empty after-map, so every item in the
                // before snapshot is logged as removed.
                Map<FabricContainerEvents.EquipmentKey, ItemStack> after = frame.isAlive() ? Map.of(FabricContainerEvents.EquipmentKey.MAINHAND, frame.getItem().copy()) : Map.of();
                FabricContainerEvents.logEntityItemDeltas(check.actor(), McBridge.level(entity), check.pos(), check.containerType(), check.before(), after, itemFrameContext(frame));
                continue;
            }
            if (entity instanceof ArmorStand stand) {
                // A stand that is still alive is snapshotted again, and the two maps are compared
                // slot by slot.
                Map<FabricContainerEvents.EquipmentKey, ItemStack> after = stand.isAlive() ? snapshotEquipment(stand) : Map.of();
                FabricContainerEvents.logEntityItemDeltas(check.actor(), McBridge.level(entity), check.pos(), check.containerType(), check.before(), after);
            }
        }
    }

    /**
     * Each placement check lives for one tick only: if no new entity is found by now, the check is
     * dropped.
     */
    private static void flushPendingPlacementChecks() {
        if (PENDING_PLACEMENT_CHECKS.isEmpty()) {
            return;
        }
        List<PendingEntityPlacement> pending = List.copyOf(PENDING_PLACEMENT_CHECKS);
        PENDING_PLACEMENT_CHECKS.clear();
        for (PendingEntityPlacement check : pending) {
            Entity placed = findNewNearbyEntity(check.level(), check.pos(), check.entityClass(), check.existingUuids());
            if (placed == null) {
                continue;
            }
            logEntityPlacement(check.actor(), placed, entityData(placed, null, entityType(placed)), placed.blockPosition());
        }
    }

    /**
     * Entities still alive at tick end are dropped, so a hit that did not remove anything is
     * forgotten. Stands and crystals become block breaks. Frames and paintings become kill entries
     * with the data captured when they were queued.
     */
    private static void flushPendingRemovalChecks() {
        if (PENDING_REMOVAL_CHECKS.isEmpty()) {
            return;
        }
        List<PendingEntityRemoval> pending = List.copyOf(PENDING_REMOVAL_CHECKS);
        PENDING_REMOVAL_CHECKS.clear();
        for (PendingEntityRemoval check : pending) {
            Entity entity = check.entity();
            if (entity == null || McBridge.level(entity).isClientSide() || entity.isAlive()) {
                continue;
            }
            if (entity instanceof ArmorStand stand) {
                logDecorationBreak(check.actor(), stand);
                continue;
            }
            if (entity instanceof EndCrystal crystal) {
                logDecorationBreak(check.actor(), crystal);
                continue;
            }
            logEntityRemoval(check.actor(), entity, check.data(), check.pos());
        }
    }

    /**
     * Always returns all six slots, storing EMPTY for empty ones. The stacks are copies, so later
     * equipment changes cannot alter the snapshot.
     */
    private static Map<FabricContainerEvents.EquipmentKey, ItemStack> snapshotEquipment(LivingEntity entity) {
        Map<FabricContainerEvents.EquipmentKey, ItemStack> out = new EnumMap<>(FabricContainerEvents.EquipmentKey.class);
        putSlot(out, FabricContainerEvents.EquipmentKey.FEET, entity.getItemBySlot(EquipmentSlot.FEET));
        putSlot(out, FabricContainerEvents.EquipmentKey.LEGS, entity.getItemBySlot(EquipmentSlot.LEGS));
        putSlot(out, FabricContainerEvents.EquipmentKey.CHEST, entity.getItemBySlot(EquipmentSlot.CHEST));
        putSlot(out, FabricContainerEvents.EquipmentKey.HEAD, entity.getItemBySlot(EquipmentSlot.HEAD));
        putSlot(out, FabricContainerEvents.EquipmentKey.MAINHAND, entity.getItemBySlot(EquipmentSlot.MAINHAND));
        putSlot(out, FabricContainerEvents.EquipmentKey.OFFHAND, entity.getItemBySlot(EquipmentSlot.OFFHAND));
        return out;
    }

    private static void putSlot(Map<FabricContainerEvents.EquipmentKey, ItemStack> out, FabricContainerEvents.EquipmentKey key, ItemStack stack) {
        out.put(key, stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
    }

    /**
     * For example, "type=minecraft:item_frame facing=north rotation=3".
     */
    private static String frameData(ItemFrame frame) {
        return "type=" + containerType(frame) + " facing=" + frame.getDirection().getName() + " rotation=" + frame.getRotation();
    }

    /**
     * Gives the facing context for frame item changes, or an empty string for null.
     */
    private static String itemFrameContext(ItemFrame frame) {
        return frame == null ? "" : "facing=" + frame.getDirection().getName();
    }

    private static String containerType(Entity entity) {
        return entityType(entity);
    }

    /**
     * These are the only entity kinds logUnhandledRemoval handles.
     */
    private static boolean isRollbackEntity(Entity entity) {
        return entity instanceof ItemFrame || entity instanceof Painting || entity instanceof EndCrystal;
    }

    /**
     * Credits a projectile to its owner, and any other entity to itself.
     */
    private static String actor(Entity source) {
        if (source instanceof Projectile projectile && projectile.getOwner() != null) {
            return entityActor(projectile.getOwner());
        }
        return entityActor(source);
    }

    /**
     * Maps a held item to the entity class it places, or returns null for anything else. Glow
     * frames map to ItemFrame; because isInstance matches subclasses, the glow variant is still
     * found.
     */
    private static Class<? extends Entity> placementEntityClass(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        if (stack.is(Items.ARMOR_STAND)) {
            return ArmorStand.class;
        }
        if (stack.is(Items.ITEM_FRAME) || stack.is(Items.GLOW_ITEM_FRAME)) {
            return ItemFrame.class;
        }
        if (stack.is(Items.PAINTING)) {
            return Painting.class;
        }
        if (stack.is(Items.END_CRYSTAL)) {
            return EndCrystal.class;
        }
        return null;
    }

    /**
     * Scans every entity in the level and keeps those of the class within 4 blocks (squared
     * distance at most 16). Distance is measured from the centre of the cell's bottom face.
     */
    private static Set<UUID> nearbyEntityUuids(ServerLevel level, BlockPos pos, Class<? extends Entity> entityClass) {
        Set<UUID> out = new HashSet<>();
        for (Entity entity : level.getAllEntities()) {
            if (entityClass.isInstance(entity)
                    && entity.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 16.0) {
                out.add(entity.getUUID());
            }
        }
        return out;
    }

    /**
     * Picks the closest new, living entity of the class within 4 blocks. For example, one entity
     * at squared distance 1.0 beats another at 9.0.
     */
    private static Entity findNewNearbyEntity(ServerLevel level, BlockPos pos, Class<? extends Entity> entityClass, Set<UUID> existingUuids) {
        Entity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity entity : level.getAllEntities()) {
            if (!matchesPlacement(level, pos, entityClass, existingUuids, entity)) {
                continue;
            }
            double distance = entity.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            if (distance <= 16.0 && distance < closestDistance) {
                closest = entity;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * A waiting placement matches only when it belongs to the same level object as the loaded
     * entity.
     */
    private static boolean matchesPlacement(PendingEntityPlacement check, Entity entity, ServerLevel level) {
        return check != null && check.level() == level && matchesPlacement(level, check.pos(), check.entityClass(), check.existingUuids(), entity);
    }

    /**
     * An entity matches when it is in the same level, of the class, alive, not in the snapshot
     * taken at use time, and within squared distance 16. Any null argument means no match.
     */
    private static boolean matchesPlacement(ServerLevel level, BlockPos pos, Class<? extends Entity> entityClass, Set<UUID> existingUuids, Entity entity) {
        if (level == null || pos == null || entityClass == null || existingUuids == null || entity == null) {
            return false;
        }
        if (McBridge.level(entity) == level
                && entityClass.isInstance(entity)
                && entity.isAlive()
                && !existingUuids.contains(entity.getUUID())) {
            return entity.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 16.0;
        }
        return false;
    }

    /**
     * Returns the registry id, such as "minecraft:zombie", or "unknown" when the entity, its type
     * or its key is missing.
     */
    private static String entityType(Entity entity) {
        if (entity == null || entity.getType() == null) {
            return "unknown";
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id == null ? "unknown" : id.toString();
    }

    /**
     * Strips the namespace: "minecraft:zombie" gives "zombie". A trailing colon, as in "foo:",
     * leaves the sanitized text unchanged.
     */
    private static String shortType(String type) {
        String normalized = sanitize(type);
        int colon = normalized.indexOf(':');
        return colon >= 0 && colon + 1 < normalized.length() ? normalized.substring(colon + 1) : normalized;
    }

    /**
     * Null becomes an empty string, and text is trimmed, lower-cased and has its spaces turned
     * into underscores. For example, "Generic Kill" gives "generic_kill".
     */
    private static String sanitize(String value) {
        return Objects.requireNonNullElse(value, "").trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * URL-safe Base64 without padding never contains spaces or '=', so the encoded values keep the
     * key=value tokens easy to split.
     */
    private static String encode(String value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Appends short key=value tokens taken from the saved entity tag; keys missing from the tag
     * are skipped. Living entities always add can_pickup and baby from the live entity. Their
     * list-valued tags are written as counts.
     */
    private static void appendCompactEntityMetadata(StringBuilder data, Entity entity, CompoundTag tag) {
        if (data == null || entity == null || tag == null) {
            return;
        }

        appendNbt(data, tag, "silent", "Silent");
        appendNbt(data, tag, "no_ai", "NoAI");
        appendNbt(data, tag, "glowing", "Glowing");
        appendNbt(data, tag, "invulnerable", "Invulnerable");
        appendNbt(data, tag, "persistence_required", "PersistenceRequired");
        appendNbt(data, tag, "invisible", "Invisible");
        appendNbt(data, tag, "facing", "Facing");
        appendNbt(data, tag, "item_frame_rotation", "ItemRotation");
        appendNbt(data, tag, "show_bottom", "ShowBottom");
        appendNbt(data, tag, "marker", "Marker");
        appendNbt(data, tag, "small", "Small");
        appendNbt(data, tag, "show_arms", "ShowArms");
        appendNbt(data, tag, "no_base_plate", "NoBasePlate");
        appendNbt(data, tag, "disabled_slots", "DisabledSlots");
        appendItemId(data, tag, "display_item", "Item");

        if (entity instanceof LivingEntity living) {
            data.append(" can_pickup=").append(McBridge.canPickUpLoot(living));
            data.append(" baby=").append(living.isBaby());
            appendListSize(data, tag, "attributes", "Attributes");
            appendListSize(data, tag, "active_effects", "active_effects");
            appendListSize(data, tag, "hand_items", "HandItems");
            appendListSize(data, tag, "armor_items", "ArmorItems");
        }

        appendNbt(data, tag, "age", "Age");
        appendNbt(data, tag, "forced_age", "ForcedAge");
        appendNbt(data, tag, "in_love", "InLove");
        appendNbt(data, tag, "love_cause", "LoveCause");
        appendNbt(data, tag, "owner", "Owner");
        appendNbt(data, tag, "owner_uuid", "OwnerUUID");
        appendNbt(data, tag, "sitting", "Sitting");
        appendNbt(data, tag, "collar_color", "CollarColor");

        // The first of these keys that holds a non-blank value is used for the variant token.
        appendNbt(data, tag, "variant", "variant", "Variant", "Type");
        appendNbt(data, tag, "color", "Color");
        appendNbt(data, tag, "powered", "powered");
        appendBlockState(data, tag, "carried_block", "carriedBlockState");
        appendNbt(data, tag, "player_created", "PlayerCreated");
        appendNbt(data, tag, "main_gene", "MainGene");
        appendNbt(data, tag, "hidden_gene", "HiddenGene");
        appendNbt(data, tag, "saddle", "Saddle");
        appendNbt(data, tag, "sheared", "Sheared");
        appendNbt(data, tag, "size", "Size");
        appendNbt(data, tag, "bucket_variant", "BucketVariantTag");
        appendVillagerData(data, tag);
        appendListSize(data, tag, "offers", "Offers");
        appendNbt(data, tag, "villager_xp", "Xp");
        appendListSize(data, tag, "gossips", "Gossips");
        appendListSize(data, tag, "memories", "Brain");
        appendNbt(data, tag, "patrol_leader", "PatrolLeader");
        appendNbt(data, tag, "patrol_target", "PatrolTarget");
        appendNbt(data, tag, "is_baby", "IsBaby");
        appendNbt(data, tag, "conversion_time", "ConversionTime");
        appendNbt(data, tag, "can_break_doors", "CanBreakDoors");
        appendNbt(data, tag, "temper", "Temper");
        appendNbt(data, tag, "tame", "Tame");
        appendNbt(data, tag, "chested_horse", "ChestedHorse");
        appendItemId(data, tag, "saddle_item", "SaddleItem");
        appendItemId(data, tag, "armor_item", "ArmorItem");
        appendItemId(data, tag, "decor_item", "DecorItem");
        appendListSize(data, tag, "inventory_items", "Items");
        appendNbt(data, tag, "anger_time", "AngerTime");
        appendNbt(data, tag, "has_nectar", "HasNectar");
        appendNbt(data, tag, "has_stung", "HasStung");
        appendNbt(data, tag, "screaming_goat", "IsScreamingGoat");
        appendNbt(data, tag, "left_horn", "HasLeftHorn");
        appendNbt(data, tag, "right_horn", "HasRightHorn");
    }

    /**
     * Reads profession, type and level from the nested VillagerData compound; if that compound is
     * missing or empty, nothing is added.
     */
    private static void appendVillagerData(StringBuilder data, CompoundTag tag) {
        CompoundTag villagerData = McBridge.getCompound(tag, "VillagerData").orElse(null);
        if (villagerData == null || villagerData.isEmpty()) {
            return;
        }
        appendNbt(data, villagerData, "villager_profession", "profession");
        appendNbt(data, villagerData, "villager_type", "type");
        appendNbt(data, villagerData, "villager_level", "level");
    }

    /**
     * Writes the block name as a token and, when the state has Properties, the whole compound
     * encoded as token_data.
     */
    private static void appendBlockState(StringBuilder data, CompoundTag tag, String token, String key) {
        CompoundTag blockState = McBridge.getCompound(tag, key).orElse(null);
        if (blockState == null || blockState.isEmpty()) {
            return;
        }
        String name = McBridge.getString(blockState, "Name").orElse(null);
        if (name != null && !name.isBlank()) {
            data.append(' ').append(token).append('=').append(tokenValue(name));
        }
        if (blockState.contains("Properties")) {
            data.append(' ').append(token).append("_data=").append(encode(blockState.toString()));
        }
    }

    /**
     * Writes only the id of a nested item compound; a missing, empty or blank id adds nothing.
     */
    private static void appendItemId(StringBuilder data, CompoundTag tag, String token, String key) {
        CompoundTag item = McBridge.getCompound(tag, key).orElse(null);
        if (item == null || item.isEmpty()) {
            return;
        }
        String id = McBridge.getString(item, "id").orElse(null);
        if (id != null && !id.isBlank()) {
            data.append(' ').append(token).append('=').append(tokenValue(id));
        }
    }

    /**
     * A list tag adds its element count and a compound adds its entry count; any other tag type,
     * or a missing tag, adds nothing.
     */
    private static void appendListSize(StringBuilder data, CompoundTag tag, String token, String key) {
        Tag value = tag.get(key);
        if (value instanceof ListTag list) {
            data.append(' ').append(token).append('=').append(list.size());
        }
        else if (value instanceof CompoundTag compound) {
            data.append(' ').append(token).append('=').append(compound.size());
        }
    }

    /**
     * Tries each key in order and writes the first non-blank value, then returns, so at most one
     * token is added per call.
     */
    private static void appendNbt(StringBuilder data, CompoundTag tag, String token, String... keys) {
        for (String key : keys) {
            String value = nbtScalar(tag, key);
            if (value == null || value.isBlank()) {
                continue;
            }
            data.append(' ').append(token).append('=').append(tokenValue(value));
            return;
        }
    }

    /**
     * Tries typed reads in a fixed order (string, boolean, int, long, float, double), and the
     * first one that yields a value decides the text. If none does, the raw tag text is
     * Base64-encoded. A missing key gives null.
     */
    private static String nbtScalar(CompoundTag tag, String key) {
        if (tag == null || key == null || !tag.contains(key)) {
            return null;
        }
        String stringValue = McBridge.getString(tag, key).orElse(null);
        if (stringValue != null) {
            return stringValue;
        }
        Boolean booleanValue = McBridge.getBoolean(tag, key).orElse(null);
        if (booleanValue != null) {
            return Boolean.toString(booleanValue);
        }
        Integer intValue = McBridge.getInt(tag, key).orElse(null);
        if (intValue != null) {
            return Integer.toString(intValue);
        }
        Long longValue = McBridge.getLong(tag, key).orElse(null);
        if (longValue != null) {
            return Long.toString(longValue);
        }
        Float floatValue = McBridge.getFloat(tag, key).orElse(null);
        if (floatValue != null) {
            return Float.toString(floatValue);
        }
        Double doubleValue = McBridge.getDouble(tag, key).orElse(null);
        if (doubleValue != null) {
            return Double.toString(doubleValue);
        }
        Tag value = tag.get(key);
        return value == null ? null : encode(value.toString());
    }

    /**
     * Values with a space are encoded and all others are stored raw, so splitting the data on
     * spaces stays valid.
     */
    private static String tokenValue(String value) {
        return value.indexOf(' ') >= 0 ? encode(value) : value;
    }

    /**
     * Saving runs through the version adapter. A runtime failure gives null, and the metadata and
     * NBT parts are then left out of the data.
     */
    private static CompoundTag entityTag(Entity entity) {
        if (entity == null) {
            return null;
        }
        try {
            return FabricAdapters.get().saveEntity(entity);
        }
        catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Writes the tag as compressed NBT and returns URL-safe Base64 without padding; on any failure
     * it returns null and no nbt token is written.
     */
    private static String entityNbt(CompoundTag tag) {
        if (tag == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.writeCompressed(tag, bytes);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
        }
        catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * The actor, the entity, the container type, the position at queue time, and the contents
     * before the change.
     */
    private record PendingEntityInventory(String actor, Entity entity, String containerType, BlockPos pos, Map<FabricContainerEvents.EquipmentKey, ItemStack> before) {
    }

    /**
     * The actor, the entity, the position and the entity data, all captured when the check was
     * queued.
     */
    private record PendingEntityRemoval(String actor, Entity entity, BlockPos pos, String data) {
    }

    /**
     * The actor, the target level and cell, the expected entity class, and the UUIDs already
     * nearby when the item was used.
     */
    private record PendingEntityPlacement(String actor, ServerLevel level, BlockPos pos, Class<? extends Entity> entityClass, Set<UUID> existingUuids) {
    }
}
