package beldetia.struc;

import java.util.ArrayList;

/**
 * A group of atoms of a molecule, such as a superatom abbreviation.
 */
public class Sgroup {
    /** Expansion state: expanded. */
    public static final int XSTATE_X = 2;

    private int type;
    private int xstate;
    /**
     * Atoms are kept in the order added. Duplicates are not rejected, so an atom added twice is
     * counted twice.
     */
    private ArrayList atoms = new ArrayList();

    /**
     * Creates an empty group.
     * @param type the group type
     */
    public Sgroup(int type) {
        // The type is fixed here. Subclasses pass their own TYPE constant.
        this.type = type;
    }

    /**
     * @return the group type
     */
    public int getType() {
        return type;
    }

    /**
     * Adds an atom to the group.
     * @param a the atom
     */
    public void add(MolAtom a) {
        atoms.add(a);
    }

    /**
     * @param a an atom
     * @return whether the group holds it
     */
    public boolean hasAtom(MolAtom a) {
        // The lookup compares with equals and is a linear search over the atoms.
        return atoms.contains(a);
    }

    /**
     * @return the number of atoms
     */
    public int getAtomCount() {
        return atoms.size();
    }

    /**
     * @param i the atom index
     * @return the atom
     */
    public MolAtom getAtom(int i) {
        return (MolAtom) atoms.get(i);
    }

    /**
     * @return the expansion state, 0 if none was set
     */
    public int getXState() {
        // The field is never set at construction, so a new group reads 0 here, never XSTATE_X.
        return xstate;
    }

    /**
     * @param state the expansion state
     */
    public void setXState(int state) {
        xstate = state;
    }
}
