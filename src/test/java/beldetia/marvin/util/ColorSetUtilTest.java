/*
 * Tests how ColorSetUtil moves atom and bond set settings between two MDocuments. Set sequence
 * numbers live on the atoms and bonds, while each set's colour mode, RGB, font and thickness live
 * in the document. mergeSets renumbers the sets of the first document's molecule into the second
 * document, and copySets and copyDefaultSetColor copy settings without renumbering.
 */
package beldetia.marvin.util;

import static org.junit.Assert.*;

import beldetia.struc.*;

import java.awt.Font;

import org.junit.Test;

public class ColorSetUtilTest {

    /**
     * Builds a carbon chain where bond i joins atoms i and i+1, so bondSeqs must be shorter than
     * atomSeqs.
     */
    private static Molecule mol(int[] atomSeqs, int[] bondSeqs) {
        Molecule m = new Molecule();
        for (int i = 0; i < atomSeqs.length; i++) {
            MolAtom a = new MolAtom(6);
            a.setSetSeq(atomSeqs[i]);
            m.add(a);
        }
        for (int i = 0; i < bondSeqs.length; i++) {
            MolBond b = new MolBond(m.getAtom(i), m.getAtom(i + 1), 1);
            b.setSetSeq(bondSeqs[i]);
            m.add(b);
        }
        return m;
    }

    // d1's sets move into free d2 sequences; an equal d2 set is reused
    @Test
    public void mergeSets() {
        Molecule m1 = mol(new int[] {2, 2, 0}, new int[] {1, 3});
        Molecule m2 = mol(new int[] {2, 0}, new int[] {4});
        MDocument d1 = new MDocument(m1), d2 = new MDocument(m2);
        Font f = new Font("Serif", Font.BOLD, 12);
        d1.setAtomSetRGB(2, 0x0000FF);
        d1.setAtomSetFont(2, f);
        d1.setBondSetRGB(1, 0xFF0000);
        d1.setBondSetThickness(1, 0.2);
        d1.setBondSetColorMode(3, 2);
        d1.setBondSetThickness(3, 0.5);
        d2.setAtomSetRGB(2, 0x00FF00);
        d2.setBondSetRGB(4, 0xFF0000);
        d2.setBondSetThickness(4, 0.2);

        // Atom set 2 differs from d2's set 2 (green), so it moves to free sequence 1; bond set 1
        // (red, 0.2) equals d2's set 4 and reuses it, while bond set 3 (mode 2, 0.5) moves to free
        // sequence 1.
        ColorSetUtil.mergeSets(d1, d2);
        assertEquals(1, m1.getAtom(0).getSetSeq());
        assertEquals(1, m1.getAtom(1).getSetSeq());
        assertEquals(0, m1.getAtom(2).getSetSeq());
        assertEquals(1, d2.getAtomSetColorMode(1));
        assertEquals(0x0000FF, d2.getAtomSetRGB(1));
        assertEquals(f, d2.getAtomSetFont(1));
        assertEquals(4, m1.getBond(0).getSetSeq());
        assertEquals(1, m1.getBond(1).getSetSeq());
        assertEquals(2, d2.getBondSetColorMode(1));
        assertEquals(0.5, d2.getBondSetThickness(1), 0);
        // Bond sequences 0 to 4 are in use after the merge, so the size is 5.
        assertEquals(5, d2.getBondSetSize());
    }

    // atom sets stay as they are while d2 has no atom colour mode
    @Test
    public void atomSetsNotMergedIntoUninitialisedDocument() {
        Molecule m1 = mol(new int[] {3}, new int[0]);
        MDocument d1 = new MDocument(m1), d2 = new MDocument(mol(new int[] {0}, new int[0]));
        d1.setAtomSetRGB(3, 0x123456);
        ColorSetUtil.mergeSets(d1, d2);
        assertEquals(3, m1.getAtom(0).getSetSeq());
        // d2 got no atom settings, so it has no atom sets and sequence 3 is kept.
        assertEquals(0, d2.getAtomSetSize());
    }

    // when d1 has no bond sets, the new set merged in from d2 gets colour mode 1
    @Test
    public void newBondSetGetsModeOneWhenD1HasNoBondSets() {
        Molecule m1 = mol(new int[] {0, 0}, new int[] {1});
        MDocument d1 = new MDocument(m1), d2 = new MDocument(mol(new int[] {0, 0}, new int[] {0}));
        ColorSetUtil.mergeSets(d1, d2);
        // d1's bond set 1 has no settings of its own and lands on the first free d2 sequence.
        assertEquals(1, m1.getBond(0).getSetSeq());
        assertEquals(1, d2.getBondSetColorMode(1));
    }

    // copySets brings d2's used sets into d1, RGB only for mode 1; copyDefaultSetColor makes a
    // document for a molecule that has none and copies set 0
    @Test
    public void copySets() {
        MDocument d1 = new MDocument(mol(new int[0], new int[0]));
        MDocument d2 = new MDocument(mol(new int[] {1, 0}, new int[] {2}));
        Font f = new Font("Serif", Font.PLAIN, 10);
        d2.setAtomSetRGB(1, 0xABCDEF);
        d2.setAtomSetFont(1, f);
        d2.setBondSetRGB(2, 0x111111);
        d2.setBondSetColorMode(2, 2);
        d2.setBondSetThickness(2, 0.3);
        // d1 already has an RGB for set 2; d2's set 2 has mode 2, so that RGB is not copied, while
        // mode and thickness are.
        d1.setBondSetRGB(2, 0x222222);
        ColorSetUtil.copySets(d1, d2);
        assertEquals(1, d1.getAtomSetColorMode(1));
        assertEquals(0xABCDEF, d1.getAtomSetRGB(1));
        assertEquals(f, d1.getAtomSetFont(1));
        assertEquals(2, d1.getBondSetColorMode(2));
        assertEquals(0x222222, d1.getBondSetRGB(2));
        assertEquals(0.3, d1.getBondSetThickness(2), 0);

        d2.setAtomSetRGB(0, 0x333333);
        d2.setBondSetThickness(0, 0.4);
        Molecule m = new Molecule();
        // The new molecule has no document yet, so one is made for it before set 0's RGB and
        // thickness are copied.
        ColorSetUtil.copyDefaultSetColor(d2, m);
        assertEquals(0x333333, m.getDocument().getAtomSetRGB(0));
        assertEquals(0.4, m.getDocument().getBondSetThickness(0), 0);
    }
}
