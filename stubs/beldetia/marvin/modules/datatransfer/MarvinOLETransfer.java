/*
 * A plain stand-in for the Windows-only native OLE server module, which these machines lack. It
 * puts the molecule on the clipboard as an "OLE object": one flavor of MRV text, named
 * ClipboardHandler.OLE_TRANSFERABLE_ID, that stays within this JVM (no native flavor mapping).
 * It is on the tests' classpath only, not in the library.
 */
package beldetia.marvin.modules.datatransfer;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ClipboardHandler;
import beldetia.struc.Molecule;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * OLE clipboard module, loaded by name and driven through
 * {@link #callback(String, Object)}. As the OLE object on the clipboard it
 * offers its molecule's MRV text in {@link #OLE_FLAVOR}.
 */
public class MarvinOLETransfer implements Transferable, CallbackIface {

    /**
     * The flavor of the OLE object: MRV text as a String, within this JVM.
     */
    public static final DataFlavor OLE_FLAVOR = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType + "; class=java.lang.String",
            ClipboardHandler.OLE_TRANSFERABLE_ID);

    private Molecule molecule = null;
    private String mrvText = null;

    /**
     * Performs a named operation: "setMolecule" and "setProperties" keep
     * their parameter (the properties are not used), "getDataToClipboard"
     * puts the molecule on the clipboard as an OLE object,
     * "getDataFromClipboard" gives the molecule of the OLE object on the
     * clipboard or null, "removeOLEReference" clears
     * ClipboardHandler.OLEReferenceHolder and "removePermanentOLESupport"
     * clears the clipboard when it holds an OLE object.
     *
     * @param name  the operation
     * @param param its parameter
     * @return the molecule read for "getDataFromClipboard", else null
     * @throws IllegalArgumentException for an unknown operation
     */
    public Object callback(String name, Object param) {
        Clipboard clipboard = ClipboardHandler.getClipboard();
        if ("setMolecule".equals(name)) {
            molecule = (Molecule) param;
        } else if ("setProperties".equals(name)) {
            // the properties would configure the OLE server's rendering
        } else if ("getDataToClipboard".equals(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                MolExporter exporter = new MolExporter(out);
                exporter.write(molecule);
                exporter.close();
            } catch (IOException e) {
                System.err.println("Cannot put the OLE object: " + e.getMessage());
                return null;
            }
            mrvText = new String(out.toByteArray(), StandardCharsets.UTF_8);
            clipboard.setContents(this, null);
        } else if ("getDataFromClipboard".equals(name)) {
            if (!clipboard.isDataFlavorAvailable(OLE_FLAVOR)) {
                return null;
            }
            try {
                String text = (String) clipboard.getData(OLE_FLAVOR);
                MolImporter importer = new MolImporter(
                        new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
                try {
                    return importer.read();
                } finally {
                    importer.close();
                }
            } catch (UnsupportedFlavorException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
        } else if ("removeOLEReference".equals(name)) {
            ClipboardHandler.OLEReferenceHolder = null;
        } else if ("removePermanentOLESupport".equals(name)) {
            if (clipboard.isDataFlavorAvailable(OLE_FLAVOR)) {
                ClipboardHandler.clearClipboard();
            }
        } else {
            throw new IllegalArgumentException("Unknown callback: " + name);
        }
        return null;
    }

    /**
     * @return the OLE flavor alone
     */
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {OLE_FLAVOR};
    }

    /**
     * @param flavor the flavor
     * @return true for the OLE flavor
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return OLE_FLAVOR.equals(flavor);
    }

    /**
     * @param flavor the flavor, which must be the OLE flavor
     * @return the molecule's MRV text
     * @throws UnsupportedFlavorException for any other flavor
     */
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return mrvText;
    }
}
