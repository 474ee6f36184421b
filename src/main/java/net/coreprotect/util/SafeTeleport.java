package net.coreprotect.util;

import net.coreprotect.fabric.McBridge;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class SafeTeleport {

    private SafeTeleport() {
    }

    /**
     * Puts the player at the centre of the lowest safe spot at or above the given block: feet and
     * head in air, a solid block below. Nothing happens and false is returned when no such spot
     * lies between there and the level's top. resetFallDistance clears the player's fall, so the
     * landing does no damage. The player's rotation is kept.
     */
    public static boolean performSafeTeleport(ServerPlayer player, ServerLevel level, double x, double y, double z, boolean resetFallDistance) {
        if (player == null || level == null) {
            return false;
        }
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        // The block below the feet must lie inside the level, so the search starts one above its
        // bottom at the lowest.
        int startY = (int) Math.max(Math.floor(y), level.getMinY() + 1.0D);
        for (int feetY = startY; feetY <= level.getMaxY(); feetY++) {
            if (!isSafe(level, blockX, feetY, blockZ)) {
                continue;
            }
            boolean moved = McBridge.teleport(player, level, blockX + 0.5D, feetY, blockZ + 0.5D, player.getYRot(), player.getXRot());
            if (moved && resetFallDistance) {
                McBridge.resetFallDistance(player);
            }
            return moved;
        }
        return false;
    }

    private static boolean isSafe(ServerLevel level, int x, int feetY, int z) {
        return McBridge.isSolidRender(level.getBlockState(new BlockPos(x, feetY - 1, z)))
                && level.getBlockState(new BlockPos(x, feetY, z)).isAir()
                && level.getBlockState(new BlockPos(x, feetY + 1, z)).isAir();
    }

}
