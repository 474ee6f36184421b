// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server.network;

/** A line of text as sent and after the chat filter (no filter here: both are the same). */
public record FilteredText(String raw, String filtered) {
}
