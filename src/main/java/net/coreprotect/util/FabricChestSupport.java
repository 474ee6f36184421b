/*
 * Keeps the two halves of a double chest in step. Given one chest half's state, it finds the
 * position where the partner half should be. If that neighbour is not already a chest with the
 * mirrored type, or if validation is forced, it schedules a delayed check. When the check runs, it
 * proceeds only if the block at the original position still has exactly the same block id and
 * properties as when it was scheduled. It then rewrites the neighbour's TYPE to the mirrored
 * value. adjacentDirection supplies the facing-and-side geometry for that lookup.
 */
package net.coreprotect.util;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.coreprotect.CoreProtect;
import net.coreprotect.platform.FabricBlockStates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public final class FabricChestSupport {

    /**
     * Milliseconds between scheduling and running the neighbour check; after this wait the check
     * is handed to the plugin's task runner.
     */
    private static final long VALIDATION_DELAY_MS = 100L;

    private FabricChestSupport() {}

    public static void updateDoubleChest(ServerLevel level, BlockPos pos, BlockState blockState, boolean forceValidation) {
        // Null inputs and non-chest blocks return quietly, so callers may pass any block state.
        if (level == null || pos == null || blockState == null || !(blockState.getBlock() instanceof ChestBlock)) {
            return;
        }
        // Chest blocks without a TYPE or facing property cannot be paired, so they are ignored.
        if (!blockState.hasProperty(ChestBlock.TYPE) || !FacingProperties.hasFacing(blockState)) {
            return;
        }

        ChestType chestType = blockState.getValue(ChestBlock.TYPE);
        // A single chest has no partner to update.
        if (chestType == ChestType.SINGLE) {
            return;
        }

        Direction facing = FacingProperties.direction(blockState);
        Direction adjacentDirection = adjacentDirection(chestType, facing);
        // adjacentDirection gives null for UP or DOWN facing, which ends the call here.
        if (adjacentDirection == null) {
            return;
        }

        BlockPos relativePos = pos.relative(adjacentDirection);
        BlockState relativeState = level.getBlockState(relativePos);
        // The partner must carry the opposite side: a LEFT half expects a RIGHT neighbour, and a
        // RIGHT half expects a LEFT one.
        ChestType expectedType = chestType == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT;
        // A chest neighbour that already has the expected type needs nothing unless validation is
        // forced. Any other neighbour leads to a scheduled check, and that check still does
        // nothing if the neighbour is not a chest.
        if (!forceValidation
                && relativeState.getBlock() instanceof ChestBlock
                && relativeState.hasProperty(ChestBlock.TYPE)
                && relativeState.getValue(ChestBlock.TYPE) == expectedType) {
            return;
        }

        scheduleValidation(level, pos, relativePos, blockState, expectedType);
    }

    /**
     * Maps a half's side and facing to the direction of its partner. For example, a LEFT half
     * facing NORTH has its partner to the EAST, and a RIGHT half facing NORTH has it to the WEST.
     * Vertical facings give null.
     */
    public static Direction adjacentDirection(ChestType chestType, Direction facing) {
        return switch (facing) {
            case NORTH -> chestType == ChestType.LEFT ? Direction.EAST : Direction.WEST;
            case WEST -> chestType == ChestType.LEFT ? Direction.NORTH : Direction.SOUTH;
            case EAST -> chestType == ChestType.LEFT ? Direction.SOUTH : Direction.NORTH;
            case SOUTH -> chestType == ChestType.LEFT ? Direction.WEST : Direction.EAST;
            default -> null;
        };
    }

    /**
     * The plugin instance is needed to run the task later; without one the check is skipped.
     */
    private static void scheduleValidation(ServerLevel level, BlockPos pos, BlockPos relativePos, BlockState expectedState, ChestType newType) {
        CoreProtect plugin = CoreProtect.getInstance();
        if (plugin == null) {
            return;
        }

        // The key is captured now so the delayed task can tell whether the block at pos changed in
        // the meantime.
        String expectedKey = stateKey(expectedState);
        // delayedExecutor only waits for the delay and then passes the work to plugin.runTask. All
        // world reads and the setBlock happen inside that task, not on the timer thread.
        CompletableFuture.delayedExecutor(VALIDATION_DELAY_MS, TimeUnit.MILLISECONDS).execute(() -> plugin.runTask(() -> {
            // Runtime exceptions from world access are swallowed, so a failed check simply ends
            // without changing anything.
            try {
                BlockState current = level.getBlockState(pos);
                // Aborts if the chest at pos was replaced or any of its properties, such as type
                // or facing, changed since scheduling.
                if (!(current.getBlock() instanceof ChestBlock) || !stateKey(current).equals(expectedKey)) {
                    return;
                }

                BlockState relativeState = level.getBlockState(relativePos);
                if (!(relativeState.getBlock() instanceof ChestBlock) || !relativeState.hasProperty(ChestBlock.TYPE)) {
                    return;
                }
                // The neighbour already has the wanted type, so no block update is issued.
                if (relativeState.getValue(ChestBlock.TYPE) == newType) {
                    return;
                }

                BlockState updated = relativeState.setValue(ChestBlock.TYPE, newType);
                // UPDATE_ALL notifies neighbours and clients of the changed chest type.
                level.setBlock(relativePos, updated, Block.UPDATE_ALL);
            }
            catch (RuntimeException ignored) {
            }
        }));
    }

    /**
     * Builds a lowercase "blockid|properties" string for comparing two states. Unregistered blocks
     * fall back to the air id, and a null state gives an empty key.
     */
    private static String stateKey(BlockState state) {
        if (state == null) {
            return "";
        }
        String properties = FabricBlockStates.properties(state);
        String blockId = Objects.requireNonNullElse(BuiltInRegistries.BLOCK.getKey(state.getBlock()), Identifier.withDefaultNamespace("air")).toString();
        return (blockId + "|" + properties).toLowerCase(Locale.ROOT);
    }
}
