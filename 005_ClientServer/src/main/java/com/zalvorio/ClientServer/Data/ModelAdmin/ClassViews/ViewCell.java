/*
 * Describes one cell at a row and column of a view: its sequence number, calculation and lock
 * flags, and an optional conditional format made of a condition code, a comparison value and a
 * font-and-colour pair. Sorting uses only the sequence number, while equality needs the same row,
 * the same column and the same sequence number. Both clone methods give the copy its own
 * font-and-colour object, and the second also attaches the copy to a new row and column.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class ViewCell implements Serializable, XMLConvert, Comparable, Cloneable {

    private static final long serialVersionUID = 50000L;

    private ViewRow                     viewRow;
    private ViewColumn                  viewColumn;
    private int                         seqNo = 0;
    private boolean                     ignoreCalculations = false;
    private boolean                     rowCalcsTakePrecedence = false;
    private boolean                     locked = false;

    /**
     * Condition codes stored in condition. The default, 0, means any condition.
     */
    public static final int VIEW_CELL_CONDITION_ANY_CONDITION = 0;
    public static final int VIEW_CELL_CONDITION_EQUALS = 1;
    public static final int VIEW_CELL_CONDITION_NOT_EQUALS = 2;
    public static final int VIEW_CELL_CONDITION_GREATER_THAN = 3;
    public static final int VIEW_CELL_CONDITION_LESS_THAN = 4;
    public static final int VIEW_CELL_CONDITION_VALUE_EXISTS = 5;
    public static final int VIEW_CELL_CONDITION_VALUE_NOT_EXISTS = 6;

    private boolean                 conditionalFormatting = false;
    private int                     condition = VIEW_CELL_CONDITION_ANY_CONDITION;
    private double                  value = 0;
    /**
     * Default formatting is plain 11-point SansSerif with white and black colours, and each cell
     * gets its own instance.
     */
    private FontAndColor            fontAndColor = new FontAndColor(new Font("SansSerif", Font.PLAIN, 11), Color.white,
                                                                      Color.black);

    public ViewCell(ViewRow viewRow, ViewColumn viewColumn) {
        super();
        this.viewRow = viewRow;
        this.viewColumn = viewColumn;

    }

    /**
     * Compares sequence numbers only, so cells numbered 3 and 7 order as -1 whatever their rows.
     * An argument that is not a ViewCell gives -1.
     */
    public int compareTo(Object o) {
        if (!(o instanceof ViewCell))
            return -1;
        ViewCell in = (ViewCell) o;
        return new Integer(getSeqNo()).compareTo(new Integer(in.getSeqNo()));
    } // public int compareTo(Object o) {

    /**
     * Cells in different rows or columns are unequal even when their sequence numbers match,
     * although compareTo returns 0 for them.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ViewCell)) return false;
        ViewCell in = (ViewCell) o;
        if (!in.getViewRow().equals(getViewRow()))
            return false;
        if (!in.getViewColumn().equals(getViewColumn()))
            return false;
        if (in.getSeqNo() != getSeqNo())
            return false;

        return true;
    } // public boolean equals(Object o) {

    /**
     * Object.clone copies every field, and the row and column references stay shared. The
     * font-and-colour is replaced with its own copy, so restyling the clone leaves the original's
     * format unchanged. The class implements Cloneable, so super.clone does not throw here.
     */
    public ViewCell clone() throws CloneNotSupportedException {
        ViewCell viewCell = (ViewCell) super.clone();
        viewCell.setFontAndColor(fontAndColor.cloneFontAndColor());
        return viewCell;
    } // public ViewCell clone() {

    public boolean fromXML(String xml) {

        return false;
    } // public boolean fromXML(String xml) {

    public String toXML() {
        StringBuffer result = new StringBuffer();


        return result.toString();

    } // public String toXML() {

    public ViewRow getViewRow() {
        return viewRow;
    }

    public void setViewRow(ViewRow viewRow) {
        this.viewRow = viewRow;
    }

    public ViewColumn getViewColumn() {
        return viewColumn;
    }

    public void setViewColumn(ViewColumn viewColumn) {
        this.viewColumn = viewColumn;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public boolean isIgnoreCalculations() {
        return ignoreCalculations;
    }

    public void setIgnoreCalculations(boolean ignoreCalculations) {
        this.ignoreCalculations = ignoreCalculations;
    }

    public boolean isRowCalcsTakePrecedence() {
        return rowCalcsTakePrecedence;
    }

    public void setRowCalcsTakePrecedence(boolean rowCalcsTakePrecedence) {
        this.rowCalcsTakePrecedence = rowCalcsTakePrecedence;
    }

    public boolean isConditionalFormatting() {
        return conditionalFormatting;
    }

    public void setConditionalFormatting(boolean conditionalFormatting) {
        this.conditionalFormatting = conditionalFormatting;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Copies the cell as above, then points the copy at the given row and column instead of the
     * original's.
     */
    public ViewCell clone(ViewRow vr, ViewColumn vc) throws CloneNotSupportedException {
        ViewCell viewCell = clone();
        viewCell.setViewRow(vr);
        viewCell.setViewColumn(vc);
        return viewCell;
    } // public ViewCell clone(ViewRow vr, ViewColumn vc) throws CloneNotSupportedException {

    public FontAndColor getFontAndColor() {
        return fontAndColor;
    }

    public void setFontAndColor(FontAndColor fontAndColor) {
        this.fontAndColor = fontAndColor;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
