package com.zalvorio.Client.UIComponents.Table.Base;

import com.zalvorio.Client.UIComponents.Table.Headers.BaseMultiLineSortableHeaderRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RendererUtilities;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTable;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

/**
 * The client's table: a CoreTable over a BaseTableModel with a sortable multi-line header. It
 * keeps its assembly's toolbar and row header in step with the selection.
 */
public class BaseTable extends CoreTable
{
	private BaseTableAssembly assembly;
	private BaseMultiLineSortableHeaderRenderer headerRenderer;
	private boolean altRowColor=false;

	public BaseTable(BaseTableModel tableModel)
	{
		super(tableModel);
		headerRenderer=new BaseMultiLineSortableHeaderRenderer(tableModel.getApplication(),this,tableModel);
		getTableHeader().setDefaultRenderer(headerRenderer);
	}

	@Override
	public BaseTableModel getBaseTableModel()
	{
		return (BaseTableModel)super.getBaseTableModel();
	}

	public BaseMultiLineSortableHeaderRenderer getHeaderRenderer()
	{
		return headerRenderer;
	}

	public BaseTableAssembly getAssembly()
	{
		return assembly;
	}

	protected void setAssembly(BaseTableAssembly assembly)
	{
		this.assembly=assembly;
	}

	/**
	 * With alternate row colours, the cells drawn by the table's default renderers shade every
	 * other locked row.
	 */
	public void setAltRowColor(boolean altRowColor)
	{
		this.altRowColor=altRowColor;
		repaint();
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component c=super.prepareRenderer(renderer,row,column);
		if (altRowColor && c instanceof JComponent && !isCellSelected(row,column)
				&& getColumnModel().getColumn(column).getCellRenderer()==null)
		{
			RendererUtilities.setStandardRendererColor(getBaseTableModel().getApplication(),(JComponent)c,true,
					this,getValueAt(row,column),false,false,row,column);
		}
		return c;
	}

	@Override
	public void setToolBarState(int selRow, int selCol)
	{
		if (assembly!=null) assembly.setToolBarState(selRow,selCol);
	}

	@Override
	public void setCutCopyPasteToolBarState()
	{
		if (assembly!=null) assembly.setCutCopyPasteState();
	}

	@Override
	public void refreshRowIndicators()
	{
		if (assembly!=null) assembly.refreshRowSelectionIndicator();
	}
}
