package com.zalvorio.ClientServer.Data.Reporting;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataCell;

import java.io.Serializable;

/**
 * This stores all data used to display and edit a report cell.
 * 
 */
public class ReportCellFormatter implements Serializable
{
    private static final long           serialVersionUID                = 50000L;

    // here are some parameters for common formatting approaches - assigned to type
    public static final int             TYPE_TEXT                       = 0;
    public static final int             TYPE_CHECK_BOX                  = 1;
    public static final int             TYPE_STATUS                     = 2;
    public static final int             TYPE_VARIABLE_TEXT              = 3;
    public static final int             TYPE_MULTISEGMENT_TEXT          = 4;

    /**
     * Also changed by setStatus, not only by setType.
     */
    private int                         type                            = TYPE_TEXT;
    
    // The following is what is shown on the screen, in the cell on the report
    // (this could be blank, or the value of the cell).
    private String                      text;
    // if specified, this isn't visible, but appears in cellEditor (mainly for
    // links).
    private String                      editingText;
    private boolean                     bool                            = false;
    /**
     * Separate from text, so a cell can be marked null while still showing text.
     */
    private boolean                     isnull                          = false;

    private com.zalvorio.ClientServer.Data.General.FontAndColor fontAndColor;
    // set top border
    private boolean                     topBorder                       = false;
    private boolean                     leftBorder                      = false;
    private boolean                     bottomBorder                    = false;
    private boolean                     rightBorder                     = false;
    // double line bottom border
    private boolean                     bottomBorderDouble              = false;

    // set left (default), right or center
    private int                         horzAlignment                   = javax.swing.JLabel.LEFT;
    // set above (default), below or center
    private int                         vertAlignment                   = javax.swing.JLabel.TOP;

    // suppress borders
    // same as setting all borders to false (allows restore after suppression)
    private boolean                     suppressBorders                 = false;
    // suppress horizontal and vertical grid when exporting to excel
    private boolean                     suppressHorizontalGrid          = false;
    private boolean                     suppressVerticalGrid            = false;
    // adds extra space at end of fixed column
    private int                         extraPaddingOnRight             = 0;

    // marks the last row of a printed page, which must always show an extra
    // horizontal line at bottom (only used in printing)
    private boolean                     lastPageRow                     = false;

    // The two parameters below supports the statusIndicator display.
    // This display shows up arrows, neutral arrows or down arrows
    // (other values of status are allowed, but don't produce the icons)
    private int                         status                          = -1;
    public static final int             STATUS_UP                       = 0;
    public static final int             STATUS_NEUTRAL                  = 1;
    public static final int             STATUS_DOWN                     = 2;

    // widths are used when drawing segments of cells (segment 0 is spilt
    // proportionally according to widths).
    private int[]                       widths                          = new int[3];
    private String[]                    textArray                       = new String[3];

    // boolean value that indicates if "text" is a formula or just text
    private boolean                     isFormula                       = false;
    // see ReportDataCellEntries for meanings of these values
    private int                         formulaType                     = 5;
    // formula in text form
    private String                      formula                         = "";
    // boolean to indicate if numeric value has been calculated
    private boolean                     isNumeric                       = false;
    // value - valid if isNumeric is true
    private double                      value                           = 0;
    // format string to pass to excel
    private String                      numericFormatString             = "";
    // indicates if numericFormatString is in neg first or pos first format
    // (set in setNumericFormatStringForExcel)
    private boolean                     negPosReversedFormat            = false;

    /**
     * Separate from negPosReversedFormat, which only describes the order of the Excel format
     * string.
     */
    private boolean                     reversed                        = false;

    private ReportDataCell              reportDataCell;

    // used for printing
    private boolean                     printing                        = false;

    public ReportCellFormatter()
    {
        // Every slot starts with width 10 and empty text, matching what setNoSegments fills in.
        for (int l = 0; l < widths.length; l++)
        {
            widths[l] = 10;
            textArray[l] = "";
        }
    }

    public FontAndColor getFontAndColor()
    {
        // Created on first read, so this never returns null; a null passed to setFontAndColor is
        // replaced by a fresh default on the next read.
        if (fontAndColor == null) fontAndColor = new FontAndColor();
        return fontAndColor;
    }

    public void setFontAndColor(FontAndColor fontAndColor)
    {
        this.fontAndColor = fontAndColor;
    }

    public String getText()
    {
        // A null text reads as "", so callers never receive null from this getter.
        if (text == null) return "";
        else return text;
    }

    public String getEditingText()
    {
        // Without separate editing text, the editor sees the displayed text, and toString returns
        // this same value.
        if (editingText == null) return getText();
        else return editingText;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setEditingText(String text)
    {
        this.editingText = text;
    }

    public boolean isTopBorder()
    {
        return topBorder;
    }

    public void setTopBorder(boolean topBorder)
    {
        this.topBorder = topBorder;
    }

    public boolean isLeftBorder()
    {
        return leftBorder;
    }

    public void setLeftBorder(boolean leftBorder)
    {
        this.leftBorder = leftBorder;
    }

    public boolean isBottomBorder()
    {
        return bottomBorder;
    }

    public void setBottomBorder(boolean bottomBorder)
    {
        this.bottomBorder = bottomBorder;
    }

    public boolean isRightBorder()
    {
        return rightBorder;
    }

    public void setRightBorder(boolean rightBorder)
    {
        this.rightBorder = rightBorder;
    }

    public boolean isBottomBorderDouble()
    {
        return bottomBorderDouble;
    }

    public void setBottomBorderDouble(boolean bottomBorderDouble)
    {
        this.bottomBorderDouble = bottomBorderDouble;
    }

    public int getHorizontalAlignment()
    {
        return horzAlignment;
    }

    public void setHorizontalAlignment(int alignment)
    {
        this.horzAlignment = alignment;
    }

    public String toString()
    {
        return getEditingText();
    }

    public boolean isSuppressBorders()
    {
        return suppressBorders;
    }

    public void setSuppressBorders(boolean suppressBorders)
    {
        this.suppressBorders = suppressBorders;
    }

    public int getVerticalAlignment()
    {
        return vertAlignment;
    }

    public void setVerticalAlignment(int vertAlignment)
    {
        this.vertAlignment = vertAlignment;
    }

    public boolean isStatusIndicator()
    {
        return getType() == TYPE_STATUS;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        // Setting a status also rewrites type, so a later setStatus call overrides an earlier
        // setType, and a status outside 0 to 2 drops the cell back to plain text.
        this.status = status;
        // statuses with an icon switch the type to STATUS, others to TEXT
        if (status < STATUS_UP || status > STATUS_DOWN) type = TYPE_TEXT;
        else type = TYPE_STATUS;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean getBool()
    {
        return bool;
    }

    public void setBool(boolean bool)
    {
        this.bool = bool;
    }

    public boolean isNull()
    {
        return isnull;
    }

    public void setNull(boolean isnull)
    {
        this.isnull = isnull;
    }

    public void setWidthAt(int i, int w)
    {
        // Out-of-range indexes are ignored rather than thrown, matching the 0 and "" that the
        // getters return for them.
        if (i < 0 || i >= widths.length) return;
        widths[i] = w;
    }

    public int getWidthAt(int i)
    {
        if (i < 0 || i >= widths.length) return 0;
        return widths[i];
    }

    private String[] getTextArray()
    {
        return textArray;
    }

    public String getTextAt(int i)
    {
        if (i < 0 || i >= textArray.length) return "";
        // Within range this can still return null if setTextAt stored a null.
        return textArray[i];
    }

    public void setTextAt(int i, String s)
    {
        if (i < 0 || i >= textArray.length) return;
        textArray[i] = s;
    }

    public int getNoSegments()
    {
        // The smaller array length bounds the count, although the arrays are only ever replaced
        // together.
        return Math.min(widths.length, textArray.length);
    }

    public void setNoSegments(int s)
    {
        // Asking for the current count keeps the existing widths and texts; any other count
        // discards them all and refills every slot with width 10 and empty text.
        if (widths.length == s && textArray.length == s) return;
        // A negative count makes this allocation throw, and zero leaves no segments, so getWidthAt
        // returns 0 and getTextAt returns "" for every index.
        widths = new int[s];
        textArray = new String[s];
        for (int i = 0; i < s; i++)
        {
            widths[i] = 10;
            textArray[i] = "";
        }
    }

    public boolean isFormula()
    {
        return isFormula;
    }

    public void setIsFormula(boolean isFormula)
    {
        this.isFormula = isFormula;
    }

    public int getFormulaType()
    {
        return formulaType;
    }

    public void setFormulaType(int formulaType)
    {
        this.formulaType = formulaType;
    }

    public String getFormula()
    {
        return formula;
    }

    public void setFormula(String formula)
    {
        this.formula = formula;
    }

    public ReportDataCell getReportDataCell()
    {
        return reportDataCell;
    }

    public void setReportDataCell(ReportDataCell reportDataCell)
    {
        this.reportDataCell = reportDataCell;
    }

    public boolean isNumeric()
    {
        return isNumeric;
    }

    /**
     * @param isNumeric
     *        The isNumeric to set.
     */
    public void setIsNumeric(boolean isNumeric)
    {
        this.isNumeric = isNumeric;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        this.value = value;
    }

    public void setNumericFormatStringForExcel(String numericFormatString, boolean negPosReversedFormat)
    {
        this.numericFormatString = numericFormatString;
        this.negPosReversedFormat = negPosReversedFormat;
    }

    public String getNumericFormatStringForExcel()
    {
        return numericFormatString;
    }

    public boolean isNegPosReversedFormat()
    {
        return negPosReversedFormat;
    }

    public boolean isReversed()
    {
        return reversed;
    }

    public void setReversed(boolean reversed)
    {
        this.reversed = reversed;
    }

    public boolean isSuppressHorizontalGrid()
    {
        return suppressHorizontalGrid;
    }

    public void setSuppressHorizontalGrid(boolean suppressHorizontalGrid)
    {
        this.suppressHorizontalGrid = suppressHorizontalGrid;
    }

    public boolean isSuppressVerticalGrid()
    {
        return suppressVerticalGrid;
    }

    public void setSuppressVerticalGrid(boolean suppressVerticalGrid)
    {
        this.suppressVerticalGrid = suppressVerticalGrid;
    }

    public boolean isPrinting()
    {
        return printing;
    }

    public void setPrinting(boolean printing)
    {
        this.printing = printing;
    }

    public int getExtraPaddingOnRight()
    {
        return extraPaddingOnRight;
    }

    public void setExtraPaddingOnRight(int extraPaddingOnRight)
    {
        this.extraPaddingOnRight = extraPaddingOnRight;
    }

    public boolean isLastPageRow()
    {
        return lastPageRow;
    }

    public void setLastPageRow(boolean lastPageRow)
    {
        this.lastPageRow = lastPageRow;
    }

}
