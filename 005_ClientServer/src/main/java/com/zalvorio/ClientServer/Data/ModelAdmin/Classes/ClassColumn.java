/*
 * Describes one column of a class outline: its physical and display position, a type code with an
 * element or add-in source, formatting, year-to-date flags, an optional period rollup tree node
 * and a set of permission flags. Identity rests on the owning outline plus the physical column
 * number, while sorting uses the outline, then the display number, then the physical number. The
 * YTD setting is held as three booleans that setYTD unpacks from a code and getYTD packs back into
 * one. cloneStripped copies a column onto another outline, and doesClassColumnRollup tests the
 * column's rollup node against a node of a period tree.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class ClassColumn implements java.io.Serializable, XMLConvert, Comparable
{
    private static final long serialVersionUID = 50000L;

    /**
     * Column type codes accepted by setColType; that setter turns any value outside 0 to 6 into
     * COL_TYPE_NUMERIC.
     */
    public static final int COL_TYPE_NUMERIC = 0;
    public static final int COL_TYPE_STRING = 1;
    public static final int COL_TYPE_ELEMENT = 2;
    public static final int COL_TYPE_BOOLEAN = 3;
    public static final int COL_TYPE_DATE = 4;
    public static final int COL_TYPE_ADDIN = 5;
    public static final int COL_TYPE_BINARY = 6;

    /**
     * Return type codes kept in addinDataType; setAddinDataType stores any int without checking it
     * against this range.
     */
    public static final int COL_ADDIN_RETURN_NUMBER = 0;
    public static final int COL_ADDIN_RETURN_STRING = 1;
    public static final int COL_ADDIN_RETURN_DATE = 2;
    public static final int COL_ADDIN_RETURN_BOOLEAN = 3;
    public static final int COL_ADDIN_RETURN_ELEMENT_ITEM = 4;

    /**
     * The owning outline; together with physicalColNo it decides equals, and it is the first key
     * in compareTo.
     */
    private ClassOutline pClass;     // Parent...

    /**
     * physicalColNo feeds equals and hashCode, so changing it while the column sits in a hash set
     * or map strands it in the wrong bucket; displayColNo only affects ordering.
     */
    private int physicalColNo = 0;
    private int displayColNo = 0;
    private String columnId = "";
    private int colType = COL_TYPE_NUMERIC;
    private Element element = new Element("");
    private AddIn addin = new AddIn("");
    private int addinDataType = COL_ADDIN_RETURN_NUMBER;
    private int noDecimals = 0;
    private String textMask = "";
    private boolean includeInYTD = false;
    private boolean calendarPriorYear = false;
    private boolean excludeFromOffset = false;
    /**
     * Null until set; doesClassColumnRollup and cloneStripped both treat null as having no rollup
     * node.
     */
    private TreeNode periodRollupTreeNode;
    private boolean currentPeriod = false;
    private boolean allowJE = true;
    private boolean allowUpdateHeader = true;
    private boolean allowUpdateLines = true;
    private boolean allowUpdateAllocations = true;
    private boolean allowUpdateReforecasts = true;
    private boolean allowUpdateAddIn = true;
    private boolean allowUpdateCalculation = true;
    private boolean extraJEColumn = false;
    private boolean includeInModeling = true;

    private boolean showItemForElement = false;

    /**
     * changed and justadded are plain flags reached only through their accessors; cloneStripped
     * does not copy them, so a copy starts with both false.
     */
    private boolean changed = false;
    private boolean justadded = false;
    /**
     * Shared placeholder on an empty-named outline, with a single-space id and physical column -1;
     * it is static and its setters work on it like any column, so a change made through one
     * reference is seen by every other.
     */
    public static final ClassColumn placeHolderClassColumn = new ClassColumn(new ClassOutline(""), " ", -1);

    
    public ClassColumn(ClassOutline pClass, String columnId, int physicalColNo)
    {
        this.setClassOutline(pClass);
        this.columnId = columnId;
        this.setPhysicalColNo(physicalColNo);
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal only when the outlines are equal and the physical numbers match; display number,
        // id and type are ignored.
        if (o instanceof ClassColumn == false)
            return false;
        
        ClassColumn in = (ClassColumn)o;
        if (in.getClassOutline().equals(this.getClassOutline()) && in.getPhysicalColNo() == this.getPhysicalColNo())
            return true;
        else
            return false;
    }

    @Override
    public int hashCode()
    {
        // Uses only the physical number, which equals also compares, so equal columns share a
        // hash; columns of different outlines with the same number collide.
        return this.getPhysicalColNo();
    }

    public int compareTo(Object o)
    {
        // A non-ClassColumn argument sorts this column first (-1) instead of throwing.
        if (o instanceof ClassColumn == false)
            return -1;
        
        ClassColumn in = (ClassColumn)o;
        
        // Example: same outline, display numbers 2 and 2, physical numbers 5 and 3, gives 1 from
        // the last check.
        int c = this.getClassOutline().compareTo(in.getClassOutline());
        if (c != 0)
            return c;

        // Display column number...
        if (this.getDisplayColNo() > in.getDisplayColNo())
            return 1;
        else
            if (this.getDisplayColNo() < in.getDisplayColNo())
                return -1;

        // Actual column number...
        if (this.getPhysicalColNo() > in.getPhysicalColNo())
            return 1;
        else
            if (this.getPhysicalColNo() < in.getPhysicalColNo())
                return -1;
            
        return 0;
    }

    public String toXML()
    {
        // XML conversion does nothing here: toXML yields an empty string and fromXML reports
        // false.
        return "";
    }

    public String toString()
    {
        return this.getColumnId();
    }

    public boolean fromXML(String xml)
    {
        return false;
    }

    public String getColumnId()
    {
        return columnId;
    }

    public void setColumnId(String columnId)
    {
        this.columnId = columnId;
    }

    public ClassOutline getClassOutline()
    {
        return pClass;
    }

    public void setClassOutline(ClassOutline pClass)
    {
        this.pClass = pClass;
    }

    public int getPhysicalColNo()
    {
        return physicalColNo;
    }

    public void setPhysicalColNo(int physicalColNo)
    {
        this.physicalColNo = physicalColNo;
    }

    public int getDisplayColNo()
    {
        return displayColNo;
    }

    public void setDisplayColNo(int displayColNo)
    {
        this.displayColNo = displayColNo;
    }

    public int getColType()
    {
        return colType;
    }

    public void setColType(int colType)
    {
        // Example: 4 is stored as COL_TYPE_DATE, while 9 or -1 becomes COL_TYPE_NUMERIC.
        if (colType >= COL_TYPE_NUMERIC && colType <= COL_TYPE_BINARY)
            this.colType = colType;
        else
            this.colType = COL_TYPE_NUMERIC;
    }

    public Element getElement()
    {
        return element;
    }

    public void setElement(Element element)
    {
        this.element = element;
    }

    public int getNoDecimals()
    {
        return noDecimals;
    }

    public void setNoDecimals(int noDecimals)
    {
        this.noDecimals = noDecimals;
    }

    public boolean isIncludeInYTD()
    {
        return includeInYTD;
    }

    public void setIncludeInYTD(boolean includeInYTD)
    {
        this.includeInYTD = includeInYTD;
    }

    public boolean isCalendarPriorYear()
    {
        return this.calendarPriorYear;
    }

    public void setCalendarPriorYear(boolean calendarPriorYear)
    {
        this.calendarPriorYear = calendarPriorYear;
    }

    public boolean isExcludeFromOffset()
    {
        return excludeFromOffset;
    }

    public void setExcludeFromOffset(boolean excludeFromOffset)
    {
        this.excludeFromOffset = excludeFromOffset;
    }
    
    /**
     * Unpacks a YTD code into the three flags; null leaves them untouched. Digits are parsed as a
     * number, "Y" in any case counts as 1, and any other text counts as 0, clearing all three.
     * Example: "4" sets include, calendar prior year and exclude-from-offset all true, while "3"
     * sets include and exclude but not calendar prior year.
     */
    public void setYTD(String s)
    {
        if (s == null)
            return;
        
        int v = 0;
        
        if (CommonUtilities.isAllNumerics(s) == true)
            v = Integer.parseInt(s);
        else
            if (s.equalsIgnoreCase("Y") == true)
                v = 1;

        // Include in YTD=Yes for any non-zero YTD (Y, 2, 3, 4...)
        this.setIncludeInYTD((v != 0));
        
        // Calendar prior year for YTD=2, 4...
        this.setCalendarPriorYear((v == 2 || v == 4));

        // Exclude from YTD offset for YTD=3, 4...
        this.setExcludeFromOffset((v == 3 || v == 4));
    }

    /**
     * A numeric code outside 1 to 4, such as "7", unpacks to include-only and so reads back as
     * "Y"; flags with include false but another flag true read back as "N".
     */
    public String getYTD()
    {
        // N - Not included in YTD
        if (this.isIncludeInYTD() == false && this.isCalendarPriorYear() == false && this.isExcludeFromOffset() == false)
            return "N";
        else
            // Y - Included in YTD, but not calendar prior year, and not excluded from offset
            if (this.isIncludeInYTD() == true && this.isCalendarPriorYear() == false && this.isExcludeFromOffset() == false)
                return "Y";
            else
                // 2 - Included in YTD, calendar prior year, and included in offset
                if (this.isIncludeInYTD() == true && this.isCalendarPriorYear() == true && this.isExcludeFromOffset() == false)
                    return "2";
                else
                    // 3 - Included in YTD, not calendar prior year, and excluded from offset
                    if (this.isIncludeInYTD() == true && this.isCalendarPriorYear() == false && this.isExcludeFromOffset() == true)
                        return "3";
                    else
                        // 4 - Included in YTD, calendar prior year, and excluded from offset
                        if (this.isIncludeInYTD() == true && this.isCalendarPriorYear() == true && this.isExcludeFromOffset() == true)
                            return "4";
                        else
                            // Any other combination defaults to N...
                            return "N";
    }
    
    public boolean isCurrentPeriod()
    {
        return currentPeriod;
    }

    /**
     * Scans in vector order for the first column flagged as current period; with none flagged it
     * falls back to the first column, and an empty vector yields a fresh column on an empty-named
     * outline with an empty id and physical number 0 rather than null.
     */
    public static ClassColumn getCurrentPeriod(Vector<ClassColumn> columns)
    {
        for (ClassColumn classColumn : columns)
            if (classColumn.isCurrentPeriod() == true)
                return classColumn;

        if (columns.size() > 0)
            return columns.elementAt(0);

        return new ClassColumn(new ClassOutline(""), "", 0);
    }

    public void setCurrentPeriod(boolean currentPeriod)
    {
        this.currentPeriod = currentPeriod;
    }

    public boolean isAllowJE()
    {
        return allowJE;
    }

    public void setAllowJE(boolean allowJE)
    {
        this.allowJE = allowJE;
    }

    public boolean isAllowUpdateHeader()
    {
        return allowUpdateHeader;
    }

    public void setAllowUpdateHeader(boolean allowUpdateHeader)
    {
        this.allowUpdateHeader = allowUpdateHeader;
    }

    public boolean isAllowUpdateLines()
    {
        return allowUpdateLines;
    }

    public void setAllowUpdateLines(boolean allowUpdateLines)
    {
        this.allowUpdateLines = allowUpdateLines;
    }

    public boolean isAllowUpdateAllocations()
    {
        return allowUpdateAllocations;
    }

    public void setAllowUpdateAllocations(boolean allowUpdateAllocations)
    {
        this.allowUpdateAllocations = allowUpdateAllocations;
    }

    public boolean isAllowUpdateReforecasts()
    {
        return allowUpdateReforecasts;
    }

    public void setAllowUpdateReforecasts(boolean allowUpdateReforecasts)
    {
        this.allowUpdateReforecasts = allowUpdateReforecasts;
    }

    public boolean isExtraJEColumn()
    {
        return extraJEColumn;
    }

    public void setExtraJEColumn(boolean extraJEColumn)
    {
        this.extraJEColumn = extraJEColumn;
    }

    public AddIn getAddin()
    {
        return addin;
    }

    public void setAddin(AddIn addin)
    {
        this.addin = addin;
    }

    public boolean isAllowUpdateAddIn()
    {
        return allowUpdateAddIn;
    }

    public void setAllowUpdateAddIn(boolean allowUpdateAddIn)
    {
        this.allowUpdateAddIn = allowUpdateAddIn;
    }

    public boolean isAllowUpdateCalculation()
    {
        return allowUpdateCalculation;
    }

    public void setAllowUpdateCalculation(boolean allowUpdateCalculation)
    {
        this.allowUpdateCalculation = allowUpdateCalculation;
    }

    public String getTextMask()
    {
        return textMask;
    }

    public void setTextMask(String textMask)
    {
        this.textMask = textMask;
    }

    public TreeNode getPeriodRollupTreeNode()
    {
        return periodRollupTreeNode;
    }

    public void setPeriodRollupTreeNode(TreeNode periodRollupTreeNode)
    {
        this.periodRollupTreeNode = periodRollupTreeNode;
    }

    /**
     * Counts for modeling only when the flag is set and the type is numeric, so a string column
     * with the flag true still reports false; cloneStripped copies the raw field, not this result.
     */
    public boolean isIncludeInModeling()
    {
        return (this.includeInModeling == true && this.getColType() == COL_TYPE_NUMERIC);
    }

    public void setIncludeInModeling(boolean includeInModeling)
    {
        this.includeInModeling = includeInModeling;
    }
    
    /**
     * Copies this column onto outline co. The element and the rollup node are copied through their
     * own cloneStripped, while the add-in reference is shared by original and copy. The YTD flags
     * are copied one by one rather than through setYTD, so combinations that getYTD reads as "N"
     * survive unchanged.
     */
    public ClassColumn cloneStripped(ClassOutline co)
    {
        ClassColumn cc = new ClassColumn(co, this.columnId, this.physicalColNo);
        cc.setDisplayColNo(this.displayColNo);
        cc.setColType(this.colType);
        // A null element leaves the copy with the blank Element its field initialiser creates.
        if (this.element != null)
            cc.setElement(this.element.cloneStripped());
        cc.setAddin(this.addin);
        cc.setAddinDataType(this.addinDataType);
        cc.setShowItemForElement(this.showItemForElement);
        cc.setNoDecimals(this.noDecimals);
        cc.setTextMask(this.textMask);
        cc.setIncludeInModeling(this.includeInYTD);

        if (this.periodRollupTreeNode != null)
            cc.setPeriodRollupTreeNode(this.periodRollupTreeNode.cloneStripped());

        cc.setCurrentPeriod(this.currentPeriod);

        cc.setAllowJE(this.allowJE);
        cc.setAllowUpdateHeader(this.allowUpdateHeader);
        cc.setAllowUpdateLines(this.allowUpdateLines);
        cc.setAllowUpdateAllocations(this.allowUpdateAllocations);
        cc.setAllowUpdateReforecasts(this.allowUpdateReforecasts);
        cc.setAllowUpdateAddIn(this.allowUpdateAddIn);
        cc.setAllowUpdateCalculation(this.allowUpdateCalculation);
        cc.setExtraJEColumn(this.extraJEColumn);

        cc.setIncludeInModeling(this.includeInModeling);

        cc.setIncludeInYTD(this.isIncludeInYTD());
        cc.setExcludeFromOffset(this.isExcludeFromOffset());
        cc.setCalendarPriorYear(this.isCalendarPriorYear());

        return cc;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    /**
     * True when rollupNode is the column's own rollup node, or when both are found under the
     * tree's root and their Swing nodes are the same or pass
     * TreeUtilities.doesUserObjectExistAsChild, called with the requested node's Swing node first
     * and the column's second. A null or empty tree, a null rollupNode, a column without a rollup
     * node, or a node not found in the tree gives false.
     */
    public boolean doesClassColumnRollup(Tree tree, TreeNode rollupNode)
    {
        if (tree == null || tree.getNodeCount() == 0 || rollupNode == null)
            return false;

        if (this.getPeriodRollupTreeNode() == null)
            return false;
        
        // Equal nodes return before the tree is searched, so this match holds even when the node
        // is absent from the tree.
        if (rollupNode.equals(this.getPeriodRollupTreeNode()))
            return true;
        
        // Get the default mutable tree nodes for both the column and the node we are looking for...
        DefaultMutableTreeNode vcmtn = TreeUtilities.getNodeContainingUserObject(tree.getRoot(), rollupNode);
        DefaultMutableTreeNode ccmtn = TreeUtilities.getNodeContainingUserObject(tree.getRoot(), this.getPeriodRollupTreeNode());

        if (vcmtn == null || ccmtn == null)
            return false;

        // Check if they are equal or one is the child of the other...
        if (!vcmtn.equals(ccmtn) && TreeUtilities.doesUserObjectExistAsChild(vcmtn, ccmtn) == false)
            return false;
        else
            return true;
    }

    public int getAddinDataType()
    {
        return addinDataType;
    }

    public void setAddinDataType(int addinDataType)
    {
        this.addinDataType = addinDataType;
    }

    public boolean isJustadded()
    {
        return justadded;
    }

    public void setJustadded(boolean justadded)
    {
        this.justadded = justadded;
    }

    public boolean isShowItemForElement()
    {
        return showItemForElement;
    }

    public void setShowItemForElement(boolean showItemForElement)
    {
        this.showItemForElement = showItemForElement;
    }
}
