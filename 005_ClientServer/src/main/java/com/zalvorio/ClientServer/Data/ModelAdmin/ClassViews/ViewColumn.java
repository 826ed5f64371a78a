/*
 * Holds the settings of one column in a view: its type, three heading descriptor lines, number and
 * text formatting, and separate groups of fields for class, comparative, lookup, tree-relationship
 * and element-relationship columns. The constructor seeds many of these from the owning view's
 * class outline, and several getters substitute the first matching entry of that outline when a
 * field is null, blank or a placeholder. setColumnType resets the update and rollup flags, then
 * applies per-type defaults. doesClassColumnRollup caches its answers in a map that the rollup
 * tree and rollup node setters clear. A column can be moved through AWT data transfer under its
 * own DataFlavor, and clone(View) copies a column into another view.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.FormulaAdjustable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Equality and ordering depend only on the owning view and seqNo, so two columns of one view with
 * the same seqNo count as the same column even if every other field differs.
 */
public class ViewColumn implements Serializable, XMLConvert, Comparable, Cloneable, Transferable, FormulaAdjustable{
	private static final long serialVersionUID = 50000;
	/**
	 * The owning view. The constructor reads its class outline, equals and compareTo compare it,
	 * and getBaseElement and getLookupClass fall back to its outline.
	 */
	private View view;
	
	/**
	 * Column type codes stored in columnType. A new column starts as VIEW_COLUMN_TYPE_UNDEFINED,
	 * which the type predicates below never match.
	 */
	public static final int VIEW_COLUMN_TYPE_CLASS = 0;
	public static final int VIEW_COLUMN_TYPE_CALCULATED = 1;
	public static final int VIEW_COLUMN_TYPE_COMPARATIVE = 2;
	public static final int VIEW_COLUMN_TYPE_LOOKUP = 3;
	public static final int VIEW_COLUMN_TYPE_TREE_REL = 4;
	public static final int VIEW_COLUMN_TYPE_ELEMENT_REL = 5;
	public static final int VIEW_COLUMN_TYPE_UNDEFINED = 9;
	/**
	 * Position of the column within its view, and together with the view its whole identity for
	 * equals and compareTo.
	 */
	private int seqNo = 0;
	private String columnId = "";
	private int columnType = VIEW_COLUMN_TYPE_UNDEFINED;
	/**
	 * Three heading lines, indexed 0 to 2, that getColumnDescriptionForTable joins into the column
	 * heading.
	 */
	private ViewColumnDescriptor[] columnDescriptors;
	private boolean displayCurrencySymbol = false;
	private String currencySymbol = "$";
	private boolean currencySymbolFirstLineOnly = false;
	private boolean overrideClassDecimals = false;
	private int noDecimals = 0;
	private boolean overrideStandardFormatting = false;
	/**
	 * Starting font, background and foreground for a column; used as given unless replaced through
	 * setFontAndColor.
	 */
	private FontAndColor fontAndColor = new FontAndColor(
											ViewControl.DEFAULT_FONT,
											ViewControl.DEFAULT_NONUPDATEABLE_CELL_COLOR,
											Color.black
											); // defaults....
	private int columnWidth = 65;
	private boolean columnHideForBalance = false;
	private boolean columnHideForLine = false;
	/**
	 * These four flags start true and are set back to true by every change of column type; only
	 * the calculated type then turns the carry-forward and rollup flags off again.
	 */
	private boolean cfwdTotalsFromLineToBalance = true;
	private boolean rollupColumnAmts = true;
	private boolean updateableLineItem = true;
	private boolean updateableBalance = true;
	private boolean allowVerticalCellExpansionText = false;
	/**
	 * Holds a placeholder class column rather than null, so a new column always has an object to
	 * query.
	 */
	private ClassColumn classColumn = ClassColumn.placeHolderClassColumn;
	private String formula = "";
	// Comparative properties
	public static final int VIEW_COLUMN_COMPARATIVE_TYPE_FULL_YEAR = 0;
	public static final int VIEW_COLUMN_COMPARATIVE_TYPE_YTD = 1;
	public static final int VIEW_COLUMN_COMPARATIVE_TYPE_SPECIFIC_COLUMN = 2;
	public static final int VIEW_COLUMN_COMPARATIVE_TYPE_PERIOD_ROLLUP = 3;
	/**
	 * Picks which comparative mode applies; the other comp fields are read according to this mode,
	 * and only SPECIFIC_COLUMN makes the type predicates look at compClassColumn.
	 */
	private int comparativeType = VIEW_COLUMN_COMPARATIVE_TYPE_FULL_YEAR;
	private boolean compSameVersion = true;
	private Version compVersion = Version.placeHolderVersion;
	private boolean compSameYear = true;
	/**
	 * The comparative year offset starts at -1, while the lookup year offset starts at 0.
	 */
	private int compYearOffset = -1;
	private Year compYear = Year.placeHolderYear;
	private ClassColumn compClassColumn = ClassColumn.placeHolderClassColumn;
	private Tree compRollupTree = Tree.placeHolderTree;
	private TreeNode compRollupTreeNode = TreeNode.placeHolderTreeNode;
	/**
	 * Cache for doesClassColumnRollup, keyed by class column. Being a TreeMap, it finds keys
	 * through their natural ordering (compareTo), not equals.
	 */
	private TreeMap<ClassColumn,Boolean> classColumnsIncludedInRollups = new TreeMap<ClassColumn,Boolean>();
	// End comparative properties
	public static final int VIEW_COLUMN_LOOKUP_TYPE_FULL_KEY = 0;
	public static final int VIEW_COLUMN_LOOKUP_TYPE_SEGMENT = 1;
	public static final int VIEW_COLUMN_LOOKUP_BEST_MATCH = 2;
	private int lookupType = VIEW_COLUMN_LOOKUP_TYPE_FULL_KEY;
	private boolean lookupSameVersion = true;
	private Version lookupVersion = Version.placeHolderVersion;
	private ClassOutline lookupClass = ClassOutline.placeHolderClassOutline;
	private boolean lookupSameYear = true;
	private int lookupYearOffset = 0;
	private Year lookupYear = Year.placeHolderYear;
	private Element lookupElement = Element.placeHolderElement;
	private ClassColumn lookupClassColumn = ClassColumn.placeHolderClassColumn;
	public boolean lookupReverseNACredits = true;
	private Element treeElementRelationship = Element.placeHolderElement;
	private Tree relationshipTree = Tree.placeHolderTree;
	/**
	 * Starts true; it can be switched off with setLowestLevel, and relationshipTreeLevel holds the
	 * chosen TreeLevel.
	 */
	private boolean lowestLevel = true;
	private TreeLevel relationshipTreeLevel = TreeLevel.placeHolderTreeLevel;
	private Element baseElement = Element.placeHolderElement;
	private Element relatedElement = Element.placeHolderElement;
	public static final int REL_DISPLAY_DESC_ONLY = 0;
	public static final int REL_DISPLAY_ID_AND_DESC = 1;
	public static final int REL_DISPLAY_ID_ONLY = 2;
	/**
	 * One of the REL_DISPLAY_* codes; the default 0 equals REL_DISPLAY_DESC_ONLY.
	 */
	private int relationshipDisplayOption = 0;
	
	
	/**
	 * Built during class initialization, so the full constructor runs here against a fresh
	 * ClassOutline with an empty id and a View wrapping it.
	 */
	public static final ViewColumn placeHolderViewColumn = new ViewColumn(
																new View(
																		new ClassOutline(""),
																		""
																)
															);
	/**
	 * A flavor whose representation class is ViewColumn, so by the DataFlavor contract its MIME
	 * type is the serialized Java object type. All three Transferable methods below use this one
	 * static instance.
	 */
	public static DataFlavor dataFlavor = new DataFlavor(
			  ViewColumn.class,
				"ViewColumn"
	);
	
	
	/**
	 * Builds the three descriptors, then fills the comparative, lookup and relationship defaults
	 * from the view's class outline. A later setView does not repeat these steps.
	 */
	public ViewColumn(View view){
		this.view = view;
		columnDescriptors = new ViewColumnDescriptor[3];
		for(int i = 0; i <= 2; i++){
			// Each descriptor receives this column as its owner and its own index as seqNo, so
			// descriptor i always has seqNo i.
			columnDescriptors[i] = new ViewColumnDescriptor(this); 
			columnDescriptors[i].setSeqNo(i);
		} 
		// Collects distinct period rollup trees from the outline's class columns, skipping columns
		// that have no node, no tree, a blank tree id or a negative node id. Only the first tree
		// collected is kept. For example, columns A on tree T1, B with no node, C on T1 and D on
		// T2 give the list [T1, T2], and compRollupTree becomes T1.
		Vector<Tree> rollupTrees = new Vector<Tree>();
		for(ClassColumn cc:view.getClassOutline().getClassColumns()){
			TreeNode tn = cc.getPeriodRollupTreeNode();
			if(tn == null){continue;}
			if(tn.getTree() == null){continue;}
			if(tn.getTree().getTreeId().trim().length() == 0){continue;}
			if(tn.getNodeUniqueId() < 0){continue;}
			Tree tree = tn.getTree();
			// Vector.contains compares with equals, so two equal tree objects count as one.
			if(rollupTrees.contains(tree)){continue;}
			rollupTrees.addElement(tree);
		}
		if(rollupTrees.size() > 0){
			compRollupTree = rollupTrees.elementAt(0);
		}
		
		// The lookup defaults all start from the view's own class: its first class column, its
		// first version relationship, and below that the element of its first class key.
		lookupClass = view.getClassOutline();
		if(lookupClass.getClassColumns().size() > 0){
			lookupClassColumn = lookupClass.getClassColumns().elementAt(0);
		}
		if(lookupClass.getVersionRelationships().size() > 0){
			lookupVersion = lookupClass.getVersionRelationships().elementAt(0);
		}
		if(lookupClass.getClassKeys().size() > 0){
			// The first class key's element serves as the default for both the tree relationship
			// element and the lookup element, and that element's first tree relationship becomes
			// the default relationship tree.
			treeElementRelationship = lookupClass.getClassKeys().elementAt(0).getElement();
			lookupElement = lookupClass.getClassKeys().elementAt(0).getElement();
			if(treeElementRelationship.getTreeRelationships().size() > 0){
				relationshipTree = treeElementRelationship.getTreeRelationships().elementAt(0);
			}
		}
		if(lookupClass.getClassKeys().size() > 0){
			// The element relationship defaults come from the same first class key: baseElement is
			// its element, and relatedElement is that element's first element relationship, if
			// there is one.
			baseElement = lookupClass.getClassKeys().elementAt(0).getElement();
			if(baseElement.getElementRelationships().size() > 0){
				relatedElement = baseElement.getElementRelationships().elementAt(0);
			}
		}
	}
	@Override
	public boolean equals(Object o){
		// Any object that is not a ViewColumn, including null, is unequal. The view is compared
		// with View.equals before the sequence numbers.
		if(!(o instanceof ViewColumn)){return false;}
		ViewColumn in = (ViewColumn)o;
		if(!in.getView().equals(getView())){return false;} 
		if(getSeqNo() == in.getSeqNo()){
			return true;
		} else{
			return false;
		}
	}
	@Override
	public int compareTo(Object o){
		// A non-ViewColumn, or a column from a different view, always compares as -1, so the
		// ordering means something only among columns of one view. For example, seqNo 3 against
		// seqNo 5 gives -1.
		if(!(o instanceof ViewColumn)){return -1;}
		ViewColumn in = (ViewColumn)o;
		if(!in.getView().equals(getView())){return -1;} 
		if(getSeqNo() > in.getSeqNo()){
			return 1; 
		} else if(getSeqNo() < in.getSeqNo()){
			return -1;
		} else{
			return 0;
		}
	}
	@Override
	public String toString(){
		// Lists and trees that call toString show the column id.
		return getColumnId();
	}
	@Override
	public String toXML(){
		return "";
	}
	@Override
	public boolean fromXML(String xml){
		return false;
	}
	/**
	 * @return the columnId
	 */
	public String getColumnId(){
		return columnId;
	}
	/**
	 * @param columnId the columnId to set
	 */
	public void setColumnId(String columnId){
		this.columnId = columnId;
	}
	/**
	 * @return the columnType
	 */
	public int getColumnType(){
		return columnType;
	}
	/**
	 * @param columnType the columnType to set
	 */
	public void setColumnType(int columnType){
		// Selecting the type the column already has returns at once, so flags the user has edited
		// survive. Any real change resets the four flags below before the per-type defaults apply.
		if(this.columnType == columnType){return;}
		this.columnType = columnType;
		
		Vector<ClassColumn> v = view.getClassOutline().getClassColumns();
		cfwdTotalsFromLineToBalance = true;
		rollupColumnAmts = true;
		updateableBalance = true;
		updateableLineItem = true;
		// For example, changing from CALCULATED to LOOKUP sets carry-forward and rollup back to
		// true, because the lookup case adds nothing after the reset.
		switch(columnType){ // Defaults.
			case VIEW_COLUMN_TYPE_CLASS:
				// The first class column of the view's outline is filled in only when no class
				// column is set or its id trims to empty, so an existing choice is kept.
				if((v.size() > 0) && ((getClassColumn() == null) || (getClassColumn().getColumnId().trim().length() == 0))){
					setClassColumn(v.elementAt(0));
				}
				break;
			case VIEW_COLUMN_TYPE_CALCULATED:
				cfwdTotalsFromLineToBalance = false;
				rollupColumnAmts = false;
				break;
			case VIEW_COLUMN_TYPE_COMPARATIVE:
				// Same rule as for class columns, applied to the comparative class column instead.
				if((v.size() > 0) && ((getCompClassColumn() == null) || (getCompClassColumn().getColumnId().trim().length() == 0))){
					setCompClassColumn(v.elementAt(0));
				}
				break;
			case VIEW_COLUMN_TYPE_LOOKUP:
				break;
			case VIEW_COLUMN_TYPE_TREE_REL:
				break;
			case VIEW_COLUMN_TYPE_ELEMENT_REL:
				break;
			default: // do nothing
		}
	}
	/**
	 * @return the seqNo
	 */
	public int getSeqNo(){
		return seqNo;
	}
	/**
	 * @param seqNo the seqNo to set
	 */
	public void setSeqNo(int seqNo){
		this.seqNo = seqNo;
	}
	/**
	 * @return the column descriptor at index i
	 */
	public ViewColumnDescriptor getColumnDescriptor(int i){
		// There is no range check; columns built by the constructor or by clone(View) hold indexes
		// 0 to 2.
		return columnDescriptors[i];
	}
	/**
	 * @param columnDescriptors the columnDescriptors to set
	 */
	public void setColumnDescriptors(ViewColumnDescriptor[] columnDescriptors){
		// Stores the array reference as given and leaves the descriptors' own settings alone.
		// getColumnDescriptionForTable reads indexes 0 to 2, so the array needs at least three
		// entries.
		this.columnDescriptors = columnDescriptors;
	}
	/**
	 * @return the displayCurrencySymbol
	 */
	public boolean isDisplayCurrencySymbol(){
		return displayCurrencySymbol;
	}
	/**
	 * @param displayCurrencySymbol the displayCurrencySymbol to set
	 */
	public void setDisplayCurrencySymbol(boolean displayCurrencySymbol){
		this.displayCurrencySymbol = displayCurrencySymbol;
	}
	/**
	 * @return the currencySymbol
	 */
	public String getCurrencySymbol(){
		return currencySymbol;
	}
	/**
	 * @param currencySymbol the currencySymbol to set
	 */
	public void setCurrencySymbol(String currencySymbol){
		this.currencySymbol = currencySymbol;
	}
	/**
	 * @return the currencySymbolFirstLineOnly
	 */
	public boolean isCurrencySymbolFirstLineOnly(){
		return currencySymbolFirstLineOnly;
	}
	/**
	 * @param currencySymbolFirstLineOnly the currencySymbolFirstLineOnly to set
	 */
	public void setCurrencySymbolFirstLineOnly(boolean currencySymbolFirstLineOnly){
		this.currencySymbolFirstLineOnly = currencySymbolFirstLineOnly;
	}
	/**
	 * @return the overrideClassDecimals
	 */
	public boolean isOverrideClassDecimals(){
		return overrideClassDecimals;
	}
	/**
	 * @param overrideClassDecimals the overrideClassDecimals to set
	 */
	public void setOverrideClassDecimals(boolean overrideClassDecimals){
		this.overrideClassDecimals = overrideClassDecimals;
	}
	/**
	 * @return the noDecimals
	 */
	public int getNoDecimals(){
		return noDecimals;
	}
	/**
	 * @param noDecimals the noDecimals to set
	 */
	public void setNoDecimals(int noDecimals){
		this.noDecimals = noDecimals;
	}
	/**
	 * @return the allowVerticalCellExpansionText
	 */
	public boolean isAllowVerticalCellExpansionText(){
		return allowVerticalCellExpansionText;
	}
	/**
	 * @param allowVerticalCellExpansionText the allowVerticalCellExpansionText to set
	 */
	public void setAllowVerticalCellExpansionText(boolean allowVerticalCellExpansionText){
		this.allowVerticalCellExpansionText = allowVerticalCellExpansionText;
	}
	/**
	 * @return the updateableLineItem
	 */
	public boolean isUpdateableLineItem(){
		return updateableLineItem;
	}
	/**
	 * @param updateableLineItem the updateableLineItem to set
	 */
	public void setUpdateableLineItem(boolean updateableLineItem){
		this.updateableLineItem = updateableLineItem;
	}
	/**
	 * @return the updateableBalance
	 */
	public boolean isUpdateableBalance(){
		return updateableBalance;
	}
	/**
	 * @param updateableBalance the updateableBalance to set
	 */
	public void setUpdateableBalance(boolean updateableBalance){
		this.updateableBalance = updateableBalance;
	}
	/**
	 * @return the formula
	 */
	@Override
	public String getFormula(){
		// Part of FormulaAdjustable; the text is stored and returned without any parsing.
		return formula;
	}
	/**
	 * @param formula the formula to set
	 */
	@Override
	public void setFormula(String formula){
		this.formula = formula;
	}
	/**
	 * @return the classColumn
	 */
	public ClassColumn getClassColumn(){
		return classColumn;
	}
	/**
	 * @param classColumn the classColumn to set
	 */
	public void setClassColumn(ClassColumn classColumn){
		this.classColumn = classColumn;
	}
	/**
	 * @return the relationshipTree
	 */
	public Tree getRelationshipTree(){
		return relationshipTree;
	}
	/**
	 * @param relationshipTree the relationshipTree to set
	 */
	public void setRelationshipTree(Tree relationshipTree){
		this.relationshipTree = relationshipTree;
	}
	/**
	 * @return the lowestLevel
	 */
	public boolean isLowestLevel(){
		return lowestLevel;
	}
	/**
	 * @param lowestLevel the lowestLevel to set
	 */
	public void setLowestLevel(boolean lowestLevel){
		this.lowestLevel = lowestLevel;
	}
	/**
	 * @return the relationshipTreeLevel
	 */
	public TreeLevel getRelationshipTreeLevel(){
		return relationshipTreeLevel;
	}
	/**
	 * @param relationshipTreeLevel the relationshipTreeLevel to set
	 */
	public void setRelationshipTreeLevel(TreeLevel relationshipTreeLevel){
		this.relationshipTreeLevel = relationshipTreeLevel;
	}
	/**
	 * @return the treeElementRelationship
	 */
	public Element getTreeElementRelationship(){
		return treeElementRelationship;
	}
	/**
	 * @param treeElementRelationship the treeElementRelationship to set
	 */
	public void setTreeElementRelationship(Element treeElementRelationship){
		this.treeElementRelationship = treeElementRelationship;
	}
	/**
	 * @return the relatedElement
	 */
	public Element getRelatedElement(){
		// The fallback is computed on each call and never stored. Because it goes through
		// getBaseElement, a column with a blank related element and a blank base element gets the
		// first element relationship of the outline's first key element.
		if((relatedElement == null || relatedElement.getElementId().trim().length() == 0) && (getBaseElement().getElementRelationships().size() > 0)){
			return getBaseElement().getElementRelationships().elementAt(0);
		}else{
			return relatedElement;
		}
	}
	/**
	 * @param relatedElement the relatedElement to set
	 */
	public void setRelatedElement(Element relatedElement){
		this.relatedElement = relatedElement;
	}
	/**
	 * @return the baseElement
	 */
	public Element getBaseElement(){
		// A null base element, or one whose id trims to empty, is replaced by the first key
		// element of the view's class outline. If the outline has no key elements, the stored
		// value is returned as it is.
		List<Element> keyElements = getView().getClassOutline().getKeyElements();
		if((baseElement == null || baseElement.getElementId().trim().length() == 0) && (keyElements.size() > 0)){
			return keyElements.get(0);
		}else{
			return baseElement;
		}
	}
	/**
	 * @param baseElement the baseElement to set
	 */
	public void setBaseElement(Element baseElement){
		this.baseElement = baseElement;
	}
	/**
	 * @return the columnHideForBalance
	 */
	public boolean isColumnHideForBalance(){
		return columnHideForBalance;
	}
	/**
	 * @param columnHideForBalance the columnHideForBalance to set
	 */
	public void setColumnHideForBalance(boolean columnHideForBalance){
		this.columnHideForBalance = columnHideForBalance;
	}
	/**
	 * @return the columnHideForLine
	 */
	public boolean isColumnHideForLine(){
		return columnHideForLine;
	}
	/**
	 * @param columnHideForLine the columnHideForLine to set
	 */
	public void setColumnHideForLine(boolean columnHideForLine){
		this.columnHideForLine = columnHideForLine;
	}
	/**
	 * @return the cfwdTotalsFromLineToBalance
	 */
	public boolean isCfwdTotalsFromLineToBalance(){
		return cfwdTotalsFromLineToBalance;
	}
	/**
	 * @param cfwdTotalsFromLineToBalance the cfwdTotalsFromLineToBalance to set
	 */
	public void setCfwdTotalsFromLineToBalance(boolean cfwdTotalsFromLineToBalance){
		this.cfwdTotalsFromLineToBalance = cfwdTotalsFromLineToBalance;
	}
	/**
	 * @return the columnWidth
	 */
	public int getColumnWidth(){
		return columnWidth;
	}
	/**
	 * @param columnWidth the columnWidth to set
	 */
	public void setColumnWidth(int columnWidth){
		this.columnWidth = columnWidth;
	}
	/**
	 * @return the overrideStandardFormatting
	 */
	public boolean isOverrideStandardFormatting(){
		return overrideStandardFormatting;
	}
	/**
	 * @param overrideStandardFormatting the overrideStandardFormatting to set
	 */
	public void setOverrideStandardFormatting(boolean overrideStandardFormatting){
		this.overrideStandardFormatting = overrideStandardFormatting;
	}
	/**
	 * @return the fontAndColor
	 */
	public FontAndColor getFontAndColor(){
		return fontAndColor;
	}
	/**
	 * @param fontAndColor the fontAndColor to set
	 */
	public void setFontAndColor(FontAndColor fontAndColor){
		this.fontAndColor = fontAndColor;
	}
	/**
	 * @return the view
	 */
	public View getView(){
		return view;
	}
	/**
	 * @param view the view to set
	 */
	public void setView(View view){
		// Only the reference changes; lookup and relationship defaults taken from the old view's
		// outline stay in place.
		this.view = view;
	}
	/**
	 * @return the compClassColumn
	 */
	public ClassColumn getCompClassColumn(){
		return compClassColumn;
	}
	/**
	 * @param compClassColumn the compClassColumn to set
	 */
	public void setCompClassColumn(ClassColumn compClassColumn){
		this.compClassColumn = compClassColumn;
	}
	/**
	 * @return the compSameVersion
	 */
	public boolean isCompSameVersion(){
		return compSameVersion;
	}
	/**
	 * @param compSameVersion the compSameVersion to set
	 */
	public void setCompSameVersion(boolean compSameVersion){
		this.compSameVersion = compSameVersion;
	}
	/**
	 * @return the compVersion
	 */
	public Version getCompVersion(){
		return compVersion;
	}
	/**
	 * @param compVersion the compVersion to set
	 */
	public void setCompVersion(Version compVersion){
		this.compVersion = compVersion;
	}
	/**
	 * @return the compSameYear
	 */
	public boolean isCompSameYear(){
		return compSameYear;
	}
	/**
	 * @param compSameYear the compSameYear to set
	 */
	public void setCompSameYear(boolean compSameYear){
		this.compSameYear = compSameYear;
	}
	/**
	 * @return the compYearOffset
	 */
	public int getCompYearOffset(){
		return compYearOffset;
	}
	/**
	 * @param compYearOffset the compYearOffset to set
	 */
	public void setCompYearOffset(int compYearOffset){
		this.compYearOffset = compYearOffset;
	}
	/**
	 * @return the compYear
	 */
	public Year getCompYear(){
		return compYear;
	}
	/**
	 * @param compYear the compYear to set
	 */
	public void setCompYear(Year compYear){
		this.compYear = compYear;
	}
	/**
	 * @return the compRollupTreeNode
	 */
	public TreeNode getCompRollupTreeNode(){
		return compRollupTreeNode;
	}
	/**
	 * @param compRollupTreeNode the compRollupTreeNode to set
	 */
	public void setCompRollupTreeNode(TreeNode compRollupTreeNode){
		// Cached rollup answers were computed against the previous node, so the cache is emptied.
		this.compRollupTreeNode = compRollupTreeNode;
		classColumnsIncludedInRollups.clear();
	}
	/**
	 * @return the lookupSameVersion
	 */
	public boolean isLookupSameVersion(){
		return lookupSameVersion;
	}
	/**
	 * @param lookupSameVersion the lookupSameVersion to set
	 */
	public void setLookupSameVersion(boolean lookupSameVersion){
		this.lookupSameVersion = lookupSameVersion;
	}
	/**
	 * @return the lookupVersion
	 */
	public Version getLookupVersion(){
		// A null or blank lookup version falls back to the first version relationship of the
		// resolved lookup class, as returned by getLookupClass, not of the stored field.
		if((lookupVersion == null || lookupVersion.getVersionId().trim().length() == 0) && (getLookupClass().getVersionRelationships().size() > 0)){
			return getLookupClass().getVersionRelationships().elementAt(0); 
		}else{
			return lookupVersion;
		}
	}
	/**
	 * @param lookupVersion the lookupVersion to set
	 */
	public void setLookupVersion(Version lookupVersion){
		this.lookupVersion = lookupVersion;
	}
	/**
	 * @return the lookupClass
	 */
	public ClassOutline getLookupClass(){
		// A null or blank lookup class resolves to the view's outline. A stored class that only
		// equals the view's outline also resolves to the view's own instance, so callers work with
		// the outline the view currently holds rather than a separate object.
		if(lookupClass == null || lookupClass.getClassId().trim().length() == 0){
			return getView().getClassOutline();
		} else{
			if(lookupClass.equals(getView().getClassOutline())){
				return getView().getClassOutline();
			} else{
				return lookupClass;
			}
		}
	}
	/**
	 * @param lookupClass the lookupClass to set
	 */
	public void setLookupClass(ClassOutline lookupClass){
		this.lookupClass = lookupClass;
	}
	/**
	 * @return the lookupSameYear
	 */
	public boolean isLookupSameYear(){
		return lookupSameYear;
	}
	/**
	 * @param lookupSameYear the lookupSameYear to set
	 */
	public void setLookupSameYear(boolean lookupSameYear){
		this.lookupSameYear = lookupSameYear;
	}
	/**
	 * @return the lookupYearOffset
	 */
	public int getLookupYearOffset(){
		return lookupYearOffset;
	}
	/**
	 * @param lookupYearOffset the lookupYearOffset to set
	 */
	public void setLookupYearOffset(int lookupYearOffset){
		this.lookupYearOffset = lookupYearOffset;
	}
	/**
	 * @return the lookupYear
	 */
	public Year getLookupYear(){
		return lookupYear;
	}
	/**
	 * @param lookupYear the lookupYear to set
	 */
	public void setLookupYear(Year lookupYear){
		this.lookupYear = lookupYear;
	}
	/**
	 * @return the lookupElement
	 */
	public Element getLookupElement(){
		return lookupElement;
	}
	/**
	 * @param lookupElement the lookupElement to set
	 */
	public void setLookupElement(Element lookupElement){
		this.lookupElement = lookupElement;
	}
	
	/**
	 * @return the lookupReverseNACredits
	 */
	public boolean isLookupReverseNACredits(){
		return lookupReverseNACredits;
	}
	/**
	 * @param lookupReverseNACredits the lookupReverseNACredits to set
	 */
	public void setLookupReverseNACredits(boolean lookupReverseNACredits){
		this.lookupReverseNACredits = lookupReverseNACredits;
	}
	/**
	 * Clones this column for the given view, with its own descriptors and
	 * stripped copies of the class, comparative and lookup class columns.
	 */
	public ViewColumn clone(View vw) throws CloneNotSupportedException{
		// The shallow clone still shares every object field with this column. The code below then
		// replaces the descriptors, the rollup cache and the three class column links with new copies.
		ViewColumn vc = (ViewColumn)clone();
		// The owner must change before the descriptors are cloned below, because each descriptor
		// clone receives vc as its owner.
		vc.setView(vw);
		// A fresh cache, so rollup answers computed for this column are never read or cleared
		// through the copy.
		vc.classColumnsIncludedInRollups = new TreeMap<ClassColumn,Boolean>();
		ViewColumnDescriptor[] cd = new ViewColumnDescriptor[3];
		for(int i = 0; i <= 2; i++){
			cd[i] = columnDescriptors[i].clone(vc); 
		} 
		vc.setColumnDescriptors(cd);
		
		// A stripped copy of the class column's outline is made first. The comparative and lookup
		// columns reuse it when their outline equals it, so columns from one class share a single
		// stripped outline in the copy.
		ClassOutline clco = getClassColumn().getClassOutline().cloneStripped();
		ClassColumn cc = getClassColumn().cloneStripped(clco);
		vc.setClassColumn(cc);
		ClassOutline clcc = clco;
		if(!getCompClassColumn().getClassOutline().equals(clco)){clcc = getCompClassColumn().getClassOutline().cloneStripped();};
		ClassColumn ccc = getCompClassColumn().cloneStripped(clcc);
		vc.setCompClassColumn(ccc);
		ClassOutline clcl = clco;
		// Goes through getLookupClassColumn, so when the stored lookup column is a placeholder,
		// the resolved fallback column is the one copied and stored in the clone.
		if(!getLookupClassColumn().getClassOutline().equals(clco)){clcl = getLookupClassColumn().getClassOutline().cloneStripped();}
		ClassColumn lcc = getLookupClassColumn().cloneStripped(clcl);
		vc.setLookupClassColumn(lcc);
		
		
		return vc;
	}
	/**
	 * @return the comparativeType
	 */
	public int getComparativeType(){
		return comparativeType;
	}
	/**
	 * @param comparativeType the comparativeType to set
	 */
	public void setComparativeType(int comparativeType){
		this.comparativeType = comparativeType;
	}
	/**
	 * @return the lookupType
	 */
	public int getLookupType(){
		return lookupType;
	}
	/**
	 * @param lookupType the lookupType to set
	 */
	public void setLookupType(int lookupType){
		this.lookupType = lookupType;
	}
	/**
	 * @return the lookupClassColumn
	 */
	public ClassColumn getLookupClassColumn(){
		// A null or placeholder lookup column resolves to the first column of the resolved lookup
		// class. For example, a placeholder with a lookup class whose columns are [X, Y] returns
		// X. The result is not written back to the field.
		if(
				(lookupClassColumn == null || lookupClassColumn.equals(ClassColumn.placeHolderClassColumn)) &&
				(getLookupClass().getClassColumns().size() > 0)
		){
			return getLookupClass().getClassColumns().elementAt(0); 
		}else{
			return lookupClassColumn;
		}
		
	}
	/**
	 * @param lookupClassColumn the lookupClassColumn to set
	 */
	public void setLookupClassColumn(ClassColumn lookupClassColumn){
		this.lookupClassColumn = lookupClassColumn;
	}
	/**
	 * @return the compRollupTree
	 */
	public Tree getCompRollupTree(){
		return compRollupTree;
	}
	/**
	 * @param compRollupTree the compRollupTree to set
	 */
	public void setCompRollupTree(Tree compRollupTree){
		this.compRollupTree = compRollupTree;
		// Cached answers depend on the tree, so the cache is emptied along with the change.
		classColumnsIncludedInRollups.clear();
	}
	/**
	 * Builds the column heading from the descriptor lines, separated by new lines.
	 *
	 * @param start             index of the first descriptor line to include; the last line is always included
	 */
	public String getColumnDescriptionForTable(
											int start,
											Year selectedYear,
											Year currentYear,
											ClassColumn currentPeriod,
											String selectedYearToken, 
											String currentYearToken,
											String currentPeriodToken
	){
		// Every line gets the same years, period and tokens. Lines are joined with "\n" and no
		// newline follows the last one. For example, start 0 gives "A\nB\nC", start 1 gives
		// "B\nC", and start 2 or more gives only "C".
		StringBuilder ch = new StringBuilder();
		
		if(start <= 0){
			ch.append(
				getColumnDescriptor(0).getDescription(
											selectedYear,
											currentYear,
											currentPeriod,
											selectedYearToken, 
											currentYearToken,
											currentPeriodToken
				)
			);
			ch.append("\n");
		}
		if(start <= 1){
			ch.append(
				getColumnDescriptor(1).getDescription(
											selectedYear,
											currentYear,
											currentPeriod,
											selectedYearToken, 
											currentYearToken,
											currentPeriodToken
				)
			);
			ch.append("\n");
		}
		
		ch.append(
			getColumnDescriptor(2).getDescription(
										selectedYear,
										currentYear,
										currentPeriod,
										selectedYearToken, 
										currentYearToken,
										currentPeriodToken
			)
		);
		
		return ch.toString();
	}
	/**
	 * @return the rollupColumnAmts
	 */
	public boolean isRollupColumnAmts(){
		// Non-numeric columns never roll up, whatever the stored flag says. Calculated columns
		// count as numeric, but setColumnType gives them a false flag.
		if(!isNumericColumn()){return false;}
		return rollupColumnAmts;
	}
	/**
	 * @param rollupColumnAmts the rollupColumnAmts to set
	 */
	public void setRollupColumnAmts(boolean rollupColumnAmts){
		this.rollupColumnAmts = rollupColumnAmts;
	}
	
	public boolean isClassColumn(){
		return getColumnType() == VIEW_COLUMN_TYPE_CLASS;
	}
	
	public boolean isNumericColumn(){ // Warning: make sure isAddInColumn() is tested prior to this.
		// Tree relationship, element relationship and undefined columns are never numeric. Class
		// columns count as numeric only with column type 0 or 5. Comparative columns are checked
		// only in SPECIFIC_COLUMN mode, and calculated and lookup columns are always numeric. Type
		// 5 passes both this check and isAddInColumn, which is why the order in the warning
		// matters.
		if(
				(getColumnType() != VIEW_COLUMN_TYPE_CLASS) &&
				(getColumnType() != VIEW_COLUMN_TYPE_CALCULATED) &&
				(getColumnType() != VIEW_COLUMN_TYPE_COMPARATIVE) &&
				(getColumnType() != VIEW_COLUMN_TYPE_LOOKUP)
		){return false;}
		if (getColumnType() == VIEW_COLUMN_TYPE_CLASS){
			ClassColumn cc = getClassColumn();
			if(cc == null){return false;}
			if((cc.getColType() != 5) && (cc.getColType() != 0)){return false;}
		}
		if (getColumnType() == VIEW_COLUMN_TYPE_COMPARATIVE){
			if(getComparativeType() == VIEW_COLUMN_COMPARATIVE_TYPE_SPECIFIC_COLUMN){
				ClassColumn cc = getCompClassColumn();
				if(cc == null){return true;} // assume true for this column type if not defined
				if((cc.getColType() != 5) && (cc.getColType() != 0)){return false;}
			}
		}
		return true;
	}
	
	public boolean isAddInColumn(){
		// Only class columns whose class column has type 5 qualify; comparative columns never do,
		// even in specific-column mode.
		if(getColumnType() == VIEW_COLUMN_TYPE_CLASS){
			ClassColumn cc = getClassColumn();
			if(cc == null){return false;}
			if(cc.getColType() == 5){return true;}
		}
		return false;
	}
	
	public boolean isBooleanColumn(){
		// A comparative column in SPECIFIC_COLUMN mode qualifies by the type of its comparative
		// class column. Any other comparative column, including one in that mode with a different
		// type, falls through to the class-type test below and returns false.
		if(getColumnType() == VIEW_COLUMN_TYPE_COMPARATIVE){
			if(getComparativeType() == VIEW_COLUMN_COMPARATIVE_TYPE_SPECIFIC_COLUMN){
				ClassColumn cc = getCompClassColumn();
				if(cc == null){return false;}
				if(cc.getColType() == 3){return true;}
			}
		}
		if (getColumnType() != VIEW_COLUMN_TYPE_CLASS){return false;}
		ClassColumn cc = getClassColumn();
		if(cc == null){return false;}
		if(cc.getColType() == 3){return true;}
		return false;
	}
	
	public boolean isDateColumn(){
		// The same two-step test as isBooleanColumn, matching column type 4 instead of 3.
		if(getColumnType() == VIEW_COLUMN_TYPE_COMPARATIVE){
			if(getComparativeType() == VIEW_COLUMN_COMPARATIVE_TYPE_SPECIFIC_COLUMN){
				ClassColumn cc = getCompClassColumn();
				if(cc == null){return false;}
				if(cc.getColType() == 4){return true;}
			}
		}
		if (getColumnType() != VIEW_COLUMN_TYPE_CLASS){return false;}
		ClassColumn cc = getClassColumn();
		if(cc == null){return false;}
		if(cc.getColType() == 4){return true;}
		return false;
	}
	
	public boolean isElementItemSelectionColumn(){
		// The same two-step test as isBooleanColumn, matching column type 2.
		if(getColumnType() == VIEW_COLUMN_TYPE_COMPARATIVE){
			if(getComparativeType() == VIEW_COLUMN_COMPARATIVE_TYPE_SPECIFIC_COLUMN){
				ClassColumn cc = getCompClassColumn();
				if(cc == null){return false;}
				if(cc.getColType() == 2){return true;}
			}
		}
		if (getColumnType() != VIEW_COLUMN_TYPE_CLASS){return false;}
		ClassColumn cc = getClassColumn();
		if(cc == null){return false;}
		if(cc.getColType() == 2){return true;}
		return false;
	}
	
	public boolean isMaskedTextColumn(){
		// Text columns, type 1, count as masked only when their mask is non-null and not blank.
		// The comparative and class branches apply the same rule to their own class column.
		if(getColumnType() == VIEW_COLUMN_TYPE_COMPARATIVE){
			if(getComparativeType() == VIEW_COLUMN_COMPARATIVE_TYPE_SPECIFIC_COLUMN){
				ClassColumn cc = getCompClassColumn();
				if(cc == null){return false;}
				if((cc.getColType() == 1) && (cc.getTextMask() != null) && (cc.getTextMask().trim().length() > 0)){return true;}
			}
		}
		if (getColumnType() != VIEW_COLUMN_TYPE_CLASS){return false;}
		ClassColumn cc = getClassColumn();
		if(cc == null){return false;}
		if(cc.getColType() != 1){return false;}
		if((cc.getTextMask() != null) && (cc.getTextMask().trim().length() > 0)){return true;}
		return false;
	}
	
	public boolean isStandardTextColumn(){
		// Masked columns are excluded first, so from here a type 1 column qualifies only with a
		// null or blank mask. For example, a class column of type 1 with mask " " is standard
		// text, while one with a non-blank mask is masked.
		if(isMaskedTextColumn()){return false;}
		
		if(getColumnType() == VIEW_COLUMN_TYPE_COMPARATIVE){
			if(getComparativeType() == VIEW_COLUMN_COMPARATIVE_TYPE_SPECIFIC_COLUMN){
				ClassColumn cc = getCompClassColumn();
				if(cc == null){return false;}
				if(cc.getColType() == 1){return true;}
			}
		}
		if (getColumnType() != VIEW_COLUMN_TYPE_CLASS){return false;}
		ClassColumn cc = getClassColumn();
		if(cc == null){return false;}
		if(cc.getColType() != 1){return false;}
		if((cc.getTextMask() == null) || (cc.getTextMask().trim().length() == 0)){return true;}
		return false;
	}
	
	public boolean isComparativeColumn(){
		if (getColumnType() == VIEW_COLUMN_TYPE_COMPARATIVE){return true;}
		return false;
	}
	
	public boolean isTreeRelColumn(){
		if (getColumnType() == VIEW_COLUMN_TYPE_TREE_REL){return true;}
		return false;
	}
	
	public boolean isElementRelColumn(){
		if (getColumnType() == VIEW_COLUMN_TYPE_ELEMENT_REL){return true;}
		return false;
	}
	
	public boolean isLookupColumn(){
		if (getColumnType() == VIEW_COLUMN_TYPE_LOOKUP){return true;}
		return false;
	}
	
	public boolean isCalculatedColumn(){
		if (getColumnType() == VIEW_COLUMN_TYPE_CALCULATED){return true;}
		return false;
	}
	
	/**
	 * Covers four types: tree relationship, element relationship, lookup and calculated. Class and
	 * comparative columns are the only defined types left out.
	 */
	public boolean isRelationshipColumn(){
		if (isTreeRelColumn()){return true;}
		if (isElementRelColumn()){return true;}
		if (isLookupColumn()){return true;}
		if (isCalculatedColumn()){return true;}
		return false;
	}

	/**
	 * Answers whether class column cc belongs to this column's period rollup. Only comparative
	 * columns in PERIOD_ROLLUP mode with a non-empty tree, a node and a cc node can answer true,
	 * and cc must not be null. A node equal to cc's node matches at once. Otherwise both nodes are
	 * found under the tree's root, and the answer is true when they are the same Swing node or
	 * when TreeUtilities.doesUserObjectExistAsChild finds cc's node under this one.
	 */
	public boolean doesClassColumnRollup(ClassColumn cc){
		if (getColumnType() != VIEW_COLUMN_TYPE_COMPARATIVE){return false;}
		if (getComparativeType() != VIEW_COLUMN_COMPARATIVE_TYPE_PERIOD_ROLLUP){return false;}
		Tree tree = getCompRollupTree();
		if ((tree == null) || (tree.getNodeCount() == 0)){return false;}
		if (getCompRollupTreeNode() == null){return false;}
		if (cc.getPeriodRollupTreeNode() == null){return false;}
		if (getCompRollupTreeNode().equals(cc.getPeriodRollupTreeNode())){return true;}
		// Answers are cached per class column, and the cache is cleared whenever the rollup tree or
		// node is set. The direct node match above is checked before
		// the cache and is never cached.
		if (classColumnsIncludedInRollups.containsKey(cc)){return classColumnsIncludedInRollups.get(cc).booleanValue();}
		// Finds the Swing tree node wrapping this column's rollup node. A null result from either
		// search means a node is not in the tree, and that is cached as false.
		DefaultMutableTreeNode vcmtn = TreeUtilities.getNodeContainingUserObject(
																tree.getRoot(),
																getCompRollupTreeNode()
		);
		DefaultMutableTreeNode ccmtn = TreeUtilities.getNodeContainingUserObject(
																tree.getRoot(),
																cc.getPeriodRollupTreeNode()
		);
		if ((vcmtn == null) || (ccmtn == null)){
			classColumnsIncludedInRollups.put(cc,false);
			return false;
		}
		// For example, if this column's node wraps Q1 and the helper finds cc's node Feb under it,
		// true is cached for cc and returned on later calls without another search.
		if (vcmtn.equals(ccmtn) || TreeUtilities.doesUserObjectExistAsChild(vcmtn,ccmtn)){
			classColumnsIncludedInRollups.put(cc,true);
			return true;
		}
		classColumnsIncludedInRollups.put(cc,false);
		return false;
	}
	@Override
	public String getFormulaCellToken(){
		// The same token for every view column, whatever its settings.
		return "C";
	}
	/**
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors(){
		// A new one-element array on each call, so callers may change it without affecting the
		// column.
		DataFlavor[] df = new DataFlavor[1];
		df[0] = dataFlavor;
		return df;
	}
	/**
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor){
		// dataFlavor is the only flavor accepted; any other flavor returns false.
		if(flavor.equals(dataFlavor)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException{
		if(!isDataFlavorSupported(flavor)){
			throw new UnsupportedFlavorException(flavor);
		}
		if(flavor.equals(dataFlavor)) {
			// Hands over the column object itself, not a copy, so changes made by the receiver in
			// the same process show up in this column.
			return this;
		}else{
			return "";
		}
	}
	/**
	 * @return the relationshipDisplayOption
	 */
	public int getRelationshipDisplayOption(){
		// Holds one of the REL_DISPLAY_* codes, and the setter stores any int without checking its
		// range.
		return relationshipDisplayOption;
	}
	/**
	 * @param relationshipDisplayOption the relationshipDisplayOption to set
	 */
	public void setRelationshipDisplayOption(int relationshipDisplayOption){
		this.relationshipDisplayOption = relationshipDisplayOption;
	}

}
