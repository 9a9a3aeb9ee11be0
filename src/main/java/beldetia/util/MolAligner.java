package beldetia.util;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Lays a target molecule onto a pattern molecule: finds the rigid rotation and translation
 * that superpose the target's mapped atoms on the pattern's by least squares (the Kabsch
 * method), and applies it to the target.
 */
public class MolAligner {
    private Molecule pattern;
    private Molecule target;

    /**
     * Sets the molecule that stays in place.
     * @param m the pattern molecule
     */
    public void setPatternMolecule(Molecule m) {
        pattern = m;
    }

    /**
     * Sets the molecule that is moved.
     * @param m the target molecule
     */
    public void setTargetMolecule(Molecule m) {
        target = m;
    }

    /**
     * Calculates the rigid rotation and translation that lay the target's mapped atoms onto
     * the pattern's with the least sum of squared distances. No reflection is used: a mirror
     * image is only rotated as well as it can be.
     * @param mapping element i is the index of the target atom matched by pattern atom i;
     * entries below 0 are left out
     * @return the transformation; the identity when no atom is mapped
     */
    public CTransform3D calculate(int[] mapping) {
        // The centroids of both atom sets are summed over the mapped pairs only.
        int n = 0;
        double[] cp = new double[3];
        double[] ct = new double[3];
        for (int i = 0; i < mapping.length; i++) {
            // Pattern atom i pairs with target atom mapping[i]. mapping must not be longer than
            // the pattern's atom count.
            if (mapping[i] >= 0) {
                add(cp, pattern.getAtom(i).getLocation());
                add(ct, target.getAtom(mapping[i]).getLocation());
                n++;
            }
        }
        CTransform3D tr = new CTransform3D();
        if (n == 0) {
            return tr;
        }
        for (int k = 0; k < 3; k++) {
            // For example, two mapped atoms at x = 0 and x = 2 give a centroid x of 1.
            cp[k] /= n;
            ct[k] /= n;
        }
        // covariance of the centred target (rows) and pattern (columns) coordinates
        double[][] h = new double[3][3];
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] >= 0) {
                double[] p = minus(pattern.getAtom(i).getLocation(), cp);
                double[] t = minus(target.getAtom(mapping[i]).getLocation(), ct);
                for (int r = 0; r < 3; r++) {
                    for (int c = 0; c < 3; c++) {
                        // With h = sum of t·pᵀ and the SVD h = U S Vᵀ, the rotation V Uᵀ turns the
                        // centred target onto the centred pattern.
                        h[r][c] += t[r] * p[c];
                    }
                }
            }
        }
        SingularValueDecomposition svd = new SingularValueDecomposition(new Array2DRowRealMatrix(h));
        RealMatrix u = svd.getU();
        RealMatrix v = svd.getV();
        // a negative determinant would make a reflection: turn the last axis round instead
        double d = new LUDecomposition(v.multiply(u.transpose())).getDeterminant() < 0 ? -1 : 1;
        double[][] rot = new double[3][3];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // This entry is (V · diag(1, 1, d) · Uᵀ)[r][c], the rotation with the reflection
                // removed when d = -1.
                rot[r][c] = v.getEntry(r, 0) * u.getEntry(c, 0) + v.getEntry(r, 1) * u.getEntry(c, 1)
                    + d * v.getEntry(r, 2) * u.getEntry(c, 2);
                tr.set(r, c, rot[r][c]);
            }
        }
        for (int r = 0; r < 3; r++) {
            // The translation is cp - R·ct, so the target centroid lands on the pattern centroid.
            // With R the identity, ct = (1,0,0) and cp = (4,0,0), the shift is (3,0,0). With one
            // mapped atom, that atom lands on its partner whatever R is.
            tr.set(r, 3, cp[r] - (rot[r][0] * ct[0] + rot[r][1] * ct[1] + rot[r][2] * ct[2]));
        }
        return tr;
    }

    /**
     * Moves the target molecule.
     * @param tr the transformation, as given by calculate
     */
    public void rotate(CTransform3D tr) {
        // Only the target moves. The pattern coordinates that calculate read stay unchanged.
        target.transform(tr, false);
    }

    private static void add(double[] s, DPoint3 p) {
        s[0] += p.x;
        s[1] += p.y;
        s[2] += p.z;
    }

    private static double[] minus(DPoint3 p, double[] c) {
        return new double[] {p.x - c[0], p.y - c[1], p.z - c[2]};
    }
}
