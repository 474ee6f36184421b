// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;

/** A portal rectangle: width x height blocks from bottomLeft, going up and along rightDir. */
public class PortalShape {
    private final Direction.Axis axis;
    private final Direction rightDir;
    private final BlockPos bottomLeft;
    private final int height;
    private final int width;

    public PortalShape(Direction.Axis axis, Direction rightDir, BlockPos bottomLeft, int width,
            int height) {
        this.axis = axis;
        this.rightDir = rightDir;
        this.bottomLeft = bottomLeft;
        this.width = width;
        this.height = height;
    }

    public Direction.Axis axis() {
        return axis;
    }

    public boolean isValid() {
        return bottomLeft != null && width >= 2 && height >= 3;
    }

    /** Fills the rectangle with portal blocks. */
    public void createPortalBlocks(LevelAccessor level) {
        for (BlockPos pos : BlockPos.betweenClosed(bottomLeft,
                bottomLeft.relative(Direction.UP, height - 1).relative(rightDir, width - 1))) {
            level.setBlock(pos, Blocks.NETHER_PORTAL.defaultBlockState(), 18);
        }
    }
}
