// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A thing in a level: a type, a UUID, a level, a position with rotations, a custom name, tags and a removal state.
 */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    public double fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    /**
     * The entity's level. Generic so that both {@code ServerLevel l = player.level()} and
     * {@code player.level() instanceof ServerLevel l} compile under Java 17 (the caller's target type picks
     * the result type; without one it is Level).
     */
    @SuppressWarnings("unchecked")
    public <L extends Level> L level() {
        return (L) level;
    }

    /** Moves the entity into another level (no notification of either level). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level == null ? null : level.registryAccess();
    }

    // ---- position and rotation ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Direction getDirection() {
        int quarter = Math.floorMod(Math.round(yRot / 90.0F), 4);
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    // ---- names ----

    public Component getCustomName() {
        return customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    /** The custom name, else the type's id path (e.g. "zombie"). */
    public Component getName() {
        if (customName != null) {
            return customName;
        }
        Identifier id = type == null ? null : BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.literal(id == null ? "entity" : id.getPath());
    }

    // ---- life and removal ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    // ---- saving ----

    /** Writes the id, UUID, position, rotation, custom name and tags; false when removed or untyped. */
    public boolean save(TagValueOutput output) {
        Identifier id = type == null ? null : BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null || isRemoved() || output == null) {
            return false;
        }
        output.putString("id", id.toString());
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(TagValueOutput output) {
        output.putString("UUID", getStringUUID());
        output.putDouble("PosX", x);
        output.putDouble("PosY", y);
        output.putDouble("PosZ", z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putDouble("FallDistance", fallDistance);
        output.putBoolean("CustomNameVisible", customNameVisible);
        if (customName != null) {
            output.putString("CustomName", customName.getString());
        }
        if (!tags.isEmpty()) {
            output.putString("Tags", String.join(",", tags));
        }
        addAdditionalSaveData(output);
    }

    /** Subclasses add their own values here. */
    protected void addAdditionalSaveData(TagValueOutput output) {
    }

    /** Restores what {@link #saveWithoutId} wrote; missing keys keep the current values. */
    public void load(CompoundTag tag) {
        tag.getString("UUID").ifPresent(value -> {
            try {
                uuid = UUID.fromString(value);
            } catch (IllegalArgumentException ignored) {
                // keep the current UUID
            }
        });
        x = tag.getDouble("PosX").orElse(x);
        y = tag.getDouble("PosY").orElse(y);
        z = tag.getDouble("PosZ").orElse(z);
        yRot = tag.getFloat("Yaw").orElse(yRot);
        xRot = tag.getFloat("Pitch").orElse(xRot);
        fallDistance = tag.getDouble("FallDistance").orElse(fallDistance);
        customNameVisible = tag.getBoolean("CustomNameVisible").orElse(customNameVisible);
        tag.getString("CustomName").ifPresent(value -> customName = Component.literal(value));
        tag.getString("Tags").ifPresent(value -> {
            tags.clear();
            for (String part : value.split(",")) {
                if (!part.isEmpty()) {
                    tags.add(part);
                }
            }
        });
        readAdditionalSaveData(tag);
    }

    /** Subclasses read their own values here. */
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        Identifier id = type == null ? null : BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return getClass().getSimpleName() + "[" + id + " " + uuid + " @ " + x + "," + y + "," + z + "]";
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
