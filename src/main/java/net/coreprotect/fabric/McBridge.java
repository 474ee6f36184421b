/*
 * Groups one-line static pass-throughs to Minecraft entity, player, block-state and NBT accessors.
 * Each helper returns exactly what the wrapped call returns and adds no checks of its own. The
 * class keeps no state, so the helpers can be called in any order from any code that holds the
 * arguments.
 */
package net.coreprotect.fabric;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;

/**
 * Static wrappers around Minecraft accessors, so application code calls
 * these helpers instead of the accessors directly.
 */
public final class McBridge {

    private McBridge() {}

    public static Level level(Entity entity) {
        return entity.level();
    }

    public static Entity entityInAnyDimension(ServerLevel level, UUID uuid) {
        return level.getEntityInAnyDimension(uuid);
    }

    public static Entity createEntity(EntityType<?> type, ServerLevel level) {
        // The spawn reason is always COMMAND, whatever context the caller is in.
        return type.create(level, EntitySpawnReason.COMMAND);
    }

    public static boolean isCreative(ServerPlayer player) {
        return player.isCreative();
    }

    public static boolean canPickUpLoot(LivingEntity living) {
        return living.canPickUpLoot();
    }

    public static CommandSourceStack commandSource(ServerPlayer player) {
        return player.createCommandSourceStack();
    }

    public static void sendSystemMessage(ServerPlayer player, Component message) {
        player.sendSystemMessage(message);
    }

    public static boolean teleport(ServerPlayer player, ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // The empty relative-flag set makes x, y, z, yRot and xRot all absolute values rather than
        // offsets from the player's current position and rotation.
        return player.teleportTo(level, x, y, z, Set.of(), yRot, xRot, true);
    }

    public static boolean isSolidRender(BlockState state) {
        return state.isSolidRender();
    }

    // Identifies the fluid a bucket item would place.
    public static Fluid bucketContent(BucketItem bucket) {
        return bucket.getContent();
    }

    public static void resetFallDistance(Entity entity) {
        // Writes the field directly with a double literal, clearing any accumulated fall so that
        // landing afterwards counts only the height fallen from this point.
        entity.fallDistance = 0.0;
    }

    public static Collection<?> possibleValues(Property<?> property) {
        return property.getPossibleValues();
    }

    public static void removeTag(CompoundTag tag, String key) {
        tag.remove(key);
    }

    /**
     * These CompoundTag getters return Optional rather than a default value. The Optional is empty
     * when the key is absent or holds a different tag type, so callers must handle the missing
     * case themselves.
     */
    public static Optional<String> getString(CompoundTag tag, String key) {
        return tag.getString(key);
    }

    public static Optional<Integer> getInt(CompoundTag tag, String key) {
        return tag.getInt(key);
    }

    public static Optional<Long> getLong(CompoundTag tag, String key) {
        return tag.getLong(key);
    }

    public static Optional<Boolean> getBoolean(CompoundTag tag, String key) {
        return tag.getBoolean(key);
    }

    public static Optional<Float> getFloat(CompoundTag tag, String key) {
        return tag.getFloat(key);
    }

    public static Optional<Double> getDouble(CompoundTag tag, String key) {
        return tag.getDouble(key);
    }

    public static Optional<CompoundTag> getCompound(CompoundTag tag, String key) {
        return tag.getCompound(key);
    }

}
