// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.util;

/** Receives problems found while saving or loading data. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = message -> { };

    void report(String message);
}
