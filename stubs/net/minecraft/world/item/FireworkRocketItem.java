// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

/** A firework rocket (its use is what the mod logs; launching is not simulated). */
public class FireworkRocketItem extends Item {
    public FireworkRocketItem() {
        super(64);
    }
}
