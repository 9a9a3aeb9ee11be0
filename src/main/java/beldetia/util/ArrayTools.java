package beldetia.util;

/**
 * Small helpers for arrays.
 */
public class ArrayTools {
    /**
     * Finds a value in an array.
     * @param a the array
     * @param v the value
     * @return the index of the first element equal to v, or -1 if there is none
     */
    public static int indexInArray(int[] a, int v) {
        // This is a linear scan. An empty array gives -1, and a null one throws
        // NullPointerException.
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }
}
