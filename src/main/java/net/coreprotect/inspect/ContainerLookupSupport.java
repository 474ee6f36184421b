/*
 * Turns a block position into the container position that inspect and rollback lookups use,
 * merging the two halves of a double chest. resolve reads a player's position from an active
 * container inspect session first and from the container rollback store second, and remember
 * writes into that store. Both go through centerContainerPosition, so stored and looked-up
 * positions agree. containerQueryBounds instead gives a box covering both chest halves for
 * queries. Every world lookup goes through levelFor, and when the server or world cannot be found
 * the input position comes back unchanged with a normalized world name.
 */
package net.coreprotect.inspect;

import net.coreprotect.CoreProtect;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.FabricChestSupport;
import net.coreprotect.util.WorldNames;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class ContainerLookupSupport {
    private ContainerLookupSupport() {
    }

    /**
     * World name plus block coordinates of a container, as produced by centerContainerPosition.
     */
    public record Context(String world, int x, int y, int z) {
        public PlatformLocation location() {
            return new PlatformLocation(world, x, y, z);
        }
    }

    /**
     * Returns null for a missing runtime or blank identity, and also when neither source has an
     * entry. An inspect session in any mode other than CONTAINER is passed over, so the stored
     * entry is used instead.
     */
    public static Context resolve(CoreProtectRuntime runtime, String identity) {
        if (runtime == null || identity == null || identity.isBlank()) {
            return null;
        }
        InspectSessionStore.InspectSession inspectSession = runtime.inspectSessions().get(identity);
        if (inspectSession != null && inspectSession.mode() == InspectMode.CONTAINER) {
            return centerContainerPosition(inspectSession.world(), inspectSession.x(), inspectSession.y(), inspectSession.z());
        }

        ContainerRollbackStore.Entry stored = runtime.containerRollbackStore().get(identity);
        if (stored != null) {
            return centerContainerPosition(stored.world(), stored.x(), stored.y(), stored.z());
        }
        return null;
    }

    /**
     * Does nothing on null or blank inputs. The position is centered before it is stored. The
     * center of a pair lands on one of its halves, so when resolve centers it again later it gets
     * the same position.
     */
    public static void remember(CoreProtectRuntime runtime, String identity, String world, int x, int y, int z) {
        if (runtime == null || identity == null || identity.isBlank() || world == null || world.isBlank()) {
            return;
        }

        Context centered = centerContainerPosition(world, x, y, z);
        runtime.containerRollbackStore().put(identity, centered.world(), centered.x(), centered.y(), centered.z());
    }

    /**
     * Box for a container query at one height; min equals max on each axis for a single block.
     */
    public record QueryBounds(String world, int y, int minX, int maxX, int minZ, int maxZ) {
    }

    /**
     * Gives a one-block box at the input position unless the block is a double chest half whose
     * partner is also a non-single chest half.
     */
    public static QueryBounds containerQueryBounds(String world, int x, int y, int z) {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        ServerLevel level = levelFor(server, world);
        if (level == null) {
            return new QueryBounds(WorldNames.normalize(world), y, x, x, z, z);
        }

        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return new QueryBounds(FabricWorlds.name(level), y, x, x, z, z);
        }

        // Double chest: span both halves
        Direction partner = FabricChestSupport.adjacentDirection(state.getValue(ChestBlock.TYPE), state.getValue(ChestBlock.FACING));
        // Only the direction equal to partner can match, so this loop checks a single neighbour;
        // if that neighbour is not a chest half, the one-block box below is used.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos otherPos = pos.relative(direction);
            BlockState otherState = level.getBlockState(otherPos);
            // Takes the neighbour on the side this half's type and facing point to, when it is
            // also a chest half. Min and max keep the box ordered whichever half was given, e.g.
            // halves at x=11 and x=10 give minX 10 and maxX 11.
            if (direction == partner && otherState.getBlock() instanceof ChestBlock && otherState.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                return new QueryBounds(
                    FabricWorlds.name(level),
                    y,
                    Math.min(pos.getX(), otherPos.getX()),
                    Math.max(pos.getX(), otherPos.getX()),
                    Math.min(pos.getZ(), otherPos.getZ()),
                    Math.max(pos.getZ(), otherPos.getZ())
                );
            }
        }

        return new QueryBounds(FabricWorlds.name(level), y, x, x, z, z);
    }

    /**
     * Returns the input position unchanged unless it is a double chest half with its partner
     * beside it.
     */
    public static Context centerContainerPosition(String world, int x, int y, int z) {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        ServerLevel level = levelFor(server, world);
        if (level == null) {
            return new Context(WorldNames.normalize(world), x, y, z);
        }

        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock)) {
            return new Context(FabricWorlds.name(level), x, y, z);
        }

        if (state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return new Context(FabricWorlds.name(level), x, y, z);
        }

        Direction partner = FabricChestSupport.adjacentDirection(state.getValue(ChestBlock.TYPE), state.getValue(ChestBlock.FACING));
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos otherPos = pos.relative(direction);
            BlockState otherState = level.getBlockState(otherPos);
            if (direction == partner && otherState.getBlock() instanceof ChestBlock && otherState.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                // Integer division truncates toward zero, so the center is always one of the two
                // halves, e.g. x=10 and x=11 give 10, while x=-11 and x=-10 give -10.
                int centerX = (pos.getX() + otherPos.getX()) / 2;
                int centerZ = (pos.getZ() + otherPos.getZ()) / 2;
                return new Context(FabricWorlds.name(level), centerX, y, centerZ);
            }
        }

        return new Context(FabricWorlds.name(level), x, y, z);
    }

    /**
     * Returns null when there is no server, the name is blank, or the normalized name does not
     * parse as an identifier. Otherwise the dimension key decides, and server.getLevel returns
     * null for a dimension the server does not have.
     */
    private static ServerLevel levelFor(MinecraftServer server, String world) {
        if (server == null || world == null || world.isBlank()) {
            return null;
        }

        Identifier id = Identifier.tryParse(WorldNames.normalize(world));
        if (id == null) {
            return null;
        }

        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        return server.getLevel(key);
    }
}
