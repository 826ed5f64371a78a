/*
 * Pairs one VersionClassYear with an integer function code taken from the FUNCTION_ constants,
 * plus a locked flag that starts false. Equality and ordering use only the combination and the
 * function code, so the flag can be flipped without changing a lock's identity. Sorting orders
 * locks first by their VersionClassYear, then by function code. clone(vcy) makes a shallow copy
 * and rebinds it to another combination.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class VersionClassYearFunctionLock implements Serializable, XMLConvert, Comparable, Cloneable {
    private static final long serialVersionUID = 50000L;
    /**
     * Codes run from 0 to 8, and compareTo orders locks within one combination by this number.
     */
    public static final int FUNCTION_ALLOCATION = 0;
    public static final int FUNCTION_REFORECAST = 1;
    public static final int FUNCTION_ADDIN = 2;
    public static final int FUNCTION_CALCULATION = 3;
    public static final int FUNCTION_COPY = 4;
    public static final int FUNCTION_DELETE = 5;
    public static final int FUNCTION_IMPORT = 6;
    public static final int FUNCTION_EXPORT = 7;
    public static final int FUNCTION_OTHER = 8;

    private VersionClassYear versionClassYear;
    private int functionToLock;
    private boolean locked = false;

    /**
     * The code is stored as given, without checking that it is one of the constants above.
     */
    public VersionClassYearFunctionLock(VersionClassYear versionClassYear, int functionToLock) {
        setVersionClassYear(versionClassYear);
        this.functionToLock = functionToLock;
    }

    /**
     * super.clone copies functionToLock and locked, and works because the class implements
     * Cloneable. The copy's VersionClassYear is then replaced with vcy.
     */
    public VersionClassYearFunctionLock clone(VersionClassYear vcy) throws CloneNotSupportedException {
        VersionClassYearFunctionLock vcyfl = (VersionClassYearFunctionLock) super.clone();
        vcyfl.setVersionClassYear(vcy);
        return vcyfl;
    }

    /**
     * The locked flag is ignored here, so a locked and an unlocked lock for the same combination
     * and function are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof VersionClassYearFunctionLock))
            return false;
        VersionClassYearFunctionLock in = (VersionClassYearFunctionLock) o;
        if (!in.getVersionClassYear().equals(getVersionClassYear()))
            return false;
        if (in.getFunctionToLock() != getFunctionToLock())
            return false;
        return true;
    }

    public int compareTo(Object o) {
        if (!(o instanceof VersionClassYearFunctionLock)) {
            return -1;
        }
        VersionClassYearFunctionLock in = (VersionClassYearFunctionLock) o;
        // The VersionClassYear comparison takes precedence, and function codes only break ties.
        int i = getVersionClassYear().compareTo(in.getVersionClassYear());

        if (i != 0) {
            return i;
        }
        // Function codes are compared numerically; for example, FUNCTION_COPY (4) against
        // FUNCTION_DELETE (5) gives -1.
        if (getFunctionToLock() == in.getFunctionToLock()) {
            return 0;
        } else if (getFunctionToLock() > in.getFunctionToLock()) {
            return 1;
        } else if (getFunctionToLock() < in.getFunctionToLock()) {
            return -1;
        }
        return -1;
    }

    public String toXML() {
        String xml = "";
        return xml;
    }

    public String toString() {
        // Gives only the numeric code, such as "4" for a copy lock, and does not include the
        // combination.
        return Integer.toString(getFunctionToLock());
    }

    public boolean fromXML(String xml) {
        boolean success = false;
        return success;
    }

    public int getFunctionToLock() {
        return functionToLock;
    }

    public void setFunctionToLock(int functionToLock) {
        this.functionToLock = functionToLock;
    }

    public VersionClassYear getVersionClassYear() {
        return versionClassYear;
    }

    public void setVersionClassYear(VersionClassYear versionClassYear) {
        this.versionClassYear = versionClassYear;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
