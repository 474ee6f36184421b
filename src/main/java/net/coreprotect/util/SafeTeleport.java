package net.coreprotect.util;

import net.coreprotect.fabric.McBridge;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class SafeTeleport {

    private SafeTeleport() {
    }

    /**
     * Puts the player at the centre of the lowest safe spot at or above the given block, keeping
     * the rotation and clearing the fall distance. A spot is safe when feet and head are in air
     * and the block below is solid; with enforceTeleport, feet and head in air are enough, so
     * coordinates in open air are kept as typed. Nothing happens and false is returned when no
     * such spot lies between there and the level's top.
     */
    public static boolean performSafeTeleport(ServerPlayer player, ServerLevel level, double x, double y, double z, boolean enforceTeleport) {
        if (player == null || level == null) {
            return false;
        }
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        // The search starts no lower than one above the level's bottom, so a far-off y costs nothing.
        int startY = (int) Math.max(Math.floor(y), level.getMinY() + 1.0D);
        for (int feetY = startY; feetY <= level.getMaxY(); feetY++) {
            if (!isFree(level, blockX, feetY, blockZ)) {
                continue;
            }
            if (!enforceTeleport && !McBridge.isSolidRender(level.getBlockState(new BlockPos(blockX, feetY - 1, blockZ)))) {
                continue;
            }
            boolean moved = McBridge.teleport(player, level, blockX + 0.5D, feetY, blockZ + 0.5D, player.getYRot(), player.getXRot());
            if (moved) {
                McBridge.resetFallDistance(player);
            }
            return moved;
        }
        return false;
    }

    private static boolean isFree(ServerLevel level, int x, int feetY, int z) {
        return level.getBlockState(new BlockPos(x, feetY, z)).isAir()
                && level.getBlockState(new BlockPos(x, feetY + 1, z)).isAir();
    }

}
