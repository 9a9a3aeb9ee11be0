/*
 * Keeps one static pool of 3D homogeneous vectors (x, y, z, weight) and one of 4x4 row-major
 * matrices, both addressed by int handles, and does vector geometry and matrix transforms on them.
 * newVector and newMatrix take an index from a circular queue of free indexes, growing the queue
 * and the backing arrays when it runs dry; deleteVector and deleteMatrix put the index back. Index
 * 0 of each pool is reserved and never handed out. Each public method that returns a handle
 * allocates it, so the caller must delete it, while the angle and dihedral helpers release their
 * own temporaries before returning. The in-use flags let the setters and deleters reject handles
 * that are not allocated, but the getters and most arithmetic methods index the arrays directly;
 * only allocation and deletion are synchronized on the class.
 */
package beldetia.marvin.util;

/**
 * All state is static, so the whole program shares one pool of each kind; a deleted index can come
 * back from the next newVector or newMatrix, so a handle must not be used once deleted.
 */
public class GeomCalc
{
	/*************************************************************************
	 ****                        CONSTANTS                                ****
	 **************************************************************************/

    public static final int DEFAULT_VECTOR_CAPACITY = 64;
    /**
     * Starting size of the matrix pool and its free queue; the vector pool starts from
     * DEFAULT_VECTOR_CAPACITY the same way.
     */
    public static final int DEFAULT_MATRIX_CAPACITY = 256;
    /**
     * Current length of vectors, vectorInUse and the free-vector queue buffer; growVectors
     * replaces it with the length Queue.grow returns.
     */
    private static int vectorCapacity = DEFAULT_VECTOR_CAPACITY;
    /**
     * Same role for the matrix pool, updated by growMatrices.
     */
    private static int matrixCapacity = DEFAULT_MATRIX_CAPACITY;

	/*************************************************************************
	 ****                          VECTORS                                ****
	 **************************************************************************/

    //v[x][]      : vector indices
    //v[][0]      : x coord
    //v[][1]      : y coord
    //v[][2]      : z coord
    //v[][3]      : weight
    private static float[][] vectors = new float[vectorCapacity][4];
    /**
     * Circular queue of vector indexes that are free to hand out; the static block creates it with
     * room for the full capacity.
     */
    private static Queue freeVectors = null;

	/*************************************************************************
	 ****                          MATRICES                               ****
	 **************************************************************************/

    //m[x][]      : matrix indices
    //| m[][ 0] m[][ 1] m[][ 2] m[][ 3] |
    //| m[][ 4] m[][ 5] m[][ 6] m[][ 7] |
    //| m[][ 8] m[][ 9] m[][10] m[][11] |
    //| m[][12] m[][13] m[][14] m[][15] |
    private static float[][] matrices = new float[matrixCapacity][16];
    /**
     * Free matrix indexes, kept the same way as freeVectors.
     */
    private static Queue freeMatrices = null;

	/*************************************************************************
	 ****                           MISC                                  ****
	 **************************************************************************/

    private static boolean[] vectorInUse = null;
    /**
     * Per-index allocation flags for matrices (vectorInUse above does the same for vectors): set
     * by the allocators, cleared by the deleters, read by the assert helpers, and kept as long as
     * the matching data array.
     */
    private static boolean[] matrixInUse = null;

    /**
     * Runs once when the class loads, filling both free queues and sizing both flag arrays before
     * any handle can be requested.
     */
    static
    {
    	try
    	{
		    freeVectors = new Queue(vectorCapacity);
		    freeMatrices = new Queue(matrixCapacity);

		    //reserve vector(0) as null vector and matrix(0) as null matrix
		    for (int i = 1; i < vectorCapacity; ++i) freeVectors.enqueue(i);
		    // Index 0 is never queued, so with the default capacity of 64 the vector queue holds 1
		    // to 63: 63 entries in a 64-slot buffer, with tail left at 63.
		    for (int i = 1; i < matrixCapacity; ++i) freeMatrices.enqueue(i);
		    // Flags start all false, index 0 included, so the assert helpers reject handle 0.
		    vectorInUse = new boolean[vectorCapacity];
		    matrixInUse = new boolean[matrixCapacity];
		}
		catch (Exception e) {throw new RuntimeException("Internal Fatal Error: "+e);}
	}

	/*************************************************************************
	 ****                         VECTOR METHODS                          ****
	 **************************************************************************/

    public static String vectorToString(int v){
		// One line per component, weight last; v is not checked for allocation.
		StringBuffer sb = new StringBuffer();
		sb.append("| "+vectors[v][0]+" |\n");
		sb.append("| "+vectors[v][1]+" |\n");
		sb.append("| "+vectors[v][2]+" |\n");
		sb.append("| "+vectors[v][3]+" |\n");
		return sb.toString();
	}

    /**
     * Allocates a new vector initialized as vector(0,0,0,1).
     * Only GeomCalc.deleteVector(int)
     * can delete the vector.
     * @see GeomCalc#deleteVector(int)
     */
    public static synchronized int newVector()
    {
        // Growing first means the dequeue below normally finds an index, so the Underflow branch
        // is only a guard.
        if (freeVectors.isEmpty()) growVectors();
        try
        {
			// A reused index keeps whatever its last owner wrote, so all four components are reset
			// here.
			int v = freeVectors.dequeue();
			vectorInUse[v] = true;
			vectors[v][0] = vectors[v][1] = vectors[v][2] = 0;
			vectors[v][3] = 1;
			return v;
		}
		catch (Queue.Underflow e)
		{
			e.printStackTrace();
			// The underflow is reported through the unchecked GeomCalcException after its stack
			// trace is printed.
			throw new GeomCalcException("Fatal internal error: too many vectors have been allocated. ");
		}
	}

    /**
     * Allocates a new vector initialized with the coordinates of the given vector.
     * Only GeomCalc.deleteVector(int)
     * can delete the vector.
     * @see GeomCalc#deleteVector(int)
     */
    public static synchronized int newVector(int a)
    {
        if (freeVectors.isEmpty()) growVectors();
        try
        {
			int v = freeVectors.dequeue();
			vectorInUse[v] = true;
			// Only x, y and z come from a, which is not checked for allocation; the weight is
			// reset to 1, so (2,4,6,2) copies as (2,4,6,1).
			vectors[v][0] = vectors[a][0];
			vectors[v][1] = vectors[a][1];
			vectors[v][2] = vectors[a][2];
			vectors[v][3] = 1;
			return v;
		}
		catch (Queue.Underflow e)
		{
			throw new GeomCalcException("Fatal internal error: too many vectors have been allocated.");
		}
	}

    /**
     * Allocates a new vector initialized as vector(x,y,z,1).
     * Only GeomCalc.deleteVector(int)
     * can delete the vector.
     * @see GeomCalc#deleteVector(int)
     */
    public static synchronized int newVector(float x, float y, float z) throws GeomCalcException
    {
        if (freeVectors.isEmpty()) growVectors();
        try
        {
			int v = freeVectors.dequeue();
			vectorInUse[v] = true;
			vectors[v][0] = x;
			vectors[v][1] = y;
			vectors[v][2] = z;
			vectors[v][3] = 1;
			return v;
		}
		catch (Queue.Underflow e)
		{
			throw new GeomCalcException("Fatal internal error: too many vectors have been allocated.");
		}
	}

    /**
     * Allocates a new vector initialized with the given array as vector(array[0],array[1],array[2],1).
     * Only GeomCalc.deleteVector(int)
     * can delete the vector.
     * @see GeomCalc#deleteVector(int)
     */
    public static synchronized int newVector(float[] a) throws GeomCalcException
    {
        if (freeVectors.isEmpty()) growVectors();
        try
        {
			int v = freeVectors.dequeue();
			vectorInUse[v] = true;
			// Only a[0] to a[2] are read, so a needs at least three elements; a fourth element, if
			// any, is ignored and the weight is set to 1.
			vectors[v][0] = a[0];
			vectors[v][1] = a[1];
			vectors[v][2] = a[2];
			vectors[v][3] = 1;
			return v;
		}
		catch (Queue.Underflow e)
		{
			throw new GeomCalcException("Fatal internal error: too many vectors have been allocated.");
		}
	}

    /**
     * Deletes a vector.
     * @see GeomCalc#newVector(int)
     */
    public static synchronized void deleteVector(int v) throws GeomCalcException
    {
        // Handle 0 is the reserved slot, so deleting it is a silent no-op rather than an error.
        if (v == 0) return;
        // Checking the flag first makes a second delete of the same handle throw instead of
        // queueing the index twice, which would later hand one index to two owners.
        assertVectorAllocated(v);
        try
        {
			// Overflow would mean the queue already held a full buffer of free indexes, which
			// cannot be while v itself is marked in use.
			freeVectors.enqueue(v);
			vectorInUse[v] = false;
		}
		catch (Queue.Overflow e)
		{
			throw new GeomCalcException("Fatal internal error: inconsistency.");
		}
	}

    public static float[] getVector(int v)
    {
		// Returns the live backing row, not a copy: writes through it change the vector with no
		// allocation check, and the row is reused once the handle is deleted and reallocated.
		// Growth keeps the same row objects, so the reference survives it.
		return vectors[v];
	}

	public static float[] getFloatVector(int v)
	{
        // Copies only x, y and z into a fresh 3-element array, leaving out the weight.
        float[] vx = new float[3];
        System.arraycopy(vectors[v],0,vx,0,3);
	    return vx;
    }

    public static float[] getVectorAsArray(int v)
    {
        // Copies all four components, weight included, so later changes in the pool do not reach
        // the result.
        float[] vx = new float[4];
        System.arraycopy(vectors[v],0,vx,0,4);
	    return vx;
    }

    public static float getX(int v)
    {
		// Like the other getters, indexes the array with no allocation check, so a deleted handle
		// still returns its last values.
		return vectors[v][0];
	}

	public static float getY(int v)
	{
        return vectors[v][1];
    }

    public static float getZ(int v)
    {
        return vectors[v][2];
    }

    public static float get(int v, int index)
    {
        // index 0 to 3 selects x, y, z or the weight; any other value throws
        // ArrayIndexOutOfBoundsException.
        return vectors[v][index];
    }

    public static void setVector(int v, float x, float y, float z) throws GeomCalcException
    {
        // Unlike the arithmetic methods, the setters check the handle first and throw
        // GeomCalcException for one that is not allocated.
        assertVectorAllocated(v);
        float[] a = vectors[v];
        a[0] = x;
        a[1] = y;
        a[2] = z;
        // The weight is reset to 1, so setting (1,2,3) on a vector of weight 2 gives (1,2,3,1).
        a[3] = 1;
    }

    public static void setVector(int v, float[] a) throws GeomCalcException
    {
        assertVectorAllocated(v);
        float[] va = vectors[v];
        va[0] = a[0];
        va[1] = a[1];
        va[2] = a[2];
        // A 4-element array also supplies the weight, while any other length of at least 3 leaves
        // it at 1; pool rows are 4 long, so passing one copies its weight.
        if( a.length == 4 )
          va[3] = a[3];
        else
          va[3] = 1;
    }

    public static void setVector(int v, int va) throws GeomCalcException
    {
        // Both handles must be allocated, and all four components are copied, weight included,
        // unlike newVector(int).
        assertVectorAllocated(v);
        assertVectorAllocated(va);
        float[] a = vectors[v];
        float[] b = vectors[va];
        a[0] = b[0];
        a[1] = b[1];
        a[2] = b[2];
        a[3] = b[3];
    }

    public static void setVectorX(int v, float x) throws GeomCalcException
    {
        assertVectorAllocated(v);
        float[] a = vectors[v];
        // Only this one component changes; the weight is left as it was.
        a[0] = x;
    }

    public static void setVectorY(int v, float y) throws GeomCalcException
    {
        assertVectorAllocated(v);
        float[] a = vectors[v];
        a[1] = y;
    }

    public static void setVectorZ(int v, float z) throws GeomCalcException
    {
        assertVectorAllocated(v);
        float[] a = vectors[v];
        a[2] = z;
    }

    public static void setVectorCoordinate(int v, int index, float c) throws GeomCalcException
    {
        assertVectorAllocated(v);
        float[] va = vectors[v];
        // index 3 writes the weight; out-of-range indexes throw ArrayIndexOutOfBoundsException.
        va[index] = c;
    }

    public static void setNullVector(int v) throws GeomCalcException
    {
        assertVectorAllocated(v);
        float[] a = vectors[v];
        // Gives the origin with weight 1, the same state newVector() starts from.
        a[0] = a[1] = a[2] = 0; a[3] = 1;
    }

	/*************************************************************************
	 ****                    VECTOR CALCULATIONS                          ****
	 **************************************************************************/

    /**
     * A = A + B
     * 3D only (not affecting a[3]).
     */
    public static void increase(int a, int b) throws GeomCalcException
    {
        // Neither handle is checked and a may equal b, in which case x, y and z are doubled; b's
        // weight is never read.
        for (int i = 0; i < 3; ++i) vectors[a][i] = vectors[a][i] + vectors[b][i];
    }

    public static void increase(int a, float[] b) throws GeomCalcException
    {
        // b needs at least three elements; only the first three are added.
        for (int i = 0; i < 3; ++i) vectors[a][i] = vectors[a][i] + b[i];
    }

    /**
     * returns a new vector A + B
     * 3D only.
     */
    public static int add(int a, int b) throws GeomCalcException
    {
        // The result is a fresh handle owned by the caller, who must delete it; its weight is 1
        // from newVector, whatever the weights of a and b.
        int r = newVector();
        for (int i = 0; i < 3; ++i) vectors[r][i] = vectors[a][i] + vectors[b][i];
        return r;
    }

    public static int add(int a, float[] b) throws GeomCalcException
    {
        int r = newVector();
        for (int i = 0; i < 3; ++i) vectors[r][i] = vectors[a][i] + b[i];
        return r;
    }

    public static int add(float[] a, float[] b) throws GeomCalcException
    {
        // Both inputs are plain arrays; only the sum lives in the pool.
        int r = newVector();
        for (int i = 0; i < 3; ++i) vectors[r][i] = a[i] + b[i];
        return r;
    }

    /**
     * A = A - B
     * 3D only (not affecting a[3]).
     */
    public static void decrease(int a, int b) throws GeomCalcException
    {
        // Subtracts in place; with a equal to b the vector becomes the origin while its weight
        // stays as it was.
        for (int i = 0; i < 3; ++i) vectors[a][i] = vectors[a][i] - vectors[b][i];
    }

    public static void decrease(int a, float[] b) throws GeomCalcException
    {
        for (int i = 0; i < 3; ++i) vectors[a][i] = vectors[a][i] - b[i];
    }


    /**
     * A = A + b
     * 3D only (not affecting a[3]).
     */
    public static void sincrease(int a, float b)
    {
        // The same scalar is added to each of x, y and z, so b = 1 turns (1,2,3) into (2,3,4).
        for (int i = 0; i < 3; ++i) vectors[a][i] = vectors[a][i] + b;
    }

    /**
     * A = A - b
     * 3D only (not affecting a[3]).
     */
    public static void sdecrease(int a, float b)
    {
        // The scalar is taken from each coordinate, so (1,2,3) with b = 1 becomes (0,1,2).
        for (int i = 0; i < 3; ++i) vectors[a][i] = vectors[a][i] - b;
    }

    /**
     * returns a new vector A - B
     * 3D only.
     */
    public static int sub(int a, int b) throws GeomCalcException
    {
        // The new handle points from b to a and must be deleted by the caller, as angle and
        // dihedral do with theirs.
        int r = newVector();
        for (int i = 0; i < 3; ++i) vectors[r][i] = vectors[a][i] - vectors[b][i];
        return r;
    }

    public static void scale(int v, float f) throws GeomCalcException
    {
        // Scales in place without touching the weight, so (1,2,3,1) scaled by 2 gives (2,4,6,1).
        for (int i = 0; i < 3; ++i) vectors[v][i] = vectors[v][i]*f;
    }

    public static void scale(int v, float sx, float sy, float sz) throws GeomCalcException
    {
        // Each axis has its own factor, so (1,1,1) with factors 2, 3 and 4 becomes (2,3,4).
        vectors[v][0] = vectors[v][0]*sx;
        vectors[v][1] = vectors[v][1]*sy;
        vectors[v][2] = vectors[v][2]*sz;
    }

    public static int mult(int v, float f) throws GeomCalcException
    {
        // Unlike scale, v is left unchanged and a new scaled handle is returned for the caller to
        // delete.
        int r = newVector();
        for (int i = 0; i < 3; ++i) vectors[r][i] = vectors[v][i]*f;
        return r;
    }

    /**
     * dot product
     * 3D only
     */
    public static float dot(int a, int b) throws GeomCalcException
    {
		float[] aa = vectors[a];
        float[] bb = vectors[b];
		// Uses x, y and z only, so weights never affect the result.
		return aa[0]*bb[0] + aa[1]*bb[1] + aa[2]*bb[2];
	}

    /**
     * cross product
     * 3D only
     */
    public static int cross(int a, int b) throws GeomCalcException
    {
		// Returns a new handle the caller must delete; for a = (1,0,0) and b = (0,1,0) the
		// components below give (0,0,1).
		int r = newVector();
		float[] aa = vectors[a];
        float[] bb = vectors[b];
		vectors[r][0] = aa[1]*bb[2]-aa[2]*bb[1];
		vectors[r][1] = -aa[0]*bb[2]+aa[2]*bb[0];
		vectors[r][2] = aa[0]*bb[1]-aa[1]*bb[0];
		vectors[r][3] = 1;
        return r;
    }

    public static double length(int v) throws GeomCalcException
    {
		float[] a = vectors[v];
        // The sum of squares is formed in float and widened for Math.sqrt; (3,4,0) gives 5.
        return Math.sqrt(a[0]*a[0] + a[1]*a[1] + a[2]*a[2]);
	}
	
	public static float length2(int v) throws GeomCalcException{
		float[] a = vectors[v];
		// Squared length without the square root, enough when lengths are only compared; (3,4,0)
		// gives 25.
		return a[0]*a[0] + a[1]*a[1] + a[2]*a[2];
	}

    /**
     * v = v / length(v)
     */
    public static void normalize(int v) throws GeomCalcException
    {
		double l = length(v);
        // A zero vector is left as it is, avoiding division by zero, and a unit vector is skipped;
        // (3,4,0) becomes (0.6,0.8,0) with its weight untouched.
        if (l != 0 && l != 1) {
			vectors[v][0]/=l;
			vectors[v][1]/=l;
			vectors[v][2]/=l;
		}
    }

    /**
     * @return angle in degrees
     */
    public static double angle(int a, int b) throws GeomCalcException{
        // Converts angleRadian's result to degrees, so perpendicular vectors give 90.
        return angleRadian(a, b) / Math.PI * 180;
    }

    public static double angle(int a, int v, int b){
        // Angle at vertex v between the rays toward a and b; a = (1,0,0), v at the origin and b =
        // (0,1,0) give 90.
        int va = sub(a,v);
        int vb = sub(b,v);
        double angle = angle(va,vb);
        // The two temporary differences are deleted before returning so the pool does not keep
        // them.
        deleteVector(va); deleteVector(vb);
        return angle;
    }

    public static double angleRadian(int a, int b) throws GeomCalcException{
		double la = length(a);
		double lb = length(b);
		// With a zero-length vector the angle is undefined, and 0 is returned instead of dividing
		// by zero.
		if (la == 0 || lb == 0) {
			return 0;
		}
		double c = dot(a,b)/(la*lb);
		// Rounding can push the cosine slightly past 1 or -1, where Math.acos gives NaN, so those
		// ends map straight to 0 and π.
		if (c >= 1.0) return 0;
		else if (c <= -1.0) return Math.PI;
		return Math.acos(c);
	}

    public static double dihedral(int a, int b, int c, int d)
    {
        // Takes the normal of plane (a,b,c) as (a-b)×(c-b) and of plane (b,c,d) as (b-c)×(d-c),
        // then measures the angle between them in degrees.
        int ba = sub(a,b);
        int bc = sub(c,b);
        int baxbc = cross(ba,bc);

        int cb = sub(b,c);
        int cd = sub(d,c);
        int cbxcd = cross(cb,cd);

        double angle = angle(baxbc,cbxcd);
        // The result stays positive only when the angle is nonzero and the first normal points
        // away from c→d; otherwise it is negated. For a = (1,0,0), b at the origin, c = (0,1,0), d
        // = (0,1,1), the normals (0,0,1) and (-1,0,0) give 90, the dot with c→d is 1, so -90 is
        // returned.
        if (!(angle != 0 && dot(baxbc,cd) < 0)) angle = -angle;

        // All six temporaries are released; the four input handles are only read.
        deleteVector(ba); deleteVector(bc);
        deleteVector(baxbc);
        deleteVector(cb); deleteVector(cd);
        deleteVector(cbxcd);

        return angle;
    }

    public static double distance(int a, int b)
    {
        float[] aa = vectors[a];
        float[] bb = vectors[b];
        // Straight-line distance between the two points, weights ignored.
        return Math.sqrt(Math.pow(bb[2]-aa[2],2) + Math.pow(bb[1]-aa[1],2) + Math.pow(bb[0]-aa[0],2));
    }
    
    public static double distance2(int a, int b){
    	float[] aa = vectors[a];
        float[] bb = vectors[b];
        // Squared distance, skipping the square root.
        return Math.pow(bb[2]-aa[2],2) + Math.pow(bb[1]-aa[1],2) + Math.pow(bb[0]-aa[0],2);
    }
    
    /**
     * @return vector between a and b
     */
    public static int half(int a, int b){
    	// Returns a new handle at the midpoint, which the caller must delete; (0,0,0) and (2,4,6)
    	// give (1,2,3).
    	int result = newVector();
    	float[] aa = vectors[a];
        float[] bb = vectors[b];
        vectors[result][0] = (bb[0]+aa[0])/2;
        vectors[result][1] = (bb[1]+aa[1])/2;
        vectors[result][2] = (bb[2]+aa[2])/2;
        vectors[result][3] = 1;
        return result;
    }

    public static int half(float[] a, float[] b)
    {
        int result = newVector();
        vectors[result][0] = (b[0]+a[0])/2;
        vectors[result][1] = (b[1]+a[1])/2;
        vectors[result][2] = (b[2]+a[2])/2;
        vectors[result][3] = 1;
        return result;
    }

    public static double distance(float[] a, float[] b)
    {
        // Works on plain arrays, so no pool entry is taken.
        return Math.sqrt(Math.pow(b[2]-a[2],2) + Math.pow(b[1]-a[1],2) + Math.pow(b[0]-a[0],2));
    }

    public static double angle(float[] a, float[] v, float[] b)
    {
        // The differences go into temporary pool entries so the handle-based angle can be reused;
        // both are deleted before returning.
        int va = newVector(a[0]-v[0],a[1]-v[1],a[2]-v[2]);
        int vb = newVector(b[0]-v[0],b[1]-v[1],b[2]-v[2]);
        double angle = angle(va,vb);
        deleteVector(va); deleteVector(vb);
        return angle;
    }

    public static double angleRadian(float[] a, float[] v, float[] b)
    {
        // Same as the float[] angle, but the result stays in radians.
        int va = newVector(a[0]-v[0],a[1]-v[1],a[2]-v[2]);
        int vb = newVector(b[0]-v[0],b[1]-v[1],b[2]-v[2]);
        double angle = angleRadian(va,vb);
        deleteVector(va); deleteVector(vb);
        return angle;
    }

    public static double dihedral(float[] a, float[] b, float[] c, float[] d)
    {
        // Each point is copied into the pool with weight 1; a fourth array element, if present, is
        // ignored.
        int va = newVector(a[0],a[1],a[2]);
        int vb = newVector(b[0],b[1],b[2]);
        int vc = newVector(c[0],c[1],c[2]);
        int vd = newVector(d[0],d[1],d[2]);
        double dihedral = dihedral(va,vb,vc,vd);
        deleteVector(va); deleteVector(vb);
        deleteVector(vc); deleteVector(vd);
        return dihedral;
    }

    public static double distance(double[] a, double[] b)
    {
        return Math.sqrt(Math.pow(b[2]-a[2],2) + Math.pow(b[1]-a[1],2) + Math.pow(b[0]-a[0],2));
    }

    public static double distance(double xa, double ya, double za, double xb, double yb, double zb)
    {
        // Stays in double throughout, since no pool entry is involved.
        return Math.sqrt(Math.pow(zb-za,2) + Math.pow(yb-ya,2) + Math.pow(xb-xa,2));
    }


    public static double angle(double[] a, double[] v, double[] b)
    {
        // Differences are taken in double and only then narrowed to float for the pool, so
        // precision beyond float is lost.
        int va = newVector((float)(a[0]-v[0]),(float)(a[1]-v[1]),(float)(a[2]-v[2]));
        int vb = newVector((float)(b[0]-v[0]),(float)(b[1]-v[1]),(float)(b[2]-v[2]));
        double angle = angle(va,vb);
        deleteVector(va); deleteVector(vb);
        return angle;
    }

    public static double angleRadian(double[] a, double[] v, double[] b)
    {
        int va = newVector((float)(a[0]-v[0]),(float)(a[1]-v[1]),(float)(a[2]-v[2]));
        int vb = newVector((float)(b[0]-v[0]),(float)(b[1]-v[1]),(float)(b[2]-v[2]));
        double angle = angleRadian(va,vb);
        deleteVector(va); deleteVector(vb);
        return angle;
    }

    public static double dihedral(double[] a, double[] b, double[] c, double[] d)
    {
        // Here each coordinate is narrowed to float before any difference is taken, unlike the
        // double angle methods.
        int va = newVector((float)a[0],(float)a[1],(float)a[2]);
        int vb = newVector((float)b[0],(float)b[1],(float)b[2]);
        int vc = newVector((float)c[0],(float)c[1],(float)c[2]);
        int vd = newVector((float)d[0],(float)d[1],(float)d[2]);
        double dihedral = dihedral(va,vb,vc,vd);
        deleteVector(va); deleteVector(vb);
        deleteVector(vc); deleteVector(vd);
        return dihedral;
    }


	/*************************************************************************
	 ****                   GEOMETRY TRANSFORMATIONS                      ****
	 **************************************************************************/

    public static class GeomTransformations
    {
        /**
         * @param p1 the first vector of the line to rotate by.
         * @param p2 the second vector of the line to rotate by.
         * @param q either a vector elongating the plane, that the line is in.
         * @return a vector starting from (0,0,0)
         */
        public static int linePerpendicularToLineInPlane (int p1, int p2, int q)
        {
            // Finds the unit direction p1→p2 and projects p1→q onto it to locate the foot of the
            // perpendicular from q to the line.
            int p1p2 = sub(p2,p1);
            normalize(p1p2);
            int p1q = sub(q,p1);
            // The dot product gives the signed length of the projection only because p1p2 was just
            // normalized.
            int h = mult(p1p2,dot(p1q,p1p2));
            // b is the point on the line nearest q. For p1 at the origin, p2 = (2,0,0) and q =
            // (1,3,0): h = (1,0,0), b = (1,0,0), and bq normalizes to (0,1,0).
            int b = add(p1,h);
            int bq = sub(q,b);
            // If q lies on the line, bq has zero length and normalize leaves it as the zero
            // vector.
            normalize(bq);
            // Only bq survives; the caller owns it and must delete it.
            deleteVector(b);
            deleteVector(p1p2);
            deleteVector(p1q);
            deleteVector(h);
            return bq;
        }

        public static void howtoRotateAtoGetB (int a, int b, double[] angle_degree, int[] axis)
        {
            // axis[0] receives a new handle that the caller must delete: the unit normal of a and
            // b, which stays zero when they are parallel.
            axis[0] = cross(a,b);
            normalize(axis[0]);
            // Math.acos of the plain dot product is the angle only when a and b have unit length;
            // the result is in degrees.
            angle_degree[0] = Math.acos(dot(a,b))*180/Math.PI;
        }
    }

	/*************************************************************************
	 ****                        MATRIX METHODS                         ****
	 **************************************************************************/

    //m[x][]      : matrix indices
    //| m[][ 0] m[][ 1] m[][ 2] m[][ 3] |
    //| m[][ 4] m[][ 5] m[][ 6] m[][ 7] |
    //| m[][ 8] m[][ 9] m[][10] m[][11] |
    //| m[][12] m[][13] m[][14] m[][15] |
    public static String matrixToString(int m){
		// Row by row, so element [4*row+col] is printed in that row and column.
		StringBuffer sb = new StringBuffer();
		sb.append("| "+matrices[m][ 0]+" "+matrices[m][ 1]+" "+matrices[m][ 2]+" "+matrices[m][ 3]+" |\n");
		sb.append("| "+matrices[m][ 4]+" "+matrices[m][ 5]+" "+matrices[m][ 6]+" "+matrices[m][ 7]+" |\n");
		sb.append("| "+matrices[m][ 8]+" "+matrices[m][ 9]+" "+matrices[m][10]+" "+matrices[m][11]+" |\n");
		sb.append("| "+matrices[m][12]+" "+matrices[m][13]+" "+matrices[m][14]+" "+matrices[m][15]+" |\n");
		return sb.toString();
	}

	public static String matrixToString(float[] m){
		// m needs at least 16 elements, in the same row-major layout as the pool matrices.
		StringBuffer sb = new StringBuffer();
		sb.append("| "+m[ 0]+" "+m[ 1]+" "+m[ 2]+" "+m[ 3]+" |\n");
		sb.append("| "+m[ 4]+" "+m[ 5]+" "+m[ 6]+" "+m[ 7]+" |\n");
		sb.append("| "+m[ 8]+" "+m[ 9]+" "+m[10]+" "+m[11]+" |\n");
		sb.append("| "+m[12]+" "+m[13]+" "+m[14]+" "+m[15]+" |\n");
		return sb.toString();
	}

	/*************************************************************************
	 ****                      MATRIX OPERATIONS                        ****
	 **************************************************************************/

    public static synchronized int newMatrix() throws GeomCalcException
    {
        // Matrices follow the same grow-then-dequeue pattern as vectors.
        if (freeMatrices.isEmpty()) growMatrices();
        try
        {
			// Unlike newVector, the contents are not reset: a reused index still holds its
			// previous owner's 16 values until the caller fills them.
			int m = freeMatrices.dequeue();
			matrixInUse[m] = true;
			return m;
		}
		catch (Queue.Underflow e)
		{
			throw new GeomCalcException("Fatal internal error: too many matrices have been allocated.");
		}
	}

    public static synchronized int newMatrix(float[] values) throws GeomCalcException
    {
        if (freeMatrices.isEmpty()) growMatrices();
        try
        {
			int m = freeMatrices.dequeue();
			matrixInUse[m] = true;
            // values needs at least 16 elements; any beyond that are ignored.
            System.arraycopy(values,0,matrices[m],0,16);
			return m;
		}
		catch (Queue.Underflow e)
		{
			throw new GeomCalcException("Fatal internal error: too many matrices have been allocated.");
		}
	}

    public static synchronized void deleteMatrix(int m) throws GeomCalcException
    {
        // Handle 0 is the reserved slot, so deleting it does nothing.
        if (m == 0) return;
        // A handle not marked in use throws, so a matrix cannot be freed twice.
        assertMatrixAllocated(m);
        try
        {
			freeMatrices.enqueue(m);
			matrixInUse[m] = false;
		}
		catch (Queue.Overflow e)
		{
			throw new GeomCalcException("Fatal internal error: inconsistency.");
		}
	}

    public static float[] getMatrix(int m)
    {
		// Returns the live backing row; writes through it change the matrix directly.
		return matrices[m];
	}

	public static float[] getMatrixAsArray(int m)
	{
        // Independent 16-element copy.
        float[] mx = new float[16];
        System.arraycopy(matrices[m],0,mx,0,16);
	    return mx;
    }

    /*************************************************************************
	 ****                    MATRIX CALCULATIONS                          ****
	 **************************************************************************/

    public static void setIdentity(int m) throws GeomCalcException
    {
        // Only this pool variant checks allocation; the array variants below write into any
        // 16-element array.
        assertMatrixAllocated(m);
        float[] ia = matrices[m];
        ia[ 0] = 1; ia[ 1] = 0; ia[ 2] = 0; ia[ 3] = 0;
        ia[ 4] = 0; ia[ 5] = 1; ia[ 6] = 0; ia[ 7] = 0;
        ia[ 8] = 0; ia[ 9] = 0; ia[10] = 1; ia[11] = 0;
        ia[12] = 0; ia[13] = 0; ia[14] = 0; ia[15] = 1;
    }

    public static void setIdentity(float[] ia)
    {
        ia[ 0] = 1; ia[ 1] = 0; ia[ 2] = 0; ia[ 3] = 0;
        ia[ 4] = 0; ia[ 5] = 1; ia[ 6] = 0; ia[ 7] = 0;
        ia[ 8] = 0; ia[ 9] = 0; ia[10] = 1; ia[11] = 0;
        ia[12] = 0; ia[13] = 0; ia[14] = 0; ia[15] = 1;
    }

    public static void setIdentity(double[] ia)
    {
        ia[ 0] = 1; ia[ 1] = 0; ia[ 2] = 0; ia[ 3] = 0;
        ia[ 4] = 0; ia[ 5] = 1; ia[ 6] = 0; ia[ 7] = 0;
        ia[ 8] = 0; ia[ 9] = 0; ia[10] = 1; ia[11] = 0;
        ia[12] = 0; ia[13] = 0; ia[14] = 0; ia[15] = 1;
    }

    public static void setMatrix(int m, float[] mx) throws GeomCalcException
    {
        // mx needs at least 16 elements.
        assertMatrixAllocated(m);
        System.arraycopy(mx,0,matrices[m],0,16);
    }

    public static void setMatrixRow (int m, int row, int v){
		// Writes x, y and z of v into columns 0 to 2 of the given row (0 to 3); column 3 of that
		// row keeps its value, and neither handle is checked.
		float[] mx = matrices[m];
        float[] vx = vectors[v];
        mx[row*4  ] = vx[0];
        mx[row*4+1] = vx[1];
        mx[row*4+2] = vx[2];
    }

    public static void setRowVectorSystem (int m, int vx, int vy, int vz)
    {
        // Puts the three axis vectors in rows 0 to 2 with no translation. Since vectors multiply
        // as rows on the left, (1,0,0,1) times this matrix gives vx's coordinates, mapping local
        // coordinates into the frame of vx, vy and vz.
        float[] mx = matrices[m];
        mx[ 0] = vectors[vx][0]; mx[ 1] = vectors[vx][1]; mx[ 2] = vectors[vx][2]; mx[ 3] = 0;
        mx[ 4] = vectors[vy][0]; mx[ 5] = vectors[vy][1]; mx[ 6] = vectors[vy][2]; mx[ 7] = 0;
        mx[ 8] = vectors[vz][0]; mx[ 9] = vectors[vz][1]; mx[10] = vectors[vz][2]; mx[11] = 0;
        mx[12] = 0; mx[13] = 0; mx[14] = 0; mx[15] = 1;
    }

    public static int invertMatrix(int m) throws GeomCalcException
    {
        // Writes the adjugate of m's upper-left 3×3 into a new identity matrix, with no division
        // by the determinant, so it equals the inverse when that determinant is 1, as for a pure
        // rotation. The translation row and fourth column stay as in the identity, and the caller
        // must delete the result.
        int id = newMatrix();
        setIdentity(id);
        float m00 = matrices[m][0]; float m01 = matrices[m][1]; float m02 = matrices[m][2];
        float m10 = matrices[m][4]; float m11 = matrices[m][5]; float m12 = matrices[m][6];
        float m20 = matrices[m][8]; float m21 = matrices[m][9]; float m22 = matrices[m][10];
        matrices[id][0] =   m11*m22-m12*m21; matrices[id][1] = -m01*m22+m02*m21; matrices[id][2] =  m01*m12-m02*m11;
        matrices[id][4] = -m10*m22+m12*m20; matrices[id][5] =  m00*m22-m02*m20; matrices[id][6] = -m00*m12+m02*m10;
        matrices[id][8] =  m10*m21-m11*m20; matrices[id][9] = -m00*m21+m01*m20; matrices[id][10] =  m00*m11-m01*m10;
        return id;
    }

    public static void invertMatrix(int m, int id) throws GeomCalcException
    {
        // id must be allocated and must not be m, because setIdentity clears id before m's entries
        // are read.
        setIdentity(id);
        float m00 = matrices[m][0]; float m01 = matrices[m][1]; float m02 = matrices[m][2];
        float m10 = matrices[m][4]; float m11 = matrices[m][5]; float m12 = matrices[m][6];
        float m20 = matrices[m][8]; float m21 = matrices[m][9]; float m22 = matrices[m][10];
        matrices[id][0] =   m11*m22-m12*m21; matrices[id][1] = -m01*m22+m02*m21; matrices[id][2] =  m01*m12-m02*m11;
        matrices[id][4] = -m10*m22+m12*m20; matrices[id][5] =  m00*m22-m02*m20; matrices[id][6] = -m00*m12+m02*m10;
        matrices[id][8] =  m10*m21-m11*m20; matrices[id][9] = -m00*m21+m01*m20; matrices[id][10] =  m00*m11-m01*m10;
    }

    public static void increaseMatrix(int m, int mm)
    {
        // Adds all 16 elements, including the fourth row and column; neither handle is checked.
        for (int i = 0; i < 16; ++i) matrices[m][i] = matrices[m][i] + matrices[mm][i];
    }

    public static void decreaseMatrix(int m, int mm)
    {
        for (int i = 0; i < 16; ++i) matrices[m][i] = matrices[m][i] - matrices[mm][i];
    }

    public static void multMatrix(int m, int mm, float[] r){
		float[] mx = matrices[m];
        float[] mmx = matrices[mm];
        int i, j, k;
        // r = m × mm in row-major order. Each entry of r is zeroed and accumulated while m and mm
        // are still being read, so r must not be the row of either input. With row vectors,
        // v×(m×mm) applies m first, then mm.
        for (i = 0; i < 4; ++i) for (j = 0; j < 4; ++j)
            for (r[i*4+j] = 0, k = 0; k < 4; ++k) r[i*4+j] += mx[i*4+k]*mmx[k*4+j];
    }

    public static void multMatrix(float[] m, float[] mm, float[] r){
        // Same product on plain 16-element arrays, under the same rule that r is a separate array.
        int i, j, k;
        for (i = 0; i < 4; ++i)
			for (j = 0; j < 4; ++j)
				for (r[i*4+j] = 0, k = 0; k < 4; ++k)
					r[i*4+j] += m[i*4+k]*mm[k*4+j];
    }

    public static void scaleMatrix(int m, float f)
    {
        // Every element is scaled, [15] included, so the bottom-right 1 of a homogeneous matrix
        // becomes f too.
        for (int i = 0; i < 16; ++i) matrices[m][i] = matrices[m][i]*f;
    }

    public static void transposeMatrix(int m){
		// Swaps the six pairs above and below the diagonal in place; the diagonal stays.
		float[] mx = matrices[m];
		float t;
		t = mx[1];  mx[ 1] = mx[ 4];  mx[ 4] = t;
        t = mx[2];  mx[ 2] = mx[ 8];  mx[ 8] = t;
        t = mx[3];  mx[ 3] = mx[12];  mx[12] = t;
        t = mx[6];  mx[ 6] = mx[ 9];  mx[ 9] = t;
        t = mx[7];  mx[ 7] = mx[13];  mx[13] = t;
        t = mx[11]; mx[11] = mx[14];  mx[14] = t;
    }

    public static int multiplyVectorWithMatrix(int v, int m) throws GeomCalcException{
		// Treats v as a row vector: component j sums v[i] times element [4i+j], so translation
		// sits in elements 12 to 14. The weight is kept as computed, without dividing, and the new
		// handle belongs to the caller. With v = (1,2,3,1) and the identity except [12..14] =
		// (10,20,30), the result is (11,22,33,1).
		int r = GeomCalc.newVector();
        float[] vx = vectors[v];
        float[] mx = matrices[m];
        vectors[r][0] = mx[0]*vx[0]+mx[4]*vx[1]+mx[ 8]*vx[2]+mx[12]*vx[3];
        vectors[r][1] = mx[1]*vx[0]+mx[5]*vx[1]+mx[ 9]*vx[2]+mx[13]*vx[3];
        vectors[r][2] = mx[2]*vx[0]+mx[6]*vx[1]+mx[10]*vx[2]+mx[14]*vx[3];
        vectors[r][3] = mx[3]*vx[0]+mx[7]*vx[1]+mx[11]*vx[2]+mx[15]*vx[3];
        return r;
    }

    public static int multiplyVectorWithMatrix(int v, float[] mx) throws GeomCalcException{
		int r = GeomCalc.newVector();
        float[] vx = vectors[v];
        // Assumes a weight of 1 and ignores column 3 of mx, applying only the affine part; the
        // result's weight is 1 from newVector.
        vectors[r][0] = mx[0]*vx[0]+mx[4]*vx[1]+mx[ 8]*vx[2]+mx[12];
        vectors[r][1] = mx[1]*vx[0]+mx[5]*vx[1]+mx[ 9]*vx[2]+mx[13];
        vectors[r][2] = mx[2]*vx[0]+mx[6]*vx[1]+mx[10]*vx[2]+mx[14];
        return r;
    }

    public static void multVectorWithMatrix(int v, int m) throws GeomCalcException{
		// Transforms v in place through a temporary, since writing into v directly would change
		// components the later sums still need.
		int r = GeomCalc.newVector();
        float[] vx = vectors[v];
        float[] mx = matrices[m];
        vectors[r][0] = mx[0]*vx[0]+mx[4]*vx[1]+mx[ 8]*vx[2]+mx[12]*vx[3];
        vectors[r][1] = mx[1]*vx[0]+mx[5]*vx[1]+mx[ 9]*vx[2]+mx[13]*vx[3];
        vectors[r][2] = mx[2]*vx[0]+mx[6]*vx[1]+mx[10]*vx[2]+mx[14]*vx[3];
        vectors[r][3] = mx[3]*vx[0]+mx[7]*vx[1]+mx[11]*vx[2]+mx[15]*vx[3];
        // A nonzero weight is divided out, so (2,4,6,2) becomes (1,2,3,1); with weight 0 the
        // coordinates stay as computed.
        if (vectors[r][3] != 0) {
			vectors[r][0] /= vectors[r][3];
			vectors[r][1] /= vectors[r][3];
			vectors[r][2] /= vectors[r][3];
			vectors[r][3] = 1;
		}
		// Pool rows are 4 long, so setVector copies the weight too; it also requires v to be
		// allocated, which rules out handle 0.
		setVector(v,vectors[r]);
		deleteVector(r);
    }

    public static void multVectorWithMatrix(int v, float[] mx) throws GeomCalcException{
		int r = GeomCalc.newVector();
        float[] vx = vectors[v];
        vectors[r][0] = mx[0]*vx[0]+mx[4]*vx[1]+mx[ 8]*vx[2]+mx[12];
        vectors[r][1] = mx[1]*vx[0]+mx[5]*vx[1]+mx[ 9]*vx[2]+mx[13];
        vectors[r][2] = mx[2]*vx[0]+mx[6]*vx[1]+mx[10]*vx[2]+mx[14];
        // Same affine rule as multiplyVectorWithMatrix(int, float[]); v's weight becomes the
        // temporary's 1.
        setVector(v,vectors[r]);
		deleteVector(r);
    }

    public static void rotateX(float[] v, double ca, double sa){
		// y' = sa·y + ca·z and z' = -ca·y + sa·z, both computed in double from the old values
		// before either is stored. ca = 0, sa = 1 leaves v unchanged, while ca = 1, sa = 0 maps
		// (y,z) = (1,0) to (0,-1).
		double r = sa*v[1]+ca*v[2];
		double s = -ca*v[1]+sa*v[2];
		v[1] = (float)r;
		v[2] = (float)s;
	}

	public static void rotateY(float[] v, double ca, double sa){
		// Same scheme in the x-z plane: x' = sa·x - ca·z, z' = ca·x + sa·z; with ca = 1, sa = 0,
		// (x,z) = (1,0) becomes (0,1).
		double r = sa*v[0]-ca*v[2];
		double s = ca*v[0]+sa*v[2];
		v[0] = (float)r;
		v[2] = (float)s;
	}

	public static void rotateZ(float[] v, double ca, double sa){
		// x-y plane: x' = sa·x + ca·y, y' = -ca·x + sa·y, both computed before either is stored.
		double r = sa*v[0]+ca*v[1];
		double s = -ca*v[0]+sa*v[1];
		v[0] = (float)r;
		v[1] = (float)s;
	}

    /**
     * Builds an axis-angle matrix from the given sine, cosine and a, where a is usually 1-cos,
     * around axis r. For a pure rotation, r must be a unit vector.
     */
    public static void rotate(int v, float sa, float ca, float a, int r)
    {
        // Fills a rotation about axis r for row vectors. With r = (0,0,1), sa = 1, ca = 0 and a =
        // 1, element [1] is 1 and [4] is -1, so (1,0,0) turns into (0,1,0).
        int rot = newMatrix();
        float[] mx = matrices[rot];
        float[] rx = vectors[r];
        mx[0] =    a*rx[0]*rx[0]   + ca;
		mx[1] =    a*rx[0]*rx[1]   +sa*rx[2];
		mx[2] =    a*rx[0]*rx[2]   -sa*rx[1];
		mx[4] =    a*rx[0]*rx[1]   -sa*rx[2];
		mx[5] =    a*rx[1]*rx[1]   + ca;
		mx[6] =    a*rx[1]*rx[2]   +sa*rx[0];
		mx[8] =    a*rx[0]*rx[2]   +sa*rx[1];
		mx[9] =    a*rx[1]*rx[2]   -sa*rx[0];
		mx[10]=    a*rx[2]*rx[2]   + ca;
		// Translation and the fourth column are zero and [15] is 1, so the weight passes through
		// and multVectorWithMatrix then divides it out.
		mx[3] = mx[7] = mx[11] = mx[12] = mx[13] = mx[14] = 0;
		mx[15]=1;
        // Applies the matrix to v in place, then frees the temporary matrix.
        multVectorWithMatrix(v,rot);
        deleteMatrix(rot);
    }

	/**
	 * Same layout as rotate, but the new matrix is returned and must be deleted by the caller.
	 */
	public static int getRotationMatrix(float sa, float ca, float a, int r)
	{
	    // Same entries as rotate; the returned handle belongs to the caller.
	    int rot = newMatrix();
		float[] mx = matrices[rot];
		float[] rx = vectors[r];
		mx[0] =    a*rx[0]*rx[0]   + ca;
		mx[1] =    a*rx[0]*rx[1]   +sa*rx[2];
		mx[2] =    a*rx[0]*rx[2]   -sa*rx[1];
		mx[4] =    a*rx[0]*rx[1]   -sa*rx[2];
		mx[5] =    a*rx[1]*rx[1]   + ca;
		mx[6] =    a*rx[1]*rx[2]   +sa*rx[0];
		mx[8] =    a*rx[0]*rx[2]   +sa*rx[1];
		mx[9] =    a*rx[1]*rx[2]   -sa*rx[0];
		mx[10]=    a*rx[2]*rx[2]   + ca;
		mx[3] = mx[7] = mx[11] = mx[12] = mx[13] = mx[14] = 0;
		mx[15]=1;
	    return rot;
	}

    public static void rotateX(int v, double ca, double sa)
    {
        // Same formula as rotateX(float[]), applied to v's pool row with no allocation check.
        double y = sa*vectors[v][1]+ca*vectors[v][2];
        double z = -ca*vectors[v][1]+sa*vectors[v][2];
        vectors[v][1] = (float)y;
        vectors[v][2] = (float)z;
    }

    public static void rotateY(int v, double ca, double sa)
    {
        double x = sa*vectors[v][0]-ca*vectors[v][2];
        double z = ca*vectors[v][0]+sa*vectors[v][2];
        vectors[v][0] = (float)x;
        vectors[v][2] = (float)z;
    }

    public static void rotateZ(int v, double ca, double sa)
    {
        // Same formula as rotateZ(float[]), on v's pool row.
        double x = sa*vectors[v][0]+ca*vectors[v][1];
        double y = -ca*vectors[v][0]+sa*vectors[v][1];
        vectors[v][0] = (float)x;
        vectors[v][1] = (float)y;
    }

	/*************************************************************************
	 ****                           CLASS METHODS                         ****
	 **************************************************************************/

	private static int countAllocatedVectors()
	{
        // Scans every flag, so the cost grows with pool capacity rather than with the number of
        // live vectors.
        int number_of_allocated_vectors = 0;
        for (int i = 0; i < vectorInUse.length; ++i) if (vectorInUse[i]) ++number_of_allocated_vectors;
		return number_of_allocated_vectors;
	}

    private static int getAllocatedVectorCount(){
		return countAllocatedVectors();
	}

	/*************************************************************************
	 ****                          MISC FUNCTIONS                         ****
	 **************************************************************************/

    private static class Queue
    {
        /**
         * Non-static inner exceptions, created from inside a Queue instance as enqueue and dequeue
         * do.
         */
        public class Underflow extends Exception {
			public Underflow()
			{
				super( "Queue underflow" );
			}
		}
		
        public class Overflow extends Exception {
			public Overflow()
			{
				super( "Queue overflow" );
			}
		}
		
        /**
         * head is the next slot to read and tail the next slot to write; both wrap around the
         * buffer.
         */
        private int head = 0, tail = 0;
		/**
		 * head == tail can mean empty or full, and this flag tells the two apart.
		 */
		private boolean empty = true;
		private int[] buffer = null;

		public Queue(int capacity){
			// The queue holds at most capacity entries.
			buffer = new int[capacity];
		}

		public void enqueue(int value) throws Overflow{
			// tail catching up with head on a non-empty queue means every slot is taken.
			if(!empty && tail==head)throw new Overflow();
			empty = false;
			buffer[tail]=value;
			tail=(tail+1)%buffer.length;
		}

		public int dequeue() throws Underflow{
			if(empty)throw new Underflow();
			int temp =buffer[head];
			head=(head+1)%buffer.length;
			// After a read, head meeting tail means the last entry was taken.
			empty=(head==tail);
			return temp;
		}

		public boolean isEmpty(){
			return empty;
		}

        public int grow() {
            // Doubles the buffer until it reaches 65536, then grows by 32768 each step: 64 becomes
            // 128, and 65536 becomes 98304.
            int buflen = buffer.length + (buffer.length >= 65536 ? 32768 : buffer.length);

			int[] temp = new int[buflen];
			// The old buffer is dropped, not copied, so growing is only right on an empty queue,
			// the sole case in which growVectors and growMatrices call it.
			head = 0;
			empty = false;
			// Refills the queue with only the newly added indexes; going from 64 to 128 puts
			// 64..127 in slots 0..63 and leaves tail at 64.
			for (tail = head; tail < buflen-buffer.length; ++tail) temp[tail] = buffer.length+tail;

			buffer=temp;

			// The new length becomes the pool capacity in growVectors and growMatrices.
			return buflen;
		}

	}

    private static void growVectors() {
        try
        {
			// Grows the free queue first, then widens the flag and data arrays to the capacity it
			// returns, so every queued index has a row.
			vectorCapacity = freeVectors.grow();
			boolean[] inUse = new boolean[vectorCapacity];
			System.arraycopy(vectorInUse,0,inUse,0,vectorInUse.length);
			vectorInUse = inUse;
			float[][] temp = new float[vectorCapacity][4];
			// arraycopy copies row references, so existing vectors keep their values and a row
			// returned by getVector remains the live row; the added rows start as zeros.
			System.arraycopy(vectors,0,temp,0,vectors.length);
			vectors = temp;
		}
		catch (Exception e)
		{
			// Any failure is rethrown as an unchecked RuntimeException.
			throw new RuntimeException("Internal Fatal Error: "+e);
		}

	}

    private static void growMatrices()
	{
        try
        {
			// Same steps as growVectors, for the matrix pool.
			matrixCapacity = freeMatrices.grow();
			boolean[] inUse = new boolean[matrixCapacity];
			System.arraycopy(matrixInUse,0,inUse,0,matrixInUse.length);
			matrixInUse = inUse;
			float[][] temp = new float[matrixCapacity][16];
			System.arraycopy(matrices,0,temp,0,matrices.length);
			matrices = temp;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Internal Fatal Error: "+e);
		}

	}

    private static void assertVectorAllocated(int v) throws GeomCalcException
    {
        // A handle past the array length throws ArrayIndexOutOfBoundsException instead of
        // GeomCalcException.
        if (!vectorInUse[v]) throw new GeomCalcException("Fatal internal error: vector "+v+" is not allocated.");
    }

    private static void assertMatrixAllocated(int m) throws GeomCalcException
    {
        if (!matrixInUse[m]) throw new GeomCalcException("Fatal internal error: matrix "+m+" is not allocated.");
    }

    /**
     * Unchecked, so the throws clauses above are informational and callers need not catch it.
     */
    public static class GeomCalcException extends RuntimeException {
    	public GeomCalcException(String message){
	    	super(message);
		}
    }
}
