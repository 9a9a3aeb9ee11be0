package beldetia.struc;

/**
 * A graph whose R-group members can be removed from it.
 */
public interface RgMoleculeGraphIface {
    /**
     * Called after an emptied R-group member was removed.
     * @param member the member
     * @param mode the removal options
     */
    void cleanupRemovedRgroupMember(MoleculeGraph member, int mode);
}
