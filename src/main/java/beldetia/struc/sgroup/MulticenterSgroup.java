package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

/**
 * A group of atoms bonded together through one central atom, as in a haptic ligand.
 */
public class MulticenterSgroup extends Sgroup {
    /** The group type. */
    public static final int TYPE = 14;

    private MolAtom centralAtom;

    /**
     * Creates an empty group.
     * @param centralAtom the central atom
     */
    public MulticenterSgroup(MolAtom centralAtom) {
        super(TYPE);
        // The central atom is held apart and is not added to the group's atom list.
        this.centralAtom = centralAtom;
    }

    /**
     * @return the central atom
     */
    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    /**
     * @return whether the central atom has a bond that is not a coordinate bond
     */
    public boolean hasNonCoordinateBond() {
        // An atom with no bonds gives false. A null central atom throws NullPointerException.
        for (int i = 0; i < centralAtom.getBondCount(); i++) {
            if (!centralAtom.getBond(i).isCoordinate()) {
                return true;
            }
        }
        return false;
    }
}
