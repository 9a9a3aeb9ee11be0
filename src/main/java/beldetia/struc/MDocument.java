package beldetia.struc;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.prop.MDocumentProp;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A document that shows a molecule, with the colours, fonts and thicknesses of its atom and bond
 * sets. Set sequence 0 is the default set. A set's colour mode 1 means "use the set's own RGB",
 * 2 means "no colour"; 0, the mode of a set that was not given one, means the default colouring.
 */
public class MDocument {
    /**
     * The arrays may be longer than the set size. Entries at or past atomSetSize or bondSetSize
     * are unused and read as 0 or null.
     */
    private MoleculeGraph mainMoleculeGraph;
    private int atomSetSize;
    private boolean atomSetColorModeSet;
    private int[] atomSetColorMode = new int[0];
    private int[] atomSetRGB = new int[0];
    private Font[] atomSetFont = new Font[0];
    private int bondSetSize;
    private int[] bondSetColorMode = new int[0];
    private int[] bondSetRGB = new int[0];
    private double[] bondSetThickness = new double[0];

    /**
     * Creates the document of a molecule.
     * @param mol the molecule; this becomes its document
     */
    public MDocument(Molecule mol) {
        // Sets the back-reference on the molecule, replacing any document it had.
        mainMoleculeGraph = mol;
        mol.document = this;
    }

    /**
     * @return the molecule of this document
     */
    public MoleculeGraph getMainMoleculeGraph() {
        return mainMoleculeGraph;
    }

    /**
     * Grows the arrays so that index seq is valid, at least doubling them. From length 0, seq 3
     * gives length 4, then seq 4 gives 8. Only the first atomSetSize entries are copied, since
     * later ones were never set. The size never shrinks. seq must not be negative, or the caller's
     * array write throws.
     */
    private void atomSet(int seq) {
        if (seq >= atomSetColorMode.length) {
            int n = Math.max(seq + 1, 2 * atomSetColorMode.length);
            int[] m = new int[n];
            int[] c = new int[n];
            Font[] f = new Font[n];
            System.arraycopy(atomSetColorMode, 0, m, 0, atomSetSize);
            System.arraycopy(atomSetRGB, 0, c, 0, atomSetSize);
            System.arraycopy(atomSetFont, 0, f, 0, atomSetSize);
            atomSetColorMode = m;
            atomSetRGB = c;
            atomSetFont = f;
        }
        atomSetSize = Math.max(atomSetSize, seq + 1);
    }

    /**
     * Same growth rule as atomSet, applied to the bond arrays.
     */
    private void bondSet(int seq) {
        if (seq >= bondSetColorMode.length) {
            int n = Math.max(seq + 1, 2 * bondSetColorMode.length);
            int[] m = new int[n];
            int[] c = new int[n];
            double[] t = new double[n];
            System.arraycopy(bondSetColorMode, 0, m, 0, bondSetSize);
            System.arraycopy(bondSetRGB, 0, c, 0, bondSetSize);
            System.arraycopy(bondSetThickness, 0, t, 0, bondSetSize);
            bondSetColorMode = m;
            bondSetRGB = c;
            bondSetThickness = t;
        }
        bondSetSize = Math.max(bondSetSize, seq + 1);
    }

    /**
     * @return the number of atom sets, 0 up to the highest one given a value
     */
    public int getAtomSetSize() {
        return atomSetSize;
    }

    /**
     * @return whether the colour mode of any atom set has been given
     */
    public boolean isAtomSetColorModeSet() {
        return atomSetColorModeSet;
    }

    /**
     * @param seq the atom set sequence
     * @return the colour mode, 0 if not given
     */
    public int getAtomSetColorMode(int seq) {
        // A seq past the size reads as the default instead of throwing. A negative seq still
        // throws.
        return seq < atomSetSize ? atomSetColorMode[seq] : 0;
    }

    /**
     * @param seq the atom set sequence
     * @param mode the colour mode
     */
    public void setAtomSetColorMode(int seq, int mode) {
        atomSet(seq);
        atomSetColorMode[seq] = mode;
        // Only this setter, also reached through setAtomSetRGB, raises the flag. setAtomSetFont
        // does not, and the flag is never cleared.
        atomSetColorModeSet = true;
    }

    /**
     * @param seq the atom set sequence
     * @return the colour as RGB, 0 if not given
     */
    public int getAtomSetRGB(int seq) {
        return seq < atomSetSize ? atomSetRGB[seq] : 0;
    }

    /**
     * Sets the colour of an atom set, and its colour mode to 1.
     * @param seq the atom set sequence
     * @param rgb the colour as RGB
     */
    public void setAtomSetRGB(int seq, int rgb) {
        // Called first, since it grows the arrays that atomSetRGB[seq] writes into.
        setAtomSetColorMode(seq, 1);
        atomSetRGB[seq] = rgb;
    }

    /**
     * @param seq the atom set sequence
     * @return the font, null if not given
     */
    public Font getAtomSetFont(int seq) {
        return seq < atomSetSize ? atomSetFont[seq] : null;
    }

    /**
     * @param seq the atom set sequence
     * @param font the font
     */
    public void setAtomSetFont(int seq, Font font) {
        atomSet(seq);
        atomSetFont[seq] = font;
    }

    /**
     * @return the number of bond sets, 0 up to the highest one given a value
     */
    public int getBondSetSize() {
        return bondSetSize;
    }

    /**
     * @param seq the bond set sequence
     * @return the colour mode, 0 if not given
     */
    public int getBondSetColorMode(int seq) {
        return seq < bondSetSize ? bondSetColorMode[seq] : 0;
    }

    /**
     * @param seq the bond set sequence
     * @param mode the colour mode
     */
    public void setBondSetColorMode(int seq, int mode) {
        bondSet(seq);
        bondSetColorMode[seq] = mode;
    }

    /**
     * @param seq the bond set sequence
     * @return the colour as RGB, 0 if not given
     */
    public int getBondSetRGB(int seq) {
        return seq < bondSetSize ? bondSetRGB[seq] : 0;
    }

    /**
     * Sets the colour of a bond set, and its colour mode to 1.
     * @param seq the bond set sequence
     * @param rgb the colour as RGB
     */
    public void setBondSetRGB(int seq, int rgb) {
        // Same order as in setAtomSetRGB: the mode setter grows the bond arrays first.
        setBondSetColorMode(seq, 1);
        bondSetRGB[seq] = rgb;
    }

    /**
     * @param seq the bond set sequence
     * @return the thickness, 0 if not given
     */
    public double getBondSetThickness(int seq) {
        return seq < bondSetSize ? bondSetThickness[seq] : 0;
    }

    /**
     * @param seq the bond set sequence
     * @param t the thickness
     */
    public void setBondSetThickness(int seq, double t) {
        bondSet(seq);
        bondSetThickness[seq] = t;
    }

    /**
     * Reads the first record of MRV text.
     * @param s the text
     * @return the document of the record's molecule
     * @throws MolFormatException if the text holds no record or the first one is broken
     */
    public static MDocument parseMRV(String s) throws MolFormatException {
        Molecule mol;
        try {
            // The text is encoded as UTF-8 for the importer, and only the first record is read.
            mol = new MolImporter(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)))
                .read();
        } catch (IOException e) {
            // The cast compiles because MolFormatException is a subtype of IOException. Such an
            // exception is rethrown as it is, not wrapped again.
            throw e instanceof MolFormatException ? (MolFormatException) e
                : new MolFormatException(e);
        }
        // A null from read means the text held no record.
        if (mol == null) {
            throw new MolFormatException("No MRV record");
        }
        return new MDocument(mol);
    }

    /**
     * @return a property whose value is this document
     */
    public MProp getMProp() {
        // Creates a new property object on each call.
        return new MDocumentProp(this);
    }
}
