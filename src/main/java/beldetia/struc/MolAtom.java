package beldetia.struc;

import java.util.HashMap;
import java.util.Map;

/**
 * An atom: an element number, a location and the bonds that join it to its ligands.
 */
public class MolAtom extends CNode {
    /**
     * Atomic number of a pseudo atom, which has no element symbol.
     */
    public static final int PSEUDO = 128;

    /**
     * The leading space puts an unused entry at index 0, so the index equals the atomic number:
     * "C" is 6 and "Cl" is 17. The table ends at 118, so PSEUDO (128) has no entry.
     */
    private static final String[] SYMBOLS = (" H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca"
        + " Sc Ti V Cr Mn Fe Co Ni Cu Zn Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In"
        + " Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd Tb Dy Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt"
        + " Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm Md No Lr Rf Db Sg Bh"
        + " Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og").split(" ");

    private int atno;
    private double x, y, z;
    private int setSeq;
    private Map qProps;

    /**
     * Creates an atom at the origin.
     * @param atno the atomic number
     */
    public MolAtom(int atno) {
        this.atno = atno;
    }

    /**
     * Gets the atomic number of an element symbol.
     * @param symbol the symbol, such as "C" or "Cl"
     * @return the atomic number, -1 for an unknown symbol
     */
    public static int numOf(String symbol) {
        // Starts at 1 so that the unused entry 0 never matches. Matching is case sensitive, so
        // "CL" gives -1.
        for (int i = 1; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equals(symbol)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the element symbol.
     * @return the symbol, null if the atom has none (a pseudo atom)
     */
    public String getSymbol() {
        // Atomic numbers of 0 or less, or past the table, PSEUDO included, give null.
        return atno > 0 && atno < SYMBOLS.length ? SYMBOLS[atno] : null;
    }

    /**
     * @return the atomic number
     */
    public int getAtno() {
        return atno;
    }

    /**
     * @return whether this is a pseudo atom
     */
    public boolean isPseudo() {
        return atno == PSEUDO;
    }

    /**
     * @return the graph that holds this atom, null if none
     */
    public MoleculeGraph getParent() {
        return (MoleculeGraph) parentGraph;
    }

    /**
     * @return the number of bonds
     */
    public int getBondCount() {
        return edges.size();
    }

    /**
     * @param i the bond index
     * @return the bond
     */
    public MolBond getBond(int i) {
        return (MolBond) edges.get(i);
    }

    /**
     * @param i the bond index
     * @return the atom at the other end of bond i
     */
    public MolAtom getLigand(int i) {
        // The ligand order follows the atom's bond order.
        return getBond(i).getOtherAtom(this);
    }

    /**
     * @return the atom set sequence, 0 for the default set
     */
    public int getSetSeq() {
        return setSeq;
    }

    /**
     * @param seq the atom set sequence
     */
    public void setSetSeq(int seq) {
        setSeq = seq;
    }

    /**
     * @return a copy of the location
     */
    public DPoint3 getLocation() {
        // Returns a copy, so changing it does not move the atom. Write it back with setLocation.
        return new DPoint3(x, y, z);
    }

    /**
     * @param p the new location
     */
    public void setLocation(DPoint3 p) {
        // The coordinates are copied, so the caller may reuse p.
        x = p.x;
        y = p.y;
        z = p.z;
    }

    /**
     * Gets an integer query property, such as the one a search writes on the atoms of a hit.
     * @param name the property name
     * @return the value, -1 if the atom has none
     */
    public int getQPropAsInt(String name) {
        // A stored -1 reads the same as no value. Values are always Integer, since setQProp is the
        // only writer.
        Integer v = qProps == null ? null : (Integer) qProps.get(name);
        return v == null ? -1 : v.intValue();
    }

    /**
     * Sets an integer query property.
     * @param name the property name
     * @param value the value
     */
    public void setQProp(String name, int value) {
        // The map is made on the first write, so atoms without query properties carry none.
        if (qProps == null) {
            qProps = new HashMap();
        }
        qProps.put(name, new Integer(value));
    }
}
