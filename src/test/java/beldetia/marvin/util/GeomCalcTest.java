/*
 * GeomCalc keeps vectors and matrices in pools reached through int handles. The tests create
 * values with newVector or newMatrix, operate on them, read them back with getFloatVector or
 * getMatrix and free them with deleteVector or deleteMatrix. Each test deletes the handles it
 * creates, because the static methods act on pools shared by every test. Plain float and double
 * arrays are also accepted by the angle and dihedral overloads.
 */
package beldetia.marvin.util;

import static beldetia.marvin.util.GeomCalc.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GeomCalcTest {

    /**
     * Tolerance for float results.
     */
    private static final float E = 1e-5f;

    private static void assertVector(float x, float y, float z, int v) {
        assertArrayEquals(new float[]{x, y, z}, getFloatVector(v), E);
    }

    private static void delete(int... vs) {
        for (int v : vs) deleteVector(v);
    }

    // vector arithmetic returns new handles and leaves the inputs alone
    @Test
    public void vectorArithmetic() {
        // Two ways to build a vector: separate components or a float array.
        int a = newVector(1, 2, 3), b = newVector(new float[]{4, 5, 6});
        // With a=(1,2,3) and b=(4,5,6): cross gives (2*6-3*5, 3*4-1*6, 1*5-2*4) = (-3,6,-3), half
        // gives the midpoint (2.5,3.5,4.5), dot gives 4+10+18=32 and distance gives sqrt(9+9+9).
        int sum = add(a, b), diff = sub(b, a), c = cross(a, b), m = mult(a, 2), h = half(a, b);
        assertVector(5, 7, 9, sum);
        assertVector(3, 3, 3, diff);
        assertVector(-3, 6, -3, c);
        assertVector(2, 4, 6, m);
        assertVector(2.5f, 3.5f, 4.5f, h);
        assertVector(1, 2, 3, a);
        assertEquals(32, dot(a, b), E);
        assertEquals(Math.sqrt(27), distance(a, b), E);
        // normalize and increase change their first handle in place, unlike the calls above that
        // return new handles; increase adds b into a.
        normalize(diff);
        assertEquals(1, length(diff), E);
        increase(a, b);
        assertVector(5, 7, 9, a);
        delete(a, b, sum, diff, c, m, h);
    }

    // angles are in degrees at the middle point, zero vectors give 0, and +-1 cosines are clamped
    @Test
    public void angles() {
        int o = newVector(), x = newVector(1, 0, 0), y = newVector(0, 1, 0), nx = newVector(-3, 0, 0);
        // In the three-point form the middle argument is the vertex.
        assertEquals(90, angle(x, o, y), E);
        assertEquals(Math.PI / 2, angleRadian(new float[]{1, 0, 0}, new float[3], new float[]{0, 2, 0}), E);
        assertEquals(45, angle(new double[]{1, 0, 0}, new double[3], new double[]{1, 1, 0}), E);
        // A zero vector gives 0 instead of NaN; opposite and equal vectors give exactly 180 and 0,
        // so cosines at -1 and 1 do not leave the acos range.
        assertEquals(0, angleRadian(o, x), 0);
        assertEquals(180, angle(x, nx), 0);
        assertEquals(0, angle(x, x), 0);
        delete(o, x, y, nx);
    }

    // dihedral angles are signed by the sense of rotation about b-c
    @Test
    public void dihedralSign() {
        float[] a = {1, 0, 0}, b = {0, 0, 0}, c = {0, 0, 1};
        // With b-c along z, d at (0,1,1) lies a quarter turn from a one way, (0,-1,1) the other
        // way, and (1,0,1) in a's plane.
        assertEquals(90, dihedral(a, b, c, new float[]{0, 1, 1}), E);
        assertEquals(-90, dihedral(a, b, c, new float[]{0, -1, 1}), E);
        assertEquals(0, dihedral(a, b, c, new float[]{1, 0, 1}), E);
        assertEquals(90, dihedral(new double[]{1, 0, 0}, new double[3], new double[]{0, 0, 1}, new double[]{0, 1, 1}), E);
    }

    // matrix product, transpose, adjugate inverse and vector transforms
    @Test
    public void matrixOperations() {
        // The first row holds the image of x, so (1,0,0) maps to (0,1,0); elements 12 to 14 hold
        // translation and 15 the homogeneous weight.
        float[] rotZ = {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        int r = newMatrix(rotZ), t = newMatrix(rotZ), inv = invertMatrix(r);
        transposeMatrix(t);
        float[] p = new float[16];
        // Rotation times its inverse gives identity, and the inverse must equal the transpose.
        multMatrix(r, inv, p);
        float[] id = new float[16];
        setIdentity(id);
        assertArrayEquals(id, p, E);
        assertArrayEquals(getMatrixAsArray(inv), getMatrixAsArray(t), E);
        int v = newVector(1, 0, 0);
        multVectorWithMatrix(v, r);
        assertVector(0, 1, 0, v);
        float[] shift = id.clone();
        shift[12] = 2;
        // This variant takes a float array and returns a new handle, while multVectorWithMatrix
        // overwrites v.
        int w = multiplyVectorWithMatrix(v, shift);
        assertVector(2, 1, 0, w);
        float[] half = id.clone();
        half[15] = 2;
        // Weight 2 divides the result, so (2,1,0) becomes (1,0.5,0).
        setMatrix(t, half);
        multVectorWithMatrix(w, t);
        assertVector(1, 0.5f, 0, w);
        delete(v, w);
        deleteMatrix(r);
        deleteMatrix(t);
        deleteMatrix(inv);
    }

    // the pools grow past their capacity, keep old values and refuse freed handles
    @Test
    public void poolsGrowAndCheckHandles() {
        // Twice the capacity forces both pools to grow while earlier values are still held.
        int n = 2 * DEFAULT_MATRIX_CAPACITY;
        int[] vs = new int[n], ms = new int[n];
        for (int i = 0; i < n; i++) {
            vs[i] = newVector(i, 0, 0);
            ms[i] = newMatrix(new float[]{i, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        for (int i = 0; i < n; i++) {
            assertEquals(i, getX(vs[i]), 0);
            assertEquals(i, getMatrix(ms[i])[0], 0);
            deleteVector(vs[i]);
            deleteMatrix(ms[i]);
        }
        // Deleting handle 0 here raises nothing, while a second delete of vs[0] and any use of a
        // freed matrix throw GeomCalcException.
        deleteVector(0);
        try {
            deleteVector(vs[0]);
            fail();
        } catch (GeomCalcException expected) {
        }
        try {
            setIdentity(ms[0]);
            fail();
        } catch (GeomCalcException expected) {
        }
    }

    // rotation matrices from the pool carry no translation left by an earlier matrix
    @Test
    public void rotationIgnoresRecycledTranslation() {
        float[] shift = new float[16];
        setIdentity(shift);
        shift[12] = shift[13] = shift[14] = 5;
        // Creating and deleting many matrices leaves recycled pool slots holding a translation of
        // 5 on each axis.
        for (int i = 0; i < 8 * DEFAULT_MATRIX_CAPACITY; i++) deleteMatrix(newMatrix(shift));
        int axis = newVector(0, 0, 1), v = newVector(1, 0, 0);
        rotate(v, 1, 0, 1, axis);
        assertVector(0, 1, 0, v);
        int m = getRotationMatrix(1, 0, 1, axis);
        // Elements 3, 7, 11 and 12 to 14 must be zero and 15 one, so no recycled translation
        // survives.
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 1},
                new float[]{getMatrix(m)[3], getMatrix(m)[7], getMatrix(m)[11],
                        getMatrix(m)[12], getMatrix(m)[13], getMatrix(m)[14], getMatrix(m)[15]}, 0);
        deleteMatrix(m);
        delete(axis, v);
    }
}
