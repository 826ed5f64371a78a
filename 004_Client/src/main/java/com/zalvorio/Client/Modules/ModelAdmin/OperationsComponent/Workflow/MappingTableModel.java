/*
 * Table model behind the mapping table, reading and writing the workflow set's mappings list
 * directly. Each mapping is one row, and thirty blank rows follow for typing new ones. Column 0
 * picks an element, column 1 picks a tree from that element's tree relationships, and column 2 is
 * a button that opens the mapping's details in MappingPanel. Edits mark the mapping, the module
 * and the workflow as dirty, and confirmed deletions are also recorded in the workflow set's
 * deleted mappings. getValueAt and setValueAt treat the spare rows as empty.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.KeyedRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class MappingTableModel extends BaseTableModel 
{
	private ModelAdminDataModel dm;
	private Module module;
	private WorkflowSubComponent workflowSubComponent;
	private MappingPanel mappingPanel;
	
	private boolean registerChange = true;
	private SearchableComboBox elementsCombo;
	/**
	 * Keyed editor for the tree column. getColumnEditor(1) creates it, and updateLists refills it
	 * with one combo editor per element.
	 */
	private KeyedRowEditor treesSelector;
	
	public MappingTableModel(Application application, ModelAdminDataModel dm, Module module, WorkflowSubComponent workflowSubComponent, MappingPanel mappingPanel)
	{
		super(application);
		this.dm = dm;
		this.module = module;
		this.workflowSubComponent = workflowSubComponent;
		this.mappingPanel = mappingPanel;
		
		// Initial element choices; updateLists replaces them when the workflow set's elements
		// change.
		elementsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, dm.getWorkflowSet().getElements());
	}

	public void updateLists()
	{
		// Refreshes the element choices and rebuilds the tree editors so that each element's rows
		// offer only the trees in that element's tree relationships.
		elementsCombo.setVector(dm.getWorkflowSet().getElements());
		elementsCombo.updateForChangesToModel();
		treesSelector.clearEditors();
		for(Element element : dm.getWorkflowSet().getElements())
		{
			JComboBox cb = ComponentFactory.createFixedSizeComboBox(10, 10, element.getTreeRelationships());
			treesSelector.addEditor(element, new DefaultCellEditor(cb));
		}
	}
	
	@Override
	public Class getColumnClass(int col)
	{
		// All three columns use the base class column type; the switch adds no special case.
		switch(col)
		{
			case 0:
			{
				return super.getColumnClass(col);
			}
			case 1:
			{
				return super.getColumnClass(col);
			}
			case 2:
			{
				return super.getColumnClass(col);
			}
			default:
			{
			}
		}
		
		return super.getColumnClass(col);
	}
	
	@Override
	public TableCellEditor getColumnEditor(int col)
	{
		switch(col)
		{
			case 0: //Element
			{
				// The element editor wraps the single shared elementsCombo, so updateLists changes
				// the choices it offers.
				return new DefaultCellEditor(elementsCombo);
			}
			case 1: //Tree
			{
				// Each call makes a new keyed editor with an empty combo as its default and stores
				// it in treesSelector, replacing any earlier one; updateLists later fills it.
				treesSelector = new KeyedRowEditor(getBaseTable(), new DefaultCellEditor(new JComboBox()), -1);
				return treesSelector;
			}
			case 2:
			{
			    ButtonEditor be = new ButtonEditor();
			    be.setTooltipText(getApplication().getLocalName("Tree / Routing mapping"));
			    be.setIcon(getApplication().getImage(UIConstants.TREE_SMALL));
				return be;
			}
		}
		
		return null;
	}
	@Override
	public TableCellRenderer getColumnRenderer(int col)
	{
		switch(col)
		{
			case 2:
			{
			    ButtonRenderer br = new ButtonRenderer(getApplication());
			    br.setIcon(getApplication().getImage(UIConstants.TREE_SMALL));
				return br;
			}
		}
		return null;
	}
	
	@Override
	public int getColumnCount()
	{
		return 3;
	}
	
	@Override
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
			{
				return 200;
			}
			case 1:
			{
				return 250;
			}
			case 2:
			{
				return 60;
			}
			default:
			{
			}
		}
		
		return -1;
	}
	
	@Override
	public String getColumnName(int columnIndex) 
	{
		switch(columnIndex)
		{
			case 0:
			{
				return getApplication().getLocalName("Element");
			}
			case 1:
			{
				return getApplication().getLocalName("Tree");
			}
			case 2:
			{
				return getApplication().getLocalName("Details");
			}
			default:
			{
			}
		}

		return null;
	}

	@Override
	public int getRowCount()
	{
		// Thirty spare rows always follow the mappings: with 4 mappings the table has 34 rows, and
		// rows 4 to 33 are blank.
		return getPopulatedRowCount() + 30;
	}
	
	@Override
	public int getPopulatedRowCount()
	{
		return dm.getWorkflowSet().getMappings().size();
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		WorkflowMapping mapping = getMapping(rowIndex);
		if(mapping==null)
		{
			return null;
		}
		
		
		switch(columnIndex)
		{
			case 0:
			{
				return mapping.getElement();
			}
			case 1: //Tree
			{
				return mapping.getTree();
			}
			case 2: //Button
			{
				return getApplication().getLocalName("Tree / Routing mapping");
			}
			default:
			{
			}
		}
	
		return null;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		// Without maintain rights, only the details button column stays editable.
		if(!dm.getWorkflowSet().canMaintainWorkflow() && colIndex!=2)
		{
			return false;
		}
			
		if(colIndex==2)
		{
			WorkflowMapping mapping = getMapping(rowIndex);
			if(mapping==null)
			{
				return false;
			}
			
			// The details button becomes active only once both the element and the tree have a
			// non-blank id, because details load nodes for the mapping's tree.
			if(mapping.getElement()==null || mapping.getElement().getElementId().trim().length()==0)
			{
				return false;
			}
			
			if(mapping.getTree()==null || mapping.getTree().getTreeId().trim().length()==0)
			{
				return false;
			}		
		}
		
		return super.isCellEditable(rowIndex, colIndex);
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int colIndex)
	{
		final WorkflowMapping mapping = getMapping(rowIndex);
		if(mapping==null)
		{
			return;
		}
		
		switch(colIndex)
		{
			case 0: //Element
			{ 
				if(!(value instanceof Element))
				{
					return;
				}
				Element element = (Element)value;
				// An element with a blank id counts only as a selection: the mapping keeps its
				// element and its changed flag is cleared.
				if(element.getElementId().trim().length()>0)
				{
					setDirty(mapping);
					mapping.setElement(element); 
					rowSelectionChanged(mapping, rowIndex); //Reset	
				}
				else
				{
					mapping.setChanged(false); //Don't set dirty on just select
				}
				// The tree and button cells are redrawn because the tree choices and the button's
				// editability both depend on the element.
				fireTableCellUpdated(rowIndex, 1);
				fireTableCellUpdated(rowIndex, 2);
				break;
			}
			case 1: //Tree
			{
				if(!(value instanceof Tree))
				{
					return;
				}	
				// Replacing an existing tree asks for confirmation first; a mapping with no tree,
				// or one with a blank id, takes the new tree without a prompt.
				if(mapping.getTree()!=null && mapping.getTree().getTreeId().trim().length()>0)
				{
					int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("This will remove all routings previously associated with this mapping - do you want to continue?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
					if(ret!=JOptionPane.YES_OPTION)
					{
						// Redraws the cell so it shows the kept tree instead of the rejected
						// choice.
						fireTableCellUpdated(rowIndex, 1);
						return; //Keep current before reloading
					}
				}	
				mapping.setTree((Tree)value);
				setDirty(mapping);
				mapping.setNodesLoaded(false); //Force reload
				fireTableCellUpdated(rowIndex, 2);
				break;
			}
			case 2:
			{
				// Deferred to the event queue so the details switch runs after the table has
				// finished handling this edit.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						mappingPanel.switchDetails(mapping);
					}
				});
				break;
			}
			default:
			{
			}
		}
	}

	@Override
	public boolean canInsertRowAbove(int row) 
	{
		return super.canInsertRowAbove(row);
	}
	
	@Override
	public boolean canInsertRowBelow(int row) 
	{	
		return super.canInsertRowBelow(row);
	}
		
	@Override
	public boolean canDeleteRow(int row) 
	{
		WorkflowMapping mapping = getMapping(row);
		if(mapping==null)
		{
			return false;
		}
		
		return super.canDeleteRow(row);
	}

	@Override
	public boolean shouldAppend(int row, int col)
	{
		return super.shouldAppend(row, col);
	}
	
	@Override
	public void checkRow(int row) 
	{
		// A row whose element text is blank is deleted without a warning. Otherwise its element is
		// compared with the other rows, and if one matches, a message is shown and the row is
		// removed.
		Object o = getValueAt(row, 0);
		if(o==null)
		{
			return;
		}
		if(o.toString().trim().length()==0)
		{
			deleteRow(row, false);
			return;
		}
		// The loop bound includes the spare rows, but the check returns at the first null value,
		// which is the first row past the mappings.
		for(int r = 0; r<=getRowCount()-1; r++)
		{
			if(r!=row)
			{
				Object key = getValueAt(r, 0);
				if(key==null)
				{
					return;
				}
				// String values are compared trimmed and ignoring case; all other values use
				// equals.
				if((key instanceof String) && (o instanceof String))
				{
					if(key.toString().trim().equalsIgnoreCase(o.toString().trim()))
					{
						getApplication().Msg("Duplicate Mapping");
						deleteRow(row, false);
						return;
					}
				}
				else if(key.equals(o))
				{
					getApplication().Msg("Duplicate Mapping");
					deleteRow(row, false);
					return;					
				}
			}
		}
		
		fireTableDataChanged(); //Formatting	
	}
	
	public WorkflowMapping createWorkflowMapping()
	{
		// New rows start with an element that has an empty id and are marked as changed.
		WorkflowMapping mapping = new WorkflowMapping(new Element(""));
		mapping.setChanged(true);
		
		return mapping;
	}
	
	public void insertRowAbove(int row)
	{
		WorkflowMapping workflowMapping = createWorkflowMapping();
		// Inserting at row shifts the mapping at that index, and every mapping after it, down by
		// one.
		dm.getWorkflowSet().getMappings().insertElementAt(workflowMapping, row);
		fireTableDataChanged();
	}
	
	public void insertRowBelow(int row)
	{
		// Below means above the next row, so insertRowBelow(2) inserts at index 3.
		insertRowAbove(row+1);
	}
	
	@Override
	public void deleteRow(int row, boolean warning)
	{
		WorkflowMapping mapping = getMapping(row);
		if(mapping==null)
		{
			return;
		}
		if(warning)
		{
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + mapping.getElement() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
			if(ret!=JOptionPane.YES_OPTION)
			{
				return;
			}
		}	
		getBaseTable().requestFocusInWindow(); //Lost focus on row delete
		

		// Only confirmed deletions of mappings with a non-blank element are recorded as deleted
		// and mark the workflow dirty; silent removals from checkRow do neither.
		if(mapping.getElement().getElementId().trim().length()>0 && warning)
		{
			dm.getWorkflowSet().getDeletedMappings().addElement(mapping);
		}
		dm.getWorkflowSet().getMappings().removeElementAt(row);
		if(mapping.getElement().getElementId().trim().length()>0 && warning)
		{
			module.setIsDirty(true);
			dm.setWorkflowDirty(true);
		}
		fireTableDataChanged();	
	}

	public void appendRow(int row)
	{
		// The row argument is not used; the new mapping always goes to the end of the list.
		WorkflowMapping mapping = createWorkflowMapping();
		dm.getWorkflowSet().getMappings().addElement(mapping);
		fireTableDataChanged();
	}
	
	@Override
	public Object getRowObject(int rowIndex)
	{
		// Negative indexes and the spare rows past the list return null, which getMapping passes
		// on to its callers.
		if(rowIndex >= dm.getWorkflowSet().getMappings().size() || rowIndex < 0)
		{
			return null;
		}
		
		WorkflowMapping mapping = dm.getWorkflowSet().getMappings().elementAt(rowIndex);
		
		return mapping;
	}
	
	public int getRowIndex(Object o)
	{
		// Returns -1 when the object is not in the mappings list.
		return dm.getWorkflowSet().getMappings().indexOf(o);
	}
	
	private WorkflowMapping getMapping(int rowIndex)
	{
		Object ro = getRowObject(rowIndex);
		if(ro==null)
		{
			return null;
		}
		
		return (WorkflowMapping)ro;
	}
	
	@Override
	public void rowSelectionChanged(Object ro, int row) 
	{	
		super.rowSelectionChanged(ro, row);
	}
	
	public void registerChange(boolean state)
	{
		registerChange = state;
	}
	
	public void setDirty(WorkflowMapping mapping)
	{
		if(mapping==null)
		{
			return;
		}
		// Marks the mapping, the module and the workflow set as dirty together.
		mapping.setChanged(true);
		module.setIsDirty(true);
		dm.setWorkflowDirty(true);	
	}
	
	@Override
	public boolean isColumnSortable(int col)
	{
		// The details button column cannot be sorted.
		if(col>=2)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public void sortColumn(int col)
	{
		// The base call runs before isColumnSorted is read, so the comparator gets whatever order
		// state the base leaves. The mappings list itself is reordered, not just the view.
		super.sortColumn(col);
		Collections.sort(dm.getWorkflowSet().getMappings(), new SortWorkflowMappings(col, isColumnSorted(col)));
		fireTableDataChanged();
	}
	
	@SuppressWarnings("hiding")
	private class SortWorkflowMappings implements Comparator
	{
		private int col = 0;
		private int order = -1;
		
		public SortWorkflowMappings(int col, int order)
		{
			this.col = col;
			this.order = order;
		}
		
		public int compare(Object o1, Object o2)
		{
			if((o1 instanceof WorkflowMapping) && (o2 instanceof WorkflowMapping))
			{
				// Returning 0 for every pair leaves the list in its current order, since
				// Collections.sort is stable.
				if(order==0) //Not sorted
				{
					return 0;
				}
				
				WorkflowMapping s1 = (WorkflowMapping)o1;
				WorkflowMapping s2 = (WorkflowMapping)o2;
				
				if(order==1) //Reverse order
				{
					s1 = (WorkflowMapping)o2;
					s2 = (WorkflowMapping)o1;
				}
				
				// Any order other than 0 or 1 sorts ascending, and columns other than 0 and 1
				// compare as equal.
				if(col==0) //Element
				{
					return s1.getElement().compareTo(s2.getElement());
				}
				else if(col==1) //Tree
				{
					return s1.getTree().compareTo(s2.getTree());
				}
		    }
			
			return 0;
		}
	}
}
