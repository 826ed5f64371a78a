package com.zalvorio.ClientServer.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * A set kept as a TreeMap that maps each element to itself.
 */
public class TreeMapSet<E> extends TreeMap<E, E> {

    private static final long serialVersionUID = 50000L;

    public TreeMapSet() {
    }

    public TreeMapSet(Comparator<? super Object> comp) {
        super(comp);
    }

    /**
     * Removing first makes the newly added object replace the stored key as well as the value.
     */
    public void add(E o) {
        if (this.contains(o)) {
            this.remove(o);
        }
        this.put(o, o);
    }

    public void addNoCheckExisting(E o) {
        this.put(o, o);
    }

    public boolean contains(Object o) {
        return this.containsKey(o);
    }

    /**
     * @param items Collection <E> items to add to the set
     * @return int number of items that were actually added (not dups).
     */
    public int addAll(Collection<E> items) {
        // Counts only elements not already present; duplicates within items are counted once.
        int c = 0;
        for (E o : items) {
            if (contains(o)) {
                continue;
            }
            add(o);
            c++;
        }
        return c;
    }

    /**
     * @param items Collection <E> items to add to the set
     */
    public void addAllNoCheckExisting(Collection<E> items) {
        for (E o : items) {
            addNoCheckExisting(o);
        }
    }

    /**
     * Re-inserts every value so that elements whose sort fields changed fall back into order.
     */
    public void resort() {
        if (isEmpty()) {
            return;
        }
        List<E> list = new ArrayList<E>(values());
        this.clear();
        addAllNoCheckExisting(list);
    }

}
