// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * An explosion in a level: {@link #explode()} turns every non-air block within the radius of the center into air
 * (no resistance, drops, fire or entity damage) and returns how many blocks it broke.
 */
public class ServerExplosion {
    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public ServerExplosion(ServerLevel level, Entity source, Vec3 center, float radius) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 center() {
        return center;
    }

    /** The entity that exploded (a creeper, a TNT entity), or null. */
    public Entity getDirectSourceEntity() {
        return source;
    }

    public int explode() {
        List<BlockPos> positions = new ArrayList<>();
        BlockPos min = BlockPos.containing(center.x - radius, center.y - radius, center.z - radius);
        BlockPos max = BlockPos.containing(center.x + radius, center.y + radius, center.z + radius);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (pos.getCenter().distanceTo(center) <= radius && level.isInWorldBounds(pos)
                    && !level.getBlockState(pos).isAir()) {
                positions.add(pos);
            }
        }
        interactWithBlocks(positions);
        return positions.size();
    }

    protected void interactWithBlocks(List<BlockPos> positions) {
        for (BlockPos pos : positions) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
