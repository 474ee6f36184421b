// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A signed command typed by a player, without the leading "/" (signatures are not modelled). */
public record ServerboundChatCommandSignedPacket(String command) implements Packet<Object> {
}
