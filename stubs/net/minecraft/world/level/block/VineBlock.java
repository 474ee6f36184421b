// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class VineBlock extends Block {
    public VineBlock(Kind kind, Property<?>... properties) {
        super(kind, properties);
    }
}
