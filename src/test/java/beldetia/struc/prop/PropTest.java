/*
 * Checks the concrete property classes: double and integer arrays, the general object wrapper, and
 * per-atom 3D conformer coordinates. Each test parses text where the class supports it and
 * converts back to text. It then makes a clone that must not share mutable data with the original
 * and passes the property through Java serialization with roundTrip.
 */
package beldetia.struc.prop;

import static org.junit.Assert.*;

import beldetia.formats.MolFormatException;
import beldetia.struc.*;

import java.io.*;
import java.util.*;

import org.junit.Test;

public class PropTest {

    /**
     * Writes the property to an in-memory stream and reads it back, so a test sees only what
     * serialization keeps; the stream is closed first so every byte has been written before
     * toByteArray.
     */
    private static MProp roundTrip(MProp p) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(bo);
        o.writeObject(p);
        o.close();
        return (MProp) new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
    }

    /**
     * Returns the numbers 0 to n-1, one per line, so the value at index i is i; range(20)
     * therefore ends in 19.
     */
    private static String range(int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append(i).append('\n');
        }
        return sb.toString();
    }

    // parse (growing past 16 values, a known size, another separator, a bad number), text,
    // an independent clone and a serialization round trip
    @Test
    public void doubleArray() throws Exception {
        // A tab and a space both act as separators, and exponent notation is read, so -3e1 gives
        // -30.
        MDoubleArrayProp p = new MDoubleArrayProp("1.5\t2 -3e1", -1, -1);
        assertArrayEquals(new double[] {1.5, 2, -30}, p.getDoubleArray(), 0);
        // The text form joins values with single spaces and writes whole numbers with .0.
        assertEquals("1.5 2.0 -30.0", p.convertToString("mrv", 0));
        assertEquals(19, new MDoubleArrayProp(range(20), -1, -1).getDoubleArray()[19], 0);
        // A size of 2 stops after two values and ignores the third.
        assertArrayEquals(new double[] {4, 5}, new MDoubleArrayProp("4 5 6", 2, -1).getDoubleArray(), 0);
        assertArrayEquals(new double[] {1, 2.5}, new MDoubleArrayProp("1,2.5", -1, ',').getDoubleArray(), 0);
        try {
            new MDoubleArrayProp("1 x", -1, -1);
            fail();
        } catch (MolFormatException e) {
        }
        MDoubleArrayProp c = (MDoubleArrayProp) p.clone();
        // Changing the original's array after cloning leaves the clone at 1.5, so the clone holds
        // its own array.
        p.getDoubleArray()[0] = 9;
        assertEquals(1.5, c.getDoubleArray()[0], 0);
        // The value given to setCoordDependent is read back through getGrinvCC, and it must
        // survive serialization.
        c.setCoordDependent(7);
        MDoubleArrayProp r = (MDoubleArrayProp) roundTrip(c);
        assertArrayEquals(c.getDoubleArray(), r.getDoubleArray(), 0);
        assertEquals(7, r.getGrinvCC());
    }

    // the same for integers
    @Test
    public void integerArray() throws Exception {
        // Seventeen values are read from 17 lines, and the one at index 16 is 16.
        MIntegerArrayProp p = new MIntegerArrayProp(range(17), -1, -1);
        assertEquals(17, p.getPropArraySize());
        assertEquals(16, p.getIntArray()[16]);
        // A semicolon as separator with size 2 keeps 4 and 5.
        assertArrayEquals(new int[] {4, 5}, new MIntegerArrayProp("4;5;6", 2, ';').getIntArray());
        try {
            // A decimal value is a format error for an integer array.
            new MIntegerArrayProp("1 2.5", -1, -1);
            fail();
        } catch (MolFormatException e) {
        }
        p = new MIntegerArrayProp(new int[] {3, -1});
        assertEquals("3 -1", p.convertToString("mrv", 0));
        // cloneProp also copies the array, so the later change to p leaves the clone at 3.
        MIntegerArrayProp c = (MIntegerArrayProp) p.cloneProp();
        p.getIntArray()[0] = 9;
        assertEquals(3, c.getIntArray()[0]);
        assertArrayEquals(c.getIntArray(), ((MIntegerArrayProp) roundTrip(c)).getIntArray());
    }

    // no null value, no text either way; a cloneable value is copied, another one shared
    @Test
    public void objectProp() throws Exception {
        try {
            // The cast picks the Object constructor; null is refused with NullPointerException,
            // and a String value is refused with some RuntimeException.
            new MObjectProp((Object) null);
            fail();
        } catch (NullPointerException e) {
        }
        try {
            new MObjectProp("x");
            fail();
        } catch (RuntimeException e) {
        }
        ArrayList l = new ArrayList();
        l.add("a");
        MObjectProp p = new MObjectProp(l);
        try {
            p.convertToString("mrv", 0);
            fail();
        } catch (RuntimeException e) {
        }
        // ArrayList is cloneable, so the clone gets an equal but distinct list; StringBuffer is
        // not, so the same object is shared.
        Object cv = p.cloneProp().getPropValue();
        assertNotSame(l, cv);
        assertEquals(l, cv);
        StringBuffer sb = new StringBuffer("s");
        assertSame(sb, new MObjectProp(sb).cloneProp().getPropValue());
        // The list is serializable, so the value read back equals the original.
        assertEquals(l, roundTrip(p).getPropValue());
    }

    // conformers by atom index: from atoms, from text and back, round trip, transform of a copy
    @Test
    public void hCoords3D() throws Exception {
        Molecule m = new Molecule();
        MolAtom a0 = new MolAtom(6), a1 = new MolAtom(1);
        m.add(a0);
        m.add(a1);
        Map byAtom = new HashMap();
        byAtom.put(a1, new DPoint3[] {new DPoint3(1, 2, 3), new DPoint3(4, 5, 6)});
        // Points are keyed by atom object and stored by that atom's index in m, so a1 at index 1
        // holds both conformers; the property also takes m's getGrinvCC value.
        MHCoords3DProp p = new MHCoords3DProp(byAtom, m);
        assertEquals(m.getGrinvCC(), p.getGrinvCC());
        assertEquals(2, p.getPoints(1).length);
        // getMap(m) turns the indices back into the same atom keys.
        assertEquals(byAtom, p.getMap(m));

        // The text form parses back, and the second point of atom 1 keeps z = 6.
        MHCoords3DProp q = new MHCoords3DProp(p.convertToString("mrv", 0));
        assertEquals(6, q.getPoints(1)[1].z, 0);
        try {
            // A non-number among the values is a format error.
            new MHCoords3DProp("0 1 7 x 9");
            fail();
        } catch (MolFormatException e) {
        }

        MHCoords3DProp r = (MHCoords3DProp) roundTrip(p);
        assertEquals(p.getGrinvCC(), r.getGrinvCC());
        assertEquals(5, r.getPoints(1)[1].y, 0);
        // The assertions show that this transform adds 10 to z, taking 3 to 13 and 6 to 16.
        CTransform3D t = new CTransform3D();
        t.set(2, 3, 10);
        r.transform(t);
        assertEquals(13, r.getPoints(1)[0].z, 0);
        assertEquals(16, r.getPoints(1)[1].z, 0);
        ((MHCoords3DProp) p.cloneProp()).transform(t);
        // Transforming a clone leaves p's first z at 3, so cloneProp copies the points.
        assertEquals(3, p.getPoints(1)[0].z, 0);
    }
}
