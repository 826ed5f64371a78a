/*
 * Describes one linked cell, identified by fund, line and project element items plus a column,
 * class outline, version and year, together with a list of CellLinkRange sources whose values it
 * totals. Every identity field starts at a shared placeholder object rather than null. The link's
 * value and audit trail come from its ranges: getValue adds each range's value, and getAuditValues
 * merges all their audit pairs into one sorted list. findCellLink looks a link up by seqNo, and
 * AllYearsVersionsSort orders links with the flag set ahead of the rest.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.FundManager;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CellLink
    implements Serializable, Cloneable
{
    private static final long serialVersionUID = 50000L;
    // seq no by which a CellLink can be looked up
    private int seqNo = 0;
    private ElementItem fund = ElementItem.getPlaceHolder();
    private ElementItem line = ElementItem.getPlaceHolder();
    private ElementItem project = ElementItem.getPlaceHolder();
    private ClassColumn column = ClassColumn.placeHolderClassColumn;
    private ClassOutline cellClassOutline = ClassOutline.placeHolderClassOutline;
    private Version cellVersion = Version.placeHolderVersion;
    private Year cellYear = Year.placeHolderYear;
    /**
     * When true, equals ignores cellVersion and cellYear, so one link matches every version and
     * year.
     */
    private boolean allYearsVersions = false;


    @Override
    public String toString()
    {
        // Prints the identity fields separated by spaces, then the flag; seqNo, ranges and comment
        // are left out, so links with different sources can print the same.
        return fund.getElementItem() + " " +
                line.getElementItem() + " " +
                project.getElementItem() + " " +
                column.getColumnId() + " " +
                cellClassOutline.getClassId() + " " +
                cellVersion.getVersionId() + " " +
                cellYear.getYear() + " " +
                allYearsVersions;
    }
    private List<CellLinkRange> linkRanges = new ArrayList<CellLinkRange>();
    private String comment = "";
    private boolean changed = false;

    /**
     * Only identity fields are compared; seqNo, ranges, comment and changed are ignored. Example:
     * two links with the same fund, line, project, class and column, both with allYearsVersions
     * true, are equal even if one names year 2 and the other year 3.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CellLink)) return false;
        CellLink in = (CellLink)o;
        if (!in.getFund().equals(getFund())) return false;
        if (!in.getLine().equals(getLine())) return false;
        if (!in.getProject().equals(getProject())) return false;
        if (!in.getCellClassOutline().equals(getCellClassOutline())) return false;
        if (!in.getColumn().equals(getColumn())) return false;
        // Both flags must match here, so the single check below decides for both links whether
        // version and year count.
        if (isAllYearsVersions() != in.isAllYearsVersions()) return false;

        if (!isAllYearsVersions()) {
            if (!getCellVersion().equals(in.getCellVersion())) return false;
            if (!getCellYear().equals(in.getCellYear())) return false;
        }
        return true;
    }

    @Override
    public CellLink clone()
    {
        try {
            // super.clone copies field references, so the element items, column, class outline,
            // version and year objects stay shared with the original.
            CellLink clone = (CellLink)super.clone();
            // A new list is needed; without it the clone and the original would add to and remove
            // from the same ranges list.
            clone.setLinkRanges(new ArrayList<CellLinkRange>());
            for (CellLinkRange linkRange : linkRanges) {
                clone.getLinkRanges().add(linkRange.clone());
            }
            return clone;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return new CellLink();
        }
    }

    public ElementItem getFund()
    {
        return fund;
    }

    public void setFund(ElementItem fund)
    {
        this.fund = fund;
    }

    public ElementItem getLine()
    {
        return line;
    }

    public void setLine(ElementItem line)
    {
        this.line = line;
    }

    public ElementItem getProject()
    {
        return project;
    }

    public void setProject(ElementItem project)
    {
        this.project = project;
    }

    public Version getCellVersion()
    {
        return cellVersion;
    }

    public void setCellVersion(Version cellVersion)
    {
        this.cellVersion = cellVersion;
    }

    public ClassOutline getCellClassOutline()
    {
        return cellClassOutline;
    }

    public void setCellClassOutline(ClassOutline cellClassOutline)
    {
        this.cellClassOutline = cellClassOutline;
    }

    public Year getCellYear()
    {
        return cellYear;
    }

    public void setCellYear(Year cellYear)
    {
        this.cellYear = cellYear;
    }

    public List<CellLinkRange> getLinkRanges()
    {
        return linkRanges;
    }

    public void setLinkRanges(List<CellLinkRange> linkRanges)
    {
        this.linkRanges = linkRanges;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public double getValue()
    {
        double val = 0;
        for (CellLinkRange range : linkRanges) {
            val += range.getValue();
        }
        return val;
    }

    /**
     * Collects every range's audit pairs into a fresh list and sorts it in Pair's natural order,
     * so entries from different ranges interleave; the ranges' own lists keep their order.
     */
    public List<Pair<CellKey, Double>> getAuditValues()
    {
        List<Pair<CellKey, Double>> allKeyValues = new ArrayList<Pair<CellKey, Double>>();

        for (CellLinkRange range : linkRanges) {
            allKeyValues.addAll(range.getAuditValues());
        }
        Collections.sort(allKeyValues);
        return allKeyValues;
    }

    public boolean isAllYearsVersions()
    {
        return allYearsVersions;
    }

    public void setAllYearsVersions(boolean allYearsVersions)
    {
        this.allYearsVersions = allYearsVersions;
    }

    public ClassColumn getColumn()
    {
        return column;
    }

    public void setColumn(ClassColumn column)
    {
        this.column = column;
    }

    public int getSeqNo()
    {
        return seqNo;
    }

    public void setSeqNo(int seqNo)
    {
        this.seqNo = seqNo;
    }

    /**
     * Linear scan returning the first link with this seqNo, so with duplicate numbers the earliest
     * in the list wins; null when none matches or the list is empty.
     */
    public static CellLink findCellLink(int seqNo, List<CellLink> cellLinks)
    {
        for (CellLink cellLink : cellLinks) {
            if (cellLink.getSeqNo() == seqNo) {
                return cellLink;
            }
        }
        return null;
    }

    /**
     * Puts links with allYearsVersions true before those with it false; links with equal flags
     * compare as 0, leaving their order to the sort. A non-CellLink in either argument gives -1.
     */
    public static class AllYearsVersionsSort implements Comparator
    {

        @Override
        public int compare(Object o1, Object o2)
        {
            if (!(o1 instanceof CellLink)) return -1;
            if (!(o2 instanceof CellLink)) return -1;
            CellLink in1 = (CellLink) o1;
            CellLink in2 = (CellLink) o2;

            if (in1.isAllYearsVersions() != in2.isAllYearsVersions()) {
                return in1.isAllYearsVersions() ? -1 : 1;
            }
            return 0;
        }
    }

}
