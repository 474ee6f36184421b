// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.protocol;

/** Something sent over a connection; T is the listener side in the game and unused here. */
public interface Packet<T> {
}
