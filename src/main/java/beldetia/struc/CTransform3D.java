package beldetia.struc;

/**
 * A 3D affine transformation: a 4x4 matrix acting on column vectors (x, y, z, 1).
 */
public class CTransform3D {
    private final double[][] m = new double[4][4];

    /**
     * Creates the identity transformation.
     */
    public CTransform3D() {
        for (int i = 0; i < 4; i++) {
            m[i][i] = 1;
        }
    }

    /**
     * Sets one element of the matrix.
     * @param row the row, 0..3
     * @param col the column, 0..3; column 3 of rows 0..2 is the translation
     * @param v the value
     */
    public void set(int row, int col, double v) {
        m[row][col] = v;
    }

    /**
     * Transforms a point in place.
     * @param p the point
     */
    public void transform(DPoint3 p) {
        // All four sums are taken before p is written, since each row reads the old x, y and z.
        double x = m[0][0] * p.x + m[0][1] * p.y + m[0][2] * p.z + m[0][3];
        double y = m[1][0] * p.x + m[1][1] * p.y + m[1][2] * p.z + m[1][3];
        double z = m[2][0] * p.x + m[2][1] * p.y + m[2][2] * p.z + m[2][3];
        double w = m[3][0] * p.x + m[3][1] * p.y + m[3][2] * p.z + m[3][3];
        // With row 3 left as in the identity, w is 1. A w of 0 gives infinite or NaN coordinates.
        p.x = x / w;
        p.y = y / w;
        p.z = z / w;
    }
}
