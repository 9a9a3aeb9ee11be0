package beldetia.struc;

/**
 * A point or vector in three dimensions.
 */
public class DPoint3 {
    /** The x coordinate. */
    public double x;
    /** The y coordinate. */
    public double y;
    /** The z coordinate. */
    public double z;

    /**
     * Creates a point.
     * @param x the x coordinate
     * @param y the y coordinate
     * @param z the z coordinate
     */
    public DPoint3(double x, double y, double z) {
        // The fields are public and are written in place, as CTransform3D.transform does.
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
