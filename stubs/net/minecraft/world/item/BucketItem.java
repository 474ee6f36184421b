// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A bucket, empty or holding a fluid. */
public class BucketItem extends Item {
    private final String fluidId;
    private Fluid content;

    /** A bucket whose fluid is looked up by id (e.g. "minecraft:water") on first use; EMPTY when none. */
    public BucketItem(String fluidId) {
        super(fluidId == null ? 16 : 1);
        this.fluidId = fluidId;
    }

    public Fluid getContent() {
        if (content == null) {
            Fluid found = fluidId == null ? null : BuiltInRegistries.FLUID.getValue(Identifier.parse(fluidId));
            content = found == null ? Fluids.EMPTY : found;
        }
        return content;
    }
}
