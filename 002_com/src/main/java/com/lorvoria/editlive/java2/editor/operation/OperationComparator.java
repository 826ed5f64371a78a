package com.lorvoria.editlive.java2.editor.operation;

import java.util.Comparator;

/**
 * Orders operations by the start of their affected range, then by their end, then by the order
 * in which they were created, so that two different operations never compare equal.
 */
final class OperationComparator implements Comparator {

    static final OperationComparator INSTANCE = new OperationComparator();

    private OperationComparator() {
    }

    public int compare(Object o1, Object o2) {
        Operation op1 = (Operation) o1;
        Operation op2 = (Operation) o2;
        if (op1.getStartAffectedRange() != op2.getStartAffectedRange()) {
            return op1.getStartAffectedRange() < op2.getStartAffectedRange() ? -1 : 1;
        }
        if (op1.getEndAffectedRange() != op2.getEndAffectedRange()) {
            return op1.getEndAffectedRange() < op2.getEndAffectedRange() ? -1 : 1;
        }
        if (op1.getLocalId() != op2.getLocalId()) {
            return op1.getLocalId() < op2.getLocalId() ? -1 : 1;
        }
        return 0;
    }

    /** The opposite order: the operation that starts last comes first. */
    static final class ReverseOperationComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return INSTANCE.compare(o2, o1);
        }
    }
}
