/*
 * Describes one distributed page, which points either at a tree node or at an element item, with
 * the type code telling which one is live. Each page also has its own list of targets and a
 * sequence number. Setting the node or item also switches the type. Pages order first by parent
 * distribution, then by type code, then by the live node or item; the targets and sequence number
 * take no part in this.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * Defines a single page to be distributed to a (collection) target
 */
public class ReportDistributionPage 
  implements Serializable, XMLConvert, Comparable {

  private static final long serialVersionUID = 50000;
  private ReportDistribution reportDistribution; // parent

  public static final int REPORT_DISTRIBUTION_PAGE_TYPE_TREE_NODE = 0;
  public static final int REPORT_DISTRIBUTION_PAGE_TYPE_ELEMENT_ITEM = 1;
  /**
   * Defaults to tree node, so a new page compares by its tree node until setElementItem is called.
   */
  private int type = REPORT_DISTRIBUTION_PAGE_TYPE_TREE_NODE;
  private TreeNode treeNode = TreeNode.getPlaceHolder();
  private ElementItem elementItem = ElementItem.getPlaceHolder();
  /**
   * Read by ReportDistribution.getPagesForTarget through contains, so membership follows the
   * targets' equals.
   */
  private Vector<ReportDistributionTarget> pageTargets = new Vector<ReportDistributionTarget>(); 
  private int         seqNo = 0;
  
  
  public ReportDistributionPage (ReportDistribution vReportDistribution) {
    this.reportDistribution = vReportDistribution;
  }

  
  //--------------------------------------------------------
  // Virtual function implementations
  //--------------------------------------------------------

  public boolean equals (Object o) {
    return (this.compareTo(o) == 0);
  }
  /**
   * A non-page argument gives -1. Within the same distribution, the result is the difference of
   * the type codes, so a tree-node page (type 0) sorts before an element-item page (type 1). With
   * equal types, only the live subject is compared and the other field is ignored.
   */
  public int compareTo (Object o) {
    if (!(o instanceof ReportDistributionPage)) {
      return -1;
    }
    ReportDistributionPage in = (ReportDistributionPage) o;
    int i = this.getReportDistribution ().compareTo(in.getReportDistribution ());
    if (i != 0) {
      return i;
    }
    if (this.getType () != in.getType ()) {
      return this.getType () - in.getType ();
    }
    
    if (this.getType () == REPORT_DISTRIBUTION_PAGE_TYPE_ELEMENT_ITEM) {
      return this.getElementItem ().compareTo(in.getElementItem ());
    }
    else {
      return this.getTreeNode ().compareTo (in.getTreeNode ());
    }
  }
  public String  toXML ()  { return ""; } 
  public boolean fromXML (String sXML) { return false; }


  //--------------------------------------------------------
  // Properties
  //--------------------------------------------------------
  
  public ReportDistribution getReportDistribution () {
    return this.reportDistribution;
  }
  public int getType () {
    return this.type;
  }
  /**
   * Changing only the type keeps both stored subjects but makes compareTo read the other one.
   */
  public void setType (int type) {
    this.type = type;
  }
  public TreeNode getTreeNode () {
    return this.treeNode;
  }
  public void setTreeNode (TreeNode treeNode) {
    this.treeNode = treeNode;
    // Any previously set element item stays stored but is no longer compared.
    this.setType (REPORT_DISTRIBUTION_PAGE_TYPE_TREE_NODE);
  }
  public ElementItem getElementItem () {
    return this.elementItem;
  }
  public void setElementItem (ElementItem elementItem) {
    this.elementItem = elementItem;
    this.setType (REPORT_DISTRIBUTION_PAGE_TYPE_ELEMENT_ITEM);
  }
  public Vector<ReportDistributionTarget> getPageTargets () {
    return this.pageTargets;
  }
  public void setPageTargets (Vector<ReportDistributionTarget> pageTargets) {
    this.pageTargets = pageTargets;
  }
  
  public int getSeqNo () {
    return this.seqNo;
  }
  public void setSeqNo (int seqNo) {
    this.seqNo = seqNo;
  }
}
