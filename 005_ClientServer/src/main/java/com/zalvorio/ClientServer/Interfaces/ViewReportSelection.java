package com.zalvorio.ClientServer.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;

import java.util.Vector;

public interface ViewReportSelection 
{
	// Constants
	public static final int SELECTION_TYPE_ELEMENT = 0;
	/**
	 * These values are passed to setSelectionType and tell how the tree selection is driven.
	 */
	public static final int SELECTION_TYPE_RELATED_ELEMENT = 1;
	public static final int SELECTION_TYPE_TREE = 2;
	public static final int SELECTION_TYPE_NONE = 3;

	// Properties specific to Selector
	public Tree 		getTree();
	/**
	 * The fields from here down to setShowOneLevelOnly apply to the Selector only.
	 */
	public void 		setTree(Tree d);
	
	/**
	 * When set, only this tree level is shown.
	 */
	public TreeLevel 	getShowTreeLevelOnly();		// Default null
	public void 		setShowTreeLevelOnly(TreeLevel sl);
	
	/**
	 * Selection is allowed below this level; isAllowSelectionsBelowLevelOnly says whether it is
	 * limited to that.
	 */
	public TreeLevel 	getAllowSelectionBelowLevel();	// Default null
	public void 		setAllowSelectionBelowLevel(TreeLevel sl);
	
	public boolean 		isAllowSelectionsBelowLevelOnly();	// Default false
	public void 		setAllowSelectionsBelowLevelOnly(boolean aslo);
	
	public boolean 		isShowOnlyNodes();					// Default false
	public void 		setShowOnlyNodes(boolean n);
	
	public boolean 		isShowOnlyViewableNodes();			// Default false
	public void 		setShowOnlyViewableNodes(boolean vn);
	
	/**
	 * A value of 0 means the tree starts collapsed.
	 */
	public int 			getInitialExpandState();			// Default 0 (Collapsed)
	public void 		setInitialExpandState(int x);
	
	public boolean 		isShowOneLevelOnly();				// Default false
	public void 		setShowOneLevelOnly(boolean b);
	
	// Properties generic to all Tree usages
	public int 			getSelectionType();					// Default is Tree
	/**
	 * Takes one of the SELECTION_TYPE constants above.
	 */
	public void 		setSelectionType(int x);			// Use constants defined in ViewReportSelection
	
	public Element 		getElement();						// Default is null								
	public void 		setElement(Element v);
	
	/**
	 * When true, the element ranges restrict which members can be chosen.
	 */
	public boolean 		isLimitElementRange();				// Default is false
	public void 		setLimitElementRange(boolean y);
	
	public Vector<Range> getElementRanges();					// Default is null		
	public void 		setElementRanges(Vector<Range> ez);
	
	public Element 		getTreeElement();					// Default is null
	public void 		setTreeElement(Element v);
	
	public Element 		getRelatedElement();				// Default is null
	public void 		setRelatedElement(Element v);
	
	/**
	 * This value is transient, so it is not kept when the object is serialized.
	 */
	public Element 		getBaseElement();			// Default is null, And is transient.
	public void 		setBaseElement(Element v);
}
