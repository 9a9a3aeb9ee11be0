package beldetia.struc;

/**
 * A bond between two atoms.
 */
public class MolBond extends CEdge {
    private int type;
    private int setSeq;

    /**
     * Creates a bond. The atoms are not joined to it until it is added to a graph.
     * @param a1 the first atom
     * @param a2 the second atom
     * @param type the bond type: 1, 2, 3 for single, double, triple, 9 for coordinate
     */
    public MolBond(MolAtom a1, MolAtom a2, int type) {
        // super only stores the atoms. The atoms' bond lists change when a graph adds the bond.
        super(a1, a2);
        this.type = type;
    }

    /**
     * @return the bond type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the first atom
     */
    public MolAtom getAtom1() {
        // Casts the end, so an end that is a plain CNode gives ClassCastException.
        return (MolAtom) node1;
    }

    /**
     * @return the second atom
     */
    public MolAtom getAtom2() {
        return (MolAtom) node2;
    }

    /**
     * @param a one end of this bond
     * @return the other end
     */
    public MolAtom getOtherAtom(MolAtom a) {
        return (MolAtom) getOtherNode(a);
    }

    /**
     * @return whether this is a coordinate bond (type 9)
     */
    public boolean isCoordinate() {
        // Only 9 counts. Types other than 1, 2, 3 and 9 are stored as given.
        return type == 9;
    }

    /**
     * @return the bond set sequence, 0 for the default set
     */
    public int getSetSeq() {
        return setSeq;
    }

    /**
     * @param seq the bond set sequence
     */
    public void setSetSeq(int seq) {
        setSeq = seq;
    }

    /**
     * @return the graph that holds this bond, null if none
     */
    public MoleculeGraph getParent() {
        // Casts the parent, so a bond held by a plain CGraph gives ClassCastException.
        return (MoleculeGraph) parentGraph;
    }
}
