package beldetia.marvin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSource;

/**
 * Finds a file next to the project's code: in the folder that holds the
 * project's jar, or its classes folder when run from classes.
 */
public class ExternalFileLoader {
    /**
     * The path of the file, relative to the folder of the code.
     */
    private String path;

    /**
     * Creates a loader for the given file.
     *
     * @param path the path of the file, relative to the folder that holds
     *             the project's jar or classes folder
     */
    public ExternalFileLoader(String path) {
        // path must not be null: getFileOutJar passes it to new File(dir, path), which throws
        // NullPointerException for a null child.
        this.path = path;
    }

    /**
     * Gets the absolute path of the file in the folder that holds the
     * project's jar or classes folder, that is, the parent folder of the code
     * source location of this class.
     *
     * @return the absolute path of the file, or null if it does not exist or
     *         the code source location is unknown or not a local file
     */
    public String getFileOutJar() {
        File dir;
        try {
            CodeSource cs = ExternalFileLoader.class.getProtectionDomain().getCodeSource();
            if (cs == null || cs.getLocation() == null) {
                return null;
            }
            // toURI decodes escapes such as %20 in the location. For a jar the location is the jar
            // file, so its parent is the folder holding it. For a classes folder the parent is the
            // folder above it. getAbsoluteFile comes first so that a relative location still has a
            // parent.
            dir = new File(cs.getLocation().toURI()).getAbsoluteFile().getParentFile();
        } catch (Exception e) {
            // SecurityException, a malformed URI, or a location that is not
            // a local file (IllegalArgumentException).
            return null;
        }
        // Null when the location is a filesystem root, which has no parent.
        if (dir == null) {
            return null;
        }
        File f = new File(dir, path);
        return f.exists() ? f.getAbsolutePath() : null;
    }

    /**
     * Opens the file found by {@link #getFileOutJar()}. The caller owns the
     * returned stream and must close it.
     *
     * @return a stream of the file, or null if it is not there or cannot be
     *         opened
     */
    public InputStream openFileOutJar() {
        String p = getFileOutJar();
        if (p == null) {
            return null;
        }
        try {
            return new FileInputStream(p);
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
