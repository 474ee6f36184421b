// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Bone meal. This stand-in grows nothing: both helpers report "no growth" and leave the stack alone
 * (plant growth is not simulated here).
 */
public class BoneMealItem extends Item {
    public BoneMealItem() {
        super(64);
    }

    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        return false;
    }

    public static boolean growWaterPlant(ItemStack stack, Level level, BlockPos pos, Direction direction) {
        return false;
    }
}
