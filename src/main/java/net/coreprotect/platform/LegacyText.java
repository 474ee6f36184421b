/*
 * Turns strings with legacy color codes into chat components. Ampersand codes are first rewritten
 * to section-sign codes. A single pass over the characters then tracks the current style and
 * flushes the text gathered so far whenever a code changes it. Each flushed run is scanned for web
 * addresses, which become click-to-open links in the same style.
 */
package net.coreprotect.platform;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class LegacyText {
    private static final char COLOR_CHAR = '\u00A7';
    private static final char ALT_COLOR_CHAR = '&';
    private static final Pattern URL_PATTERN = Pattern.compile("(?i)\\b((?:https?://|www\\.)[a-z0-9.-]+(?::\\d+)?(?:/[^\\s\u00A7]*)?)");
    static final TextColor COREPROTECT_DARK_AQUA = TextColor.fromRgb(0x31B0E8);

    private LegacyText() {
    }

    public static Component component(String message) {
        // Color codes, including §x hex sequences, replace the whole style and drop any bold or
        // italic set before them. Formatting codes add to the current style, and §r clears it. So
        // §l§c gives plain red, but §c§l gives bold red.
        String text = translateColorCodes(message == null ? "" : message);
        MutableComponent root = Component.empty();
        StringBuilder current = new StringBuilder();
        Style style = Style.EMPTY;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // A section sign as the last character is kept as text. One followed by an unknown
            // code is dropped along with that code.
            if (ch == COLOR_CHAR && i + 1 < text.length()) {
                if (isHexColor(text, i)) {
                    append(root, current, style);
                    style = Style.EMPTY.withColor(TextColor.fromRgb(parseHexColor(text, i)));
                    // A hex sequence is 14 characters: §x, then six pairs of § and a hex digit.
                    // Adding 13 here, plus the loop step, skips all of it.
                    i += 13;
                    continue;
                }

                append(root, current, style);
                i++;
                ChatFormatting formatting = ChatFormatting.getByCode(text.charAt(i));
                if (formatting != null) {
                    if (formatting == ChatFormatting.RESET) {
                        style = Style.EMPTY;
                    }
                    else if (isColorFormatting(formatting)) {
                        style = Style.EMPTY.withColor(formatting);
                    }
                    else {
                        style = style.applyFormat(formatting);
                    }
                }
            }
            else {
                current.append(ch);
            }
        }

        append(root, current, style);
        return root;
    }

    public static String translateColorCodes(String text) {
        if (text == null) {
            return null;
        }
        char[] output = text.toCharArray();
        for (int i = 0; i < output.length - 1; i++) {
            // Only & followed by a valid code is rewritten, and the code is lowercased, so &A
            // becomes §a while &z stays as typed.
            if (output[i] == ALT_COLOR_CHAR && isColorCode(output[i + 1])) {
                output[i] = COLOR_CHAR;
                output[i + 1] = Character.toLowerCase(output[i + 1]);
            }
        }
        return new String(output);
    }

    private static boolean isColorCode(char code) {
        return (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f') || (code >= 'A' && code <= 'F') ||
                "KkLlMmNnOoRrXx".indexOf(code) >= 0;
    }

    private static boolean isColorFormatting(ChatFormatting formatting) {
        return switch (formatting) {
            case BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY,
                    BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE -> true;
            default -> false;
        };
    }

    private static boolean isHexColor(String text, int start) {
        // All 14 characters must be in range. The x at start+1 may be either case, and a hex digit
        // must follow each of the six section signs.
        if (start + 13 >= text.length() || Character.toLowerCase(text.charAt(start + 1)) != 'x') {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            if (text.charAt(start + 2 + i * 2) != COLOR_CHAR || Character.digit(text.charAt(start + 3 + i * 2), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    private static int parseHexColor(String text, int start) {
        int rgb = 0;
        for (int i = 0; i < 6; i++) {
            // Each digit adds four bits, reading the digits at start+3, start+5 and so on as one
            // RGB value.
            rgb = (rgb << 4) | Character.digit(text.charAt(start + 3 + i * 2), 16);
        }
        return rgb;
    }

    private static void append(MutableComponent root, StringBuilder current, Style style) {
        if (current.isEmpty()) {
            return;
        }
        appendWithLinks(root, current.toString(), style);
        current.setLength(0);
    }

    private static void appendWithLinks(MutableComponent root, String text, Style style) {
        Matcher matcher = URL_PATTERN.matcher(text);
        int index = 0;
        // Text between links keeps the run's style. A match trimmed to nothing is skipped, and its
        // text stays part of the plain-text remainder.
        while (matcher.find()) {
            int start = matcher.start();
            int end = trimUrlEnd(matcher.group(1), matcher.end());
            if (end <= start) {
                continue;
            }
            if (start > index) {
                root.append(Component.literal(text.substring(index, start)).withStyle(style));
            }
            String display = text.substring(start, end);
            URI uri = url(display);
            if (uri == null) {
                root.append(Component.literal(display).withStyle(style));
            }
            else {
                root.append(Component.literal(display).withStyle(FabricAdapters.get().withOpenUrl(style, uri)));
            }
            index = end;
        }

        if (index < text.length()) {
            root.append(Component.literal(text.substring(index)).withStyle(style));
        }
    }

    private static int trimUrlEnd(String url, int end) {
        int trimmed = end;
        // Walks back over trailing punctuation such as a final period or closing parenthesis,
        // moving the end left once per stripped character so that character stays plain text.
        for (int length = url.length(); length > 0; length--) {
            char ch = url.charAt(length - 1);
            if (ch != '.' && ch != ',' && ch != ';' && ch != ':' && ch != '!' && ch != '?' && ch != ')') {
                break;
            }
            trimmed--;
        }
        return trimmed;
    }

    private static URI url(String display) {
        String value = display == null ? "" : display.trim();
        if (value.isEmpty()) {
            return null;
        }
        if (value.regionMatches(true, 0, "www.", 0, 4)) {
            value = "https://" + value;
        }
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            if (scheme == null ||
                    (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) ||
                    uri.getHost() == null) {
                return null;
            }
            return uri;
        }
        catch (URISyntaxException exception) {
            return null;
        }
    }
}
