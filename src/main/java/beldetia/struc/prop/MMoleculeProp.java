package beldetia.struc.prop;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A property whose value is a molecule, written as an MRV record.
 */
public class MMoleculeProp extends MProp
{
    private static final long serialVersionUID = 1L;
    private Molecule value;

    /**
     * @param value the molecule
     */
    public MMoleculeProp(Molecule value)
    {
        this.value = value;
    }

    /**
     * @param s MRV text; its first record is read
     * @throws MolFormatException if the text holds no record or the first one is broken
     */
    public MMoleculeProp(String s)
        throws MolFormatException
    {
        // The cast throws ClassCastException if the first record's main graph is not a Molecule.
        value = (Molecule)MDocument.parseMRV(s).getMainMoleculeGraph();
    }

    /**
     * Writes the molecule as MRV text, whatever the format asked.
     * @param format unused
     * @param opt unused
     * @return the MRV text
     * @throws RuntimeException if the molecule cannot be written
     */
    public String convertToString(String format, int opt)
    {
        // The exporter writes into this buffer in memory, so no file or stream outside is touched.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            MolExporter me = new MolExporter(bs);
            me.write(value);
            // The exporter is closed before the buffer is read, so everything it wrote is in bs.
            me.close();
        } catch (IOException e) {
            // convertToString declares no checked exception, so the IOException is wrapped
            // unchecked with its cause kept.
            throw new RuntimeException("Molecule cannot be exported: " + e.getMessage(), e);
        }
        // The bytes are decoded as UTF-8. Non-ASCII text comes out right only when the exporter
        // wrote that encoding.
        return new String(bs.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * @return the molecule
     */
    public Object getPropValue()
    {
        return value;
    }

    /**
     * @return "Molecule"
     */
    public String getPropType()
    {
        return "Molecule";
    }

    /**
     * @return a property that holds the same molecule object
     */
    public MProp cloneProp()
    {
        // Only the reference is copied. Editing the molecule changes both properties.
        return new MMoleculeProp(value);
    }
}
