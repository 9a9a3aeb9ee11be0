package beldetia.formats;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tells structure text from the name of the file or URL that holds it.
 */
public class MFileFormatUtil {
    /**
     * Tells whether a string is a file name or URL rather than structure text.
     * @param s the string
     * @return false if it holds a '&lt;' or a line break, as structure text does; true otherwise
     */
    public static boolean isURLOrFileName(String s) {
        // Any string without '<' or a line break counts as a name, including a one-line structure
        // string.
        return s.indexOf('<') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0;
    }

    /**
     * Tells whether a string is a URL with a protocol that can be opened, such as http or file.
     * @param s the string
     * @return true if it names a URL and not structure text
     */
    public static boolean isURL(String s) {
        try {
            // The URL is built only to see whether it parses. A parsable string holding '<' or a
            // line break is still structure text.
            new URL(s);
            return isURLOrFileName(s);
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
