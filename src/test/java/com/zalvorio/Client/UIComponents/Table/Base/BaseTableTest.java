package com.zalvorio.Client.UIComponents.Table.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A module's read-only table shows just its rows and tells its model which row object the user
 * has chosen, once for each new row.
 */
public class BaseTableTest
{
	private static class RowsModel extends BaseTableModelStatic
	{
		final List<String> rows=new ArrayList<String>(Arrays.asList("A","B","C"));
		final List<Object> chosen=new ArrayList<Object>();

		RowsModel()
		{
			super(null);
		}

		public int getColumnCount()
		{
			return 1;
		}

		public int getPreferredColumnWidth(int col)
		{
			return 50;
		}

		public String getColumnName(int col)
		{
			return "Id";
		}

		public int getPopulatedRowCount()
		{
			return rows.size();
		}

		public Object getValueAt(int row, int col)
		{
			return rows.get(row);
		}

		public Object getRowObject(int row)
		{
			return row>=0 && row<rows.size() ? rows.get(row) : null;
		}

		@Override
		public void rowSelectionChanged(Object rowObject, int row)
		{
			chosen.add(rowObject);
		}

	}

	@Test
	public void staticTableShowsItsRowsAndReportsEachNewRowChosen()
	{
		RowsModel model=new RowsModel();
		BaseTable table=new BaseTable(model);
		assertEquals(3,table.getRowCount());
		assertFalse(table.isCellEditable(0,0));
		assertFalse(table.canDeleteRow(0));

		table.setSelectedCell(1,0);
		table.setSelectedCell(1,0);
		assertEquals(Arrays.asList((Object)"B"),model.chosen);

		table.setSelectedCell(2,0);
		assertEquals(Arrays.asList((Object)"B","C"),model.chosen);
		assertTrue(model.getBaseTable()==table);
	}
}
