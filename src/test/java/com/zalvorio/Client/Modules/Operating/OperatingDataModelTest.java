package com.zalvorio.Client.Modules.Operating;

import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Operating's balance rows inserted into a view: the rows come back from the server for the new
 * keys, and the model records their inserts and their typed cells as pending transactions.
 */
public class OperatingDataModelTest
{
	@Test
	public void twoNewKeysRecordEachTypedCellOnce() throws Exception
	{
		final Application[] app = new Application[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				app[0] = new Application();
			}
		});
		Version version = new Version("V");
		ClassOutline co = new ClassOutline("C");
		Year year = new Year("2024");
		final ViewData rows = new ViewData(new ViewDataRow());
		CellData cellData = new CellData(version, co, year);
		for (int k = 0; k < 2; k++)
		{
			// A new key's balance row with one number cell, as an on-load add-in fills it.
			CellKey key = new CellKey(version, co, year, "K" + k);
			rows.getCellData().addCellKey(key);
			cellData.addCellKey(key);
			ViewDataRow row = new ViewDataRow(rows.getRootRow(), 0, 0, 1, k, null, new CellItem(key, 0, 0, 0), "K" + k, 1);
			rows.getRootRow().addChildRow(row);
			Cell cell = new Cell(row.getCellItem(), 0);
			cell.setCellType(Cell.CELL_TYPE_NUMBER);
			cell.setAmount(5);
			ViewDataCell viewCell = new ViewDataCell(row, 0);
			viewCell.setDataCell(cell);
			row.addViewCell(viewCell, false);
		}
		Object manager = app[0].getSessionManager();
		set(manager, "isConnected", true);
		set(manager, "mainPipe", new ClientToServerPipe(app[0], "")
		{
			public ResponseBatch sendRequestBatch(RequestBatch batch)
			{
				ResponseBatch responses = new ResponseBatch(false);
				responses.addResponse(new GetViewNewRowsResponse(rows), false);
				return responses;
			}
		});
		OperatingDataModel dm = new OperatingDataModel(app[0]);
		View view = new View(co, "VIEW");
		dm.createBalanceRows(view, cellData, view, "JUNIT", "rows", new ArrayList<CellKey>());

		int changes = 0;
		for (ViewTransaction txn : dm.getTransactions().get(version))
			if (txn.getCellCurrent() != null)
				changes++;
		assertEquals(2, changes);
	}

	private static void set(Object object, String name, Object value) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}
}
