package beldetia.struc;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoleculeResurrectorTest {

    // a later union takes the parents over; resurrect puts back the recorded parents and flags
    @Test
    public void resurrectUndoesLaterUnion() {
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

        MoleculeResurrector res = new MoleculeResurrector(rg);
        MoleculeGraph u = r.getParent();
        assertEquals(3, u.getAtomCount());
        assertSame(u, a.getParent());
        assertSame(u, ab.getParent());

        MoleculeGraph u2 = rg.getGraphUnion();
        assertNotSame(u, u2);
        assertSame(u2, a.getParent());
        ab.setFlags(1);
        a.flags = 2;
        res.resurrect();
        assertSame(u, r.getParent());
        assertSame(u, a.getParent());
        assertSame(u, ab.getParent());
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
