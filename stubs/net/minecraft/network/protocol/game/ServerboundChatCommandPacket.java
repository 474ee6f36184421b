// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** An unsigned command typed by a player, without the leading "/". */
public record ServerboundChatCommandPacket(String command) implements Packet<Object> {
}
