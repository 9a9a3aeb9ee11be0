package beldetia.struc.prop;

import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.Molecule;

/**
 * A property whose value is a document, written as the MRV record of its molecule.
 */
public class MDocumentProp extends MProp
{
    private static final long serialVersionUID = 1L;
    private MDocument value;

    /**
     * @param value the document
     */
    public MDocumentProp(MDocument value)
    {
        this.value = value;
    }

    /**
     * Writes the document's molecule as MRV text, whatever the format asked.
     * @param format unused
     * @param opt unused
     * @return the MRV text
     * @throws RuntimeException if the molecule cannot be written
     */
    public String convertToString(String format, int opt)
    {
        // The document is written through MMoleculeProp, so both properties give the same MRV
        // text. The cast throws ClassCastException if the main graph is not a Molecule.
        return new MMoleculeProp((Molecule)value.getMainMoleculeGraph())
            .convertToString(format, opt);
    }

    /**
     * @return the document
     */
    public Object getPropValue()
    {
        return value;
    }

    /**
     * @return "MDocument"
     */
    public String getPropType()
    {
        return "MDocument";
    }

    /**
     * @return a property that holds the same document object
     */
    public MProp cloneProp()
    {
        // Only the reference is copied. A change to the document shows through both properties.
        return new MDocumentProp(value);
    }
}
