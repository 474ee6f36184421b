// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.chat;

import java.util.Optional;

/** A kind of chat message (player chat, /say, /me...). */
public final class ChatType {
    public static final ChatType CHAT = new ChatType("chat.type.text");

    private final String translationKey;

    public ChatType(String translationKey) {
        this.translationKey = translationKey;
    }

    public static Bound bind(ChatType chatType, Component name) {
        return new Bound(chatType, name, Optional.empty());
    }

    /** A chat type with the sender's name (and an optional target) filled in. */
    public record Bound(ChatType chatType, Component name, Optional<Component> targetName) {
        /** "<name> message" for CHAT. */
        public Component decorate(Component content) {
            return Component.literal("<" + name.getString() + "> ").append(content);
        }
    }

    @Override
    public String toString() {
        return "ChatType{" + translationKey + "}";
    }
}
