/*
 * Sits between a WorldEdit edit session and the extent it writes to, and turns each real block
 * change into CoreProtect log entries. setBlock first checks that the runtime exists and that
 * WorldEdit logging is enabled for the world. It then skips writes that leave the block state
 * string unchanged. Before writing, it captures a TransitionContext from the native level, and it
 * logs only when the wrapped write reports a change. logTransition emits container and sign
 * removal records, then a block_break entry for a non-air old block and a block_place entry for a
 * non-air new block, then follow-up entries for water left behind and for a removed partner half.
 * All entries from one change share one timestamp and one actor name.
 */
package net.coreprotect.worldedit;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.AbstractDelegateExtent;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricSignEvents;
import net.coreprotect.platform.FabricBlockStates;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

final class FabricWorldEditLogger extends AbstractDelegateExtent {
    private final Actor actor;
    private final World world;
    /**
     * The same extent that was passed to super, held here so that setBlock can read and write it
     * directly.
     */
    private final Extent extent;

    FabricWorldEditLogger(Actor actor, World world, Extent extent) {
        super(extent);
        this.actor = actor;
        this.world = world;
        this.extent = extent;
    }

    /**
     * Returns whatever the wrapped extent returns. Nothing is logged when that write reports no
     * change.
     */
    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) throws WorldEditException {
        if (!shouldLog()) {
            return extent.setBlock(position, block);
        }

        // The old block must be read before the write, because afterwards the extent reports the
        // new block at this position.
        BlockState oldBlock = extent.getBlock(position);
        BlockState newBlock = block.toImmutableState();
        // A write whose full state string equals the current one, such as the same
        // oak_stairs[facing=north,...] written again, bypasses capture and logging.
        if (sameBlock(oldBlock, newBlock)) {
            return extent.setBlock(position, block);
        }

        ServerLevel level = nativeLevel();
        BlockPos pos = toBlockPos(position);
        // Capture the old block entity and neighbours before the edit replaces them
        TransitionContext context = level == null ? TransitionContext.EMPTY : captureTransitionContext(level, pos, oldBlock, newBlock);
        boolean changed = extent.setBlock(position, block);
        if (changed) {
            logTransition(level, pos, oldBlock, newBlock, context);
        }
        return changed;
    }

    /**
     * A change from one air type to another, such as cave_air to air, logs nothing because isAir
     * treats both sides as air. When no runtime exists, the change is dropped without an entry.
     */
    private void logTransition(ServerLevel level, BlockPos pos, BlockState oldBlock, BlockState newBlock, TransitionContext context) {
        if (sameBlock(oldBlock, newBlock)) {
            return;
        }

        boolean oldAir = isAir(oldBlock);
        boolean newAir = isAir(newBlock);
        if (oldAir && newAir) {
            return;
        }

        CoreProtectRuntime runtime = runtime();
        if (runtime == null) {
            return;
        }

        long now = System.currentTimeMillis();
        String actorName = actorName();
        String worldName = worldName();

        if (level != null && context != null) {
            context.logSupplemental(level, actorName, pos);
        }

        if (!oldAir) {
            // The break entry uses the block entity captured before the write, because the level
            // now holds the new block at this position.
            runtime.log(new LogEntry(now, actorName, "block_break", worldName, pos.getX(), pos.getY(), pos.getZ(), blockData(oldBlock, context == null ? null : context.blockEntity())));
        }

        if (!newAir) {
            // The new block entity is read from the level after the write, so the entry reflects
            // what the edit created.
            BlockEntity newBlockEntity = level == null ? null : level.getBlockEntity(pos);
            runtime.log(new LogEntry(now, actorName, "block_place", worldName, pos.getX(), pos.getY(), pos.getZ(), blockData(newBlock, newBlockEntity)));
        }

        if (level != null && context != null) {
            context.logFollowUp(runtime, actorName, worldName, now, pos);
        }
    }

    /**
     * Nothing is captured when the old block is air, because no block is being removed.
     */
    private TransitionContext captureTransitionContext(ServerLevel level, BlockPos pos, BlockState oldBlock, BlockState newBlock) {
        if (level == null || pos == null || isAir(oldBlock)) {
            return TransitionContext.EMPTY;
        }

        // Reads the native state because isBisected and the DOUBLE_BLOCK_HALF lookup both operate
        // on native block states.
        net.minecraft.world.level.block.state.BlockState oldNative = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Water is recorded as placed only when a waterlogged block is replaced by air. Replacing
        // it with any other block logs no water.
        boolean waterlogged = isWaterlogged(oldBlock) && isAir(newBlock);
        BlockPos bisectPartner = null;
        net.minecraft.world.level.block.state.BlockState bisectPartnerState = null;
        // Removing one half of a two-block structure also removes the other half
        if (isAir(newBlock) && FabricDoubleBlockSupport.isBisected(oldNative)) {
            // An UPPER half points to the block below it and a LOWER half to the block above it.
            // For example, clearing the upper half of a door at y=65 selects its partner at y=64.
            bisectPartner = oldNative.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos.above();
            // A partner outside the level's bounds is dropped, so it is neither read nor logged.
            if (level.isInWorldBounds(bisectPartner)) {
                bisectPartnerState = level.getBlockState(bisectPartner);
            } else {
                bisectPartner = null;
            }
        }

        return new TransitionContext(blockEntity, waterlogged, bisectPartner, bisectPartnerState);
    }

    /**
     * Evaluated on every setBlock call through the runtime's config for this world. A missing
     * runtime or a missing config turns logging off.
     */
    private boolean shouldLog() {
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config(worldName());
        return runtime != null && config != null && config.worldEditEnabled();
    }

    /**
     * A null or blank actor name falls back to #worldedit, so every entry has a user.
     */
    private String actorName() {
        return actor.getName() == null || actor.getName().isBlank() ? "#worldedit" : actor.getName();
    }

    private ServerLevel nativeLevel() {
        return FabricWorldEditBridge.level(world);
    }

    private static BlockPos toBlockPos(BlockVector3 position) {
        return new BlockPos(position.x(), position.y(), position.z());
    }

    /**
     * Compares full state strings, so a change in a single property, such as waterlogged, counts
     * as a different block.
     */
    private static boolean sameBlock(BlockState oldBlock, BlockState newBlock) {
        return oldBlock != null && newBlock != null && oldBlock.getAsString().equals(newBlock.getAsString());
    }

    /**
     * A null state counts as air, as do the air, cave_air and void_air ids.
     */
    private static boolean isAir(BlockState block) {
        return block == null || "minecraft:air".equals(block.getBlockType().id())
                || "minecraft:cave_air".equals(block.getBlockType().id())
                || "minecraft:void_air".equals(block.getBlockType().id());
    }

    /**
     * Looks for the property text in the state string, as in
     * oak_slab[type=bottom,waterlogged=true].
     */
    private static boolean isWaterlogged(BlockState block) {
        return block != null && block.getAsString().contains("waterlogged=true");
    }

    private static String blockData(BlockState block) {
        return blockData(block, null);
    }

    /**
     * Splits the state string at the first '[' character. For example,
     * minecraft:oak_stairs[facing=north,half=bottom] gives type=minecraft:oak_stairs
     * data=facing=north,half=bottom, and a state without brackets gives only type=. Any block
     * entity NBT is appended as be_nbt=.
     */
    private static String blockData(BlockState block, BlockEntity blockEntity) {
        String value = block == null ? "minecraft:air" : block.getAsString();
        int dataStart = value.indexOf('[');
        String blockEntityData = blockEntityData(blockEntity);
        String suffix = blockEntityData.isBlank() ? "" : " be_nbt=" + blockEntityData;
        if (dataStart >= 0 && value.endsWith("]")) {
            return "type=" + value.substring(0, dataStart) + " data=" + value.substring(dataStart + 1, value.length() - 1) + suffix;
        }
        return "type=" + value + suffix;
    }

    /**
     * Block entities that are Containers, or that have no level (the level's registry access is
     * needed to save them), yield an empty string. Otherwise the tag is written as compressed NBT
     * and encoded as URL-safe Base64 without padding. Any failure also yields an empty string, so
     * the entry is still logged, just without NBT.
     */
    private static String blockEntityData(BlockEntity blockEntity) {
        if (blockEntity == null || !blockEntity.hasLevel() || blockEntity instanceof Container) {
            return "";
        }

        try {
            CompoundTag tag = blockEntity.saveWithFullMetadata(blockEntity.getLevel().registryAccess());
            if (tag == null || tag.isEmpty()) {
                return "";
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            NbtIo.writeCompressed(tag, output);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(output.toByteArray());
        } catch (IOException | RuntimeException ignored) {
            return "";
        }
    }

    private String worldName() {
        return FabricWorlds.name(nativeLevel());
    }

    /**
     * Returns null while no CoreProtect instance is available, and callers treat that as logging
     * being disabled.
     */
    private static CoreProtectRuntime runtime() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.runtime();
    }

    /**
     * Holds what must be read from the level before the write. EMPTY is used when the level is
     * null or the old block was air.
     */
    private record TransitionContext(BlockEntity blockEntity, boolean waterloggedRemoval, BlockPos bisectPartner,
            net.minecraft.world.level.block.state.BlockState bisectPartnerState) {
        private static final TransitionContext EMPTY = new TransitionContext(null, false, null, null);

        /**
         * Reads the old block from the block entity captured before the write, since the level
         * already holds the new one.
         */
        void logSupplemental(ServerLevel level, String actor, BlockPos pos) {
            // The old state is taken from the captured block entity, so it is null when no block
            // entity existed.
            net.minecraft.world.level.block.state.BlockState state = blockEntity == null ? null : blockEntity.getBlockState();
            FabricContainerEvents.logContainerBreak(level, actor, pos, state, blockEntity);
            FabricSignEvents.logBreakAt(level, actor, pos, blockEntity);
        }

        /**
         * The water entry is placed at pos after the main break. The partner break is skipped when
         * that position already held air at capture time.
         */
        void logFollowUp(CoreProtectRuntime runtime, String actor, String worldName, long now, BlockPos pos) {
            if (waterloggedRemoval) {
                runtime.log(new LogEntry(now, actor, "block_place", worldName, pos.getX(), pos.getY(), pos.getZ(), "type=minecraft:water"));
            }
            if (bisectPartner != null && bisectPartnerState != null && !bisectPartnerState.isAir()) {
                runtime.log(new LogEntry(now, actor, "block_break", worldName, bisectPartner.getX(), bisectPartner.getY(), bisectPartner.getZ(), nativeBlockData(bisectPartnerState)));
            }
        }
    }

    /**
     * Produces the same type= and data= format as blockData, but from a native state using its
     * registry id. Air gives type=minecraft:air, and a missing id gives type=unknown.
     */
    private static String nativeBlockData(net.minecraft.world.level.block.state.BlockState state) {
        if (state == null || state.isAir()) {
            return "type=minecraft:air";
        }

        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String type = id == null ? "unknown" : id.toString();
        String properties = FabricBlockStates.properties(state);
        if (properties.isBlank()) {
            return "type=" + type;
        }
        return "type=" + type + " data=" + properties;
    }
}
