// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.commands;

/** Registry access for building command arguments; nothing is looked up through it here. */
public interface CommandBuildContext {
    CommandBuildContext EMPTY = new CommandBuildContext() {
    };
}
