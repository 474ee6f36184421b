// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept by the level for one position (created through EntityBlock when the block is set). */
public class BlockEntity {
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected boolean remove;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos == null ? null : pos.immutable();
        this.blockState = state;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** Marks the data as changed (nothing to persist here). */
    public void setChanged() {
    }

    public void setRemoved() {
        this.remove = true;
    }

    /** Writes this entity's own data (subclasses add theirs). */
    protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
    }

    public CompoundTag saveWithoutMetadata(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /** The data plus "id" (the block's id) and "x", "y", "z". */
    public CompoundTag saveWithFullMetadata(RegistryAccess registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        Identifier id = blockState == null ? null : BuiltInRegistries.BLOCK.getKey(blockState.getBlock());
        tag.putString("id", id == null ? "minecraft:unknown" : id.toString());
        if (worldPosition != null) {
            tag.putInt("x", worldPosition.getX());
            tag.putInt("y", worldPosition.getY());
            tag.putInt("z", worldPosition.getZ());
        }
        return tag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + worldPosition + ", " + blockState + "}";
    }
}
