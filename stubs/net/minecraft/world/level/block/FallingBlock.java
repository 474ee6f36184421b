// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

/** A block that falls when unsupported (sand, gravel, anvils, ...). */
public class FallingBlock extends Block {
    public FallingBlock() {
        super(Kind.SOLID);
    }

    protected FallingBlock(Kind kind, Property<?>... properties) {
        super(kind, properties);
    }
}
