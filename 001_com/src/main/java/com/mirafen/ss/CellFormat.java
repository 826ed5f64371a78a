package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.Font;
import com.mirafen.paint.FontRuns;
import com.mirafen.paint.Palette;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.NumberFormatHandler;
import com.mirafen.util.NumberFormatProps;
import com.mirafen.util.PropertyException;
import com.mirafen.util.ThreadLocale;

/**
 A CellFormat object is used to perform range formatting operations or
 to inspect a range to see if all cells have the same formatting properties.
 */

public class CellFormat extends com.mirafen.paint.BaseFormat
        implements FormatConstants, com.mirafen.util.FormatSource {

    public static final short eBorderNone = 0;
    public static final short eBorderThin = 1;
    public static final short eBorderMedium = 2;
    public static final short eBorderDashed = 3;
    public static final short eBorderDotted = 4;
    public static final short eBorderThick = 5;
    public static final short eBorderDouble = 6;
    public static final short eBorderHair = 7;
    public static final short eBorderMediumDash = 8;
    public static final short eBorderDashDot = 9;
    public static final short eBorderMediumDashDot = 10;
    public static final short eBorderDashDotDot = 11;
    public static final short eBorderMediumDashDotDot = 12;
    public static final short eBorderSlantedDashDot = 13;
    public static final short eBorderLast = 13;

    public static final short eMergeCells = 34;
    public static final short eValidationRule = 18;
    public static final short eValidationText = 19;
    public static final short eTopBorder = 20;
    public static final short eLeftBorder = 21;
    public static final short eBottomBorder = 22;
    public static final short eRightBorder = 23;
    public static final short eVerticalInsideBorder = 24;
    public static final short eHorizontalInsideBorder = 25;
    public static final short eDiagonalUpBorder = 35;
    public static final short eDiagonalDownBorder = 36;
    public static final short eTopBorderColor = 26;
    public static final short eLeftBorderColor = 27;
    public static final short eBottomBorderColor = 28;
    public static final short eRightBorderColor = 29;
    public static final short eVerticalInsideBorderColor = 30;
    public static final short eHorizontalInsideBorderColor = 31;
    public static final short eDiagonalUpBorderColor = 37;
    public static final short eDiagonalDownBorderColor = 38;
    public static final short ePivotRangeButton = 39;
    public static final short eHidden = 32;
    public static final short eLocked = 33;

    protected Book book;

    Sheet sheet;
    int activeRow,
            activeCol;
    int firstRow,
            firstCol;
    int lastRow,
            lastCol;
    int curRow,
            curCol;
    CellArray curRowObj;
    Cell curCell;
    ExtendedFormat curFormat;

    Font tmpFont;
    ValidationRule tmpRule;
    boolean anyUsed;
    int edgeMask;

    private AlignHandler alignHandler;
    private BorderFormat borderFormat;
    private PivotButton pivotButton;
    private FontHandler fontHandler;
    private NumberFormatHandler numberFormat;
    private ProtectionHandler protectionHandler;
    private ValidationHandler validationFormat;
    FmtIter formatIter = new FmtIter();
    String validationErrorTitle;
    private BorderColor foregroundColor;
    private BorderColor backgroundColor;

    /**
     * Two positions count as one run when the name, colour, size and every style flag match.
     * getFontName is dereferenced directly.
     */
    private static boolean sameFont(CellFormat cf1, CellFormat cf2) {
        boolean same = false;
        String a = cf1.getFontName();
        String b = cf2.getFontName();

        same = a.equals(b) &&
                (cf1.getFontColor() == cf2.getFontColor()) &&
                (cf1.getFontSize() == cf2.getFontSize()) &&
                (cf1.isFontBold() == cf2.isFontBold()) &&
                (cf1.isFontItalic() == cf2.isFontItalic()) &&
                (cf1.isFontOutline() == cf2.isFontOutline()) &&
                (cf1.isFontShadow() == cf2.isFontShadow()) &&
                (cf1.isFontStrikeout() == cf2.isFontStrikeout()) &&
                (cf1.isFontUnderline() == cf2.isFontUnderline());

        return same;
    }

    /**
     * Splits the edited text into runs of equal font. It probes each position by moving a
     * one-character selection and building a CellFormat for it, and returns one CellFormat per
     * run. It returns null for negative cch or when nothing is being edited.
     */
    public static CellFormat[] getTextFormats(Action action, int cch) throws CellException {
        if (cch < 0)
        {
            return null;
        }

        action.start();

        Selection selection = action.selection;
        Sheet sheet = selection.owner.getActiveSheet();

        // The caller's text selection is saved, and it is restored after the probing loop.
        int COLFilter = selection.textStart;
        int ROWFilter = selection.textEnd;

        int index1;
        int index2;
        if (selection.hasTextSelection(sheet))
        {
            index1 = selection.textStart;
            index2 = selection.textEnd;
        }
        else if (selection.getEditMode(sheet) == 0)
        {
            index1 = 0;
            index2 = cch;
        }
        else
        {
            return null;
        }
        int cRuns = 1;
        CellFormat[] tmp = new CellFormat[cRuns];


        // Create a new run.
        selection.textEnd = index1;
        selection.textStart = index1;
        tmp[cRuns - 1] = new CellFormat(action);

        CellFormat fontCurrent = tmp[cRuns - 1];

        CellFormat[] tempResized;
        // Both ends are probed, so index1 0 and index2 3 give four probes. A run starts only when
        // a probe differs from the previous run's font.
        for (int i = index1+1; i <= index2; i++) {
            selection.textEnd = i;
            selection.textStart = i;

            CellFormat smFont = new CellFormat(action);

            // If the selected attributes are the same as the current attributes,
            // loop again.
            if (sameFont(smFont, fontCurrent)) {
                continue;
            }

            // The attributes are different so create a new run
            tempResized = tmp;
            tmp = new CellFormat[cRuns + 1];
            for (int j = 0; j < tempResized.length; j++) {
                tmp[j] = tempResized[j];
            }
            tmp[cRuns] = smFont;
            cRuns++;
            fontCurrent = tmp[cRuns - 1];
        }
        selection.textStart = COLFilter;
        selection.textEnd = ROWFilter;

        return tmp;
    }

    /**
     * Same scan as getTextFormats, but it returns the start index of each run. Text "abCD" where
     * the font changes at 2 gives {0, 2}.
     */
    public static int[] getTextFormatPositions(Action action, int cch) throws CellException {
        if (cch < 0)
        {
            return null;
        }

        action.start();

        Selection selection = action.selection;
        Sheet sheet = selection.owner.getActiveSheet();

        int COLFilter = selection.textStart;
        int ROWFilter = selection.textEnd;

        int index1;
        int index2;
        if (selection.hasTextSelection(sheet))
        {
            index1 = selection.textStart;
            index2 = selection.textEnd;
        }
        else if (selection.getEditMode(sheet) == 0)
        {
            index1 = 0;
            index2 = cch;
        }
        else
        {
            return null;
        }

        int cRuns = 1;
        int[] tmpIndexes = new int[cRuns];


        // Create a new run and record the index.
        selection.textEnd = index1;
        selection.textStart = index1;
        CellFormat smFontCur = new CellFormat(action);

        tmpIndexes[cRuns - 1] = index1;


        int[] tempIndexesResized;
        for (int i = index1+1; i <= index2; i++) {
            selection.textEnd = i;
            selection.textStart = i;

            CellFormat smFont = new CellFormat(action);

            // If the selected attributes are the same as the current attributes,
            // loop again.
            if (sameFont(smFont, smFontCur)) {
                continue;
            }

            // The attributes are different so adjust the array of indexes
            tempIndexesResized = tmpIndexes;
            tmpIndexes = new int[cRuns + 1];
            for (int j = 0; j < tempIndexesResized.length; j++) {
                tmpIndexes[j] = tempIndexesResized[j];
            }
            tmpIndexes[cRuns] = i;

            // create a new run
            cRuns++;
            smFontCur = smFont;
        }
        selection.textStart = COLFilter;
        selection.textEnd = ROWFilter;

        return tmpIndexes;
    }

    protected CellFormat(CellFormat objectToCopy, com.mirafen.util.CopyContext context) {
        super(objectToCopy, context);
    }

    public CellFormat(Action action) throws CellException {
        initFormats();
        getCellFormats(action);
    }

    /**
     Initializes this CellFormat object from a MultiAreaRange object.
     Use this method initialize a CellFormat object for a particular group of cells.

     @param  set  A MultiAreaRange object describing a group of cells.
     @exception CellException
     */
    public CellFormat(MultiAreaRange set) throws CellException {
        initFormats();
        getCellFormats(set);
    }

    public CellFormat(MultiAreaRange set, int activeRow, int activeCol) throws CellException {
        initFormats();
        getCellFormats(set, activeRow, activeCol);
    }

    public CellFormat(Sheet sheet, int firstRow, int firstCol, int lastRow, int lastCol) throws CellException {
        initFormats();
        getCellFormats(sheet, firstRow, firstCol, lastRow, lastCol);
    }

    public CellFormat(Book book,
                      int sheetFirst,
                      int rowFirst,
                      int colFirst,
                      int sheetLast,
                      int rowLast,
                      int colLast) throws CellException {
        initFormats();
        getCellFormats(book, sheetFirst, rowFirst, colFirst, sheetLast, rowLast, colLast);
    }

    public CellFormat(Book book) {
        initFormats();
        this.book = book;
        init();
    }

    private void initFormats() {
        alignHandler = new AlignHandler(this);
        pivotButton = new PivotButton(this);
        fontHandler = new FontHandler(this);
        numberFormat = new NumberFormatHandler(this);
        borderFormat = new BorderFormat(this);
        protectionHandler = new ProtectionHandler(this, false);
        validationFormat = new ValidationHandler(this);
    }

    /**
     Gets the bottom border line style for this cell range.

     @return the bottom border line style for this cell range.
     */
    public short getBottomBorder() {
        return borderFormat.getStyle(BorderSide.eBorderBottom).getValue();

    }

    /**
     Gets the bottom border color for this cell range.

     @return the bottom border color for this cell range.
     */
    public int getBottomBorderColor() {
        return Palette.stripAValue(borderFormat.getColor(BorderSide.eBorderBottom));

    }

    public void getCellFormats(Sheet sheet,
                               int rowFirst,
                               int colFirst,
                               int rowLast,
                               int colLast) throws CellException {

        formatIter.getFormats(sheet, rowFirst, colFirst, rowLast, colLast);
    }

    public void getCellFormats(Book book,
                               int sheetFirst,
                               int rowFirst,
                               int colFirst,
                               int sheetLast,
                               int rowLast,
                               int colLast) throws CellException {
        formatIter.getFormats(book, sheetFirst, rowFirst, colFirst, sheetLast, rowLast, colLast);
    }


    /**
     Initializes this CellFormat object describing the selection of an Action object.
     Use this method initialize a CellFormat object for a particular selection.

     @param  action  An Action object describing a selection.
     @exception CellException
     */
    public void getCellFormats(Action action) throws CellException {
        formatIter.getFormats(action);
    }

    /**
     Initializes this CellFormat object from a MultiAreaRange object.
     Use this method initialize a CellFormat object for a particular group of cells.

     @param  set  A MultiAreaRange object describing a group of cells.
     @exception CellException
     */
    public void getCellFormats(MultiAreaRange set) throws CellException {

        formatIter.getFormats(set);
    }

    /**
     Initializes this CellFormat object from a MultiAreaRange object.
     Use this method initialize a CellFormat object for a particular group of cells.

     @param  set  A MultiAreaRange object describing a group of cells.
     @param actRow the active row of the selection.
     @param actCol the active column of the selection.
     @exception CellException
     */
    public void getCellFormats(MultiAreaRange set, int actRow, int actCol) throws CellException {

        formatIter.getFormats(set, actRow, actCol);
    }

    /**
     Initializes this CellFormat object.
     Use this method to specify a bounding box of cells.
     You can access formatting information for the cells contained in the box with another methods of this class.

     @param  rowFirst  First row of selection.
     @param  colFirst  First column of selection.
     @param  rowLast  Last row of selection.
     @param  colLast  Last Column of selection.
     @param  actRow  the active row.
     @param  actCol  the active column.
     @param  first  True, if this is the first range read into this object.
     @exception CellException
     */
    public void getCellFormats(int rowFirst,
                               int colFirst,
                               int rowLast,
                               int colLast,
                               int actRow,
                               int actCol,
                               boolean first
    ) throws CellException {
        formatIter.getFormats(rowFirst, colFirst, rowLast, colLast, actRow, actCol, first);

    }

    public ThreadLocale getGroup() {
        return book.getGroup();
    }

    /**
     Gets the inside horizontal border line style for this cell range.
     This specifies the border line between rows.

     @return the inside horizontal border line style for this cell range.
     */
    public short getHorizontalInsideBorder() {
        return borderFormat.getStyle(BorderSide.eBorderInsideHoriz).getValue();
    }

    /**
     Gets the inside horizontal border line color for this cell range.
     This specifies the border line between rows.

     @return the inside horizontal border line color for this cell range.
     */
    public int getHorizontalInsideBorderColor() {
        return Palette.stripAValue(borderFormat.getColor(BorderSide.eBorderInsideHoriz));
    }

    /**
     Gets the left border line style for this cell range.

     @return the left border line style for this cell range.
     */
    public short getLeftBorder() {
        return borderFormat.getStyle(BorderSide.eBorderLeft).getValue();
    }

    /**
     Gets the left border line color for this cell range.

     @return the left border line color for this cell range.
     */
    public int getLeftBorderColor() {
        return Palette.stripAValue(borderFormat.getColor(BorderSide.eBorderLeft));
    }

    public Palette getPalette() {
        return book.getPalette();
    }

    /**
     Gets the right border line style for this cell range.

     @return the right border line style for this cell range.     
     */
    public short getRightBorder() {
        return borderFormat.getStyle(BorderSide.eBorderRight).getValue();
    }

    /**
     Gets the right border line color for this cell range.     

     @return the right border line color for this cell range.     
     */
    public int getRightBorderColor() {
        return Palette.stripAValue(borderFormat.getColor(BorderSide.eBorderRight));
    }

    /**
     Gets the top border line style for this cell range.

     @return the top border line style for this cell range.     
     */
    public short getTopBorder() {
        return borderFormat.getStyle(BorderSide.eBorderTop).getValue();

    }

    /**
     Gets the top border line color for this cell range.

     @return the top border line color for this cell range.     
     */
    public int getTopBorderColor() {
        return Palette.stripAValue(borderFormat.getColor(BorderSide.eBorderTop));

    }

    /**
     Gets the rule for data validation for this cell range.

     @return the rule for data validation for this cell range.
     */
    public String getValidationRule() {
        return validationFormat.getRule();
    }

    /**
     Gets the rule for data validation for this cell range as it appears in the localized version.

     @return the rule for data validation for this cell range as it appears in the localized version.
     */
    public String getValidationRuleLocal() {
        return validationFormat.getRuleLocal();
    }

    /**
     Gets the rule for data validation for this cell range as a parsed formula.

     @return the rule for data validation for this cell range as a formula.
     */
    public Formula getValidationRuleFormula() {
        return validationFormat.getRuleFormula();
    }

    /**
     Gets the data validation message for this cell range.

     @return the data validation message for this cell range.
     */
    public String getValidationText() {
        return validationFormat.getText();
    }

    /**
     Gets the inside vertical border line style for this cell range.
     This specifies the border line between columns.

     @return the inside vertical border line style for this cell range.
     */
    public short getVerticalInsideBorder() {
        return borderFormat.getStyle(BorderSide.eBorderInsideVert).getValue();

    }

    /**
     Gets the inside vertical border line color for this cell range.
     This specifies the border line between columns.

     @return the inside vertical border line color for this cell range.     
     */
    public int getVerticalInsideBorderColor() {
        return Palette.stripAValue(borderFormat.getColor(BorderSide.eBorderInsideVert));
    }

    /**
     Initializes this CellFormat.
     */

    @Override
    public void init() {
        alignHandler.init();
        pivotButton.init();
        fontHandler.init();
        numberFormat.init();
        borderFormat.init();
        protectionHandler.init();
        validationFormat.init();
        super.init();
    }

    /**
     Determines whether a cell with these formatting attributes is hidden.

     @return True, if a cell with these formatting attributes is hidden.
     */
    public boolean isHidden() {
        return protectionHandler.isHidden();
    }

    /**
     Determines whether a cell with these formatting attributes is locked.

     @return True, if a cell with these formatting attributes is locked.
     */

    public boolean isLocked() {
        return protectionHandler.isLocked();

    }

    /**
     Determines whether a cell with these formatting attributes is merged with others.


     @return True, if a cell with these formatting attributes is merged with others.
     */
    public boolean isMergeCells() {

        return alignHandler.isMergeCells();
    }

    public boolean isPivotRangeButton() {
        return pivotButton.isPivotRangeButton();
    }

    /**
     Determines whether a particular formatting property is undefined for this cell range.

     @param whichProperty Property to check,defined by constants in this class

     @return True, if the specified property is undefined.
     */

    @Override
    public boolean isUndefined(short whichProperty) throws CellException {
        return super.isUndefined(whichProperty);
    }


    /**
     Combines two CellFormat objects.

     @param otherCellFormat The cell formatting source.
     @throws CellException Any cell exception.
     */
    public void combine(CellFormat otherCellFormat) throws CellException {

        // Only the parts listed here, and those handled by the base class, are combined.
        super.combine(otherCellFormat);
        borderFormat.combine(otherCellFormat.getBorderFormat());
        protectionHandler.combine(otherCellFormat.getProtectionFormat());
        validationFormat.combine(otherCellFormat.getValidationFormat());
    }


    /**
     Compares two buffers.
     @param otherCellFormat  the object to compare against.
     @param context the copy context passed on to the compared parts.
     @return an integer that indicates the relationship between the two buffers. Less than zero, if this buffer is less than another. Zero, if they are the same. Greater than zero, if this buffer is greater than another.
     */
    @Override
    public int compare(com.mirafen.util.BufferKey otherCellFormat, com.mirafen.util.CopyContext context) {

        // Ordered comparison: base properties first, then border, protection and validation. The
        // first non-zero result decides.
        int cmp = super.compare(otherCellFormat, context);
        if (cmp != 0) {
            return cmp;
        }
        CellFormat cf = (CellFormat) otherCellFormat;

        cmp = borderFormat.compare(cf.borderFormat, context);
        if (cmp != 0) {
            return cmp;

        }
        cmp = protectionHandler.compare(cf.protectionHandler, context);
        if (cmp != 0) {
            return cmp;
        }
        cmp = validationFormat.compare(cf.validationFormat, context);
        return cmp;
    }


    /**
     Creates a new instance of a CellFormat object of the same type as this object.

     @param context contains source and destination buffers, and list of items already copied.
     @return a new instance of a CellFormat that must be casted.
     */
    @Override
    protected CloneableNode sharedNewInstance(com.mirafen.util.CopyContext context) {
        return new CellFormat(this, context);
    }


    /**
     Copies data from a CellFormat object to this CellFormat object.

     @param otherCellFormat The object to copy.
     @param context contains source and destination buffers, and list of items already copied.     
     */
    @Override
    protected void sharedCopy(com.mirafen.util.BufferKey otherCellFormat, com.mirafen.util.CopyContext context) {

        CellFormat cf = (CellFormat) otherCellFormat;
        // Each component is cloned through the copy context before the base copy, and book is
        // mapped to its copy in the destination.
        borderFormat = (BorderFormat) Helpers.clone(cf.borderFormat, context);
        protectionHandler = (ProtectionHandler) Helpers.clone(cf.protectionHandler, context);
        validationFormat = (ValidationHandler) Helpers.clone(cf.validationFormat, context);
        numberFormat = (NumberFormatHandler) Helpers.clone(cf.numberFormat, context);
        fontHandler = (FontHandler) Helpers.clone(cf.fontHandler, context);
        pivotButton = (PivotButton) Helpers.clone(cf.pivotButton, context);
        alignHandler = (AlignHandler) Helpers.clone(cf.alignHandler, context);

        super.sharedCopy(otherCellFormat, context);

        book = (Book) Helpers.getDstCopy(cf.book, context);
    }


    /**
     Defines all properties.
     All properties in this CellFormat object are set to be defined or undefined.

     @param newDefined True, if all properties of a CellFormat object should be defined.
     */

    @Override
    public void setAllDefined(boolean newDefined) {
        super.setAllDefined(newDefined);
        alignHandler.setAllDefined(newDefined);
        pivotButton.setAllDefined(newDefined);
        fontHandler.setAllDefined(newDefined);
        numberFormat.setAllDefined(newDefined);
        borderFormat.setAllDefined(newDefined);
        protectionHandler.setAllDefined(newDefined);
        validationFormat.setAllDefined(newDefined);
    }


    /**
     Determines whether one or more properties of this CellFormat object has been defined.

     @return True, if one or more properties of this CellFormat object has been defined.
     */

    @Override
    public boolean isAnythingDefined() {

        // Only the listed components are consulted, together with the base class.
        return super.isAnythingDefined() || borderFormat.isDefined() || protectionHandler.isDefined() || validationFormat.isDefined();
    }

    /**
     Sets the bottom border line style for this cell range.

     @param newStyle the border style, one of the eBorder constants.
     @exception CellException
     */
    public void setBottomBorder(short newStyle) throws CellException {
        try {
            borderFormat.setStyle(BorderSide.eBorderBottom, newStyle);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the bottom border color for this cell range.

     @param newColor Color value to set.
     @exception CellException
     */
    public void setBottomBorderColor(int newColor) throws CellException {
        try {
            borderFormat.setColor(BorderSide.eBorderBottom, newColor);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Applies the formatting properties of this CellFormat object to a set of cells of a Book object.

     @param  book The book containing the selection.
     @param  sheetFirst First sheet of selection.
     @param  rowFirst First row of selection.
     @param  colFirst First col of selection.
     @param  sheetLast Last sheet of selection.
     @param  rowLast Last row of selection.
     @param  colLast Last col of selection.

     @exception CellException
     */
    public void setCellFormats(Book book,
                               int sheetFirst,
                               int rowFirst,
                               int colFirst,
                               int sheetLast,
                               int rowLast,
                               int colLast) throws CellException {
        formatIter.setFormats(book, sheetFirst, rowFirst, colFirst, sheetLast, rowLast, colLast);
    }

    /**

     @param  sheet The sheet containing the selection.
     @param  startRow First row of selection.
     @param  startCol First column of selection.
     @param  endRow Last row of selection.
     @param  endCol Last Column of selection.
     @exception CellException
     */
    public void setCellFormats(Sheet sheet, int startRow, int startCol, int endRow, int endCol) throws CellException {

        formatIter.setFormats(sheet, startRow, startCol, endRow, endCol);
    }

    /**
     @param  sheet the sheet containing the cells.
     @param  tar specifies the range of cells.
     @exception CellException
     */
    public void setCellFormats(Sheet sheet, TAreaConst tar) throws CellException {
        formatIter.setFormats(sheet, tar.getRow1(), tar.getCol1(), tar.getRow2(), tar.getCol2());
    }

    /**
     Applies the formatting properties of this CellFormat object to the selection of an Action object.

     @param  action  An Action object describing a selection.
     @exception CellException
     */
    public void setCellFormats(Action action) throws CellException {
        formatIter.setFormats(action);
    }

    /**
     Applies the formatting properties of this CellFormat object to the cells of a MultiAreaRange object.

     @param  set  A MultiAreaRange object describing a group of cells.
     @exception CellException
     */
    public void setCellFormats(MultiAreaRange set) throws CellException {
        formatIter.setFormats(set);
    }

    public void setFG(BorderColor color) {
        foregroundColor = color;
    }

    public BorderColor getFG() {
        return foregroundColor;
    }

    public void setBG(BorderColor color) {
        backgroundColor = color;
    }

    public BorderColor getBG() {
        return backgroundColor;
    }

    /**
     Sets the fill pattern for this cell range.

     @param pattern the fill pattern.
     */
    @Override
    public void setPattern(short pattern) {
        // CellUtilException is ignored here, so a rejected pattern leaves the fill unchanged.
        try {
            pivotButton.setPattern(pattern);
        } catch (CellUtilException e) {
        }
    }


    /**
     Determines whether applying the merged cells formatting would cause a cell range to lose data.
     @param action  An Action object describing a selection.
     @return True, if a merged range of the selection has a non-empty cell other than its top left cell.
     */
    public boolean wouldMergedCellsLoseData(Action action) {
        // Reports true as soon as any selected merge area holds a non-empty cell other than its
        // top-left one. Nothing is checked unless merging is used, defined and turned on.
        if (this.isAlignmentUsed() && this.isMergeCellsDefined()) {
            if (this.align().isMergeCells()) {
                action.start();

                while (action.getNext()) {
                    for (int iArea = 0; iArea < action.selection.getAreaCount(); iArea++) {
                        TAreaConst tar = action.selection.getAreaConst(iArea);
                        CellIterator cells = new CellIterator(action.sheet,
                                tar.getRow1(),
                                tar.getCol1(),
                                tar.getRow2(),
                                tar.getCol2());
                        if (cells.getFirst()) {
                            do {
                                if (!cells.m_cell.isEmpty()) {
                                    if (cells.m_nRow != tar.getRow1() || cells.m_nCol != tar.getCol1()) {
                                        return true;
                                    }
                                }
                            }
                            while (cells.getNext());
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     Sets whether a cell with these format attributes is hidden or not.
     @param isHidden True, to hide.
     */
    public void setHidden(boolean isHidden) {
        try {
            protectionHandler.setHidden(isHidden);
        }
        catch (CellException e) {
          }
    }

    /**
     Sets the inside horizontal border line style for this cell range.
     This specifies the border line between rows.

     @param newStyle New border style.
     @exception CellException
     */
    public void setHorizontalInsideBorder(short newStyle) throws CellException {
        try {
            borderFormat.setStyle(BorderSide.eBorderInsideHoriz, newStyle);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the inside horizontal border line color for this cell range.
     This specifies the border line between rows.

     @param newColor Border color.
     */
    public void setHorizontalInsideBorderColor(int newColor) {
        borderFormat.setColor(BorderSide.eBorderInsideHoriz, newColor);
    }

    /**
     Sets the left border line style for this cell range.

     @param newStyle Border style.
     @exception CellException
     */
    public void setLeftBorder(short newStyle) throws CellException {
        try {
            borderFormat.setStyle(BorderSide.eBorderLeft, newStyle);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the left border line color for this cell range.

     @param newColor Left border color.
     */
    public void setLeftBorderColor(int newColor) {
        borderFormat.setColor(BorderSide.eBorderLeft, newColor);
    }

    /**
     Locks or unlocks a cell with these format attributes.
     @param isLocked True, to Lock.
     */
    public void setLocked(boolean isLocked) {
        protectionHandler.setLocked(isLocked);
    }

    /**
     Merges or unmerges cells with these format attributes.

     @param newMergeCells True, to merge.
     */
    public void setMergeCells(boolean newMergeCells) {

        alignHandler.setMergeCells(newMergeCells);
    }

    public void setPivotRangeButton(boolean newPivotButton) {
        pivotButton.setPivotRangeButton(newPivotButton);
    }

    /**
     Sets the right border line style for this cell range.


     @param newStyle New border style.
     @exception CellException
     */
    public void setRightBorder(short newStyle) throws CellException {
        try {
            borderFormat.setStyle(BorderSide.eBorderRight, newStyle);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the right border line color for this cell range.

     @param newColor Right border color.
     @exception CellException
     */
    public void setRightBorderColor(int newColor) throws CellException {
        try {
            borderFormat.setColor(BorderSide.eBorderRight, newColor);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the top border line style for this cell range.

     @param newStyle New border style.
     @exception CellException
     */
    public void setTopBorder(short newStyle) throws CellException {
        try {
            borderFormat.setStyle(BorderSide.eBorderTop, newStyle);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the top border line color for this cell range.

     @param newColor Top border color.
     @exception CellException
     */
    public void setTopBorderColor(int newColor) throws CellException {
        try {
            borderFormat.setColor(BorderSide.eBorderTop, newColor);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Defines a particular formatting property of this CellFormat object as a defined property (Sets it to true)
     or to undefined property (false).

     @param whichProperty Property to set,defined by constants in this class
     @param newIsDefined True to define the property, false to make the property undefined
     @throws CellException Any cell exception.
     */
    @Override
    public void setUndefined(short whichProperty, boolean newIsDefined) throws CellException {
        super.setUndefined(whichProperty, newIsDefined);
    }



    /**
     Sets the rule for data validation for this cell range.

     @param book The book where this rule is set.
     @param rule The validation rule.
     @param row The row the rule refers to.
     @param col The column the rule refers to.
     @exception CellException
     */
    public void setValidationRule(Book book, String rule, int row, int col) throws CellException {
        try {
            validationFormat.setRule(rule, row, col);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the title to be displayed when an error message is shown after data validation fails for this cell range.

     @param title The title of the message.
     @exception CellException
     */
    public void setValidationErrorTitle(String title) throws CellException {

        validationErrorTitle = title;
    }

    /**
     Sets the rule for data validation for this cell range from a parsed formula.

     @param book The book where this rule is set.
     @param formula The validation rule as a formula.
     @param row The row the rule refers to.
     @param col The column the rule refers to.
     */
    public void setValidationRule(Book book, Formula formula, int row, int col) {

        validationFormat.setRule(formula, row, col);
    }

    /**
     Sets the rule for data validation for this cell range as it appears in the localized version.

     @param book The book where this rule is set.
     @param ruleLocal The rule for data validation for this cell range as it appears in the localized version.
     @param row The row the rule refers to.
     @param col The column the rule refers to.
     @exception CellException
     */
    public void setValidationRuleLocal(Book book, String ruleLocal, int row, int col) throws CellException {
        try {
            validationFormat.setRuleLocal(ruleLocal, row, col);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the data validation message for this cell range.

     @param newText The message to be displayed.
     */
    public void setValidationText(String newText) {
        validationFormat.setText(newText);
    }

    /**
     Sets the inside vertical border line style for this cell range.
     This specifies the border line between columns.

     @param newStyle New border style.
     @exception CellException
     */
    public void setVerticalInsideBorder(short newStyle) throws CellException {
        try {
            borderFormat.setStyle(BorderSide.eBorderInsideVert, newStyle);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Sets the inside vertical border line color for this cell range.
     This specifies the border line between columns.

     @param newColor Vertical inside border color.
     @exception CellException
     */
    public void setVerticalInsideBorderColor(int newColor) throws CellException {
        try {
            borderFormat.setColor(BorderSide.eBorderInsideVert, newColor);
        }
        catch (Exception e) {
            throw new CellException(e);
        }
    }

    /**
     Returns a textual description of this CellFormat object.

     @return A textual description of this CellFormat object.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());

        return sb.toString();
    }

    /**
     Defines all properties as used.
     */

    @Override
    public void useAllFormats() {
        alignHandler.useAll();
        pivotButton.useAll();
        fontHandler.useAll();
        numberFormat.useAll();
        borderFormat.useAll();
        protectionHandler.useAll();
        validationFormat.useAll();
    }


    /**
     Converts format settings to indexes.
     This prepares a CellFormat object for use in setting formatting attributes in a range.
     */
    @Override
    public void values2Indexes() {
        super.values2Indexes();

        // anyUsed is read by mapRange and mapHeader. Because && binds before ||, protection counts
        // only when hidden is defined: font or alignment alone is enough, otherwise protection
        // must be used and hidden defined.
        this.anyUsed = this.isFontUsed() || this.isAlignmentUsed() || this.protectionHandler.isUsed() && this.protectionHandler.isDefined(CellProtection.eHidden);
        // Fonts, rules and the value format are resolved to book indexes once per write. The
        // new-index caches are cleared first so mapFont and the rule mapping start fresh.
        this.borderFormat.values2Indexes();

        if (this.isFontUsed()) {
            this.book.m_fonts.setNewIndexToUnused();
        }

        if (this.validationFormat.isUsed()) {
            this.book.m_validationRules.setNewIndexToUnused();
        }

        if (this.numberFormat.isDefineProp(NumberFormatProps.eFormat)) {
            this.numberFormat.setValueFormatObject(this.book.newValueFormat(this.numberFormat.getValueFormatObject()));
        }
    }

    /**
     Gets the alignment format.

     @return The alignment format.
     */
    public AlignmentFormat align() {
        return alignHandler;
    }

    /**
     Gets the border format.

     @return The border format.
     */
    public BorderSide border() {
        return borderFormat;
    }

    /**
     Gets the fill format.

     @return The fill format.
     */
    public PivotButtonProps fill() {
        return pivotButton;
    }

    /**
     Gets the font format.

     @return The font format.
     */
    public FontProps font() {
        return fontHandler;
    }

    /**
     Gets the number format.

     @return The number format.
     */
    public NumberFormatProps number() {
        return numberFormat;
    }

    /**
     Gets the protection format.

     @return The protection format.
     */
    public CellProtection protection() {
        return protectionHandler;
    }

    /**
     Gets the validation format.

     @return The validation format.
     */
    public ValidationProps validation() {
        return validationFormat;
    }

    /**
     Gets the alignment format.

     @return The alignment format.       
     */
    @Override
    public com.mirafen.paint.CellAlignment getAlignFormat() {
        return alignHandler;
    }

    /**
     Gets the border format.

     @return The border format.     
     */
    public BorderFormat getBorderFormat() {
        return borderFormat;
    }

    /**
     Gets the fill format.

     @return The fill format.       
     */
    @Override
    protected com.mirafen.paint.Button getFillFormat() {
        return pivotButton;
    }

    /**
     Gets the font format.

     @return The font format.
     */
    @Override
    public com.mirafen.paint.FontAttributes getFontFormat() {
        return fontHandler;
    }

    /**
     Gets the number format.

     @return The number format.       
     */
    @Override
    public NumberFormatHandler getNumberFormat() {
        return numberFormat;
    }

    /**
     Gets the protection format.

     @return The protection format.       
     */
    public ProtectionHandler getProtectionFormat() {
        return protectionHandler;
    }

    /**
     Gets the validation format.

     @return The validation format.       
     */
    public ValidationHandler getValidationFormat() {
        return validationFormat;
    }

    /**
     * For header styles, initAll takes the seeding path used for the first item; otherwise the
     * style only undefines mismatches.
     */
    void applyStyle(ExtendedFormat cs, boolean initAll) {
        this.curFormat = cs;
        if (initAll) {
            this.applyAll();
            this.applyBorders();
            this.applyBottomRightBorders();
        }
        else {
            this.clearUnmatchedDefined();
        }
    }

    /**
     * Copies every property of curFormat into this object and marks all of them defined. Used for
     * the first cell read.
     */
    void applyAll() {
        try {
            this.setAllDefined(true);
            this.setFont(this.curFormat.m_font, this.curCell == null ? null : this.curCell.getTextRuns());
            this.setAlignment(this.curFormat.getHorizontalAlignment(),
                    this.curFormat.m_eVAlignment,
                    this.curFormat.m_eOrientation,
                    this.curFormat.m_bWrap,
                    this.curFormat.m_eReadingOrder);
            this.alignHandler.setMergeCells(this.curFormat.m_bMergeCells);
            this.alignHandler.setShrinkToFit(this.curFormat.m_bShrinkToFit);
            this.alignHandler.setIndent(this.curFormat.getIndent());
            this.pivotButton.setPivotRangeButton(this.curFormat.m_isPivotRangeButton);
            this.setPattern((short) this.curFormat.m_nFillPattern, this.curFormat.m_nFGColor.getIndex(), this.curFormat.m_nBGColor.getIndex());
            this.setValueFormat(this.curFormat.m_valueFormat);
            this.setValueFormatSampleValue(this.curCell);
            ValidationRule rule = this.curFormat.validationRule;
            // The rule formula is stored relative to the current cell's row and column.
            this.validationFormat.setRule(rule.m_formula, this.curRow, this.curCol);
            this.validationFormat.setText(rule.text);
            this.protectionHandler.setHidden(this.curFormat.m_bHidden);
            this.protectionHandler.setLocked(this.curFormat.m_bLocked);
        }
        catch (CellException e) {
          }
    }

    /**
     * setAllUsed(false) and setAllDefined(false) leave only the font, read over the text span, as
     * a reported property.
     */
    void applyPartial(int colFirst, int rowFirst) {
        this.setAllUsed(false);
        this.setAllDefined(false);
        this.setFont(this.curFormat.m_font, this.curCell == null ? null : this.curCell.getTextRuns(), colFirst, rowFirst);
    }

    /**
     * Seeds the top and left borders from the current cell, falling back to the neighbour's facing
     * border. Inside borders are defined only when the range spans more than one row or column.
     * The changed flags are then cleared so that reading does not count as a pending change.
     */
    void applyBorders() {
        try {
            this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderTop,
                    (short) this.curFormat.m_border.m_nTopStyle,
                    this.curFormat.m_border.m_nTopColor.getIndex());
            this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderLeft,
                    (short) this.curFormat.m_border.m_nLeftStyle,
                    this.curFormat.m_border.m_nLeftColor.getIndex());
            if (this.borderFormat.getStyle(BorderSide.eBorderTop) == BorderSide.eBorderNone && this.curRow > 0) {
                ExtendedFormat cs = this.formatAt(this.curRow - 1, this.curCol);
                this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderTop, (short) cs.m_border.m_nBottomStyle, cs.m_border.m_nBottomColor.getIndex());
            }

            if (this.borderFormat.getStyle(BorderSide.eBorderLeft) == BorderSide.eBorderNone && this.curCol > 0) {
                ExtendedFormat cs = this.formatAt(this.curRow, this.curCol - 1);
                this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderLeft, (short) cs.m_border.m_nRightStyle, cs.m_border.m_nRightColor.getIndex());
            }
            this.borderFormat.clear(BorderSide.eBorderInsideHoriz);
            this.borderFormat.clear(BorderSide.eBorderInsideVert);
            this.borderFormat.setDefineProp(BorderSide.eBorderInsideHoriz, this.lastRow > this.firstRow);
            if (this.lastRow > this.firstRow) {
                this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderInsideHoriz,
                        (short) this.curFormat.m_border.m_nBottomStyle,
                        this.curFormat.m_border.m_nBottomColor.getIndex());
            }

            this.borderFormat.setDefineProp(BorderSide.eBorderInsideVert, this.lastCol > this.firstCol);
            if (this.lastCol > this.firstCol) {
                this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderInsideVert,
                        (short) this.curFormat.m_border.m_nRightStyle,
                        this.curFormat.m_border.m_nRightColor.getIndex());
            }
            this.borderFormat.setAllChanged(false);
        }
        catch (CellUtilException e) {
        }
    }

    /**
     * Seeds the bottom and right borders in the same way, reading the cell below or to the right
     * when the cell's own edge is empty.
     */
    void applyBottomRightBorders() {
        try {
            final int COLmax = 16383;
            final int ROWmax = 1048575;
            this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderBottom,
                    (short) this.curFormat.m_border.m_nBottomStyle,
                    this.curFormat.m_border.m_nBottomColor.getIndex());
            this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderRight,
                    (short) this.curFormat.m_border.m_nRightStyle,
                    this.curFormat.m_border.m_nRightColor.getIndex());
            if (this.borderFormat.getStyle(BorderSide.eBorderBottom) == BorderSide.eBorderNone && this.curRow < ROWmax) {
                ExtendedFormat cs = this.formatAt(this.curRow + 1, this.curCol);
                this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderBottom, (short) cs.m_border.m_nTopStyle, cs.m_border.m_nTopColor.getIndex());
            }
            if (this.borderFormat.getStyle(BorderSide.eBorderRight) == BorderSide.eBorderNone && this.curCol < COLmax) {
                ExtendedFormat cs = this.formatAt(this.curRow, this.curCol + 1);
                this.borderFormat.setStyleAndColorIndex(BorderSide.eBorderRight, (short) cs.m_border.m_nLeftStyle, cs.m_border.m_nLeftColor.getIndex());
            }
            this.borderFormat.setAllChanged(false);
        }
        catch (CellUtilException e) {
        }
    }

    /**
     * Undefines each property whose value in curFormat differs from what is held here. This is how
     * a range reports "mixed" for a property.
     */
    void clearUnmatchedDefined() {
        try {
            this.addFont(this.curFormat.m_font, this.curCell == null ? null : this.curCell.getTextRuns());
            this.addAlignment(this.curFormat.getHorizontalAlignment(),
                    this.curFormat.m_eVAlignment,
                    this.curFormat.m_eOrientation,
                    this.curFormat.m_bWrap,
                    this.curFormat.m_eReadingOrder);
            if (this.alignHandler.isMergeCells() != this.curFormat.m_bMergeCells) {
                this.alignHandler.setDefineProp(AlignmentFormat.eMergeCells, false);
            }
            if (this.alignHandler.getIndent() != this.curFormat.getIndent()) {
                this.alignHandler.setDefineProp(AlignmentFormat.eIndent, false);
            }
            if (this.pivotButton.isPivotRangeButton() != this.curFormat.m_isPivotRangeButton) {
                this.pivotButton.setDefineProp(PivotButtonProps.ePivotRangeButton, false);
            }
            this.addPattern((short) this.curFormat.m_nFillPattern, this.curFormat.m_nFGColor.getIndex(), this.curFormat.m_nBGColor.getIndex());
            this.addValueFormat(this.curFormat.m_valueFormat);
            ValidationRule rule = this.curFormat.validationRule;
            if (this.validationFormat.isDefined(ValidationProps.eRule)) {
                // Two validation rules differ when only one is null, or when both are set and not
                // equal. The same test is used for the text.
                if (this.validationFormat.getRuleFormula() != null != (rule.m_formula != null) || this.validationFormat.getRuleFormula() != null && !this.validationFormat.getRuleFormula().equals(rule.m_formula)) {
                    this.validationFormat.setDefineProp(ValidationProps.eRule, false);
                }
            }
            if (this.validationFormat.isDefined(ValidationProps.eText)) {
                if (this.validationFormat.getText() != null != (rule.text != null) || this.validationFormat.getText() != null && !this.validationFormat.getText().equals(rule.text)) {
                    this.validationFormat.setDefineProp(ValidationProps.eText, false);
                }
            }
            if (this.protectionHandler.isHidden() != this.curFormat.m_bHidden) {
                this.protectionHandler.setDefineProp(CellProtection.eHidden, false);
            }
            if (this.protectionHandler.isLocked() != this.curFormat.m_bLocked) {
                this.protectionHandler.setDefineProp(CellProtection.eLocked, false);
            }
            com.mirafen.paint.BorderStyle border = this.curFormat.m_border;
            // For border sides, edge cells are compared with the outer sides and inner cells with
            // the inside sides. A missing edge (style 0) falls back to the facing border of the
            // neighbouring cell, as Excel draws the shared line from either side.
            if (this.curRow == this.firstRow) {
                short style = (short) border.m_nTopStyle;
                BorderColor color = border.m_nTopColor;
                if (style == 0 && this.curRow > 0) {
                    ExtendedFormat cs = this.formatAt(this.curRow - 1, this.curCol);
                    style = (short) cs.m_border.m_nBottomStyle;
                    color = cs.m_border.m_nBottomColor;
                }
                if (!this.borderFormat.isSameStyle(BorderSide.eBorderTop, style) || this.borderFormat.getColorIndex(BorderSide.eBorderTop) != color.getIndex()) {
                    this.borderFormat.setDefineProp(BorderSide.eBorderTop, false);
                }
            }
            else if (border.m_nTopStyle != 0 && (!this.borderFormat.isSameStyle(BorderSide.eBorderInsideHoriz, (short) border.m_nTopStyle) || this.borderFormat.getColorIndex(BorderSide.eBorderInsideHoriz) != border.m_nTopColor.getIndex())) {
                this.borderFormat.setDefineProp(BorderSide.eBorderInsideHoriz, false);
            }
            if (this.curRow < this.lastRow) {
                if (!this.borderFormat.isSameStyle(BorderSide.eBorderInsideHoriz, (short) border.m_nBottomStyle) || this.borderFormat.getColorIndex(BorderSide.eBorderInsideHoriz) != border.m_nBottomColor.getIndex()) {
                    this.borderFormat.setDefineProp(BorderSide.eBorderInsideHoriz, false);
                }
            }
            else {
                short style = (short) border.m_nBottomStyle;
                BorderColor color = border.m_nBottomColor;
                // 1048575 and 16383 are the last row and column indexes. Past them there is no
                // neighbour to read.
                if (style == 0 && this.curRow < 1048575) {
                    ExtendedFormat cs = this.formatAt(this.curRow + 1, this.curCol);
                    style = (short) cs.m_border.m_nTopStyle;
                    color = cs.m_border.m_nTopColor;
                }
                if (!this.borderFormat.isSameStyle(BorderSide.eBorderBottom, style) || this.borderFormat.getColorIndex(BorderSide.eBorderBottom) != color.getIndex()) {
                    this.borderFormat.setDefineProp(BorderSide.eBorderBottom, false);
                }
            }

            if (this.curCol == this.firstCol) {
                short style = (short) border.m_nLeftStyle;
                BorderColor color = border.m_nLeftColor;
                if (style == 0 && this.curCol > 0) {
                    ExtendedFormat cs = this.formatAt(this.curRow, this.curCol - 1);
                    style = (short) cs.m_border.m_nRightStyle;
                    color = cs.m_border.m_nRightColor;
                }
                if (!this.borderFormat.isSameStyle(BorderSide.eBorderLeft, style) || this.borderFormat.getColorIndex(BorderSide.eBorderLeft) != color.getIndex()) {
                    this.borderFormat.setDefineProp(BorderSide.eBorderLeft, false);
                }
            }
            else if (border.m_nLeftStyle != 0 && (!this.borderFormat.isSameStyle(BorderSide.eBorderInsideVert, (short) border.m_nLeftStyle) || this.borderFormat.getColorIndex(BorderSide.eBorderInsideVert) != border.m_nLeftColor.getIndex())) {
                this.borderFormat.setDefineProp(BorderSide.eBorderInsideVert, false);
            }
            if (this.curCol < this.lastCol) {
                if (!this.borderFormat.isSameStyle(BorderSide.eBorderInsideVert, (short) border.m_nRightStyle) || this.borderFormat.getColorIndex(BorderSide.eBorderInsideVert) != border.m_nRightColor.getIndex()) {
                    this.borderFormat.setDefineProp(BorderSide.eBorderInsideVert, false);
                }
            }
            else {
                short style = (short) border.m_nRightStyle;
                BorderColor color = border.m_nRightColor;
                if (style == 0 && this.curCol < 16383) {
                    ExtendedFormat cs = this.formatAt(this.curRow, this.curCol + 1);
                    style = (short) cs.m_border.m_nLeftStyle;
                    color = cs.m_border.m_nLeftColor;
                }
                if (!this.borderFormat.isSameStyle(BorderSide.eBorderRight, style) || this.borderFormat.getColorIndex(BorderSide.eBorderRight) != color.getIndex()) {
                    this.borderFormat.setDefineProp(BorderSide.eBorderRight, false);
                }
            }
            if (!this.borderFormat.isSameStyle(BorderSide.eBorderDiagUp, (short) border.m_nDiagonalStyle) || !border.m_bDiagonalUp || this.borderFormat.getColorIndex(BorderSide.eBorderDiagUp) != border.m_nDiagonalColor.getIndex()) {
                this.borderFormat.setDefineProp(BorderSide.eBorderDiagUp, false);
            }
            if (!this.borderFormat.isSameStyle(BorderSide.eBorderDiagDown, (short) border.m_nDiagonalStyle) || !border.m_bDiagonalDown || this.borderFormat.getColorIndex(BorderSide.eBorderDiagDown) != border.m_nDiagonalColor.getIndex()) {
                this.borderFormat.setDefineProp(BorderSide.eBorderDiagDown, false);
            }
        }
        catch (CellException e) {
          }
    }

    void selectRow(int row) {
        Sheet sheet = this.sheet;
        this.curRow = row;
        this.curRowObj = sheet.getRow(row);
    }

    /**
     * Sets curCell and curFormat for a column. An empty position falls back to the sheet's
     * temporary format for that place.
     */
    void selectCol(int col) {
        this.curCol = col;
        if (this.curRowObj != null) {
            if ((this.curCell = this.curRowObj.getCell(col)) != null) {
                this.curFormat = this.curCell.getFormat();
                return;
            }
        } else {
            this.curCell = null;
        }
        this.curFormat = this.sheet.getTmpFormat(this.curRow, this.curCol, 0);
    }

    /**
     * Format of any cell, existing or not. Used to read neighbouring borders.
     */
    ExtendedFormat formatAt(int row, int col) {
        Cell cell = this.sheet.getCell(row, col);
        return cell == null ? this.sheet.getTmpFormat(row, col, 1) : cell.getFormat();
    }

    /**
     * Compares every column of one row: stored cells individually, then empty columns one per run
     * of shared column info, always including lastCol itself.
     */
    void applyRow(int row) {
        this.selectRow(row);
        this.curCol = this.firstCol;
        if (this.curRowObj != null) {
            int lastKnown = this.curRowObj.getSize() - 1;
            if (lastKnown > this.lastCol) {
                lastKnown = this.lastCol;
            }
            while (this.curCol <= lastKnown) {
                this.selectCol(this.curCol);
                this.clearUnmatchedDefined();
                this.curCol++;
            }
        }
        if (this.curCol <= this.lastCol) {
            do {
                this.selectCol(this.curCol);
                this.clearUnmatchedDefined();
                if (this.curCol == this.lastCol) {
                    return;
                }
                // skip the columns that share this column's info
                this.curCol = this.sheet.getColInfo(this.curCol).getLastRC();
                if (this.curCol + 1 > this.lastCol) {
                    this.curCol = this.lastCol - 1;
                }
            } while (this.curCol++ < this.lastCol);
        }
    }

    /**
     * Moves curRow to the next row that still needs comparing and returns false when the last row
     * is reached. That row is handled separately by applyRow.
     */
    boolean nextRow() {
        // A row with no cells in the column range was compared through its row-info format, which
        // is marked visited so rows sharing it are not compared again.
        if (this.curRowObj == null || !this.curRowObj.hasCellsIn(this.firstCol, this.lastCol)) {
            this.sheet.getRowInfo(this.curRow).getFormat().markVisited();
        }
        rows:
        while (++this.curRow < this.lastRow) {
            this.selectRow(this.curRow);
            if (this.curRowObj != null && this.curRowObj.hasCellsIn(this.firstCol, this.lastCol)) {
                return true;
            }
            RowColInfo rowInfo = this.sheet.getRowInfo(this.curRow);
            // A row-info format not yet visited must be compared once, even if the row is empty.
            if (!rowInfo.getFormat().isVisited()) {
                return true;
            }
            // Rows that share a visited row-info are skipped up to its last row, capped at
            // lastRow-1, stopping early at any row that has cells in range. Past the sheet's
            // stored row count, the scan jumps straight to lastRC.
            int lastRC = rowInfo.getLastRC();
            if (lastRC > this.lastRow - 1) {
                lastRC = this.lastRow - 1;
            }
            int rowCount = this.sheet.getRowCount();
            // skip rows sharing this row's info until one has cells in the column range
            do {
                if (this.curRow >= lastRC) {
                    continue rows;
                }
                if (++this.curRow >= rowCount) {
                    this.curRow = lastRC;
                    continue rows;
                }
                this.curRowObj = this.sheet.getUncheckedRow(this.curRow);
            } while (this.curRowObj == null || !this.curRowObj.hasCellsIn(this.firstCol, this.lastCol));
            return true;
        }
        return false;
    }

    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
        this.book = sheet.m_book;
    }

    @Override
    public boolean isAlignmentUsed() {
        return alignHandler.isUsed();
    }

    /**
     * 34 is eMergeCells. A code that cannot be resolved reads as not defined.
     */
    private boolean isMergeCellsDefined() {
        try {
            // AlignmentFormat's merge flag is reached through the shared property code.
            return alignHandler.isDefineProp(propertyFor((short) 34));
        } catch (PropertyException e) {
            return false;
        }
    }

    public Book getBook() {
        return book;
    }

    /**
     * Maps this class's short property codes to component properties. Style and colour codes for
     * the same side map to one property, for example 20 and 26 both to the top border. Codes not
     * listed here go to the base class.
     */
    @Override
    protected com.mirafen.util.PropertySet.EProperty propertyFor(short s) throws PropertyException {
        switch (s) {
            case 18:
                return ValidationProps.eRule;
            case 19:
                return ValidationProps.eText;
            case 20:
            case 26:
                return BorderSide.eBorderTop;
            case 21:
            case 27:
                return BorderSide.eBorderLeft;
            case 22:
            case 28:
                return BorderSide.eBorderBottom;
            case 23:
            case 29:
                return BorderSide.eBorderRight;
            case 24:
            case 30:
                return BorderSide.eBorderInsideVert;
            case 25:
            case 31:
                return BorderSide.eBorderInsideHoriz;
            case 32:
                return CellProtection.eHidden;
            case 33:
                return CellProtection.eLocked;
            case 34:
                return AlignmentFormat.eMergeCells;
            case 35:
            case 37:
                return BorderSide.eBorderDiagUp;
            case 36:
            case 38:
                return BorderSide.eBorderDiagDown;
            case 39:
                return PivotButtonProps.ePivotRangeButton;
            case 40:
                return AlignmentFormat.eIndent;
            default:
                return super.propertyFor(s);
        }
    }

    /**
     * Must stay in step with propertyFor: each code routes to the component that owns its
     * property.
     */
    @Override
    protected com.mirafen.util.PropertySetBase componentFor(short s) {
        switch (s) {
            case 18:
            case 19:
                return validationFormat;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 35:
            case 36:
            case 37:
            case 38:
                return borderFormat;
            case 32:
            case 33:
                return protectionHandler;
            case 34:
            case 40:
                return alignHandler;
            case 39:
                return pivotButton;
            default:
                return super.componentFor(s);
        }
    }

    /**
     * Walks the cells of one or more ranges, either to gather the formatting they share into this
     * object (getFormats) or to write this object's formatting onto them (setFormats, through
     * FormatMapper's mapRange calling changeFormat for each format it visits).
     */
    class FmtIter extends  FormatMapper {

        /**
         * Merges the formatting of one rectangle into this object. When first is true, the active
         * cell seeds every property, and the range corners seed the borders. After that, every
         * visited cell can only undefine properties it disagrees with, so a property stays defined
         * only if every visited cell agrees.
         */
        void getFormats(int firstRow, int firstCol, int lastRow, int lastCol, int activeRow, int activeCol, boolean first) throws CellException {
            CellFormat.this.book.beginFormatScan();
            CellFormat.this.firstRow = firstRow;
            CellFormat.this.firstCol = firstCol;
            CellFormat.this.lastRow = lastRow;
            CellFormat.this.lastCol = lastCol;
            CellFormat.this.activeRow = activeRow;
            CellFormat.this.activeCol = activeCol;
            if (first) {
                CellFormat.this.selectRow(activeRow);
                selectCol(activeCol);
                applyAll();
                // Top and left borders come from the first cell, and bottom and right from the
                // last, because those are the cells that carry the outer edges.
                selectRow(firstRow);
                selectCol(firstCol);
                applyBorders();
                selectRow(lastRow);
                selectCol(lastCol);
                applyBottomRightBorders();
            }
            applyRow(CellFormat.this.firstRow);
            // The first and last rows go through applyRow, which checks every column edge. Middle
            // rows use the loop below, which skips formats already marked as checked.
            if (++curRow < lastRow) {
                CellFormat.this.selectRow(CellFormat.this.curRow);
                if (lastCol > firstCol) {
                    do {
                        curCol = firstCol;
                        {
                            // Columns up to the row's last stored cell are visited one by one.
                            // Columns beyond that have no cells, so their format comes from column
                            // info, and runs of columns sharing one info are jumped over using
                            // getLastRC.
                            int colNextKnown = curRowObj != null ? curRowObj.getSize() - 1 : firstCol - 1;
                            if (colNextKnown > lastCol) {
                                colNextKnown = lastCol;
                            }
                            do {
                                if (curCol > colNextKnown) {
                                    do {
                                        CellFormat.this.selectCol(CellFormat.this.curCol);
                                        // The last column is always compared, even if its format
                                        // was already checked, because it carries the right
                                        // border.
                                        if (CellFormat.this.curCol == lastCol) {
                                            clearUnmatchedDefined();
                                            break;
                                        }
                                        if (!CellFormat.this.curFormat.isChecked()) {
                                            clearUnmatchedDefined();
                                            CellFormat.this.curFormat.setChecked();
                                        }
                                        RowColInfo colInfo = CellFormat.this.sheet.getColInfo(CellFormat.this.curCol);
                                        CellFormat.this.curCol = colInfo.getLastRC() + 1;
                                        if (CellFormat.this.curCol > lastCol) {
                                            CellFormat.this.curCol = lastCol;
                                        }
                                    }
                                    while (true);
                                    break;
                                }
                                CellFormat.this.selectCol(CellFormat.this.curCol);
                                if (CellFormat.this.curCol == lastCol) {
                                    clearUnmatchedDefined();
                                    break;
                                }
                                if (!CellFormat.this.curFormat.isChecked()) {
                                    clearUnmatchedDefined();
                                    CellFormat.this.curFormat.setChecked();
                                }
                                ++CellFormat.this.curCol;
                            }
                            while (true);
                        }
                    }
                    while (nextRow());
                } else {
                    do {
                        CellFormat.this.selectCol(firstCol);
                        clearUnmatchedDefined();
                    }
                    while (nextRow());
                }
            }
            if (CellFormat.this.curRow == lastRow) {
                applyRow(CellFormat.this.lastRow);
            }
            // A merge is reported as defined only when the first area is exactly one existing
            // merged region. Any later area, or a region with a different extent, undefines it.
            if (isMergeCellsDefined()) {
                if (align().isMergeCells()) {
                    if (first) {
                        TArea ext = CellFormat.this.sheet.getMergedCell(firstRow, firstCol);
                        if (ext == null || ext.getRow1() != firstRow || ext.getCol1() != firstCol || ext.getRow2() != lastRow || ext.getCol2() != lastCol) {
                            CellFormat.this.alignHandler.setDefineProp(CellFormat.this.propertyFor(eMergeCells), false);
                        }
                    } else {
                        CellFormat.this.alignHandler.setDefineProp(CellFormat.this.propertyFor(eMergeCells), false);
                    }
                }
            }
        }

        void getFormats(Action action) throws CellException {
            action.start();
            CellFormat.this.book = action.book;
            CellFormat.this.init();
            // The format-scan state is reset once per read, before the per-area beginFormatScan
            // calls.
            CellFormat.this.book.resetFormatScan();
            Selection selection = action.selection;
            activeRow = selection.getActiveRow();
            activeCol = selection.getActiveCol();
            Sheet sheet = selection.owner.getActiveSheet();
            // A text selection inside the edited cell reads the fonts of that text only: the range
            // is collapsed to the active cell, and applyPartial clears every other property.
            if(selection.hasTextSelection(sheet)) {
                CellFormat.this.setSheet(sheet);
                CellFormat.this.book.beginFormatScan();
                firstRow = lastRow = activeRow;
                firstCol = lastCol = activeCol;
                selectRow(activeRow);
                selectCol(activeCol);
                applyPartial(selection.textStart, selection.textEnd);
                return;
            }

            // first stays true until the first area or header style is read, so the first item
            // seeds the values and all later ones can only undefine.
            boolean first = true;
            while (action.getNext()) {
                CellFormat.this.setSheet(action.sheet);
                
                for (int i = 0; i < selection.getAreaCount(); i++) {
                    TAreaConst area = selection.getAreaConst(i);
                    this.getFormats(area.getRow1(),
                            area.getCol1(),
                            area.getRow2(),
                            area.getCol2(),
                            activeRow,
                            activeCol,
                            first);
                    first = false;
                }
                // The header styles are not cell positions. Resetting the position fields makes
                // their border checks run as if on a 1x1 range at row 0, column 0.
                curRow = firstRow = lastRow = 0;
                curCol = firstCol = lastCol = 0;
                curCell = null;
                
                if (selection.isTopLeftHeaderSelected()) {
                    CellFormat.this.applyStyle(CellFormat.this.sheet.topLeftHeaderFormat, first);
                    first = false;
                }
                if (selection.isRowHeaderSelected()) {
                    CellFormat.this.applyStyle(CellFormat.this.sheet.rowHeaderFormat, first);
                    first = false;
                }

                if (selection.isColHeaderSelected()) {
                    CellFormat.this.applyStyle(CellFormat.this.sheet.colHeaderFormat, first);
                    first = false;
                }
            }
        }

        void getFormats(MultiAreaRange set, int activeRow, int activeCol) throws CellException {

            Sheet sheet;

            boolean first = true;
            CellFormat.this.book = set.getSheet(0).m_book;
            CellFormat.this.init();
            CellFormat.this.book.resetFormatScan();
            for (int i = 0; i < set.getSheetCount(); i++) {
                sheet = set.getSheet(i);
                CellFormat.this.setSheet(sheet);
                for (int j = 0; j < set.getAreaCount(); j++) {
                    TAreaConst area = set.getAreaConst(j);
                    this.getFormats(area.getRow1(),
                            area.getCol1(),
                            area.getRow2(),
                            area.getCol2(),
                            activeRow,
                            activeCol,
                            first);
                    first = false;
                }
                curRow = firstRow = lastRow = 0;
                curCol = firstCol = lastCol = 0;
                curCell = null;
                if (set.isTopLeftHeaderSelected()) {
                    CellFormat.this.applyStyle(CellFormat.this.sheet.topLeftHeaderFormat, first);
                    first = false;
                }
                if (set.isRowHeaderSelected()) {
                    CellFormat.this.applyStyle(CellFormat.this.sheet.rowHeaderFormat, first);
                    first = false;
                }

                if (set.isColHeaderSelected()) {
                    CellFormat.this.applyStyle(CellFormat.this.sheet.colHeaderFormat, first);
                    first = false;
                }
            }
        }

        /**
         * The active cell defaults to the first area's top-left corner, or to 0,0 when the set has
         * no areas.
         */
        void getFormats(MultiAreaRange set) throws CellException {

            if (set.getAreaCount() > 0) {
                TAreaConst area0 = set.getAreaConst(0);
                getFormats(set,
                        area0.getRow1(),
                        area0.getCol1());
            } else {
                getFormats(set, 0, 0);
            }
        }

        void getFormats(Sheet sheet, int rowFirst, int colFirst, int rowLast, int colLast) throws CellException {
            CellFormat.this.setSheet(sheet);
            Helpers.checkRowsAndCols(rowFirst, colFirst, rowLast, colLast);
            CellFormat.this.init();
            CellFormat.this.book.resetFormatScan();
            this.getFormats(rowFirst, colFirst, rowLast, colLast, rowFirst, colFirst, true);
        }

        /**
         * Only the first sheet seeds the values. Later sheets over the same rectangle can only
         * undefine what differs.
         */
        void getFormats(Book book, int sheetFirst, int rowFirst, int colFirst, int sheetLast, int rowLast, int colLast) throws CellException {
            Helpers.checkRowsAndCols(rowFirst, colFirst, rowLast, colLast);
            book.checkSheets(sheetFirst, sheetLast);
            CellFormat.this.setSheet(book.getSheetImpl(sheetFirst));
            CellFormat.this.init();
            book.resetFormatScan();
            for (int i = sheetFirst; i <= sheetLast; i++) {
                CellFormat.this.setSheet(book.getSheetImpl(i));
                this.getFormats(rowFirst, colFirst, rowLast, colLast,
                        rowFirst, colFirst, i == sheetFirst);
            }
        }

        /**
         * Text inside an edited cell only gets its font runs changed over textStart..textEnd, and
         * then that row is refreshed. No other property is written in that case.
         */
        void setFormats(Action action) throws CellException {
            action.checkLocked((short) 32);

            action.start();
            Selection selection = action.selection;
            Sheet sheet = selection.owner.getActiveSheet();
            if(selection.hasTextSelection(sheet)) {
                CellFormat.this.values2Indexes();

                int row = selection.getActiveRow();
                int col = selection.getActiveCol();
                Font curFont;
                Cell cl = sheet.getCell(row, col);

                int value = sheet.getEntry(row, col).length();

                FontRuns runs;
                FontRuns currRuns;
                curFont = curFormat.m_font;
                currRuns = cl.getTextRuns();
                runs = new FontRuns();

                if (currRuns != null) {
                    runs.copy(currRuns);
                    curFont = runs.getFont(runs.findFontForPos(selection.textStart));
                } else {
                    runs.setFont(curFont);
                }

                // The run length counts both ends: textStart 2 and textEnd 4 give 3 characters.
                runs.setFont(mapFont(curFont), selection.textStart, selection.textEnd - selection.textStart + 1, value);
                runs.cleanup();
                cl.setTextRuns(runs);
                sheet.updateRows(row, row, false, true);
                return;
            }
            // A merge is refused on header selections, on whole rows or columns, and on areas that
            // overlap each other, before any cell is changed.
            if (isAlignmentUsed() && isMergeCellsDefined() && align().isMergeCells()) {
                if (selection.isTopLeftHeaderSelected() || selection.isRowHeaderSelected() || selection.isColHeaderSelected()) {
                    throw new RangeException();
                }

                for (int iArea = 0; iArea < selection.getAreaCount(); iArea++) {
                    TAreaConst tar0 = selection.getAreaConst(iArea);
                    if (tar0.isWholeRows() || tar0.isWholeCols()) {
                        throw new RangeException();
                    }

                    for (int iArea1 = iArea + 1; iArea1 < selection.getAreaCount(); iArea1++) {
                        TArea intersection = new TArea();
                        intersection.copy(tar0);
                        if (intersection.intersect(selection.getAreaConst(iArea1))) {
                            throw new RangeException();
                        }
                    }
                }
            }

            action.start();

            while (action.getNext()) {
                CellFormat.this.setSheet(action.sheet);
                CellFormat.this.values2Indexes();

                for (int iArea = 0; iArea < selection.getAreaCount(); iArea++) {

                    TAreaConst tar = selection.getAreaConst(iArea);
                    this.applyFormatRange(tar.getRow1(), tar.getCol1(), tar.getRow2(), tar.getCol2());
                }

                curRow = firstRow = lastRow = 0;
                curCol = firstCol = lastCol = 0;

                boolean changed = false;
                Sheet target = CellFormat.this.sheet;
                if (selection.isTopLeftHeaderSelected()) {
                    // Header formats are mapped like cells. mapHeader returns the replacement
                    // format, and the sheet is fully invalidated when any header changes.
                    target.topLeftHeaderFormat = this.mapHeader(target, target.topLeftHeaderFormat, anyUsed);
                    changed = true;
                }

                if (selection.isRowHeaderSelected()) {
                    target.rowHeaderFormat = this.mapHeader(target, target.rowHeaderFormat, anyUsed);
                    changed = true;
                }

                if (selection.isColHeaderSelected()) {
                    target.colHeaderFormat = this.mapHeader(target, target.colHeaderFormat, anyUsed);
                    changed = true;
                }
                if (changed) {
                    target.invalidateAll(false, false);
                }
            }
        }

        void setFormats(MultiAreaRange set) throws CellException {

            set.checkLocked((short) 32);
            if (isAlignmentUsed() && isMergeCellsDefined() && align().isMergeCells()) // merge
            {
                if (set.isTopLeftHeaderSelected() || set.isRowHeaderSelected() || set.isColHeaderSelected()) {
                    throw new RangeException();
                }

                for (int iArea = 0; iArea < set.getAreaCount(); iArea++) {
                    TAreaConst tar0 = set.getAreaConst(iArea);
                    set.getSheetCount();
                    if (tar0.isWholeRows() || tar0.isWholeCols()) {
                        throw new RangeException();
                    }

                    for (int iArea1 = iArea + 1; iArea1 < set.getAreaCount(); iArea1++) {
                        TArea intersection = new TArea();
                        intersection.copy(tar0);
                        if (intersection.intersect(set.getAreaConst(iArea1))) {
                            throw new RangeException();
                        }
                    }
                }
            }

            // values2Indexes runs only for the first sheet, so every sheet shares the same
            // resolved fonts, rules and value format.
            boolean initAll = true;
            for (int iSheet = 0; iSheet < set.getSheetCount(); iSheet++) {
                CellFormat.this.setSheet(set.getSheet(iSheet));
                if (initAll) {
                    CellFormat.this.values2Indexes();
                }
                for (int iArea = 0; iArea < set.getAreaCount(); iArea++) {
                    TAreaConst tar = set.getAreaConst(iArea);
                    this.applyFormatRange(tar.getRow1(), tar.getCol1(), tar.getRow2(), tar.getCol2());
                }
                curRow = firstRow = lastRow = 0;
                curCol = firstCol = lastCol = 0;

                boolean changed = false;
                Sheet target = CellFormat.this.sheet;
                if (set.isTopLeftHeaderSelected()) {
                    target.topLeftHeaderFormat = this.mapHeader(target, target.topLeftHeaderFormat, anyUsed);
                    changed = true;
                }

                if (set.isRowHeaderSelected()) {
                    target.rowHeaderFormat = this.mapHeader(target, target.rowHeaderFormat, anyUsed);
                    changed = true;
                }

                if (set.isColHeaderSelected()) {
                    target.colHeaderFormat = this.mapHeader(target, target.colHeaderFormat, anyUsed);
                    changed = true;
                }



                if (changed) {
                    target.invalidateAll(false, false);
                }
                initAll = false;
            }
        }

        void setFormats(Sheet sheet, int rowFirst, int colFirst, int rowLast, int colLast) throws CellException {
            CellFormat.this.setSheet(sheet);
            Helpers.checkRowsAndCols(rowFirst, colFirst, rowLast, colLast);

            CellFormat.this.values2Indexes();
            this.applyFormatRange(rowFirst, colFirst, rowLast, colLast);
        }

        void setFormats(Book book, int sheetFirst, int rowFirst, int colFirst, int sheetLast, int rowLast, int colLast) throws CellException {
            Helpers.checkRowsAndCols(rowFirst, colFirst, rowLast, colLast);
            boolean initAll = true;
            for (int i = sheetFirst; i <= sheetLast; i++) {
                CellFormat.this.setSheet(book.getSheet(i));
                if (initAll) {
                    CellFormat.this.values2Indexes();
                    initAll = false;
                }
                this.applyFormatRange(rowFirst, colFirst, rowLast, colLast);
            }
        }

        /**
         * Returns the pooled book font for a cell font with this object's font properties laid
         * over it. The result is cached on the source font through its legacy new index, so every
         * cell sharing a font costs only one lookup.
         */
        Font mapFont(Font font) {
            if (font.isUnusedIndexFlag()) {
                if (tmpFont == null) {
                    tmpFont = new Font(CellFormat.this.book.getGroup());
                }
                tmpFont.copy(font);
                CellFormat.this.getFont(tmpFont);
                int count = CellFormat.this.book.getFontCount();
                int i = CellFormat.this.book.m_fonts.makeNewIndex(tmpFont);
                font.setLegacyNewIndex(i);
                // Same ownership rule as for validation rules: if the index is new, the pool keeps
                // tmpFont, so the field is dropped instead of being overwritten on the next call.
                if (i >= count) {
                    tmpFont.setLegacyNewIndex(i);
                    tmpFont = null;
                }
            }

            return CellFormat.this.book.getFont(font.getLegacyNewIndex());
        }

        @Override
        public void dontChangeFormat(ExtendedFormat cs) {
            cs.m_bUseAlignmentAndWrap = cs.m_bUseAlignmentAndWrap | CellFormat.this.isAlignmentUsed();
            cs.m_bUseBorder = cs.m_bUseBorder | CellFormat.this.borderFormat.isUsed();
            cs.m_bUseFont = cs.m_bUseFont | CellFormat.this.isFontUsed();
            cs.m_bUseFormat = cs.m_bUseFormat | CellFormat.this.isValueFormatUsed();
            cs.m_bUseLockedAndHidden = cs.m_bUseLockedAndHidden | CellFormat.this.protectionHandler.isUsed();
            cs.m_bUsePattern = cs.m_bUsePattern | CellFormat.this.isBrushUsed();
        }

        /**
         * Called for each format in the range being written. It first handles the neighbour-edge
         * pass, then copies each used and defined property of the outer object into cs, setting
         * the matching m_bUse flag so later mapping knows which groups were touched.
         */
        @Override
        public void changeFormat(ExtendedFormat cs) {
            // edgeMask set: only clear the given edges of a neighbouring cell
            if (CellFormat.this.edgeMask != 0) {
                if ((CellFormat.this.edgeMask & 1) != 0) {
                    cs.m_border.m_nTopStyle = 0;
                }

                if ((CellFormat.this.edgeMask & 2) != 0) {
                    cs.m_border.m_nLeftStyle = 0;
                }

                if ((CellFormat.this.edgeMask & 4) != 0) {
                    cs.m_border.m_nBottomStyle = 0;
                }

                if ((CellFormat.this.edgeMask & 8) != 0) {
                    cs.m_border.m_nRightStyle = 0;
                }
                return;
            }

            if (CellFormat.this.isFontUsed()) {
                cs.setFont(this.mapFont(cs.m_font));
                cs.m_bUseFont = true;
                if (this.currentCell != null) {
                    FontRuns sourceRuns = this.currentCell.getTextRuns();
                    if (sourceRuns != null) {
                        FontRuns destRuns = null;
                        // Rich-text runs get the same font mapping. The copy is made only when
                        // some run's font actually changes, so cells whose runs are unchanged keep
                        // their original FontRuns object.
                        for (int i = sourceRuns.getNumFonts(); i-- > 0;) {
                            Font font = sourceRuns.getFont(i);
                            Font newFont = this.mapFont(font);
                            if (newFont != font) {
                                if (destRuns == null) {
                                    destRuns = new FontRuns();
                                    destRuns.copy(sourceRuns);
                                }

                                destRuns.setFont(i, newFont);
                            }
                        }

                        if (destRuns != null) {
                            destRuns.cleanup();
                            this.currentCell.setTextRuns(destRuns);
                        }
                    }
                }
            }
            if (CellFormat.this.isAlignmentUsed()) {
                if (CellFormat.this.isDefineProp((short) 9)) {
                    cs.setHorizontalAlignment(CellFormat.this.getHorizontalAlignment());
                }

                if (CellFormat.this.isDefineProp((short) 40)) {
                    cs.setIndent(CellFormat.this.align().getIndent());
                }
                if (CellFormat.this.isDefineProp((short) 10)) {
                    cs.m_eVAlignment = CellFormat.this.getVerticalAlignment();
                }

                if (CellFormat.this.isDefineProp((short) 11)) {
                    cs.m_bWrap = CellFormat.this.isWordWrap();
                    cs.m_bShrinkToFit = CellFormat.this.alignHandler.isShrinkToFit();
                }
                if (CellFormat.this.isDefineProp((short) 12)) {
                    cs.m_eOrientation = CellFormat.this.getOrientation();
                }

                if (CellFormat.this.isDefineProp((short) 39)) {
                    cs.m_eReadingOrder = CellFormat.this.getReadingOrder();
                }
                
                if (CellFormat.this.isMergeCellsDefined()) {
                    cs.m_bMergeCells = CellFormat.this.align().isMergeCells();
                }


                cs.m_bUseAlignmentAndWrap = true;
            }

            if (CellFormat.this.isBrushUsed()) {
                // Writing any fill turns off the pivot-range button flag. The flag is written back
                // at 2289 only when it is both used and defined.
                cs.m_isPivotRangeButton = false;
                if (CellFormat.this.isDefineProp((short) 13)) {
                    cs.m_nFillPattern = (byte) CellFormat.this.getPattern();
                }

                if (CellFormat.this.isDefineProp((short) 14)) {
                    cs.m_nFGColor = new BorderColor((byte) CellFormat.this.getPatternFGIndex());
                }

                if (CellFormat.this.isDefineProp((short) 15)) {
                    cs.m_nBGColor = new BorderColor((byte) CellFormat.this.getPatternBGIndex());
                }

                cs.m_bUsePattern = true;
            }

            if (CellFormat.this.isValueFormatUsed()) {
                if (CellFormat.this.isDefineProp((short) 16)) {
                    cs.m_valueFormat = CellFormat.this.getValueFormatObject();
                }

                cs.m_bUseFormat = true;
            }

            if (CellFormat.this.pivotButton.isUseProp(PivotButtonProps.ePivotRangeButton) &&
                    CellFormat.this.pivotButton.isDefineProp(PivotButtonProps.ePivotRangeButton)) {
                cs.m_isPivotRangeButton = CellFormat.this.pivotButton.isPivotRangeButton();
            }

            // Validation rules are shared book entries. cs.validationRule is switched to the
            // pooled entry whose index is recorded on the old rule. The index is worked out only
            // the first time each old rule is met, which is when its unused-index flag is set.
            if (CellFormat.this.validationFormat.isUsed()) {
                ValidationRule rule = cs.validationRule;
                if (rule.isUnusedIndexFlag()) {
                    if (CellFormat.this.tmpRule == null) {
                        CellFormat.this.tmpRule = new ValidationRule();
                    }

                    // Undefined parts of the rule keep the cell's old formula or text, so only the
                    // defined part is replaced.
                    CellFormat.this.tmpRule.m_formula = CellFormat.this.validationFormat.isDefined(ValidationProps.eRule) ? CellFormat.this.validationFormat.getRuleFormula() : rule.m_formula;
                    CellFormat.this.tmpRule.text = CellFormat.this.validationFormat.isDefined(ValidationProps.eText) ? CellFormat.this.validationFormat.getText() : rule.text;
                    int count = CellFormat.this.book.getValidationRuleCount();
                    int i = CellFormat.this.book.m_validationRules.makeNewIndex(CellFormat.this.tmpRule);
                    rule.setLegacyNewIndex(i);
                    // An index at or above the old count means makeNewIndex added tmpRule to the
                    // pool. The pool now holds that object, so it must not be reused as scratch;
                    // the next call allocates a fresh one.
                    if (i >= count) {
                        CellFormat.this.tmpRule = null;
                    }
                }

                cs.validationRule = CellFormat.this.book.getValidationRule(rule.getLegacyNewIndex());
            }

            // Only the outer edges of the area take the outer border sides. Inner cell edges take
            // the inside-horizontal or inside-vertical settings, so on a 3x3 area the middle
            // cell's top and left come from the inside values.
            if (CellFormat.this.borderFormat.isUsed() && CellFormat.this.borderFormat.isChanged()) {
                if (this.currentRow == this.currentArea.getRow1()) {
                    if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderTop)) {
                        cs.m_border.m_nTopStyle = (byte) CellFormat.this.borderFormat.getStyle(BorderSide.eBorderTop).getValue();
                        cs.m_border.m_nTopColor = new BorderColor(CellFormat.this.borderFormat.getColorIndex(BorderSide.eBorderTop));
                    }
                } else if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderInsideHoriz)) {
                    // An inner row's top edge is cleared rather than set. The line between rows is
                    // stored once, as the bottom of the row above, which gets the
                    // inside-horizontal style below at 2324.
                    cs.m_border.m_nTopStyle = (byte) BorderSide.eBorderNone.getValue();
                }

                if (this.currentRow < this.currentArea.getRow2()) {
                    if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderInsideHoriz)) {
                        cs.m_border.m_nBottomStyle = (byte) CellFormat.this.borderFormat.getStyle(BorderSide.eBorderInsideHoriz).getValue();
                        cs.m_border.m_nBottomColor = new BorderColor(CellFormat.this.borderFormat.getColorIndex(BorderSide.eBorderInsideHoriz));
                    }
                } else if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderBottom)) {
                    cs.m_border.m_nBottomStyle = (byte) CellFormat.this.borderFormat.getStyle(BorderSide.eBorderBottom).getValue();
                    cs.m_border.m_nBottomColor = new BorderColor(CellFormat.this.borderFormat.getColorIndex(BorderSide.eBorderBottom));
                }

                if (this.currentCol == this.currentArea.getCol1()) {
                    if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderLeft)) {
                        cs.m_border.m_nLeftStyle = (byte) CellFormat.this.borderFormat.getStyle(BorderSide.eBorderLeft).getValue();
                        cs.m_border.m_nLeftColor = new BorderColor(CellFormat.this.borderFormat.getColorIndex(BorderSide.eBorderLeft));
                    }
                } else if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderInsideVert)) {
                    // Same rule for columns: the inside vertical line is kept only as the right
                    // edge of the left-hand cell.
                    cs.m_border.m_nLeftStyle = (byte) BorderSide.eBorderNone.getValue();
                }

                if (this.currentCol < this.currentArea.getCol2()) {
                    if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderInsideVert)) {
                        cs.m_border.m_nRightStyle = (byte) CellFormat.this.borderFormat.getStyle(BorderSide.eBorderInsideVert).getValue();
                        cs.m_border.m_nRightColor = new BorderColor(CellFormat.this.borderFormat.getColorIndex(BorderSide.eBorderInsideVert));
                    }
                } else if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderRight)) {
                    cs.m_border.m_nRightStyle = (byte) CellFormat.this.borderFormat.getStyle(BorderSide.eBorderRight).getValue();
                    cs.m_border.m_nRightColor = new BorderColor(CellFormat.this.borderFormat.getColorIndex(BorderSide.eBorderRight));
                }

                if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderDiagUp)) {
                    cs.m_border.m_nDiagonalStyle = (byte) CellFormat.this.borderFormat.getStyle(BorderSide.eBorderDiagUp).getValue();
                    cs.m_border.m_bDiagonalUp = true;
                    cs.m_border.m_nDiagonalColor = new BorderColor(CellFormat.this.borderFormat.getColorIndex(BorderSide.eBorderDiagUp));
                }

                // Both diagonals share one style and colour slot. When up and down are both
                // defined, the down values written here replace the up values written just before.
                if (CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderDiagDown)) {
                    cs.m_border.m_nDiagonalStyle = (byte) CellFormat.this.borderFormat.getStyle(BorderSide.eBorderDiagDown).getValue();
                    cs.m_border.m_bDiagonalDown = true;
                    cs.m_border.m_nDiagonalColor = new BorderColor(CellFormat.this.borderFormat.getColorIndex(BorderSide.eBorderDiagDown));
                }

                cs.m_bUseBorder = true;
            }
            if (CellFormat.this.protectionHandler.isUsed()) {
                if (CellFormat.this.protectionHandler.isDefined(CellProtection.eHidden)) {
                    cs.m_bHidden = CellFormat.this.protectionHandler.isHidden();
                }

                if (CellFormat.this.protectionHandler.isDefined(CellProtection.eLocked)) {
                    cs.m_bLocked = CellFormat.this.protectionHandler.isLocked();
                }

                cs.m_bUseLockedAndHidden = true;
            }
        }

        /**
         * Writes this object's formatting onto one rectangle of the current sheet. Order matters:
         * anchors may take over the call, array formulas are checked before anything is written,
         * the cells are mapped, neighbouring edges are cleared, and only then is the merge anchor
         * rebuilt.
         */
        void applyFormatRange(int firstRow, int firstCol, int lastRow, int lastCol) throws CellException {
            if (CellFormat.this.isAlignmentUsed() && CellFormat.this.isMergeCellsDefined()) {
                CellFormat.this.sheet.checkLocked(firstRow, firstCol, lastRow, lastCol, (short) 4);
                com.mirafen.paint.RTree.Iterator iter = CellFormat.this.sheet.m_anchorsEx.getIterator(null, firstRow, firstCol, lastRow, lastCol);
                while (iter.next()) {
                    ExtendedAnchor anchor = (ExtendedAnchor) iter.get();
                    // an anchor that handles the formatting itself ends the operation
                    if (anchor.onFormat(firstRow, firstCol, lastRow, lastCol, CellFormat.this)) {
                        iter.release();
                        CellFormat.this.edgeMask = 0;
                        return;
                    }
                }
            }
            // Merging must not split an array formula. The check throws if an array touches the
            // range but reaches outside it, or if an array starts exactly at the range's top-left
            // cell.
            if (CellFormat.this.alignHandler.isMergeCells()) {
                CellIterator cells = new CellIterator(CellFormat.this.sheet, firstRow, firstCol, lastRow, lastCol);
                if (cells.getFirst()) {
                    do {
                        Cell cl = cells.m_cell;
                        Formula formula = cl.getFormula();
                        if (formula != null && formula.isArrayFormula()) {
                            int arrRow1 = formula.getArrayRow1();
                            int arrCol1 = formula.getArrayCol1();
                            int arrRow2 = formula.getArrayRow2();
                            int arrCol2 = formula.getArrayCol2();
                            if (arrRow2 >= firstRow && arrRow1 <= lastRow && arrCol2 >= firstCol && arrCol1 <= lastCol && (arrRow1 < firstRow || arrRow2 > lastRow || arrCol1 < firstCol || arrCol2 > lastCol || arrRow1 == firstRow && arrCol1 == firstCol)) {
                                throw new ProtectionException2(ProtectionException2.ePartialArrayFormula);
                            }
                        }
                    }
                    while (cells.getNext());
                }
            }
            // While borders are changing, every format must be visited, not just the distinct
            // ones, because the result depends on where each cell sits in the area.
            this.m_bCheckEveryFormat = CellFormat.this.borderFormat.isUsed() && CellFormat.this.borderFormat.isChanged();
            CellFormat.this.firstRow = firstRow;
            CellFormat.this.firstCol = firstCol;
            CellFormat.this.lastRow = lastRow;
            CellFormat.this.lastCol = lastCol;

            super.mapRange(CellFormat.this.sheet, firstRow, firstCol, lastRow, lastCol, anyUsed);
            this.m_bCheckEveryFormat = false;
            // Each neighbour pass passes false for the anyUsed argument and sets edgeMask, so
            // changeFormat only clears the shared edge. Rows and columns at sheet index 0, row
            // 1048575 or column 16383 have no neighbour on that side and are skipped.
            if (CellFormat.this.borderFormat.isUsed() && CellFormat.this.borderFormat.isChanged()) {
                if (firstRow > 0 && CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderTop)) {
                    CellFormat.this.edgeMask = 4;
                    super.mapRange(CellFormat.this.sheet, firstRow - 1, firstCol, firstRow - 1, lastCol, false);
                }

                if (firstCol > 0 && CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderLeft)) {
                    CellFormat.this.edgeMask = 8;
                    super.mapRange(CellFormat.this.sheet, firstRow, firstCol - 1, lastRow, firstCol - 1, false);
                }

                if (lastRow < 1048575 && CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderBottom)) {
                    CellFormat.this.edgeMask = 1;
                    super.mapRange(CellFormat.this.sheet, lastRow + 1, firstCol, lastRow + 1, lastCol, false);
                }

                if (lastCol < 16383 && CellFormat.this.borderFormat.isChangedAndDefined(BorderSide.eBorderRight)) {
                    CellFormat.this.edgeMask = 2;
                    super.mapRange(CellFormat.this.sheet, firstRow, lastCol + 1, lastRow, lastCol + 1, false);
                }
            }

            if (CellFormat.this.isAlignmentUsed() && CellFormat.this.isMergeCellsDefined()) {
                // Old merged-cell anchors that overlap the range are first collected into a linked
                // list and only deleted after the iterator is released. This keeps the tree
                // unchanged while it is being iterated.
                Anchor hits = null;
                com.mirafen.paint.RTree.Iterator iter = CellFormat.this.sheet.m_anchors.getIterator(Anchor.eMergedCell, firstRow, firstCol, lastRow, lastCol);
                while (iter.next()) {
                    Anchor ent = (Anchor) iter.get();
                    ent.setNextHit(hits);
                    hits = ent;
                }
                iter.release();
                for (Anchor ent = hits; ent != null; ent = ent.getNextHit()) {
                    ent.deleteAnchor(CellFormat.this.sheet, false);
                }
                Anchor.clearAnchorHits(hits);
                // When merging, every cell except the top-left one is cleared with mode 6 before
                // the new merge anchor is inserted. A 1x1 range clears nothing but still gets an
                // anchor.
                if (CellFormat.this.alignHandler.isMergeCells()) {
                    if (lastCol > firstCol) {
                        CellFormat.this.sheet.clearRange(firstRow, firstCol + 1, lastRow, lastCol, ((short) 6));
                    }

                    if (lastRow > firstRow) {
                        CellFormat.this.sheet.clearRange(firstRow + 1, firstCol, lastRow, lastCol, ((short) 6));
                    }

                    ItemEntry ce = new ItemEntry(CellFormat.this.sheet, firstRow, firstCol, lastRow, lastCol);
                    ce.insertAnchor(CellFormat.this.sheet, false);
                }
            }
            // Reset so later mapping outside this method is not treated as a neighbour-edge pass.
            CellFormat.this.edgeMask = 0;
        }
    }
}
