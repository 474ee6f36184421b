/*
 * Builds and parses a tagged chat string format. The command, popup, coordinate and
 * page-navigation helpers emit <COMPONENT>TYPE|data|display</COMPONENT> segments, and component
 * turns a string that mixes legacy-coded text with such segments into one chat component carrying
 * click and hover styles. Outside text that must not create segments should go through
 * escapeComponentTags first.
 */
package net.coreprotect.platform;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.language.Phrase;
import net.coreprotect.util.WorldNames;
import net.coreprotect.util.WorldUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ComponentChat {
    public static final String COMPONENT_TAG_OPEN = "<COMPONENT>";
    public static final String COMPONENT_TAG_CLOSE = "</COMPONENT>";
    public static final String COMPONENT_COMMAND = "COMMAND";
    public static final String COMPONENT_POPUP = "POPUP";
    public static final String COMPONENT_PIPE = "<PIPE/>";
    private static final String BACK_ARROW = "\u25c0 ";
    private static final String NEXT_ARROW = " \u25b6 ";

    private ComponentChat() {
    }

    /**
     * Text before a tag goes through LegacyText, and each closed tag goes through appendComponent.
     * An open tag with no close is kept as literal text together with the rest of the string. Each
     * LegacyText call starts from an empty style, so colors set before a segment do not carry into
     * it or past it.
     */
    public static MutableComponent component(String message, boolean hoverEvents) {
        String text = message == null ? "" : message;
        MutableComponent root = Component.empty();
        int index = 0;
        while (index < text.length()) {
            int open = text.indexOf(COMPONENT_TAG_OPEN, index);
            if (open < 0) {
                root.append(LegacyText.component(text.substring(index)));
                break;
            }
            if (open > index) {
                root.append(LegacyText.component(text.substring(index, open)));
            }
            int contentStart = open + COMPONENT_TAG_OPEN.length();
            int close = text.indexOf(COMPONENT_TAG_CLOSE, contentStart);
            if (close < 0) {
                root.append(LegacyText.component(text.substring(open)));
                break;
            }
            appendComponent(root, text.substring(contentStart, close), hoverEvents);
            index = close + COMPONENT_TAG_CLOSE.length();
        }
        return root;
    }

    /**
     * The parser splits the payload on its first two pipes, so the command ends at its first pipe
     * while the display may contain pipes.
     */
    public static String command(String command, String display) {
        return COMPONENT_TAG_OPEN + COMPONENT_COMMAND + "|" + command + "|" + display + COMPONENT_TAG_CLOSE;
    }

    /**
     * A blank tooltip yields the bare display text. Pipes in the tooltip are stored as <PIPE/> and
     * restored when the segment is parsed.
     */
    public static String popup(String display, String tooltip) {
        if (tooltip == null || tooltip.isBlank()) {
            return display;
        }
        return COMPONENT_TAG_OPEN + COMPONENT_POPUP + "|" + escapePipes(tooltip) + "|" + display + COMPONENT_TAG_CLOSE;
    }

    public static String coordinates(String commandLabel, String world, int x, int y, int z, boolean displayWorld, boolean italic) {
        // Locale.ROOT keeps a dot as the decimal separator. The teleport target is the block
        // center: x=10, y=64, z=-3 gives 10.5 64 -2.5, while the label stays (x10/y64/z-3).
        DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ROOT));
        String label = sanitizeCommandLabel(commandLabel);
        String normalizedWorld = WorldNames.normalize(world);
        String teleport = "/" + label + " teleport " + WorldNames.commandArgument(normalizedWorld) + " "
                + decimalFormat.format(x + 0.5) + " " + y + " " + decimalFormat.format(z + 0.5);
        String worldSuffix = displayWorld ? "/" + WorldNames.display(normalizedWorld) : "";
        String display = "\u00A77" + (italic ? "\u00A7o" : "") + "(x" + x + "/y" + y + "/z" + z + worldSuffix + ")";
        return command(teleport, display);
    }

    /**
     * Returns a legacy-coded line with back and next links, the page count and, when there is more
     * than one page, a bracketed list of page links. For page 5 of 20 this traces to (1 ... 3 | 4
     * | 5 | 6 | 7 ... 20), where 5 is underlined and is not a link.
     */
    public static String pageNavigation(String commandLabel, int page, int totalPages) {
        String label = sanitizeCommandLabel(commandLabel);
        StringBuilder message = new StringBuilder();
        String back = "";
        if (page > 1) {
            back = command("/" + label + " l " + (page - 1), BACK_ARROW);
        }
        String next = " ";
        if (page < totalPages) {
            next = command("/" + label + " l " + (page + 1), NEXT_ARROW);
        }

        StringBuilder pagination = new StringBuilder();
        if (totalPages > 1) {
            pagination.append("\u00A77").append("(");
            if (page > 3) {
                pagination.append("\u00A7f").append(command("/" + label + " l 1", "1 "));
                pagination.append(page > 4 && totalPages > 7 ? "\u00A77... " : "\u00A77| ");
            }
            int displayStart = Math.max(1, page - 2);
            int displayEnd = Math.min(totalPages, page + 2);
            // From page 1000, or from page 102 when there are over 99999 pages, the
            // two-either-side window narrows by one page at each end where there is room.
            if (page > 999 || (page > 101 && totalPages > 99999)) {
                displayStart = displayStart + 1 < displayEnd ? displayStart + 1 : displayStart;
                displayEnd = displayEnd - 1 > displayStart ? displayEnd - 1 : displayEnd;
                if (displayStart > totalPages - 3) {
                    displayStart = Math.max(1, totalPages - 3);
                }
            }
            else {
                // Otherwise the window widens to six pages near either end, so page 1 of 20 lists
                // pages 1 through 6.
                if (displayStart > totalPages - 5) {
                    displayStart = Math.max(1, totalPages - 5);
                }
                if (displayEnd < 6) {
                    displayEnd = Math.min(totalPages, 6);
                }
            }
            // Above page 99999 the start is moved up to the end, so only one page number is
            // listed.
            if (page > 99999) {
                displayStart = displayStart + 1 < displayEnd ? displayStart + 1 : displayStart;
                displayEnd = displayEnd - 1 >= displayStart ? displayEnd - 1 : displayEnd;
                if (page == totalPages - 1) {
                    displayEnd = totalPages - 1;
                }
                if (displayStart < displayEnd) {
                    displayStart = displayEnd;
                }
            }
            // The first page already has its own link once page exceeds 3, so the window starts at
            // 2 to avoid listing it twice.
            if (page > 3 && displayStart == 1) {
                displayStart = 2;
            }
            for (int displayPage = displayStart; displayPage <= displayEnd; displayPage++) {
                if (page == displayPage) {
                    pagination.append("\u00A7f").append("\u00A7n").append(displayPage).append("\u00A7r").append(displayPage < totalPages ? " " : "");
                }
                else {
                    pagination.append("\u00A7f").append(command("/" + label + " l " + displayPage, displayPage + (displayPage < totalPages ? " " : "")));
                }
                if (displayPage < displayEnd) {
                    pagination.append("\u00A77").append("| ");
                }
            }
            if (displayEnd < totalPages) {
                pagination.append(displayEnd < totalPages - 1 ? "\u00A77... " : "\u00A77| ");
                if (page == totalPages) {
                    pagination.append("\u00A7f").append("\u00A7n").append(totalPages);
                }
                else {
                    pagination.append("\u00A7f").append(command("/" + label + " l " + totalPages, Integer.toString(totalPages)));
                }
            }
            pagination.append("\u00A77").append(")");
        }

        return message
                .append("\u00A7f")
                .append(back)
                .append("\u00A7x\u00A73\u00A71\u00A7b\u00A70\u00A7e\u00A78")
                .append(Phrase.build(Phrase.LOOKUP_PAGE, "\u00A7f" + page + "/" + totalPages))
                .append(next)
                .append(pagination)
                .toString();
    }

    /**
     * Inserting a space breaks both tags, so user-supplied text is shown as typed rather than
     * parsed into segments. Null becomes an empty string.
     */
    public static String escapeComponentTags(String text) {
        return (text == null ? "" : text)
                .replace(COMPONENT_TAG_OPEN, "< COMPONENT>")
                .replace(COMPONENT_TAG_CLOSE, "</ COMPONENT>");
    }

    private static void appendComponent(MutableComponent root, String encoded, boolean hoverEvents) {
        // The limit of 3 keeps pipes in the display part intact. A payload with fewer than three
        // fields is shown as literal text, tags included.
        String[] data = encoded.split("\\|", 3);
        if (data.length < 3) {
            root.append(LegacyText.component(COMPONENT_TAG_OPEN + encoded + COMPONENT_TAG_CLOSE));
            return;
        }

        // COMMAND runs data[1] on click and, with hover events on, also shows a readable form of
        // that command. POPUP shows its tooltip only when hover events are on. Every other case,
        // including unknown types, shows just the display text.
        if (COMPONENT_COMMAND.equals(data[0])) {
            String command = data[1];
            MutableComponent component = LegacyText.component(processComponent(data[2])).copy().withStyle(style ->
                    FabricAdapters.get().withRunCommand(style, command));
            if (hoverEvents) {
                component.withStyle(style -> FabricAdapters.get().withShowText(style, LegacyText.component(hoverCommandFilter(command))));
            }
            root.append(component);
            return;
        }
        if (COMPONENT_POPUP.equals(data[0]) && hoverEvents) {
            root.append(LegacyText.component(processComponent(data[2])).copy().withStyle(style ->
                    FabricAdapters.get().withShowText(style, LegacyText.component(processComponent(data[1])))));
            return;
        }
        root.append(LegacyText.component(processComponent(data[2])));
    }

    private static String processComponent(String component) {
        return component == null ? "" : component.replace(COMPONENT_PIPE, "|");
    }

    private static String escapePipes(String tooltip) {
        return tooltip.replace("|", COMPONENT_PIPE);
    }

    private static String hoverCommandFilter(String command) {
        // Lowercases the command and rewrites it for hover display. The l subcommand reads as
        // page, a numeric wid: argument becomes the resolved world name, and teleport coordinates
        // lose their half-block offset. For example, /co teleport wid:3 10.5 64 -2.5 shows as 10
        // 64 -3 after the world name.
        String[] data = (command == null ? "" : command.toLowerCase(Locale.ROOT)).split("\\s+");
        if (data.length > 2) {
            if (data[1].equals("l")) {
                data[1] = "page";
            }

            if (data.length > 2 && data[2].startsWith("wid:")) {
                String worldId = data[2].substring("wid:".length());
                // Only all-digit ids are resolved; an id with no world name stays as written.
                if (!worldId.isBlank() && worldId.equals(worldId.replaceAll("[^0-9]", ""))) {
                    String resolved = WorldUtils.worldName(Integer.parseInt(worldId));
                    if (!resolved.isBlank()) {
                        data[2] = WorldNames.commandArgument(resolved);
                    }
                }
            }

            if (data[1].equals("teleport") && data.length > 5) {
                data[3] = integerCoordinate(data[3], -0.5);
                data[4] = integerCoordinate(data[4], 0.0);
                data[5] = integerCoordinate(data[5], -0.5);
            }
        }
        return String.join(" ", data).trim();
    }

    private static String integerCoordinate(String value, double offset) {
        if (value == null || value.isBlank()) {
            return "";
        }
        try {
            double parsed = Double.parseDouble(value);
            // The cast truncates toward zero: -2.5 with offset -0.5 gives -3, and 10.5 gives 10.
            // Text that is not a number is returned unchanged.
            return Integer.toString((int) (parsed + offset));
        }
        catch (NumberFormatException ignored) {
            return value;
        }
    }

    private static String sanitizeCommandLabel(String label) {
        // Only lowercase letters, digits, underscore and hyphen survive, so CoreProtect! becomes
        // coreprotect. An empty result falls back to co.
        String normalized = label == null ? "" : label.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
        return normalized.isEmpty() ? "co" : normalized;
    }
}
