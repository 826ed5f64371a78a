/*
 * Server-side view load hook for request classes. After a view has loaded, it checks whether the
 * class id contains "request" in any case; if so, it asks the session manager to release the
 * session's cached "treesforviews" item for the Requests-Objects element and tree. The before-view
 * hook has an empty body, so nothing changes before the view is built.
 */
package com.zalvorio.AddIns.FortSask;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.List;
import java.util.TreeMap;

public class RequestOnLoad implements AddInViewOnLoadServer{

	@Override
	public void processOnLoadAfterView(Application application,
			DBConnection dbCon, Session session, View theView,
			Version theVersion, ClassOutline theClassOutline, Year theYear,
			ViewData theViewData, boolean addingRow,
			List<CellKey> includedDataKeys) {
		
		// Views of any other class return at once and leave the session cache untouched.
		if (!theClassOutline.getClassId().toLowerCase().contains("request")){
			return;
		}

		// The element and the tree are both identified by the Requests-Objects name when the
		// cached item is released.
		application.getSessionManager().releaseCachedItem(session, "treesforviews", new Element("Requests-Objects"), new Tree("Requests-Objects"));
			}

	/**
	 * The body is empty, so this hook has no effect on the initial cell data, comparatives or rate
	 * tables.
	 */
	@Override
	public void processOnLoadBeforeView(Application application,
			DBConnection dbCon, Session session, View theView,
			Version theVersion, ClassOutline theClassOutline, Year theYear,
			CellData initCellData, TreeMap<ViewColumn, CellData> comparativeData,
			TreeMap<ViewColumn, RateTable> defaultRateTables, boolean addingRow,
			List<CellKey> includedDataKeys) {
	}

}
