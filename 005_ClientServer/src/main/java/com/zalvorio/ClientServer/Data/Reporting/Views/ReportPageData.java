/*
 * Holds one report page's resolved run-time data: the element item or tree node the page is for,
 * the root row, item and node footnotes, resolved element items, and cells keyed by version, class
 * and year. The constructors set the root row's description from the layout's page-title option.
 * The selection type is copied into a field that survives serialization, which compareTo, toString
 * and getNotes rely on. compareTo orders pages by selection type and then by item or node, while
 * IndexComparator orders them by page index. getNotes filters notes by the layout's version and
 * year settings, and getNotesString merges the result into HTML.
 */
package com.zalvorio.ClientServer.Data.Reporting.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageLayout;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * <p>Title:ReportPageData</p>
 *
 * <p>Description: This object represents the resolved run time cells and footnotes for each page in the runTime incarnation of a Report, </p>
 *  the pageSelection discriminates between the different types of pages
 */
public class ReportPageData implements Comparable, Serializable {
	private static final long serialVersionUID = 50000L;

	private ElementItem        elementItem;
	private TreeNode           treeNode;
	private List<ElementItemNote>  itemNotes = new ArrayList<ElementItemNote>();
	private List<TreeNodeNote> nodeNotes = new ArrayList<TreeNodeNote>();
	private ReportDataRow      root = new ReportDataRow();
	/**
	 * Type codes as used below: 0 and 1 are element item pages, 2 is a tree node page, and 3 is a
	 * single page shown as "<ALL>".
	 */
	private int pageSelectionType = 0;
    /**
     * The selection, resolved items and cell map are transient, so after deserialization they are
     * null; compareTo uses the stored selection type instead of the selection.
     */
    private transient ReportPageSelection reportPageSelection;
	private transient List<ElementItem> resolvedElementItems  = new ArrayList<ElementItem>();

    private transient TreeMap<VersionClassYear,CellData> vcycellData= new TreeMap<VersionClassYear,CellData>();  // keyed by Version,Class,Year
    /**
     * Position read by IndexComparator; it stays 0 until setPageIndex is called.
     */
    private int pageIndex = 0;
    
    /**
     * Orders pages by the difference of their page indexes; if either object is not a
     * ReportPageData, it returns -1. Its equals returns false for every object.
     */
    public static final class IndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
                if (!(o1 instanceof ReportPageData) || !(o2 instanceof ReportPageData)) return -1; 
                return ((ReportPageData)o1).getPageIndex() - ((ReportPageData)o2).getPageIndex();
        }
        public boolean equals(Object obj) {return false;}

}
	/**
	 * Title option 0 uses the description only; option 1 uses the masked id, a space and then the
	 * description. Any other option leaves the root description unset. The selection must not be
	 * null.
	 */
	public ReportPageData(ReportPageSelection reportPageSelection, ElementItem elementItem) {
        super();
		this.reportPageSelection = reportPageSelection;
		this.elementItem = elementItem;
		pageSelectionType = reportPageSelection.getSelectionType
(); 
		switch (reportPageSelection.getReportPage().getReportPageLayout().getPageTitleOption()) {
		    case 0: // descriptions only
		    	root.setRowDescription(elementItem.getDescription());  
		        break;
		    case 1: // masked ids and descriptions
				root.setRowDescription(elementItem.getMaskedElementItem()+" "+elementItem.getDescription());  
		        break;	    	
		}		
	}

    /**
     * A node that is an element item takes its text from that item. With option 1, a plain node
     * gets the masked node id prefix only when its tree level exists and is flagged as a node id.
     */
    public ReportPageData(ReportPageSelection reportPageSelection, TreeNode treeNode) {
        super();
		this.reportPageSelection = reportPageSelection;
		this.treeNode = treeNode;
		pageSelectionType = reportPageSelection.getSelectionType();
        switch (reportPageSelection.getReportPage().getReportPageLayout().getPageTitleOption()) {
		    case 0: // descriptions only
		    	if (!treeNode.isElementItem())  {
		    	    root.setRowDescription(treeNode.getDescription()); 
		    	} else{
			        root.setRowDescription(treeNode.getElementItem().getDescription());
		    	}
		        break;
		    case 1: // masked ids and descriptions
                if (!treeNode.isElementItem()) {
                	if (treeNode.getTreeLevel() != null && treeNode.getTreeLevel().isNodeId()) {
     				    root.setRowDescription(treeNode.getMaskedNodeId()+" "+treeNode.getDescription());
                	} else {
         			    root.setRowDescription(treeNode.getDescription());           		 
                	}
		    	}
		    	else{
					root.setRowDescription(treeNode.getElementItem().getMaskedElementItem()+" "+treeNode.getElementItem().getDescription());
		    	}
		        break;	    	
		}		
	}
	/**
	 * Creates a page with neither an item nor a node; the getters then return empty placeholders.
	 */
	public ReportPageData(ReportPageSelection reportPageSelection) {
		super();		
		this.reportPageSelection = reportPageSelection;
		pageSelectionType = reportPageSelection.getSelectionType();
	}
	public void addResolvedElementItem(ElementItem ei) {
		this.getResolvedElementItems().add(ei);
	}
	public void addResolvedElementItems(Collection<ElementItem> eis) {
		this.getResolvedElementItems().addAll(eis);
	}
	
	
	private ReportPageSelection getReportPageSelection() {
		return reportPageSelection;
	}
	/**
	 * When no item is set, a new empty item is returned on every call, so changes made to it are
	 * not kept.
	 */
	public ElementItem getElementItem() {
		if (elementItem == null) return new ElementItem(new Element(""),"");
        return elementItem;
	}
	public TreeNode getTreeNode() {
        if (treeNode == null) return new TreeNode(new Tree(""),-1);		
		return treeNode;
	}
	public List<ElementItem> getResolvedElementItems() {
		return resolvedElementItems;
	}

	public List<ElementItemNote> getItemNotes() {
		return itemNotes;
	}

	/**
	 * Replaces each note's element item with a stripped clone, which changes the caller's notes in
	 * place; the list itself is stored as given.
	 */
	public void setItemNotes(List<ElementItemNote> itemNotes) {
		         // make stripped ElementItems
		for (ElementItemNote note:itemNotes) {
			note.setElementItem(note.getElementItem().cloneStripped());
		}
        
		this.itemNotes = itemNotes;
	}

	public List<TreeNodeNote> getNodeNotes() {
		return nodeNotes;
	}

	/**
	 * Works the same as setItemNotes, but replaces each note's tree node with a stripped clone.
	 */
	public void setNodeNotes(List<TreeNodeNote> nodeNotes) {
		         // make stripped TreeNodes
		for (TreeNodeNote note:nodeNotes) {
			note.setTreeNode(note.getTreeNode().cloneStripped());
		}        
		this.nodeNotes = nodeNotes;
	}

    public void addCellData(VersionClassYear vcy, CellData cellData) {
        vcycellData.put(vcy,cellData);   
    }
    /**
     * For a missing key, returns a new empty CellData built from the key's version, class outline
     * and year; it is not added to the map.
     */
    public CellData getCellData(VersionClassYear vcy) {
        CellData cellData = vcycellData.get(vcy);
        if (cellData!=null) {
        	return cellData;
        } else {
        	return new CellData(vcy.getVersion(),vcy.getClassOutline(),vcy.getYear());
        }
    }	

	/**
	 * Returns the live map, so changes made by the caller affect this page.
	 */
	public TreeMap<VersionClassYear, CellData> getCellData() {
		return vcycellData;
	}
	public ReportDataRow getRoot() {
		return root;
	}
	public void setRoot(ReportDataRow root) {
		this.root = root;
	}

	
	/**
	 * compareTo method is sensitive to the <code>getPageSelectionType()</code> and sorts accordingly
	 * @param o Object
	 */
	public int compareTo(Object o) {
		// Pages of different selection types sort by the difference of their types; for example,
		// type 1 against type 2 gives -1. Pages of type 3 are all equal to each other. Unknown
		// types, and objects that are not ReportPageData, give -1.
		if (!(o instanceof ReportPageData)) return -1; 
		ReportPageData in = (ReportPageData)o;
		if (this.getPageSelectionType() != in.getPageSelectionType()) {
			return this.getPageSelectionType() -  in.getPageSelectionType();
		} else {
			switch (this.getPageSelectionType()) {
			case 3:
				return 0;
			case 0:	
			case 1:
				return this.getElementItem().compareTo(in.getElementItem());
			case 2:
				return this.getTreeNode().compareTo(in.getTreeNode());
			}
		}
		return -1;
	}
	public String toString() {
		switch (this.getPageSelectionType()) {
		case 3:
			return "<ALL>";
		case 0:	
		case 1:
			return getElementItem().getMaskedElementItem()+" "+getElementItem().getDescription();
		case 2:
			return getTreeNode().toString();
		}
	    return "";
	}

	/**
	 * Returns null both when no notes pass the filter and when merging them throws.
	 */
	public String getNotesString(MessageTranslator translater, ReportPageLayout pageLayout, Version runTimeVersion, Year runTimeYear) {
		List<VersionYearNote> notes = getNotes(pageLayout, runTimeVersion, runTimeYear);       
		if (notes.isEmpty()) return  null;
		try {
		    return VersionYearNote.mergeHTML(translater,notes);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * A tree node page whose node is an element item uses the item notes; other node pages use the
	 * node notes.
	 */
	public List<VersionYearNote> getNotes(ReportPageLayout pageLayout, Version runTimeVersion, Year runTimeYear) {
		switch (this.getPageSelectionType()) {
		case 3:
			return new ArrayList<VersionYearNote>();
		case 0:	
		case 1:
			return getNotes(this.getItemNotes(), pageLayout, runTimeVersion, runTimeYear);					
		case 2:
			if (getTreeNode().isElementItem()) {
				return getNotes(this.getItemNotes(), pageLayout, runTimeVersion, runTimeYear);	
			} else {
			    return getNotes(this.getNodeNotes(), pageLayout, runTimeVersion, runTimeYear);	
			}
		}
	    return new ArrayList<VersionYearNote>();
	}
	
	/**
	 * Returns an empty list when the layout hides notes. A note must match the run-time version if
	 * the layout's run-time version flag is set, or else the layout's notes version. The year must
	 * match in the same way, unless all years are allowed. For example, with the run-time version
	 * flag set and a fixed notes year, a note is kept only if both its version and its year match.
	 */
	private List<VersionYearNote> getNotes(List<? extends VersionYearNote>  masterList, ReportPageLayout pageLayout, Version runTimeVersion, Year runTimeYear) {
		List<VersionYearNote> notes = new ArrayList<VersionYearNote>();
		if (!pageLayout.isDisplayNotes()) return new ArrayList<VersionYearNote>();
		for (VersionYearNote note:masterList) {
			if ((pageLayout.isRunTimeNotesVersion() && !note.getVersion().equals(runTimeVersion)) ||
			    (!pageLayout.isRunTimeNotesVersion() && !note.getVersion().equals(pageLayout.getNotesVersion()))) continue;
            if (!pageLayout.isAllNotesYears() && (
               (pageLayout.isRunTimeNotesYear() && !note.getYear().equals(runTimeYear)) ||
               (!pageLayout.isRunTimeNotesYear() && !note.getYear().equals(pageLayout.getNotesYear())))) continue;
            notes.add(note);
		}
		return notes;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSelectionType() {
		return pageSelectionType;
	}

}
