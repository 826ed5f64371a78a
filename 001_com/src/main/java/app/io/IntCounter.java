/*
 * A mutable int counter starting at 0 and ordered by its current value; increment returns the
 * value before adding one.
 */
package app.io;

public class IntCounter implements Comparable {
    private int value;
    public int get() {return value;}
    /**
     * Post-increment: the first call returns 0 and leaves 1.
     */
    public int increment() {return value++;}
    public int compareTo(Object o) {
        int my = get();
        int other = ((IntCounter)o).get();
        return my<other ? -1: my == other ? 0 : 1;
    }
}
