package beldetia.struc;

import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A molecule: atoms, bonds, Sgroups, string properties and the document that shows it.
 */
public class Molecule extends MoleculeGraph {
    /**
     * Keeps insertion order. Setting a key that is already present keeps its place, while removing
     * it and setting it again moves it last.
     */
    private Map properties = new LinkedHashMap();
    private ArrayList sgroups = new ArrayList();
    /** The document of this molecule, null if none. */
    MDocument document;

    /**
     * @param key the property name
     * @return the property value, null if not set
     */
    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    /**
     * Sets a property; null removes it.
     * @param key the property name
     * @param value the value
     */
    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /**
     * @return the property names, in the order they were set
     */
    public String[] getPropertyKeys() {
        return (String[]) properties.keySet().toArray(new String[0]);
    }

    /**
     * @return the document of this molecule, null if none
     */
    public MDocument getDocument() {
        return document;
    }

    /**
     * Adds an Sgroup.
     * @param sg the group
     */
    public void addSgroup(Sgroup sg) {
        // There is no duplicate check. The list order is the order the find methods search in.
        sgroups.add(sg);
    }

    /**
     * @return the number of Sgroups
     */
    public int getSgroupCount() {
        return sgroups.size();
    }

    /**
     * @param i the group index
     * @return the group
     */
    public Sgroup getSgroup(int i) {
        return (Sgroup) sgroups.get(i);
    }

    /**
     * Puts every Sgroup into its expanded state.
     */
    public void expandSgroups() {
        for (int i = 0; i < sgroups.size(); i++) {
            getSgroup(i).setXState(Sgroup.XSTATE_X);
        }
    }

    /**
     * @param a an atom
     * @return of the Sgroups that hold the atom, the one with fewest atoms, or null
     */
    public Sgroup findSmallestSgroupContaining(MolAtom a) {
        Sgroup found = null;
        for (int i = 0; i < sgroups.size(); i++) {
            Sgroup sg = getSgroup(i);
            // The strict less-than means that among groups of equal size, the first one added
            // wins.
            if (sg.hasAtom(a) && (found == null || sg.getAtomCount() < found.getAtomCount())) {
                found = sg;
            }
        }
        return found;
    }

    /**
     * @param a an atom
     * @return the multicenter Sgroup whose central atom is the atom or whose atoms hold it, or
     * null
     */
    public MulticenterSgroup findContainingMulticenterSgroup(MolAtom a) {
        for (int i = 0; i < sgroups.size(); i++) {
            if (getSgroup(i) instanceof MulticenterSgroup) {
                MulticenterSgroup sg = (MulticenterSgroup) getSgroup(i);
                // Returns the first match in list order.
                if (sg.getCentralAtom() == a || sg.hasAtom(a)) {
                    return sg;
                }
            }
        }
        return null;
    }

    /**
     * Places the atoms in 2D. This is a plain stand-in for a layout engine: the atoms go on a
     * regular polygon with sides of 1.54, whatever their bonds, and the dimension is set.
     * @param dim the dimension to set
     * @param options layout options, unused by this stand-in
     */
    public void clean(int dim, String options) {
        int n = getAtomCount();
        // The radius puts neighbouring atoms 1.54 apart, since the chord is 2r sin(pi/n). For n =
        // 2, r = 0.77; for n = 6, r = 1.54. A single atom sits at the origin, and with no atoms
        // nothing is placed.
        double r = n > 1 ? 1.54 / (2 * Math.sin(Math.PI / n)) : 0;
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            // z is set to 0 even when dim is 3. Bonds and the change count are not touched.
            getAtom(i).setLocation(new DPoint3(r * Math.cos(a), r * Math.sin(a), 0));
        }
        setDim(dim);
    }
}
