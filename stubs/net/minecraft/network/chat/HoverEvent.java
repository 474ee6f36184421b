// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.chat;

/** What is shown when a player hovers over a piece of chat. */
public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
