/*
 * Checks IteratorFactory's atom, bond, neighbour, reaction-component and R-group-member iterators.
 * Each test builds its own small structure, drains an iterator and compares the items and their
 * order with an expected list. Nothing is shared between tests. The second constructor argument
 * holds the atom options and the third the bond options.
 */
package beldetia.util.iterator;

import static beldetia.util.iterator.IteratorFactory.*;
import static org.junit.Assert.*;

import beldetia.struc.*;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.*;

import org.junit.Test;

public class IteratorFactoryTest {

    /**
     * Drains the iterator in order, so list equality checks both the items and the order of
     * iteration.
     */
    private static List all(Iterator it) {
        List l = new ArrayList();
        while (it.hasNext()) {
            l.add(it.next());
        }
        return l;
    }

    /**
     * Joins the atomic numbers with single spaces and trims the trailing one, so an empty molecule
     * gives "".
     */
    private static String atnos(Molecule m, int opt) {
        StringBuffer sb = new StringBuffer();
        Iterator it = new IteratorFactory(m, opt, 0).createAtomIterator();
        while (it.hasNext()) {
            sb.append(((MolAtom) it.next()).getAtno()).append(' ');
        }
        return sb.toString().trim();
    }

    // each skip option drops its kind of atom, also at the first and the last index
    @Test
    public void atomSkipOptions() {
        Molecule m = new Molecule();
        // Going by the expected strings, MolAtom.PSEUDO prints as 128, SKIP_MULTICENTER drops 118
        // and SKIP_LONE_PAIR drops 111.
        int[] z = {1, 6, 118, 111, MolAtom.PSEUDO, 7, 1};
        for (int i = 0; i < z.length; i++) {
            m.add(new MolAtom(z[i]));
        }
        assertEquals("1 6 118 111 128 7 1", atnos(m, INCLUDE_ALL_ATOMS));
        assertEquals("6 118 111 128 7", atnos(m, SKIP_EXPLICIT_H));
        assertEquals("1 6 111 128 7 1", atnos(m, SKIP_MULTICENTER));
        assertEquals("1 6 118 128 7 1", atnos(m, SKIP_LONE_PAIR));
        assertEquals("1 6 118 111 7 1", atnos(m, SKIP_PSEUDO_ATOM));
        // The chemical-atoms option drops all four non-chemical kinds together but keeps both
        // hydrogens.
        assertEquals("1 6 7 1", atnos(m, INCLUDE_CHEMICAL_ATOMS));
        assertEquals("", atnos(new Molecule(), SKIP_EXPLICIT_H));
    }

    // SKIP_COORDINATE_BONDS skips a coordinate bond at index 0 as well as later ones
    @Test
    public void bondIteratorSkipsCoordinateBondsFromTheFirst() {
        Molecule m = new Molecule();
        MolAtom a = new MolAtom(26), b = new MolAtom(6), c = new MolAtom(7);
        m.add(a);
        m.add(b);
        m.add(c);
        // Bonds of type 9 are the ones the coordinate skip drops, leaving only bs[1]; bs[3]
        // repeats the a–c pair reversed and is still listed separately under INCLUDE_ALL_BONDS.
        MolBond[] bs = {new MolBond(a, b, 9), new MolBond(b, c, 1), new MolBond(a, c, 9), new MolBond(c, a, 9)};
        for (int i = 0; i < bs.length; i++) {
            m.add(bs[i]);
        }
        assertEquals(Arrays.asList(bs[1]),
                all(new IteratorFactory(m, 0, SKIP_COORDINATE_BONDS).createBondIterator()));
        assertEquals(Arrays.asList(bs), all(new IteratorFactory(m, 0, INCLUDE_ALL_BONDS).createBondIterator()));
    }

    // a metal bonded to a multicenter atom sees the ring atoms through virtual bonds, and a ring
    // atom sees the metal
    @Test
    public void neighboursThroughMulticenterSgroup() {
        Molecule m = new Molecule();
        MolAtom fe = new MolAtom(26), x = new MolAtom(118), c1 = new MolAtom(6), c2 = new MolAtom(6);
        m.add(fe);
        m.add(x);
        m.add(c1);
        m.add(c2);
        m.add(new MolBond(fe, x, 9));
        m.add(new MolBond(c1, c2, 1));
        MulticenterSgroup sg = new MulticenterSgroup(x);
        sg.add(c1);
        sg.add(c2);
        m.addSgroup(sg);

        // With SKIP_MULTICENTER, the multicenter atom x is replaced by the members of its sgroup
        // in insertion order.
        IteratorFactory f = new IteratorFactory(m, SKIP_MULTICENTER, INCLUDE_ALL_BONDS);
        assertEquals(Arrays.asList(c1, c2), all(f.createAtomNeighbourIterator(fe)));
        // c1 lists its real neighbour c2 first, then fe through a virtual bond.
        assertEquals(Arrays.asList(c2, fe), all(f.createAtomNeighbourIterator(c1)));
        List vb = all(f.createBondNeighbourIterator(fe));
        assertEquals(2, vb.size());
        MolBond v = (MolBond) vb.get(0);
        // The virtual bond is coordinate, belongs to no molecule and ends at the first sgroup
        // member.
        assertTrue(v.isCoordinate() && v.getParent() == null && v.getOtherAtom(fe) == c1);
        // fe still has only its one real bond, so building virtual bonds does not attach them to
        // the atom.
        assertEquals(1, fe.getBondCount());

        f = new IteratorFactory(m, SKIP_MULTICENTER, SKIP_COORDINATE_BONDS);
        // Virtual bonds count as coordinate, so skipping coordinate bonds leaves fe with no
        // neighbours.
        assertEquals(0, all(f.createAtomNeighbourIterator(fe)).size());
        assertEquals(Arrays.asList(c2), all(f.createAtomNeighbourIterator(c1)));
        // With the one-argument constructor, multicenter atoms are not expanded and fe sees x
        // itself.
        f = new IteratorFactory(m);
        assertEquals(Arrays.asList(x), all(f.createAtomNeighbourIterator(fe)));
    }

    // reactants, then products, then agents; nothing for a plain molecule
    @Test
    public void reactionComponents() {
        RxnMolecule r = new RxnMolecule();
        Molecule r1 = new Molecule(), r2 = new Molecule(), p = new Molecule(), a = new Molecule();
        // Components are added out of role order, so the expected list shows that iteration
        // follows role rather than insertion.
        r.addComponent(a, RxnMolecule.AGENTS);
        r.addComponent(p, RxnMolecule.PRODUCTS);
        r.addComponent(r1, RxnMolecule.REACTANTS);
        r.addComponent(r2, RxnMolecule.REACTANTS);
        assertEquals(Arrays.asList(r1, r2, p, a),
                all(new IteratorFactory(r).createRxnComponentIterator()));
        assertFalse(new IteratorFactory(new Molecule()).createRxnComponentIterator().hasNext());
    }

    // members group by group, in R-group number order; nothing for a plain molecule
    @Test
    public void rgroupMembers() {
        RgMolecule rg = new RgMolecule();
        Molecule m2a = new Molecule(), m1 = new Molecule(), m2b = new Molecule();
        // Group 2 is filled before group 1, while m2a and m2b keep their insertion order within
        // group 2.
        rg.addRgroupMember(2, m2a);
        rg.addRgroupMember(1, m1);
        rg.addRgroupMember(2, m2b);
        assertEquals(Arrays.asList(m1, m2a, m2b),
                all(new IteratorFactory(rg).createRgComponentIterator()));
        assertFalse(new IteratorFactory(new Molecule()).createRgComponentIterator().hasNext());
    }
}
