// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** One side of a sign: four lines, a dye colour and a glow flag. Immutable; setMessage returns a copy. */
public final class SignText {
    public static final int LINES = 4;

    private final Component[] messages;
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText() {
        this(emptyLines(), DyeColor.BLACK, false);
    }

    public SignText(Component[] messages, DyeColor color, boolean hasGlowingText) {
        this.messages = Arrays.copyOf(messages, LINES);
        for (int i = 0; i < LINES; i++) {
            if (this.messages[i] == null) {
                this.messages[i] = Component.empty();
            }
        }
        this.color = color;
        this.hasGlowingText = hasGlowingText;
    }

    private static Component[] emptyLines() {
        Component[] lines = new Component[LINES];
        Arrays.fill(lines, Component.empty());
        return lines;
    }

    /** The line (0..3); there is no chat filtering here, so both variants are the same. */
    public Component getMessage(int index, boolean filtered) {
        return messages[index];
    }

    public SignText setMessage(int index, Component message) {
        Component[] copy = messages.clone();
        copy[index] = message;
        return new SignText(copy, color, hasGlowingText);
    }

    public DyeColor getColor() {
        return color;
    }

    public boolean hasGlowingText() {
        return hasGlowingText;
    }
}
