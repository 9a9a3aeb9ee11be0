package beldetia.marvin.util;

import java.net.URL;

/**
 * Facts about the environment the code runs in: the operating system, and
 * the code base when a host runs the code from one.
 */
public class Environment {

    /**
     * True if the code runs from a code base, that is, a host has set a
     * non-null code base with {@link #setCodeBase(URL)}; false otherwise.
     */
    public static boolean APPLET = false;

    /**
     * True if the operating system is Microsoft Windows, i.e. the
     * {@code os.name} system property starts with "Windows".
     */
    public static final boolean MSWINDOWS =
            System.getProperty("os.name", "").startsWith("Windows");

    /**
     * True if images may be copied to the clipboard.
     */
    public static final boolean IMAGECOPY_ENABLED = true;

    /**
     * The code base set by the host, or null.
     */
    private static URL codeBase = null;

    /**
     * Gets the code base the code runs from.
     *
     * @return the code base set with {@link #setCodeBase(URL)}, or null if
     *         none was set
     */
    public static URL getCodeBase() {
        return codeBase;
    }

    /**
     * Sets the code base; called by a host that runs the code from a code
     * base, before the code reads files relative to it. Also sets
     * {@link #APPLET} to whether the code base is non-null.
     *
     * @param url the code base, or null to run without one
     */
    public static void setCodeBase(URL url) {
        codeBase = url;
        // APPLET follows the code base set here. Assigning APPLET directly leaves getCodeBase
        // unchanged.
        APPLET = (url != null);
    }

    /**
     * Tells whether OLE transfer is supported: true if the OLE transfer module
     * named by {@link ClipboardHandler#OLE_TRANSFER_MODULE_CLASS} can be found.
     * The real module is a Windows-only native server that this project does
     * not ship; the tests have a stand-in for it. The module class is only
     * looked up, not initialized.
     *
     * @return true if OLE transfer is supported
     */
    public static boolean isOLESupported() {
        // The result is not cached; each call looks the class up again.
        try {
            // Passing false skips static initializers, so probing runs none of the module's code.
            // Environment's loader must be able to see the module.
            Class.forName(ClipboardHandler.OLE_TRANSFER_MODULE_CLASS,
                    false, Environment.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            // A class that is found but cannot be linked counts as unsupported instead of failing
            // the caller.
            return false;
        }
    }
}
