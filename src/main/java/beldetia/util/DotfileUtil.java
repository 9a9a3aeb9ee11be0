package beldetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Access to files in the user's settings folder, {@code .beldetia} under the
 * user's home directory. The {@code user.home} system property is read at
 * each call.
 */
public class DotfileUtil {

    /**
     * Opens a file in the user's settings folder for reading. The caller
     * owns the returned stream and must close it.
     *
     * @param name the file name, relative to the settings folder
     * @return a stream of the file
     * @throws IOException if the file cannot be opened, e.g. a
     *         {@link java.io.FileNotFoundException} when it is missing or
     *         is a directory
     */
    public static InputStream open(String name) throws IOException {
        // FileInputStream opens at once, so a missing file fails here, not at the first read.
        return new FileInputStream(getDotFile(name));
    }

    /**
     * Gets the file of the given name in the user's settings folder. The file
     * need not exist.
     *
     * @param name the file name, relative to the settings folder; an empty
     *             name gives the folder itself
     * @return the file in the settings folder
     */
    public static File getDotFile(String name) {
        // If user.home is unset, the parent is null and the folder resolves as ".beldetia"
        // relative to the working directory.
        File dir = new File(System.getProperty("user.home"), ".beldetia");
        // A null name throws NullPointerException.
        if (name.length() == 0) {
            return dir;
        }
        return new File(dir, name);
    }
}
