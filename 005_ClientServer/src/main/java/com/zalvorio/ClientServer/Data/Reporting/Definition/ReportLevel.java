package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Vector;

/**
 * A report definition has one or more report levels which control what rows
 * will appear in the reports.
 * A report level specifies an element such as sub accounts or a tree level such
 * as sessions, or a related element such as trade code mappings.  There can be one
 * report level which is 'line item' level which causes the actually reported data 
 * values to be shown (versus totals, averages etc.)  Each report level must have
 * a lower or equal level of subdetail than the next. Thus sub accounts cannot be above
 * sessions in a report definition.
 */
public class ReportLevel implements Serializable, XMLConvert, Comparable {

    /** uid. */
    private static final long serialVersionUID = 50000L;

    /** report definition. */
    private ReportDefinition reportDefinition;

    
    /** report level type for element paths. */
    public static final int REPORT_LEVEL_TYPE_ELEMENT = 0;
    
    /** report level type for related element paths. */
    public static final int REPORT_LEVEL_TYPE_RELATED_ELEMENT = 1;
    
    /** report level type for tree levels. */
    public static final int REPORT_LEVEL_TYPE_TREE_LEVEL = 2;
    
    /** report level type line items. */
    public static final int REPORT_LEVEL_TYPE_LINE_ITEMS = 3;
    
    /** type. */
    private int type = REPORT_LEVEL_TYPE_ELEMENT;
    
    /** element, used if the type is REPORT_LEVEL_TYPE_ELEMENT or REPORT_LEVEL_TYPE_RELATED_ELEMENT. */
    private Element element = new Element("");
    
    /** tree level, used if the type is REPORT_LEVEL_TYPE_TREE_LEVEL. */
    private TreeLevel treeLevel = new TreeLevel(new Tree(""), 0);
    
    /** base element, always present.. */
    private Element baseElement = new Element("");
    
    /** sequence number.  For each level this must be =  1 + the lowest sequence number
     * less than this.
     */
    private int seqNo;
    
    /** pivot. If TRUE, this is the level where the report is pivoted. */
    private boolean pivot = false;
    
    /** rows for each member. I.e. for every item in the level there will be a member in
     * this level. 
     */
    private Vector<ReportRow> rows = new Vector<ReportRow>();
    
    /** normally null, but must hold a reference to the report row currently being processed
     * in order to include the totalling data from descendants as you return from recursion.
     * reset after each line item.
     * 
     */
    private ReportRow currentReportRow = null;
    
    /** reverse displayed sign. If TRUE, reverse the sign of the values before displaying. */
    private boolean reverseDisplayedSign = false;
    
    /** display zeros. */
    private boolean displayZeros = false;
    
    /** auto total.  If TRUE, display an automatic total at the end of members for this level. */
    private boolean autoTotal = true;
    
    /** auto expand. If TRUE, expand any members that have entries at lower levels. */
    private boolean autoExpand = false;
    
    /** single row.  If true, there is exactly one row total including this level. (And may
     * appear above the pivot level). Used when the level has too many members to show and
     * the grand total is wanted. */
    private boolean singleRow = false;
    
    /** static title option. */
    public static final int REPORT_TITLE_OPTION_ID_AND_DESC = 0;
    
    /** static title option. */
    public static final int REPORT_TITLE_OPTION_DESC = 1;
    
    /** static title option. */
    public static final int REPORT_TITLE_OPTION_ID = 2;
    
    /** title option. */
    private int titleOption = REPORT_TITLE_OPTION_ID_AND_DESC;
    
    /** title mask. */
    private String mask = "";
    
    /** static alignment option. */
    public static final int REPORT_TITLE_ALIGNMENT_LEFT = 2;
    
    /** static alignment option. */
    public static final int REPORT_TITLE_ALIGNMENT_RIGHT = 4;
    
    /** static alignment option. */
    public static final int REPORT_TITLE_ALIGNMENT_CENTER = 0;
    
    /** title alignment. */
    private int titleAlignment = REPORT_TITLE_ALIGNMENT_LEFT;
    
    /** natural sort.. */
    public static final int REPORT_LEVEL_SORT_NATURAL = 0;
    
    /** sort by element item id and description (if appropriate). */
    public static final int REPORT_LEVEL_SORT_ELEMENT_ITEM_DESCRIPTION = 1;
    
    /** sort by column value; only relevant when the report definition has a sorted column. */
    public static final int REPORT_LEVEL_SORT_COLUMN_VALUE = 2;    
    
    /** sort option. */
    public int sortOption = REPORT_LEVEL_SORT_NATURAL;
    
    /** limit range. If TRUE, limit the range of elements displayed per the element range specifications. */
    private boolean limitRange = false;
    
    /** element ranges. Where the level is an element type, the element range to which
     * this level must be limited. 
     */
    private Vector<Range> elementRanges = new Vector<Range>();
    
    
    /** limit and. */
    public static final int REPORT_LEVEL_LIMIT_AND = 0;
    
    /** limit or. */
    public static final int REPORT_LEVEL_LIMIT_OR = 1;
    
    /** limit operation. If AND, all element ranges must be true to allow display; if OR, then
     * at least one must be true to allow display.
     */
    private int limitOperation = REPORT_LEVEL_LIMIT_OR;
    
    /** std font and color.. */
    private static final FontAndColor stdFontAndColor = new FontAndColor(ReportControl.DEFAULT_FONT, ReportControl.DEFAULT_BG_COLOR, ReportControl.DEFAULT_TEXT_COLOR);
    
    /** if TRUE ignore font of this level setting and use the column font. */
    private boolean fontFromColumn = true;
    
    /** if TRUE ignore font color of this level setting and use the column font color. */
    private boolean fontColorFromColumn = true;
    
    /** if TRUE ignore background color of this level setting and use the column background color. */
    private boolean backgroundColorFromColumn = true;
    
    /** level font and color; ignored unless some of the fromColumn bools are FALSE. */
    private FontAndColor fontAndColor = new FontAndColor(ReportControl.DEFAULT_FONT, ReportControl.DEFAULT_BG_COLOR, ReportControl.DEFAULT_TEXT_COLOR);
    
    /** if TRUE ignore no decimals of this level setting and use the column no decimals. */
    private boolean noDecimalsFromColumn = true;
    
    /** no decimals; ignored unless noDecimalFromColumn is FALSE. */
    private int noDecimals = 0;
    
    /** if TRUE ignore curr symbol of this level setting and use the column curr symbol. */
    private boolean currSymbolFromColumn = true;
    
    /** curr symbol; ignored unless currSymbolFromColumn is FALSE. */
    private String currencySymbol = "";
    
    /** level height. */
    private int levelHeight = 20;
    
    

    /**
     * Instantiates a new report level.
     *
     * @param reportDefinition the report definition
     * @param seqNo the seq no
     */
    public ReportLevel(ReportDefinition reportDefinition, int seqNo) {
       // Parent is stored before the sequence number; equals and compareTo both depend on it, so a
       // level must never be left without a definition.
       setReportDefinition(reportDefinition);
       this.seqNo = seqNo;
    }
    
    
    /**
     * Clone basic.
     *
     * @return the report level
     */
      public ReportLevel cloneBasic () {
        // The clone always gets sequence number 0 and default display settings; only type,
        // element, base element and tree level are carried over, and those objects are shared, not
        // copied.
        ReportLevel out = new ReportLevel(getReportDefinition(),0);
        out.setType(this.getType());
        out.setElement(this.getElement());
        out.setBaseElement(this.getBaseElement());
        out.setTreeLevel(this.getTreeLevel());
        return out;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // Identity is the owning definition plus sequence number only; type, element and settings
        // are ignored, so two levels with the same seqNo in one definition are equal. hashCode is
        // not overridden to match.
        if (!(o instanceof ReportLevel)) return false;
        ReportLevel in = (ReportLevel) o;
        if (!this.getReportDefinition().equals(in.getReportDefinition())) return false;
        return this.getSeqNo() == in.getSeqNo();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // Non-level arguments sort after this one, which makes the ordering asymmetric for mixed
        // collections.
        if (!(o instanceof ReportLevel)) return -1;
        ReportLevel in = (ReportLevel) o;
        int i = this.getReportDefinition().compareTo(in.getReportDefinition());
        if (i != 0) return i;
        // The line item level always sorts last within a definition whatever its sequence number,
        // and two line item levels compare as equal.
        final int li = REPORT_LEVEL_TYPE_LINE_ITEMS;
        if (this.getType() == li && in.getType() == li) return 0;
        if (this.getType() == li && in.getType() != li) return 1;
        if (this.getType() != li && in.getType() == li) return -1;
        // Plain subtraction is used; sequence numbers far apart in sign and size (beyond about
        // 2^31) would overflow and reverse the order.
        return this.getSeqNo() - in.getSeqNo();      
    }

    /**
     * The Class ReportLevelSort.
     */
    public static final class ReportLevelSort implements Comparator {

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof ReportLevel)) return -1;
            if (!(o2 instanceof ReportLevel)) return -1;
            ReportLevel rl1 = (ReportLevel) o1;
            ReportLevel rl2 = (ReportLevel) o2;
            int i = rl1.getReportDefinition().compareTo(rl2.getReportDefinition());
            if (i != 0) return i;
            // Type codes run 0 to 3, so elements sort before related elements, then tree levels,
            // then line items.
            i = rl1.getType() - rl2.getType();
            if (i != 0) return i;
            switch (rl1.getType()) {
                case REPORT_LEVEL_TYPE_ELEMENT: return rl1.getElement().compareTo(rl2.getElement());
                case REPORT_LEVEL_TYPE_RELATED_ELEMENT:
                    i = rl1.getElement().compareTo(rl2.getElement());
                    if (i != 0) return i;
                    // Related element levels with the same element are told apart by their base
                    // element.
                    return rl1.getBaseElement().compareTo(rl2.getBaseElement());
                case REPORT_LEVEL_TYPE_TREE_LEVEL:
                    i = rl1.getTreeLevel().compareTo(rl2.getTreeLevel());
                    if (i != 0) return i;
                    return rl1.getBaseElement().compareTo(rl2.getBaseElement());
                case REPORT_LEVEL_TYPE_LINE_ITEMS: return 0;
            }
            // Reached only for type codes outside 0 to 3.
            return -1;

        }

        /* (non-Javadoc)
         * @see java.util.Comparator#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            // Always false, even when compared with itself; no two comparators are reported as
            // imposing the same order.
            return false;
        }
        
    }
    
    
    /* (non-Javadoc)
     * @see com.zalvorio.ClientServer.Interfaces.XMLConvert#fromXML(java.lang.String)
     */
    public boolean fromXML(String s) {
        // Does nothing and reports failure; callers get no state from XML.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.zalvorio.ClientServer.Interfaces.XMLConvert#toXML()
     */
    public String toXML() {
        // Always empty; no XML is produced for a level.
        return "";
    }

    
    /**
     * Gets the report definition.
     *
     * @return the report definition
     */
    public ReportDefinition getReportDefinition() {
        return reportDefinition;
    }

    
    /**
     * Sets the report definition.
     *
     * @param reportDefinition the new report definition
     */
    public void setReportDefinition(ReportDefinition reportDefinition) {
        this.reportDefinition = reportDefinition;
    }

    
    /**
     * Gets the type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    
    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(int type) {
        this.type = type;
    }

    
    /**
     * Gets the element.
     *
     * @return the element
     */
    public Element getElement() {
        return element;
    }

    
    /**
     * Sets the element.
     *
     * @param element the new element
     */
    public void setElement(Element element) {
        this.element = element;
    }

    
    /**
     * Gets the tree level.
     *
     * @return the tree level
     */
    public TreeLevel getTreeLevel() {
        return treeLevel;
    }

    /**
     * Sets the tree level.
     *
     * @param treeLevel the new tree level
     */
    public void setTreeLevel(TreeLevel treeLevel) {
        this.treeLevel = treeLevel;
    }

    
    /**
     * Gets the seq no.
     *
     * @return the seq no
     */
    public int getSeqNo() {
        return seqNo;
    }

    
    /**
     * Sets the seq no.
     *
     * @param seqNo the new seq no
     */
    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    
    /**
     * Checks if is pivot.
     *
     * @return true, if is pivot
     */
    public boolean isPivot() {
        return pivot;
    }

    
    /**
     * Sets the pivot.
     */
    public void setPivot() {
        // Line item levels never pivot; the call leaves every level unchanged.
        if (isLineItemLevel()) return; // cannot set it on line items level
        // At most one level per definition is the pivot: any other pivot is cleared first. This
        // level must already be reachable from its definition or the loop cannot clear a stale
        // pivot.
        Vector<ReportLevel> levels = getReportDefinition().getReportLevels();
        for (ReportLevel level : levels) {
            if (level.isPivot()) level.setPivotOff();
        }
        pivot = true;
    }

    
    /**
     * Sets the pivot off.
     */
    public void setPivotOff() {
        pivot = false;
    }

    
    /**
     * Checks if is single row.
     *
     * @return true, if is single row
     */
    public boolean isSingleRow() {
        return singleRow;
    }

    
    /**
     * Sets the single row.
     *
     * @param singleRow the new single row
     */
    public void setSingleRow(boolean singleRow) {
        this.singleRow = singleRow;
    }

    
    /**
     * Gets the rows.
     *
     * @return the rows
     */
    public Vector<ReportRow> getRows() {
        return rows;
    }

    
    /**
     * Sets the rows.
     *
     * @param rows the new rows
     */
    public void setRows(Vector<ReportRow> rows) {
        this.rows = rows;
    }

    
    /**
     * Checks if is reverse displayed sign.
     *
     * @return true, if is reverse displayed sign
     */
    public boolean isReverseDisplayedSign() {
        return reverseDisplayedSign;
    }

    
    /**
     * Sets the reverse displayed sign.
     *
     * @param reverseDisplayedSign the new reverse displayed sign
     */
    public void setReverseDisplayedSign(boolean reverseDisplayedSign) {
        this.reverseDisplayedSign = reverseDisplayedSign;
    }

    
    /**
     * Checks if is display zeros.
     *
     * @return true, if is display zeros
     */
    public boolean isDisplayZeros() {
        return displayZeros;
    }

    
    /**
     * Sets the display zeros.
     *
     * @param displayZeros the new display zeros
     */
    public void setDisplayZeros(boolean displayZeros) {
        this.displayZeros = displayZeros;
    }

    
    /**
     * Checks if is auto total.
     *
     * @return true, if is auto total
     */
    public boolean isAutoTotal() {
        return autoTotal;
    }

    
    /**
     * Sets the auto total.
     *
     * @param autoTotal the new auto total
     */
    public void setAutoTotal(boolean autoTotal) {
        this.autoTotal = autoTotal;
    }

    
    /**
     * Checks if is auto expand.
     *
     * @return true, if is auto expand
     */
    public boolean isAutoExpand() {
        return autoExpand;
    }

    
    /**
     * Sets the auto expand.
     *
     * @param autoExpand the new auto expand
     */
    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    
    /**
     * Gets the mask.
     *
     * @return the mask
     */
    public String getMask() {
        return mask;
    }

    
    /**
     * Sets the mask.
     *
     * @param mask the new mask
     */
    public void setMask(String mask) {
        this.mask = mask;
    }

    
    /**
     * Checks if is limit range.
     *
     * @return true, if is limit range
     */
    public boolean isLimitRange() {
        return limitRange;
    }

    
    /**
     * Sets the limit range.
     *
     * @param limitRange the new limit range
     */
    public void setLimitRange(boolean limitRange) {
        this.limitRange = limitRange;
    }

    
    /**
     * Gets the element ranges.
     *
     * @return the element ranges
     */
    public Vector<Range> getElementRanges() {
        return elementRanges;
    }

    
    /**
     * Sets the element ranges.
     *
     * @param elementRanges the new element ranges
     */
    public void setElementRanges(Vector<Range> elementRanges) {
        this.elementRanges = elementRanges;
    }

    
    /**
     * Gets the limit operation.
     *
     * @return the limit operation
     */
    public int getLimitOperation() {
        return limitOperation;
    }

    
    /**
     * Sets the limit operation.
     *
     * @param limitOperation the new limit operation
     */
    public void setLimitOperation(int limitOperation) {
        this.limitOperation = limitOperation;
    }

    
    /**
     * Checks if is font from column.
     *
     * @return true, if is font from column
     */
    public boolean isFontFromColumn() {
        return fontFromColumn;
    }

    
        /**
     * Sets the font from column.
     *
     * @param fontFromColumn the new font from column
     */
    public void setFontFromColumn(boolean fontFromColumn) {
        this.fontFromColumn = fontFromColumn;
    }

    
    /**
     * Checks if is font color from column.
     *
     * @return true, if is font color from column
     */
    public boolean isFontColorFromColumn() {
        return fontColorFromColumn;
    }

    
        /**
     * Sets the font color from column.
     *
     * @param fontColorFromColumn the new font color from column
     */
    public void setFontColorFromColumn(boolean fontColorFromColumn) {
        this.fontColorFromColumn = fontColorFromColumn;
    }

    
    /**
     * Checks if is background color from column.
     *
     * @return true, if is background color from column
     */
    public boolean isBackgroundColorFromColumn() {
        return backgroundColorFromColumn;
    }

    
        /**
     * Sets the background color from column.
     *
     * @param backgroundColorFromColumn the new background color from column
     */
    public void setBackgroundColorFromColumn(boolean backgroundColorFromColumn) {
        this.backgroundColorFromColumn = backgroundColorFromColumn;
    }

    
    /**
     * Gets the font and color.
     *
     * @return the font and color
     */
    public FontAndColor getFontAndColor() {
        // When all three fromColumn flags are off, the stored object is returned untouched.
        if (!this.isFontFromColumn() && !this.isFontColorFromColumn() && !this.isBackgroundColorFromColumn()) return fontAndColor;
        // Otherwise each part taken from the column is overwritten with the standard default. The
        // write goes into the field object, which by default is this level's own copy of the
        // standard values, so one level's changes do not reach others.
        FontAndColor def = stdFontAndColor;
        if (isFontFromColumn()) fontAndColor.setFont(def.getFont());
        if (isFontColorFromColumn()) fontAndColor.setTextColor(def.getTextColor());
        if (isBackgroundColorFromColumn()) fontAndColor.setBackgroundColor(def.getBackgroundColor());
        return fontAndColor;
    }

    
        /**
     * Sets the font and color.
     *
     * @param fontAndColor the new font and color
     */
    public void setFontAndColor(FontAndColor fontAndColor) {
        this.fontAndColor = fontAndColor;
    }

    
    /**
     * Checks if is no decimals from column.
     *
     * @return true, if is no decimals from column
     */
    public boolean isNoDecimalsFromColumn() {
        return noDecimalsFromColumn;
    }

    
        /**
     * Sets the no decimals from column.
     *
     * @param noDecimalsFromColumn the new no decimals from column
     */
    public void setNoDecimalsFromColumn(boolean noDecimalsFromColumn) {
        this.noDecimalsFromColumn = noDecimalsFromColumn;
    }

    
    /**
     * Gets the no decimals.
     *
     * @return the no decimals
     */
    public int getNoDecimals() {
        return noDecimals;
    }

    
    /**
     * Sets the no decimals.
     *
     * @param noDecimals the new no decimals
     */
    public void setNoDecimals(int noDecimals) {
        this.noDecimals = noDecimals;
    }

    
    /**
     * Checks if is curr symbol from column.
     *
     * @return true, if is curr symbol from column
     */
    public boolean isCurrSymbolFromColumn() {
        return currSymbolFromColumn;
    }

    
        /**
     * Sets the currency symbol from column.
     *
     * @param currSymbolFromColumn the new currency symbol from column
     */
    public void setCurrSymbolFromColumn(boolean currSymbolFromColumn) {
        this.currSymbolFromColumn = currSymbolFromColumn;
    }

    
    /**
     * Gets the currency symbol.
     *
     * @return the currency symbol
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    
    /**
     * Sets the currency symbol.
     *
     * @param currencySymbol the new currency symbol
     */
    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    
    /**
     * Gets the title alignment.
     *
     * @return the title alignment
     */
    public int getTitleAlignment() {
        return titleAlignment;
    }

    
    /**
     * Sets the title alignment; unknown values fall back to left alignment.
     *
     * @param titleAlignment the new title alignment
     */
    public void setTitleAlignment(int titleAlignment) {
        // Alignment codes are 0 (centre), 2 (left) and 4 (right); any other value, e.g. 1, is
        // stored as left.
        if (titleAlignment != REPORT_TITLE_ALIGNMENT_LEFT
            && titleAlignment != REPORT_TITLE_ALIGNMENT_RIGHT
            && titleAlignment != REPORT_TITLE_ALIGNMENT_CENTER) this.titleAlignment = REPORT_TITLE_ALIGNMENT_LEFT;
        else
        this.titleAlignment = titleAlignment;
    }

    
    /**
     * Gets the base element.
     *
     * @return the base element
     */
    public Element getBaseElement() {
        return baseElement;
    }

    
    /**
     * Sets the base element.
     *
     * @param baseElement the new base element
     */
    public void setBaseElement(Element baseElement) {
        this.baseElement = baseElement;
    }
    
    /**
     * Checks if is line item level.
     *
     * @return true, if is line item level
     */
    public boolean isLineItemLevel() {
        return getType() == REPORT_LEVEL_TYPE_LINE_ITEMS;
    }
    
    /**
     * To string.
     *
     * @param translator the translator
     * @return the string
     */
    public String toString(MessageTranslator translator) {
        // Element and related element levels both show the element id; tree levels show the tree
        // id, not the level.
        switch (getType()) {
            case REPORT_LEVEL_TYPE_ELEMENT :
            case REPORT_LEVEL_TYPE_RELATED_ELEMENT:
                return this.getElement().getElementId();
                
            case REPORT_LEVEL_TYPE_TREE_LEVEL :
                return this.getTreeLevel().getTree().getTreeId();
                   
            case REPORT_LEVEL_TYPE_LINE_ITEMS :
                // Only this branch uses the translator, so a null translator works for the other
                // types.
                return translator.getLocalName("Line items");
            
            default : return "";    
        }
        
    }

    
    /**
     * Gets the title option.
     *
     * @return the title option
     */
    public int getTitleOption() {
        // Line item levels always report description-only titles, whatever was set.
        if (getType() ==  REPORT_LEVEL_TYPE_LINE_ITEMS) return REPORT_TITLE_OPTION_DESC;
        return titleOption;
    }

    
    /**
     * Sets the title option.
     *
     * @param titleOption the new title option
     */
    public void setTitleOption(int titleOption) {
        this.titleOption = titleOption;
    }
    
   
    
    /**
     * Gets the sort option.
     *
     * @return the sort option
     */
    public int getSortOption() {
        // The stored option is kept but may be reported as natural when it cannot apply, so
        // setSortOption followed by getSortOption can return a different value.
        if (this.sortOption == REPORT_LEVEL_SORT_NATURAL) return sortOption;
        // Sorting by item and description needs an element or related element level.
        if (this.getType() != REPORT_LEVEL_TYPE_ELEMENT 
                && this.getType() != REPORT_LEVEL_TYPE_RELATED_ELEMENT
                && this.sortOption == REPORT_LEVEL_SORT_ELEMENT_ITEM_DESCRIPTION) 
            return REPORT_LEVEL_SORT_NATURAL;
        // Uses getTitleOption, so a line item level is treated as description-only here.
        if (this.getTitleOption() == REPORT_TITLE_OPTION_ID && this.sortOption == REPORT_LEVEL_SORT_ELEMENT_ITEM_DESCRIPTION) 
            return REPORT_LEVEL_SORT_NATURAL;
        // Column value sorting needs the definition to have a sorted column.
        if (this.sortOption == REPORT_LEVEL_SORT_COLUMN_VALUE &&  !this.getReportDefinition().isSortedColumn())
            return REPORT_LEVEL_SORT_NATURAL;
        return sortOption;
    }

    
    /**
     * Sets the sort option.
     *
     * @param sortOption the new sort option
     */
    public void setSortOption(int sortOption) {
        this.sortOption = sortOption;
    }


    
    /**
     * Gets the current report row.
     *
     * @return the current report row
     */
    public ReportRow getCurrentReportRow() {
        return currentReportRow;
    }

    
    /**
     * Sets the current report row.
     *
     * @param currentReportRow the new current report row
     */
    public void setCurrentReportRow(ReportRow currentReportRow) {
        this.currentReportRow = currentReportRow;
    }

    
    /**
     * Gets the level height.
     *
     * @return the level height
     */
    public int getLevelHeight() {
        return levelHeight;
    }

    
    /**
     * Sets the level height.
     *
     * @param levelHeight the new level height
     */
    public void setLevelHeight(int levelHeight) {
        this.levelHeight = levelHeight;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
      // Debug text: sequence number plus what the level covers, e.g. "3 LINE ITEM".
      switch (type) {
        case ReportLevel.REPORT_LEVEL_TYPE_ELEMENT: 
        case ReportLevel.REPORT_LEVEL_TYPE_RELATED_ELEMENT: 
            return seqNo + " " + this.getElement();
        case ReportLevel.REPORT_LEVEL_TYPE_TREE_LEVEL : 
            return seqNo + " " + this.getTreeLevel();
        case ReportLevel.REPORT_LEVEL_TYPE_LINE_ITEMS :
            return seqNo + " LINE ITEM";
      }
      return seqNo + "";  
    }
    
    /**
     * Checks if this level is the summary level for the balances report.
     *
     * @return true, if this is the balance level
     */
    
    public boolean isReportBalanceLevel() {
        // The balance level is the last level of the definition, or the one before it when the
        // last is line items.
        if (getReportDefinition().getReportLevels().isEmpty()) return false;
        if (getType() == REPORT_LEVEL_TYPE_LINE_ITEMS) return false;
        ReportLevel balLevel = getReportDefinition().getReportLevels().lastElement();
        if (balLevel == null) return false;
        if (balLevel.getType() == REPORT_LEVEL_TYPE_LINE_ITEMS) {
            // Assumes sequence numbers are contiguous so the previous level has seqNo minus 1;
            // getReportLevel may return null, handled below.
            balLevel = getReportDefinition().getReportLevel(balLevel.getSeqNo()-1);
        }    
        if (balLevel == null) return false;
        // Comparison is by definition and sequence number through equals.
        if (balLevel.equals(this)) return true;
        return false;
    }
    
    /**
     * Checks if is line item level.
     *
     * @return true, if is report line item level
     */
    public boolean isReportLineItemLevel() {
        return (getType() == REPORT_LEVEL_TYPE_LINE_ITEMS);
    }
    
    /**
     * Checks if is summary level; this is any level that is neither the
     * balance level nor the line item level.
     *
     * @return true, if is report summary level
     */
    public boolean isReportSummaryLevel() {
        // Every level that is neither balance nor line items counts as summary, including the
        // first level.
        if (isReportBalanceLevel()) return false;
        if (isReportLineItemLevel()) return false;
        return true;
    }
    
}
