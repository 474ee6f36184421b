// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.chat;

import java.util.List;

/**
 * A chat text: its own literal text, a style, and sibling components appended after it.
 * getString() flattens the tree to plain text.
 */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** This component's own text, without the siblings. */
    String getText();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and all its siblings, styles dropped. */
    default String getString() {
        StringBuilder out = new StringBuilder(getText());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Same text and style, no siblings. */
    default MutableComponent plainCopy() {
        return new MutableComponent(getText()).setStyle(getStyle());
    }

    /** A deep copy that can be changed without touching this one. */
    default MutableComponent copy() {
        MutableComponent copy = plainCopy();
        for (Component sibling : getSiblings()) {
            copy.append(sibling.copy());
        }
        return copy;
    }
}
