/*
 * Server hook run while a view loads, acting only on existing rows of the Position-Funds class.
 * Each row with "02" in physical column 9 is moved onto Position 999999 and loses its cells from
 * column 12 up. It is then merged into a row already holding that key, or added back as a new row.
 * Errors are logged and appended to the dispatch message rather than thrown, so the load
 * continues; the after-view hook does nothing.
 */
package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ULethConsolPF implements AddInViewOnLoadServer
{

	public ULethConsolPF()
	{
	}

	public void processOnLoadBeforeView(Application application, DBConnection dbConnection, Session session,
		View view, Version version, ClassOutline co, Year year, CellData cd, TreeMap<ViewColumn, CellData> comparativeData,
		TreeMap<ViewColumn, RateTable> rateTables, boolean adding, List<CellKey> existingKeysWhenAdding)
	{
		if (adding)
			return;
		try
		{
			// Exact, case-sensitive match, unlike the equalsIgnoreCase check in ULethProjectedPF.
			if (!co.getClassId().equals( "Position-Funds" ))
				return;
			transform( application, dbConnection, session, co, cd );
		}
		catch (Exception ex)
		{
			application.log("Error in ULethConsolPF addin");
			application.log(ex);
			application.appendDispatchMessage("Error in ULethConsolPF addin");
			application.appendDispatchMessage(ex.toString());
		}
	}

	private void transform(Application application, DBConnection dbConnection, Session session, ClassOutline co,
		CellData data) throws Exception
	{
		// Rekeyed rows are collected here and put back in a second pass, after the walk over the
		// copied key list ends.
		List<CellKey> transformed = new ArrayList<CellKey>();
		//
		//  If any keys have progress 02 in column 9, then convert the Position element to position 999999
		//
		//  Copy to a new list to walk through modifying data
		//
		for (CellKey cellKey : new ArrayList<CellKey>( data.getCellKeysList() ))
		{
			//
			//  Check explicitly for column 9 - may not be a funding line for instance
			//
			boolean completed = false;
			// Any cell in physical column 9 whose text is exactly "02" marks the row; rows with no
			// such cell are left unchanged.
			for (Cell cell : cellKey.getCellItemBalance().getCells())
			{
				if (cell.getPhysicalColNo() != 9)
					continue;
				if (!cell.getText().equals( "02" ))
					continue;
				completed = true;
				break;
			}
			if (!completed)
				continue;
			ElementItem object = cellKey.getKeySegmentItem( new Element("Position") );
			//
			//  Already on position 999999
			//
			if (object.getElementItem().equals( "999999" ))
				continue;
			//
			//  Remove the key from the data before its key changes
			//
			data.removeCellKey( cellKey );
			//
			//  Clone the object and replace with a new one
			//
			ElementItem nobject = object.cloneStripped();
			// The replacement item gets the session user's security view and the 999999 code; the
			// key id is recomputed after the segment swap so that later lookups see the new key.
			nobject.setSecurityView(session.getUser());
			nobject.setElementItem( "999999" );
			nobject.setElementItemDescription( "Prior years completed transactions" );
			cellKey.addKeySegmentItem( nobject, co );
			cellKey.updateKeyIdFromItems();
			//
			//  Drop the cells from column 12 on
			//
			for (Cell cell : new ArrayList<Cell>(cellKey.getCellItemBalance().getCells()))
			{
				// Walks a copy because removeCell changes the cell list; only columns below 12
				// remain.
				if (cell.getPhysicalColNo() < 12)
					continue;
				cellKey.getCellItemBalance().removeCell( cell.getPhysicalColNo() );
			}
			transformed.add( cellKey );
		}
		// Completed rows that end up with matching keys after the swap merge into one: the first
		// is added, and each later one that containsCellKey matches is consolidated into it.
		for (CellKey tKey : transformed)
		{
			//
			//  Check, in case original data already exists
			//
			if (data.containsCellKey( tKey ))
			{
				CellKey ckey = data.getCellKey( tKey );
				ckey.consolidate( tKey );
				ckey.getKeySegmentItem( new Element("Position") ).setSecurityView(session.getUser());
			}
			else
			{
				data.addCellKey( tKey );
			}
		}
		// Refreshes the element items from the final key set once all removals and additions are
		// done.
		data.updateElementItemsFromKeys();
	}

	public void processOnLoadAfterView(Application application, DBConnection dbConnection, Session session,
		View view, Version version, ClassOutline co, Year year, ViewData vd, boolean adding, List<CellKey> existingKeysWhenAdding)
	{
	}
}
