/*
 * Exercises the clipboard helpers statically imported from ClipboardHandler against the shared
 * system clipboard. Strings, images and molecules are put on it, then read back through
 * getStringFromClipboard, getObjectFromClipboard, getDataFromClipboardOLE or the flavors the
 * clipboard offers. The private helpers build a small three-atom molecule whose last element
 * varies, and compare a read-back molecule with the original atom by atom and bond by bond. Every
 * test that reads the clipboard first puts its own content, so its result does not depend on what
 * an earlier test left there.
 */
package beldetia.marvin.util;

import static beldetia.marvin.util.ClipboardHandler.*;
import static org.junit.Assert.*;

import beldetia.marvin.modules.datatransfer.MarvinDataTransfer;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

// Runs on the real system clipboard: needs an X display (xvfb-run -a).
public class ClipboardHandlerTest {

    /**
     * Builds a chain of two carbons and then atno, with a single bond followed by a double bond,
     * at (0, 0), (1.5, 0.25) and (3.0, 0.5); passing 8 gives C-C=O, and passing MolAtom.PSEUDO
     * gives the molecule that unreadableContentGivesNull expects to produce no text.
     */
    private static Molecule molecule(int atno) {
        Molecule m = new Molecule();
        MolAtom[] a = {new MolAtom(6), new MolAtom(6), new MolAtom(atno)};
        for (int i = 0; i < 3; i++) {
            a[i].setLocation(new DPoint3(1.5 * i, 0.25 * i, 0));
            m.add(a[i]);
        }
        m.add(new MolBond(a[0], a[1], 1));
        m.add(new MolBond(a[1], a[2], 2));
        m.setDim(2);
        return m;
    }

    /**
     * The cast makes any non-Molecule result fail. Only the dimension, the element numbers, the x
     * and y coordinates and the bond types and ends are compared, so z and properties may differ.
     */
    private static void assertSameMolecule(Molecule m, Object o) {
        Molecule r = (Molecule) o;
        assertEquals(m.getAtomCount(), r.getAtomCount());
        assertEquals(m.getDim(), r.getDim());
        for (int i = 0; i < m.getAtomCount(); i++) {
            assertEquals(m.getAtom(i).getAtno(), r.getAtom(i).getAtno());
            assertEquals(m.getAtom(i).getLocation().x, r.getAtom(i).getLocation().x, 1e-9);
            assertEquals(m.getAtom(i).getLocation().y, r.getAtom(i).getLocation().y, 1e-9);
        }
        assertEquals(m.getBondCount(), r.getBondCount());
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i), c = r.getBond(i);
            assertEquals(b.getType(), c.getType());
            // Bond ends are compared by atom index because the read-back molecule holds new atom
            // objects.
            assertEquals(m.indexOf(b.getAtom1()), r.indexOf(c.getAtom1()));
            assertEquals(m.indexOf(b.getAtom2()), r.indexOf(c.getAtom2()));
        }
    }

    /**
     * Asks only which flavors the current contents offer, without fetching the data.
     */
    private static boolean offers(DataFlavor f) {
        return getClipboard().isDataFlavorAvailable(f);
    }

    // a string comes back with its line endings normalised; clearing leaves no string
    @Test
    public void stringPutReadAndClear() {
        // The six characters "a\r\nb\r\n" come back as the four characters "a\nb\n".
        putStringToClipboard("a\r\nb\r\n");
        assertEquals("a\nb\n", getStringFromClipboard());
        clearClipboard();
        assertNull(getStringFromClipboard());
    }

    // a molecule comes back equal through every format that carries text, and its flavors match
    // the format
    @Test
    public void moleculeRoundTripPerFormat() throws Exception {
        Molecule m = molecule(8);
        putMoleculeToClipboard(m, null);
        assertTrue(offers(MarvinDataTransfer.MRV_FLAVOR) && offers(DataFlavor.stringFlavor)
                && offers(DataFlavor.imageFlavor));
        // With false, parse errors are printed to System.err; the test at 253 passes true to keep
        // them quiet.
        assertSameMolecule(m, getObjectFromClipboard(false));

        // The structure-only format offers neither text nor an image, yet the molecule is still
        // read through the MRV flavor.
        putMoleculeToClipboard(m, null, STRUCTURE_TRANSFERABLE_ID);
        assertFalse(offers(DataFlavor.stringFlavor) || offers(DataFlavor.imageFlavor));
        assertSameMolecule(m, getObjectFromClipboard(false));
        // The default flavor map is checked in both directions, from MRV_FLAVOR to the native name
        // and back.
        SystemFlavorMap map = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
        assertTrue(map.getNativesForFlavor(MarvinDataTransfer.MRV_FLAVOR).contains("chemical/x-mrv"));
        assertTrue(map.getFlavorsForNative("chemical/x-mrv").contains(MarvinDataTransfer.MRV_FLAVOR));

        putMoleculeToClipboard(m, null, STRING_TRANSFERABLE_ID);
        // The text format carries the exporter's <cml>-wrapped document, which
        // getObjectFromClipboard parses back into a molecule.
        assertTrue(getStringFromClipboard().startsWith("<cml>"));
        assertSameMolecule(m, getObjectFromClipboard(false));

        putMoleculeToClipboard(m, null, BITMAP_TRANSFERABLE_ID);
        assertTrue(offers(DataFlavor.imageFlavor));
        assertFalse(offers(DataFlavor.stringFlavor));
        // A bitmap-only put offers nothing to parse, so the molecule read gives null rather than
        // an exception.
        assertNull(getObjectFromClipboard(false));
    }

    // no molecule: plain text, a broken record (printed unless parse errors are ignored) and a
    // molecule that cannot be written
    @Test
    public void unreadableContentGivesNull() {
        putStringToClipboard("no molecule here");
        assertNull(getObjectFromClipboard(false));

        // The unknown element symbol makes this record fail to import.
        putStringToClipboard("<MDocument><molecule><atomArray atomID=\"a1\" elementType=\"Xx\"/>"
                + "</molecule></MDocument>");
        // System.err is restored in finally so a failed assertion cannot leave later tests
        // printing into a buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream quiet = new ByteArrayOutputStream();
        ByteArrayOutputStream loud = new ByteArrayOutputStream();
        try {
            // Autoflush is on so anything printed is in the buffer before it is checked.
            System.setErr(new PrintStream(quiet, true));
            assertNull(getObjectFromClipboard(true));
            System.setErr(new PrintStream(loud, true));
            assertNull(getObjectFromClipboard(false));
        } finally {
            System.setErr(err);
        }
        assertEquals("", quiet.toString());
        assertTrue(loud.toString().contains("Xx"));

        // Exporting the pseudo atom fails, so no text is put and both reads give null.
        putMoleculeToClipboard(molecule(MolAtom.PSEUDO), null, STRING_TRANSFERABLE_ID);
        assertNull(getStringFromClipboard());
        assertNull(getObjectFromClipboard(true));
    }

    // an image is offered in the image flavor
    @Test
    public void imagePut() throws Exception {
        Image img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        putImageToClipboard(img);
        // The same Image instance comes back from the image flavor.
        assertSame(img, getClipboard().getData(DataFlavor.imageFlavor));
    }

    // with the OLE module present its id is in both lists and is the default format
    @Test
    public void formatIds() {
        // On Windows the image format is the graphics stream and a separate bitmap id is also
        // listed, giving five output ids instead of four.
        String image = Environment.MSWINDOWS ? GRAPHICS_STREAM_TRANSFERABLE_ID : BITMAP_TRANSFERABLE_ID;
        assertEquals(Environment.MSWINDOWS
                ? Arrays.asList(STRUCTURE_TRANSFERABLE_ID, OLE_TRANSFERABLE_ID, image,
                        BITMAP_TRANSFERABLE_ID, STRING_TRANSFERABLE_ID)
                : Arrays.asList(STRUCTURE_TRANSFERABLE_ID, OLE_TRANSFERABLE_ID, image,
                        STRING_TRANSFERABLE_ID),
                getOutputTransferFormatIds());
        assertEquals(Arrays.asList(OLE_TRANSFERABLE_ID, image, STRUCTURE_TRANSFERABLE_ID),
                getDefaultOutputTransferFormatIds());
        assertEquals(OLE_TRANSFERABLE_ID, getDefaultTransferFormatId());
        assertTrue(isSupportedTransferFormat(OLE_TRANSFERABLE_ID));
        // A file id and null are both reported as unsupported; null does not throw.
        assertFalse(isSupportedTransferFormat(FILE_TRANSFERABLE_ID));
        assertFalse(isSupportedTransferFormat(null));
    }

    // an OLE object comes back first; other content is read from the Java clipboard; removing OLE
    // support takes the object off and removing the reference clears the holder
    @Test
    public void oleObjectThroughModule() {
        Molecule m = molecule(8);
        putOLEToClipboard(m, null);
        assertSameMolecule(m, getDataFromClipboardOLE());
        assertSameMolecule(m, getObjectFromClipboard(false));

        // A plain Java put replaces the OLE object, so the OLE read gives null.
        putStringToClipboard("x");
        assertNull(getDataFromClipboardOLE());
        assertEquals("x", getStringFromClipboard());
        putMoleculeToClipboard(m, null);
        assertNull(getDataFromClipboardOLE());
        assertSameMolecule(m, getObjectFromClipboard(false));
        // Removing OLE support while the Java clipboard holds a molecule leaves that molecule
        // readable.
        removePermanentOLESupport();
        assertSameMolecule(m, getObjectFromClipboard(false));

        // Run here instead of the direct put; after removal neither read finds a molecule.
        getOLEToClipboardTask(m, null).run();
        removePermanentOLESupport();
        assertNull(getDataFromClipboardOLE());
        assertNull(getObjectFromClipboard(false));

        // A placeholder object shows that removing the reference sets the static holder to null.
        OLEReferenceHolder = new Object();
        removePermanentOLEEnsurerReference();
        assertNull(OLEReferenceHolder);
    }

    // each task does its put
    @Test
    public void tasksPut() {
        Molecule m = molecule(7);
        // Each task is run synchronously on this thread, so its put is visible as soon as run()
        // returns.
        getStringToClipboardTask("x").run();
        assertEquals("x", getStringFromClipboard());
        getClipboardClearerTask().run();
        assertNull(getStringFromClipboard());
        getImageToClipboardTask(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)).run();
        assertTrue(offers(DataFlavor.imageFlavor));
        getMoleculeToClipboardTask(m, null, STRING_TRANSFERABLE_ID).run();
        assertSameMolecule(m, getObjectFromClipboard(false));
    }
}
