package beldetia.struc;

import java.util.Arrays;

/**
 * A graph of atoms and bonds.
 */
public class MoleculeGraph extends CGraph {
    /** The dimension of the coordinates: 0, 2 or 3. */
    int dim;
    private boolean absStereo;

    /**
     * Gets the graph of every atom and bond of this structure. For a plain graph that is the
     * graph itself.
     * @return the union
     */
    public MoleculeGraph getGraphUnion() {
        // Returns this graph itself, not a copy.
        return this;
    }

    /**
     * @return the number of atoms
     */
    public int getAtomCount() {
        return getNodeCount();
    }

    /**
     * @param i the atom index
     * @return the atom
     */
    public MolAtom getAtom(int i) {
        return (MolAtom) getNode(i);
    }

    /**
     * @return the number of bonds
     */
    public int getBondCount() {
        return getEdgeCount();
    }

    /**
     * @param i the bond index
     * @return the bond
     */
    public MolBond getBond(int i) {
        return (MolBond) getEdge(i);
    }

    /**
     * @return the dimension of the coordinates: 0, 2 or 3
     */
    public int getDim() {
        return dim;
    }

    /**
     * @param d the dimension of the coordinates: 0, 2 or 3
     */
    public void setDim(int d) {
        dim = d;
    }

    /**
     * @return whether the stereo centres are absolute
     */
    public boolean isAbsStereo() {
        return absStereo;
    }

    /**
     * @param b whether the stereo centres are absolute
     */
    public void setAbsStereo(boolean b) {
        absStereo = b;
    }

    /**
     * @return whether an atom is in a set other than the default set 0
     */
    public boolean hasAtomSet() {
        for (int i = 0; i < getAtomCount(); i++) {
            if (getAtom(i).getSetSeq() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether a bond is in a set other than the default set 0
     */
    public boolean hasBondSet() {
        for (int i = 0; i < getBondCount(); i++) {
            if (getBond(i).getSetSeq() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the graph: every atom is shifted by the offset.
     * @param offs the offset
     */
    public void setLocation(DPoint3 offs) {
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            // getLocation returns a copy, so the shifted point has to be written back.
            DPoint3 p = a.getLocation();
            a.setLocation(new DPoint3(p.x + offs.x, p.y + offs.y, p.z + offs.z));
        }
    }

    /**
     * Transforms the location of every atom.
     * @param tr the transformation
     * @param updatePlane whether a kept plane follows; this graph keeps none
     */
    public void transform(CTransform3D tr, boolean updatePlane) {
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            DPoint3 p = a.getLocation();
            // Transforms the copy in place, and setLocation then stores it.
            tr.transform(p);
            a.setLocation(p);
        }
    }

    /**
     * Removes the explicit hydrogens: hydrogen atoms with one bond, to an atom that is not a
     * hydrogen.
     * @param mode removal options, passed to removeNode
     * @param kept hydrogens to keep, or null
     * @param check unused by this graph
     */
    public void implicitizeHydrogens(int mode, MolAtom[] kept, boolean check) {
        // Goes backwards, since removeNode shifts the indexes of later atoms. An H-H pair is kept,
        // because each hydrogen's ligand is a hydrogen. Removing a hydrogen also removes its bond,
        // so the ligand's bond count drops.
        for (int i = getAtomCount() - 1; i >= 0; i--) {
            MolAtom a = getAtom(i);
            // kept is searched with equals, which neither MolAtom nor CNode overrides, so only the
            // same objects match.
            if (a.getAtno() == 1 && a.getBondCount() == 1 && a.getLigand(0).getAtno() != 1
                    && (kept == null || !Arrays.asList(kept).contains(a))) {
                removeNode(a, mode);
            }
        }
    }

    /**
     * Gets the bond table: element [i][j] is the index of the bond between atoms i and j, or -1.
     * @return the bond table
     */
    public int[][] getBtab() {
        // Cached in ctab until changed() or resetCtab() drops it. The caller gets the cached array
        // itself, not a copy.
        if (ctab == null) {
            int n = getAtomCount();
            int[][] t = new int[n][n];
            for (int i = 0; i < n; i++) {
                Arrays.fill(t[i], -1);
            }
            for (int i = 0; i < getBondCount(); i++) {
                int a1 = indexOf(getBond(i).getAtom1());
                int a2 = indexOf(getBond(i).getAtom2());
                // Bonds with an end outside this graph are left out. If two bonds join the same
                // atoms, the later index wins.
                if (a1 >= 0 && a2 >= 0) {
                    t[a1][a2] = i;
                    t[a2][a1] = i;
                }
            }
            ctab = t;
        }
        return ctab;
    }
}
