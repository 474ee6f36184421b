// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.chat;

import java.util.UUID;

/** A player's chat message: the text as typed (signed) and, optionally, a decorated version. */
public final class PlayerChatMessage {
    private final UUID sender;
    private final String signedContent;
    private final Component unsignedContent;

    public PlayerChatMessage(UUID sender, String signedContent, Component unsignedContent) {
        this.sender = sender;
        this.signedContent = signedContent;
        this.unsignedContent = unsignedContent;
    }

    public static PlayerChatMessage unsigned(UUID sender, String content) {
        return new PlayerChatMessage(sender, content, null);
    }

    /** The text as the player typed it. */
    public String signedContent() {
        return signedContent;
    }

    /** The decorated version if there is one, else the typed text as a literal. */
    public Component decoratedContent() {
        return unsignedContent != null ? unsignedContent : Component.literal(signedContent);
    }

    @Override
    public String toString() {
        return "PlayerChatMessage{sender=" + sender + ", content='" + signedContent + "'}";
    }
}
