/*
 * Presents a list of ProjectTask objects as table rows, followed by one blank row at the end for
 * typing a new task. Editing the blank row creates a task. Every edit pushes the whole list to the
 * wiring under this component's id, and updateComponentFromModel pulls a list back and rebuilds
 * editors and renderers. Inserts, deletes and up/down moves keep each task's sequence number equal
 * to its list index through resequence. Description and comment renderers ask the table to grow
 * row heights to fit their text.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Tasks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextAreaCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectTask;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.RowHeightAdjustment;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.RowHeightAdjustmentListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class TasksTableModel extends BaseTableModel implements WiredComponent, RowHeightAdjustmentListener, java.awt.event.ActionListener
{
	/**
	 * Replaced by the list the wiring returns in updateComponentFromModel.
	 */
	private List<ProjectTask> tasks = new ArrayList<>();
	private WiredDataModel wiring;
	private int id;
	private javax.swing.JButton moveUp;
	private javax.swing.JButton moveDown;

	// constants for columns
	public static final int TASK_NO_COL       = 0;
	public static final int DESCRIPTION_COL   = 1;
	public static final int RESPONSIBILITY_COL= 2;
	public static final int DATE_COL          = 3;
	public static final int COMMENTS_COL      = 4;
	
	public TasksTableModel(Application application, WiredDataModel wiring,int id)
	{
		super(application);
		this.wiring = wiring;
		this.id = id;
	}
	
	private java.util.List<ProjectTask> getTasks()
	{
		return tasks;
	}
	
	public void updateModelFromComponent()
	{
		wiring.updateObject(getBaseComponentId(), getTasks());
	}
	
	public void updateComponentFromModel()
	{
		Object o = wiring.getObject(getBaseComponentId());
		// The wiring's object is adopted only when the current list is an instance of its runtime
		// class, for example both ArrayList; otherwise the old list stays, but editors and the
		// table are still refreshed.
		if(o.getClass().isInstance(tasks))
		{
			tasks = (java.util.List<ProjectTask>) o;
		}
		resetEditorsRenderers();
		fireTableDataChanged();
	}
	
	public WiredDataModel getDataModel()
	{
		return wiring;
	}
	
	public int getBaseComponentId()
	{
		return id;
	}
	
	public JComponent getBaseComponent()
	{
		return getBaseTable();
	}
	
	// TABLE MODEL METHODS BEGIN
	public int getRowCount()
	{
		// The extra row is the blank entry row; with three tasks, rows 0 to 2 are tasks and row 3
		// is blank.
		return getTasks().size() + 1;
	}

	public int getPopulatedRowCount() 
	{
		return getTasks().size();
	}
	
	public int getColumnCount()
	{
		return 5;
	}

	public int getPreferredColumnWidth(int columnIndex)
	{
		switch(columnIndex)
		{
			case TASK_NO_COL:		return 30;	
			case DESCRIPTION_COL:	return 330;	
			case RESPONSIBILITY_COL:return 100;
			case DATE_COL:			return 80;
			case COMMENTS_COL:		return 2800;
			default: 				return 0;
		}
	}

	public String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
			case TASK_NO_COL:		return getApplication().getLocalName("No.");
			case DESCRIPTION_COL:	return getApplication().getLocalName("Task Description");
			case RESPONSIBILITY_COL:return getApplication().getLocalName("Responsibility");
			case DATE_COL:			return getApplication().getLocalName("Date");
			case COMMENTS_COL:		return getApplication().getLocalName("Comments");
			default: 				return "";
		}
	}

	public void resetEditorsRenderers()
	{
		// Text-field fallbacks cover columns whose getColumnEditor returns null (task number and
		// responsibility); getColumnRenderer never returns null, so the renderer fallback is not
		// reached.
		for(int c = 0; c <= getBaseTable().getColumnCount()-1; c++)
		{
			javax.swing.table.TableColumn tc = getBaseTable().getColumnModel().getColumn(c);
			javax.swing.table.TableCellEditor ed = getColumnEditor(c);
			if(ed == null)
				ed = new BaseTextFieldCellEditor(getApplication(), getBaseTable());
			javax.swing.table.TableCellRenderer cr = getColumnRenderer(c);
			if(cr == null)
				cr = new BaseTextFieldCellRenderer(getApplication());
			tc.setCellEditor(ed);
			tc.setCellRenderer(cr);
		}
	}
	
	public javax.swing.table.TableCellEditor getColumnEditor(int columnIndex)
	{
		switch(columnIndex)
		{
			case TASK_NO_COL:		return null;
			case DESCRIPTION_COL:	return new BaseTextAreaCellEditor(getApplication(), getBaseTable(), 5, 250);
			case RESPONSIBILITY_COL:return null;
			case DATE_COL:	
			{
				DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(getApplication()); 
				DialogCellEditor dlg =  new DialogCellEditor(getApplication(), panel);
				// A double click is needed to open the date picker dialog.
				dlg.setClickCountToStart(2);
				return dlg;
			}
			case COMMENTS_COL:		return new BaseTextAreaCellEditor(getApplication(), getBaseTable(), 5, 2000);
			default: 				return null;
		}
	}

	public javax.swing.table.TableCellRenderer getColumnRenderer(int columnIndex)
	{
		ReportViewCellRenderer renderer = new ReportViewCellRenderer();
		renderer.setStdRowHeight(25);
		// Only the two text-area columns report their needed height back to this model.
		if(columnIndex == DESCRIPTION_COL  || columnIndex == COMMENTS_COL)
			renderer.addRowHeightAdjustmentListener(this);
		return renderer;
	}

	/**
	 * Rows only grow, never shrink, with a floor of 25. Requests are ignored while a cell is being
	 * edited. For example, a request of 60 on a row of height 25 sets it to 60, while a request of
	 * 20 leaves it unchanged.
	 */
	public boolean rowHeightAdjustmentRequest(RowHeightAdjustment rha)
	{
		if(getBaseTable().isEditing())
			return true;
		int rh = rha.getRequestedHeight();
		int rowIndex = rha.getRowIndex();
	    int ch = getBaseTable().getRowHeight(rowIndex);
	    if(ch >= rh)
	    	return true;
	    getBaseTable().setRowHeight(rowIndex, Math.max(rh,25));
	    return true;
	}
	
	private ProjectTask getTask(int rowIndex)
	{
		// Returns null for the blank entry row and for any index outside the list.
		if(rowIndex < 0 || rowIndex >= getTasks().size()) 	
			return null;
		else 
			return getTasks().get(rowIndex);
	}
	
	public Object getRowObject(int rowIndex)
	{
		return getTask(rowIndex);
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if(!isEnabled())	return false;
		// With three tasks, rows 0 to 3 (including the blank row) can be edited while the panel is
		// enabled.
		if(rowIndex > getPopulatedRowCount())	return false;
		ProjectTask task = getTask(rowIndex);
		return true;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ReportCellFormatter formatter = new ReportCellFormatter();
		ProjectTask task = getTask(rowIndex);
		// Cells that cannot be edited get the preferences' lock colour; the blank row still
		// returns a formatter, just without text.
		if (!isCellEditable(rowIndex, columnIndex))
		{
			formatter.getFontAndColor().setBackgroundColor(getApplication().getPreferencesManager().getLockColor());
		}
		if (task == null)
			return formatter;
		switch(columnIndex)
		{
			case TASK_NO_COL:		formatter.setText(task.getTaskNo());
									formatter.setHorizontalAlignment(4);
									return formatter;
			case DESCRIPTION_COL:	formatter.setWidthAt(0, 0);
									formatter.setType(3);
									formatter.setText(task.getDescription());
									return formatter;
			case RESPONSIBILITY_COL:formatter.setText(task.getResponsibility());
									return formatter;
			// A missing date shows as empty text; otherwise it uses the locale's medium date
			// style.
			case DATE_COL:			formatter.setText(task.getDate() == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM,getApplication().getLocale()).format(task.getDate()));	
									return formatter;
			case COMMENTS_COL:		formatter.setWidthAt(0, 0);
									formatter.setType(3);
									formatter.setText(task.getComment());
									return formatter;
			default: 				return formatter;
		}
	}
	
	public void setValueAt(Object o, int rowIndex, int columnIndex)
	{
		ProjectTask task = getTask(rowIndex);
		boolean newTask = false;
		// This check runs before the blank row turns into a task, so a non-Date value from the
		// date editor never creates an empty task.
		if(columnIndex == DATE_COL && !(o instanceof Date))
			return;
		if(task == null)
		{
			// For the blank row, rowIndex equals the list size, so the new task is appended.
			task = createTask(rowIndex);
			newTask = true;
		}
			
		switch(columnIndex)
		{
			case TASK_NO_COL:		task.setTaskNo(o.toString());
									break;
			case DESCRIPTION_COL:	task.setDescription(o.toString());
									break;
			case RESPONSIBILITY_COL:task.setResponsibility(o.toString());
									break;
			case DATE_COL:			if(!(o instanceof Date))	return;
									task.setDate((Date)o);
									break;
			case COMMENTS_COL:		task.setComment(o.toString());
									break;
		}
		
		updateModelFromComponent();

		// Only a newly created task fires an insert event; edits to existing tasks fire no event
		// here.
		if (newTask)
			fireTableRowsInserted(rowIndex, rowIndex);
	}
	
	public void insertRowAbove(int row)
	{
		createTask(row);
		fireTableRowsInserted(row, row);
	}
	
	public void insertRowBelow(int row)
	{
		// Inserting below row r is inserting above r+1; with two tasks, below row 1 means index 2,
		// which appends.
		insertRowAbove(row+1);
	}
	
	/**
	 * The blank row has no task, so it is ignored. When asked, the user must confirm first;
	 * Swing's YES_OPTION equals OK_OPTION, so "Yes" proceeds.
	 */
	public void deleteRow(int row, boolean warning)
	{
		ProjectTask task = getTask(row);
		if(task == null)	return;
		
		if(warning)
		{
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), 
					getApplication().getLocalName("Are you sure you want to delete the selected task") +
					getApplication().getLocalName("?"),
					getApplication().getLocalName("Warning"),JOptionPane.YES_NO_OPTION);
			if(ret != JOptionPane.OK_OPTION)
				return;
		}
		updateModelFromComponent();

		getTasks().remove(row);
		resequence();
		fireTableRowsDeleted(row,row);
	}

	public void appendRow(int row)
	{
	}
	
	// TABLE MODEL METHODS END
	private ProjectTask createTask(int position)
	{
		// After inserting at position 1 into [A, B], the list is [A, new, B] and resequence sets
		// sequence numbers 0, 1 and 2.
		ProjectTask task = new ProjectTask(position);
		tasks.add(position, task);
		resequence();
		return task;
	}
	
	private void resequence()
	{
		int i = 0;
		for (ProjectTask task: tasks)
		{
			task.setSeqNo(i);
			i++;
		}
	}
	
	public void createUpDownButtons()
	{
		// The table must already be inside an assembly, since the buttons come from it.
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Task Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Task Down");
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);
		// Passing -1 starts both buttons disabled until a row is selected.
		setUpDownButtons(-1);
	}
	
	public void setUpDownButtons(int rowIndex)
	{
		// Returns quietly when called before createUpDownButtons.
		if(getMoveUp() == null || getMoveDown() == null)	return;
		boolean up=false, down=false;
		// Both buttons are disabled with no selection, or while the table is disabled, editing,
		// appending or inserting.
		if(rowIndex < 0 || getBaseTable() == null || !getBaseTable().isEnabled() || getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting()) 
		{
			getMoveUp().setEnabled(up);
			getMoveDown().setEnabled(down);
			return; 
		}
		// Down may be enabled on the last task; actionPerformed still refuses to move it onto the
		// blank row.
		if(canInsertRowBelow(rowIndex))		down = true;
		if(canInsertRowAbove(rowIndex) && rowIndex > 0)	up = true;
		getMoveUp().setEnabled(up);
		getMoveDown().setEnabled(down);
	}

	public javax.swing.JButton getMoveUp() { return moveUp; }
	public javax.swing.JButton getMoveDown() { return moveDown; }
	
	/**
	 * Moves the selected task one place. For example, with [A, B, C] and B selected, Up gives [B,
	 * A, C] with sequence numbers 0 to 2, then selects row 0 and refocuses the table.
	 */
	public void actionPerformed(java.awt.event.ActionEvent actionEvent)
	{
		int rowIndex = getSelectedRow();
		ProjectTask task = getTask(rowIndex);
		if(task == null) return;
		
		int newRow = rowIndex;
		if(actionEvent.getSource().equals(getMoveUp()))
			newRow = rowIndex - 1;
		else if(actionEvent.getSource().equals(getMoveDown()))
			newRow = rowIndex + 1;
		else return;
		
		// Stops moves past the first task or onto the blank entry row.
		if(newRow < 0 || newRow >= getPopulatedRowCount()) 	return;
		ProjectTask ri = getTask(newRow);
		if(ri == null)	return;
		
		// move the task to its new position and renumber the list
		getTasks().remove(rowIndex);
		getTasks().add(newRow, task);
		resequence();
		updateModelFromComponent();
		fireTableRowsUpdated(newRow, rowIndex);
		getBaseTable().setSelectedCell(newRow,0);
		getBaseTable().requestFocusInWindow();
	}
	
	public void rowSelectionChanged(Object ro, int rowIndex)
	{
		super.rowSelectionChanged(ro, rowIndex);
		// Each selection change re-evaluates which move buttons apply.
		setUpDownButtons(rowIndex);
	}
}
