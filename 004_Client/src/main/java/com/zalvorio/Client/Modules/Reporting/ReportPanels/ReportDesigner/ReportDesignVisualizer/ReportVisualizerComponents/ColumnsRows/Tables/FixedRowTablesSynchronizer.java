/*
 * Makes two FixedColBaseTable views act as one grid: a fixed header table and a variable body
 * table. The constructor makes the body share the header's column models, hooks resize, editing,
 * mouse, selection, width and row-height listeners, and sizes the container once. Row picks in the
 * body's first column and column picks from the header become range bits (flags plus min/max),
 * which every selection-model change resets first. The allowDualSelections flag decides whether a
 * change in one table clears the other. Outside listeners learn of changes through
 * ActionListenerManager events named "rows-resized", "row-selected", "column-selected",
 * "column-width-change" and "row-height-change".
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Table.FixedCol.TableEditingListener;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FixedRowTablesSynchronizer extends ComponentAdapter
		implements TableEditingListener
{
	private FixedColBaseTable fixedTable;
	private FixedColBaseTable variableTable;
	private JPanel container;
	/**
	 * Range bits: a false flag with -1 bounds means nothing is selected; selectRows and
	 * selectColumns set them, and every selection event resets them.
	 */
	private boolean rowSelected = false;
	private boolean colSelected = false;
	private int selectedRowMin = -1;
	private int selectedColMin = -1;
	private int selectedRowMax = -1;
	private int selectedColMax = -1;
	/**
	 * Body row range captured by editingStarted; editingStopped uses it to widen a shift/ctrl
	 * selection, but only while anchored is true.
	 */
	private int anchorRowMin = -1;
	private int anchorRowMax = -1;
	private boolean anchored = false;
	/**
	 * While true, a selection change in one table does not clear the other table's rows; raised
	 * around selectColumns and briefly after each clearing of the opposite table.
	 */
	private boolean allowDualSelections = false;
	private ActionListenerManager listenerManager = new ActionListenerManager(this);
	
	public FixedRowTablesSynchronizer(FixedColBaseTable fixedTable, FixedColBaseTable variableTable, JPanel container) 
	{
		this.fixedTable = fixedTable;
		this.variableTable = variableTable;
		this.container = container;
		
		//sync column models
		fixedTable.getScrollTable().addComponentListener(this);
		fixedTable.getScrollTable().getTableHeader().addMouseListener(new ColumnSelectionMouseListener());
		// Runs before the selection listeners are added, so the body already uses the header's
		// column models, including the column selection models listened to below.
		syncColumnModels();
		
		//sync selection models
		variableTable.addTableEditingListener(this);
		variableTable.addMouseListener(new RowSelectionMouseListener());
		ListSelectionListener listF = new DualTableListSelectionListener(fixedTable, variableTable);
		ListSelectionListener listV = new DualTableListSelectionListener(variableTable, fixedTable);
		fixedTable.getSelectionModel().addListSelectionListener(listF);
		variableTable.getSelectionModel().addListSelectionListener(listV);
		// Because the body shares these column models, column-selection changes made in either
		// table reach this listener with the header as source.
		fixedTable.getScrollTable().getColumnModel().getSelectionModel().addListSelectionListener(listF);
		fixedTable.getLockedTable().getColumnModel().getSelectionModel().addListSelectionListener(listF);
		
		//sync row heights
		fixedTable.getLockedTable().addPropertyChangeListener(new RowHeightChangeListener());
		variableTable.getLockedTable().addPropertyChangeListener(new RowHeightChangeListener());
		
		//initial resize of panel
		resize();
	}
	
	public void addActionListener(ActionListener list)
	{
		listenerManager.addActionListener(list);
	}
	
	public void removeActionListener(ActionListener list)
	{
		listenerManager.removeActionListener(list);
	}
	
	public void componentResized(ComponentEvent e)
	{
		resize();
	}
	
	private void resize()
	{
		//sync heights of fixed and variable tables
		int rh = 0;
		for(int r = 0;r<fixedTable.getRowCount();r++)
		{
			rh+=fixedTable.getRowHeight(r);
		}
		// Only the header's rows are summed, e.g. three rows of 16 pixels give a preferred height
		// of 48; the container is then laid out again and "rows-resized" is fired.
		fixedTable.setPreferredHeight(rh);
		
		//revalidate and repaint panel
		container.doLayout();
		container.revalidate();
		container.repaint();
		
		//fire resized event
		listenerManager.fireActionListeners(0,"rows-resized");
	}
	
	/**
	 * Called when a body edit ends; it turns the lead row into a row selection, widened to the
	 * anchor range when shift or control is down.
	 */
	public void editingStopped() 
	{
		if(variableTable.getSelectedColumn()!=0)
			return;
		
		int minrow = variableTable.getSelectionModel().getLeadSelectionIndex();
		int maxrow = variableTable.getSelectionModel().getLeadSelectionIndex();
		
		// Example: lead row 5 with anchor 2..3 and shift down gives rows 2..5; without a modifier,
		// or without an anchor, only row 5 is selected.
		if((!Application.getInstance().isShiftDown() && !Application.getInstance().isControlDown()) || anchorRowMin<0 || anchorRowMax<0 || anchored == false)
		{
			minrow = maxrow;
		}
		else
		{
			//extend selection to the anchored rows
			if(anchorRowMin<minrow)  
			{
				minrow = anchorRowMin;
			}
			
			if(anchorRowMax>maxrow)
			{
				maxrow = anchorRowMax;
			}
		}
		
		if(minrow<0 || maxrow<0) return;
		selectRows(minrow,maxrow);
	}
	
	private class RowSelectionMouseListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			// Only non-left presses select here; a right or middle press on a column-0 cell
			// selects that single row.
			if(SwingUtilities.isLeftMouseButton(e))
				return;
			
			Point pt = e.getPoint();
			int scol = variableTable.columnAtPoint(pt);
			if(scol!=0)return;
			
			//get mouse coordinates
			int srow = variableTable.rowAtPoint(pt);
			if(srow<0)return;
			
			//select rows
			selectRows(srow,srow);
		}
	}
	
	/**
	 * The rows are selected at once, but the bits are set later on the event thread, because the
	 * selection listeners fired by setSelectedRows reset them first. Delayed, the bits outlive
	 * that reset.
	 */
	public void selectRows(final int fminrow, final int fmaxrow )
	{
		//select in the table now, update selection bits later on the event thread
		variableTable.setSelectedRows(fminrow,fmaxrow,0);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setRowSelected(true);
				setMinSelectedRow(fminrow);
				setMaxSelectedRow(fmaxrow);
				// One "row-selected" event per row, e.g. rows 2..4 fire three events carrying 2, 3
				// and 4.
				for(int r = fminrow;r <= fmaxrow;r ++)
				{
					listenerManager.fireActionListeners(r,"row-selected");
				}
			}
		});
	}

	public void editingStarted() 
	{
		// The range is read before editing changes the selection; anchored is true only when a row
		// selection made by selectRows is still standing.
		anchorRowMin = variableTable.getSelectionModel().getMinSelectionIndex();
		anchorRowMax = variableTable.getSelectionModel().getMaxSelectionIndex();
		anchored = isRowSelected();
	}

	private class ColumnSelectionMouseListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			Point pt = e.getPoint();
			
			//get mouse coordinates
			pt.x += fixedTable.getLockedTable().getWidth();
			int scol = fixedTable.columnAtPoint(pt);
			
			// Column 0 and positions past the last column are ignored, so neither can be
			// column-selected.
			if(scol<=0) return;
			if(scol>=fixedTable.getColumnCount()) return;
			
			int mincol = scol;
			int maxcol = mincol;
			
			// Shift or ctrl with the left button widens the new column to cover the current range,
			// e.g. range 2..4 and a click on 6 give 2..6.
			if((e.isShiftDown() || CommonUtilitiesClient.isCtrlCmdDown(e)) && getMinSelectedCol()>=0 && getMaxSelectedCol()>=0 && isColSelected() && SwingUtilities.isLeftMouseButton(e))
			{
				if(getMinSelectedCol()<mincol)  mincol = getMinSelectedCol();
				if(getMaxSelectedCol()>maxcol)  maxcol = getMaxSelectedCol();
			}
			// A non-left press keeps an existing multi-column range and widens it to the clicked
			// column, e.g. range 2..4 and a right press on 3 keeps 2..4.
			if(getMinSelectedCol()>=0 && getMaxSelectedCol()>=0 && getMaxSelectedCol()>getMinSelectedCol() && isColSelected() && !SwingUtilities.isLeftMouseButton(e))
			{
				if(getMinSelectedCol()<mincol)  mincol = getMinSelectedCol();
				if(getMaxSelectedCol()>maxcol)  maxcol = getMaxSelectedCol();
			}
			
			//select columns
			selectColumns(mincol,maxcol);
		}
	}
	
	/**
	 * The flag is raised while the four selection calls run, so each table's listener does not
	 * clear the other table; the column range is therefore selected across every row of both
	 * tables. A table with no rows is left without a row selection.
	 */
	public void selectColumns(int mincol, int maxcol)
	{
		allowDualSelections = true;
		
		fixedTable.setColumnSelectionInterval(mincol,maxcol);
		variableTable.setColumnSelectionInterval(mincol,maxcol);
		if(fixedTable.getRowCount()>0)
			fixedTable.setRowSelectionInterval(0,fixedTable.getRowCount()-1);
		if(variableTable.getRowCount()>0)
			variableTable.setRowSelectionInterval(0,variableTable.getRowCount()-1);
		
		// The bits are set after the four selection calls, since the listeners those calls trigger
		// reset them.
		setColSelected(true);
		setMinSelectedCol(mincol);
		setMaxSelectedCol(maxcol);
		for(int col = mincol;col <= maxcol;col ++)
		{
			listenerManager.fireActionListeners(col,"column-selected");
		}
		
		//turn off allowing cell/row selections
		allowDualSelections = false;
	}
	
	public boolean isRowSelected()
	{
		return rowSelected;
	}

	public void setRowSelected(boolean rowSelected)
	{
		this.rowSelected = rowSelected;
	}

	public boolean isColSelected()
	{
		return colSelected;
	}

	public void setColSelected(boolean colSelected)
	{
		this.colSelected = colSelected;
	}

	public int getMinSelectedRow()
	{
		return selectedRowMin;
	}

	public void setMinSelectedRow(int selectedRowMin)
	{
		this.selectedRowMin = selectedRowMin;
	}

	public int getMinSelectedCol()
	{
		return selectedColMin;
	}

	public void setMinSelectedCol(int selectedColMin)
	{
		this.selectedColMin = selectedColMin;
	}
	
	
	private class DualTableListSelectionListener implements ListSelectionListener
	{
		private FixedColBaseTable source;
		private FixedColBaseTable opposite;
		
		public DualTableListSelectionListener(FixedColBaseTable source, FixedColBaseTable opposite)
		{
			this.source = source;
			this.opposite = opposite;
		}
		
		/**
		 * Every change in either model clears both range bits. Unless dual selections are allowed,
		 * the opposite table's rows are then cleared, with the flag raised so that table's own
		 * listener does not clear this one back. The flag drops on a later event-thread turn.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			//clear column selection bits
			setColSelected(false);
			setMinSelectedCol(-1);
			setMaxSelectedCol(-1);
			
			//clear row selection bits
			setRowSelected(false);
			setMinSelectedRow(-1);
			setMaxSelectedRow(-1);
			
			if(!allowDualSelections)
			{
				allowDualSelections = true;	
				opposite.getSelectionModel().clearSelection();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						allowDualSelections = false;	
					}
				});
				
			}
		}
		
	}
	
	/**
	 * All three column models are shared, not copied, so resizing or moving a header column moves
	 * the body column with it; only the header's columns get width listeners.
	 */
	private void syncColumnModels()
	{
		TableColumnModel columnModel = fixedTable.getColumnModel();
		variableTable.setColumnModel(fixedTable.getColumnModel());
		variableTable.getScrollTable().setColumnModel(fixedTable.getScrollTable().getColumnModel());
		variableTable.getLockedTable().setColumnModel(fixedTable.getLockedTable().getColumnModel());
		variableTable.setIntercellSpacing(fixedTable.getIntercellSpacing());
		variableTable.setShowHorizontalLines(fixedTable.getShowHorizontalLines());
		variableTable.setShowVerticalLines(fixedTable.getShowVerticalLines());
		Enumeration e = columnModel.getColumns();
		while(e.hasMoreElements())
		{
			addWidthListenerToColumn((TableColumn)e.nextElement());
		}
	}
	
	public void addWidthListenerToColumn(TableColumn column)
	{
		// Width starts at the preferred width, so the first real change is measured from that
		// value.
		column.setWidth(column.getPreferredWidth());
		column.addPropertyChangeListener(new ColumnWidthChangeListener(column));
	}
    
	public void removeWidthListenerToColumn(TableColumn column)
	{
		// A new listener is passed; it compares equal to the registered one for the same column
		// through the equals override below.
		column.removePropertyChangeListener(new ColumnWidthChangeListener(column));
	}
    
    private class ColumnWidthChangeListener implements PropertyChangeListener
	{
    	private TableColumn column;
    	
    	public ColumnWidthChangeListener(TableColumn column)
    	{
    		this.column = column;
    	}
    	
    	public void propertyChange(PropertyChangeEvent evt)
    	{
    		if(!evt.getPropertyName().equals("width")) return;
    		// A width event that keeps the same value fires nothing; a real change reports the
    		// column's model index.
    		if(evt.getOldValue().equals(evt.getNewValue())) return;
    		listenerManager.fireActionListeners(column.getModelIndex(),"column-width-change");
    	}
    	
    	public boolean equals(Object o)
    	{
    		// Two listeners are equal when they wrap the same column.
    		if(!(o instanceof FixedRowTablesSynchronizer.ColumnWidthChangeListener) ) return false;
    		ColumnWidthChangeListener in = (ColumnWidthChangeListener)o;
    		return column.equals(in.column);
    	}
	}
    
    private class RowHeightChangeListener implements PropertyChangeListener
	{
    	public void propertyChange(PropertyChangeEvent evt)
    	{
    		// Only "rowHeightVar" changes with a different value are forwarded, always with id 0.
    		if(!evt.getPropertyName().equals("rowHeightVar")) return;
    		if(evt.getOldValue().equals(evt.getNewValue())) return;
    		listenerManager.fireActionListeners(0,"row-height-change");
    	}
	}
    
    
    public int getMaxSelectedRow()
    {
    	return selectedRowMax;
    }

    public void setMaxSelectedRow(int selectedRowMax)
    {
    	this.selectedRowMax = selectedRowMax;
    }

    public int getMaxSelectedCol()
    {
    	return selectedColMax;
    }

    public void setMaxSelectedCol(int selectedColMax)
    {
    	this.selectedColMax = selectedColMax;
    }
    
    
    public int getSelectedRowCount()
    {
    	if(!isRowSelected())
    		return 0;
    	// Example: rows 2..5 give 4; the guard returns 0 when min exceeds max by more than one.
    	int c = (getMaxSelectedRow()-getMinSelectedRow())+1;
    	if(c<0) return 0;
    	return c;
    }
    
    public int getSelectedColumnCount()
    {
    	if(!isColSelected())
    		return 0;
    	int c = (getMaxSelectedCol()-getMinSelectedCol())+1;
    	if(c<0) return 0;
    	return c;
    }
    
    /**
     * Builds Points with x as column and y as row from the table's row and scroll-column selection
     * ranges, column by column. Example: rows 1..2 and columns 3..4 give (3,1), (3,2), (4,1),
     * (4,2).
     */
    private List<Point> getSelectedCells(FixedColBaseTable table)
    {
    	List<Point> coords = new ArrayList<Point>();
    	int minRow = table.getSelectionModel().getMinSelectionIndex();
    	int maxRow = table.getSelectionModel().getMaxSelectionIndex();
    	int minCol = table.getScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
    	int maxCol = table.getScrollTable().getColumnModel().getSelectionModel().getMaxSelectionIndex();
    	
    	// No rows or no columns selected, or an inverted range, gives an empty list.
    	if(minRow<0 || maxRow<minRow || minCol<0 || maxCol<minCol) return coords;
    	
    	for(int c = minCol;c<=maxCol;c++)
    	{
    		for(int r = minRow;r<=maxRow;r++)
    		{
    			Point pt = new Point(c,r);
    			coords.add(pt);
    		}
    	}
    	return coords;
    }
    
    
    public List<Point> getHeaderSelectedCells()
    {
    	return getSelectedCells(fixedTable);
    }
    
    public List<Point> getBodySelectedCells()
    {
    	return getSelectedCells(variableTable);
    }
    
    public boolean isCellsSelected()
    {
    	// True only when both the header and the body have at least one selected cell.
    	return (getHeaderSelectedCells().size()>0 && getBodySelectedCells().size()>0);
    }
    
    public int getBodySelectedCellCount()
    {
    	return getBodySelectedCells().size();
    }
    
    public int getHeaderSelectedCellCount()
    {
    	return getHeaderSelectedCells().size();
    }
    
    public int getSelectedCellCount()
    {
    	// Adds the two tables' counts, so one column selected across 3 header rows and 10 body
    	// rows counts 13.
    	return getBodySelectedCellCount() + getHeaderSelectedCellCount();
    }
    
    public void clearSelection()
    {
    	variableTable.clearSelection();
    	fixedTable.clearSelection();
    }
    
    public int getBodyRowCount()
    {
    	return variableTable.getRowCount();
    }
    
    public int getBodyColumnCount()
    {
    	return variableTable.getColumnCount();
    }
    
    
}
