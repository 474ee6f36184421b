// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A plain in-memory level: a dimension key, block states and block entities in maps keyed by position, and the
 * entities added to it. Unset positions read as air, except at or below the optional flat ground height
 * ({@link #setFlatGround}) where they read as the ground state. Setting a state whose block is an
 * {@link EntityBlock} creates its block entity; replacing the block removes it. No physics, ticks or updates.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create();
    private int groundTopY = Integer.MIN_VALUE;
    private BlockState groundState;
    private int minY = -64;
    private int maxY = 319;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract MinecraftServer getServer();

    public RegistryAccess registryAccess() {
        return RegistryAccess.builtIn();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- bounds and ground ----

    /** Makes every unset position with y <= topY read as the given state (null turns the ground off). */
    public void setFlatGround(int topY, BlockState ground) {
        this.groundTopY = ground == null ? Integer.MIN_VALUE : topY;
        this.groundState = ground;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getMaxY() {
        return maxY;
    }

    // ---- blocks ----

    @Override
    public synchronized BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        if (groundState != null && pos.getY() <= groundTopY && pos.getY() >= minY) {
            return groundState;
        }
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public synchronized boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state == null || !isInWorldBounds(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        blocks.put(key, state);
        BlockEntity existing = blockEntities.get(key);
        if (existing != null && old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            existing.setRemoved();
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock factory) {
            BlockEntity created = factory.newBlockEntity(key, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(key, created);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Sets air; true when something other than air was there. */
    public boolean destroyBlock(BlockPos pos, boolean dropItems) {
        BlockState old = getBlockState(pos);
        if (old.isAir()) {
            return false;
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    // ---- block entities ----

    @Override
    public synchronized BlockEntity getBlockEntity(BlockPos pos) {
        return pos == null ? null : blockEntities.get(pos);
    }

    // ---- entities ----

    /** Adds the entity (and sets its level); false when an entity with the same UUID is already here. */
    public synchronized boolean addFreshEntity(Entity entity) {
        Entity current = entities.get(entity.getUUID());
        if (current != null && current != entity && !current.isRemoved()) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public synchronized void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    /** The entity with that UUID in this level, or null (removed entities are not returned). */
    public synchronized Entity getEntity(UUID uuid) {
        Entity entity = uuid == null ? null : entities.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** A snapshot of the live entities in this level. */
    public synchronized List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved()) {
                out.add(entity);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
