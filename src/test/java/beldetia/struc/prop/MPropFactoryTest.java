/*
 * Exercises the factory that turns a type name and text, an XML Schema type name, or a plain Java
 * value into a typed property. The scalar tests cover the built-in names, structure text read into
 * a Molecule or an MDocument, and a fully qualified class name that parses the text itself. The
 * error test checks that each failure arrives as MolFormatException and which cause, if any, it
 * carries. The array tests cover a size limit and a separator, and the last test checks which
 * property type each kind of value is given.
 */
package beldetia.struc.prop;

import static org.junit.Assert.*;

import beldetia.formats.MolFormatException;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class MPropFactoryTest {
    /**
     * One molecule with a single sulfur atom at 2D position (1, 2) and a string property t whose
     * value is v; it is read both as a Molecule and as an MDocument.
     */
    private static final String MRV = "<MDocument><molecule><propertyList><property title=\"t\">"
        + "<scalar>v</scalar></property></propertyList><atomArray atomID=\"a1\" elementType=\"S\""
        + " x2=\"1\" y2=\"2\"/></molecule></MDocument>";

    @Test
    public void createScalarBuiltInsAndClasses() throws Exception {
        assertEquals("x y", MPropFactory.createScalar("string", "x y").getPropValue());
        // True in mixed case and 0 both parse as booleans, while yes is rejected, as the error
        // table shows.
        assertEquals(Boolean.TRUE, MPropFactory.createScalar("boolean", "True").getPropValue());
        assertEquals(Boolean.FALSE, MPropFactory.createScalar("boolean", "0").getPropValue());
        // A leading space before the number is tolerated.
        assertEquals(Integer.valueOf(-4), MPropFactory.createScalar("integer", " -4").getPropValue());
        assertEquals(Double.valueOf(2.5), MPropFactory.createScalar("double", "2.5").getPropValue());
        MProp p = MPropFactory.createScalar("Molecule", MRV);
        Molecule m = (Molecule) p.getPropValue();
        assertEquals("S", m.getAtom(0).getSymbol());
        assertEquals(2.0, m.getAtom(0).getLocation().y, 0);
        assertEquals("v", m.getProperty("t"));
        // Writing the property back as mrv text and parsing that text again keeps both the
        // property and the 2D dimension.
        Molecule back = (Molecule) MPropFactory.createScalar("Molecule",
            p.convertToString("mrv", 0)).getPropValue();
        assertEquals("v", back.getProperty("t"));
        assertEquals(2, back.getDim());
        p = MPropFactory.createScalar("MDocument", MRV);
        assertEquals("MDocument", p.getPropType());
        MDocument d = (MDocument) p.getPropValue();
        // The molecule inside the parsed document points back to that same document object.
        assertSame(d, ((Molecule) d.getMainMoleculeGraph()).getDocument());
        // A fully qualified class name selects that property class; the assertion expects the
        // first point stored for atom index 2 to have z equal to the last number, 3.
        p = MPropFactory.createScalar("beldetia.struc.prop.MHCoords3DProp", "2 1 1 2 3");
        assertEquals(3.0, ((MHCoords3DProp) p).getPoints(2)[0].z, 0);
    }

    @Test
    public void createScalarErrors() {
        // Each row holds a type, a text and the simple name of the expected cause, where null
        // means the MolFormatException must carry no cause: yes as a boolean, plain C as a
        // Molecule and an unknown element Q in a document fail without one, while a missing class,
        // MDocumentProp, StringBuilder, bad coordinates and MObjectProp each pass up a specific
        // cause.
        String[][] bad = {
            {"integer", "1.5", "NumberFormatException"},
            {"double", "x", "NumberFormatException"}, {"boolean", "yes", null},
            {"Molecule", "C", null},
            {"MDocument", "<MDocument><molecule><atomArray atomID=\"a1\" elementType=\"Q\"/>"
                + "</molecule></MDocument>", null},
            {"NoSuchProp", "1", "ClassNotFoundException"},
            {"beldetia.struc.prop.MDocumentProp", "1", "NoSuchMethodException"},
            {"java.lang.StringBuilder", "1", "ClassCastException"},
            {"beldetia.struc.prop.MHCoords3DProp", "1 x", "NumberFormatException"},
            {"beldetia.struc.prop.MObjectProp", "1", "RuntimeException"},
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                MPropFactory.createScalar(bad[i][0], bad[i][1]);
                // Reached only if no exception was thrown; the type name shows which row failed.
                fail(bad[i][0]);
            } catch (MolFormatException e) {
                Throwable c = e.getCause();
                // The row's type name is the assertion message, so a failure names the case that
                // broke.
                assertEquals(bad[i][0], bad[i][2], c == null ? null : c.getClass().getSimpleName());
            }
        }
    }

    @Test
    public void createArrayAndXSD() throws Exception {
        // A size of 2 keeps only the first two of the three values, with a comma as separator.
        assertArrayEquals(new int[] {1, 2}, (int[]) MPropFactory.createArray("integer", "1,2,3",
            2, ',').getPropValue());
        // Passing -1 for both size and separator reads any number of values split on whitespace,
        // the line break included, and ignores the outer spaces.
        assertArrayEquals(new double[] {1.5, 2, 3}, (double[]) MPropFactory.createArray(
            "double", " 1.5 2\n3 ", -1, -1).getPropValue(), 0);
        try {
            MPropFactory.createArray("NoSuchProp", "1", -1, -1);
            fail();
        } catch (MolFormatException e) {
            // expected
        }
        // The XSD name int maps to Integer, decimal to Double, and anyURI to a plain string.
        assertEquals(Integer.valueOf(7), MPropFactory.createScalarXSD("int", "7").getPropValue());
        assertEquals(Double.valueOf(7), MPropFactory.createScalarXSD("decimal", "7").getPropValue());
        assertEquals("7", MPropFactory.createScalarXSD("anyURI", "7").getPropValue());
        assertArrayEquals(new int[] {4, 5}, (int[]) MPropFactory.createArrayXSD("int", "4 5",
            -1, -1).getPropValue());
        try {
            // float is not accepted as an XSD array type, so a MolFormatException is expected.
            MPropFactory.createArrayXSD("float", "1", -1, -1);
            fail();
        } catch (MolFormatException e) {
            // expected
        }
    }

    @Test
    public void getMPropWrapsEachKind() {
        MProp s = new MStringProp("s");
        // A value that is already a property comes back as itself, not wrapped again.
        assertSame(s, MPropFactory.getMProp(s));
        // A map from an Integer atom index to point arrays is recognised as MHCoords3D, while a
        // map with a String key and a MolAtom both fall back to object.
        Map coords = new HashMap();
        coords.put(Integer.valueOf(0), new DPoint3[] {new DPoint3(1, 2, 3)});
        Object[] values = {"s", Boolean.TRUE, Integer.valueOf(1), Double.valueOf(1),
                           new Molecule(), coords, Collections.singletonMap("k", "v"),
                           new MolAtom(6)};
        String[] types = {"string", "boolean", "integer", "double", "Molecule", "MHCoords3D",
                          "object", "object"};
        for (int i = 0; i < values.length; i++) {
            MProp p = MPropFactory.getMProp(values[i]);
            assertEquals(types[i], p.getPropType());
            // The wrapped value must equal the value passed in.
            assertEquals(values[i], p.getPropValue());
        }
        assertArrayEquals(new int[] {1}, (int[]) MPropFactory.getMProp(new int[] {1})
            .getPropValue());
        assertArrayEquals(new double[] {1}, (double[]) MPropFactory.getMProp(new double[] {1})
            .getPropValue(), 0);
        MDocument d = new MDocument(new Molecule());
        // A document's own property holds the document itself.
        assertSame(d, d.getMProp().getPropValue());
    }
}
