/*
 * Lists the sections of the project details report with three columns: section name, include
 * checkbox and page break checkbox. Rows map one to one onto the section list held in the wiring's
 * data set, and edits and moves change that list in place before notifying the wiring with this
 * component's id. createUpDownButtons must be called first to enable reordering; afterwards
 * rowSelectionChanged keeps the two buttons' enabled state in step with the selected row. Because
 * edits are written straight into the list, updateModelFromComponent does nothing and
 * updateComponentFromModel only repaints.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Projects;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ReportSection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SectionsTableModel extends BaseTableModelStatic implements ActionListener, WiredComponent
{
	private AdministrationWiredDataModel wiring;
	private int id;
	
	/**
	 * Localized section choices, searched by section id to display column 0.
	 */
	private List<LocalId> sectionOptions;
	
	private JButton moveUp;
	private JButton moveDown;
	
	public SectionsTableModel(Application application, 
			 				  AdministrationWiredDataModel wiring,
			 				  int id)
	{	
		super(application);
		
		this.wiring = wiring;
		this.id = id;
		
		sectionOptions = CommonListsClient.getCapitalPlanDetailReportSectionOptions(application);
	}
	
	@Override
	public int getRowCount()
	{
		// There are no blank trailing rows; the count always equals the list size.
		return getPopulatedRowCount();
	}
	
	@Override
	public int getPopulatedRowCount()
	{
		return getSectionsList().size();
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
			return 110;
		case 1:
			return 50;
		case 2:
			return 70;
		}
		
		// Unknown columns give -1.
		return -1;
	}	
	
	@Override
	public String getColumnName(int columnIndex) 
	{	
		switch(columnIndex)
		{
		case 0:
			return getApplication().getLocalName("Section");
		case 1:
			return getApplication().getLocalName("Include");
		case 2:
			return getApplication().getLocalName("Page break");
		}
		
		return null;
	}
	
	@Override
	public TableCellEditor getColumnEditor(int columnIndex)
	{
		// Columns 1 and 2 get checkbox editors and renderers; column 0 gets neither.
		if(columnIndex > 0)
			return new CheckBoxCellEditor();
		
		return null;
	}
	
	@Override
	public TableCellRenderer getColumnRenderer(int columnIndex)
	{
		if(columnIndex > 0)
			return  new CheckBoxCellRenderer(getApplication());
		
		return null;
	}
	
	protected ReportSection getSection(int rowIndex)
	{
		if(rowIndex >= 0 && rowIndex < getSectionsList().size())
			return getSectionsList().get(rowIndex);
		
		return null;
	}
	
	@Override
	public Object getRowObject(int rowIndex)
	{
		return getSection(rowIndex);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Page break can only be edited while the section is included, as read from column 1.
		if(columnIndex == 1) // include
			return true;
		
		if(columnIndex == 2) // page break
			return (Boolean) getValueAt(rowIndex, 1);
				
		return super.isCellEditable(rowIndex, columnIndex);
	}	
	
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{	
		ReportSection rs = getSection(rowIndex);
		
		if(rs == null || columnIndex < 0 || columnIndex >= getColumnCount())
			return null;
		
		switch(columnIndex)
		{
		case 0:
		{	
			// Searched with a probe LocalId carrying the section id and empty text; an id with no
			// matching option shows as an empty cell.
			int i = sectionOptions.indexOf(new LocalId(getApplication(), rs.getSectionId(), ""));
			if (i < 0)
				return null;
			
			return sectionOptions.get(i);
		}
		case 1:
			return rs.isIncluded();
		case 2:
			return rs.isPageBreak();
		}
		
		return null;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{	
		ReportSection rs = getSection(rowIndex);
		
		// Non-Boolean values are dropped, so column 0 can never be changed here.
		if(rs == null || ! (aValue instanceof Boolean))
			return;
		
		if(columnIndex == 1)
		{
			rs.setIncluded((Boolean) aValue);
			
			// Excluding a section also clears its page break, and column 2 is refreshed so the
			// cleared box shows.
			if(!rs.isIncluded())
				rs.setPageBreak(false);
			
			fireTableCellUpdated(rowIndex, 2);
		}
		
		
		if(columnIndex == 2)
			rs.setPageBreak((Boolean) aValue);
		
		// Reached for any Boolean value on an existing row, including column 0, where nothing was
		// changed.
		wiring.updateObject(id, "");
	}
	
	private List<ReportSection> getSectionsList()
	{
		// This is the live list in the data set, so removals and inserts here reorder the report
		// sections themselves.
		return wiring.getDataModel().getModelDataSet().getProjectDetailsReportParams().getSectionsList();
	}
	
	public void createUpDownButtons()
	{
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Project Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Project Down");
        
        moveUp.addActionListener(this);
        moveDown.addActionListener(this);
        
        // Both buttons start disabled until a row is selected.
        setUpDownButtons(-1);
	}
	
	public void setUpDownButtons(int rowIndex)
	{
		if(moveUp == null || moveDown == null)
			return;
		
		boolean up = false;
		boolean down = false;
		
		// With no selection, no table or a disabled table, both buttons are disabled.
		if(rowIndex < 0 || getBaseTable() == null || !getBaseTable().isEnabled())
		{
			moveUp.setEnabled(up);
			moveDown.setEnabled(down);
			return;
		}
		
		// With 4 rows: row 0 enables only down, row 3 only up, and rows 1 and 2 enable both.
		if(rowIndex < getPopulatedRowCount()-1)
			down = true;
		
		if(rowIndex > 0 && rowIndex < getPopulatedRowCount())
			up = true;
		
		moveUp.setEnabled(up);
		moveDown.setEnabled(down);
	}
	
	public JButton getMoveUp()
	{
		return moveUp;
	}
	
	public JButton getMoveDown()
	{
		return moveDown;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		int rowIndex = getSelectedRow();
		if(rowIndex < 0)
			return;
		
		ReportSection currentSection = getSectionsList().get(rowIndex);
		
		if(currentSection == null)
			return;
		
		int newRow = rowIndex;
		// Any source other than the up button is treated as move down.
		if(e.getSource().equals(getMoveUp()))
			newRow = rowIndex-1;
		else
			newRow = rowIndex+1;
		
		if(newRow < 0 || newRow >= getPopulatedRowCount())
			return;
					
		ReportSection swapSection = getSectionsList().get(newRow);
		
		if(swapSection == null)
			return;
		
		// Removing and then reinserting at newRow swaps adjacent sections; moving row 2 up removes
		// index 2 and inserts it at 1.
		getSectionsList().remove(rowIndex);
		getSectionsList().add(newRow, currentSection);
		
		wiring.updateObject(id, "");
		
		fireTableRowsUpdated(newRow, rowIndex);
		
		getBaseTable().setSelectedRow(newRow, 0);
		
		getBaseTable().requestFocusInWindow();
	}
	
	@Override
	public void rowSelectionChanged(Object ro, int rowIndex)
	{
		super.rowSelectionChanged(ro, rowIndex);
		
		setUpDownButtons(rowIndex);
	}	
	
	@Override
	public void updateModelFromComponent() 
	{
		
	}
	
	@Override
	public void updateComponentFromModel() 
	{
		fireTableDataChanged();
	}	
	
	@Override
	public JComponent getBaseComponent() 
	{	
		return getBaseTable();
	}
	
	@Override
	public int getBaseComponentId() 
	{
		return id;
	}	

	@Override
	public WiredDataModel getDataModel()
	{
		return wiring;
	}
	
}
