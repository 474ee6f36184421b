// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.chat;

import java.net.URI;

/** What happens when a player clicks a piece of chat. */
public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }

    record OpenUrl(URI uri) implements ClickEvent {
    }
}
