/*
 * Registers one command tree under the labels co, core and coreprotect and forwards every run and
 * tab completion to a single shared FabricCommandBridge. Each root accepts either nothing or one
 * greedy string, which is split on whitespace into argument tokens. For suggestions, the label is
 * stripped from the raw input, the rest is tokenized in lower case, and results are placed at the
 * start of the word being typed.
 */
package net.coreprotect.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class CommandRegistration {

    private static final FabricCommandBridge BRIDGE = new FabricCommandBridge(CoreProtectCommandBootstrap.createRouter());

    private CommandRegistration() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(root("co"));
        dispatcher.register(root("core"));
        dispatcher.register(root("coreprotect"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> root(String label) {
        // The requires filter hides the label from sources without base permission, and the greedy
        // argument takes the whole rest of the line so that subcommand parsing stays with the
        // router.
        return Commands.literal(label)
                .requires(source -> BRIDGE.canUse(source, label))
                .executes(context -> execute(context, label, List.of()))
                .then(Commands.argument("args", StringArgumentType.greedyString())
                        .suggests((context, builder) -> suggest(context, label, builder))
                        .executes(context -> execute(context, label, parseArgs(StringArgumentType.getString(context, "args")))));
    }

    private static int execute(CommandContext<CommandSourceStack> context, String label, List<String> args) {
        // Brigadier takes the returned int as a result count, so a handled command yields 1 and an
        // unhandled one yields 0.
        return BRIDGE.execute(context.getSource(), label, args) ? 1 : 0;
    }

    private static CompletableFuture<Suggestions> suggest(CommandContext<CommandSourceStack> context, String label, SuggestionsBuilder builder) {
        List<String> args = parseSuggestionArgs(argumentInput(builder.getInput(), label));
        // Suggestions must replace only the last word: for input "co lookup u:" with the argument
        // starting at 3, the offset becomes 10, just after the final space.
        SuggestionsBuilder currentArgBuilder = currentArgumentBuilder(builder);
        for (String suggestion : BRIDGE.tabComplete(context.getSource(), label, args)) {
            currentArgBuilder.suggest(suggestion);
        }
        return currentArgBuilder.buildFuture();
    }

    static SuggestionsBuilder currentArgumentBuilder(SuggestionsBuilder builder) {
        return builder.createOffset(currentArgumentStart(builder.getInput(), builder.getStart()));
    }

    static int currentArgumentStart(String input, int argumentStart) {
        if (input == null || input.isEmpty()) {
            return 0;
        }

        // Clamping keeps the backward scan inside the input even if the start lies past its end or
        // below zero, and the scan never moves before that start.
        int start = Math.max(0, Math.min(argumentStart, input.length()));
        int index = input.length();
        while (index > start && !Character.isWhitespace(input.charAt(index - 1))) {
            index--;
        }
        return index;
    }

    private static String argumentInput(String input, String label) {
        if (input == null || input.isBlank()) {
            return "";
        }

        String trimmed = input.stripLeading();
        if (trimmed.equals(label)) {
            return "";
        }
        if (trimmed.startsWith(label + " ")) {
            return trimmed.substring(label.length() + 1);
        }

        // When the input does not begin with the exact label, everything after the first space is
        // treated as arguments, and a single word yields none.
        int space = trimmed.indexOf(' ');
        return space < 0 ? "" : trimmed.substring(space + 1);
    }

    private static List<String> parseArgs(String raw) {
        String trimmed = raw == null ? "" : raw.trim();
        if (trimmed.isEmpty()) {
            return List.of();
        }
        return Arrays.stream(trimmed.split("\\s+")).toList();
    }

    private static List<String> parseSuggestionArgs(String raw) {
        if (raw == null || raw.isEmpty()) {
            return List.of("");
        }

        String normalized = raw.toLowerCase(Locale.ROOT);
        // A trailing space means the last word is finished, so an empty token is appended: "lookup
        // " becomes ["lookup", ""]. Only a literal space is checked here.
        if (normalized.endsWith(" ")) {
            List<String> args = new ArrayList<>(parseArgs(normalized));
            args.add("");
            return args;
        }

        return parseArgs(normalized);
    }

}
