package com.zalvorio.Client.UIComponents.ComboBox.TableComboBox;

import com.zalvorio.Client.Application;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A combo box over the rows of a table model: each row is an item, the object in the item
 * column, and the list shows the row's cells in columns laid out as those of the popup table.
 */
public class JTableComboBox extends JComboBox implements TableModelListener
{
	private Application application;
	private TableModel tableModel;
	private int itemColumn;
	private JTable popupTable;
	private boolean multiLineTooltip=false;

	public JTableComboBox(Application application, TableModel tableModel, int itemColumn)
	{
		this.application=application;
		this.tableModel=tableModel;
		this.itemColumn=itemColumn;
		popupTable=new JTable(tableModel);
		setFont(Application.getStandardFont());
		setRenderer(new RowRenderer());
		tableModel.addTableModelListener(this);
		loadItems();
	}

	/**
	 * The table whose columns lay out the rows in the list.
	 */
	public JTable getPopupTable()
	{
		return popupTable;
	}

	private void loadItems()
	{
		Object selected=getSelectedItem();
		DefaultComboBoxModel items=new DefaultComboBoxModel();
		for(int r=0;r<tableModel.getRowCount();r++) items.addElement(tableModel.getValueAt(r,itemColumn));
		setModel(items);
		if (selected!=null) setSelectedItem(selected);
	}

	public void tableChanged(TableModelEvent e)
	{
		loadItems();
	}

	/**
	 * @param widths the width of each column of the list
	 * @param extraWidth width added to that of the columns
	 * @param rowHeight the height of a row of the list
	 * @param visibleRows how many rows the list shows
	 */
	public void setTableSize(int[] widths, int extraWidth, int rowHeight, int visibleRows)
	{
		int total=extraWidth;
		for(int c=0;c<widths.length && c<popupTable.getColumnModel().getColumnCount();c++)
		{
			popupTable.getColumnModel().getColumn(c).setPreferredWidth(widths[c]);
			total+=widths[c];
		}
		popupTable.setRowHeight(rowHeight);
		setMaximumRowCount(visibleRows);
		Dimension size=getPreferredSize();
		setPreferredSize(new Dimension(Math.max(size.width,total),size.height));
	}

	public void removeTableColumn(int col)
	{
		popupTable.removeColumn(popupTable.getColumnModel().getColumn(col));
	}

	public void setShowTableHeaders(boolean show)
	{
		popupTable.getTableHeader().setVisible(show);
	}

	/**
	 * With a multi-line tooltip, the tooltip shows each cell of the chosen row on a line.
	 */
	public void setMultiLineTooltip(boolean multiLineTooltip)
	{
		this.multiLineTooltip=multiLineTooltip;
	}

	@Override
	public String getToolTipText()
	{
		int row=getSelectedIndex();
		if (!multiLineTooltip || row<0) return super.getToolTipText();
		StringBuilder sb=new StringBuilder("<html>");
		for(int c=0;c<popupTable.getColumnModel().getColumnCount();c++)
		{
			TableColumn tc=popupTable.getColumnModel().getColumn(c);
			Object v=tableModel.getValueAt(row,tc.getModelIndex());
			if (c>0) sb.append("<br>");
			sb.append(tableModel.getColumnName(tc.getModelIndex())).append(": ").append(v==null ? "" : v.toString());
		}
		return sb.append("</html>").toString();
	}

	/**
	 * Draws a row as the cells of the popup table's columns, each as wide as its column.
	 */
	private class RowRenderer extends JPanel implements ListCellRenderer
	{
		RowRenderer()
		{
			super(new FlowLayout(FlowLayout.LEFT,0,0));
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			removeAll();
			int row=index>=0 ? index : getSelectedIndex();
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			for(int c=0;c<popupTable.getColumnModel().getColumnCount();c++)
			{
				TableColumn tc=popupTable.getColumnModel().getColumn(c);
				Object v=row>=0 && row<tableModel.getRowCount() ? tableModel.getValueAt(row,tc.getModelIndex()) : null;
				JLabel cell=new JLabel(v==null ? "" : v.toString());
				cell.setFont(Application.getStandardFont());
				cell.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
				cell.setPreferredSize(new Dimension(tc.getPreferredWidth(),popupTable.getRowHeight()));
				add(cell);
			}
			return this;
		}
	}
}
