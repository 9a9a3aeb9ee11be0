package beldetia.struc;

/**
 * An object whose coordinates can be transformed.
 */
public interface MTransformable {
    /**
     * Transforms the coordinates.
     * @param t the transformation
     */
    void transform(CTransform3D t);
}
