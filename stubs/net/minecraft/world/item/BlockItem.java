// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

/** The item that places a block. */
public class BlockItem extends Item {
    static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    private final Block block;

    public BlockItem(Block block) {
        this(block, 64);
    }

    public BlockItem(Block block, int maxStackSize) {
        super(maxStackSize);
        this.block = block;
        if (block != null) {
            BY_BLOCK.putIfAbsent(block, this);
        }
    }

    public Block getBlock() {
        return block;
    }
}
