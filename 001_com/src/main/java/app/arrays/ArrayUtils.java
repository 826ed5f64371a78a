/*
 * Static helpers for primitive arrays. Fill and sort pass straight to java.util.Arrays. Min, max,
 * reverse and clone wrap the array in an ArrayAccess accessor for its element type and hand it to
 * one private routine. Each operation has a range form that takes a start index and an element
 * count, and a whole-array form that calls it with 0 and the array length. The min and max forms
 * return the index of the extreme element, not its value.
 */
package app.arrays;

import java.util.Arrays;

public class ArrayUtils {
    public static void fill(byte[] dst, byte val, int from, int len) {
        // The count becomes the exclusive end index from + len. Arrays.fill throws
        // IllegalArgumentException when len is negative and ArrayIndexOutOfBoundsException when
        // the range runs past the array.
        Arrays.fill(dst, from, from + len, val);
    }

    public static void fill(byte[] dst, byte val) {
        fill(dst, val, 0, dst.length);
    }

    public static int min(byte[] src, int from, int len) {
        // Returns a position in src, found by the shared index scan over a byte accessor. The
        // whole-array form on an empty array still returns 0.
        return min(new ArrayAccess.ByteAccess(src), from, len);
    }

    public static int min(byte[] src) {
        return min(src, 0, src.length);
    }

    public static int max(byte[] src, int from, int len) {
        return max(new ArrayAccess.ByteAccess(src), from, len);
    }

    public static int max(byte[] src) {
        return max(src, 0, src.length);
    }

    public static void reverse(byte[] src, int from, int len) {
        reverse(new ArrayAccess.ByteAccess(src), from, len);
    }

    public static void reverse(byte[] src) {
        reverse(src, 0, src.length);
    }

    public static void sort(byte[] src, int from, int len) {
        // Only the len elements starting at from are put in ascending order; the rest of the array
        // is left as it was.
        Arrays.sort(src, from, from + len);
    }

    public static void sort(byte[] src) {
        sort(src, 0, src.length);
    }

    public static void fill(short[] dst, short val, int from, int len) {
        Arrays.fill(dst, from, from + len, val);
    }

    public static void fill(short[] dst, short val) {
        fill(dst, val, 0, dst.length);
    }

    public static int min(short[] src, int from, int len) {
        return min(new ArrayAccess.ShortAccess(src), from, len);
    }

    public static int min(short[] src) {
        return min(src, 0, src.length);
    }

    public static int max(short[] src, int from, int len) {
        return max(new ArrayAccess.ShortAccess(src), from, len);
    }

    public static int max(short[] src) {
        return max(src, 0, src.length);
    }

    public static void reverse(short[] src, int from, int len) {
        reverse(new ArrayAccess.ShortAccess(src), from, len);
    }

    public static void reverse(short[] src) {
        reverse(src, 0, src.length);
    }

    public static void sort(short[] src, int from, int len) {
        Arrays.sort(src, from, from + len);
    }

    public static void sort(short[] src) {
        sort(src, 0, src.length);
    }


    public static int[] clone(int[] src) {
        // A null source gives null. Any other source is copied through copyRange over its full
        // length.
        return src != null ? (int[])ArrayUtils.copyRange(new ArrayAccess.IntegerAccess(src), 0, src.length) : null;
    }

    public static void fill(int[] dst, int val, int from, int len) {
        Arrays.fill(dst, from, from + len, val);
    }

    public static void fill(int[] dst, int val) {
        fill(dst, val, 0, dst.length);
    }

    public static int min(int[] src, int from, int len) {
        return min(new ArrayAccess.IntegerAccess(src), from, len);
    }

    public static int min(int[] src) {
        return min(src, 0, src.length);
    }

    public static int max(int[] src, int from, int len) {
        return max(new ArrayAccess.IntegerAccess(src), from, len);
    }

    public static int max(int[] src) {
        return max(src, 0, src.length);
    }

    /**
     * Returns an int array of newSize elements that keeps the leading values of cols. A null cols
     * gives a fresh zeroed array, and an equal length returns cols itself with no copy. Otherwise
     * the first min(old, new) values are copied: 3 elements grown to 5 keep all three and gain two
     * zeros, while shrinking to 2 drops the last one.
     */
    public static int[] realloc(int[] cols, int newSize) {
        if( cols == null ) {
            return new int[newSize];
        }

        if( newSize != cols.length ) {
            int nc[] = new int[newSize];
            System.arraycopy( cols, 0, nc, 0, Math.min(cols.length, nc.length) );
            cols = nc;
        }
        return cols;
    }

    public static void reverse(int[] src, int from, int len) {
        reverse(new ArrayAccess.IntegerAccess(src), from, len);
    }

    public static void reverse(int[] src) {
        reverse(src, 0, src.length);
    }

    public static void sort(int[] src, int from, int len) {
        java.util.Arrays.sort(src, from, from + len);
    }

    public static void sort(int[] src) {
        sort(src, 0, src.length);
    }

    public static void swap(int[] arr, int i1, int i2) {
        // Swapping an index with itself is skipped; any other pair must lie inside arr.
        if( i1 != i2 ) {
            int temp = arr[i1];
            arr[i1] = arr[i2];
            arr[i2] = temp;
        }
    }

    public static void fill(long[] dst, long val, int from, int len) {
        Arrays.fill(dst, from, from + len, val);
    }

    public static void fill(long[] dst, long val) {
        fill(dst, val, 0, dst.length);
    }

    public static int min(long[] src, int from, int len) {
        return min(new ArrayAccess.LongAccess(src), from, len);
    }

    public static int min(long[] src) {
        return min(src, 0, src.length);
    }

    public static int max(long[] src, int from, int len) {
        return max(new ArrayAccess.LongAccess(src), from, len);
    }

    public static int max(long[] src) {
        return max(src, 0, src.length);
    }

    public static void reverse(long[] src, int from, int len) {
        reverse(new ArrayAccess.LongAccess(src), from, len);
    }

    public static void reverse(long[] src) {
        reverse(src, 0, src.length);
    }

    public static void sort(long[] src, int from, int len) {
        java.util.Arrays.sort(src, from, from + len);
    }

    public static void sort(long[] src) {
        sort(src, 0, src.length);
    }

    public static void fill(float[] dst, float val, int from, int len) {
        Arrays.fill(dst, from, from + len, val);
    }

    public static void fill(float[] dst, float val) {
        fill(dst, val, 0, dst.length);
    }

    public static int min(float[] src, int from, int len) {
        return min(new ArrayAccess.FloatAccess(src), from, len);
    }

    public static int min(float[] src) {
        return min(src, 0, src.length);
    }

    public static int max(float[] src, int from, int len) {
        return max(new ArrayAccess.FloatAccess(src), from, len);
    }

    public static int max(float[] src) {
        return max(src, 0, src.length);
    }

    public static void reverse(float[] src, int from, int len) {
        reverse(new ArrayAccess.FloatAccess(src), from, len);
    }

    public static void reverse(float[] src) {
        reverse(src, 0, src.length);
    }

    public static void sort(float[] src, int from, int len) {
        java.util.Arrays.sort(src, from, from + len);
    }

    public static void sort(float[] src) {
        sort(src, 0, src.length);
    }

    public static void fill(double[] dst, double val, int from, int len) {
        Arrays.fill(dst, from, from + len, val);
    }

    public static void fill(double[] dst, double val) {
        fill(dst, val, 0, dst.length);
    }

    public static int min(double[] src, int from, int len) {
        return min(new ArrayAccess.DoubleAccess(src), from, len);
    }

    public static int min(double[] src) {
        return min(src, 0, src.length);
    }

    public static int max(double[] src, int from, int len) {
        return max(new ArrayAccess.DoubleAccess(src), from, len);
    }

    public static int max(double[] src) {
        return max(src, 0, src.length);
    }

    public static void reverse(double[] src, int from, int len) {
        reverse(new ArrayAccess.DoubleAccess(src), from, len);
    }

    public static void reverse(double[] src) {
        reverse(src, 0, src.length);
    }

    public static void sort(double[] src, int from, int len) {
        java.util.Arrays.sort(src, from, from + len);
    }

    public static void sort(double[] src) {
        sort(src, 0, src.length);
    }


    /**
     * Asks the accessor for a new accessor of len elements and copies len elements from start into
     * its position 0. It then returns the underlying array, which clone casts to int[].
     */
    private final static Object copyRange(ArrayAccess array, int start, int len) {
        ArrayAccess newArray = array.replicate(len);
        newArray.copy( 0, array, start, len );
        return newArray._get();
    }

    /**
     * Scans len elements from from and keeps the index of the smallest seen. Only a positive
     * comparison moves the candidate, so ties keep the earliest index: for 3, 1, 1 with from 0 and
     * len 3 the result is 1. With len 0 or 1 the loop never runs and from is returned.
     */
    private final static int min(ArrayAccess array, int from, int len) {
        // The first element starts as the candidate, and from moves on to the next element to
        // compare.
        int min = from++;
        while(--len > 0) {
            if(array.compare(min, from) > 0) {
                min = from;
            }
            from++;
        }
        return min;
    }

    /**
     * Works like min, but only a negative comparison moves the candidate, so the first of several
     * equal largest elements wins; for 2, 5, 5 the result is 1.
     */
    private final static int max(ArrayAccess array, int from, int len) {
        int max = from++;
        while(--len > 0) {
            if(array.compare(max, from) < 0) {
                max = from;
            }
            from++;
        }
        return max;
    }

    /**
     * Swaps elements in pairs from both ends toward the middle. For from 2 and len 4 it swaps 2
     * with 5, then 3 with 4. An odd middle element stays where it is, and a len of 0 or 1 changes
     * nothing.
     */
    private final static void reverse(ArrayAccess array, int from, int len) {
        int to = from + len - 1;
        while(from < to) {
            array.swap(from++, to--);
        }
    }
}
