package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.FormulaAdjustable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

/**
 * The main purpose of this class is to define a report column. It also contions methods.
 * 
 */
public class ReportColumn implements Serializable,XMLConvert,Comparable,Cloneable,Transferable,FormulaAdjustable,ReportColumnRow {
    private static final long serialVersionUID = 50000L;
    private com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition reportDefinition;
    public static final int REPORT_COLUMN_TYPE_TITLE = 0;
    public static final int REPORT_COLUMN_TYPE_DATA = 1;
    public static final int REPORT_COLUMN_TYPE_CALCULATED = 2;
    public static final int REPORT_COLUMN_TYPE_LOOKUP = 3;
    public static final int REPORT_COLUMN_TYPE_TREE_REL = 4;
    public static final int REPORT_COLUMN_TYPE_ELEMENT_REL = 5;
    public static final int REPORT_COLUMN_TYPE_BLANK = 6;
    public static final int REPORT_COLUMN_TYPE_UNDEFINED = 9;
    private int columnType = REPORT_COLUMN_TYPE_DATA;
    private int seqNo = 0;
    private Version version = Version.placeHolderVersion;
    private boolean runTimeVersion = true;
    /**
     * "0000" is also the year that getEffectiveYear falls back to when parsing fails.
     */
    private Year year = new Year("0000");
    private boolean runTimeYear = true;
    private int yearOffset = 0;
    private com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn viewColumn = com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn.placeHolderViewColumn;
    private com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn classColumn = ClassColumn.placeHolderClassColumn;
    private boolean runTimePeriod = true;
    private boolean yearToDate = false;
    private boolean rollup = false;
    private com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode rollupTreeNode = TreeNode.placeHolderTreeNode;
    private int periodOffset = 0;
    private boolean useAlternativeClass = false;
    private com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline alternativeClass = new ClassOutline("");
    private String formula = "";
    private boolean verticalPercentage = false;
    private ReportRow baseRow;
    private boolean calcApplyToBalance = true;
    private boolean calcBalanceFromLines = false;
    private boolean calcApplyToSummary = true;
    private boolean calcRollupAndSubtotal = false;
    private boolean calcOverrideAutoSubtotals = true;
    public static final int REPORT_COLUMN_LOOKUP_TYPE_FULL_KEY = 0;
    public static final int REPORT_COLUMN_LOOKUP_TYPE_SEGMENT = 1;
    public static final int REPORT_COLUMN_LOOKUP_BEST_MATCH = 2;
    private int lookupType = REPORT_COLUMN_LOOKUP_TYPE_FULL_KEY;
    private com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline lookupClass = ClassOutline.placeHolderClassOutline;
    private com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element lookupElement = com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element.placeHolderElement;
    private com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn lookupClassColumn = com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn.placeHolderClassColumn;
    private boolean lookupRunTimeVersion = true;
    private com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version lookupVersion = Version.placeHolderVersion;
    private boolean lookupRunTimeYear = true;
    private int lookupYearOffset = 0;
    private Year lookupYear = Year.placeHolderYear;
    private com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element treeElementRelationship = Element.placeHolderElement;
    private Tree relationshipTree = Tree.placeHolderTree;
    private boolean lowestLevel = true;
    private com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel relationshipTreeLevel = TreeLevel.placeHolderTreeLevel;
    private Element baseElement = Element.placeHolderElement;
    private Element relatedElement = Element.placeHolderElement;
    public static final int REL_DISPLAY_DESC_ONLY = 0;
    public static final int REL_DISPLAY_ID_AND_DESC = 1;
    public static final int REL_DISPLAY_ID_ONLY = 2;
    private int relationshipDisplayOption = REL_DISPLAY_DESC_ONLY;
    private boolean limited = false;
    private int limitOperation = 0;
    private Vector<ReportColumnLimitation> limits = new Vector();
    public static final int COLUMN_HEADER_ALIGNMENT_LEFT = 2;
    public static final int COLUMN_HEADER_ALIGNMENT_RIGHT = 4;
    public static final int COLUMN_HEADER_ALIGNMENT_CENTER = 0;
    private ReportColumnHeader[] columnHeaders;
    private int headerAlignment = COLUMN_HEADER_ALIGNMENT_RIGHT;
    public static final int DEFAULT_COLUMN_WIDTH = 80;
    public static final int DEFAULT_TITLE_COLUMN_WIDTH = 200;
    private int columnWidth = DEFAULT_COLUMN_WIDTH;
    private boolean displayCurrencySymbol = false;
    private String currencySymbol = " ";
    private boolean currencySymbolFirstLineOnly = false;
    private boolean overrideClassDecimals = false;
    private int noDecimals = 0;
    private boolean overrideStandardFormatting = false;
    /**
     * A single shared default instance. getFontAndColor returns clones of the report default
     * rather than this object.
     */
    public static final FontAndColor DEFAULT_FONT_AND_COLOR = new FontAndColor(ReportControl.DEFAULT_FONT,ReportControl.DEFAULT_BG_COLOR,ReportControl.DEFAULT_TEXT_COLOR);
    private FontAndColor fontAndColor = new FontAndColor(ReportControl.DEFAULT_FONT,ReportControl.DEFAULT_BG_COLOR,ReportControl.DEFAULT_TEXT_COLOR);
    private boolean rollupAndSubtotal = true;
    private boolean balanceFromLines = false;
    public static final int COLUMN_SORT_NONE = 0;
    public static final int COLUMN_SORT_ASCENDING = 1;
    public static final int COLUMN_SORT_DECENDING = 2;
    private int sortOption = COLUMN_SORT_NONE;
    public static DataFlavor dataFlavor = new DataFlavor(ReportColumn.class,"ReportColumn");
    
    /** Constructor
     *
     * @param reportDefinition parent report definition.
     */
    public ReportColumn(ReportDefinition reportDefinition) {
        
        // The definition must be set first, because the lookups below and most getters go through
        // its report control and page.
        setReportDefinition(reportDefinition);
        
        initColumnHeaders();

        
        // Header lines 0 to 2 are always filled, so header getters can index them without null
        // checks.
        for (int i=0; i<=2; i++)
            (getColumnHeaders())[i] = new ReportColumnHeader(this,i);
        
        // column source type 1: columns come from a view
        if ((reportDefinition.getReportControl().getColumnSourceView().getViewDefinition().getViewColumns().size()>0) &&
        (reportDefinition.getReportControl().getColumnSourceType()== 1))
            setViewColumn(reportDefinition.getReportControl().getColumnSourceView().getViewDefinition().getViewColumns().elementAt(0));
        
        // column source type 0: columns come from a class
        if ((reportDefinition.getReportControl().getColumnSourceClassOutline().getClassColumns().size()>0) &&
        (reportDefinition.getReportControl().getColumnSourceType()== 0))
            setClassColumn(reportDefinition.getReportControl().getColumnSourceClassOutline().getClassColumns().elementAt(0));

        
    }
    
    /** Creates report column header array
     *
     */
    public void initColumnHeaders() {
        
        
        // Exactly three header lines, numbered 0 to 2. This size is assumed wherever headers are
        // indexed.
        columnHeaders = new ReportColumnHeader[3];
        
        
    }
    
    /** Clones report column
     *
     * @return cloned version of ReportColumn object.
     * @throws java.lang.CloneNotSupportedException if error occurs.
     */
    public ReportColumn clone() throws CloneNotSupportedException {
        
        
        
        // super.clone is shallow, so parts that hold a back-reference to the column or may be
        // changed per column are rebuilt below. Other references, such as the definition and the
        // model objects, stay shared with the original.
        ReportColumn reportColumn = (ReportColumn)super.clone();
        
        // Limits are cloned against the new column so that each limitation refers to its own copy,
        // not to this column.
        reportColumn.setLimits(cloneLimitations(reportColumn));
        
        // getFontAndColor hands back a copy of the report default when formatting is not
        // overridden. In that case the clone stores that default copy, not this column's own
        // fontAndColor field.
        reportColumn.setFontAndColor(getFontAndColor().cloneFontAndColor());
        
        // Without fresh header objects the clone would share this column's header array, and
        // headers that belong to this column.
        reportColumn.initColumnHeaders();
        
        for (int i=0; i<=2; i++) {
            ReportColumnHeader rh = new ReportColumnHeader(reportColumn,i);
            // Only the header description is carried over to the new headers.
            rh.setDescription(getColumnHeader(i).getDescription());
            reportColumn.setColumnHeader(rh);
        }
        
        return reportColumn;
        
    }
    
    /**
     *
     * @param o object to compare.
     * @return truw if objects match.
     */
    public boolean equals(Object o) {
        
        
        // Identity is the parent definition plus seqNo. Two columns of the same definition with
        // the same seqNo are equal even if their content differs.
        if (!(o instanceof ReportColumn)) return false;
        
        ReportColumn in = (ReportColumn)o;
        
        return ((getReportDefinition().equals(in.getReportDefinition())) &&
        (getSeqNo() == in.getSeqNo()));
        
    }
    
    /** compares objects
     *
     * @param o object to compare
     * @return 0 if objects match.
     */
    public int compareTo(Object o) {
        
        // Orders by definition first, then by ascending seqNo. Any other object type sorts before
        // this column.
        if (!(o instanceof ReportColumn)) return -1;
        
        ReportColumn in = (ReportColumn)o;
        
        int i = getReportDefinition().compareTo(in.getReportDefinition());
        
        if (i!=0) return i;
        
        return getSeqNo() - in.getSeqNo();
        
        
    }
    
    /** converts object to XML
     *
     * @return xml.
     */
    public String toXML() {
        
        
        return "";
    }
    
    /** creates object from xml
     *
     * @param xml xml to convert.
     * @return true if successful.
     */
    public boolean fromXML(String xml) {
        
        return false;
    }
    
    public ReportDefinition getReportDefinition() {
        return reportDefinition;
    }
    
    /** returns column type. One of REPORT_COLUMN_TYPE_TITLE,REPORT_COLUMN_TYPE_DATA,
     * REPORT_COLUMN_TYPE_CALCULATED,REPORT_COLUMN_TYPE_LOOKUP,REPORT_COLUMN_TYPE_TREE_REL,
     * REPORT_COLUMN_TYPE_ELEMENT_REL,REPORT_COLUMN_TYPE_BLANK, REPORT_COLUMN_TYPE_UNDEFINED.
     * @return column type.
     */
    public int getColumnType() {
        return columnType;
    }
    
    /** sets column type.
     *
     * @param columnType indicates column type. One of REPORT_COLUMN_TYPE_TITLE,REPORT_COLUMN_TYPE_DATA,
     * REPORT_COLUMN_TYPE_CALCULATED,REPORT_COLUMN_TYPE_LOOKUP,REPORT_COLUMN_TYPE_TREE_REL,
     * REPORT_COLUMN_TYPE_ELEMENT_REL,REPORT_COLUMN_TYPE_BLANK, REPORT_COLUMN_TYPE_UNDEFINED.
     */
    public void setColumnType(int columnType) {
        this.columnType = columnType;
        
        // A title column is widened to 200 only when it follows the standard formatting. With
        // formatting overridden, the width already set is kept.
        if ((columnType== REPORT_COLUMN_TYPE_TITLE) &&
        (!isOverrideStandardFormatting()))
            setColumnWidth(DEFAULT_TITLE_COLUMN_WIDTH);
        
    }
    
    /** gets sequence number
     *
     * @return sequence number. 0 for first column and upwards.
     */
    public int getSeqNo() {
        return seqNo;
    }
    
    /** sets sequence number.
     *
     * @param seqNo sequence number. 0 for first column and upwards.
     */
    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }
    
    
    /** gets version.
     *
     * @return version.
     */
    public Version getVersion() {
        return version;
    }
    
    /** sets version.
     *
     * @param version Version object.
     */
    public void setVersion(Version version) {
        this.version = version;
    }
    
    /** determines whethwer run time version should be used.
     *
     * @return true if run time version should be used.
     */
    public boolean isRunTimeVersion() {
        return runTimeVersion;
    }
    
    /** determines whether run time version should be used.
     *
     * @param runTimeVersion true if run time version should be used.
     */
    public void setRunTimeVersion(boolean runTimeVersion) {
        this.runTimeVersion = runTimeVersion;
    }
    
    /** returns year.
     *
     * @return year to which column c=should be run against.
     */
    public Year getYear() {
        return year;
    }
    
    
    /** sets year.
     *
     * @param year year to which column c=should be run against.
     */
    public void setYear(Year year) {
        this.year = year;
    }
    
    /** determines whether the run-time year selection should be used.
     *
     * @return true if run time year shoud be used.
     */
    public boolean isRunTimeYear() {
        return runTimeYear;
    }
    
    /** determines whether the run time year selection should be used.
     *
     * @param runTimeYear true if run time year shoud be used.
     */
    public void setRunTimeYear(boolean runTimeYear) {
        this.runTimeYear = runTimeYear;
    }
    
    
    /** gets year offset.
     * offset is added to the base year to produce an effective year for
     * column to be run against.
     * Offset of -1 reports base year less 1 and offset of 1 runs column
     * against baseYear+1.
     * Negative offsets are entered with '-' sign and positive offsets do not
     * have an extra '+' sign.
     * @return offset value
     */
    public int getYearOffset() {
        return yearOffset;
    }
    
    /** sets year offset.
     *
     * @param yearOffset offset is added to the base year to produce an effective year for
     * column to be run against.
     * Offset of -1 reports base year less 1 and offset of 1 runs column
     * against baseYear+1.
     * Negative offsets are entered with '-' sign and positive offsets do not
     * have an extra '+' sign.
     */
    public void setYearOffset(int yearOffset) {
        this.yearOffset = yearOffset;
    }
    
    /** gets view column
     *
     * @return column from a view defintiion to which column value applies.
     */
    public ViewColumn getViewColumn() {
        return viewColumn;
    }
    
    /** sets view column.
     *
     * @param viewColumn column from a view definiton to which the reporting column applies.
     */
    public void setViewColumn(ViewColumn viewColumn) {
        this.viewColumn = viewColumn;
    }
    
    /** gets class column.
     *
     * @return class column.
     */
    public ClassColumn getClassColumn() {
        return classColumn;
    }
    
    /** sets class column.
     *
     * @param classColumn class column.
     */
    public void setClassColumn(ClassColumn classColumn) {
        this.classColumn = classColumn;
    }
    
    /** determines whether run time period should be used.
     * to constrcut column value.
     * @return true if run time period used.
     */
    public boolean isRunTimePeriod() {
        return runTimePeriod;
    }
    
    /** determines whether the run time period should be used to construct the column value.
     *
     * @param runTimePeriod true if run time period used.
     */
    public void setRunTimePeriod(boolean runTimePeriod) {
        this.runTimePeriod = runTimePeriod;
    }
    
    /** determines whether a column should report a year-to-date total.
     *
     * @return true if year to date total is to be reported.
     */
    public boolean isYearToDate() {
        return yearToDate;
    }
    
    /** determines whether a column should report a year-to-date total.
     *
     * @param yearToDate true if year to date total is to be reported.
     */
    public void setYearToDate(boolean yearToDate) {
        this.yearToDate = yearToDate;
    }
    
    /** determines whether column should report a rollup total for a tree node.
     *
     * @return true if a column is to report a rollup total.
     */
    public boolean isRollup() {
        return rollup;
    }
    
    /** determines whether column should report a rollup total for a tree node.
     *
     * @param rollup true if a column is to report a rollup total.
     */
    public void setRollup(boolean rollup) {
        this.rollup = rollup;
    }
    
    /** gets rollup tree node.
     *
     * @return TreeNode object if column is repoting a rollup otherwise
     * TreeNode.placeHolderTreeNode
     */
    public TreeNode getRollupTreeNode() {
        return rollupTreeNode;
    }
    
    /** sets rollup tree node.
     *
     * @param rollupTreeNode TreeNode object if column is repoting a rollup otherwise
     * TreeNode.placeHolderTreeNode
     */
    public void setRollupTreeNode(TreeNode rollupTreeNode) {
        this.rollupTreeNode = rollupTreeNode;
    }
    
    /** gets period offset.
     *
     * @return offset to apply when constructing the reporting period. Only used where column
     * is constructed from a class column.
     * Offset of -1 reports the period before the base period and offset of 1 reports the
     * next period. Negative offsets are entered with the '-' sign and positive offsets do not
     * require the '+' sign.
     */
    public int getPeriodOffset() {
        return periodOffset;
    }
    
    /** sets period offset.
     *
     * @param periodOffset offset to apply when the reporting period is constructed.
     * Only used where column is constructed from a class column.
     * Offset of -1 reports the period before the base period and offset of 1 reports the
     * next period. Negative offsets are entered with the '-' sign and positive offsets do not
     * require the '+' sign.
     */
    public void setPeriodOffset(int periodOffset) {
        this.periodOffset = periodOffset;
    }
    
    /** gets formula used to construct column value.
     *
     *
     * @return formula used to construct column value.
     */
    public String getFormula() {
        return formula;
    }
    
    
    /** sets the formula used to construct the column value.
     *
     * @param formula formula used to construct column value.
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }
    
    /** gets base row.
     * Base row is row from which a column may calculate a percentage.
     * For example, to set a percentage base on row
     * 20 would assign row 20 to setBaseRow.
     * @return base row.
     */
    public ReportRow getBaseRow() {
        return baseRow;
    }
    
    /** sets base row.
     * Base row is row from which a column may calculate a percentage.
     * For example, to set a percentage base on row
     * 20 would assign row 20 to setBaseRow.
     * @param baseRow row from which the column amount may be calculated.
     */
    public void setBaseRow(ReportRow baseRow) {
        this.baseRow = baseRow;
    }
    
    /** gets lookup type
     *
     * @return lookup type. One of REPORT_COLUMN_LOOKUP_TYPE_FULL_KEY,
     * REPORT_COLUMN_LOOKUP_TYPE_SEGMENT or REPORT_COLUMN_LOOKUP_BEST_MATCH.
     */
    public int getLookupType() {
        return lookupType;
    }
    
    /** sets look type.
     * Determines how the system uses the lookup function. The full key
     * lookup will only work against full key lookups. The segment and best match
     * lookup allows for shorter keys.
     * @param lookupType One of REPORT_COLUMN_LOOKUP_TYPE_FULL_KEY,
     * REPORT_COLUMN_LOOKUP_TYPE_SEGMENT or REPORT_COLUMN_LOOKUP_BEST_MATCH.
     */
    public void setLookupType(int lookupType) {
        this.lookupType = lookupType;
    }
    
    /** gets lookup class.
     *
     * @return class in which lookup takes place.
     */
    public ClassOutline getLookupClass() {
        // A null or blank class id means "not chosen", and the report's driver class is used
        // instead.
        if ((lookupClass == null) ||
        (lookupClass.getClassId().trim().length() ==0))
            return getReportDefinition().getReportControl().getDriverClassOutline();
        else
            return lookupClass;
        
    }
    
    /** sets lookup class
     *
     * @param lookupClass class in which lookup takes place.
     */
    public void setLookupClass(ClassOutline lookupClass) {
        this.lookupClass = lookupClass;
    }
    
    /** gets lookup element.
     *
     * @return element key on which lookup takes place.
     */
    public Element getLookupElement() {
        return lookupElement;
    }
    
    /** sets lookup element.
     *
     * @param lookupElement element key on which lookup takes place.
     */
    public void setLookupElement(Element lookupElement) {
        this.lookupElement = lookupElement;
    }
    
    /** gets lookup class column.
     *
     * @return class column which is used to return value from the lookup.
     */
    public ClassColumn getLookupClassColumn() {
        // With no lookup column chosen, the first column of the effective lookup class is used. If
        // that class has no columns, the stored value (placeholder or null) is returned.
        if (((lookupClassColumn == null) || (lookupClassColumn.equals(ClassColumn.placeHolderClassColumn))) &&
        (getLookupClass().getClassColumns().size() >0))
            return getLookupClass().getClassColumns().elementAt(0);
        
        return lookupClassColumn;
    }
    
    /** sets lookup class column
     *
     * @param lookupClassColumn lookup class column which is used to return
     * value from the lookup.
     */
    public void setLookupClassColumn(ClassColumn lookupClassColumn) {
        this.lookupClassColumn = lookupClassColumn;
    }
    
    /** gets element key.
     *
     * @return element key which is related to the row containing the column.
     */
    public Element getTreeElementRelationship() {
        return treeElementRelationship;
    }
    
    /** sets element key.
     *
     * @param treeElementRelationship element key which is related to the row containing the column.
     */
    public void setTreeElementRelationship(Element treeElementRelationship) {
        this.treeElementRelationship = treeElementRelationship;
    }
    
    /** gets relationship tree.
     *
     * @return tree in which the element relationship is used.
     */
    public Tree getRelationshipTree() {
        return relationshipTree;
    }
    
    /** sets tree relationship.
     *
     * @param relationshipTree tree in which the element relationship is used.
     */
    public void setRelationshipTree(Tree relationshipTree) {
        this.relationshipTree = relationshipTree;
    }
    
    /** tells whether the relationship is used at the lowest level of the tree.
     *
     * @return true if the relationship is only used at the lowest level.
     */
    public boolean isLowestLevel() {
        return lowestLevel;
    }
    
    /** sets whether the relationship is being used at the lowest level.
     *
     * @param lowestLevel true if the relationship is only used at the lowest level.
     */
    public void setLowestLevel(boolean lowestLevel) {
        this.lowestLevel = lowestLevel;
    }
    
    /** gets the level in the tree for which the relationship is being used.
     *
     * @return the level for which the relationship is being {used}.
     */
    public TreeLevel getRelationshipTreeLevel() {
        return relationshipTreeLevel;
    }
    
    /** sets the  employed relationship tree level.
     *
     * @param relationshipTreeLevel level for which the relationship is being
     * {used}.
     */
    public void setRelationshipTreeLevel(TreeLevel relationshipTreeLevel) {
        this.relationshipTreeLevel = relationshipTreeLevel;
    }
    
    /** gets base element key.
     *
     * @return base element key which is used to locate the relationship element key.
     */
    public Element getBaseElement() {
        // With no base element chosen, the first key element of the driver class is used, if it
        // has any.
        if (((baseElement == null) || (baseElement.getElementId().trim().length()==0)) &&
        (getReportDefinition().getReportControl().getDriverClassOutline().getKeyElements().size()>0))
            return getReportDefinition().getReportControl().getDriverClassOutline().getKeyElements().elementAt(0);
        
        return baseElement;
    }
    
    /** sets base element.
     *
     * @param baseElement base element key which is used to locate the relationship element key.
     */
    public void setBaseElement(Element baseElement) {
        this.baseElement = baseElement;
    }
    
    /** gets element key which is related to base element.
     *
     * @return related element key.
     */
    public Element getRelatedElement() {
        
        // With no related element chosen, the first relationship of the effective base element is
        // used. That default therefore follows getBaseElement's own fallback.
        if (((relatedElement == null) || (relatedElement.getElementId().trim().length()==0)) &&
        (getBaseElement().getElementRelationships().size()>0))
            return getBaseElement().getElementRelationships().elementAt(0);
        
        
        
        return relatedElement;
    }
    
    /** sets related element.
     *
     * @param relatedElement related element key.
     */
    public void setRelatedElement(Element relatedElement) {
        this.relatedElement = relatedElement;
    }
    
    /** gets alternative class outline.
     *
     * @return alternative class outline in which lookup takes place.
     */
    public ClassOutline getAlternativeClass() {
        return alternativeClass;
    }
    
    /** Sets alternative class.
     *
     * @param alternativeClass alternative class in which lookup takes place.
     */
    public void setAlternativeClass(ClassOutline alternativeClass) {
        this.alternativeClass = alternativeClass;
    }
    
    /** gets column header by subscript.
     *
     * @param i subscript of column header to return. Values range from 0-2.
     * @return ReportColumnHeader object.
     */
    public ReportColumnHeader getColumnHeader(int i) {
        
        // An index outside 0 to 2 gets a new header that is not stored in the column, so changes
        // to it are lost.
        if ((i >=0) && (i<3))
            return getColumnHeaders()[i];
        else
            return new ReportColumnHeader(this,i);
        
    }
    
    
    
    /** returns the column header which is to be used when repoorting the report.
     * Reading continues on lines 1,2 and 3 until a header containing data is found.
     * @return first column header found with data.
     */
    public String getFirstColumnHeader() {
        // Scans header lines in order and returns the first with a non-empty description. If all
        // three are empty, the result is "".
        for (int i=0; i<=2; i++) {
            if (getColumnHeaders()[i].getDescription().length()>0) {
                return getColumnHeaders()[i].getDescription();
            }
        }
        
        return "";
    }
    
    /** sets column header line.
     *
     * @param columnHeader header line to set on column.
     */
    public void setColumnHeader(ReportColumnHeader columnHeader) {
        
        int i = columnHeader.getSeqNo();
        
        // A header whose seqNo is outside 0 to 2 is ignored without an error.
        if ((i>=0) && (i<3)) {
            
            (getColumnHeaders())[i] = columnHeader;
            
        }
        
        
        
    }
    
    public int getColumnWidth() {
        return columnWidth;
    }
    
    /** sets column width.
     *
     * @param columnWidth column width.
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }
    
    
    /** gets year to which column should be run against.
     *
     * @return run time year or the column year, with any period and
     *  year offsets applied.
     */
    public Year getEffectiveYear() {
        Year syear = getYear();
        
        // Columns that are not data columns always use the run-time year, even when runTimeYear is
        // false.
        if ((isRunTimeYear()) || (getColumnType()!=REPORT_COLUMN_TYPE_DATA))
            syear = getSelectedYear();
        
        
        ClassColumn scol = null;
        if (isRunTimePeriod()) {
            if (getReportDefinition().getReportControl().getColumnSourceType()== 0)
                scol = getSelectedClassColumn();
            // With a view as the column source, only view columns of type 0 carry a class column.
            // Other view column types leave scol null, so no period wrap is counted below.
            if ((getReportDefinition().getReportControl().getColumnSourceType()== 1) &&
            (getSelectedViewColumn().getColumnType() == 0)) {
                scol = getSelectedViewColumn().getClassColumn();
            }
        } else
            scol = getBaseClassColumn();
        
        // each time the period offset wraps around the year-to-date columns the year shifts by one
        int offset = 0;
        // Only the run-time period is rotated. A fixed class column (runTimePeriod false) never
        // shifts the year through the period offset.
        if ((scol!=null) && (getPeriodOffset()!=0) && (isRunTimePeriod()) &&
        (getColumnType()==REPORT_COLUMN_TYPE_DATA)) {
            // Columns marked as excluded from offset are left out, so a wrap is counted over the
            // same list that getEffectiveClassColumn rotates.
            Vector<ClassColumn> ytdColumns = getYTDColumns(true);
            
            int factor = (getPeriodOffset() > 0 ? 1 : -1);
            
            // Rotate one step at a time and count each time scol wraps past an end of the list.
            // Example with YTD columns [P1,P2,P3]: scol P3 with offset +1 gives [P3,P1,P2]. P3 is
            // now at index 0, so the year moves +1 and P3+1 is P1 of the next year. scol P1 with
            // offset -1 gives [P2,P3,P1]. P1 is now last, so the year moves -1. An offset of +4
            // from P3 wraps once, so the year moves +1.
            for (int r=1; r<=Math.abs(getPeriodOffset()); r++) {
                Collections.rotate(ytdColumns,factor);
                if (ytdColumns.indexOf(scol) == (factor==1? 0 : ytdColumns.size()-1))
                    offset += factor;
            }
        }
        
        // The year offset is applied only with a run-time year; a fixed column year is used as
        // stored. Period wraps apply in both cases.
        offset += (isRunTimeYear()? getYearOffset() : 0);
        
        
        try {
            // The "<-->" year value is returned as is, with no offset, because it is not numeric.
            if (syear.getYear().equals("<-->"))
                return syear;
            // Example: selected year "2010", one forward wrap and year offset -1 gives "2010". A
            // year that does not parse falls back to "0000" instead of throwing.
            int nyear = Integer.parseInt(syear.getYear()) +offset;
            return new Year(Integer.toString(nyear));
        } catch (Exception ex) {
            ex.printStackTrace();
            return new Year("0000");
        }
        
        
    }
    
    /** gets class column for which column should be run.
     *
     * @return class column. This my either be the base column or a run time column.
     */
    public ClassColumn getEffectiveClassColumn() {
        
        ClassColumn base;
        
        if (isRunTimePeriod())
            base = getSelectedClassColumn();
        else
            base = getBaseClassColumn();
        
        // Without a resolvable base, the stored class column is used. With a fixed period, or an
        // offset of 0, base is used unchanged.
        if (base == null) return getClassColumn();
        if (!isRunTimePeriod()) return base;
        if (getPeriodOffset() == 0) return base;
        
        Vector<ClassColumn> ytdColumns = getYTDColumns(true);
        Vector<ClassColumn> rotated = new Vector<ClassColumn>(ytdColumns);
        
        // Rotating a copy and looking up base in it gives the offset column by index in the
        // unrotated list. Example with [P1,P2,P3] and offset +1: rotated is [P3,P1,P2], P1 sits at
        // index 1, and ytdColumns[1] is P2. From P3 the index is 0, so the result wraps round to
        // P1. Offsets larger than the list size wrap the same way.
        Collections.rotate(rotated, getPeriodOffset());
        
        int i = rotated.indexOf(base);
        
        // When the base column is not one of the offset-eligible YTD columns, no offset is applied
        // and base is returned.
        if (i<0)
            return base;
        else
            return ytdColumns.elementAt(i);
        
        
        
        
    }
    
    /** gets effective view column.
     *
     * @return effective ViewColumn which is either the base or run time column.
     */
    public ViewColumn getEffectiveViewColumn() {
        
        ViewColumn base;
        
        if (isRunTimePeriod())
            base = getSelectedViewColumn();
        else
            base = getViewColumn();
        
        
        if (base==null) return getViewColumn();
        if (!isRunTimePeriod()) return base;
        if (getPeriodOffset() == 0) return base;
        // Only view columns of type 0 are bound to a class column, so other view column types
        // cannot be period-offset.
        if (base.getColumnType() != 0) return base;
        
        
        Vector<ClassColumn> ytdColumns = getYTDColumns(true);
        
        Vector<ClassColumn> rotated = new Vector<ClassColumn>(ytdColumns);
        
        
        // Same rotation as getEffectiveClassColumn, applied to the class column behind the view
        // column. The result is then mapped back to a view column below.
        Collections.rotate(rotated,getPeriodOffset());
        int i = rotated.indexOf(base.getClassColumn());
        
        if (i<0) return base;
        
        ClassColumn offsetClassColumn = ytdColumns.elementAt(i);
        
        View view = getReportDefinition().getReportControl().getColumnSourceView();
        
        // Returns the first view column of type 0 that is bound to the offset class column. If the
        // view does not show that class column, the unshifted base is kept.
        for (ViewColumn vc : view.getViewDefinition().getViewColumns()) {
            if (vc.getColumnType() != 0) continue;
            if (vc.getClassColumn().equals(offsetClassColumn)) return vc;
        }
        
        return base;
    }
    
    
    /**
     * Includes columns marked as excluded from offset. Use getYTDColumns(true) for offset
     * arithmetic.
     */
    public Vector<ClassColumn> getYTDColumns() {
        
        return getYTDColumns(false);
        
    }
    
    /** gets class columns on which column value can recalculated.
     *
     * @return vector of ClassColumn objects.
     */
    public Vector<ClassColumn> getYTDColumns(boolean excludeOffset) {
        // The result is empty for any column that is not a data column, and for a column source
        // type other than 0 or 1.
        Vector<ClassColumn> ytdColumns = new Vector<ClassColumn>();
        
        if (
        (getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==0)
        ) {
            ClassOutline co = getReportDefinition().getReportControl().getEffectiveClassOutline();
            for (ClassColumn cc : co.getClassColumns()) {
                if (!cc.isIncludeInYTD()) continue;
                if ((excludeOffset) && (cc.isExcludeFromOffset())) continue;
                
                ytdColumns.add(cc);
            }
            
            // Class columns are sorted by their own natural order. View columns are kept in view
            // order and are not sorted, so rotation follows the layout of the view.
            Collections.sort(ytdColumns);
        }
        
        if (
        (getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==1)
        ) {
            View view = getReportDefinition().getReportControl().getColumnSourceView();
            
            for (ViewColumn vc : view.getViewDefinition().getViewColumns()) {
                if (vc.getColumnType() != 0) continue;
                if (!vc.getClassColumn().isIncludeInYTD()) continue;
                if ((excludeOffset) && (vc.getClassColumn().isExcludeFromOffset())) continue;
                
                ytdColumns.add(vc.getClassColumn());
            }
            

        }
        
        
        return ytdColumns;
    }
    
    /** gets view column which relates to a class column.
     *
     * @param cc class column to match
     * @return view column that relates to class column.
     */
    public ViewColumn getViewColumnForClassColumn(ClassColumn cc) {
        // Only data columns sourced from a view can map to a view column. Every other case gives
        // null.
        if (getColumnType()!=REPORT_COLUMN_TYPE_DATA) return null;
        if (getReportDefinition().getReportControl().getColumnSourceType()
        != 1) return null;
        
        View view = getReportDefinition().getReportControl().getColumnSourceView();
        
        for (ViewColumn vc : view.getViewDefinition().getViewColumns()) {
            if (vc.getColumnType() != 0) continue;
            if (vc.getClassColumn().equals(cc)) return vc;
        }
        
        return null;
    }
    
    /** returns class column for view column seq no.
     *
     * @param viewColNo view column seq. no.
     * @return class column bound to view column.
     */
    public ClassColumn getClassColumnForViewColumn(int viewColNo) {
        if (getColumnType()!=REPORT_COLUMN_TYPE_DATA) return null;
        if (getReportDefinition().getReportControl().getColumnSourceType()
        != 1) return null;
        
        View view = getReportDefinition().getReportControl().getColumnSourceView();
        
        // A view column number that does not exist, or a view column that is not of type 0, gives
        // null.
        ViewColumn vc = view.getViewDefinition().getViewColumnAt(viewColNo);
        
        if (vc == null) return null;
        
        if (vc.getColumnType() != 0) return null;
        
        return vc.getClassColumn();
        
        
    }
    
    
    
    /** gets the class column against which the column is calculated.
     *
     * @return class column but with any period offset ignored.
     */
    public ClassColumn getBaseClassColumn() {
        
        if ((getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==0)) {
            return getClassColumn();
        }
        
        if ((getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==1) &&
        (getViewColumn().getColumnType() == 0)) {
            return getViewColumn().getClassColumn();
        }
        
        
        
        // A view column of type 2 with comparative type 2 is resolved through its comparison class
        // column. Every other case gives null, which callers treat as "no base column".
        if ((getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==1) &&
        (getViewColumn().getColumnType() == 2) &&
        (getViewColumn().getComparativeType()== 2)) {
            return getViewColumn().getCompClassColumn();
        }
        
        return null;
    }
    
    /** gets report column version.
     *
     * @return version used to construct reporting column. This is the run time
     * version if the run time indicator is set, otherwise the column version.
     */
    public Version getEffectiveVersion() {
        // The run-time version is read from the page selection whenever runTimeVersion is set.
        // Otherwise the stored version is used.
        if (isRunTimeVersion())
            return getSelectedVersion();
        else
            return getVersion();
        
    }
    
    /** gets header alignment.
     *
     * @return how header should be aligned. One of COLUMN_HEADER_ALIGNMENT_LEFT,
     * COLUMN_HEADER_ALIGNMENT_RIGHT or COLUMN_HEADER_ALIGNMENT_CENTER.
     */
    public int getHeaderAlignment() {
        return headerAlignment;
    }
    
    /** sets header alignment.
     *
     * @param headerAlignment how header should be aligned. One of COLUMN_HEADER_ALIGNMENT_LEFT,
     * COLUMN_HEADER_ALIGNMENT_RIGHT or COLUMN_HEADER_ALIGNMENT_CENTER.
     */
    public void setHeaderAlignment(int headerAlignment) {
        // Any value other than the three alignment constants is stored as right alignment.
        if ((headerAlignment == COLUMN_HEADER_ALIGNMENT_LEFT) ||
        (headerAlignment == COLUMN_HEADER_ALIGNMENT_RIGHT) ||
        (headerAlignment == COLUMN_HEADER_ALIGNMENT_CENTER))
            this.headerAlignment = headerAlignment;
        else
            this.headerAlignment = COLUMN_HEADER_ALIGNMENT_RIGHT;
        
    }
    
    /** gets selected version
     * Version object used to select at run-time.
     * RunTimeVersion setting on report defines whether a run time version is used.
     * @return selected Version object.
     */
    public Version getSelectedVersion() {
        // The run-time selections are held on the report page selection, not on the column.
        // Setting one here changes it for every column on that page.
        return getReportDefinition().getReportPage().getReportPageSelection().getRunTimeVersion();
    }
    
    /** sets the selected version. This determines the run time Version.
     * RunTimeVersion setting on report defines whether a run time version is used.
     * @param selectedVersion Version object used to select at run-time.
     */
    public void setSelectedVersion(Version selectedVersion) {
        getReportDefinition().getReportPage().getReportPageSelection().setRunTimeVersion(selectedVersion);
    }
    
    /** returns year passed for run time processing.When run time processing is employed,
     * the system uses the run time value for year.
     * @return selected Year object to use during reporting.
     */
    public Year getSelectedYear() {
        return getReportDefinition().getReportPage().getReportPageSelection().getRunTimeYear();
    }
    
    /** sets current Year object to use during run time.
     *
     * @param selectedYear current Year object to use during run time.
     */
    public void setSelectedYear(Year selectedYear) {
        getReportDefinition().getReportPage().getReportPageSelection().setRunTimeYear(selectedYear);
    }
    
    /** returns currently selected class column.
     *
     * @return class column to use for run time processing.
     */
    public ClassColumn getSelectedClassColumn() {
        return getReportDefinition().getReportPage().getReportPageSelection().getRunTimeClassColumn();
    }
    
    /** sets run time class column. Where a report is to be prompted for a column,
     * this property is set to the selected class column.
     *
     * @param selectedClassColumn class column to use for run time processing.
     */
    public void setSelectedClassColumn(ClassColumn selectedClassColumn) {
        getReportDefinition().getReportPage().getReportPageSelection().setRunTimeClassColumn(selectedClassColumn);
    }
    
    /** determines whether a limitation filter should be applied.
     *
     * @return true if a filter operation is to be performed using
     *  the limits that are defined for a column.
     */
    public boolean isLimited() {
        return limited;
    }
    
    /** determines whether to apply the limits defined to a column.
     *
     * @param limited true if filter processing is to be performed using
     * the limits defined for a column.
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
    }
    
    
    public int getLimitOperation() {
        return limitOperation;
    }
    
    public void setLimitOperation(int limitOperation) {
        this.limitOperation = limitOperation;
    }
    
    public Vector<ReportColumnLimitation> getLimits() {
        return limits;
    }
    
    /** sets limits vector.
     *
     * @param limits limits to set on column.
     */
    public void setLimits(Vector<ReportColumnLimitation> limits) {
        this.limits = limits;
    }
    
    /** tells whether the column has a numeric type.
     *
     * @return true if column has a numeric type.
     */
    public boolean isNumericColumn() {
        
        if (getColumnType()== REPORT_COLUMN_TYPE_CALCULATED) return true;
        
        if (getColumnType()==REPORT_COLUMN_TYPE_LOOKUP) return true;
        
        if (
        (getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==1)) {
            return getViewColumn().isNumericColumn();
        }
        
        if ((getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==0)) {
            // With a class source and a run-time period, the column counts as numeric whatever the
            // stored class column's type is.
            if ((isRunTimePeriod()) && (getReportDefinition().getReportControl().getColumnSourceType()==
            0)) return true;
            
            // Class column types 5 and 0 count as numeric. Type 5 is also what isAddInColumn tests
            // for.
            return (
            (getClassColumn().getColType() == 5) ||
            (getClassColumn().getColType() == 0));
        }
        
        
        return false;
    }
    
    /** determines whether column is an addin.
     *
     * @return true if column is an addin.
     */
    public boolean isAddInColumn() {
        if (!isNumericColumn()) return false;
        
        if (getColumnType() != REPORT_COLUMN_TYPE_DATA) return false;
        
        // Uses the effective (offset) class column, so the answer can change with the run-time
        // period and offset.
        return (getEffectiveClassColumn().getColType() == 5);
    }
    
    /** determines whether the column is of a date type.
     *
     * @return true if date type.
     */
    public boolean isDateColumn() {
        
        // Type 4 is treated as a date and type 3 as boolean, in both source modes. Numeric columns
        // are excluded first, so a run-time class column is never a date.
        if (isNumericColumn()) return false;
        
        if (
        (getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==0))
        {
            return (getClassColumn().getColType() == 4);
            
        }
        
        
        if (
        (getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==1)
        ) {
            if (getViewColumn().getColumnType()!=0) return false;
            return (getViewColumn().getClassColumn().getColType() == 4);
        }
        
        return false;
    }
    
    /**determines whether column is of a boolean type. */
    public boolean isBooleanColumn() {
        
        if (isNumericColumn()) return false;
        
        if (
        (getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==0))
 {
            return (getClassColumn().getColType() == 3);
            
        }
        
 
        if (
        (getColumnType()==REPORT_COLUMN_TYPE_DATA) &&
        (getReportDefinition().getReportControl().getColumnSourceType()==1)
        )
        {
            if (getViewColumn().getColumnType()!=0) return false;
            return (getViewColumn().getClassColumn().getColType() == 3);
        }
        
        return false;
    }
    
    
    public boolean isTextColumn() {
        
        // Title, blank, relationship and undefined columns all fall through to text, since none of
        // the earlier tests match them.
        if (isNumericColumn()) return false;
        if (isBooleanColumn()) return false;
        if (isDateColumn()) return false;
        
        
        return true;
    }

    /**determines whether column is a title column.
     *
     * @return true if column is a title column. */
    public boolean isTitleColumn() {
        return (getColumnType() == ReportColumn.REPORT_COLUMN_TYPE_TITLE);
    }
    
    /**determines whether column is a blank column.
     *
     * @return true if column is a blank column. */
    public boolean isBlankColumn() {
        return (getColumnType() == ReportColumn.REPORT_COLUMN_TYPE_BLANK);
    }

    /**determines whether column is a data column.
     *
     * @return true if column is a data column. */
    public boolean isDataColumn() {
        return (getColumnType() == ReportColumn.REPORT_COLUMN_TYPE_DATA);
    }

    /**determines whether column is a data column.
     *
     * @return true if column is a data column.
     */
    public boolean isDataColumnRow() {
        return isDataColumn();
    }
    
    /**determines whether column is a calculated column.
     *
     * @return true if column is a calculated column. */
    public boolean isCalculatedColumn() {
        return (getColumnType() ==ReportColumn.REPORT_COLUMN_TYPE_CALCULATED);
    }

    /**determines whether column is a lookup column.
     *
     * @return true if column is a lookup column. */
    public boolean isLookupColumn() {
        return (getColumnType() ==ReportColumn.REPORT_COLUMN_TYPE_LOOKUP);
    }

    /**determines whether column is a tree relationship column.
     *
     * @return true if column is a tree relationship column. */
    public boolean isTreeRelColumn() {
        return (getColumnType() ==ReportColumn.REPORT_COLUMN_TYPE_TREE_REL);
    }

    /**determines whether column is an element relationship column.
     *
     * @return true if column is an element relationship column. */
    public boolean isElementRelColumn() {
        return (getColumnType() ==ReportColumn.REPORT_COLUMN_TYPE_ELEMENT_REL);
    }
    
    /** determines whether currency symbol should be displayed.
     * @return true if currency symbol should be displayed. */
    public boolean isDisplayCurrencySymbol() {
        return displayCurrencySymbol;
    }

    /** sets indicator whehter currency symbol is displayed.
     *
     * @param displayCurrencySymbol true if currency symbol displayed.
     */
    public void setDisplayCurrencySymbol(boolean displayCurrencySymbol) {
        this.displayCurrencySymbol = displayCurrencySymbol;
    }

    /** gets currency symbol to use when displaying a currency value.
     *
     * @return currency symbol.
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /** sets currency symbol for display purposes.
     *
     * @param currencySymbol currency symbol for display purposes.
     */
    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /** determines whether currency symbol is prted on the first line of the report.
     *
     * @return true if currency symbol is printed only on first line.
     */
    public boolean isCurrencySymbolFirstLineOnly() {
        return currencySymbolFirstLineOnly;
    }

    /** sets indicator as to whether currency symbol is printed only on first line.
     *
     * @param currencySymbolFirstLineOnly true if currency symble is to be displayed
     * only on the first line.
     */
    public void setCurrencySymbolFirstLineOnly(boolean currencySymbolFirstLineOnly) {
        this.currencySymbolFirstLineOnly = currencySymbolFirstLineOnly;
    }

    /** determines whther class decimals should be overridden.
     *
     * @return true if class decimals should be overridden.
     */
    public boolean isOverrideClassDecimals() {
        return overrideClassDecimals;
    }

    /** sets indicator whether to override class decimals.
     *
     * @param overrideClassDecimals true if class decimals should be overridden.
     */
    public void setOverrideClassDecimals(boolean overrideClassDecimals) {
        this.overrideClassDecimals = overrideClassDecimals;
    }

    /** oveerride class decimals.
     *
     * @return number of decimals to display. If override class decimal
     * property is not set, then 0 is returned.
     */
    public int getNoDecimals() {
        // Returns 0 unless class decimals are overridden, whatever noDecimals holds.
        if (!isOverrideClassDecimals()) return 0;
        return noDecimals;
    }

    /** Sets no. of decimals to display.
     *
     * @param noDecimals no. of decimals to display.
     */
    public void setNoDecimals(int noDecimals) {
        this.noDecimals = noDecimals;
    }

    /** determines whether standard column formatting should be overridden.
     * If set to false, then the column inherits the standard formatting defined at
     * the report level. If set to true, formatting defined for column is used.
     * @return true if standard formatting should be overridden.
     */
    public boolean isOverrideStandardFormatting() {
        return overrideStandardFormatting;
    }

    /** sets indicator whether standard formatting defined for report should be overridden.
     * If set to false, then the column inherits the standard formatting defined at
     * the report level. If set to true, formatting defined for column is used.
     * @param overrideStandardFormatting true if standard formatting should be overridden.
     */
    public void setOverrideStandardFormatting(boolean overrideStandardFormatting) {
        this.overrideStandardFormatting = overrideStandardFormatting;
    }

    /** gets font and color used to display
     * the column values.
     *
     * @return FontAndColor object to use when displaying column.
     */
    public FontAndColor getFontAndColor() {
        try {
            // Without an override, each call returns a fresh copy of the report default, so
            // changes to the returned object are not kept. With an override, the stored object
            // itself is returned.
            if (!isOverrideStandardFormatting())
                return (FontAndColor)ReportControl.getDefaultFontAndColor().clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return fontAndColor;
    }

    /** sets the font and color used to display the column basis.
     *
     * @param fontAndColor font and color used for cell.
     */
    public void setFontAndColor(FontAndColor fontAndColor) {
        this.fontAndColor = fontAndColor;
    }


    /** Gets selected view column to use at run time.
     *
     * @return selected ViewColumn at run time.
     */
    public ViewColumn getSelectedViewColumn() {
        return getReportDefinition().getReportPage().getReportPageSelection().getRunTimeViewColumn();
    }

    /**Sets selected view column to use at run time.
     *
     * @param selectedViewColumn ViewColumn object to use during run time.
     */
    public void setSelectedViewColumn(ViewColumn selectedViewColumn) {
        getReportDefinition().getReportPage().getReportPageSelection().setRunTimeViewColumn(selectedViewColumn);
    }

    /** determines whether a run time verion applies to the lookup column.
     * When true, run time version is used.
     * @return true if a run time version is used.
     */
    public boolean isLookupRunTimeVersion() {
        return lookupRunTimeVersion;
    }

    /** determines whether a run time version applies to the lookup column.
     *
     * @param lookupRunTimeVersion true if run time version should be used.
     */
    public void setLookupRunTimeVersion(boolean lookupRunTimeVersion) {
        this.lookupRunTimeVersion = lookupRunTimeVersion;
    }

    /** gets Version to use for lookup column.
     *
     * @return Version to use in lookup column. The first version related to the
     * lookup class is returned where no version is set.
     */
    public Version getLookupVersion() {
        // With no lookup version chosen, the first version related to the effective lookup class
        // is used, if there is one.
        if (((lookupVersion == null) || (lookupVersion.getVersionId().trim().length() ==0)) &&
        (getLookupClass().getVersionRelationships().size()>0))
            return getLookupClass().getVersionRelationships().elementAt(0);

        return lookupVersion;
    }

    /** sets version used for lookup column.
     *
     * @param lookupVersion Version to use in lookup column.
     */
    public void setLookupVersion(Version lookupVersion) {
        this.lookupVersion = lookupVersion;
    }

    /** determines whether run time year should be used for lookup column .
     *
     * @return true if run time year is to be used for lookup column.
     */
    public boolean isLookupRunTimeYear() {
        return lookupRunTimeYear;
    }

    /** Determines whether run time year should be used for lookup column .
     *
     * @param lookupRunTimeYear true if run time year is to be used.
     */
    public void setLookupRunTimeYear(boolean lookupRunTimeYear) {
        this.lookupRunTimeYear = lookupRunTimeYear;
    }


    /** offset to apply to year of lookup.
     *
     * @return lookup offset to apply.
     */
    public int getLookupYearOffset() {
        return lookupYearOffset;
    }

    /** sets lookup year offset.
     *
     * @param lookupYearOffset lookup offset to apply. Negative offsets
     * are entered with the '-' sign positive offsets do not require the '+' sign.
     */
    public void setLookupYearOffset(int lookupYearOffset) {
        this.lookupYearOffset = lookupYearOffset;
    }

    /** returns the year to use for lookup
     *
     * @return lookup year.
     */
    public Year getLookupYear() {
        return lookupYear;
    }

    /** sets lookup year.
     *
     * @param lookupYear lookup year to use.
     */
    public void setLookupYear(Year lookupYear) {
        this.lookupYear = lookupYear;
    }

    /** tells whether column displays a vertical percentage.
     * Vertical percentage relates the column value in the specified row
     * with the sme column value in the vertical base row.
     * @return true if vertical percent is reported.
     */
    public boolean isVerticalPercentage() {
        return verticalPercentage;
    }

    /** sets whether column displays vertical percentage.
     *
     * @param verticalPercentage true if column is to display vertical
     * percentage.
     */
    public void setVerticalPercentage(boolean verticalPercentage) {
        this.verticalPercentage = verticalPercentage;
    }

    /** determines whether an alternative class is to be used.
     *
     * @return true if an alternative class is to be used. */
    public boolean isUseAlternativeClass() {
        return useAlternativeClass;
    }

    /** determines whether an alternative class is to be used.
     *
     * @param useAlternativeClass true if an alternative class is to be used.*/
    public void setUseAlternativeClass(boolean useAlternativeClass) {
        this.useAlternativeClass = useAlternativeClass;
    }

    /**
     * @return sequence number and description of column. */
    public String toString() {
        String seq = "";

        // Shows seqNo plus 1, zero-padded to three digits. Example: seqNo 0 gives "001 ", seqNo 41
        // gives "042 ", and seqNo 120 gives "121 " followed by the first header.
        if (getSeqNo()+1 < 10)
            seq = "00" + (getSeqNo()+1);
        else if (getSeqNo()+1 < 100)
        seq = "0" + (getSeqNo()+1);
        else seq = Integer.toString(getSeqNo()+1);

        return seq + " "+getFirstColumnHeader();
    }

    /** determines whether rollup and subtotal should be put at foot of
     * current row when rollup/subtotal header is encountered.
     *
     * @return true if rollup and subtotal should be used.
     */
    public boolean isRollupAndSubtotal() {
        return rollupAndSubtotal;
    }

    /** determines whether rollup and subtotal should be put at foot of the row when
     * the rollup/subtotal detail line is encountered.
     *
     * @param rollupAndSubtotal true if rollup and subtotal is to be put at
     * end of report row.
     */
    public void setRollupAndSubtotal(boolean rollupAndSubtotal) {
        this.rollupAndSubtotal = rollupAndSubtotal;
    }

    public ReportColumnHeader[] getColumnHeaders() {
        return columnHeaders;
    }

    /** clones any limitations setup for a report column.
     *
     * @param reportColumn reporting column to which clone is assigned.
     * @return a vector of cloned object.
     */
    public Vector<ReportColumnLimitation> cloneLimitations(ReportColumn reportColumn) {
        Vector<ReportColumnLimitation> llimits = new Vector<ReportColumnLimitation>();


        try {
        for (ReportColumnLimitation limit : limits) {
            // Each limitation is cloned against the target column. If one clone fails, the rest
            // are skipped, and the limitations copied so far are returned.
            llimits.addElement(limit.clone(reportColumn));
        }
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return llimits;
    }

    /** checks that matching flavour is supported.
     *
     * @param flavor DataFlavor object to check.
     * @return true if supported.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(dataFlavor)) return true;

        return false;
    }



    /**
     * @return report column as transferable object
     *
     * @param flavor DataFlavor object to check.
     *
     * @throws java.awt.datatransfer.UnsupportedFlavorException */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {

        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        if (flavor.equals(dataFlavor)) {
            // Hands over this same instance, not a copy, so the drop target works on the live
            // column.
            return (Object)this;
        } else

            return (Object)("");

    }


    /** accessor for assigned transfer data flavors.
     * Asseseses transfer data flavors for supported types.
     * @return array of type DataFlavor object.
     */    public DataFlavor[] getTransferDataFlavors() {
        // Only this class's own flavor is offered, which matches isDataFlavorSupported.
        DataFlavor[] df = new DataFlavor[1];
        df[0] = dataFlavor;
        return df;
    }

    public void setReportDefinition(ReportDefinition reportDefinition) {
        this.reportDefinition = reportDefinition;
    }

    public boolean isCalcApplyToBalance() {
        return calcApplyToBalance;
    }

    public void setCalcApplyToBalance(boolean calcApplyToBalance) {
        this.calcApplyToBalance = calcApplyToBalance;
    }

    public boolean isCalcBalanceFromLines() {
        return calcBalanceFromLines;
    }

    public void setCalcBalanceFromLines(boolean calcBalanceFromLines) {
        this.calcBalanceFromLines = calcBalanceFromLines;
    }

    public boolean isCalcApplyToSummary() {
        return calcApplyToSummary;
    }

    public void setCalcApplyToSummary(boolean calcApplyToSummary) {
        this.calcApplyToSummary = calcApplyToSummary;
    }

    public boolean isCalcRollupAndSubtotal() {
        return calcRollupAndSubtotal;
    }

    public void setCalcRollupAndSubtotal(boolean calcRollupAndSubtotal) {
        this.calcRollupAndSubtotal = calcRollupAndSubtotal;
    }

    public boolean isCalcOverrideAutoSubtotals() {
        return calcOverrideAutoSubtotals;
    }

    public void setCalcOverrideAutoSubtotals(boolean calcOverrideAutoSubtotals) {
        this.calcOverrideAutoSubtotals = calcOverrideAutoSubtotals;
    }

    public boolean isBalanceFromLines() {
        return balanceFromLines;
    }

    public void setBalanceFromLines(boolean balanceFromLines) {
        this.balanceFromLines = balanceFromLines;
    }

 
 
    
    public String getFormulaCellToken() {
        // Marks a column reference in a formula cell token.
        return "C";
    }

    public int getSortOption() {
        // Title, blank and undefined columns always report no sort, whatever value was stored.
        if (!canSort()) return COLUMN_SORT_NONE;
        return sortOption;
    }

    public void setSortOption(int sortOption) {
        this.sortOption = sortOption;
        
        // At most one column per definition holds a sort. Choosing a sort here clears the others.
        // The clearing call passes COLUMN_SORT_NONE, so it does not recurse further. Skipping
        // "this" relies on equals, that is, the same definition and seqNo.
        if (sortOption != COLUMN_SORT_NONE) {
            for (ReportColumn reportColumn : getReportDefinition().getReportColumns()) {
                if (reportColumn.equals(this)) continue;
                reportColumn.setSortOption(COLUMN_SORT_NONE);
            }
        }
    }
    
    
    /** returns true unless the column is a title, blank or undefined column. */
    public boolean canSort() {
        return (getColumnType()!= REPORT_COLUMN_TYPE_BLANK
        && getColumnType() != REPORT_COLUMN_TYPE_TITLE
        && getColumnType() != REPORT_COLUMN_TYPE_UNDEFINED);
    }

    public int getRelationshipDisplayOption() {
        return relationshipDisplayOption;
    }

    public void setRelationshipDisplayOption(int relationshipDisplayOption) {
        this.relationshipDisplayOption = relationshipDisplayOption;
    }
    
 
}
