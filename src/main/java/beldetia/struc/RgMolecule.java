package beldetia.struc;

/**
 * A molecule with R-groups: a root structure and, for each R-group number, its member molecules.
 * Each method that changes or asks the structure does so for the root, then for the members.
 */
public class RgMolecule extends Molecule implements RgMoleculeGraphIface {
    /**
     * Holds the R-groups and their members. Each override below first changes or asks the root
     * through super, then makes the same call on this container.
     */
    private RgroupContainer rgroups = new RgroupContainer();

    /**
     * Adds a member to an R-group; R-groups stay sorted by number.
     * @param id the R-group number (raw id)
     * @param member the member
     * @return the R-group index
     */
    public int addRgroupMember(int id, Molecule member) {
        return rgroups.addMember(id, member);
    }

    /**
     * @return the number of R-groups
     */
    public int getRgroupCount() {
        return rgroups.getRgroupCount();
    }

    /**
     * @param i the R-group index
     * @return the number of its members
     */
    public int getRgroupMemberCount(int i) {
        return rgroups.getMemberCount(i);
    }

    /**
     * @param i the R-group index
     * @param j the member index
     * @return the member
     */
    public Molecule getRgroupMember(int i, int j) {
        // Members added through addRgroupMember are Molecules, which is what makes this cast hold.
        return (Molecule) rgroups.getMember(i, j);
    }

    /**
     * @param i the R-group index
     * @return its R-group number, without the flag bit
     */
    public int getRgroupNumber(int i) {
        return rgroups.getRgroupNumber(i);
    }

    /**
     * @param num the R-group number
     * @return the index of the R-group with that number, -1 if there is none
     */
    public int indexOfRgroupNumber(int num) {
        return rgroups.indexOfRgroupNumber(num);
    }

    /**
     * @param i the R-group index
     * @return its raw id, flag bit included
     */
    public int getRawRgroupId(int i) {
        return rgroups.getRawRgroupId(i);
    }

    /**
     * @param i the R-group index
     * @param id the raw id
     */
    public void setRawRgroupId(int i, int id) {
        rgroups.setRawRgroupId(i, id);
    }

    /**
     * @param i the R-group index
     * @return its occurrence, such as "&gt;0" or "1-3"
     */
    public String getRgroupOccurrence(int i) {
        return rgroups.getOccurrence(i);
    }

    /**
     * Sets an R-group's occurrence; empty ranges are dropped.
     * @param i the R-group index
     * @param occurrence comma separated ranges such as "1-3", "&gt;2" or "&lt;5"
     * @throws IllegalArgumentException for a bad range; the old occurrence is kept
     */
    public void setRgroupOccurrence(int i, String occurrence) {
        rgroups.setOccurrence(i, occurrence);
    }

    /**
     * @param node an atom
     * @return the number of the R-group whose member holds the atom, -1 if none does
     */
    public int getRgroupNumberOf(CNode node) {
        return rgroups.getRgroupNumberOf(node);
    }

    /**
     * @param node an atom
     * @return the index of the R-group whose member holds the atom, -1 if none does
     */
    public int findRgroupIndex(CNode node) {
        return rgroups.findRgroupIndex(node);
    }

    /**
     * @param node an atom
     * @return the member that holds the atom as R-group index &lt;&lt; 32 | member index, or -1
     */
    public long findRgroupLocation(CNode node) {
        return rgroups.findRgroupLocation(node);
    }

    /**
     * Makes a new graph that lists the root's and every member's atoms and bonds without taking
     * them over: their parents and the atoms' bond lists stay as they are.
     * @return the union
     */
    public MoleculeGraph getGraphUnion() {
        MoleculeGraph union = new MoleculeGraph();
        // The union takes the root's dimension. The members' own settings are not looked at.
        union.dim = dim;
        // The root comes first, then the members in R-group order and member order. So the root's
        // atoms and bonds lead the union's lists.
        addAll(union, this);
        for (int i = 0; i < getRgroupCount(); i++) {
            for (int j = 0; j < getRgroupMemberCount(i); j++) {
                addAll(union, rgroups.getMember(i, j));
            }
        }
        return union;
    }

    private static void addAll(MoleculeGraph union, MoleculeGraph g) {
        union.nodes.addAll(g.nodes);
        union.edges.addAll(g.edges);
    }

    /**
     * A removed member is no longer part of this structure, so the change count moves.
     */
    public void cleanupRemovedRgroupMember(MoleculeGraph member, int mode) {
        changed();
    }

    public void setDim(int d) {
        super.setDim(d);
        rgroups.setAllDim(d);
    }

    public boolean isAbsStereo() {
        // The molecule counts as absolute only when the root is absolute and the container also
        // reports absolute stereo.
        return super.isAbsStereo() && rgroups.isAllAbsStereo();
    }

    public void setAbsStereo(boolean b) {
        super.setAbsStereo(b);
        rgroups.setAllAbsStereo(b);
    }

    public boolean contains(CNode node) {
        // An atom held only by a member still counts as part of this molecule.
        return super.contains(node) || rgroups.containsNode(node);
    }

    public boolean contains(CEdge edge) {
        return super.contains(edge) || rgroups.containsEdge(edge);
    }

    public boolean hasAtomSet() {
        return super.hasAtomSet() || rgroups.hasAtomSet2();
    }

    public boolean hasBondSet() {
        return super.hasBondSet() || rgroups.hasBondSet2();
    }

    public void removeEdge(CEdge edge, int mode) {
        // The root goes first, then every member gets the same edge and mode.
        super.removeEdge(edge, mode);
        rgroups.removeEdge2(edge, mode);
    }

    public void removeAllEdges() {
        super.removeAllEdges();
        rgroups.removeAllEdges();
    }

    public void removeAll() {
        super.removeAll();
        rgroups.removeAll();
    }

    public void replaceEdge(CEdge oldEdge, CEdge newEdge) {
        super.replaceEdge(oldEdge, newEdge);
        rgroups.replaceEdge2(oldEdge, newEdge);
    }

    public void regenEdges() {
        super.regenEdges();
        rgroups.regenEdges2();
    }

    public void sortEdgesAccordingTo(CEdge[] order) {
        super.sortEdgesAccordingTo(order);
        // The members are sorted by the same order array as the root.
        rgroups.sortEdges(order);
    }

    public void setLocation(DPoint3 offs) {
        super.setLocation(offs);
        rgroups.setLocation2(offs);
    }

    public void removeNode(CNode node, int mode) {
        super.removeNode(node, mode);
        // This molecule is passed as the RgMoleculeGraphIface to be told, through
        // cleanupRemovedRgroupMember, when a member emptied by the removal is dropped.
        rgroups.removeNode(node, mode, this);
    }

    public void transform(CTransform3D tr, boolean updatePlane) {
        super.transform(tr, updatePlane);
        rgroups.transform2(tr, updatePlane);
    }

    public void implicitizeHydrogens(int mode, MolAtom[] kept, boolean check) {
        super.implicitizeHydrogens(mode, kept, check);
        // The check flag reaches the root only. The members get just mode and kept.
        rgroups.implicitizeHydrogens2(mode, kept);
    }
}
