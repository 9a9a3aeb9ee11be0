/*
 * Keeps R-group members in three index-aligned lists: member graph lists, raw ids and occurrence
 * strings, where position i in each describes the same R-group. addMember keeps groups in
 * ascending order of the masked number and creates a group with occurrence ">0" the first time a
 * number is seen. removeRgroup, clear and removeNode drop entries from all three lists together,
 * so their sizes stay equal. The remaining methods either search the members for a node, edge or
 * graph, or forward an edit such as edge removal, transform, dimension or stereo flag to the
 * member graphs.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A container class for organizing members of different R-groups.
 */
 class RgroupContainer {
     
    /**
     * mask (bits 0-14) to extract the R-group number from a raw id
     */
    public static final int NUMBER_MASK = 0x7FFF;
    /**
     * mask (bit 15) of a flag in the raw id
     */
    public static final int FLAG_BIT = 0x8000;
    
    /**
     * number of bits in the lower half of a raw id
     */
    public static final int SIZE_LIMIT = 16; 

    /**
     * mask (bits 16-30)
     */
    public static final int INDEX_MASK = 0x7FFF << 16;
    
   /**
     * sign bit (bit 31)
     */
    public static final int SIGN_BIT = 0x00000001 << 31;
 
    /**
     * Stores the MoleculeGraph (or derived) instances of the different 
     * R-groups. The index of a sub-list of instances 
     * corresponds with the index of the given R-group in rgroupIds.
     */
    transient ArrayList rgroupMembers = new ArrayList();

    /**
     * The i-th element stores the set (raw) R-group number for R-group #i.
     */
    transient ArrayList rgroupIds = new ArrayList();

    /**
     * The occurrences, occurrence e.g. is for the range minimum 4, maximum 5, it is either "4-5" or ">3" or "4-"
     */
    transient ArrayList occurrences = new ArrayList();

    /**
     * The count comes from the member lists alone, which matches the other two lists because every
     * add and remove touches all three.
     */
    public int getRgroupCount() {
        return rgroupMembers.size();
    }

    public int getMemberCount(int idx) {
        return ((Collection)rgroupMembers.get(idx)).size();
    }
    
    /**
     * rgIdx is a position in the sorted lists, not an R-group number; indexOfRgroupNumber converts
     * a number to a position.
     */
    public MoleculeGraph getMember(int rgIdx, int memberIdx) {
        List group = (List)rgroupMembers.get(rgIdx);
        return (MoleculeGraph) group.get(memberIdx);
    }
    
    public int getRgroupNumber(int rgIdx) {  
        // Masks off the flag bit and everything above bit 14, so raw id 0x8003 gives number 3.
        return ((Integer) rgroupIds.get(rgIdx)).intValue() & NUMBER_MASK;
    }

    /**
     * Linear scan that returns the first position whose masked number equals num, or -1. addMember
     * merges ids with the same number, so only one position matches unless setRawRgroupId stores a
     * duplicate.
     */
    public int indexOfRgroupNumber(int num) {
        for (int j=0, cnt=getRgroupCount(); j<cnt; j++) {
            if (getRgroupNumber(j)==num) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the group molg joined. With groups numbered 1 and 3: id 3 breaks at
     * i=1 and joins that group; id 2 stops at i=1 because 3>2 and inserts a new group there,
     * pushing group 3 to position 2; id 5 runs off the end with i=2 and appends. In each case i is
     * the group's final position.
     */
    public int addMember(int id, MoleculeGraph molg) {
        List rgroup = null;
        
        // Only number bits are compared, so an id differing from a stored one only in its flag bit
        // joins the existing group, and the stored raw id keeps its own flag.
        int num = id & NUMBER_MASK;
        int i;
        for (i=0; i<getRgroupCount(); i++) {
            int rgroupId = getRgroupNumber(i);

            if (rgroupId==num) {
                rgroup = (List) rgroupMembers.get(i);
                break;
            } else if (rgroupId>num) {
                //insert here
                rgroupMembers.add(i, rgroup = new ArrayList());
                // The new group stores the full raw id, flag bit included, and is inserted at the
                // same i in all three lists to keep them aligned.
                rgroupIds.add(i, new Integer(id));
                occurrences.add(i, ">0");
                break;
            }
        }
        
        // rgroup is still null only when no stored number is greater than or equal to num, which
        // includes the empty container.
        if (rgroup==null) {
            //add at the end
            rgroupMembers.add(rgroup = new ArrayList());    
            rgroupIds.add(new Integer(id));
            occurrences.add(">0");
        }

        rgroup.add(molg);
        return i;
    }

    /**
     * Later groups shift down by one, so positions held by callers become stale.
     */
    void removeRgroup(int i) {
        rgroupMembers.remove(i);
        rgroupIds.remove(i);  
        occurrences.remove(i);
    }

    public int getRawRgroupId(int idx) {
        return ((Integer) rgroupIds.get(idx)).intValue();
    }
    
    /**
     * No re-sorting is done here, while addMember's insertion search assumes the numbers are in
     * ascending order.
     */
    public void setRawRgroupId(int idx, int id){
        rgroupIds.set(idx, new Integer(id));
    }

    public String getOccurrence(int idx) {
        return (String)occurrences.get(idx);
    }
    
    /**
     * 
     * @param idx  the row index of the occurrence
     * @param occurrenceString must contain only these characters 0-9,-,>,< and ,
     * @throws IllegalArgumentException 
     */
    public void setOccurrence(int idx, String occurrenceString) throws IllegalArgumentException {
        // Validation happens before the store, so an invalid string throws and leaves the previous
        // occurrence in place.
        occurrenceString = normalizeOccurrence(idx, occurrenceString);
        occurrences.set(idx, occurrenceString);
    }
    
    /**
     * 
     * @param idx row index
     * @param occurrenceString is the input occurrence string
     * @return returns the normalized occurrence string
     * @throws IllegalArgumentException
     */
    static String normalizeOccurrence(int idx, String occurrenceString) throws IllegalArgumentException {

        // Splits on commas, checks each range and joins the kept ranges with single commas;
        // ",4-5,,>3" becomes "4-5,>3", and an empty or comma-only string yields "".
        boolean first = true;

        final StringBuffer sb = new StringBuffer();
        final StringTokenizer st = new StringTokenizer(occurrenceString, ",");
        while (st.hasMoreTokens()) {
            final String tk = st.nextToken();
            if (tk.length() == 0)
                continue; //skip empty tokens
            if (!first) 
                sb.append(','); //insert a comma as separator
            
            //check characters
            for (int i = 0; i < tk.length(); i++) {
                char ch = tk.charAt(i);
                // Only < > - and digits may appear inside a range; "4 -5" throws on the space.
                if ("<>-0123456789".indexOf(ch) < 0) {
                    throw new IllegalArgumentException("Bad occurence range \"" + occurrenceString + "\"," +
                                                       " character \"" + String.valueOf(ch) + "\" is not one of > < - 0 1 2 3 4 5 6 7 8 9 ,");
                }
            }
            
            // A leading or trailing dash, as in "-5" or "4-", is rejected, while a dash in the
            // middle, as in "4-5", passes.
            if (tk.startsWith("-") || tk.endsWith("-")) {
                throw new IllegalArgumentException("Bad occurence range \"" + occurrenceString + "\"," +
                                                   " \"-\" can only appear between" +  
                                                   " two positive integers");
            }
            
            // After a leading > or <, the rest must parse as an int of at least zero: ">3" and
            // ">0" pass, while ">" or "<>3" fail to parse, leave n at -1 and throw.
            if (tk.startsWith(">") || tk.startsWith("<")) {
                int n = -1;
                try {
                    n = Integer.parseInt(tk.substring(1));
                } catch (NumberFormatException e) {}
                if (n < 0)
                    throw new IllegalArgumentException("Bad occurence range \"" + occurrenceString + "\", positive integer expected" +
                                                       " after " + tk.substring(0, 1));
            }

            sb.append(tk); //copy range
            first = false;
        }
        return sb.toString();
    }

    void clear() {
        rgroupMembers.clear();
        rgroupIds.clear();
        occurrences.clear();
    }

    /**
     * Gives the masked number of the group holding cnode, or -1 when no member contains it.
     */
    public int getRgroupNumberOf(CNode cnode) {
        int idx = findRgroupIndex(cnode);
        return idx >= 0 ? getRgroupNumber(idx) : -1;
    }
    
    public int findRgroupIndex(CNode cnode) {

        final List rgroups = rgroupMembers;
        // Scanning from the last group and last member means that a node held by members of
        // several groups reports the highest position.
        for (int i=rgroups.size()-1; i>=0; i--) { //start from the last rgroup list
            final List lst = (List) rgroups.get(i);
            for (int j=lst.size()-1; j>=0; j--) {
                if (((CGraph)lst.get(j)).contains(cnode)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Searches the R-group member which the parameter cnode belongs to
     * @return the found location in a packed long as rgroupIndex<<32 | memberIndex, or -1 if not found
     */
    public long findRgroupLocation(CNode cnode) {
        // Packs group index into the high 32 bits and member index into the low 32: group 2,
        // member 5 gives (2L<<32)|5 = 8589934597. j is never negative, so the OR leaves the high
        // half intact, and 0 is a valid result (group 0, member 0). Null members are skipped here.
        final List rgroups = rgroupMembers;
        if (rgroups != null) {
            for (int i=rgroups.size()-1; i>=0; i--) { //start from the last rgroup list
                final List lst = (List) rgroups.get(i);
                for (int j=lst.size()-1; j>=0; j--) {
                    CGraph r = (CGraph)lst.get(j);
                    if (r != null && r.contains(cnode))
                        return ((long)i << 32) | j;
                }
            }
        }
        return -1;
    }
    
    static int rgroupIndexOf(long rgroupLocation) {
        // Shifts the group index back down from the high half; the -1 sentinel maps to -1.
        return rgroupLocation != -1 ? (int) (rgroupLocation>>32 & 0xFFFFFFFFL) : -1;
    }

    static int memberIndexOf(long rgroupLocation) {
        return rgroupLocation != -1 ? (int) (rgroupLocation & 0xFFFFFFFFL) : -1;
    }

    void setAllDim(int dim) {
        int cnt = getRgroupCount();
        for (int i=0; i<cnt; i++) {
            for (int j=0, cnt2=getMemberCount(i); j<cnt2; j++) {
                getMember(i, j).setDim(dim);
            }
        }        
    }

    /**
     * An empty container gives true, since no member fails the check.
     */
    public boolean isAllAbsStereo() {
        int cnt = getRgroupCount();
        for (int i=0; i<cnt; i++) {
            for (int j=0, cnt2=getMemberCount(i); j<cnt2; j++) {
                if (!getMember(i, j).isAbsStereo()) {
                    return false;
                }
            }            
        }
        return true;
    }
    
    public void setAllAbsStereo(boolean absStereo) {
        int cnt1 = getRgroupCount();
        for (int i = 0; i < cnt1; i++) {
            for (int j = 0, cnt2 = getMemberCount(i); j < cnt2; j++) {
                getMember(i, j).setAbsStereo(absStereo);
            }
        }        
    }

    public boolean containsNode(CNode cn) {
        int cnt = getRgroupCount();
        for (int i=0; i<cnt; i++) {
            for (int j=0, cnt2=getMemberCount(i); j<cnt2; j++) {
                if (getMember(i, j).contains(cn)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsEdge(CEdge ce) {
        int cnt = getRgroupCount();
        for (int i=0; i<cnt; i++) {
            for (int j=0, cnt2=getMemberCount(i); j<cnt2; j++) {
                if (getMember(i, j).contains(ce)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasAtomSet2() {
        int cnt = getRgroupCount();
        for (int i=0; i<cnt; i++) {
            int cnt2 = getMemberCount(i);
            for (int j=0; j<cnt2; j++) {
                if (getMember(i, j).hasAtomSet()) {
                    return true;
                }
            }            
        }
        return false;
    }

    public boolean hasBondSet2() {
        int cnt = getRgroupCount();
        for (int i=0; i<cnt; i++) {
            int cnt2 = getMemberCount(i);
            for (int j=0; j<cnt2; j++) {
                if (getMember(i, j).hasBondSet()) {
                    return true;
                }                
            }            
        }
        return false;
    }

    /**
     * The edge is passed to every member, whether or not that member contains it.
     */
    void removeEdge2(CEdge oldEdge, int mode) {
        List rgroups = rgroupMembers;
        for (int i=rgroups.size()-1; i>=0; i--) {
            List lst = (List) rgroups.get(i);
            for (int j=0; j<lst.size(); j++) {
                ((CGraph)lst.get(j)).removeEdge(oldEdge, mode);
            }
        }
    }

    void removeAllEdges() {
        for (int i=0; i<rgroupMembers.size(); i++) {
            List lst = (List) rgroupMembers.get(i);
            for (int j=0; j<lst.size(); j++) {
                CGraph molg = (CGraph)lst.get(j);
                molg.removeAllEdges();
                molg.resetCtab();
            }
        }
    }

    /**
     * Dispose the MoleculeGraph instances of R-groups.
     */
    void removeAll() {
        // Empties each member graph through its own removeAll and resetCtab and then each member
        // list, before clear() empties all three parallel lists.
        for (int i = 0; i < rgroupMembers.size(); i++) {
            List lst = (List) rgroupMembers.get(i);
            for (int j=0; j<lst.size(); j++) {
                ((CGraph)lst.get(j)).removeAll();
                ((CGraph)lst.get(j)).resetCtab();
            }
            lst.clear();
        }
        clear();
    }

    void replaceEdge2(CEdge oldEdge, CEdge newEdge) {
        List rgroups = rgroupMembers;
        for (int i=rgroups.size()-1; i>=0; i--) {
            List lst = (List) rgroups.get(i);
            for (int j=0; j<lst.size(); j++) {
                ((CGraph)lst.get(j)).replaceEdge(oldEdge, newEdge);
            }
        }
    }

    void regenEdges2() {
        for (int i=0; i<rgroupMembers.size(); i++) {
            List lst = (List) rgroupMembers.get(i);
            for (int j=0; j<lst.size(); j++) {
                ((CGraph)lst.get(j)).regenEdges();
            }
        }
    }

    void sortEdges(CEdge[] newEdges) {
        for (int i=0; i<rgroupMembers.size(); i++) {
            List lst = (List) rgroupMembers.get(i);
            for (int j=0; j<lst.size(); j++) {
                ((CGraph)lst.get(j)).sortEdgesAccordingTo(newEdges);
            }
        }
    }

    public void setLocation2(DPoint3 offs) {
        for (int i=0; i<rgroupMembers.size(); i++) {
            List lst = (List) rgroupMembers.get(i);
            for (int j=0; j<lst.size(); j++) {
                Object o = lst.get(j);
                // Only members that are Molecule instances are moved; other members keep their
                // location.
                if (o instanceof Molecule) {
                    ((MoleculeGraph) o).setLocation(offs);
                }
            }
        }
    }
    
    /**
     * Returns the first member in ascending group and member order that contains cn, or null.
     * findRgroupIndex searches the other way, so the two can point at different groups when a node
     * is in several members.
     */
    MoleculeGraph findMoleculeWithNode(CNode cn) {
        for (int i=0; i<getRgroupCount(); i++) {
            for (int j=0, cnt2=getMemberCount(i); j<cnt2; j++) {
                MoleculeGraph mt = getMember(i, j);
                if (mt.contains(cn)) {
                    return mt;
                } 
            }
        }
        return null;
    }

    MoleculeGraph findMoleculeWithEdge(CEdge ce) {
        for (int i=0; i<getRgroupCount(); i++) {
            for (int j=0, cnt2=getMemberCount(i); j<cnt2; j++) {
                MoleculeGraph mt = getMember(i, j);
                if (mt.contains(ce)) {
                    return mt;
                } 
            }
        }
        return null;
    }

    /** 
     * @return the R-group number of the graph, or -1 if it has no R-group
     */
    int indexOfGraph(CGraph r) { 
        // Returns the masked R-group number, not the position, and matches members by reference
        // rather than by equals.
        for (int i=0, cnt1=getRgroupCount(); i<cnt1; i++) { 
            List lst = (List) rgroupMembers.get(i); 
            for (int j=0; j<lst.size(); j++) { 
                if (lst.get(j) == r) {
                    return getRgroupNumber(i);
                }
            }    
        }
        return -1;
    }

    /**
     * @return the member of the given R-group which overlaps with the param ar,
     * or <CODE>null</CODE> if there is none
     */
    MoleculeGraph findOverlappingMember(MoleculeGraph ar, int rgroupNumber) {
        // Returns the first member of that group sharing at least one node with ar; an unknown
        // number or an ar without nodes gives null.
        int idx = indexOfRgroupNumber(rgroupNumber);
        if (idx >= 0) {
            for (int j=0, cnt2=getMemberCount(idx); j<cnt2; j++) {
                MoleculeGraph ar2 = getMember(idx, j);
                for (int k=0; k<ar.getNodeCount(); k++) {
                    if (ar2.contains(ar.getNode(k))) {
                        return ar2;                            
                    }
                }
            }
        }            
        return null;
    }

    /**
     * A member with no nodes never counts as contained.
     */
    boolean hasFullyContainedMember(Set set) {
        // With set {a,b}, a member whose nodes are a and b gives true, while one with a, b and c
        // does not.
        for (int i=0; i<getRgroupCount(); i++) {
            List lst = (List) rgroupMembers.get(i);
            for (int j=lst.size()-1; j>=0; j--) {
                MoleculeGraph m = (MoleculeGraph)lst.get(j);
                // if it has at least one node and contained by the set
                boolean ok = m.getNodeCount() > 0;               
                for (int k=0; k<m.getNodeCount() && ok; ++k) {
                    if (!set.contains(m.getNode(k))) {
                        ok = false;
                    }
                }
                if (ok) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removal goes through the list iterator so the scan can continue over the same list. A group
     * left with no members stays in all three lists. The returned iterator covers the removed
     * members in group order.
     */
    Iterator removeFullyContainedMembers(Set set) {
        List members = new ArrayList();    
        for (int i=0; i<getRgroupCount(); i++) {
            List lst = (List) rgroupMembers.get(i);
            for (Iterator it=lst.iterator(); it.hasNext();) {
                MoleculeGraph m = (MoleculeGraph) it.next();
                // if it has at least one node and contained by the set
                boolean ok = m.getNodeCount() > 0;               
                for (int k=0; k<m.getNodeCount() && ok; ++k) {
                    if (!set.contains(m.getNode(k))) {
                        ok = false;
                    }
                }
                if (ok) {
                    members.add(m);
                    it.remove();
                }
            }
        }
        return members.iterator();
    }

    /**
     * Groups and members are walked backwards so that removing position j or i shifts no entry
     * still to be visited.
     */
    void removeNode(CNode cnode, int mode, RgMoleculeGraphIface parent) {
        for (int i=rgroupMembers.size()-1; i>=0; i--) {
            List lst = (List) rgroupMembers.get(i);
            for (int j=lst.size()-1; j>=0; j--) {
                MoleculeGraph mt = (MoleculeGraph) lst.get(j);
                mt.removeNode(cnode, mode);
                // A member left with no nodes is dropped and handed to parent for cleanup.
                if (mt.getNodeCount() == 0) { //empty Molecule?
                    // The bounds and identity re-check guards against the list having changed
                    // during removeNode, so a different member is not removed in its place.
                    if (j < lst.size() && mt == lst.get(j)) { //not already removed?
                        lst.remove(j);
                        parent.cleanupRemovedRgroupMember(mt, mode);
                    }
                }
            }
            if (lst.size() == 0) { //empty R-group?
                // Same re-check before the empty group is dropped from all three lists.
                if (i < rgroupMembers.size() && lst == rgroupMembers.get(i)) { //not already removed?
                    removeRgroup(i);
                }
            }
        }
    }

    void transform2(CTransform3D tr, boolean updatePlane) {
        for (int i=0; i<rgroupMembers.size(); i++) {
            List lst = (List) rgroupMembers.get(i);
            for (int j=0; j<lst.size(); j++) {
                ((MoleculeGraph)lst.get(j)).transform(tr, updatePlane);
            }
        }
    }


    /**
     * Each member's implicitizeHydrogens gets mode and kept unchanged, with false as the third
     * argument.
     */
    void implicitizeHydrogens2(int mode, MolAtom[] kept) { 
        for (int i=0, cnt1=getRgroupCount(); i<cnt1; i++) {
            for (int j=0, cnt2=getMemberCount(i); j<cnt2; j++) {
                getMember(i, j).implicitizeHydrogens(mode, kept, false);
            }               
        }
    }
}
