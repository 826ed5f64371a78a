/*
 * Holds two values of independent types as one serializable object, ordered by its first entry and
 * then its second. Entries can be replaced after construction through the setters, and compareTo
 * and equals read them back through the getters.
 */
package com.zalvorio.ClientServer.Utilities;

import java.io.Serializable;

public class Pair<V1, V2> implements Serializable, Comparable {

    private static final long serialVersionUID = 50000L;

    private V1 o1;

    private V2 o2;

    public Pair(V1 o1, V2 o2) {
        this.o1 = o1;
        this.o2 = o2;
    }

    public String toString() {
        return o1.toString() + " " + o2.toString();
    }

    /**
     * Returns -1 whenever obj is not a Pair or any of the four entries is not Comparable.
     * Otherwise the first entries decide and the second entries break a tie, so ("a", 2) against
     * ("a", 5) gives the negative result of comparing 2 with 5.
     */
    public int compareTo(Object obj) {
        if (! (obj instanceof Pair<?, ?>)) {
            return -1;
        }
        Pair<?, ?> in = (Pair<?, ?>) obj;

        if (!(this.getFirstEntry() instanceof Comparable)) {
            return -1;
        }
        if (!(this.getSecondEntry() instanceof Comparable)) {
            return -1;
        }
        if (!(in.getFirstEntry() instanceof Comparable)) {
            return -1;
        }
        if (!(in.getSecondEntry() instanceof Comparable)) {
            return -1;
        }
        Comparable firstCompare = (Comparable) this.getFirstEntry();
        int i = firstCompare.compareTo(in.getFirstEntry());
        if (i != 0) {
            return i;
        }
        Comparable secondCompare = (Comparable) this.getSecondEntry();
        i = secondCompare.compareTo(in.getSecondEntry());
        return i;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Pair<?, ?>)) {
            return false;
        }
        Pair<?, ?> in = (Pair<?, ?>) o;
        return this.getFirstEntry().equals(in.getFirstEntry())
                && this.getSecondEntry().equals(in.getSecondEntry());
    }

    /**
     * @return the o1
     */
    public V1 getFirstEntry() {
        return o1;
    }

    /**
     * @return the o2
     */
    public V2 getSecondEntry() {
        return o2;
    }

    public void setFirstEntry(V1 o1) {
        this.o1 = o1;
    }

    public void setSecondEntry(V2 o2) {
        this.o2 = o2;
    }
}
