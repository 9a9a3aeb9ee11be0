package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

/**
 * A group shown as one atom, the superatom, when it is contracted.
 */
public class SuperatomSgroup extends Sgroup {
    /** The group type. */
    public static final int TYPE = 3;

    private MolAtom superAtom;

    /**
     * Creates an empty group.
     * @param superAtom the atom that stands for the group when it is contracted
     */
    public SuperatomSgroup(MolAtom superAtom) {
        super(TYPE);
        // The superatom is held apart, so hasAtom(superAtom) is false unless it is also added.
        this.superAtom = superAtom;
    }

    /**
     * @return the atom that stands for the group when it is contracted
     */
    public MolAtom getSuperAtom() {
        return superAtom;
    }
}
