package beldetia.struc;

import java.io.Serializable;

/**
 * A typed property of a molecule or a document.
 */
public abstract class MProp implements Serializable, Cloneable {
    /**
     * Fixed so that serialized properties still read back after the class is recompiled with
     * compatible fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The change count of the graph whose coordinates the value depends on, 0 if none.
     */
    private long grinvCC;

    /**
     * Makes the value depend on the coordinates of a graph.
     * @param grinvCC the graph's change count, see MoleculeGraph.getGrinvCC()
     */
    public void setCoordDependent(long grinvCC) {
        // Stored as given. 0 is read as "does not depend on coordinates", so a count of 0 cannot
        // mark a dependence.
        this.grinvCC = grinvCC;
    }

    /**
     * Gets the change count given to setCoordDependent.
     * @return the change count, 0 if the value does not depend on coordinates
     */
    public long getGrinvCC() {
        return grinvCC;
    }

    /**
     * Gets the value.
     * @return the value
     */
    public abstract Object getPropValue();

    /**
     * Gets the type name, such as "string" or "double".
     * @return the type name
     */
    public abstract String getPropType();

    /**
     * Converts the value to text.
     * @param format the format of the document the text goes into
     * @param opt format options
     * @return the value as text
     */
    public abstract String convertToString(String format, int opt);

    /**
     * Makes a copy of this property.
     * @return the copy
     */
    public abstract MProp cloneProp();
}
