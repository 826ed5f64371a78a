package com.zalvorio.Client.UIComponents.Table.FixedCol;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps the column selection of a fixed column table whole: cells chosen in the fixed part clear
 * the selection of the scrolling part, and the other way round, while that is wanted; and the
 * column model of the whole table follows what is chosen in the two parts.
 */
public class SelectionManager implements ListSelectionListener
{
	private JXTable table;
	private ListSelectionModel fixedSelection;
	private ListSelectionModel scrollSelection;
	private boolean processSelections=true;
	private boolean mutuallyExclusive=true;
	private boolean adjusting=false;

	public SelectionManager(JXTable table)
	{
		this.table=table;
		fixedSelection=table.getLockedTable().getColumnModel().getSelectionModel();
		scrollSelection=table.getScrollTable().getColumnModel().getSelectionModel();
		fixedSelection.addListSelectionListener(this);
		scrollSelection.addListSelectionListener(this);
	}

	public void setProcessSelections(boolean processSelections)
	{
		this.processSelections=processSelections;
		if (processSelections) copyToColumnModel();
	}

	public void setMutuallyExclusive(boolean mutuallyExclusive)
	{
		this.mutuallyExclusive=mutuallyExclusive;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		if (!processSelections || adjusting || e.getValueIsAdjusting()) return;
		adjusting=true;
		try
		{
			ListSelectionModel source=(ListSelectionModel)e.getSource();
			if (mutuallyExclusive && !source.isSelectionEmpty())
			{
				ListSelectionModel other=source==fixedSelection ? scrollSelection : fixedSelection;
				other.clearSelection();
			}
			copyToColumnModel();
		}
		finally
		{
			adjusting=false;
		}
	}

	/**
	 * Selects in the whole table's column model the columns chosen in the two parts.
	 */
	private void copyToColumnModel()
	{
		ListSelectionModel all=table.getColumnModel().getSelectionModel();
		all.setValueIsAdjusting(true);
		all.clearSelection();
		int frozen=table.getFrozenColumns();
		for(int c : table.getLockedTable().getSelectedColumns()) all.addSelectionInterval(c,c);
		for(int c : table.getScrollTable().getSelectedColumns()) all.addSelectionInterval(c+frozen,c+frozen);
		all.setValueIsAdjusting(false);
	}
}
