package beldetia.marvin.util;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Provides utility functions for set handling.
 * Atom/bond sets and their colors are merged or copied between documents.
  */
public class ColorSetUtil {

	/** Checks if there is a proper way to merge bond sets of two molecules.
	  * There is no problem if both documents don't have any colored atoms/bonds
	  * (atom(bond)SetSize=0). If either of them does not have colored atoms/bonds,
	  * and colorMode is set to no color (2), d1 can be merged with d2, or vica versa.
	  *
	  * @return true if chemStrucs are set to no color mode, and one of them does not have
	  * any set entries, or none of them has set entries.
        */
	private static boolean isBondSetMergeable(MDocument d1, MDocument d2) {
		// Bond sets count as mergeable when neither document has any set, or when exactly one has
		// sets and its set 0 uses color mode 2.
		boolean merge1 = false;
		boolean merge2 = false;
		if (d1.getBondSetSize() != 0) {
			merge1 = (d1.getBondSetColorMode(0) == 2 &&
				d2.getBondSetSize() == 0);
		}
		if (d2.getBondSetSize() != 0) {
			merge2 = (d2.getBondSetColorMode(0) == 2 &&
				d1.getBondSetSize() == 0);
		}
		return ((d1.getBondSetSize() == 0 && d2.getBondSetSize() == 0) || merge1 || merge2);
	}

   /** Merges 2 molecule sets */
   public static void mergeSets(MDocument d1, MDocument d2) {
      // Atom sets are merged first and bond sets second. The two passes share no state, so the
      // order carries no meaning.
      mergeAtomSets(d1, d2);
      mergeBondSets(d1, d2);
   }
   
	/** Merges d1's bond sets into the set collection of d2. */
	private static void mergeBondSets(MDocument d1, MDocument d2)  {
		MoleculeGraph mol1 = d1.getMainMoleculeGraph();
		MoleculeGraph mol2 = d2.getMainMoleculeGraph();

		// The sts array maps a d1 set sequence to its d2 sequence, with -1 meaning not yet mapped.
		// Set sequences are assumed to lie in 0..63, because a larger one overflows these arrays.
		int[] sts = new int[64];
		for (int i=0; i<sts.length; i++) {
			sts[i] = -1;
		}

		boolean[] used = new boolean[64];
		int start = 0;

		// Every sequence already used by d2's bonds is marked, so that new sets never reuse one of
		// them.
		for (int i=0; i<mol2.getBondCount(); i++) {
			int seq = mol2.getBond(i).getSetSeq();
			if (seq >= 0) {
				used[seq] = true;
			}
		}
		// Sequence 0 is never handed out as a new set.
		used[0] = true; // reserved for NO_COLOR set type

		for (int i=0; i<mol1.getBondCount(); i++) {
			int seq = mol1.getBond(i).getSetSeq();
			/* if it has a set */
			if (seq >= 0) {
				/* this set is not mapped yet */
				if (sts[seq] == -1) {
					/* a set is automatically created when color mode is set to */
					/* the non default. so look for the set in d2 to avoid having */
					/* many identical sets. */

					for (int k = 0; k < d2.getBondSetSize() && sts[seq] == -1; k++) {
						// This reuses an existing d2 set with equal RGB and thickness, so equal
						// sets are not duplicated. The bond is renumbered right away.
						if (d2.getBondSetRGB(k) == d1.getBondSetRGB(seq) &&
							 d2.getBondSetThickness(k) == d1.getBondSetThickness(seq)) {
							sts[seq] = k;
							mol1.getBond(i).setSetSeq(k);
						}
					}
					/* if this seq is set to NO_COLOR in d1, and d2 is mergeable */
					/* then set this seq to use the first set of d2, always there */
					/* even if getBondSetSize()==0 */
					if ((seq==0) && isBondSetMergeable(d1, d2)) {
						// Only sts is updated here. The bond keeps sequence 0, which matches d2's
						// set 0.
						sts[0] = 0;
					}
					if (sts[seq] == -1) {
						int ns = -1;
						// The scan starts at the last allocated slot, because lower free slots
						// were already passed. When all 63 slots are taken, ns stays -1, the bond
						// keeps its old sequence and sts stays -1, so the next bond of that set
						// retries.
						for (int k = start; k <= 63 && ns < 0; k++) {
							if (!used[k]) {
								ns = k;
							}
						}
						if (ns > 0 && ns <= 63) {
							used[ns] = true;
							/* create a new set */
							if (d1.getBondSetSize() == 0) {
								d2.setBondSetColorMode(ns, 1);
							} else {
								d2.setBondSetColorMode(ns, d1.getBondSetColorMode(seq));
							}
							// RGB is copied only for mode 1; for other modes d2 keeps whatever RGB
							// the slot already had.
							if (d1.getBondSetColorMode(seq) == 1) {
								d2.setBondSetRGB(ns, d1.getBondSetRGB(seq));
							}
							d2.setBondSetThickness(ns, d1.getBondSetThickness(seq));
							mol1.getBond(i).setSetSeq(ns);
							// Setting start to ns is safe because ns is now used, so the next scan
							// simply skips it.
							start = ns;
							sts[seq] = ns;
						}
					}
				} else {
					/* already used this set, so mark the bond too */
					mol1.getBond(i).setSetSeq(sts[seq]);
				}
			}
		}
	}
	
	/** Checks whether two atom sets have the same color and font.
	 */
	private static boolean isAtomSetEqual(MDocument d1, MDocument d2, int s1, int s2) {
		boolean sameFont = false;
		// Two null fonts count as equal. A null d2 font against a non-null d1 font goes through
		// equals, which yields false for a null argument.
		if (d1.getAtomSetFont(s1) == null) {
			if (d2.getAtomSetFont(s2) == null) {
				sameFont = true;
			}
		} else {
			sameFont = d1.getAtomSetFont(s1).equals(d2.getAtomSetFont(s2));
		}
		return (d1.getAtomSetRGB(s1) == d2.getAtomSetRGB(s2) && sameFont);
	}
	
	/** Checks if there is a proper way to merge atom sets of two molecules.
	  * There is no problem if both documents don't have any colored atoms/bonds
	  * (atom(bond)SetSize=0). If either of them does not have colored atoms/bonds,
	  * and colorMode is set to no color (2), d1 can be merged with d2, or vica versa.
	  *
	  * @return true if chemStrucs are set to no color mode, and one of them does not have
	  * any set entries, or none of them has set entries.
	  */
	private static boolean isAtomSetMergeable(MDocument d1, MDocument d2)
	{
			// This applies the same rule as isBondSetMergeable, but to atom sets.
			boolean merge1 = false;
			boolean merge2 = false;
			if (d1.getAtomSetSize() != 0) {
				merge1 = (d1.getAtomSetColorMode(0) == 2 &&
						  d2.getAtomSetSize() == 0);
			}
			if (d2.getAtomSetSize() != 0) {
				merge2 = (d2.getAtomSetColorMode(0) == 2 &&
						  d1.getAtomSetSize() == 0);
			}
			return ((d1.getAtomSetSize() == 0 && d2.getAtomSetSize() == 0) ||
					 merge1 || merge2);
	}
   
	/** Merges d1's atom sets into the set collection of d2. */
	private static void mergeAtomSets(MDocument d1, MDocument d2)
	{
		MoleculeGraph mol1 = d1.getMainMoleculeGraph();
		MoleculeGraph mol2 = d2.getMainMoleculeGraph();

		/* if set is not yet initialized in the molecule then don't merge */
		if (!d2.isAtomSetColorModeSet()) {
			return;
		}

		// The layout matches mergeBondSets: sts maps d1 sequences to d2 sequences, and used marks
		// taken d2 slots within 0..63.
		int[] sts = new int[64];
		for (int i=0; i<sts.length; i++) {
			sts[i] = -1;
		}

		boolean[] used = new boolean[64];
		int start = 0;

		for (int i=0; i<mol2.getAtomCount(); i++) {
			int seq = mol2.getAtom(i).getSetSeq();
			if (seq >= 0) {
				used[seq] = true;
			}
		}
		used[0] = true;  // reserved for NO_COLOR set type

		for (int i=0; i<mol1.getAtomCount(); i++) {
			int seq = mol1.getAtom(i).getSetSeq();
			/* if it has a set */
			if (seq >= 0) {
				/* this set is not mapped yet */
				if (sts[seq] == -1) {
					/* a set is automatically created when color mode is set to */
					/* the non default. so look for the set in d2 to avoid having */
					/* many identical sets. */

					for (int k = 0; k < d2.getAtomSetSize() && sts[seq] == -1; k++) {
						// The argument order is (d2, d1, k, seq), so k indexes d2 and seq indexes
						// d1.
						if (isAtomSetEqual(d2,d1,k,seq)) {
							sts[seq] = k;
							mol1.getAtom(i).setSetSeq(k);
						}
					}
					/* if this seq is set to NO_COLOR in d1, and d2 is mergeable */
					/* then set this seq to use the first set of d2, always there */
					/* even if getSetSize()==0 */
					if ((seq==0) && isAtomSetMergeable(d1, d2)) {
						sts[0] = 0;
					}
					if (sts[seq] == -1) {
						int ns = -1;
						// When no free slot remains in start..63, the atom is left with its d1
						// sequence and the set stays unmapped.
						for (int k = start; k <= 63 && ns < 0; k++) {
							if (!used[k]) {
								ns = k;
							}
						}
						if (ns > 0 && ns <= 63) {
							used[ns] = true;
							/* create a new set */
							if (d1.getAtomSetSize() == 0) {
								d2.setAtomSetColorMode(ns, 1);
							} else {
								d2.setAtomSetColorMode(ns, d1.getAtomSetColorMode(seq));
							}
							if (d1.getAtomSetColorMode(seq) == 1) {
								d2.setAtomSetRGB(ns, d1.getAtomSetRGB(seq));
							}
							d2.setAtomSetFont(ns, d1.getAtomSetFont(seq));
							mol1.getAtom(i).setSetSeq(ns);
							start = ns;
							sts[seq] = ns;
						}
					}
				} else {
					/* already used this set, so mark the atom too */
					mol1.getAtom(i).setSetSeq(sts[seq]);
				}
			}
		}
	}

	/**
	 * Function to copy the sets and set color of d2 into the document of d1
	 */
	public static void copySets(MDocument d1, MDocument d2) {
		if (d2 != null) {
			MoleculeGraph mol2 = d2.getMainMoleculeGraph(); 
			
			for (int i=0; i<mol2.getAtomCount(); i++) {
				int seq = mol2.getAtom(i).getSetSeq();
				/* if set is used in the molecule */
				if (seq >= 0) {	
					d1.setAtomSetColorMode(seq, d2.getAtomSetColorMode(seq));
					// RGB is copied only for mode 1, so d1 keeps its own RGB for slots in other
					// modes.
					if (d2.getAtomSetColorMode(seq) == 1) {
						d1.setAtomSetRGB(seq, d2.getAtomSetRGB(seq));
					}
					d1.setAtomSetFont(seq, d2.getAtomSetFont(seq));
				}
			}
			for (int i=0; i<mol2.getBondCount(); i++) {
				int seq = mol2.getBond(i).getSetSeq();
				/* if set is used in the molecule */
				if (seq >= 0) {	
					d1.setBondSetColorMode(seq, d2.getBondSetColorMode(seq));
					if (d2.getBondSetColorMode(seq) == 1) {
						d1.setBondSetRGB(seq, d2.getBondSetRGB(seq));
					}
					d1.setBondSetThickness(seq, d2.getBondSetThickness(seq));
				}
			}
		}
	}
	
	/**
	 * Copies the default setting color into a molecule
	 */
	public static void copyDefaultSetColor(MDocument d1, Molecule mol2) {
		// This copies only set 0, the default set, from d1 into the document of mol2. When mol2
		// has no document, a new MDocument is created for it.
		if (mol2 == null) {
			return;
		}
		MDocument d2 = mol2.getDocument();
		if (d2 == null) {
			d2 = new MDocument(mol2);
		}
	
		if (d1 != null) {
			// The bond defaults are copied only when d1's atom color mode is set; there is no
			// separate check for bonds.
			if (d1.isAtomSetColorModeSet()) {
				d2.setAtomSetColorMode(0, d1.getAtomSetColorMode(0));
				if (d1.getAtomSetColorMode(0) == 1) {
					d2.setAtomSetRGB(0, d1.getAtomSetRGB(0));
				}
				d2.setAtomSetFont(0, d1.getAtomSetFont(0));
				d2.setBondSetColorMode(0, d1.getBondSetColorMode(0));
				if (d1.getBondSetColorMode(0) == 1) {
					d2.setBondSetRGB(0, d1.getBondSetRGB(0));
				}
				d2.setBondSetThickness(0, d1.getBondSetThickness(0));
			}
		}
	}
}
