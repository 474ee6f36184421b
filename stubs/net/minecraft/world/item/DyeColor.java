// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

import java.util.List;
import java.util.Locale;

/** The sixteen dye colours, each with a plain RGB text colour of this stand-in's choosing. */
public enum DyeColor {
    WHITE(0xFFFFFF),
    ORANGE(0xFF8000),
    MAGENTA(0xFF00FF),
    LIGHT_BLUE(0x80C0FF),
    YELLOW(0xFFFF00),
    LIME(0x80FF00),
    PINK(0xFF80C0),
    GRAY(0x808080),
    LIGHT_GRAY(0xC0C0C0),
    CYAN(0x00FFFF),
    PURPLE(0x8000FF),
    BLUE(0x0000FF),
    BROWN(0x804000),
    GREEN(0x008000),
    RED(0xFF0000),
    BLACK(0x000000);

    public static final List<DyeColor> VALUES = List.of(values());

    private final int textColor;

    DyeColor(int textColor) {
        this.textColor = textColor;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public int getTextColor() {
        return textColor;
    }
}
