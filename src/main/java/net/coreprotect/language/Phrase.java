/*
 * Holds the message texts, and build fills them in. A trailing "{1}" or "{2}" argument first
 * resolves every "{a|b}" choice group through the CHOICE pattern. The remaining arguments then
 * replace the numbered placeholders in order.
 */
package net.coreprotect.language;

import java.util.regex.Pattern;

/**
 * The message texts. "{1}", "{2}", ... take the build arguments in order; a last argument of
 * "{1}" or "{2}" instead picks the first or second choice of each "{a|b}" group.
 */
public enum Phrase {
    NO_PERMISSION("You do not have permission to do that."),
    CORE_NOT_READY("The database is not ready yet. Please try again."),
    TELEPORT_PLAYERS("Only players can teleport."),
    COMMAND_THROTTLED("Please wait a moment before using that command again."),
    MISSING_PARAMETERS("Missing parameters. Use \"{1}\"."),
    WORLD_NOT_FOUND("World \"{1}\" not found."),
    LOOKUP_PAGE("Page {1}"),
    INVALID_INCLUDE("\"{1}\" is not a valid block or entity name."),
    INVALID_INCLUDE_COMBO("You can't include blocks and entities in the same lookup."),
    NETWORK_CONNECTION("Connection from {1} ({2} {3}) {accepted|refused}."),
    INTEGRATION_SUCCESS("{1} logging {enabled|disabled}."),
    INTEGRATION_ERROR("{1} logging could not be {enabled|disabled}."),
    UNKNOWN_COMMAND("Unknown command \"{1}\". Use \"{2}\" for help."),
    HELP_TITLE("CoreProtect Help"),
    HELP_HELP("Show the commands you may use."),
    HELP_TELEPORT("Teleport to a location."),
    HELP_INSPECT("Turn the inspector on or off."),
    HELP_LOOKUP("Search the logged data."),
    INSPECT_TOGGLE("Inspector {enabled|disabled}."),
    INSPECT_PLAYERS("Only players can use the inspector."),
    LOOKUP_RESULTS("Lookup Results"),
    NO_RESULTS("No results found."),
    NO_RESULTS_PAGE("No results on page {1}. The last page is {2}."),
    NO_DATA("No {1} data found at {2}."),
    NO_LOOKUP("No lookup to page through. Run a lookup first."),
    INVALID_PARAMETER("Invalid parameter \"{1}\"."),
    INVALID_ACTION("\"{1}\" is not a valid action."),
    MISSING_LOOKUP_AREA("Add a user (u:), a radius (r:) or a container to look up."),
    NO_WORLDEDIT_SELECTION("You have no WorldEdit selection in this world.");

    /**
     * Matches one "{a|b}" group whose parts contain no braces or bars, and captures each part so
     * that replaceAll can keep "$1" or "$2". Numbered placeholders such as "{1}" have no bar, so
     * this pattern never touches them.
     */
    private static final Pattern CHOICE = Pattern.compile("\\{([^{}|]*)\\|([^{}|]*)\\}");

    private final String text;

    Phrase(String text) {
        this.text = text;
    }

    public static String build(Phrase phrase, String... params) {
        String result = phrase.text;
        int count = params == null ? 0 : params.length;
        // The selector is removed from the count so it is not also substituted as an argument; for
        // example, build(INSPECT_TOGGLE, "{2}") gives "Inspector disabled.".
        if (count > 0 && ("{1}".equals(params[count - 1]) || "{2}".equals(params[count - 1]))) {
            String group = "{1}".equals(params[count - 1]) ? "$1" : "$2";
            result = CHOICE.matcher(result).replaceAll(group);
            count--;
        }
        // Each placeholder is replaced as literal text and a null argument becomes empty; for
        // example, build(NO_RESULTS_PAGE, "5", "3") gives "No results on page 5. The last page is
        // 3.".
        for (int i = 0; i < count; i++) {
            result = result.replace("{" + (i + 1) + "}", params[i] == null ? "" : params[i]);
        }
        return result;
    }
}
