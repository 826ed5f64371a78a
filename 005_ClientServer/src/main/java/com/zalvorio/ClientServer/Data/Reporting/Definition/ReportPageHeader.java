package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;

/**
 * Calculates the label of a page header column.
 *
 */
public class ReportPageHeader implements Serializable, XMLConvert {

    /** uid. */
    private static final long serialVersionUID = 50000L;
    
    /** tree node header type. */
    public static final int TYPE_TREE_NODE = 0;
    
    /** element item header type. */
    public static final int TYPE_ELEMENT_ITEM = 1;
    
    /** type. */
    public int type = ReportPageHeader.TYPE_ELEMENT_ITEM;
    
    /** report page. */
    private ReportPage reportPage;
    
    /** tree node. */
    private TreeNode treeNode;
    
    /** element item. */
    private ElementItem elementItem;

    
    /**
     * Instantiates a new report page header.
     *
     * @param reportPage the report page
     * @param treeNode the tree node
     */
    public ReportPageHeader(ReportPage reportPage, TreeNode treeNode) {
       // A tree node that wraps an element item is treated as an element item header, so its title
       // comes from the item, not the node.
       this.reportPage = reportPage;
       this.treeNode = treeNode;
       type = TYPE_TREE_NODE;
       if (treeNode.isElementItem()) {
           elementItem = treeNode.getElementItem();
           type = TYPE_ELEMENT_ITEM;
       }
    }
    
    /**
     * Instantiates a new report page header.
     *
     * @param reportPage the report page
     * @param elementItem the element item
     */
    public ReportPageHeader(ReportPage reportPage, ElementItem elementItem) {
        this.reportPage = reportPage;
        this.elementItem = elementItem;
        type = TYPE_ELEMENT_ITEM;
    }
    
    /* (non-Javadoc)
     * @see com.zalvorio.ClientServer.Interfaces.XMLConvert#toXML()
     */
    public String toXML() {
        return "";
    }
    
    /* (non-Javadoc)
     * @see com.zalvorio.ClientServer.Interfaces.XMLConvert#fromXML(java.lang.String)
     */
    public boolean fromXML(String s) {
        return false;
    }
    
    /**
     * Returns the calculated column title.
     */
  
    public String toString() {
        String unmasked = "";
        switch (type) {
            case TYPE_TREE_NODE :
                // page title option 0: description only
                if (this.getReportPage().getReportPageLayout().getPageTitleOption() == 0) {
                  unmasked = treeNode.getNodeDescription();
                }  
                else {
                    unmasked = treeNode.toString();
                }
                break;
            case TYPE_ELEMENT_ITEM :
                if (this.getReportPage().getReportPageLayout().getPageTitleOption() == 0) {
                    unmasked = elementItem.getElementItemDescription();
                }
                else {
                    unmasked = elementItem.getMaskedElementItem() + " " + elementItem.getElementItemDescription();
                }
                break;
        }
        
        // Every header on the page shares one mask from the page layout.
        String mask = this.getReportPage().getReportPageLayout().getTitleMask();
        return mask(unmasked, mask);
    }
    
    /**
     * Returns the masked string.  The mask can consist of the following.
     * # - translates to a carriage return.
     * ^ - translates to the next character in the title without any formatting.
     *     To allow ^ to be in the title, always use ^ before another ^ or a #
     * Anything else - (but not blank) translates as a literal.
     * Blank - ignored
     *
     * @param unmasked the unmasked
     * @param imask the imask
     * @return the string
     */
    public static String mask(String unmasked, String imask) {
        // A null, empty or all-blank mask returns the title unchanged.
        if (imask == null || imask.trim().length() == 0) return unmasked;
        // Ten trailing blanks let the lookahead after ^ read past the mask's last character
        // without going out of range.
        String mask = CommonUtilities.rtrim(imask) + CommonUtilities.lpad(" "," ",10); //safety blanks
        
        StringBuffer output = new StringBuffer(unmasked);
        // A thousand padding blanks let the mask write past the end of a short title; trimming at
        // the end removes what is left.
        output.append(CommonUtilities.lpad(" "," ", 1000)); // safety blanks.
        
        // m walks the mask and o the output position. A blank in the mask keeps the title
        // character at that position.
        int m = 0;
        int o = 0;
        while (m < mask.length()) {
            if (mask.charAt(m) == ' ') {m++; o++; continue;} // ignore blanks
            if (mask.charAt(m) == '#') {
                // # puts a line break in place of the title character at this position, as a
                // literal would. For example, title "AB CD" with mask "  #" gives "AB\nCD".
                output.replace(o, o+1, "\n");
            }
            else if (mask.charAt(m) == '^') {
                // ^ inserts the next mask character literally without overwriting, shifting the
                // rest of the title right. For example, title "AB" with mask "^-" gives "-AB".
                char v = mask.charAt(m+1);
                output.insert(o,v);
                m++;
            }
            else output.replace(o, o+1, Character.toString(mask.charAt(m)));
            m++;
            o++;
        }
        return CommonUtilities.rtrim(output.toString());
        
    }

    
    /**
     * Gets the report page.
     *
     * @return the report page
     */
    public ReportPage getReportPage() {
        return reportPage;
    }

    
    /**
     * Gets the tree node.
     *
     * @return the tree node
     */
    public TreeNode getTreeNode() {
        return treeNode;
    }

    
    /**
     * Gets the element item.
     *
     * @return the element item
     */
    public ElementItem getElementItem() {
        return elementItem;
    }
    
}
