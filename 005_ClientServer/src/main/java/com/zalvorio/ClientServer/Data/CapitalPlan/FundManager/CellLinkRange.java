/*
 * Holds one source of a cell link: a version, class outline and year spec with current-version and
 * current-year flags and a year offset, a column number, element ranges, sign and percentage
 * settings, and the audit pairs whose sum is its value. Ranges are identified and ordered only by
 * seqNo, which the constructor sets. The audit list has no setter; callers fill it through
 * getAuditValues.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.FundManager;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CellLinkRange
    implements Serializable, Comparable, Cloneable
{
    private static final long serialVersionUID = 50000L;
    private int seqNo = 0;

    // Version Spec
    private Version version = Version.placeHolderVersion;
    private ClassOutline classOutline = ClassOutline.placeHolderClassOutline;
    private Year year = Year.placeHolderYear;
    /**
     * Both current flags start true, so a new range follows the current version and year until set
     * otherwise.
     */
    private boolean currentVersion = true;
    private boolean currentYear = true;
    private int currentYearOffset = 0;

    // Column Spec
    private int columnNo = -1;

    // YTD Column
    private boolean allYTDColumns = true;
    // Element Spec
    private List<ClassElementRange> ranges = new ArrayList<ClassElementRange>();
    // reverse sign
    private boolean reverse = false;
    /**
     * Starts at 100; getValue reads neither this nor reverse.
     */
    private double percentage = 100;
    /**
     * Returned by reference from getAuditValues, so callers add pairs straight into this list.
     */
    private List<Pair<CellKey, Double>> auditValues = new ArrayList<Pair<CellKey, Double>>();

    public CellLinkRange(int seqNo)
    {
        this.seqNo = seqNo;
    }

    /**
     * Joins the text of every element range whose isAll is false, with no separator; gives an
     * empty string when there are no ranges or all are isAll.
     */
    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder();
        for (ClassElementRange range : getRanges()) {
            if (range.isAll()) {
                continue;
            }
            out.append(range.toString());
        }
        return out.toString();
    }

    /**
     * Two ranges are equal exactly when their seqNo match, whatever versions, columns or element
     * ranges they hold.
     */
    @Override
    public boolean equals(Object o)
    {
        return compareTo(o) == 0;
    }

    /**
     * Orders by seqNo difference, for example 3 against 7 gives -4; any object that is not a
     * CellLinkRange gives -1.
     */
    @Override
    public int compareTo(Object o)
    {
        if (!(o instanceof CellLinkRange)) return -1;
        CellLinkRange in = (CellLinkRange) o;
        return getSeqNo() - in.getSeqNo();
    }

    /**
     * Replaces ranges with a list of cloned element ranges; auditValues and the version, outline
     * and year objects stay shared with the original.
     */
    @Override
    public CellLinkRange clone() throws CloneNotSupportedException
    {
        CellLinkRange clone = (CellLinkRange)super.clone();
        clone.setRanges(new ArrayList<ClassElementRange>());
        for (ClassElementRange elementRange : ranges) {
            clone.getRanges().add(elementRange.clone());
        }
        return clone;
    }

    public List<ClassElementRange> getRanges()
    {
        return ranges;
    }

    public void setRanges(List<ClassElementRange> ranges)
    {
        this.ranges = ranges;
    }

    public int getSeqNo()
    {
        return seqNo;
    }

    public void setSeqNo(int seqNo)
    {
        this.seqNo = seqNo;
    }

    public Version getVersion()
    {
        return version;
    }

    public void setVersion(Version version)
    {
        this.version = version;
    }

    public ClassOutline getClassOutline()
    {
        return classOutline;
    }

    public void setClassOutline(ClassOutline classOutline)
    {
        this.classOutline = classOutline;
    }

    public Year getYear()
    {
        return year;
    }

    public void setYear(Year year)
    {
        this.year = year;
    }

    public boolean isCurrentVersion()
    {
        return currentVersion;
    }

    public void setCurrentVersion(boolean currentVersion)
    {
        this.currentVersion = currentVersion;
    }

    public boolean isCurrentYear()
    {
        return currentYear;
    }

    public void setCurrentYear(boolean currentYear)
    {
        this.currentYear = currentYear;
    }

    public int getCurrentYearOffset()
    {
        return currentYearOffset;
    }

    public void setCurrentYearOffset(int currentYearOffset)
    {
        this.currentYearOffset = currentYearOffset;
    }

    /**
     * Adds the second entry of each audit pair, unboxing each Double; an empty list gives 0.0.
     */
    public double getValue()
    {
        double value = 0.0;
        for (Pair<CellKey, Double> av : getAuditValues()) {
            value += av.getSecondEntry();
        }
        return value;
    }

    public int getColumnNo()
    {
        return columnNo;
    }

    public void setColumnNo(int columnNo)
    {
        this.columnNo = columnNo;
    }

    public boolean isAllYTDColumns()
    {
        return allYTDColumns;
    }

    public void setAllYTDColumns(boolean allYTDColumns)
    {
        this.allYTDColumns = allYTDColumns;
    }

    public boolean isReverse()
    {
        return reverse;
    }

    public void setReverse(boolean reverse)
    {
        this.reverse = reverse;
    }

    public double getPercentage()
    {
        return percentage;
    }

    public void setPercentage(double percentage)
    {
        this.percentage = percentage;
    }

    public List<Pair<CellKey, Double>> getAuditValues()
    {
        return auditValues;
    }
}
