/*
 * Holds one report page's selection settings and run-time values. selectionType picks one of three
 * modes: items of an element, items of a related element (shown with a base element), or nodes of
 * a tree. Each mode has a static selection vector and a run-time selection vector, and
 * setRunTimeFromStaticSelections copies the first into the second for the active mode only. Most
 * setters that change what could be selected clear selectionItemsLoaded so a caller knows to
 * reload. clone gives a copy detached from its page, with empty selection vectors and separate
 * copies of the model objects.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.ViewReportSelection;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * Serializable and Cloneable both apply, so every field type stored here must itself be
 * serializable for the object to serialize.
 */
public class ReportPageSelection implements Serializable, XMLConvert, ViewReportSelection, Cloneable
{
	/**
	 * Fixed version id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * Owning page; getEffectiveRunTimeClassColumn follows it to the report definition, and clone
	 * sets it to null on the copy.
	 */
	private ReportPage reportPage;

	private boolean runTimeSelection = true;
	
	// Have Selection Items been loaded;
	private boolean selectionItemsLoaded = false;
	
	// Selection Type for element, relatedElement/baseElement tree and tree/treeElement
	public static final int REPORT_SELECTION_TYPE_ELEMENT = 0;
	public static final int REPORT_SELECTION_TYPE_RELATED_ELEMENT = 1;
	public static final int REPORT_SELECTION_TYPE_TREE = 2;
	public static final int REPORT_SELECTION_TYPE_NONE = 3;
	/**
	 * Starts in element mode; setSelectionType clears selectionItemsLoaded whenever the mode
	 * changes.
	 */
	private int selectionType = REPORT_SELECTION_TYPE_ELEMENT;

	/**
	 * Starts as an Element built from an empty string rather than null, so clone and
	 * setRunTimeFromStaticSelections can dereference it on a fresh instance.
	 */
	private Element element = new Element("");
	private boolean limitElementRange = false;
	/**
	 * Ranges go with limitElementRange; replacing the vector clears the loaded flag, but editing
	 * the returned vector in place does not.
	 */
	private Vector<Range> elementRanges = new Vector<Range>();
	
	// run time selections are filled from the static selections when empty
	private Vector<ElementItem> runTimeElementItemSelections = new Vector<ElementItem>();
	/**
	 * Source for runTimeElementItemSelections, copied across only while the run-time vector is
	 * empty.
	 */
	private Vector<ElementItem> staticElementItemSelections = new Vector<ElementItem>();
	
	private Element baseElement = new Element("");

	private Element relatedElement = new Element("");

	private Vector<ElementItem> runTimeRelatedElementItemSelections = new Vector<ElementItem>();
	/**
	 * Source for runTimeRelatedElementItemSelections under the same empty-only rule.
	 */
	private Vector<ElementItem> staticElementRelatedItemSelections = new Vector<ElementItem>();
	
	/**
	 * Values for initialExpandState; the default is REPORT_TREE_SELECTION_EXPAND_TOP_LEVEL.
	 */
	public static final int REPORT_TREE_SELECTION_EXPAND_ALL = 0;
	public static final int REPORT_TREE_SELECTION_EXPAND_NODES = 1;
	public static final int REPORT_TREE_SELECTION_EXPAND_TOP_LEVEL = 2;
	
	private Element treeElement = new Element("");
	private Tree tree = new Tree("");
	private boolean showOnlyNodes = false;
	private boolean showOnlyViewableNodes = false;
	private boolean showOneLevelOnly = false; // if true only show one Node level
	/**
	 * getTree() works here only because field initialisers run in declaration order and tree is
	 * assigned above, so this level starts on that same Tree instance; setTree later does not
	 * change it.
	 */
	private TreeLevel showTreeLevelOnly = new TreeLevel(getTree(), 0);
	private boolean allowSelectionsBelowLevelOnly = false;
	/**
	 * Unlike showTreeLevelOnly, this level is built on its own new empty Tree.
	 */
	private TreeLevel allowSelectionBelowLevel = new TreeLevel(new Tree(""), 0);

	private int initialExpandState = REPORT_TREE_SELECTION_EXPAND_TOP_LEVEL;
	
	/**
	 * Filled from staticTreeNodeSelections when empty; its setter, unlike the element item
	 * setters, clears the loaded flag.
	 */
	private Vector<TreeNode> runTimeTreeNodeSelections = new Vector<TreeNode>();
	private Vector<TreeNode> staticTreeNodeSelections = new Vector<TreeNode>();
	
	private Version runTimeVersion = new Version("");
	private Year runTimeYear = new Year("0000");
	
	/**
	 * Placeholder class column on an empty outline, replaced by a setter before real use.
	 */
	private ClassColumn runTimeClassColumn = new ClassColumn(new ClassOutline(""), "", 0);
	
	private ViewColumn runTimeViewColumn = new ViewColumn(new View("",""));
	
	/**
	 * Set to the construction time; clone does not replace it, so a copy shares this same Date
	 * object.
	 */
	private Date runTimeDate = new Date();
	
	private boolean autoPrint = false;
	private boolean autoDistribute = false;
	private boolean autoStore = false;
	/**
	 * Stays null until getTargetUser creates one on first read.
	 */
	private User targetUser;
	private boolean overwritePrevStoredData = true;
	
	public ReportPageSelection(ReportPage reportPage)
	{
		// Only the page is set; every other field keeps its initialiser value.
		this.setReportPage(reportPage);
	}
	
	@Override
	public ReportPageSelection clone() throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly; the lines below replace the shared references,
		// while elementRanges, runTimeYear, runTimeDate and targetUser stay shared with this
		// instance.
		ReportPageSelection reportPageSelection = (ReportPageSelection) super.clone();
		// The copy belongs to no page, so setReportPage must be called before
		// getEffectiveRunTimeClassColumn is used on it.
		reportPageSelection.setReportPage(null);

		// These setters also clear selectionItemsLoaded, so the copy always starts unloaded even
		// when this instance was loaded.
		reportPageSelection.setElement(this.getElement().cloneStripped());
		// Selections are not carried over: the copy starts with empty run-time and static vectors
		// for every mode.
		reportPageSelection.setRunTimeElementItemSelections(new Vector<ElementItem>());
		reportPageSelection.setStaticElementItemSelections(new Vector<ElementItem>());
		
		reportPageSelection.setBaseElement(this.getBaseElement().cloneStripped());
		reportPageSelection.setRelatedElement(this.getRelatedElement().cloneStripped());
		reportPageSelection.setRunTimeRelatedElementItemSelections(new Vector<ElementItem>());
		reportPageSelection.setStaticElementRelatedItemSelections(new Vector<ElementItem>());
		
		reportPageSelection.setTree(this.getTree().cloneStripped());
		reportPageSelection.setTreeElement(this.getTreeElement().cloneStripped());
		// TreeLevel objects are cloned rather than shared, so level changes on the copy do not
		// reach this instance.
		reportPageSelection.setShowTreeLevelOnly(this.getShowTreeLevelOnly().clone());
		reportPageSelection.setAllowSelectionBelowLevel(this.getAllowSelectionBelowLevel().clone());
		reportPageSelection.setRunTimeTreeNodeSelections(new Vector<TreeNode>());
		reportPageSelection.setStaticTreeNodeSelections(new Vector<TreeNode>());

		reportPageSelection.setRunTimeVersion(this.getRunTimeVersion().cloneStripped());
		
		// The class column is copied onto a separately stripped copy of its own class outline
		// instead of the original outline.
		reportPageSelection.setRunTimeClassColumn(this.getRunTimeClassColumn().cloneStripped(this.getRunTimeClassColumn().getClassOutline().cloneStripped()));
		
		// Deep copy ClassOutline and View
		ClassOutline co = this.getRunTimeViewColumn().getView().getClassOutline().cloneStripped();
		View view = new View(co,this.getRunTimeViewColumn().getView().getViewId());
		reportPageSelection.setRunTimeViewColumn(this.getRunTimeViewColumn().clone(view));
		
		return reportPageSelection;
	}
	
	@Override
	public String toXML()
	{
		return "";
	}

	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}

	public ReportPage getReportPage()
	{
		return reportPage;
	}

	public void setReportPage(ReportPage reportPage)
	{
		this.reportPage = reportPage;
	}

	public boolean isRunTimeSelection()
	{
		return runTimeSelection;
	}

	public void setRunTimeSelection(boolean runTimeSelection)
	{
		this.runTimeSelection = runTimeSelection;
	}
	
	/**
	 * @return the selectionType
	 */
	@Override
	public int getSelectionType() {
		return selectionType;
	}

	/**
	 * @param selectionType the selectionType to set
	 */
	@Override
	public void setSelectionType(int selectionType) {
		this.selectionType = selectionType;
		// A new mode means a different set of items, so the loaded flag is cleared.
		setSelectionItemsLoaded(false);
	}

	@Override
	public Element getElement() {
		return element;
	}

	@Override
	public void setElement(Element element) {
		this.element = element;
		setSelectionItemsLoaded(false);
	}

	@Override
	public boolean isLimitElementRange()
	{
		return limitElementRange;
	}
	
	@Override
	public void setLimitElementRange(boolean limitElementRange)
	{
		this.limitElementRange = limitElementRange;
		setSelectionItemsLoaded(false);
	}

	@Override
	public Vector<Range> getElementRanges()
	{
		// Returns the live vector; callers that add ranges to it must clear selectionItemsLoaded
		// themselves.
		return elementRanges;
	}

	@Override
	public void setElementRanges(Vector<Range> elementRanges)
	{
		this.elementRanges = elementRanges;
		setSelectionItemsLoaded(false);
	}

	public Vector<ElementItem> getRunTimeElementItemSelections() {
		// Live vector; setRunTimeFromStaticSelections appends to it directly.
		return runTimeElementItemSelections;
	}

	public void setRunTimeElementItemSelections(Vector<ElementItem> runTimeElementItemSelections) {
		// Unlike most setters here, this one leaves selectionItemsLoaded unchanged.
		this.runTimeElementItemSelections = runTimeElementItemSelections;
	}

	public Vector<ElementItem> getStaticElementItemSelections() {
		return staticElementItemSelections;
	}

	public void setStaticElementItemSelections(Vector<ElementItem> staticElementItemSelections) {
		this.staticElementItemSelections = staticElementItemSelections;
	}

	@Override
	public Element getBaseElement() {
		return baseElement;
	}

	@Override
	public void setBaseElement(Element baseElement) {
		this.baseElement = baseElement;
		setSelectionItemsLoaded(false);
	}

	@Override
	public Element getRelatedElement() {
		return relatedElement;
	}

	@Override
	public void setRelatedElement(Element relatedElement) {
		this.relatedElement = relatedElement;
		setSelectionItemsLoaded(false);
	}

	public Vector<ElementItem> getRunTimeRelatedElementItemSelections() {
		return runTimeRelatedElementItemSelections;
	}

	public void setRunTimeRelatedElementItemSelections(Vector<ElementItem> runTimeRelatedElementItemSelections) {
		this.runTimeRelatedElementItemSelections = runTimeRelatedElementItemSelections;
	}

	public Vector<ElementItem> getStaticElementRelatedItemSelections() {
		return staticElementRelatedItemSelections;
	}

	public void setStaticElementRelatedItemSelections(Vector<ElementItem> staticElementRelatedItemSelections) {
		this.staticElementRelatedItemSelections = staticElementRelatedItemSelections;
	}

	/**
	 * @return the treeElement
	 */
	@Override
	public Element getTreeElement() {
		return treeElement;
	}

	/**
	 * @param treeElement the treeElement to set
	 */
	@Override
	public void setTreeElement(Element treeElement) {
		this.treeElement = treeElement;
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the tree
	 */
	@Override
	public Tree getTree() {
		return tree;
	}

	/**
	 * @param tree the tree to set
	 */
	@Override
	public void setTree(Tree tree) {
		this.tree = tree;
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the showOnlyNodes
	 */
	@Override
	public boolean isShowOnlyNodes() {
		return showOnlyNodes;
	}

	/**
	 * @param showOnlyNodes the showOnlyNodes to set
	 */
	@Override
	public void setShowOnlyNodes(boolean showOnlyNodes) {
		this.showOnlyNodes = showOnlyNodes;
		setSelectionItemsLoaded(false);
	}

	
	/**
	 * @return the showOnlyViewableNodes
	 */
	@Override
	public boolean isShowOnlyViewableNodes() {
		return showOnlyViewableNodes;
	}

	/**
	 * @param showOnlyViewableNodes the showOnlyViewableNodes to set
	 */
	@Override
	public void setShowOnlyViewableNodes(boolean showOnlyViewableNodes) {
		this.showOnlyViewableNodes = showOnlyViewableNodes;
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the showOneLevelOnly
	 */
	@Override
	public boolean isShowOneLevelOnly() {
		return showOneLevelOnly;
	}

	/**
	 * @param showOneLevelOnly the showOneLevelOnly to set
	 */
	@Override
	public void setShowOneLevelOnly(boolean showOneLevelOnly) {
		this.showOneLevelOnly = showOneLevelOnly;
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the showTreeLevelOnly
	 */
	@Override
	public TreeLevel getShowTreeLevelOnly() {
		return showTreeLevelOnly;
	}

	/**
	 * @param showTreeLevelOnly the showTreeLevelOnly to set
	 */
	@Override
	public void setShowTreeLevelOnly(TreeLevel showTreeLevelOnly) {
		this.showTreeLevelOnly = showTreeLevelOnly;
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the allowSelectionsBelowLevelOnly
	 */
	@Override
	public boolean isAllowSelectionsBelowLevelOnly() {
		return allowSelectionsBelowLevelOnly;
	}

	/**
	 * @param allowSelectionsBelowLevelOnly the allowSelectionsBelowLevelOnly to set
	 */
	@Override
	public void setAllowSelectionsBelowLevelOnly(boolean allowSelectionsBelowLevelOnly) {
		this.allowSelectionsBelowLevelOnly = allowSelectionsBelowLevelOnly;
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the allowSelectionBelowLevel
	 */
	@Override
	public TreeLevel getAllowSelectionBelowLevel() {
		return allowSelectionBelowLevel;
	}

	/**
	 * @param allowSelectionBelowLevel the allowSelectionBelowLevel to set
	 */
	@Override
	public void setAllowSelectionBelowLevel(TreeLevel allowSelectionBelowLevel) {
		this.allowSelectionBelowLevel = allowSelectionBelowLevel;
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the initialExpandState
	 */
	@Override
	public int getInitialExpandState() {
		return initialExpandState;
	}

	/**
	 * @param initialExpandState the initialExpandState to set
	 */
	@Override
	public void setInitialExpandState(int initialExpandState) {
		this.initialExpandState = initialExpandState;
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the runTimeTreeNodeSelections
	 */
	public Vector<TreeNode> getRunTimeTreeNodeSelections() {
		return runTimeTreeNodeSelections;
	}

	/**
	 * @param runTimeTreeNodeSelections the runTimeTreeNodeSelections to set
	 */
	public void setRunTimeTreeNodeSelections(Vector<TreeNode> runTimeTreeNodeSelections) {
		this.runTimeTreeNodeSelections = runTimeTreeNodeSelections;
		// Replacing run-time tree selections clears the loaded flag, which the element and related
		// item setters do not do.
		setSelectionItemsLoaded(false);
	}

	/**
	 * @return the staticTreeNodeSelections
	 */
	public Vector<TreeNode> getStaticTreeNodeSelections() {
		return staticTreeNodeSelections;
	}

	/**
	 * @param staticTreeNodeSelections the staticTreeNodeSelections to set
	 */
	public void setStaticTreeNodeSelections(Vector<TreeNode> staticTreeNodeSelections) {
		this.staticTreeNodeSelections = staticTreeNodeSelections;
	}

	
	/**
	 * @return the runTimeVersion
	 */
	public Version getRunTimeVersion() {
		return runTimeVersion;
	}

	/**
	 * @param runTimeVersion the runTimeVersion to set
	 */
	public void setRunTimeVersion(Version runTimeVersion) {
		this.runTimeVersion = runTimeVersion;
	}

	/**
	 * @return the runTimeYear
	 */
	public Year getRunTimeYear() {
		return runTimeYear;
	}

	/**
	 * @param runTimeYear the runTimeYear to set
	 */
	public void setRunTimeYear(Year runTimeYear) {
		this.runTimeYear = runTimeYear;
	}

	/**
	 * @return the runTimeClassColumn
	 */
	public ClassColumn getRunTimeClassColumn() {
		return runTimeClassColumn;
	}

	// class column of the run time view column unless the report columns are class sourced
	public ClassColumn getEffectiveRunTimeClassColumn()
	{
		// Throws NullPointerException when reportPage is null, for example on a fresh clone.
		ReportDefinition reportDefinition = this.getReportPage().getReportDefinition();
		// Source type 0 returns the stored class column; any other value returns the class column
		// of the stored view column, e.g. type 1 gives getRunTimeViewColumn().getClassColumn().
		if (reportDefinition.getReportControl().getColumnSourceType() == 0)
		{
			return this.getRunTimeClassColumn();
		}
		else
		{
			ViewColumn viewColumn = this.getRunTimeViewColumn();
			return viewColumn.getClassColumn();
		}
	}
	
	/**
	 * @param runTimeClassColumn the runTimeClassColumn to set
	 */
	public void setRunTimeClassColumn(ClassColumn runTimeClassColumn) {
		this.runTimeClassColumn = runTimeClassColumn;
	}

	public boolean isSelectionItemsLoaded() {
		return selectionItemsLoaded;
	}

	public void setSelectionItemsLoaded(boolean selectionItemsLoaded) {
		// Plain flag; cleared by many setters and set true only by whoever loads the items.
		this.selectionItemsLoaded = selectionItemsLoaded;
	}

	/**
	 * @return the runTimeViewColumn
	 */
	public ViewColumn getRunTimeViewColumn() {
		return runTimeViewColumn;
	}

	/**
	 * @param runTimeViewColumn the runTimeViewColumn to set
	 */
	public void setRunTimeViewColumn(ViewColumn runTimeViewColumn) {
		this.runTimeViewColumn = runTimeViewColumn;
	}

	public Date getRunTimeDate() {
		return runTimeDate;
	}

	public void setRunTimeDate(Date runTimeDate) {
		this.runTimeDate = runTimeDate;
	}

	/**
	 * @return the autoPrint
	 */
	public boolean isAutoPrint() {
		return autoPrint;
	}

	/**
	 * @param autoPrint the autoPrint to set
	 */
	public void setAutoPrint(boolean autoPrint) {
		this.autoPrint = autoPrint;
	}

	/**
	 * @return the autoDistribute
	 */
	public boolean isAutoDistribute() {
		return autoDistribute;
	}

	/**
	 * @param autoDistribute the autoDistribute to set
	 */
	public void setAutoDistribute(boolean autoDistribute) {
		this.autoDistribute = autoDistribute;
	}

	/**
	 * @return the autoStore
	 */
	public boolean isAutoStore() {
		return autoStore;
	}

	/**
	 * @param autoStore the autoStore to set
	 */
	public void setAutoStore(boolean autoStore) {
		this.autoStore = autoStore;
	}

	/**
	 * @return the targetUser
	 */
	public User getTargetUser() {
		// Lazy creation: after setTargetUser(null) the next read returns a new default User, so
		// this getter never returns null.
		if (targetUser == null)
		{
			targetUser = new User();
		}
		return targetUser;
	}

	/**
	 * @param targetUser the targetUser to set
	 */
	public void setTargetUser(User targetUser) {
		this.targetUser = targetUser;
	}

	public boolean isOverwritePrevStoredData() {
		return overwritePrevStoredData;
	}

	public void setOverwritePrevStoredData(boolean overwritePrevStoredData) {
		this.overwritePrevStoredData = overwritePrevStoredData;
	}

	/**
	 * Seeds run-time selections from static ones for the current selectionType only; calling it
	 * again does nothing once the run-time vector has items.
	 */
	public void setRunTimeFromStaticSelections()
	{
		// REPORT_SELECTION_TYPE_NONE and any unknown type fall to default and change nothing.
		switch (selectionType)
		{
		case REPORT_SELECTION_TYPE_ELEMENT:
			// Existing run-time choices are kept as they are; static items are not merged into a
			// non-empty vector.
			if (getRunTimeElementItemSelections().isEmpty())
			{
				for (ElementItem elementItem : getStaticElementItemSelections())
				{
					// prefer the element's own ElementItem instance when present
					int i = getElement().getElementItems().indexOf(elementItem);
					if (i>=0)
					{
						getRunTimeElementItemSelections().add(getElement().getElementItems().get(i));
					}
					else
					{
						// An item the element no longer lists is still added, as the static
						// instance itself.
						getRunTimeElementItemSelections().add(elementItem);
					}
				}
			}
			break;
		case REPORT_SELECTION_TYPE_RELATED_ELEMENT:
			// Checks the related vectors only; the base element plays no part here.
			if (getRunTimeRelatedElementItemSelections().isEmpty())
			{
				for (ElementItem elementItem : getStaticElementRelatedItemSelections())
				{
					// prefer the related element's own ElementItem instance when present
					int i = getRelatedElement().getElementItems().indexOf(elementItem);
					if (i>=0)
					{
						getRunTimeRelatedElementItemSelections().add(getRelatedElement().getElementItems().get(i));
					}
					else
					{
						getRunTimeRelatedElementItemSelections().add(elementItem);
					}
				}
			}
			break;
		case REPORT_SELECTION_TYPE_TREE:
			if (getRunTimeTreeNodeSelections().isEmpty())
			{
				for (TreeNode treeNode : getStaticTreeNodeSelections())
				{
					// prefer the tree's own TreeNode instance when present
					int i = getTree().getNodes().indexOf(treeNode);
					if (i>=0)
					{
						// Adding in place does not call the setter, so selectionItemsLoaded is not
						// cleared by this method.
						getRunTimeTreeNodeSelections().add(getTree().getNodes().get(i));
					}
					else
					{
						getRunTimeTreeNodeSelections().add(treeNode);
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
