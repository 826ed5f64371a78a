/*
 * Wraps a year held as a string, with enabled, current and modified flags. Numeric years can be
 * parsed or shifted by an offset. Values that are not numbers, such as the place-holder or the
 * general year, are handled by returning -1 or the same object.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class is used to hold the value for a year within a model
 * The same year can exist in multiple offsets....
 */
public class Year implements Serializable, XMLConvert, Comparable {

    private static final long serialVersionUID = 50000;

    private String year;
    private boolean isEnabled = true;
    private boolean current = false;
    private boolean modified = false;

    /**
     * One shared instance; its flags can be changed, and any change is seen by every user of this
     * field.
     */
    public final static Year placeHolderYear = new Year("XXXX");

    public Year(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }
    
    /**
     * Any year that does not parse, such as "XXXX", gives -1.
     */
    public int getYearInt() {
       try {
          return Integer.parseInt(year);
       } catch (Exception ex) {
          return -1;
       }
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String toString() {
        return getYear();
    }

    /**
     * Equality is an exact, case-sensitive match on the year string; the flags are not compared.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Year)) return false;
        Year in = (Year) o;
        return getYear().equals(in.getYear());
    }

    /**
     * The operands are swapped, so years sort in descending order. For "2020" against "2021",
     * "2021".compareToIgnoreCase("2020") is positive, so 2020 sorts after 2021. Non-Year arguments
     * compare as 0.
     */
    public int compareTo(Object o) {
        if (!(o instanceof Year)) return 0;
        Year in = (Year) o;
        return in.getYear().compareToIgnoreCase(getYear());
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * Returns the first year flagged current in list order, or null if none is.
     */
    public static Year getCurrentYear(Vector<Year> years) {
        for (Year y : years) {
           if (y.isCurrent()) return y;
        }
        return null;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Edit this object.
     */
    public boolean edit(StringBuffer message) {
        return true;
    }

    /**
     * Offset 0 returns this same object. Otherwise a new Year is made, for example "2020" with
     * offset -2 gives "2018", with default flags (enabled, not current). A year that does not
     * parse is returned unchanged.
     */
    public Year getOffsetYear(int offset) {
       if (offset == 0) return this;
       try {
          int yr = Integer.parseInt(getYear());
          yr += offset;
          return new Year(Integer.toString(yr));
       } catch (NumberFormatException ex) {
          return this;
       }
    }
    
    //
    // Create the special general Year, flagged as current.
    public static Year createGeneralYear() {
       Year year = new Year("<-->");
       year.setCurrent(true);
       return year;
    }

   public boolean isModified() {
      return modified;
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }
}
