// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's two sides and its waxed flag. */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getFrontText() {
        return frontText;
    }

    public SignText getBackText() {
        return backText;
    }

    /** Replaces one side's text; returns true (the change is always applied here). */
    public boolean setText(SignText text, boolean front) {
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        setChanged();
        return true;
    }

    public boolean isWaxed() {
        return waxed;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
        super.saveAdditional(tag, registries);
        tag.put("front_text", textTag(frontText));
        tag.put("back_text", textTag(backText));
        tag.putBoolean("is_waxed", waxed);
    }

    private static CompoundTag textTag(SignText text) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < SignText.LINES; i++) {
            tag.putString("line" + i, text.getMessage(i, false).getString());
        }
        tag.putString("color", text.getColor() == null ? "black" : text.getColor().getName());
        tag.putBoolean("has_glowing_text", text.hasGlowingText());
        return tag;
    }
}
