package beldetia.struc;

import static org.junit.Assert.*;

import java.util.Collections;
import org.junit.Test;

public class RgMoleculeTest {

    private static Molecule mol(MolAtom[] atoms) {
        Molecule m = new Molecule();
        for (int i = 0; i < atoms.length; i++) {
            m.add(atoms[i]);
        }
        return m;
    }

    // R-groups stay sorted by number; the flag bit of a raw id does not change the number
    @Test
    public void membersSortedByRgroupNumber() {
        RgMolecule rg = new RgMolecule();
        Molecule m3 = new Molecule(), m1 = new Molecule(), m1b = new Molecule(), m5 = new Molecule();
        // The return value is the R-group index, which follows the sorted number. R3 starts at 0,
        // R1 then takes 0, R5 takes 2, and FLAG_BIT|1 joins R1 at 0.
        assertEquals(0, rg.addRgroupMember(3, m3));
        assertEquals(0, rg.addRgroupMember(1, m1));
        assertEquals(2, rg.addRgroupMember(5, m5));
        assertEquals(0, rg.addRgroupMember(RgroupContainer.FLAG_BIT | 1, m1b));
        assertEquals(3, rg.getRgroupCount());
        assertEquals(2, rg.getRgroupMemberCount(0));
        assertSame(m1b, rg.getRgroupMember(0, 1));
        assertSame(m3, rg.getRgroupMember(1, 0));
        assertSame(m5, rg.getRgroupMember(2, 0));
    }

    // a new R-group occurs ">0"; empty ranges are dropped; a bad string throws and keeps the old one
    @Test
    public void occurrenceRules() {
        RgMolecule rg = new RgMolecule();
        rg.addRgroupMember(1, new Molecule());
        // A new R-group's occurrence is ">0".
        assertEquals(">0", rg.getRgroupOccurrence(0));
        // Empty items and stray commas are dropped.
        rg.setRgroupOccurrence(0, ",1-3,,>2,<5,");
        assertEquals("1-3,>2,<5", rg.getRgroupOccurrence(0));
        String[] bad = {"1x", "-3", "4-", ">x", ">-3"};
        for (int i = 0; i < bad.length; i++) {
            // Each bad string throws, and the previous occurrence stays as it was.
            try {
                rg.setRgroupOccurrence(0, bad[i]);
                fail(bad[i]);
            } catch (IllegalArgumentException e) {
                assertEquals("1-3,>2,<5", rg.getRgroupOccurrence(0));
            }
        }
    }

    // a member's atom is found in its R-group and member; a root atom is in none
    @Test
    public void findRgroupOfAtom() {
        MolAtom r = new MolAtom(6), a = new MolAtom(8), b = new MolAtom(7);
        RgMolecule rg = new RgMolecule();
        rg.add(r);
        rg.addRgroupMember(2, new Molecule());
        rg.addRgroupMember(7, new Molecule());
        rg.addRgroupMember(7, mol(new MolAtom[] {a, b}));
        assertEquals(1, rg.findRgroupIndex(b));
        assertEquals(7, rg.getRgroupNumberOf(b));
        // The R-group index is in the high 32 bits and the member index in the low bits. R7
        // follows R2 at index 1, and b's member is R7's second.
        assertEquals((1L << 32) | 1, rg.findRgroupLocation(b));
        assertEquals(-1, rg.findRgroupIndex(r));
        assertEquals(-1, rg.getRgroupNumberOf(r));
        assertEquals(-1, rg.findRgroupLocation(r));
    }

    // the raw id keeps its flag bit; the number and the look-up by number drop it
    @Test
    public void rawIdKeepsFlagBit() {
        RgMolecule rg = new RgMolecule();
        rg.addRgroupMember(2, new Molecule());
        rg.addRgroupMember(RgroupContainer.FLAG_BIT | 5, new Molecule());
        // getRawRgroupId keeps the flag bit. getRgroupNumber and indexOfRgroupNumber ignore it.
        assertEquals(RgroupContainer.FLAG_BIT | 5, rg.getRawRgroupId(1));
        assertEquals(5, rg.getRgroupNumber(1));
        assertEquals(1, rg.indexOfRgroupNumber(5));
        rg.setRawRgroupId(0, RgroupContainer.FLAG_BIT | 2);
        assertEquals(RgroupContainer.FLAG_BIT | 2, rg.getRawRgroupId(0));
        assertEquals(0, rg.indexOfRgroupNumber(2));
        assertEquals(-1, rg.indexOfRgroupNumber(3));
    }

    // removing an atom empties and drops a member, then its R-group; the change count moves
    @Test
    public void removeNodeDropsEmptiedMembersAndRgroups() {
        MolAtom r = new MolAtom(6), a = new MolAtom(6), b = new MolAtom(8), c = new MolAtom(7), d = new MolAtom(9);
        RgMolecule rg = new RgMolecule();
        rg.add(r);
        Molecule ma = mol(new MolAtom[] {a, b}), mc = mol(new MolAtom[] {c}), md = mol(new MolAtom[] {d});
        ma.add(new MolBond(a, b, 1));
        rg.addRgroupMember(1, ma);
        rg.addRgroupMember(1, mc);
        rg.addRgroupMember(2, md);

        // The change count must move whenever removeNode changes the structure.
        long cc = rg.getGrinvCC();
        // Removing c empties mc, so that member is dropped while R1 keeps ma.
        rg.removeNode(c, 0);
        assertEquals(2, rg.getRgroupCount());
        assertEquals(1, rg.getRgroupMemberCount(0));
        assertSame(ma, rg.getRgroupMember(0, 0));
        assertFalse(rg.contains(c));
        assertTrue(rg.getGrinvCC() != cc);

        // Removing a also removes bond a-b from ma and from b.
        rg.removeNode(a, 0);
        assertEquals(1, ma.getAtomCount());
        assertEquals(0, ma.getBondCount());
        assertEquals(0, b.getBondCount());
        // Removing d empties R2, which is dropped. The atom count is 1 because only the root's
        // atom r is counted, and b stays in ma.
        rg.removeNode(d, 0);
        assertEquals(1, rg.getRgroupCount());
        assertSame(ma, rg.getRgroupMember(0, 0));
        assertEquals(1, rg.getAtomCount());
    }

    // a member counts when all its nodes are in the set, a plain graph member too; an empty one never
    @Test
    public void fullyContainedMember() {
        MolAtom a = new MolAtom(8), b = new MolAtom(7);
        MoleculeGraph g = new MoleculeGraph();
        g.add(a);
        RgroupContainer c = new RgroupContainer();
        // An empty member never counts. A plain MoleculeGraph member is checked like a Molecule.
        c.addMember(1, new Molecule());
        c.addMember(2, g);
        assertFalse(c.hasFullyContainedMember(Collections.singleton(b)));
        assertTrue(c.hasFullyContainedMember(Collections.singleton(a)));
    }

    // transform moves the root's and the members' atoms
    @Test
    public void transformReachesMembers() {
        MolAtom r = new MolAtom(6), a = new MolAtom(8);
        RgMolecule rg = new RgMolecule();
        rg.add(r);
        rg.addRgroupMember(1, mol(new MolAtom[] {a}));
        a.setLocation(new DPoint3(1, 2, 3));
        CTransform3D t = new CTransform3D();
        // The expected values show this shifts x by 5: r moves to x = 5 and a goes from (1,2,3) to
        // (6,2,3).
        t.set(0, 3, 5);
        rg.transform(t, false);
        assertEquals(5, r.getLocation().x, 0);
        DPoint3 p = a.getLocation();
        assertEquals(6, p.x, 0);
        assertEquals(2, p.y, 0);
        assertEquals(3, p.z, 0);
    }
}
