/*
 * Deep-copies a linked chain of Entry nodes by cloning each node with the same CopyContext and
 * relinking the clones in order, returning the first clone, or null for a null source.
 */
package com.mirafen.util;

public class EntryChainCloner {

    public static Entry clone(Entry source, CopyContext context) {
        if (source != null){
            Entry cloned = (Entry)source.clone(context);
            Entry first = cloned;
            while ((source = source.getNextEntry()) != null) {
                // setNextEntry returns the node now linked as next, which is then pointed back at
                // the current clone.
                Entry next = cloned.setNextEntry(source.clone(context));
                next.setPrevEntry(cloned);
                cloned = next;
            }
            return first;
        }
        else {
            return null;
        }
    }

    public interface Entry extends CloneableNode {

        Entry getNextEntry();

        Entry setNextEntry(Object newNextEntry);

        void setPrevEntry(Entry newPrevEntry);

    }

}
