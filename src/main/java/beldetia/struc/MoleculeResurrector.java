/*
 * Records, for each atom and bond of the union graph, the parent graph and flags it holds when the
 * constructor runs, and resurrect writes those values back later. The constructor therefore has to
 * run before anything overwrites the parents. Atoms and bonds with no parent get no entry, and
 * resurrect leaves them untouched.
 */
package beldetia.struc;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper for restoring data members overwritten by MoleculeGraph.getGraphUnion method
 */


public class MoleculeResurrector {

    private Map atomInfo;
    private Map bondInfo;
    private MoleculeGraph graphUnion;

    public MoleculeResurrector(MoleculeGraph molgraph) {
        // The union is taken once. resurrect walks this same graph, so atoms or bonds added to it
        // after construction have no entry and are skipped.
        graphUnion = molgraph.getGraphUnion();

        atomInfo = new HashMap();
        for(int i=0; i<graphUnion.getAtomCount(); i++) {
            MolAtom matom = graphUnion.getAtom(i);
            if(matom.getParent() != null)
                atomInfo.put(matom, new ObjectInfo(matom.getParent(), matom.flags));
        }
        bondInfo = new HashMap();
        for(int i=0; i<graphUnion.getBondCount(); i++) {
            MolBond mbond = graphUnion.getBond(i);
            if(mbond.getParent() != null)
                bondInfo.put(mbond, new ObjectInfo(mbond.getParent(), mbond.getFlags()));
        }

    }
    
    /**
     * resets the parents of the molecule's objects that were replaced by the union
     */
    public void resurrect() {
        for(int i=0; i<graphUnion.getAtomCount(); i++) {
            MolAtom matom = graphUnion.getAtom(i);
            ObjectInfo oi = (ObjectInfo)atomInfo.get(matom);
            if(oi != null) {
                matom.parentGraph = oi.parent;
                matom.flags = oi.flags;
            }
        }
        for(int i=0; i<graphUnion.getBondCount(); i++) {
            MolBond mbond = graphUnion.getBond(i);
            ObjectInfo oi = (ObjectInfo)bondInfo.get(mbond);
            if(oi != null) {
                mbond.setParentGraph(oi.parent);
                mbond.setFlags(oi.flags);
            }
        }
    }
    
    private class ObjectInfo {
        public CGraph parent;
        public int flags;
        ObjectInfo(CGraph _parent, int _flags) {
            parent = _parent;
            flags = _flags;
        }
    }
}
