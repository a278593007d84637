package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
    /** The text after the last delimiter, or missing when there is none. */
    public static String substringAfterChar(String text, char delimiter, String missing) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? missing : text.substring(index + 1);
    }

    /** Splits at every one of the delimiters; adjacent delimiters give empty parts. */
    public static List<String> split(String text, char[] delimiters) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            for (char delimiter : delimiters) {
                if (text.charAt(i) == delimiter) {
                    parts.add(text.substring(start, i));
                    start = i + 1;
                    break;
                }
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /** The text before its last '}', or the whole text when it has none. */
    public static String trimClosingBrace(String text) {
        int index = text.lastIndexOf('}');
        return index < 0 ? text : text.substring(0, index);
    }
}
