/*
 * Toggles the sender's inspect mode: a non-player gets the players-only message, a missing
 * instance or runtime gets the not-ready message, and otherwise the inspect manager flips the flag
 * for the sender's identity and the reply reports the new state.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Set;

import net.coreprotect.CoreProtect;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;

/** Turns a player's inspect mode on or off. */
public final class InspectSubcommand implements Subcommand {

    @Override
    public String name() {
        return "inspect";
    }

    @Override
    public Set<String> aliases() {
        return Set.of("i");
    }

    @Override
    public String permission() {
        return "coreprotect.inspect";
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        if (!sender.isPlayer()) {
            sender.sendMessage(Messages.prefixed(Phrase.INSPECT_PLAYERS));
            return;
        }
        CoreProtect plugin = CoreProtect.getInstance();
        // The instance is null until initialization finishes, so both checks guard an early call.
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        if (runtime == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        // The identity is the player's UUID, the key the block and entity listeners ask about.
        boolean enabled = runtime.inspectManager().toggle(sender.identity());
        // The phrase argument is "{1}" when inspect mode is now on and "{2}" when it is off.
        sender.sendMessage(Messages.prefixed(Phrase.INSPECT_TOGGLE, enabled ? "{1}" : "{2}"));
    }
}
