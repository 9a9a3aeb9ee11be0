package beldetia.util;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class contains static functions to aid displaying a substructure hit.
 * They can be accessed programmatically.
 */
public class HitDisplayUtil {
    /**
     * Bit pattern 63; bonds with this set sequence are reset to set 0 after coloring.
     */
    public static final int SEQ_RESTORE = (1 << 6) - 1;

    public static final String PROP_ALIGNHIT = "alignHit";

    /**
     * An integer array is calculated out of the hit information.
     * This array is an index array, the length of the array
     * is equal to the size of the pattern molecule. If a pattern
     * atom matched with an atom of the target molecule, then the
     * value at its position will be the index of the atom of the
     * target molecule.
     */
    private static int[] computeAtomMapping(Molecule pattern, Molecule hit) {
        // Unmatched pattern atoms get -1.
        int[] mapping = new int[pattern.getAtomCount()];
        Arrays.fill(mapping, -1);
        // Atoms whose alignHit property is at least 0 give the pattern atom index they matched; a
        // pattern index out of range throws ArrayIndexOutOfBoundsException.
        for (int i = hit.getAtomCount() - 1; i >= 0; i--) {
            int k = hit.getAtom(i).getQPropAsInt(PROP_ALIGNHIT);
            if (k > -1) {
                mapping[k] = i;
            }
        }
        return mapping;
    }

    /**
     * Creates an atom mapping according to the hit (@see computeAtomMapping(Molecule, Molecule))
     * and transforms hit by calling getScaffoldOrientatedHit(Molecule,Molecule,int[])
     */
    public static Molecule getScaffoldOrientatedHit(Molecule query, Molecule hit) {
        // Without a query there is nothing to align to, and the hit is returned unchanged.
        if (query == null) {
            return hit;
        }

        return getScaffoldOrientatedHit(query, hit, computeAtomMapping(query, hit));
    }

    /**
     * Orientates the target molecule, thus meaning superpose
     * the matching atom pairs.
     * @param pattern Molecule is the query molecule
     * @param hit Molecule is the target molecule, will be modified
     * @param atommapping int[] mapping is the atom-pair array.
     *          @see computeAtomMapping
     * @return Molecule - the orientated, transformed target molecule
     */
    public static Molecule getScaffoldOrientatedHit(Molecule pattern, Molecule hit, int[] atommapping) {
        // The hit is rotated in place and the same instance is returned.
        if (atommapping != null) {
            MolAligner a = new MolAligner();
            a.setPatternMolecule(pattern);
            a.setTargetMolecule(hit);

            a.rotate(a.calculate(atommapping));
        }
        return hit;
    }

    /**
     * Calculates atom mapping @see computeAtomMapping(Molecule,Molecule)
     * and colors the hit molecule @see color(Molecule,Molecule,int[],HitColoringAndAlignmentOptions)
     */
    public static void color(Molecule pattern, Molecule hit, HitColoringAndAlignmentOptions options) {
        if (pattern != null) {
            color(pattern, hit, computeAtomMapping(pattern, hit), options);
        }
    }

    /**
     * Colors the part of the hit molecule which corresponds to the pattern.
     * Mapped atoms get the hit color; the other atoms get the non-hit color.
     * Bonds not belonging to the hit get the non-hit color
     * (the 3D non-hit color for 3D molecules).
     * @see HitColoringAndAlignmentOptions
     */
    public static void color(Molecule pattern, Molecule hit, int[] atommapping, HitColoringAndAlignmentOptions options) {

        if (!options.coloring) {
            return;
        }

        int mapsize = atommapping.length;
        // Sgroup expansion states are saved so the molecule's display state can be restored after
        // coloring.
        int[] expanded = new int[hit.getSgroupCount()];

        for (int i = 0; i < expanded.length; i++) {
            expanded[i] = hit.getSgroup(i).getXState();
        }

        // Expansion makes the atoms inside superatoms addressable for coloring.
        hit.expandSgroups();

        // set 0 holds non-hit atoms, set 1 holds hit atoms
        MolAtom atom;
        MDocument doc = new MDocument(hit);

        doc.setAtomSetRGB(0, options.nonHitColor.getRGB());
        doc.setAtomSetRGB(1, options.hitColor.getRGB());
        // for 3D molecules the non-hit color should be the nonHit3DColor
        doc.setBondSetRGB(1, hit.getDim() == 3 ? options.nonHitColor3D.getRGB() : options.nonHitColor.getRGB());

        // puts the query matching atoms into set 1
        for (int i = 0; i < mapsize; ++i) {
            // Negative entries mean the pattern atom has no match.
            if (atommapping[i] >= 0) {
                atom = hit.getAtom(atommapping[i]);
                atom.setSetSeq(1);

                // if atom is in a superatom brackets, color it, too
                for (int k = 0; k < expanded.length; ++k) {
                    Sgroup sg = hit.getSgroup(k);
                    if (sg instanceof SuperatomSgroup) {
                        if (sg.hasAtom(atom)) {
                            ((SuperatomSgroup)sg).getSuperAtom().setSetSeq(1);
                        }
                    }
                }
            }
        }

        ArrayList nonHitBonds = getNonHitBonds(pattern, hit, atommapping);
        for (int i = 0; i < nonHitBonds.size(); ++i) {
            int bondseq = ((MolBond) nonHitBonds.get(i)).getSetSeq();
            // Only bonds still in the default set are moved, so bonds in other sets keep their
            // sets.
            if (bondseq == 0) {
                ((MolBond) nonHitBonds.get(i)).setSetSeq(1);
            }
        }

        // reset bonds marked for restoring to the default set
        for (int i = 0; i < hit.getBondCount(); ++i) {
            MolBond bond = hit.getBond(i);
            int bondseq = bond.getSetSeq();

            if (bondseq == SEQ_RESTORE) {
                bond.setSetSeq(0);
            }
        }

        // Restoring the saved states relies on sgroup order and count being unchanged by
        // expansion.
        for (int i = 0; i < expanded.length; i++) {
            hit.getSgroup(i).setXState(expanded[i]);
        }

    }


    /**
     * Retrieves all the bonds of a hit molecule which do not correspond to the pattern
     * @param pattern Molecule the query molecule
     * @param hit Molecule  the hit molecule
     * @param atommapping int[] the atom mapping, result of
     * @see computeAtomMapping
     *
     * @return ArrayList the non-hit bonds
     */
    protected static ArrayList getNonHitBonds(Molecule pattern, Molecule hit, int[] atommapping) {

        ArrayList nonQueryBonds = new ArrayList();

        final int nbonds = hit.getBondCount();
        final int patternatoms = pattern.getAtomCount();

        for (int i = 0; i < nbonds; i++) {
            MolBond b = hit.getBond(i);
            int atomid1 = hit.indexOf(b.getAtom1());
            int atomid2 = hit.indexOf(b.getAtom2());

            // get the id of the atom a and atom b in the pattern
            int a = ArrayTools.indexInArray(atommapping, atomid1) % patternatoms;
            int c = ArrayTools.indexInArray(atommapping, atomid2) % patternatoms;
            int[][] patternbtab = pattern.getBtab();

            // if both atoms are mapped and the bond exists in the pattern,
            // the bond isn't a nonhit bond, next
            if (!(a == -1 || c == -1 || patternbtab[a][c] == -1)) {
                // Bonds with both ends mapped that also exist in the pattern are hit bonds.
                continue;
            }

            // if a is mapped
            if (a != -1) {
                // if a hasn't matching query neigh, b isn't a substructure bond
                if (!hasMappedNeighbor(pattern, a, atommapping)) {
                    continue;
                }
            }

            // if c is mapped
            if (c != -1) {
                // if c hasn't matching query neigh, b isn't a substructure bond
                if (!hasMappedNeighbor(pattern, c, atommapping)) {
                    continue;
                }
            }

            nonQueryBonds.add(b);
        }
        return nonQueryBonds;
    }

    /**
    * Whether the atom has matched neighbour or not
    * @param qr the query molecule
    * @param qratomid the id of the query atom
    * @param atommaps the atom map
    *
    * @return boolean true if at least one neighbour of the atom
    * maps to the query
    */
   private static boolean hasMappedNeighbor(Molecule qr, int qratomid,
                                            int[] atommaps) {
       MolAtom a = qr.getAtom(qratomid);
       int d = a.getBondCount();
       for (int k = 0; k < d; k++) {
           // Checks neighbours of the pattern atom through the mapping; a mapping entry of 0 also
           // counts as mapped.
           int i = atommaps[qr.indexOf(a.getLigand(k))];
           if (i >= 0) {
               return true;
           }
       }
       return false;
   }

   /**
    * Prepares the <code>MolAligner</code> for <code>hit</code>.
    * It cleans the query and the target in 2D if they have no coordinates.
    * @param query Molecule
    * @param hit Molecule
    * @return MolAligner
    */
   static MolAligner prepareAligner(Molecule query, Molecule hit) {
      // Molecules without coordinates are cleaned in 2D first, because alignment needs
      // coordinates; both inputs are modified.
      if (hit.getDim() == 0) {
         hit.clean(2, null);
      }
      if (query.getDim() == 0) {
         query.clean(2, null);
      }
      MolAligner aligner = new MolAligner();
      aligner.setPatternMolecule(query);
      aligner.setTargetMolecule(hit);
      return aligner;
   }

}
