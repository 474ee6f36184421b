package net.coreprotect.command;

import net.coreprotect.language.Phrase;

/** Makes the router with every subcommand of /co, in the order of the help list. */
public final class CoreProtectCommandBootstrap {

    private CoreProtectCommandBootstrap() {
    }

    public static CommandRouter createRouter() {
        return new CommandRouter()
                .add(new InspectSubcommand(), Phrase.HELP_INSPECT)
                .add(new LookupSubcommand(), Phrase.HELP_LOOKUP)
                .add(new TeleportSubcommand(), Phrase.HELP_TELEPORT);
    }

}
