/*
 * Holds the selection settings of one View: a mode chosen from three (a plain element, a base
 * element with a related element, or a tree), the state each mode needs, and the chosen version
 * and year. The constructor takes its defaults from the view's class outline through
 * setClassOutline, which clone(View) runs again when the copy moves to a view with a different
 * outline. getSelectionElement reads the mode to decide which of the three element fields is the
 * one in effect. The selected-item getters fill their field with a placeholder the first time they
 * find it null, so callers never get null back from them.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.ViewReportSelection;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class ViewSelection implements Serializable,
                                                     XMLConvert,
                                                     Comparable,
                                                     Cloneable,
          ViewReportSelection {
  private static final long serialVersionUID = 50000L;

    private View view;
    
    /**
     * Mode values kept in selectionType; getSelectionElement maps each to its element field and
     * treats any other number like the element mode.
     */
    public static final int VIEW_SELECTION_TYPE_ELEMENT         = 0;
    public static final int VIEW_SELECTION_TYPE_RELATED_ELEMENT = 1;
    public static final int VIEW_SELECTION_TYPE_TREE            = 2;
    private int selectionType                                   = VIEW_SELECTION_TYPE_ELEMENT;

    private Element element                                     = new Element("");
    private boolean limitElementRange                           = false;
    private Vector<Range> elementRanges                                  = new Vector<Range>();
    private ElementItem selectedElementItem;

    private Element baseElement                                 = new Element("");
    private Element relatedElement                              = new Element("");
    private ElementItem selectedRelatedElementItem;

    /**
     * Values for initialExpandState, which starts at the top-level setting.
     */
    public static final int VIEW_SELECTION_EXPAND_ALL       = 0;
    public static final int VIEW_SELECTION_EXPAND_NODES     = 1;
    public static final int VIEW_SELECTION_EXPAND_TOP_LEVEL = 2;
    private Element treeElement                                 = new Element("");
    private Tree tree                                           = new Tree("");
    private boolean showOnlyNodes                               = false;
    private boolean showOnlyViewableNodes                       = false;
    private boolean showOneLevelOnly                            = false;
    /**
     * Field initializers run in the order written, so tree is already set here and on the next
     * line; moving these two lines above tree would build both levels from a null tree.
     */
    private TreeLevel showTreeLevelOnly                         = new TreeLevel(tree,0);
    private boolean allowSelectionsBelowLevelOnly               = false;
    private TreeLevel allowSelectionBelowLevel                  = new TreeLevel(getTree(),0);
    private int initialExpandState                              = VIEW_SELECTION_EXPAND_TOP_LEVEL;
    /**
     * These three selected fields start null and are filled on first read by their getters.
     */
    private TreeNode selectedTreeNode;

    private Version selectedVersion;

    private Year selectedYear;

  /**
   * The view is read at once for its class outline, so a null view throws NullPointerException
   * here.
   */
  public ViewSelection(View view) {
        this.view = view;
        setClassOutline(view.getClassOutline());
    }

    /**
     * Seeds the defaults from the first class key of the outline. A null outline, or one with no
     * class keys, changes nothing. Otherwise element, baseElement and treeElement all become that
     * key's element. relatedElement takes the element's first element relationship and tree its
     * first tree relationship, and each keeps its previous value when that list is empty. Both
     * tree-level fields take the first level of the new tree only when it has levels; otherwise
     * they keep their previous values. Selected items, ranges and flags are not touched.
     */
    public void setClassOutline(ClassOutline co) {
        if (co == null) {return;}
        if (co.getClassKeys().size() > 0) {
            Element firstElement = co.getClassKeys().elementAt(0).getElement();
            element = firstElement;
            baseElement = firstElement;
            treeElement = firstElement;
            if (baseElement.getElementRelationships().size() > 0) {
                relatedElement = baseElement.getElementRelationships().elementAt(0);
            }
            if (baseElement.getTreeRelationships().size() > 0) {
                tree = baseElement.getTreeRelationships().elementAt(0);
                if (tree.getLevels().size() > 0) {
                    showTreeLevelOnly = tree.getLevels().elementAt(0);
                    allowSelectionBelowLevel = tree.getLevels().elementAt(0);
                }
            }
        }
    }


    public String toXML() {
          return("");
    }

    public String toString() {
          return("");
    }

    public boolean fromXML(String xml) {
          return(false);
    }


    public int getSelectionType() {
        return selectionType;
    }
    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

  public Tree getTree() {
        return tree;
    }
    public void setTree(Tree tree) {
        this.tree = tree;
    }
    public Element getTreeElement() {
        return treeElement;
    }
    public void setTreeElement(Element treeElement) {
        this.treeElement = treeElement;
    }    
    
    public boolean isShowOnlyViewableNodes() {
        return showOnlyViewableNodes;
    }
    public void setShowOnlyViewableNodes(boolean showOnlyViewableNodes) {
        this.showOnlyViewableNodes = showOnlyViewableNodes;
    }
    /**
     * Answers false whenever no level is set, whatever the stored flag says, so callers need no
     * null check on the level before using it.
     */
    public boolean isShowOneLevelOnly() {
      if (showTreeLevelOnly==null) return (false); //No tree level is defined for the class
      return showOneLevelOnly;
    }
    public void setShowOneLevelOnly(boolean showOneLevelOnly) {
        this.showOneLevelOnly = showOneLevelOnly;
    }

    
    public int getInitialExpandState() {
        return initialExpandState;
    }
    public void setInitialExpandState(int initialExpandState) {
        this.initialExpandState = initialExpandState;
    }   
    public Element getElement() {
        return element;
    }
    public void setElement(Element element) {
        this.element = element;
    }
    public boolean isLimitElementRange() {
        return limitElementRange;
    }
    public void setLimitElementRange(boolean limitElementRange) {
        this.limitElementRange = limitElementRange;
    }
    public Vector<Range> getElementRanges() {
        return elementRanges;
    }
    public void setElementRanges(Vector<Range> elementRanges) {
        this.elementRanges = elementRanges;
    }
    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort leaves selections in
     * their current order.
     */
    public int compareTo(Object o) {
          return(0);
    }

    public Element getRelatedElement() {
        return relatedElement;
    }
    public void setRelatedElement(Element relatedElement) {
        this.relatedElement = relatedElement;
    }
    
    public Element getBaseElement() {
        return baseElement;
    }
    public void setBaseElement(Element baseElement) {
        this.baseElement = baseElement;
    }  
    
    public TreeLevel getShowTreeLevelOnly() {
        return showTreeLevelOnly;
    }
    public void setShowTreeLevelOnly(TreeLevel showTreeLevelOnly) {
        this.showTreeLevelOnly = showTreeLevelOnly;
    }
    public boolean isAllowSelectionsBelowLevelOnly() {
        return allowSelectionsBelowLevelOnly;
    }
    public void setAllowSelectionsBelowLevelOnly(
            boolean allowSelectionsBelowLevelOnly) {
        this.allowSelectionsBelowLevelOnly = allowSelectionsBelowLevelOnly;
    }
    public TreeLevel getAllowSelectionBelowLevel() {
        return allowSelectionBelowLevel;
    }
    public void setAllowSelectionBelowLevel(TreeLevel allowSelectionBelowLevel) {
        this.allowSelectionBelowLevel = allowSelectionBelowLevel;
    } 
    
    
    public boolean isShowOnlyNodes() {
        return showOnlyNodes;
    }
    public void setShowOnlyNodes(boolean showOnlyNodes) {
        this.showOnlyNodes = showOnlyNodes;
    } 


  public View getView() {
        return view;
    }
    public void setView(View view) {
        this.view = view;
    }
    /**
     * Object.clone gives a shallow copy, so the elements, tree, levels and selected items stay
     * shared with this selection. Only the element ranges are deep-copied below, so editing a
     * range on the copy leaves this one unchanged. vw must not be null, because its outline is
     * read.
     */
    public ViewSelection clone(View vw) throws CloneNotSupportedException {
      ViewSelection vs = (ViewSelection) clone();
      vs.setView(vw);
      // getView() still returns this object's own view here, because only the copy's view was
      // replaced. The defaults are reset only when the two outlines are not equal, so a copy made
      // for a view with the same outline keeps its current elements and tree.
      if (!vw.getClassOutline().equals(getView().getClassOutline())) {
              vs.setClassOutline(vw.getClassOutline());
      }
  
      // A new Vector is built so the copy does not share the list object, and each Range is cloned
      // so it does not share the entries either.
      java.util.Vector<Range> vg = new java.util.Vector<Range>();
      for (Range r : getElementRanges()) {
        vg.addElement(r.clone());
      }
      vs.setElementRanges(vg);
      return(vs);
    }


  /**
   * The placeholder is stored in the field, so later calls return the same object until a setter
   * replaces it.
   */
  public ElementItem getSelectedElementItem() {
        if (selectedElementItem == null) {
                selectedElementItem = new ElementItem(new Element(""), "");        }
        return selectedElementItem;
    }

    public void setSelectedElementItem(ElementItem selectedElementItem) {
        this.selectedElementItem = selectedElementItem;
      }

    public ElementItem getSelectedRelatedElementItem() {
        if (selectedRelatedElementItem == null) {
                selectedRelatedElementItem = new ElementItem(new Element(""), "");        }
        return selectedRelatedElementItem;
    }

    public void setSelectedRelatedElementItem(
            ElementItem selectedRelatedElementItem) {
        this.selectedRelatedElementItem = selectedRelatedElementItem;
    }  

    /**
     * Same pattern as the element item: an empty tree and an empty element item form a placeholder
     * node, which is kept for later calls.
     */
    public TreeNode getSelectedTreeNode() {
        if (selectedTreeNode == null) {
                selectedTreeNode = new TreeNode(new Tree(""), new ElementItem(new com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element(""), ""));
              }
        return selectedTreeNode;
    }
    public void setSelectedTreeNode(TreeNode selectedTreeNode) {
        this.selectedTreeNode = selectedTreeNode;
    }    
    /**
     * The placeholder version is built from an empty name and stored.
     */
    public Version getSelectedVersion() {
        if (selectedVersion == null) {
                selectedVersion = new Version("");
              }
        return selectedVersion;
    }    
    public void setSelectedVersion(Version selectedVersion) {
        this.selectedVersion = selectedVersion;
    }        
    /**
     * The placeholder year is built from a fixed string and stored, so every later call returns
     * that same Year.
     */
    public Year getSelectedYear() {
        if (selectedYear == null) {
                selectedYear = new Year("9999");
              }
        return selectedYear;
    }    
    public void setSelectedYear(Year selectedYear) {
        this.selectedYear = selectedYear;
    }
  /**
   * Returns the element that drives the current mode: the base element for the related mode, since
   * the related element hangs off it, and the tree element for the tree mode. For example, with
   * selectionType set to 2 it returns treeElement.
   */
  public Element getSelectionElement() {
    switch (getSelectionType()) {
      case VIEW_SELECTION_TYPE_ELEMENT:
        return(getElement());
      case VIEW_SELECTION_TYPE_RELATED_ELEMENT:
        return(getBaseElement());
      case VIEW_SELECTION_TYPE_TREE:
        return(getTreeElement());
      default:        
        return(getElement());
    }
  }


}
