/*
 * The image flavors (bitmap and vector graphics) give a blank image: a plain stand-in for a
 * molecule renderer, which this project lacks. The display properties, which would configure
 * that renderer, are accepted and not used.
 */
package beldetia.marvin.modules.datatransfer;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ClipboardHandler;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Clipboard module that moves molecules as MRV text. As output it is the
 * transferable that ClipboardHandler puts on the clipboard; as input it reads
 * a molecule from a transferable taken from the clipboard. It is loaded by
 * name and driven through {@link #callback(String, Object)}.
 */
public class MarvinDataTransfer implements Transferable, CallbackIface {

    /**
     * The MIME type of the MRV flavor and its native clipboard name.
     */
    public static final String MRV_MIME_TYPE = "chemical/x-mrv";

    /**
     * The MRV flavor: MRV text as a String.
     */
    public static final DataFlavor MRV_FLAVOR = new DataFlavor(
            MRV_MIME_TYPE + "; class=java.lang.String", "MRV");

    /** Width of the blank image. */
    private static final int IMAGE_WIDTH = 200;

    /** Height of the blank image. */
    private static final int IMAGE_HEIGHT = 200;

    /** Whether the MRV flavor has been mapped in the system flavor map. */
    private static boolean nativesRegistered = false;

    /**
     * After writeMolecule at most one of mrvText and writeError is set. Before setTransferReady
     * both are null.
     */
    private Molecule molecule = null;
    private String format = null;
    private String mrvText = null;
    private IOException writeError = null;
    private Transferable transferable = null;
    private boolean macroMoleculeSupport = false;

    /**
     * Performs a named operation. Output: "setMolecule" (Molecule),
     * "setProperties" (display Properties), "setFormat" (a ClipboardHandler
     * format id, null for every output format) and "setTransferReady" (writes
     * the molecule as MRV text). "registerNatives" maps the MRV flavor to its
     * native clipboard name. Input: "setTransferable" (Transferable),
     * "setMacroMoleculeSupport" (Boolean: parse errors are quiet),
     * "isDataFlavorSupported" and "isInputFlavor" (DataFlavor; Boolean result)
     * and "getTransferData" (DataFlavor; the Molecule read, or null).
     *
     * @param name  the operation
     * @param param its parameter
     * @return the result, null for the setters
     * @throws IllegalArgumentException for an unknown operation
     */
    public Object callback(String name, Object param) {
        if ("setMolecule".equals(name)) {
            // A parameter of another type throws ClassCastException here and in the other casts
            // below.
            molecule = (Molecule) param;
        } else if ("setProperties".equals(name)) {
            // the properties would configure a renderer
        } else if ("setFormat".equals(name)) {
            // Null means every output format of ClipboardHandler.
            format = (String) param;
        } else if ("setTransferReady".equals(name)) {
            // The flavor is mapped before the text is written, so the native name exists by the
            // time the transferable is offered.
            registerNatives();
            // The text is fixed here. A later setMolecule changes nothing until setTransferReady
            // is called again.
            writeMolecule();
        } else if ("registerNatives".equals(name)) {
            registerNatives();
        } else if ("setTransferable".equals(name)) {
            transferable = (Transferable) param;
        } else if ("setMacroMoleculeSupport".equals(name)) {
            // A null parameter throws NullPointerException on unboxing.
            macroMoleculeSupport = ((Boolean) param).booleanValue();
        } else if ("isDataFlavorSupported".equals(name)
                || "isInputFlavor".equals(name)) {
            // Both names answer for input flavors (MRV or string). This differs from the
            // Transferable method isDataFlavorSupported, which checks output flavors.
            return Boolean.valueOf(isInputFlavor((DataFlavor) param));
        } else if ("getTransferData".equals(name)) {
            // Gives the Molecule or null; read failures are reported, never thrown.
            return readMolecule((DataFlavor) param);
        } else {
            throw new IllegalArgumentException("Unknown callback: " + name);
        }
        return null;
    }

    /**
     * Maps the MRV flavor to the native clipboard name "chemical/x-mrv" and
     * back in the system flavor map. Acts once per JVM.
     */
    public static synchronized void registerNatives() {
        // The flag is static and guarded by the class lock. If the default map is not a
        // SystemFlavorMap, the flag is still set and mapping is never retried.
        if (nativesRegistered) {
            return;
        }
        FlavorMap map = SystemFlavorMap.getDefaultFlavorMap();
        if (map instanceof SystemFlavorMap) {
            SystemFlavorMap sfm = (SystemFlavorMap) map;
            // Both directions are needed: flavor to native for writing to the clipboard, native to
            // flavor for reading from it.
            sfm.addUnencodedNativeForFlavor(MRV_FLAVOR, MRV_MIME_TYPE);
            sfm.addFlavorForUnencodedNative(MRV_MIME_TYPE, MRV_FLAVOR);
        }
        nativesRegistered = true;
    }

    /**
     * Gets the output flavors of the format set, or of every output format
     * of ClipboardHandler if none is set. Ids with no flavor here (OLE, file)
     * add none.
     *
     * @return the flavors, most preferred first
     */
    public DataFlavor[] getTransferDataFlavors() {
        List ids = new ArrayList();
        // A single set id is used alone. An id with no flavor then gives an empty array.
        if (format != null) {
            ids.add(format);
        } else {
            ids.addAll(ClipboardHandler.getOutputTransferFormatIds());
        }
        List flavors = new ArrayList();
        for (int i = 0; i < ids.size(); i++) {
            DataFlavor f = flavorOf((String) ids.get(i));
            // Bitmap and graphics-stream ids share imageFlavor; the contains test keeps it once,
            // at its first position.
            if (f != null && !flavors.contains(f)) {
                flavors.add(f);
            }
        }
        return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
    }

    /**
     * Tells whether the given flavor is an output flavor.
     *
     * @param flavor the flavor
     * @return true if {@link #getTransferDataFlavors()} holds it
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Rebuilt on every call, so it follows the current format.
        DataFlavor[] flavors = getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the output data: the MRV text for the MRV and string flavors, a
     * blank image for the image flavor.
     *
     * @param flavor the flavor
     * @return the data
     * @throws UnsupportedFlavorException if the flavor is not an output flavor
     * @throws IOException if the molecule could not be written, or was not
     *         written because the transfer was never made ready
     */
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // The image is served before the write state is checked. It works even when writing failed
        // or never happened.
        if (DataFlavor.imageFlavor.equals(flavor)) {
            return blankImage();
        }
        if (writeError != null) {
            throw writeError;
        }
        if (mrvText == null) {
            throw new IOException("The molecule has not been written");
        }
        return mrvText;
    }

    /**
     * Gets the flavor of a format id.
     */
    private static DataFlavor flavorOf(String id) {
        if (ClipboardHandler.STRUCTURE_TRANSFERABLE_ID.equals(id)) {
            return MRV_FLAVOR;
        }
        if (ClipboardHandler.STRING_TRANSFERABLE_ID.equals(id)) {
            return DataFlavor.stringFlavor;
        }
        if (ClipboardHandler.BITMAP_TRANSFERABLE_ID.equals(id)
                || ClipboardHandler.GRAPHICS_STREAM_TRANSFERABLE_ID.equals(id)) {
            return DataFlavor.imageFlavor;
        }
        return null;
    }

    /**
     * Writes the molecule as MRV text; a failure is kept and thrown when the
     * text is asked for.
     */
    private void writeMolecule() {
        // Both are cleared first, so text from an earlier molecule is never served after a failed
        // write.
        mrvText = null;
        writeError = null;
        if (molecule == null) {
            writeError = new IOException("No molecule to transfer");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            MolExporter exporter = new MolExporter(out);
            exporter.write(molecule);
            // close adds "</cml>", so the text is a whole document: "<cml>", one record, "</cml>".
            // Only the byte buffer is closed.
            exporter.close();
            // UTF-8 matches the encoding MolExporter writes.
            mrvText = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            writeError = e;
        }
    }

    /**
     * Creates the blank image that stands in for a rendered molecule.
     */
    private static BufferedImage blankImage() {
        // TYPE_INT_RGB has no alpha channel; the 200 x 200 image is filled white.
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT,
                BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        g.dispose();
        return image;
    }

    /**
     * Tells whether a molecule can be read from the flavor.
     */
    private static boolean isInputFlavor(DataFlavor flavor) {
        return MRV_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    /**
     * Reads the first molecule from the text of the given flavor of the
     * transferable set. Gives null if there is none or it cannot be read;
     * without macromolecule support the reason is printed on System.err.
     */
    private Object readMolecule(DataFlavor flavor) {
        if (transferable == null || !isInputFlavor(flavor)) {
            return null;
        }
        try {
            String text = (String) transferable.getTransferData(flavor);
            if (text == null) {
                return null;
            }
            // The text is turned back into UTF-8 bytes because MolImporter decodes its input as
            // UTF-8.
            MolImporter importer = new MolImporter(
                    new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            try {
                // Only the first record is read; any further ones are ignored. No record gives
                // null.
                return importer.read();
            } finally {
                importer.close();
            }
        } catch (UnsupportedFlavorException e) {
            report(e);
        } catch (IOException e) {
            report(e);
        }
        return null;
    }

    /**
     * Prints why no molecule was read, unless macromolecule support is on.
     */
    private void report(Exception e) {
        // Macromolecule support only silences the message; the result is null either way.
        if (!macroMoleculeSupport) {
            System.err.println("Cannot read a molecule from the clipboard: " + e.getMessage());
        }
    }
}
