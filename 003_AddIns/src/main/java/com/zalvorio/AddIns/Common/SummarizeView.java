/*
 * Extends the comparative summarizing so that the main cell data is also collapsed onto the hidden
 * elements' default items.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;

import java.util.List;
import java.util.TreeMap;

public class SummarizeView extends SummarizeViewComparatives{
	protected void summarize(ClassOutline co, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, List<ElementItem> defaults)throws Exception	{
		// The main data is collapsed first, and then the parent loops over each comparative data
		// set.
		summarize(co, cellData, defaults);
		super.summarize(co, cellData, comparativeData, defaults);
	}
}
