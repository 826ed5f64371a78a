/*
 * Models a three-level tree for a JXTreeTable: a root wrapping the WorkflowRouting, one child per
 * element item key of the report data, and cell key leaves under each item. Every node is a
 * WorkflowTreeDisplay made through createTreeDisplay, which caches the wrappers so equal user
 * objects yield one instance across calls. Column 0 carries the node itself, the next columns each
 * stand for a routing level, and the last column is Finalized. Each cell icon comes from a numeric
 * status that compares the column's level with the current and highest routing levels of the key's
 * submissions. Element item rows merge their keys' statuses and, once setTable has been called, go
 * blank while expanded.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowKeySubmission;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowReportSet;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeMapList;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * The custom tree table model
 */
public class WorkflowTreeTableModel extends AbstractTreeTableModel
{

	private Application application;
	private OperatingDataModel dm;
	private WorkflowContext context;
	private WorkflowRouting routing;
	private WorkflowReportSet workflowReportSet;
	private WorkflowTreeDisplay root;
	/**
	 * Cache of every node wrapper handed out so far, looked up by equality in createTreeDisplay
	 * and getActualNode.
	 */
	private TreeMapSet<WorkflowTreeDisplay> nodes = new TreeMapSet<WorkflowTreeDisplay>();
	private int elementWidth;
	private int keyWidth;
	private WorkflowTreeTable table;

	public WorkflowTreeTableModel(Application application, WorkflowContext context, WorkflowRouting routing, OperatingDataModel dm)
	{
		this.application = application;
		this.dm = dm;
		this.context = context;
		this.routing = routing;
		workflowReportSet = dm.getWorkflowReportSet();
		// elementWidth and keyWidth are still 0 at this point, so the root wrapper gets zero
		// widths, while nodes created later get the computed widths.
		root = createTreeDisplay(getRouting());
		elementWidth = getMaxElementItemWidth();
		keyWidth = getMaxKeyWidth();
	}

	public Object getRoot()
	{
		return root;
	}

	public Object getParent(Object child)
	{
		// Element items always return the root. For a cell key, the lists of each element item are
		// searched for the key.
		WorkflowTreeDisplay display = (WorkflowTreeDisplay)child;
		if(display.getUserObject() instanceof WorkflowRouting)
			return null;// parent of the root
		else if(display.getUserObject() instanceof ElementItem)
		{
			return this.getRoot();
		}
		else if(display.getUserObject() instanceof CellKey)
		{
			CellKey key = (CellKey)display.getUserObject();
			for(TreeMapList<CellKey, Vector<WorkflowKeySubmission>> keys:getReportSet().getReportData().values())
			{
				int i = keys.indexOfKey(key);
				if(i>=0)
					return keys.getKeyAt(i);
			}

		}
		
		return null;	
	}

	public TreePath getPath(Object child)
	{
		// Walks getParent upward, prepending each ancestor, until a null parent ends the chain;
		// the root returns null.
		ArrayList<Object> v = new ArrayList<Object>();
		v.add(child);
		Object parent = getParent(child);
		while(parent!=null)
		{
			v.add(0, parent);
			parent = getParent(parent);
		}
		return new TreePath(v.toArray());
	}

	public Object getChild(Object parent, int index)
	{
		// Children are made through createTreeDisplay, so asking twice for the same index returns
		// the cached wrapper. Any other parent, including a cell key, has no children and gives
		// null.
		WorkflowTreeDisplay display = (WorkflowTreeDisplay)parent;
		if(display.getUserObject() instanceof WorkflowRouting)
			return createTreeDisplay((Comparable)getReportSet().getReportData().getKeyAt(index));
		else if(display.getUserObject() instanceof ElementItem)
		{
			ElementItem item = (ElementItem)display.getUserObject();
			return createTreeDisplay((Comparable)getReportSet().getReportData().get(item).getKeyAt(index));
		}
		return null;	
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		WorkflowTreeDisplay pdisplay = (WorkflowTreeDisplay)parent;
		WorkflowTreeDisplay cdisplay = (WorkflowTreeDisplay)child;
		if(pdisplay.getUserObject() instanceof WorkflowRouting && cdisplay.getUserObject() instanceof ElementItem)
		{
			ElementItem item = (ElementItem)cdisplay.getUserObject();
			return getReportSet().getReportData().indexOfKey(item);
		}
		else if(pdisplay.getUserObject() instanceof ElementItem && cdisplay.getUserObject() instanceof CellKey)
		{
			ElementItem item = (ElementItem)pdisplay.getUserObject();
			CellKey key = (CellKey)cdisplay.getUserObject();
			return getReportSet().getReportData().get(item).indexOfKey(key);
		}
		// Pairs other than root-to-item and item-to-key fall through to index 0.
		return 0;	
	}
	
	public boolean isLeaf(Object node)
	{
		if(!(node instanceof WorkflowTreeDisplay)) return false;
		WorkflowTreeDisplay display = (WorkflowTreeDisplay)node;
		// Only cell key nodes are leaves, so an element item with no keys still counts as a branch
		// with zero children.
		if(display.getUserObject() instanceof CellKey)
			return true;
		else
			return false;
	}

	public int getChildCount(Object node)
	{
		WorkflowTreeDisplay display = (WorkflowTreeDisplay)node;
		if(display.getUserObject() instanceof WorkflowRouting)
			return getReportSet().getReportData().size();
		else if(display.getUserObject() instanceof ElementItem)
		{
			ElementItem elementItem = (ElementItem)display.getUserObject();
			// An element item missing from the report data has no key map and reports zero
			// children.
			if(this.getCellKeys(elementItem)==null)
				return 0;
			else
				return this.getCellKeys(elementItem).size();
		}
		return 0;
		
	}

	public void valueForPathChanged(TreePath treePath, Object object)
	{
		super.valueForPathChanged(treePath, object);
	}

	public void setValueAt(Object value, Object node, int column)
	{

	}

	/**
	 * No cell is editable, so setValueAt is never given a value to store.
	 */
	public boolean isCellEditable(Object node, int column)
	{
		return false;
	}

	public Object getValueAt(Object node, int column)
	{

		// Column 0 returns the node for the tree renderer; other columns shift by one to a level
		// index, so column 1 is level 0 and the last column is level n for n routing levels.
		if(column == 0)
			return node;
		
		if(!(node instanceof WorkflowTreeDisplay)) return null;

		WorkflowTreeDisplay display = (WorkflowTreeDisplay)node;
		if(display.getUserObject() instanceof ElementItem)
		{
			// An expanded element item row shows no icons because its key rows below show them; if
			// no table has been set, the icons always show.
			if(table!=null && table.isExpanded(this.getPath(display)))
				return null;
			
			return getIndicatorForElementItem((ElementItem)display.getUserObject(), column - 1);
		}
		else if(display.getUserObject() instanceof CellKey)
			return getIndicatorForCellKey((CellKey)display.getUserObject(), column - 1);
			
		return null;

	}

	private ImageIcon getIndicatorForElementItem(ElementItem item, int col)
	{
		// Collects the distinct statuses of all the item's keys for this column. None gives null,
		// a single status gives its image, and a mix such as {0, 2} gives the WORKFLOW_UNKNOWN
		// image. A -1 counts as a distinct status too.
		TreeMapSet<Integer> types = new TreeMapSet<Integer>();
		for(CellKey cellKey:dm.getWorkflowReportSet().getReportData().get(item).keySet())
		{
			int s = getStatusForCellKey(cellKey, col);
			types.add(s);
		}
		switch (types.size())
		{
			case 0:
				return null;
			case 1:
				int status = types.firstKey();
				return imageForStatus(status);
			default:
				return application.getImage(UIConstants.WORKFLOW_UNKNOWN);
		}
	}

	public int getStatusForCellKey(CellKey key, int level)
	{
		// Worked example with three routing levels and submissions at levels 0, 1 and 2, where
		// level 1 has state 2: current is 1 and max is 2. Level 0 gives 0, level 1 gives 2, level
		// 2 gives 1, and level 3 gives -1.
		int finalLevel = getRouting().getRoutingLevels().size();
		Vector<WorkflowKeySubmission> submissions = this.getSubmissionsForKey(key);
		// A key with no submissions is current at level 0; at any higher level below the final one
		// it falls through to -1.
		if(level==0 && submissions==null)
			return 2;
		int currentLevel = this.getCurrentLevel(submissions);
		int maxLevel = this.getMaxLevel(submissions);
		// The final level gives 3 only when the current level has reached it; below the final
		// level, the current level gives 2.
		if(currentLevel==level && level<finalLevel)
			return 2;
		else if(currentLevel>=level && level==finalLevel)
			return 3;
		if(level<currentLevel)
			return 0;
		else if(level>currentLevel && level<=maxLevel)
			return 1;
		else
			return -1;
		
	}
	
	public boolean isWorkflowFinalized(CellKey cellKey)
	{
		if(cellKey==null) return false;
		int lvl = this.getCurrentLevel(getSubmissionsForKey(cellKey));
		// Status 3 at the current level arises only when the current level equals the number of
		// routing levels, so that is exactly when this returns true.
		int status = getStatusForCellKey(cellKey, lvl);
		if(status==3)
			return true;
		else
			return false;
	}

	private ImageIcon getIndicatorForCellKey(CellKey key, int level)
	{
		int status = this.getStatusForCellKey(key, level);
		return imageForStatus(status);
	}

	public ImageIcon imageForStatus(int status)
	{
		// Maps statuses 0 to 3 and 9 to their workflow images; any other status, including -1,
		// gives no icon.
		switch (status)
		{
			case 0:
				return application.getImage(UIConstants.WORKFLOW_PROMOTED);
			case 1:
				return application.getImage(UIConstants.WORKFLOW_DEMOTED);
			case 2:
				return application.getImage(UIConstants.WORKFLOW_CURRENT);
			case 3:
				return application.getImage(UIConstants.WORKFLOW_FINALIZED);
			case 9:
				return application.getImage(UIConstants.WORKFLOW_UNKNOWN);
			default:
				return null;
		}
	}
	
	public Vector<WorkflowKeySubmission> getSubmissionsForKey(CellKey key)
	{
		// Returns the submissions from the first element item whose key map contains the key, or
		// null when no item has it.
		for(TreeMapList<CellKey, Vector<WorkflowKeySubmission>> keys:getReportSet().getReportData().values())
		{
			if(!keys.containsKey(key)) continue;  
			return keys.get(key);
		}
		return null;
	}

	private int getCurrentLevel(Vector<WorkflowKeySubmission> submissions)
	{
		int max = 0;
		if(submissions==null) return max;
		// A submission with state 2 returns its level at once; otherwise the result is the highest
		// level number seen.
		for(WorkflowKeySubmission submission:submissions)
		{
			int lvl = submission.getRoutingLevel().getLevelNo();
			if(lvl>max) max = lvl;
			if(submission.getState()==2)
				return submission.getRoutingLevel().getLevelNo();
		}
		return max;
	}

	public WorkflowKeySubmission getCurrentSubmission(CellKey cellKey)
	{
		if(cellKey==null) return null;
		Vector<WorkflowKeySubmission> submissions = this.getSubmissionsForKey(cellKey);
		if(submissions==null) return null;
		// Returns the first submission with state 2, or null when the key has none or no
		// submissions.
		for(WorkflowKeySubmission submission:submissions)
		{
			if(submission.getState()==2)
				return submission;
		}
		return null;
	}

	private int getMaxLevel(Vector<WorkflowKeySubmission> submissions)
	{
		int max = 0;
		if(submissions==null) return max;
		for(WorkflowKeySubmission submission:submissions)
		{
			int lvl = submission.getRoutingLevel().getLevelNo();
			if(lvl>max) max = lvl;
		}
		return max;
	}

	public String getColumnName(int column)
	{
		// Column c between the tree column and the last column names the primary user of routing
		// level c-1.
		if(column == 0)
			return context.getElement().getElementId();
		else if(column == this.getColumnCount()-1)
			return application.getLocalName("Finalized");
		else if(column>getRouting().getRoutingLevels().size())
			return "";
		else
		{
			User user = getRouting().getRoutingLevels().get(column - 1).getPrimaryUser();
			return this.parseUserName(user);
		}

	}

	public int getColumnCount()
	{
		// One column for the tree, one per routing level and one for Finalized.
		int cols = getRouting().getRoutingLevels().size()+2;
		if(cols > 0)
			return cols;
		else
			return 10;
	}

	private TreeMap<CellKey, Vector<WorkflowKeySubmission>> getCellKeys(ElementItem elementItem)
	{
		return getReportSet().getReportData().get(elementItem);
	}

	private WorkflowTreeDisplay createTreeDisplay(Comparable userObject)
	{
		// A new wrapper is built on each call, but an equal cached one is returned instead, so
		// callers always get the stored instance.
		WorkflowTreeDisplay display = new WorkflowTreeDisplay(application, userObject, context, elementWidth, keyWidth);
		if(nodes.contains(display))
			return nodes.get(display);
		else
		{
			nodes.add(display);
			return display;
		}
	}
	
	public Vector<WorkflowTreeDisplay> getElementNodes()
	{
		Vector<WorkflowTreeDisplay> elements = new Vector<WorkflowTreeDisplay>();
		for(int e=0;e<this.getChildCount(this.getRoot());e++)
		{
			elements.add((WorkflowTreeDisplay)this.getChild(this.getRoot(), e));
		}
		return elements;
	}
	
	public Application getApplication()
	{
		return application;
	}

	public WorkflowContext getContext()
	{
		return context;
	}

	public WorkflowRouting getRouting()
	{
		return routing;
	}

	public WorkflowReportSet getReportSet()
	{
		return workflowReportSet;
	}

	public int getMaxKeyWidth()
	{
		// The label only supplies the standard font for measuring. The result is the widest key
		// display text across all element items plus 10 pixels.
		JLabel label = new JLabel();
		label.setFont(application.getStandardFont());
		int max = 0;
		for(TreeMapList<CellKey, ?> list:dm.getWorkflowReportSet().getReportData().values())
		{
			for(CellKey key:list.keySet())
			{
				int w = CommonUtilitiesClient.getDisplayWidthForString(key.getKeyIdDisplay(key.getClassOutline(),context.getElement()), label);
				if(w>max)
					max = w;
			}
		}
		return max+10;
	}

	public int getMaxElementItemWidth()
	{
		Element element = context.getElement();
		int maxLength = element.getMaxLength();
		// Width of a string of the element's maximum length in the bold standard font, applying
		// the element's mask when it is masked, plus 5 pixels.
		return CommonUtilitiesClient.getDisplayWidthForMaskedString(maxLength, application.getStandardFontBold(), element.isMasked(), element.getMask())+5;
	}
	
	private String parseUserName(User user)
	{
		// Names of up to 10 characters stay on one line. Longer names split at the last space if
		// at least three characters follow it, else at the first space. So "Team Lead Abc" becomes
		// "Team Lead" and "Abc", and "Team Lead Ab" becomes "Team" and "Lead Ab".
		if(user.toString().length()<=10)
			return user.toString();
		String s = user.toString();
		int l = s.lastIndexOf(" ");
		if(l<0)
			return s;
		if(l+3<s.length())
			return s.substring(0,l)+"\n"+s.substring(l+1);
		else
		{
			int f = s.indexOf(" ");
			return s.substring(0,f)+"\n"+s.substring(f+1);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class getColumnClass(int column)
	{
		// Every column after the tree column reports ImageIcon, matching the icons getValueAt
		// returns there.
		if(column>0)
			return ImageIcon.class;
		else
			return super.getColumnClass(column);
	}

	public WorkflowTreeTable getTable()
	{
		return table;
	}

	public void setTable(WorkflowTreeTable table)
	{
		this.table = table;
	}

	/**
	 * Maps a node equal to a cached one onto the stored instance, letting
	 * WorkflowTreeTable.expandNodes rebuild paths with the nodes the tree actually holds.
	 */
	public WorkflowTreeDisplay getActualNode(WorkflowTreeDisplay node)
	{
		return nodes.get(node);
	}

}
