package com.zalvorio.Client.UIComponents.Table.FixedCol;

import com.zalvorio.Client.UIComponents.Table.FixedCol.Table.JXTableHeader;
import com.zalvorio.Client.UIComponents.Table.FixedCol.Table.KTable;
import com.zalvorio.ClientServer.UIComponents.Table.Resizeable.TableColumnResizer;
import com.zalvorio.ClientServer.UIComponents.Table.Resizeable.TableRowResizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table whose first columns stay in place while the others scroll: a scroll pane showing two
 * tables over one model, the fixed columns as its row header and the scrolling ones as its view.
 * The two share the row selection; the column model of the whole table holds every column, in
 * the JXTable's column numbers, which the methods here take and give.
 */
public class JXTable extends JScrollPane
{
	private TableModel model;
	private TableColumnModel columnModel=new DefaultTableColumnModel();
	private ListSelectionModel selectionModel=new DefaultListSelectionModel();
	private KTable lockedTable;
	private KTable scrollTable;
	private JTableHeader tableHeader;
	private KTable editingTable;
	private HashMap<Object,Object> mouseAdapters=new HashMap<Object,Object>();
	private MouseInputAdapter[] rowResizers;
	private MouseInputAdapter[] columnResizers;

	public JXTable(TableModel model, int frozenColumns)
	{
		this.model=model;
		TableColumnModel fixedColumnModel=new DefaultTableColumnModel();
		TableColumnModel scrollColumnModel=new DefaultTableColumnModel();
		for(int c=0;c<model.getColumnCount();c++)
		{
			TableColumn tc=new TableColumn(c);
			tc.setHeaderValue(model.getColumnName(c));
			columnModel.addColumn(tc);
			if (c<frozenColumns) fixedColumnModel.addColumn(tc);
			else scrollColumnModel.addColumn(tc);
		}
		lockedTable=createKTable(model,fixedColumnModel,selectionModel,KTable.FIXED);
		scrollTable=createKTable(model,scrollColumnModel,selectionModel,KTable.SCROLLING);
		lockedTable.setOwner(this);
		scrollTable.setOwner(this);
		tableHeader=new JTableHeader(columnModel);
		setViewportView(scrollTable);
		setRowHeaderView(lockedTable);
		setCorner(UPPER_LEFT_CORNER,lockedTable.getTableHeader());
		fitFixedColumns();
	}

	/**
	 * Creates the fixed (type 1) or the scrolling (type 2) table.
	 */
	protected KTable createKTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm, int tableType)
	{
		return new KTable(dm,cm,sm,tableType);
	}

	/**
	 * Sizes the row header to the widths the fixed columns are given, which they take when the
	 * fixed table is laid out.
	 */
	public void fitFixedColumns()
	{
		int width=lockedTable.getPreferredSize().width;
		lockedTable.setPreferredScrollableViewportSize(new Dimension(width,lockedTable.getPreferredScrollableViewportSize().height));
		if (getRowHeader()!=null) getRowHeader().setPreferredSize(new Dimension(width,0));
		revalidate();
	}

	public KTable getLockedTable()
	{
		return lockedTable;
	}

	public KTable getScrollTable()
	{
		return scrollTable;
	}

	public JScrollPane getScrollPane()
	{
		return this;
	}

	/**
	 * The fixed table's columns, which the whole table's column numbers count first.
	 */
	public int getFrozenColumns()
	{
		return lockedTable.getColumnCount();
	}

	public TableModel getModel()
	{
		return model;
	}

	public TableColumnModel getColumnModel()
	{
		return columnModel;
	}

	/**
	 * Replaces the column model of the whole table; the two tables keep theirs.
	 */
	public void setColumnModel(TableColumnModel columnModel)
	{
		this.columnModel=columnModel;
	}

	public ListSelectionModel getSelectionModel()
	{
		return selectionModel;
	}

	/**
	 * The table that holds a column, and the column's number in it.
	 */
	private KTable tableOf(int col)
	{
		return col<getFrozenColumns() ? lockedTable : scrollTable;
	}

	private int localColumn(int col)
	{
		return col<getFrozenColumns() ? col : col-getFrozenColumns();
	}

	public JTableHeader getTableHeader()
	{
		return tableHeader;
	}

	/**
	 * A JXTableHeader brings the headers of the two tables.
	 */
	public void setTableHeader(JTableHeader header)
	{
		tableHeader=header;
		if (!(header instanceof JXTableHeader)) return;
		JXTableHeader xh=(JXTableHeader)header;
		lockedTable.setTableHeader(xh.getFixedHeader());
		scrollTable.setTableHeader(xh.getScrollHeader());
		setColumnHeaderView(xh.getScrollHeader());
		setCorner(UPPER_LEFT_CORNER,xh.getFixedHeader());
	}

	public int getColumnCount()
	{
		return columnModel.getColumnCount();
	}

	public int getRowCount()
	{
		return scrollTable.getRowCount();
	}

	public int convertColumnIndexToModel(int col)
	{
		if (col<0) return col;
		return columnModel.getColumn(col).getModelIndex();
	}

	public void removeColumn(TableColumn column)
	{
		lockedTable.getColumnModel().removeColumn(column);
		scrollTable.getColumnModel().removeColumn(column);
	}

	/**
	 * Sets the whole table's columns to the fixed table's then the scrolling table's, after a
	 * column is added to, removed from or moved in either, and the fixed area's width to the fixed
	 * table's.
	 */
	public void followColumns()
	{
		while (columnModel.getColumnCount()>0) columnModel.removeColumn(columnModel.getColumn(0));
		for(KTable table : new KTable[]{lockedTable,scrollTable})
			for(int c=0;c<table.getColumnCount();c++) columnModel.addColumn(table.getColumnModel().getColumn(c));
		fitFixedColumns();
	}

	public void setAutoCreateColumnsFromModel(boolean autoCreate)
	{
		lockedTable.setAutoCreateColumnsFromModel(false);
		scrollTable.setAutoCreateColumnsFromModel(false);
	}

	// ---------------------------------------------------------------- editing

	public TableCellEditor getCellEditor(int row, int col)
	{
		return tableOf(col).getCellEditorInTable(row,localColumn(col));
	}

	public boolean editCellAt(int row, int col)
	{
		return editCellAt(row,col,null);
	}

	public boolean editCellAt(int row, int col, EventObject e)
	{
		if (col<0) return false;
		KTable table=tableOf(col);
		editingTable=table;
		boolean ret=table.editCellAtInTable(row,localColumn(col),e);
		if (!ret && !table.isEditing()) editingTable=null;
		return ret;
	}

	public Component prepareEditor(TableCellEditor editor, int row, int col)
	{
		return tableOf(col).prepareEditorInTable(editor,row,localColumn(col));
	}

	public void removeEditor()
	{
		if (editingTable!=null) editingTable.removeEditorInTable();
		else if (lockedTable.isEditing()) lockedTable.removeEditorInTable();
		else scrollTable.removeEditorInTable();
		editingTable=null;
	}

	public void editingStopped(ChangeEvent e)
	{
		KTable table=editingTable!=null ? editingTable : scrollTable.isEditing() ? scrollTable : lockedTable;
		table.editingStoppedInTable(e);
	}

	public boolean isEditing()
	{
		return lockedTable.isEditing() || scrollTable.isEditing();
	}

	private KTable getEditingTable()
	{
		return lockedTable.isEditing() ? lockedTable : scrollTable;
	}

	public TableCellEditor getCellEditor()
	{
		return getEditingTable().getCellEditor();
	}

	public Component getEditorComponent()
	{
		return getEditingTable().getEditorComponent();
	}

	public int getEditingRow()
	{
		return getEditingTable().getEditingRow();
	}

	public int getEditingColumn()
	{
		KTable table=getEditingTable();
		return table.toOwnerColumn(table.getEditingColumn());
	}

	// ---------------------------------------------------------------- selection

	public void setSelectionMode(int mode)
	{
		selectionModel.setSelectionMode(mode);
		lockedTable.getColumnModel().getSelectionModel().setSelectionMode(mode);
		scrollTable.getColumnModel().getSelectionModel().setSelectionMode(mode);
	}

	public void setCellSelectionEnabled(boolean enabled)
	{
		lockedTable.setCellSelectionEnabled(enabled);
		scrollTable.setCellSelectionEnabled(enabled);
	}

	public boolean getCellSelectionEnabled()
	{
		return scrollTable.getCellSelectionEnabled();
	}

	public int getSelectedRow()
	{
		return scrollTable.getSelectedRow();
	}

	public int[] getSelectedRows()
	{
		return scrollTable.getSelectedRows();
	}

	public int getSelectedRowCount()
	{
		return scrollTable.getSelectedRowCount();
	}

	/**
	 * The lead column selected, the fixed columns first.
	 */
	public int getSelectedColumn()
	{
		int c=lockedTable.getSelectedColumn();
		if (c>=0) return c;
		c=scrollTable.getSelectedColumn();
		return c<0 ? -1 : c+getFrozenColumns();
	}

	public int[] getSelectedColumns()
	{
		int[] fixed=lockedTable.getSelectedColumns();
		int[] scroll=scrollTable.getSelectedColumns();
		int[] all=new int[fixed.length+scroll.length];
		System.arraycopy(fixed,0,all,0,fixed.length);
		for(int i=0;i<scroll.length;i++) all[fixed.length+i]=scroll[i]+getFrozenColumns();
		return all;
	}

	public int getSelectedColumnCount()
	{
		return lockedTable.getSelectedColumnCount()+scrollTable.getSelectedColumnCount();
	}

	public void clearSelection()
	{
		lockedTable.clearSelection();
		scrollTable.clearSelection();
	}

	public void setRowSelectionInterval(int from, int to)
	{
		selectionModel.setSelectionInterval(from,to);
	}

	public void setColumnSelectionInterval(int from, int to)
	{
		lockedTable.getColumnModel().getSelectionModel().clearSelection();
		scrollTable.getColumnModel().getSelectionModel().clearSelection();
		for(int c=from;c<=to;c++) tableOf(c).getColumnModel().getSelectionModel().addSelectionInterval(localColumn(c),localColumn(c));
	}

	public void changeSelection(int row, int col, boolean toggle, boolean extend)
	{
		if (col<0)
		{
			scrollTable.changeSelection(row,col,toggle,extend);
			return;
		}
		KTable table=tableOf(col);
		KTable other=table==lockedTable ? scrollTable : lockedTable;
		if (!toggle && !extend) other.getColumnModel().getSelectionModel().clearSelection();
		table.changeSelection(row,localColumn(col),toggle,extend);
	}

	// ---------------------------------------------------------------- geometry

	public void setRowHeight(int height)
	{
		lockedTable.setRowHeight(height);
		scrollTable.setRowHeight(height);
	}

	public void setRowHeight(int row, int height)
	{
		lockedTable.setRowHeight(row,height);
		scrollTable.setRowHeight(row,height);
	}

	public int getRowHeight(int row)
	{
		return scrollTable.getRowHeight(row);
	}

	public void setAutoResizeMode(int mode)
	{
		lockedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scrollTable.setAutoResizeMode(mode);
	}

	public void setIntercellSpacing(Dimension spacing)
	{
		lockedTable.setIntercellSpacing(spacing);
		scrollTable.setIntercellSpacing(spacing);
	}

	public Dimension getIntercellSpacing()
	{
		return scrollTable.getIntercellSpacing();
	}

	public void setShowGrid(boolean show)
	{
		lockedTable.setShowGrid(show);
		scrollTable.setShowGrid(show);
	}

	public void setShowHorizontalLines(boolean show)
	{
		lockedTable.setShowHorizontalLines(show);
		scrollTable.setShowHorizontalLines(show);
	}

	public void setShowVerticalLines(boolean show)
	{
		lockedTable.setShowVerticalLines(show);
		scrollTable.setShowVerticalLines(show);
	}

	public boolean getShowHorizontalLines()
	{
		return scrollTable.getShowHorizontalLines();
	}

	public boolean getShowVerticalLines()
	{
		return scrollTable.getShowVerticalLines();
	}

	public void setGridColor(Color color)
	{
		lockedTable.setGridColor(color);
		scrollTable.setGridColor(color);
	}

	public void setSurrendersFocusOnKeystroke(boolean surrenders)
	{
		lockedTable.setSurrendersFocusOnKeystroke(surrenders);
		scrollTable.setSurrendersFocusOnKeystroke(surrenders);
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return scrollTable.getPreferredScrollableViewportSize();
	}

	public void setPreferredScrollableViewportSize(Dimension size)
	{
		scrollTable.setPreferredScrollableViewportSize(size);
		fitFixedColumns();
	}

	/**
	 * The cell's rectangle in the table that shows it.
	 */
	public Rectangle getCellRect(int row, int col, boolean includeSpacing)
	{
		if (col<0) return scrollTable.getCellRect(row,col,includeSpacing);
		return tableOf(col).getCellRect(row,localColumn(col),includeSpacing);
	}

	/**
	 * Scrolls the rows and the scrolling columns to show the rectangle, given as getCellRect
	 * gives it.
	 */
	@Override
	public void scrollRectToVisible(Rectangle r)
	{
		scrollTable.scrollRectToVisible(r);
	}

	/**
	 * The row at a point of the whole table, where the scrolling table's x follows the fixed
	 * table's width, as the JXTable's mouse listeners get their points.
	 */
	public int rowAtPoint(Point p)
	{
		return scrollTable.rowAtPoint(p);
	}

	/**
	 * The column at a point of the whole table, the fixed columns first.
	 */
	public int columnAtPoint(Point p)
	{
		int width=lockedTable.getWidth();
		if (p.x<width) return lockedTable.columnAtPoint(p);
		int c=scrollTable.columnAtPoint(new Point(p.x-width,p.y));
		return c<0 ? -1 : c+getFrozenColumns();
	}

	/**
	 * Lets the user resize rows and columns by dragging their borders in either table.
	 */
	public void setResizable(boolean row, boolean column)
	{
		KTable[] tables={lockedTable,scrollTable};
		if (row && rowResizers==null)
		{
			rowResizers=new MouseInputAdapter[]{new TableRowResizer(lockedTable),new TableRowResizer(scrollTable)};
		}
		else if (!row && rowResizers!=null)
		{
			for(int i=0;i<2;i++)
			{
				tables[i].removeMouseListener(rowResizers[i]);
				tables[i].removeMouseMotionListener(rowResizers[i]);
			}
			rowResizers=null;
		}
		if (column && columnResizers==null)
		{
			columnResizers=new MouseInputAdapter[]{new TableColumnResizer(lockedTable),new TableColumnResizer(scrollTable)};
		}
		else if (!column && columnResizers!=null)
		{
			for(int i=0;i<2;i++)
			{
				tables[i].removeMouseListener(columnResizers[i]);
				tables[i].removeMouseMotionListener(columnResizers[i]);
			}
			columnResizers=null;
		}
	}

	// ---------------------------------------------------------------- mouse

	/**
	 * A listener of the JXTable hears the mouse over both tables, from the table under it, at
	 * points of the whole table.
	 */
	@Override
	public synchronized void addMouseListener(final MouseListener l)
	{
		if (l==null || lockedTable==null)
		{
			super.addMouseListener(l);
			return;
		}
		MouseListener adapter=new MouseListener()
		{
			public void mouseClicked(MouseEvent e)
			{
				l.mouseClicked(convert(e));
			}

			public void mousePressed(MouseEvent e)
			{
				l.mousePressed(convert(e));
			}

			public void mouseReleased(MouseEvent e)
			{
				l.mouseReleased(convert(e));
			}

			public void mouseEntered(MouseEvent e)
			{
				l.mouseEntered(convert(e));
			}

			public void mouseExited(MouseEvent e)
			{
				l.mouseExited(convert(e));
			}
		};
		mouseAdapters.put(l,adapter);
		lockedTable.addMouseListener(adapter);
		scrollTable.addMouseListener(adapter);
	}

	@Override
	public synchronized void removeMouseListener(MouseListener l)
	{
		Object adapter=mouseAdapters.remove(l);
		if (adapter==null)
		{
			super.removeMouseListener(l);
			return;
		}
		lockedTable.removeMouseListener((MouseListener)adapter);
		scrollTable.removeMouseListener((MouseListener)adapter);
	}

	@Override
	public synchronized void addMouseMotionListener(final MouseMotionListener l)
	{
		if (l==null || lockedTable==null)
		{
			super.addMouseMotionListener(l);
			return;
		}
		MouseMotionListener adapter=new MouseMotionListener()
		{
			public void mouseDragged(MouseEvent e)
			{
				l.mouseDragged(convert(e));
			}

			public void mouseMoved(MouseEvent e)
			{
				l.mouseMoved(convert(e));
			}
		};
		mouseAdapters.put(l,adapter);
		lockedTable.addMouseMotionListener(adapter);
		scrollTable.addMouseMotionListener(adapter);
	}

	@Override
	public synchronized void removeMouseMotionListener(MouseMotionListener l)
	{
		Object adapter=mouseAdapters.remove(l);
		if (adapter==null)
		{
			super.removeMouseMotionListener(l);
			return;
		}
		lockedTable.removeMouseMotionListener((MouseMotionListener)adapter);
		scrollTable.removeMouseMotionListener((MouseMotionListener)adapter);
	}

	private MouseEvent convert(MouseEvent e)
	{
		Component source=(Component)e.getSource();
		MouseEvent whole=SwingUtilities.convertMouseEvent(source,e,source);
		if (source==scrollTable) whole.translatePoint(lockedTable.getWidth(),0);
		return whole;
	}
}
