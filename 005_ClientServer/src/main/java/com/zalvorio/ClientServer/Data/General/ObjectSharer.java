/*
 * Keeps one TreeMapSet per runtime class, keyed by the class's toString. getSharedObject returns
 * the stored member that the set reports as matching the argument. When there is no match, it adds
 * the argument if contribute is true and returns the argument itself. contains performs the same
 * lookup without storing anything.
 */
package com.zalvorio.ClientServer.Data.General;

import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

public class ObjectSharer implements Serializable {

    private static final long serialVersionUID = 50000L;

    /**
     * Keys look like "class java.lang.String", so each runtime class, including each subclass,
     * gets its own set.
     */
    TreeMap<String, TreeMapSet> shares = new TreeMap<String, TreeMapSet>();
    
    public Object getSharedObject(Object o) {
        return getSharedObject(o, true);
    }

    /**
     * With contribute false, the argument is looked up but not added, although an empty set for
     * its class is still created and kept.
     */
    @SuppressWarnings("unchecked")
    public Object getSharedObject(Object o, boolean contribute) {
        TreeMapSet set = shares.get(o.getClass().toString());
        if (set == null) {
            set = new TreeMapSet();
            shares.put(o.getClass().toString(), set);
        }
        if (set.contains(o))
            return set.get(o);
        else {
            if (contribute) {
                set.add(o);
            }
            return o;
        }
    }

    /**
     * Runs each element through getSharedObject in list order, so the earliest matching element is
     * the one later lookups return.
     */
    public void addSharedObjects(List list) {
        for (Object o : list)
            getSharedObject(o);
    }

    /**
     * Unlike getSharedObject, creates no set for an unseen class.
     */
    public boolean contains(Object o) {
        TreeMapSet set = shares.get(o.getClass().toString());
        if (set == null)
            return false;
        else {
            if (set.contains(o))
                return true;
            else {
                return false;
            }
        }
    }
}
