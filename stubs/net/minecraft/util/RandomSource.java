// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    /** Backed by java.util.Random. */
    record Simple(Random random) implements RandomSource {
    }
}
