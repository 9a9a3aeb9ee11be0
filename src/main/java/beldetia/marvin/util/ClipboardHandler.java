/*
 * Moves molecules, images and plain text between the application and the system clipboard, and
 * reads pasted objects back. Writers hand their data to dynamically loaded transfer modules
 * through CallbackIface string commands. They then place the module itself, used as a
 * Transferable, on a clipboard that is looked up once and cached. Readers ask the OLE module first
 * and otherwise let a data-transfer module parse the first supported input flavor. The static
 * nativesRegistered flag lets later reads skip the registerNatives callback once it is set, and
 * the format-ID helpers report which copy formats the Environment flags allow.
 */
package beldetia.marvin.util;

import beldetia.struc.Molecule;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public final class ClipboardHandler {
    // all the available transferable IDs meant for users
    public static final String BITMAP_TRANSFERABLE_ID = "Bitmap Image";
    public static final String FILE_TRANSFERABLE_ID = "File paste";
    public static final String GRAPHICS_STREAM_TRANSFERABLE_ID = "Vector Graphics (Enhanced Meta File)";
    public static final String OLE_TRANSFERABLE_ID = "Marvin Object (OLE)";
    public static final String STRUCTURE_TRANSFERABLE_ID = "Chemical Structure";
    public static final String STRING_TRANSFERABLE_ID = "Molecule Source (Plain Text)";

    // module classes providing the data, OLE and image transfer implementations
    public static final String DATA_TRANSFER_MODULE_CLASS = "beldetia.marvin.modules.datatransfer.MarvinDataTransfer";
    /**
     * Each of these is loaded with MarvinModule.load and driven only through
     * CallbackIface.callback with string commands such as setMolecule, so a loaded class must
     * accept those command names.
     */
    public static final String OLE_TRANSFER_MODULE_CLASS = "beldetia.marvin.modules.datatransfer.MarvinOLETransfer";
    public static final String IMAGE_TRANSFER_MODULE_CLASS = "beldetia.marvin.modules.datatransfer.MarvinImageTransfer";

    /**
     * Built lazily and cached by getOutputTransferFormatIds, so the Environment flags it depends
     * on are read only on the first build.
     */
    private static List outputFormatIds = null;
    /**
     * Cached by getClipboard: either the system clipboard or, when access is refused, a local
     * Clipboard kept for the life of the class.
     */
    private static Clipboard clipboard = null;
    /**
     * Only read here, as a null check in removePermanentOLEEnsurerReference; nothing in this class
     * assigns it.
     */
    public static Object OLEReferenceHolder = null;
    /**
     * Only ever set to true, either after the registerNatives callback or by
     * putMoleculeToClipboard; once true, the read paths skip registerNatives.
     */
    private static boolean nativesRegistered = false;

    /**
     * The returned task retries putMoleculeToClipboard until a call completes without
     * IllegalStateException, which AWT's Clipboard.setContents throws while the clipboard is
     * unavailable; any other exception ends run.
     */
    public static Runnable getMoleculeToClipboardTask(
            final Molecule molecule,
            final Properties displayProps,
            final String outputFormatId) {
        return new Runnable() {
            public void run() {
                boolean success = false;
                while (!success) {
                    try {
                        putMoleculeToClipboard(molecule, displayProps,
                                outputFormatId);
                        success = true;
                    }
                    catch (final IllegalStateException e) {
                        success = false;
                    }
                }
            }
        };
    }

    /**
     * Unlike the other tasks, this one does not retry, since the OLE module writes the data itself
     * rather than through Clipboard.setContents here.
     */
    public static Runnable getOLEToClipboardTask(
            final Molecule molecule, final Properties displayProps) {
        return new Runnable() {
            public void run() {
                putOLEToClipboard(molecule, displayProps);
            }
        };
    }

    public static Runnable getStringToClipboardTask(final String data) {
        return new Runnable() {
            public void run() {
                boolean success = false;
                while (!success) {
                    try {
                        putStringToClipboard(data);
                        success = true;
                    } catch (final IllegalStateException e) {
                        success = false;
                    }
                }
            }
        };
    }

    /**
     * Same retry-until-no-IllegalStateException loop as the string and molecule tasks, here around
     * putImageToClipboard.
     */
    public static Runnable getImageToClipboardTask(final Image image) {
        return new Runnable() {
            public void run() {
                boolean success = false;
                while (!success) {
                    try {
                        putImageToClipboard(image);
                        success = true;
                    } catch (final IllegalStateException e) {
                        success = false;
                    }
                }
            }
        };
    }

    /**
     * Retries clearClipboard until no IllegalStateException is thrown.
     */
    public static Runnable getClipboardClearerTask() {
        return new Runnable() {
            public void run() {
                boolean success = false;
                while (!success) {
                    try {
                        ClipboardHandler.clearClipboard();
                        success = true;
                    } catch (final IllegalStateException e) {
                        success = false;
                    }
                }
            }
        };
    }

    public static void putStringToClipboard(final String data) {
        // The null owner means no lostOwnership notification is sent when other content replaces
        // this string.
        getClipboard().setContents(new StringSelection(data), null);
    }

    public static void putImageToClipboard(final Image image) {
        // The image module is configured through the setImage callback and then placed on the
        // clipboard as the Transferable itself, so the class must implement both interfaces.
        final CallbackIface obj = (CallbackIface)MarvinModule.load(IMAGE_TRANSFER_MODULE_CLASS,null);
        obj.callback("setImage",image);
        getClipboard().setContents((Transferable)obj,null);
    }

    public static void putMoleculeToClipboard(
            final Molecule molecule, final Properties displayProps) {
        // Passing null skips the setFormat callback, leaving the format choice to the
        // data-transfer module.
        putMoleculeToClipboard(molecule, displayProps, null);
    }

    /**
     * Places a molecule with the given outputFormatId into system clipboard.
     * Method is called from the associated thread.
     */
    public static void putMoleculeToClipboard(
            final Molecule molecule,
            final Properties displayProps,
            final String outputFormatId) {
        // The transferable is fully prepared, with molecule, properties and the transfer-ready
        // step, before any format is set and before it reaches the clipboard.
        final Transferable clipboardTransferable = getTransferableFor(molecule, displayProps);
        if (outputFormatId != null) {
            ((CallbackIface)clipboardTransferable).callback("setFormat",outputFormatId);
        }
        getClipboard().setContents(clipboardTransferable, null);
        // Set after a successful copy, so later pastes skip the registerNatives callback.
        nativesRegistered = true;
    }

    /**
     * Places the given molecule into clipboard as an OLE object.
     * Method is called from the associated thread.
     */
    public static void putOLEToClipboard(final Molecule molecule, final Properties displayProps) {
        // Returns silently when OLE is unsupported, and nothing is copied.
        if (!Environment.isOLESupported()) {
            return;
        }
        CallbackIface obj = null;
        try {
            obj = (CallbackIface)MarvinModule.load(
                    OLE_TRANSFER_MODULE_CLASS,
                    null);
        } catch (final NoClassDefFoundError e) {
            System.err.println("Marvin OLE classes not found.");
            return;
        } catch (final UnsatisfiedLinkError e) {
            System.err.println("Marvin OLE Server could not be loaded.");
            return;
        } finally {
            if (obj != null) {
                obj.callback("setMolecule",molecule);
                obj.callback("setProperties",displayProps);
                obj.callback("getDataToClipboard",null);
            }
        }
    }

    /**
     * Returns a plain text from the clipboard or null if no plain text is
     * available.
     */
    public static String getStringFromClipboard() {
        // The flavor is checked before getContents is called; if the contents change in between,
        // the catch blocks below turn the failure into null.
        if (getClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            final Transferable transf = getClipboard().getContents(null);
            try {
                final String plainText = (String) transf.getTransferData(
                        DataFlavor.stringFlavor);
                // Text is returned with every line break rewritten to "\n" by
                // normalizeLineEndings.
                return normalizeLineEndings(plainText);
            } catch (final UnsupportedFlavorException e) {
                return null;
            } catch (final IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static Object getDataFromClipboardOLE() {
        // Returns null when OLE is unsupported, when the module cannot be loaded, or when its
        // getDataFromClipboard callback itself returns null.
        if (!Environment.isOLESupported()) {
            return null;
        }

        CallbackIface obj = null;
        Object data = null;
        try {
            obj = (CallbackIface)MarvinModule.load(
                    OLE_TRANSFER_MODULE_CLASS,
                    null);
        } catch (final NoClassDefFoundError e) {
            System.err.println("Marvin OLE classes not found.");
        } catch (final UnsatisfiedLinkError e) {
            System.err.println("Marvin OLE Server could not be loaded.");
        } finally {
            if (obj != null) {
                data = obj.callback("getDataFromClipboard",null);
            }
        }
        return data;
    }

    /**
     * Returns the object read from the clipboard, or null if none could be
     * read.
     *
     * @param ignoreParsingErrors whether to enable macromolecule support.
     */
    public static Object getObjectFromClipboard(final boolean ignoreParsingErrors) {
        final Object data = getDataFromClipboardOLE();
        // Any non-null OLE result wins, and the plain clipboard contents are then not read at all.
        if (data != null) {
            return data;
        }
        // Natives are registered before getContents is called, so the clipboard read can see the
        // module's native flavors.
        if (!nativesRegistered) {
            final CallbackIface obj = (CallbackIface)MarvinModule.load(
                    DATA_TRANSFER_MODULE_CLASS,
                    null);
            obj.callback("registerNatives",null);
            nativesRegistered = true;
        }
        final Transferable transf = getClipboard().getContents(null);
        return getObjectFromTransferable(transf, ignoreParsingErrors);
    }

    /**
     * Returns the object parsed from the first supported input flavor of the
     * given transferable, or null if none could be parsed.
     *
     * @param ignoreParsingErrors whether to enable macromolecule support.
     */
    public static Object getObjectFromTransferable(
            final Transferable transf, final boolean ignoreParsingErrors) {
        // A fresh module instance is loaded on each call and given the transferable before any
        // flavor is queried.
        final CallbackIface obj = (CallbackIface)MarvinModule.load(
                DATA_TRANSFER_MODULE_CLASS,
                null);
        if (!nativesRegistered) {
            obj.callback("registerNatives",null);
            nativesRegistered = true;
        }
        obj.callback("setTransferable",transf);
        Object data = null;
        // The option is only sent when true; with false the module keeps whatever setting it
        // starts with.
        if (ignoreParsingErrors) {
            obj.callback("setMacroMoleculeSupport",ignoreParsingErrors);
        }
        final DataFlavor[] flavors = transf.getTransferDataFlavors();
        // Flavors are tried in the transferable's own order, and the loop stops at the first
        // non-null result. For flavors [A, B] where A passes both checks but yields null, B is
        // tried next. Only flavors that are both supported and input flavors are asked for data.
        for (int i = 0; i < flavors.length && data == null; i++) {
            if (((Boolean)obj.callback("isDataFlavorSupported",flavors[i])).
                    booleanValue() &&
                    ((Boolean)obj.callback("isInputFlavor",flavors[i])).booleanValue()) {
                data = obj.callback("getTransferData", flavors[i]);
            }
        }
        return data;
    }

    /**
     * Creates and returns a <CODE>Transferable</CODE> object for the given
     * <CODE>Molecule</CODE>, and using the given display properties.
     *
     * @param marvinObject <CODE>Molecule</CODE> to transfer.
     * @param displayProps <CODE>Properties</CODE> used to construct image.
     */
    public static Transferable getTransferableFor(
            final Molecule marvinObject, final Properties displayProps) {
        final CallbackIface clipboardTransferable =
                (CallbackIface)MarvinModule.load(DATA_TRANSFER_MODULE_CLASS,
                        null);
        clipboardTransferable.callback("setMolecule",marvinObject);
        clipboardTransferable.callback("setProperties",displayProps);
        // setTransferReady is sent last, after the molecule and the display properties are in
        // place.
        clipboardTransferable.callback("setTransferReady",null);
        return (Transferable)clipboardTransferable;

    }

    /**
     * The cached list, in order: structure, OLE if supported, the metafile format on Windows when
     * image copy is enabled, bitmap when image copy is enabled, and plain text. Callers receive
     * the cached list itself.
     */
    public static List getOutputTransferFormatIds() {
        if (outputFormatIds == null) {
            outputFormatIds = new ArrayList();
            outputFormatIds.add(STRUCTURE_TRANSFERABLE_ID);
            if (Environment.isOLESupported()) {
                outputFormatIds.add(OLE_TRANSFERABLE_ID);
            }
            if (Environment.IMAGECOPY_ENABLED) {
                if (Environment.MSWINDOWS) {
                    outputFormatIds.add(GRAPHICS_STREAM_TRANSFERABLE_ID);
                }
                outputFormatIds.add(BITMAP_TRANSFERABLE_ID);
            }
            outputFormatIds.add(STRING_TRANSFERABLE_ID);
        }
        return outputFormatIds;
    }

    /**
     * A new list is built on each call. The image entry here does not check
     * Environment.IMAGECOPY_ENABLED: the metafile format is added on Windows and bitmap elsewhere,
     * with structure always last.
     */
    public static List getDefaultOutputTransferFormatIds() {
        final List formatIds = new ArrayList();
        if (Environment.isOLESupported()) {
            formatIds.add(OLE_TRANSFERABLE_ID);
        }
        if (Environment.MSWINDOWS) {
            formatIds.add(GRAPHICS_STREAM_TRANSFERABLE_ID);
        } else {
            formatIds.add(BITMAP_TRANSFERABLE_ID);
        }
        formatIds.add(STRUCTURE_TRANSFERABLE_ID);
        return formatIds;
    }

    public static boolean isSupportedTransferFormat(final String transferFormat) {
        // The list is built first, so the check also works before any caller has asked for the
        // IDs.
        if (outputFormatIds == null) {
            getOutputTransferFormatIds();
        }
        // Match is exact and case-sensitive, so a null or misspelled ID gives false.
        final Iterator it = outputFormatIds.iterator();
        while (it.hasNext()) {
            if (((String)it.next()).equals(transferFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Priority is OLE, then the image format when image copy is enabled (metafile on Windows,
     * otherwise bitmap), then structure.
     */
    public static String getDefaultTransferFormatId() {
        if (Environment.isOLESupported()) {
            return OLE_TRANSFERABLE_ID;
        }
        if (Environment.IMAGECOPY_ENABLED) {
            if (Environment.MSWINDOWS) {
                return GRAPHICS_STREAM_TRANSFERABLE_ID;
            }
            return BITMAP_TRANSFERABLE_ID;
        }
        return STRUCTURE_TRANSFERABLE_ID;
    }

    public static synchronized void clearClipboard() {
        // Placing a transferable that offers zero flavors replaces whatever the clipboard held.
        // The method is synchronized on the class.
        getClipboard().setContents(new EmptyTransferable(), null);
    }

    public static boolean isNativesRegistered() {
        return nativesRegistered;
    }

    public static Clipboard getClipboard() {
        Clipboard result = clipboard;
        if (result == null) {
            try {
                // A SecurityException, for example under a restrictive security manager, falls
                // back to a private Clipboard named "Marvin" that is visible only inside this JVM.
                result = Toolkit.getDefaultToolkit()
                .getSystemClipboard();
            } catch (final SecurityException e) {
                System.err.println("Warning: Cannot access system clipboard -> using local");
                result = new Clipboard("Marvin"); //Use local.
            }
            clipboard = result;
        }
        return result;
    }

    public static void removePermanentOLESupport() {
        // Does nothing when OLE is unsupported, and otherwise forwards removePermanentOLESupport
        // to a freshly loaded OLE module.
        if (Environment.isOLESupported()) {
            final CallbackIface obj = (CallbackIface)MarvinModule.load(
                    OLE_TRANSFER_MODULE_CLASS, null);
            if (obj != null) {
                obj.callback("removePermanentOLESupport",null);
            }
        }
    }

    public static void removePermanentOLEEnsurerReference() {
        // Only acts when OLEReferenceHolder has been set elsewhere and OLE is supported.
        if (OLEReferenceHolder != null && Environment.isOLESupported()) {
            final CallbackIface obj = (CallbackIface)MarvinModule.load(
                    OLE_TRANSFER_MODULE_CLASS, null);
            if (obj != null) {
                obj.callback("removeOLEReference",null);
            }
        }
    }

    /**
     * Normalizes the line endings of the given string.
     *
     * @param string string to normalize.
     */
    private static String normalizeLineEndings(final String string) {
        // For text with no line break at all, the separator is "\r", which never matches, so the
        // text is returned unchanged; an empty string returns empty.
        String lineSep = detectLineSeparator(string);
        String normString = string;
        // With a lone "\r" separator, one trailing "\n" or "\n\r" is dropped rather than
        // converted. For "a\rb\n" the text becomes "a\rb" and then "a\nb".
        if (lineSep.equals("\r")) {
            if (normString.endsWith("\n")) {
                normString = normString
                        .substring(0, normString.length() - 1);
            }
            else if (normString.endsWith("\n\r")) {
                normString = normString.
                        substring(0, normString.length() - 2);
            }
        }
        StringBuffer result = new StringBuffer();
        int lineStart = 0;
        // Each separator becomes one "\n". For "a\r\nb\r\n", "a\n" is appended, lineStart moves to
        // 3, then "b\n" is appended, and lineStart reaches 6, which ends the loop.
        do {
            int lineEnd = normString.indexOf(lineSep, lineStart);
            if (lineEnd >= 0) {
                // Adjacent separators give lineEnd == lineStart, so only "\n" is appended and
                // blank lines are kept.
                if (lineEnd > lineStart) {
                    result.append(normString
                            .substring(lineStart, lineEnd));
                }
                result.append('\n');
                lineStart = lineEnd + lineSep.length();
            }
            else {
                result.append(normString.substring(lineStart));
                lineStart = normString.length();
            }
        } while (lineStart < normString.length());
        return result.toString();
    }

    /**
     * Detect line separator for the specified string. If the string consits
     * only of one line, then this method also returns the line separator to
     * be used.
     *
     * @param string string to detect line separator.
     * @return the line separator string.
     */
    private static String detectLineSeparator(final String string) {
        // Only the first "\n" and the first "\r" are examined, so text with mixed endings is
        // normalized by its first break only.
        int lnIdx = string.indexOf('\n');
        int crIdx = string.indexOf('\r');
        if (lnIdx >= 0 && crIdx >= 0) {
            // An adjacent pair counts as a two-character separator, "\r\n" or "\n\r" depending on
            // which character comes first.
            if (lnIdx == crIdx + 1) {
                return "\r\n";
            }
            else if (crIdx == lnIdx + 1) {
                return "\n\r";
            }
            else {
                // When the two characters are not adjacent, whichever appears first wins. For
                // "a\nb\rc", lnIdx=1 and crIdx=3, so the result is "\n".
                return (lnIdx > crIdx) ? "\r" : "\n";
            }
        }
        else if (lnIdx >= 0) {
            return "\n";
        }
        else {
            // Reached when there is no "\n", including text with no line break at all.
            return "\r";
        }
    }

    /**
     * Empty transferable used to clear user's clipboard. This transferable
     * cannot provide anything.
     */
    private static class EmptyTransferable implements Transferable {
        /**
         * No flavor is ever offered, so every request for data fails with
         * UnsupportedFlavorException.
         */
        public Object getTransferData(final DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {
            throw new UnsupportedFlavorException(flavor);
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[0];
        }

        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return false;
        }
    }
}
