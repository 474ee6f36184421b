// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A click in an open container menu: the menu id and the clicked slot. */
public record ServerboundContainerClickPacket(int containerId, int slotNum) implements Packet<Object> {
}
