package beldetia.marvin.modules.datatransfer;

import beldetia.marvin.util.CallbackIface;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard module that offers an image in the image flavor. It is loaded by
 * name and given its image through {@link #callback(String, Object)}.
 */
public class MarvinImageTransfer implements Transferable, CallbackIface {

    /**
     * Null until setImage is called; getTransferData then returns null.
     */
    private Image image = null;

    /**
     * Performs a named operation: "setImage" (Image) sets the image offered.
     *
     * @param name  the operation
     * @param param its parameter
     * @return null
     * @throws IllegalArgumentException for an unknown operation
     */
    public Object callback(String name, Object param) {
        // Any Image, or null, is accepted. Another type throws ClassCastException.
        if ("setImage".equals(name)) {
            image = (Image) param;
            return null;
        }
        // Every other name throws, including the molecule operations of MarvinDataTransfer.
        throw new IllegalArgumentException("Unknown callback: " + name);
    }

    /**
     * Gets the flavors offered.
     *
     * @return the image flavor alone
     */
    public DataFlavor[] getTransferDataFlavors() {
        // A new array on each call, so a caller that changes it affects nothing here.
        return new DataFlavor[] {DataFlavor.imageFlavor};
    }

    /**
     * Tells whether the given flavor is offered.
     *
     * @param flavor the flavor
     * @return true for the image flavor
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }

    /**
     * Gets the image.
     *
     * @param flavor the flavor, which must be the image flavor
     * @return the image set
     * @throws UnsupportedFlavorException for any other flavor
     */
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // The object set is returned itself, so later changes to it show through.
        return image;
    }
}
