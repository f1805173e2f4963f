/*
 * Static array helpers: shared zero-length arrays, binary search over the used prefix of sorted
 * int and long arrays, null-tolerant equality, and capacity rounding that sizes arrays in bytes to
 * a power of two minus 12.
 */
package unnamed;

public class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final long[] EMPTY_LONGS = new long[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches the first size elements of a sorted array. On a miss it returns ~insertionPoint.
     * Example: {1,3,5} with val 4 returns ~2, which is -3.
     */
    public static int binarySearchInts(int[] arr, int size, int val) {
        // A size of 0 makes hi -1, so the loop is skipped and the result is ~0, which is -1.
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int midVal = arr[mid];
            if (midVal < val) {
                lo = mid + 1;
            } else if (midVal <= val) {
                return mid;
            } else {
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    /**
     * Same algorithm as binarySearchInts for long values; a miss returns ~insertionPoint.
     */
    public static int binarySearchLongs(long[] arr, int size, long val) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long midVal = arr[mid];
            if (midVal < val) {
                lo = mid + 1;
            } else if (midVal <= val) {
                return mid;
            } else {
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    public static boolean objectEquals(Object a, Object b) {
        // The identity check makes two nulls equal; a null a with a non-null b gives false.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Converts a count to bytes, rounds, and divides back; e.g. need 6 gives 24 bytes, rounded to
     * 52, so 13 ints.
     */
    public static int idealIntArraySize(int need) {
        return idealByteArraySize(need * 4) / 4;
    }

    public static int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }

    /**
     * Returns the smallest 2^i - 12 for i from 4 to 31 that is at least need; e.g. need 21:
     * 16-12=4 and 32-12=20 are too small, so 64-12=52 is returned.
     */
    public static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            int bytes = (1 << i) - 12;
            if (need <= bytes) {
                return bytes;
            }
        }
        return need;
    }
}
