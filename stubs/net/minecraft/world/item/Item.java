// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** A kind of item. Its id is the one it is registered with in BuiltInRegistries.ITEM. */
public class Item {
    private final int maxStackSize;

    public Item() {
        this(64);
    }

    public Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * The item of a block: its BlockItem (a block registered after Items was loaded gets one now, under the block's
     * id), or AIR for a null or unregistered block.
     */
    public static Item byBlock(Block block) {
        Item air = Items.AIR;
        if (block == null) {
            return air;
        }
        Item item = BlockItem.BY_BLOCK.get(block);
        if (item != null) {
            return item;
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null) {
            return air;
        }
        synchronized (BlockItem.BY_BLOCK) {
            item = BlockItem.BY_BLOCK.get(block);
            return item != null ? item : BuiltInRegistries.ITEM.register(id, new BlockItem(block));
        }
    }

    /** The registry id as text, e.g. "minecraft:stone". */
    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
