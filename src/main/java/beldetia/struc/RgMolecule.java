package beldetia.struc;

/**
 * A molecule with R-groups: a root structure and, for each R-group number, its member molecules.
 * Each method that changes or asks the structure does so for the root, then for the members.
 */
public class RgMolecule extends Molecule implements RgMoleculeGraphIface {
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
        return (Molecule) rgroups.getMember(i, j);
    }

    /**
     * Makes a new graph of the root's and every member's atoms and bonds, which makes that graph
     * their parent.
     * @return the union
     */
    public MoleculeGraph getGraphUnion() {
        MoleculeGraph union = new MoleculeGraph();
        union.dim = dim;
        addAll(union, this);
        for (int i = 0; i < getRgroupCount(); i++) {
            for (int j = 0; j < getRgroupMemberCount(i); j++) {
                addAll(union, rgroups.getMember(i, j));
            }
        }
        return union;
    }

    private static void addAll(MoleculeGraph union, MoleculeGraph g) {
        for (int i = 0; i < g.getAtomCount(); i++) {
            union.add(g.getAtom(i));
        }
        for (int i = 0; i < g.getBondCount(); i++) {
            union.add(g.getBond(i));
        }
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
        return super.isAbsStereo() && rgroups.isAllAbsStereo();
    }

    public void setAbsStereo(boolean b) {
        super.setAbsStereo(b);
        rgroups.setAllAbsStereo(b);
    }

    public boolean contains(CNode node) {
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
        rgroups.sortEdges(order);
    }

    public void setLocation(DPoint3 offs) {
        super.setLocation(offs);
        rgroups.setLocation2(offs);
    }

    public void removeNode(CNode node, int mode) {
        super.removeNode(node, mode);
        rgroups.removeNode(node, mode, this);
    }

    public void transform(CTransform3D tr, boolean updatePlane) {
        super.transform(tr, updatePlane);
        rgroups.transform2(tr, updatePlane);
    }

    public void implicitizeHydrogens(int mode, MolAtom[] kept, boolean check) {
        super.implicitizeHydrogens(mode, kept, check);
        rgroups.implicitizeHydrogens2(mode, kept);
    }
}
