/*
 * Stores a view's display and editing settings: edit permissions, summarising, add-ins, colours,
 * font, column widths, grid display, balancing rule and reporting flags, each starting at the
 * defaults declared here. It holds a reference back to its view, which clone(View) swaps for a new
 * owner while giving the copy its own add-in list. The override flags are stored apart from the
 * values they relate to, so setting a colour or a width does not turn an override flag on.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

public class ViewControl implements Serializable, XMLConvert, Comparable, Cloneable {

    private static final long serialVersionUID = 50000L;

    private     View                view;
    /**
     * Line-item edits and balance edits both start allowed, and summarising starts off.
     */
    private     boolean             allowLineItemEdits = true;
    private     boolean             allowBalanceEdits = true;
    private     boolean             summarized = false;
    private     Vector<AddIn>       addIns = new Vector<AddIn>();

    /**
     * Shared defaults that serve as the initial values below. The font default also acts as the
     * fallback in getDefaultFont.
     */
    public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 11);
    public static final Color DEFAULT_TITLE_COLOR = new Color(219, 219, 237);
    public static final Color DEFAULT_NONUPDATEABLE_CELL_COLOR = new Color(204, 255, 204);
    private boolean             overrideStandardColorAndFonts = false;
    private Color               lhsColor = DEFAULT_TITLE_COLOR;
    private Color               nonUpdateableCellColor = DEFAULT_NONUPDATEABLE_CELL_COLOR;
    private Font                defaultFont = DEFAULT_FONT;
    private boolean             showGrid = true;

    /**
     * Default widths for the element id column, the element description column and every other
     * column. They are copied into the width fields when an instance is created.
     */
    public static final int DEFAULT_ELEMENT_ID_COL_WIDTH = 50;
    public static final int DEFAULT_ELEMENT_DESC_COL_WIDTH = 200;
    public static final int DEFAULT_COL_WIDTH = 65;

    private boolean             overrideStandardWidths = false;
    private boolean             showElementId = true;
    private int                 elementIdColWidth = DEFAULT_ELEMENT_ID_COL_WIDTH;
    private int                 elementDescColWidth = DEFAULT_ELEMENT_DESC_COL_WIDTH;
    private int                 stdColWidth = DEFAULT_COL_WIDTH;

    /**
     * Balancing choices for balanceOption: 0 lets the view stay unbalanced, 1 balances each
     * section and 2 balances the whole view. A new control starts at 0.
     */
    public static int           VIEW_CONTROL_BALANCE_ALLOW_UNBALANCED = 0;
    public static int           VIEW_CONTROL_BALANCE_EACH_SECTION = 1;
    public static int           VIEW_CONTROL_BALANCE_VIEW = 2;

    private int                 balanceOption = VIEW_CONTROL_BALANCE_ALLOW_UNBALANCED;
    /**
     * useForReporting and usedByReports are separate flags, and nothing here links one to the
     * other.
     */
    private boolean             useForReporting = false;
    private boolean             usedByReports = false;
    private boolean             allowRowDeleteForLockedColumns = false;

    public ViewControl(View view) {
        super();
        setView(view);
    }

    public int compareTo(Object o) {

        return 0;
    } // public int compareTo(Object o) {

    public boolean fromXML(String xml) {

        return false;
    } // public boolean fromXML(String xml) {

    public String toString() {
        return "";
    }

    public String toXML() {

        return "";
    } // public String toXML() {

    public int getBalanceOption() {
        return balanceOption;
    }

    public void setBalanceOption(int balanceOption) {
        this.balanceOption = balanceOption;
    }

    public boolean isAllowLineItemEdits() {
        return allowLineItemEdits;
    }

    public void setAllowLineItemEdits(boolean allowLineItemEdits) {
        this.allowLineItemEdits = allowLineItemEdits;
    }

    public boolean isAllowBalanceEdits() {
        return allowBalanceEdits;
    }

    public void setAllowBalanceEdits(boolean allowBalanceEdits) {
        this.allowBalanceEdits = allowBalanceEdits;
    }

    public boolean isSummarized() {
        return summarized;
    }

    /**
     * Writes the same field as setSummarized, so either name sets summarized.
     */
    public void setIsSummarized(boolean summarized) {
        this.summarized = summarized;
    }

    public void setSummarized(boolean summarized) {
        this.summarized = summarized;
    }

    public boolean isOverrideStandardColorAndFonts() {
        return overrideStandardColorAndFonts;
    }

    public void setOverrideStandardColorAndFonts(boolean overrideStandardColorAndFonts) {
        this.overrideStandardColorAndFonts = overrideStandardColorAndFonts;
    }

    public Color getLhsColor() {
        return lhsColor;
    }

    public void setLhsColor(Color lhsColor) {
        this.lhsColor = lhsColor;
    }

    public Color getNonUpdateableCellColor() {
        return nonUpdateableCellColor;
    }

    public void setNonUpdateableCellColor(Color nonUpdateableCellColor) {
        this.nonUpdateableCellColor = nonUpdateableCellColor;
    }

    /**
     * Callers never get null from this getter, even after setDefaultFont(null).
     */
    public Font getDefaultFont() {
        if (defaultFont == null)
            return DEFAULT_FONT;         // fall back to the default when no font is set
        return defaultFont;
    }

    public void setDefaultFont(Font defaultFont) {
        this.defaultFont = defaultFont;
    }

    public int getElementIdColWidth() {
        return elementIdColWidth;
    }

    public void setElementIdColWidth(int elementIdColWidth) {
        this.elementIdColWidth = elementIdColWidth;
    }

    public int getElementDescColWidth() {
        return elementDescColWidth;
    }

    public void setElementDescColWidth(int elementDescColWidth) {
        this.elementDescColWidth = elementDescColWidth;
    }

    public int getStdColWidth() {
        return stdColWidth;
    }

    public void setStdColWidth(int stdColWidth) {
        this.stdColWidth = stdColWidth;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isOverrideStandardWidths() {
        return overrideStandardWidths;
    }

    public void setOverrideStandardWidths(boolean overrideStandardWidths) {
        this.overrideStandardWidths = overrideStandardWidths;
    }

    /**
     * Object.clone copies every field, so the flags, colours, font and widths carry over. The view
     * is then replaced, and the add-in list is rebuilt as a new Vector holding the same AddIn
     * objects. Adding or removing add-ins on the copy leaves the original's list alone, but edits
     * to a shared AddIn show in both.
     */
    public ViewControl clone(View vw) throws CloneNotSupportedException {
        ViewControl vc = (ViewControl) clone();
        vc.setView(vw);
        vc.setAddIns(new Vector<AddIn>(addIns));
        return vc;
    } // public ViewControl clone(View vw) throws CloneNotSupportedException {

    public Vector<AddIn> getAddIns() {
        return addIns;
    }

    /**
     * Stores the vector passed in without copying it, so later changes the caller makes to that
     * vector show up here.
     */
    public void setAddIns(Vector<AddIn> addIns) {
        this.addIns = addIns;
    }

    public boolean isShowElementId() {
        return showElementId;
    }

    public void setShowElementId(boolean showElementId) {
        this.showElementId = showElementId;
    }

    public boolean isUseForReporting() {
        return useForReporting;
    }

    public void setUseForReporting(boolean useForReporting) {
        this.useForReporting = useForReporting;
    }

    public boolean isUsedByReports() {
        return usedByReports;
    }

    public void setUsedByReports(boolean usedByReports) {
        this.usedByReports = usedByReports;
    }

    public boolean isAllowRowDeleteForLockedColumns() {
        return allowRowDeleteForLockedColumns;
    }

    public void setAllowRowDeleteForLockedColumns(boolean allowRowDeleteForLockedColumns) {
        this.allowRowDeleteForLockedColumns = allowRowDeleteForLockedColumns;
    }
}
