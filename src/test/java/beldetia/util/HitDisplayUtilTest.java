/*
 * Tests HitDisplayUtil's two jobs on a matched hit: moving the hit so that its matched atoms land
 * on the pattern atoms they match, and colouring it. Hit atoms record their pattern atom through
 * the PROP_ALIGNHIT query property, and atoms without it take no part. With colouring on, hit
 * atoms go to atom set 1 and non-hit bonds to bond set 1, and the hit gets a document whose set
 * colours come from the options. With colouring off, nothing is changed.
 */
package beldetia.util;

import static org.junit.Assert.*;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;
import java.awt.Color;
import org.junit.Test;

public class HitDisplayUtilTest {

    /**
     * The first four points are not coplanar, so the fit is fixed in 3D and their signed volume is
     * non-zero; the fifth point is left unmatched.
     */
    private static final double[][] P = {{0, 0, 0}, {1.5, 0, 0}, {0, 1.2, 0}, {0.3, 0.4, 1.1}, {2, 2, 2}};

    /**
     * Adds a carbon at the given point and returns it, so the caller can tag it.
     */
    private static MolAtom atom(Molecule m, double x, double y, double z) {
        MolAtom a = new MolAtom(6);
        a.setLocation(new DPoint3(x, y, z));
        m.add(a);
        return a;
    }

    // turns p by 40 degrees about z, then 70 about x, then moves it
    private static MolAtom moved(Molecule m, double[] p) {
        // 0.7 and 1.2 radians are the 40 and 70 degrees, and the move is by (3, -1, 5).
        double c = Math.cos(0.7), s = Math.sin(0.7), c2 = Math.cos(1.2), s2 = Math.sin(1.2);
        double x = c * p[0] - s * p[1], y = s * p[0] + c * p[1], z = p[2];
        return atom(m, x + 3, c2 * y - s2 * z - 1, s2 * y + c2 * z + 5);
    }

    /**
     * Euclidean distance from an atom to a point.
     */
    private static double dist(MolAtom a, double[] p) {
        DPoint3 l = a.getLocation();
        return Math.sqrt((l.x - p[0]) * (l.x - p[0]) + (l.y - p[1]) * (l.y - p[1]) + (l.z - p[2]) * (l.z - p[2]));
    }

    /**
     * Signed volume of the first four atoms, the triple product of the edge vectors from atom 0; a
     * rotation keeps its sign and a reflection flips it.
     */
    private static double volume(Molecule m) {
        DPoint3 o = m.getAtom(0).getLocation(), a = m.getAtom(1).getLocation();
        DPoint3 b = m.getAtom(2).getLocation(), c = m.getAtom(3).getLocation();
        double ax = a.x - o.x, ay = a.y - o.y, az = a.z - o.z, bx = b.x - o.x, by = b.y - o.y, bz = b.z - o.z;
        return (c.x - o.x) * (ay * bz - az * by) + (c.y - o.y) * (az * bx - ax * bz) + (c.z - o.z) * (ax * by - ay * bx);
    }

    // the turned and moved hit lands on the pattern; its extra atom and the unmatched pattern
    // atom 4 take no part; a mirror image is turned, not reflected
    @Test
    public void alignsHitOnPattern() {
        Molecule query = new Molecule();
        for (int i = 0; i < P.length; i++) {
            atom(query, P[i][0], P[i][1], P[i][2]);
        }
        Molecule hit = new Molecule();
        atom(hit, 9, 9, 9);
        // Hit atoms 1 to 4 match pattern atoms 2, 0, 3 and 1, out of order, while hit atom 0 at
        // (9, 9, 9) has no tag.
        int[] order = {2, 0, 3, 1};
        for (int i = 0; i < order.length; i++) {
            moved(hit, P[order[i]]).setQProp(HitDisplayUtil.PROP_ALIGNHIT, order[i]);
        }
        // The hit is moved in place, and the same object is returned.
        assertSame(hit, HitDisplayUtil.getScaffoldOrientatedHit(query, hit));
        for (int i = 0; i < order.length; i++) {
            // Each tagged atom must end within 1e-9 of its pattern atom.
            assertEquals(0, dist(hit.getAtom(i + 1), P[order[i]]), 1e-9);
        }
        // With a null pattern the same hit object is still returned.
        assertSame(hit, HitDisplayUtil.getScaffoldOrientatedHit(null, hit));

        Molecule mirror = new Molecule();
        for (int i = 0; i < 4; i++) {
            // Negating x gives the mirror image of the first four pattern points.
            atom(mirror, -P[i][0], P[i][1], P[i][2]);
        }
        double before = volume(mirror);
        // One entry per pattern atom: pattern atom i maps to hit atom i, and -1 marks the fifth
        // pattern atom as unmatched.
        HitDisplayUtil.getScaffoldOrientatedHit(query, mirror, new int[] {0, 1, 2, 3, -1});
        // An equal signed volume means only a turn and a move were applied, since a reflection
        // would flip the sign.
        assertEquals(before, volume(mirror), 1e-9);
    }

    /**
     * Distinct colours for hit, non-hit and 3D non-hit, so each assertion can tell which one was
     * used.
     */
    private static HitColoringAndAlignmentOptions options(boolean on) {
        HitColoringAndAlignmentOptions o = new HitColoringAndAlignmentOptions();
        o.coloring = on;
        o.hitColor = Color.RED;
        o.nonHitColor = Color.BLUE;
        o.nonHitColor3D = Color.GREEN;
        return o;
    }

    /**
     * Adds a single bond between atoms a and b with set sequence seq and returns it.
     */
    private static MolBond bond(Molecule m, int a, int b, int seq) {
        MolBond bd = new MolBond(m.getAtom(a), m.getAtom(b), 1);
        bd.setSetSeq(seq);
        m.add(bd);
        return bd;
    }

    // pattern p0-p1-p2 matched by h1-h2-h3 of the hit h0..h4
    @Test
    public void colorsHit() {
        Molecule query = new Molecule();
        for (int i = 0; i < 3; i++) {
            atom(query, i, 0, 0);
        }
        bond(query, 0, 1, 0);
        bond(query, 1, 2, 0);
        Molecule hit = new Molecule();
        for (int i = 0; i < 5; i++) {
            atom(hit, i, 0, 0);
        }
        // 3D, so non-hit bonds are expected to take nonHitColor3D.
        hit.setDim(3);
        // h1, h2 and h3 match pattern atoms 0, 1 and 2.
        for (int i = 1; i < 4; i++) {
            hit.getAtom(i).setQProp(HitDisplayUtil.PROP_ALIGNHIT, i - 1);
        }
        // The pattern bonds map to h1-h2 and h2-h3, while h1-h3 joins two hit atoms without being
        // a pattern bond; h0-h4 starts in set 2 and h2-h4 in SEQ_RESTORE.
        MolBond[] b = {bond(hit, 0, 1, 0), bond(hit, 1, 2, 0), bond(hit, 2, 3, 0), bond(hit, 3, 4, 0),
            bond(hit, 1, 3, 0), bond(hit, 0, 4, 2), bond(hit, 2, 4, HitDisplayUtil.SEQ_RESTORE)};
        // sa groups the hit atom h3 with the non-hit atom h4 and is in state 1, while sb holds
        // only the non-hit atom h0.
        SuperatomSgroup sa = new SuperatomSgroup(new MolAtom(MolAtom.PSEUDO));
        sa.add(hit.getAtom(3));
        sa.add(hit.getAtom(4));
        sa.setXState(1);
        SuperatomSgroup sb = new SuperatomSgroup(new MolAtom(MolAtom.PSEUDO));
        sb.add(hit.getAtom(0));
        hit.addSgroup(sa);
        hit.addSgroup(sb);

        // With colouring off no document is made, and every sequence, SEQ_RESTORE included, stays
        // as it was.
        HitDisplayUtil.color(query, hit, options(false));
        assertNull(hit.getDocument());
        assertEquals(0, hit.getAtom(1).getSetSeq());
        assertEquals(HitDisplayUtil.SEQ_RESTORE, b[6].getSetSeq());

        HitDisplayUtil.color(query, hit, options(true));
        // Only the three tagged atoms are in set 1.
        int[] atomSets = {0, 1, 1, 1, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals("atom " + i, atomSets[i], hit.getAtom(i).getSetSeq());
        }
        // The matched bonds b1 and b2 and the SEQ_RESTORE bond end in set 0, the other bonds
        // outside the pattern go to set 1, and b5 keeps its set 2.
        int[] bondSets = {1, 0, 0, 1, 1, 2, 0};
        for (int i = 0; i < b.length; i++) {
            assertEquals("bond " + i, bondSets[i], b[i].getSetSeq());
        }
        MDocument doc = hit.getDocument();
        // Atom set 0 is the non-hit blue and set 1 the hit red, while bond set 1 takes the 3D
        // non-hit green.
        assertEquals(Color.BLUE.getRGB(), doc.getAtomSetRGB(0));
        assertEquals(Color.RED.getRGB(), doc.getAtomSetRGB(1));
        assertEquals(Color.GREEN.getRGB(), doc.getBondSetRGB(1));
        // The superatom that contains a hit atom goes to set 1 and keeps state 1, and the one with
        // no hit atom is at 0.
        assertEquals(1, sa.getSuperAtom().getSetSeq());
        assertEquals(0, sb.getSuperAtom().getSetSeq());
        assertEquals(1, sa.getXState());
        assertEquals(0, sb.getXState());
    }

    // pattern atom 0 matches nothing: hit atom 0 is no hit; a 2D hit gets the plain non-hit colour
    @Test
    public void unmatchedPatternAtomLeavesHitAtomZero() {
        Molecule query = new Molecule();
        atom(query, 0, 0, 0);
        atom(query, 1, 0, 0);
        Molecule hit = new Molecule();
        for (int i = 0; i < 3; i++) {
            atom(hit, i, 0, 0);
        }
        // 2D, so the non-hit bond colour is expected to be the plain nonHitColor.
        hit.setDim(2);
        // Only hit atom 2 is tagged, with pattern atom 1, and atoms 0 and 1 carry no tag.
        hit.getAtom(2).setQProp(HitDisplayUtil.PROP_ALIGNHIT, 1);
        HitDisplayUtil.color(query, hit, options(true));
        // Untagged hit atom 0 must not be taken as the partner of pattern atom 0.
        assertEquals(0, hit.getAtom(0).getSetSeq());
        assertEquals(1, hit.getAtom(2).getSetSeq());
        // The hit has no bonds, yet the document's bond set 1 colour is still set, to the plain
        // non-hit blue.
        assertEquals(Color.BLUE.getRGB(), hit.getDocument().getBondSetRGB(1));
    }
}
