// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command source's output goes (a player, the server console, ...). */
@FunctionalInterface
public interface CommandSource {
    CommandSource NULL = message -> {
    };

    void sendSystemMessage(Component message);

    default boolean acceptsFailure() {
        return true;
    }
}
