/*
 * Holds one numbered description line for a view column and expands tokens in it when the text is
 * requested. getDescription replaces the current year token, then the current period token, then
 * the selected year tokens with offsets, and finds every match without regard to case. Each of the
 * three passes has its own catch block, so a failure in one pass leaves the text as that pass left
 * it, and the later passes still run.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class ViewColumnDescriptor implements Serializable, XMLConvert, Comparable, Cloneable {

    private static final long serialVersionUID = 50000L;

    private ViewColumn                  viewColumn;
    private int                         seqNo = 0;
    private String                      description = "";

    public ViewColumnDescriptor(ViewColumn viewColumn) {
        super();
        setViewColumn(viewColumn);
    }

    public boolean fromXML(String xml) {

        return false;
    } // public boolean fromXML(String xml) {

    public int compareTo(Object o) {
        return 0;
    }

    public String toXML() {
        StringBuffer result = new StringBuffer();


        return result.toString();

    } // public String toXML() {

    public String getDescription(Year selectedYear, Year currentYear, ClassColumn currentPeriod,
                                 String selectedYearToken, String currentYearToken, String currentPeriodToken) {
        String d = getDescription();
        // A null description yields an empty string rather than null.
        if (d == null)
            return "";

        try {
            int i;
            // Rescans from the start after every replacement until no occurrence is left. A null
            // currentYear replaces the token with an empty string, and a null token throws inside
            // the try, which skips this pass.
            while (d.toLowerCase().contains(currentYearToken.toLowerCase())) {
                i = d.toLowerCase().indexOf(currentYearToken.toLowerCase());
                d = new StringBuffer(d).replace(i, i + currentYearToken.length(),
                        (currentYear == null) ? "" : currentYear.getYear()).toString();
            }
        }
        catch (Exception ex) {
            // do nothing
        }

        try {
            int i;
            // The same loop for the period token, which is replaced with the period column's id,
            // or with an empty string when currentPeriod is null.
            while (d.toLowerCase().contains(currentPeriodToken.toLowerCase())) {
                i = d.toLowerCase().indexOf(currentPeriodToken.toLowerCase());
                d = new StringBuffer(d).replace(i, i + currentPeriodToken.length(),
                        (currentPeriod == null) ? "" : currentPeriod.getColumnId()).toString();
            }
        }
        catch (Exception ex) {
            // do nothing
        }

        // The selected year must parse as an integer. A null selectedYear or a non-numeric year
        // throws on the first iteration, which skips every offset.
        try {
            // replace selected year tokens carrying an offset of -50 to +50 years
            for (int s=-50; s<=50; s++)  {
                String year = selectedYear.getYear();
                year = Integer.toString(Integer.parseInt(year)+s);
                String offset = "";
                if (s<0)
                    offset = Integer.toString(s);
                else if (s>0)
                    offset = "+" + Integer.toString(s);
                // The signed offset goes in before the token's last character. With token "[Y]"
                // and selected year 40, s = 2 builds "[Y+2]" and replaces it with 42, s = -3
                // builds "[Y-3]" giving 37, and s = 0 leaves "[Y]" for 40. Offsets beyond ±50 stay
                // as literal text.
                String token = new StringBuffer(selectedYearToken).
                        insert(selectedYearToken.length()-1, offset).
                        toString();
                int i;
                while (d.toLowerCase().contains(token.toLowerCase())) {
                    i = d.toLowerCase().indexOf(token.toLowerCase());
                    d = new StringBuffer(d).replace(i, i + token.length(), year).toString();
                }
            } // for (int s=-50; s<=50; s++)
        }
        catch (Exception ex) {
            // do nothing
        }

        return d;
    }

    public String toString() {
        return getDescription();
    } // public String toString() {

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public ViewColumn getViewColumn() {
        return viewColumn;
    }

    public void setViewColumn(ViewColumn viewColumn) {
        this.viewColumn = viewColumn;
    }

    /**
     * Copies every field with Object.clone, which works because the class implements Cloneable,
     * and then attaches the copy to the given column.
     */
    public ViewColumnDescriptor clone(ViewColumn vc) throws CloneNotSupportedException {
        ViewColumnDescriptor vcd = (ViewColumnDescriptor) clone();
        vcd.setViewColumn(vc);
        return vcd;
    } // public ViewColumnDescriptor clone(ViewColumn vc) throws CloneNotSupportedException {
}
