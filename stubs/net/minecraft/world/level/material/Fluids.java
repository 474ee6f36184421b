// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

/** The fluids, registered in BuiltInRegistries.FLUID under their vanilla ids. */
public final class Fluids {
    public static final Fluid EMPTY = BuiltInRegistries.FLUID.register("empty",
            new Fluid(false, () -> Fluids.EMPTY, () -> Fluids.EMPTY, () -> Blocks.AIR));
    public static final Fluid FLOWING_WATER = BuiltInRegistries.FLUID.register("flowing_water",
            new Fluid(false, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER));
    public static final Fluid WATER = BuiltInRegistries.FLUID.register("water",
            new Fluid(true, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER));
    public static final Fluid FLOWING_LAVA = BuiltInRegistries.FLUID.register("flowing_lava",
            new Fluid(false, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA));
    public static final Fluid LAVA = BuiltInRegistries.FLUID.register("lava",
            new Fluid(true, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA));

    private Fluids() {
    }
}
