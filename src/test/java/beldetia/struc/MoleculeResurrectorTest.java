package beldetia.struc;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoleculeResurrectorTest {

    // the union leaves the owners alone; resurrect puts back the owners and flags after another
    // graph took a member's atom and bond over
    @Test
    public void resurrectGivesBackRealOwners() {
        MolAtom r = new MolAtom(6), a = new MolAtom(7), b = new MolAtom(8);
        RgMolecule rg = new RgMolecule();
        rg.add(r);
        Molecule m = new Molecule();
        m.add(a);
        m.add(b);
        MolBond ab = new MolBond(a, b, 1);
        m.add(ab);
        rg.addRgroupMember(1, m);
        ab.setFlags(5);
        a.flags = 4;

        // The union lists the root atom and the member atoms (3) and the bond without changing any
        // owner.
        MoleculeGraph u = rg.getGraphUnion();
        assertEquals(3, u.getAtomCount());
        assertEquals(1, u.getBondCount());
        assertSame(rg, r.getParent());
        assertSame(m, a.getParent());
        assertSame(m, ab.getParent());

        // Owners and flags are recorded when the resurrector is built. resurrect restores that
        // state.
        MoleculeResurrector res = new MoleculeResurrector(rg);
        Molecule other = new Molecule();
        other.add(a);
        other.add(ab);
        ab.setFlags(1);
        a.flags = 2;
        // After this, ab's flags are 5 again, a's flags are 4, both belong to m, and a keeps its
        // single bond.
        res.resurrect();
        assertSame(rg, r.getParent());
        assertSame(m, a.getParent());
        assertSame(m, ab.getParent());
        assertEquals(5, ab.getFlags());
        assertEquals(4, a.flags);
        assertEquals(1, a.getBondCount());
    }

    // an atom without a parent when recorded is left as it is
    @Test
    public void unrecordedAtomIsLeftAlone() {
        Molecule mol = new Molecule();
        MolAtom a = new MolAtom(6), b = new MolAtom(6);
        mol.add(a);
        mol.add(b);
        // b has no parent when recorded, so resurrect leaves it in other.
        b.parentGraph = null;
        MoleculeResurrector res = new MoleculeResurrector(mol);
        Molecule other = new Molecule();
        other.add(a);
        other.add(b);
        res.resurrect();
        assertSame(mol, a.getParent());
        assertSame(other, b.getParent());
    }
}
