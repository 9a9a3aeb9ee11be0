/*
 * Walks the atoms, bonds, atom neighbours and reaction or R-group components of one molecule,
 * filtering them by option bit masks. The factory decodes the atom and bond masks once into
 * boolean flags. Every iterator it creates is an inner instance that reads those flags and the
 * molecule directly, so iterators from one factory share both. Each iterator keeps a cursor
 * already moved to the next index that passes the filters; hasNext compares it with a count, and
 * next returns the item at the cursor before advancing it again. None supports remove, and
 * neighbour iterators can also yield bonds built on the fly around multicenter groups.
 */
package beldetia.util.iterator;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Factory class to create iterators over molecule components.
 */
public class IteratorFactory {
    /**
     * bond iterator options. Include all bonds. default.
     */
    public static final int INCLUDE_ALL_BONDS = 0;
    /**
     * bond iterator options. Do not iterate through coordinate bonds
     */
    public static final int SKIP_COORDINATE_BONDS = 1;
    /**
     * bond iterator options. Covalent bond produced from coordinate bonds are skipped
     */
    public static final int SKIP_COVALENT_BONDS = 2;



    /**
     * atom iterator options. Default. Include all atoms.
     */
    public static final int INCLUDE_ALL_ATOMS = 0;
    /**
     * atom iterator options. Maskes hydrogens skipped.
     */
    public static final int SKIP_EXPLICIT_H = 1;
    /**
     * atom iterator options. Atoms in Sgroup{ CTYPE: MULTICENTERED} are skipped
     */
    public static final int SKIP_MULTICENTER = 1<<1;
    /**
     * atom iterator options. Atoms that are part of lonepair expressions are skipped
     */
    public static final int SKIP_LONE_PAIR = 1<<2;
    /**
     * atom iterator options. Pseudo atoms are skipped.
     */
    public static final int SKIP_PSEUDO_ATOM = 1<<3;
    /**
     * atom iterator options. Include chemical atoms: skips lone pairs, multicenter and pseudo atoms.
     */
    public static final int INCLUDE_CHEMICAL_ATOMS =    SKIP_LONE_PAIR | //1<<2
                                                                        SKIP_MULTICENTER | //1<<1
                                                                        SKIP_PSEUDO_ATOM;  //1<<3
    /**
     * Raw masks as passed in. atomOptions is decoded only in the constructor, while bondOptions is
     * decoded again by each bond and neighbour iterator constructor.
     */
    private int bondOptions = 0;
    private int atomOptions = 0;
    private Molecule molecule = null;
    /**
     * Shared by every iterator of this factory. skipCoordinateBonds is rewritten from bondOptions
     * whenever a BondIterator or neighbour iterator is built, which leaves it at the same value.
     */
    private boolean skipMulticenter = false;
    private boolean skipLonePair = false;
    private boolean skipExplicitH = false;
    private boolean skipPseudoAtom = false;
    private boolean skipCoordinateBonds = false;

    /**
     * Options are bit masks that may be OR-ed. For example INCLUDE_CHEMICAL_ATOMS is 4|2|8 = 14,
     * which sets skipLonePair, skipMulticenter and skipPseudoAtom but leaves skipExplicitH false.
     */
    public IteratorFactory(final Molecule molecule, final int atomOptions, final int bondOptions) {
        this.molecule = molecule;
        this.bondOptions = bondOptions;
        this.atomOptions = atomOptions;
        // set up options for quick access in call back methods.
        skipMulticenter = (this.atomOptions & SKIP_MULTICENTER) != 0;
        skipLonePair = (this.atomOptions & SKIP_LONE_PAIR) != 0;
        skipExplicitH = (this.atomOptions & SKIP_EXPLICIT_H) != 0;
        skipPseudoAtom = (this.atomOptions & SKIP_PSEUDO_ATOM) != 0;
        skipCoordinateBonds = (this.bondOptions & SKIP_COORDINATE_BONDS) != 0;
    }

    /**
     * With this constructor both masks stay zero and all flags stay false, so every iterator
     * yields all atoms and bonds and no virtual bonds are built.
     */
    public IteratorFactory(final Molecule molecule) {
        this.molecule = molecule;
    }

    public AtomIterator createAtomIterator() {
        return new AtomIterator();
    }

    public BondIterator createBondIterator() {
        return new BondIterator();
    }


    public AtomNeighbourIterator createAtomNeighbourIterator(final MolAtom atom) {
        return new AtomNeighbourIterator(atom);
    }

    public BondNeighbourIterator createBondNeighbourIterator(final MolAtom atom) {
        return new BondNeighbourIterator(atom);
    }


    public RxnComponentIterator createRxnComponentIterator() {
        return new RxnComponentIterator();
    }

    public RgComponentIterator createRgComponentIterator() {
        return new RgComponentIterator();
    }


    /**
     * Yields each member of each R-group, in group order and then member order. For a molecule
     * that is not an RgMolecule, groupCount stays 0 and hasNext is false at once.
     */
    public class RgComponentIterator implements Iterator {
        private RgMolecule rgMolecule = null;
        private int groupIndex = 0;
        private int memberIndex = 0;
        private int groupCount = 0;

        public RgComponentIterator() {
            if (molecule instanceof RgMolecule) {
                rgMolecule = (RgMolecule) molecule;
                groupCount = rgMolecule.getRgroupCount();
            }
        }

        public boolean hasNext() {
            // Groups without members are passed over. The groupCount test runs first, so
            // rgMolecule is never dereferenced when it is null.
            while (groupIndex < groupCount
                   && memberIndex >= rgMolecule.getRgroupMemberCount(groupIndex)) {
                groupIndex++;
                memberIndex = 0;
            }
            return groupIndex < groupCount;
        }

        /**
         * Relies on hasNext having run first, since only hasNext passes over empty groups. Example
         * with member counts 2, 0, 1: returns (0,0), then (0,1) and moves to group 1; hasNext then
         * moves past group 1 to group 2, this returns (2,0), and groupIndex becomes 3 so iteration
         * ends.
         */
        public Molecule nextComponent() {
            Molecule retval = rgMolecule.getRgroupMember(groupIndex, memberIndex);
            memberIndex++;
            // Moving to the next group as soon as its last member is taken keeps memberIndex valid
            // for the following hasNext check.
            if (memberIndex >= rgMolecule.getRgroupMemberCount(groupIndex)) {
                groupIndex++;
                memberIndex = 0;
            }
            return retval;
        }

        public Object next() { return nextComponent(); }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Numbers all components in one index range: reactants first, then products, then agents.
     */
    public class RxnComponentIterator implements Iterator {
        int componentIndex = 0;
        private int reactantCount = 0;
        private int reactantAndProductCount = 0;
        private int totalComponentCount = 0;
        private RxnMolecule rxnMolecule = null;

        public RxnComponentIterator() {
            if (molecule instanceof RxnMolecule) {
                rxnMolecule = (RxnMolecule) molecule;
                reactantCount = rxnMolecule.getReactantCount();
                int productCount = rxnMolecule.getProductCount();
                int agentCount = rxnMolecule.getAgentCount();
                // These cumulative bounds pick the list in nextComponent. With 2 reactants, 1
                // product and 3 agents, indices 0-1 are reactants, 2 is product 0, and 3-5 are
                // agents 0-2 (index minus 3).
                reactantAndProductCount = reactantCount + productCount;
                totalComponentCount = reactantAndProductCount + agentCount;
            }
        }

        public Molecule nextComponent() {
            Molecule component = null;

            if (componentIndex < reactantCount) {
                component = rxnMolecule.getReactant(componentIndex);
            }
            else if (componentIndex < reactantAndProductCount) {
                component = rxnMolecule.getProduct(componentIndex - reactantCount);
            }
            else {
                component = rxnMolecule.getAgent(componentIndex - reactantAndProductCount);
            }
            componentIndex++;
            return component;
        }

        public boolean hasNext() {
            return componentIndex < totalComponentCount;
        }

        public Object next() { return nextComponent(); }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Returns the bond in each slot accepted by nextBondIndex, real bonds first, then virtual
     * ones.
     */
    public class BondNeighbourIterator extends NeighbourIterator {
        public BondNeighbourIterator(MolAtom atom) {
            super(atom);
        }

        public MolBond nextBond() {
            int bondToReturn = currentBond;

            currentBond = nextBondIndex(currentBond);
            return getBond(bondToReturn);
        }

        public Object next() {
            return nextBond();
        }
    }


    /**
     * Visits the molecule's bonds in index order, leaving out coordinate bonds when
     * SKIP_COORDINATE_BONDS is set; no atom filter applies here.
     */
    public class BondIterator implements Iterator {

        protected int currentBond = 0;

        public BondIterator() {
            skipCoordinateBonds = (bondOptions & SKIP_COORDINATE_BONDS) != 0;
            // Searching from -1 lets bond 0 itself be tested, as AtomIterator does.
            currentBond = skipToValidBond(currentBond - 1);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            // The count is read on each call, so the limit follows the molecule's current bond
            // count.
            return currentBond < molecule.getBondCount();
        }

        /**
         * Returns the first index after currentBond that is not a skipped coordinate bond, or
         * getBondCount() when none is left, recursing once per skipped bond. Example with bonds
         * [coordinate, single] and skipping on: from -1 it tests 0, skips it, and returns 1.
         */
        private int skipToValidBond(int currentBond) {

            currentBond++;
            if (currentBond == molecule.getBondCount()) return currentBond;
            MolBond molBond = molecule.getBond(currentBond);
            if (molBond.isCoordinate() && skipCoordinateBonds){
                return skipToValidBond(currentBond);
            }
            else return currentBond;
        }

        public MolBond nextBond() {
            int bondToReturn = currentBond;
            // Advancing before returning leaves the cursor on the next accepted bond or on the
            // count, which is what hasNext checks.
            currentBond = skipToValidBond(currentBond);
            return molecule.getBond(bondToReturn);
        }

        public Object next() {
            return nextBond();
        }
    }


    /**
     * Yields, for each accepted bond slot around the atom, the atom at the other end.
     */
    public class AtomNeighbourIterator extends NeighbourIterator {

        public AtomNeighbourIterator(MolAtom atom) {
            super(atom);
        }

        public MolAtom nextAtom() {
            int bondToReturn = currentBond;

            currentBond = nextBondIndex(currentBond);
            // getOtherAtom is given the centre atom, which virtual bonds hold as either their
            // first or their second endpoint.
            return getBond(bondToReturn).getOtherAtom(atom);
        }

        public Object next() {
            return nextAtom();
        }
    }


    /**
     * Visits atoms in index order, passing over those whose type matches a set skip flag.
     */
    public class AtomIterator implements Iterator {
        int currentAtom = 0;

        public AtomIterator() {
            // The search begins one below index 0 so atom 0 is tested too. The result is the first
            // accepted index, or the atom count if none is accepted.
            int nextAtomIndex = skipToValidAtom(currentAtom - 1);
            if (nextAtomIndex != currentAtom) {
                currentAtom = nextAtomIndex;
            }
        }


        public boolean hasNext() {
            return currentAtom < molecule.getAtomCount();
        }

        /**
         * Tests, in order, atno 118 with skipMulticenter, pseudo atoms with skipPseudoAtom, atno
         * 111 with skipLonePair and hydrogen (atno 1) with skipExplicitH; any match moves on by
         * one more. Example: atoms [H, C] with SKIP_EXPLICIT_H: from -1 it tests 0 (H, skipped)
         * and returns 1; after C is returned it gives 2, the count, ending iteration.
         */
        private int skipToValidAtom(int currentAtom) {

            currentAtom++;
            // Equality is enough because the index grows by one at a time from below the count.
            if (currentAtom == molecule.getAtomCount()) return currentAtom;
            MolAtom atom = molecule.getAtom(currentAtom);
            if (atom.getAtno() == 118 && skipMulticenter){
                return skipToValidAtom(currentAtom);
            }
            else if (atom.isPseudo() && skipPseudoAtom){
                return skipToValidAtom(currentAtom);
            }
            else if (atom.getAtno() == 111 && skipLonePair){
                return skipToValidAtom(currentAtom);
            }
            else if (atom.getAtno() == 1 && skipExplicitH){
                return skipToValidAtom(currentAtom);
            }
            else return currentAtom;
        }

        public MolAtom nextAtom() {
            int atomToReturn = currentAtom;

            currentAtom = skipToValidAtom(currentAtom);
            return molecule.getAtom(atomToReturn);
        }

        public Object next() {
            return nextAtom();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Walks the bond slots around one atom: its own bonds at indices below atom.getBondCount(),
     * then any virtual bonds built for multicenter groups. Subclasses return either the bond or
     * its far atom.
     */
    public abstract class NeighbourIterator implements Iterator {
        protected MolAtom atom = null;
        protected int currentBond = 0;
        protected MolBond[] virtualBonds = new MolBond[0];


        public NeighbourIterator(MolAtom atom){
            skipCoordinateBonds = (bondOptions & SKIP_COORDINATE_BONDS) != 0;
            this.atom = atom;
            // Virtual bonds are built only when coordinate bonds are kept and multicenter atoms
            // are skipped. Otherwise the array stays empty and only the atom's own bonds are
            // visited.
            if (!skipCoordinateBonds && skipMulticenter) {
                computeVirtualBonds();
            }
            // Starting one below slot 0 lets slot 0 be tested, so the cursor ends on the first
            // accepted slot.
            int nextBondIndex = nextBondIndex(currentBond - 1);
            // if valid bond is in higher index that the current 0 put it
            if (nextBondIndex != currentBond) {
                currentBond = nextBondIndex;
            }
        }

        private int bondSlotCount() {
            return atom.getBondCount() + virtualBonds.length;
        }

        /**
         * Maps a slot index to a bond. With 3 own bonds and 2 virtual ones, slots 0-2 are
         * atom.getBond(0-2) and slots 3-4 are virtualBonds[0-1].
         */
        protected MolBond getBond(int bondindex) {
            if (bondindex < atom.getBondCount()) {
                return atom.getBond(bondindex);
            }
            else return virtualBonds[bondindex - atom.getBondCount()];
        }

        /**
         * Collects two kinds of type-9 bond. One runs from this atom to each coordinate-bond
         * ligand of its group's central atom, when findCentralAtom finds one. The other runs from
         * each atom of a ligand's multicenter group to this atom, for every coordinate bond whose
         * ligand has atno 118.
         */
        private void computeVirtualBonds() {
            ArrayList tmpBonds = new ArrayList();

            MolAtom centralAtom = findCentralAtom(atom);
            if (centralAtom != null) {
                for (int i = 0; i < centralAtom.getBondCount(); i++) {
                    if (centralAtom.getBond(i).isCoordinate()) {
                        MolAtom ligand = centralAtom.getBond(i).getOtherAtom(centralAtom);
                        tmpBonds.add(new MolBond(atom, ligand, 9));
                    }
                }
            }

            for (int i = 0; i < atom.getBondCount(); i++) {
                MolBond bond = atom.getBond(i);
                // only coordinate bonds contribute to this iterator's virtual bonds
                if (!bond.isCoordinate()) continue;
                MolAtom ligand = bond.getOtherAtom(atom);
                if (ligand.getAtno() == 118) {
                    MulticenterSgroup multicenterSgroup = molecule.findContainingMulticenterSgroup(ligand);
                    for (int i1 = 0; i1 < multicenterSgroup.getAtomCount(); i1++) {
                        tmpBonds.add(new MolBond(multicenterSgroup.getAtom(i1), atom, 9));
                    }
                }
            }
            // The array is filled once, before the constructor sets the cursor, so the slot count
            // stays fixed for the iterator's life.
            virtualBonds = new MolBond[tmpBonds.size()];
            tmpBonds.toArray(virtualBonds);
        }

        /**
         * Returns the central atom only when the smallest Sgroup holding the atom is a multicenter
         * group whose central atom exists and has at least one bond, and the group has no
         * non-coordinate bond. Otherwise it returns null, and computeVirtualBonds adds nothing
         * from this source.
         */
        private MolAtom findCentralAtom(MolAtom atom) {
            Sgroup sgroup = molecule.findSmallestSgroupContaining(atom);
            if (sgroup != null && sgroup.getType() == MulticenterSgroup.TYPE) {
                MulticenterSgroup multicenterSgroup = (MulticenterSgroup) sgroup;
                MolAtom centralAtom = multicenterSgroup.getCentralAtom();
                if (centralAtom != null) {
                    if (centralAtom.getBondCount() > 0 && !multicenterSgroup.hasNonCoordinateBond()) {
                        return centralAtom;
                    }
                }
            }
            return null;
        }

        public boolean hasNext() {
            return currentBond < bondSlotCount();
        }

        /**
         * Applies the same flag tests, in the same order, as AtomIterator.skipToValidAtom.
         */
        private boolean isSkippedAtom(final MolAtom atom) {
            if (atom.getAtno() == 118 && skipMulticenter) return true;
            else if (atom.isPseudo() && skipPseudoAtom) return true;
            else if (atom.getAtno() == 111 && skipLonePair) return true;
            else if (atom.getAtno() == 1 && skipExplicitH) return true;
            return false;
        }

        /**
         * Returns the next accepted slot after currentBond, or bondSlotCount() when none remains.
         * A non-coordinate bond is always accepted. A coordinate one is skipped when coordinate
         * bonds are skipped or either endpoint fails isSkippedAtom, so skipping the centre atom
         * itself drops all its coordinate bonds.
         */
        protected int nextBondIndex(int currentBond) {
            currentBond++;
            if (currentBond == bondSlotCount()) return currentBond;
            MolBond molBond = getBond(currentBond);
            if (molBond.isCoordinate()){
                if (skipCoordinateBonds
                        || isSkippedAtom(molBond.getOtherAtom(atom))
                        || isSkippedAtom(atom)
                        ) {
                    return nextBondIndex(currentBond);
                }
            }
            else return currentBond;
            return currentBond;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
