// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Suspicious sand and gravel. */
public class BrushableBlock extends Block {
    public static final IntegerProperty DUSTED = BlockStateProperties.DUSTED;

    public BrushableBlock() {
        super(Kind.SOLID, DUSTED);
    }
}
