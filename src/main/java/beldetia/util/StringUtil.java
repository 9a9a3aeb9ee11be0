package beldetia.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Replaces every occurrence of a substring, scanning from left to right
     * without re-examining replaced text. For example,
     * {@code replaceString("a\\nb", "\\n", "\n")} turns the two-character
     * sequence backslash-n into a line break.
     *
     * @param s    the string to search in
     * @param from the substring to replace; if it is empty, {@code s} is
     *             returned unchanged
     * @param to   the replacement text
     * @return the string with every occurrence of {@code from} replaced by
     *         {@code to}, or {@code s} itself if there is no occurrence
     */
    public static String replaceString(String s, String from, String to) {
        // An empty pattern matches at every position and would never move the scan forward.
        if (from.length() == 0) {
            return s;
        }
        int idx = s.indexOf(from);
        if (idx < 0) {
            // With no match the same instance is returned and no copy is made.
            return s;
        }
        // The capacity is only a starting size. The buffer grows if the replacements are longer.
        StringBuffer sb = new StringBuffer(s.length());
        int start = 0;
        while (idx >= 0) {
            sb.append(s, start, idx);
            sb.append(to);
            // The scan resumes after the match, so replaced text and overlaps are not searched
            // again. Replacing "aa" by "b" in "aaa" gives "ba".
            start = idx + from.length();
            idx = s.indexOf(from, start);
        }
        sb.append(s, start, s.length());
        return sb.toString();
    }
}
