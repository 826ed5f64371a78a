package com.zalvorio.AddIns.Ajax;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/*****************************************************************************
 * The CapitalStatusView addin:
 * 
 * - summarizes all comparative CellKeys with an Expense Object Code
 *   to the Object Code 0000
 * - adds a CellKey for the selected Business Unit when the view has no data
 * - adds a CellKey for each non-archived Business Unit under the selected
 *   tree node
 *    
 ****************************************************************************/


public class CapitalStatusView implements AddInViewOnLoadServer {

	//not used
	public void processOnLoadAfterView(Application application, DBConnection con, Session session, View view,
			Version version, ClassOutline co, Year year, ViewData viewData, boolean addData, List<CellKey> existingKeysWhenAdding) {
	}


	/**
	 * Runs before the view is built: folds every expense Object Code in the comparative data into
	 * 0000, then seeds Business Unit cell keys so the view shows rows even where no data exists.
	 */
	@SuppressWarnings("rawtypes")
	public void processOnLoadBeforeView(Application application, DBConnection con, Session session, View view,
			Version version, ClassOutline co, Year year, CellData cd, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean addData, List<CellKey> existingKeysWhenAdding) {

		try {
			// Leaves the load untouched when rows are being added, so the existing keys are not
			// regrouped.
			if (addData) return;	//ignore if adding data

			if (!(co.getClassId().equals("Capital Plan"))) return;	//ignore other classes than Capital Plan



			//---------------- Create a datasource object ------------
			CoreDatasource ds = application.getCoreDataSource();
			//-----------------------------------------------------------------------


			//define the summary Object Code
			ElementItem object = new ElementItem(new Element("Object Code"),"0000");
			// The synthetic 0000 item is not loaded from the datasource, so it gets unlimited
			// security and an expense account type here; without the type, a second summarize pass
			// would not treat 0000 as an expense code.
			object.setSecurityUnlimited(session.getUser());
			object.setNatAccountType("Expense");
			object.getSecurityAccess().setContextSecLevel(5, 0);


			//-------- Summarize to the OBJECT level
			for (CellData data : comparativeData.values()) {
				// Runs before the seeding below, so the seeded keys join the 0000 rows instead of
				// standing beside the detailed object codes.
				summarize(application, con, session, co, data, object);
			}


			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();


			
			//-------- This part adds a cell key for the selected Business Unit when there is no data
			if (cd.getKeyCount()==0) {
				//find a default selected Business Unit
				ElementItem bu = null;
				// Selection type 0 is a single element item, and type 2 is a tree node; only a
				// Business Unit selection can supply a default row.
				if (viewSelection.getSelectionType() == 0) {
					if (viewSelection.getSelectionElement().getElementId().equals("Business Unit")) {
						bu = viewSelection.getSelectedElementItem();
					}
				}
				if (viewSelection.getSelectionType() == 2) {
					if (viewSelection.getTreeElement().getElementId().equals("Business Unit")) {
						if (viewSelection.getSelectedTreeNode().isElementItem()) {
							bu = viewSelection.getSelectedTreeNode().getElementItem();
						}
					}
				}

				
				// When no Business Unit is selected, an empty view stays empty.
				if (bu != null) {
					//add cellkey
					CellKey cellKey = new CellKey(version, co, year, "");
					cellKey.addKeySegmentItem(bu,co);
					cellKey.addKeySegmentItem(object,co);
					// The key id is rebuilt after the segments change, because lookups such as
					// containsCellKey match on it.
					cellKey.updateKeyIdFromItems();
					cd.addCellKey(cellKey);				
				}	
				
			}





			//-------------- This part limits the Business Units based on the tree selection
			if (viewSelection.getSelectionType() == 2) {
				if (viewSelection.getTreeElement().getElementId().equals("Business Unit")) {
					// Only a non-leaf node is expanded here; a leaf node was already covered by
					// the default-row step when the view had no data.
					if (!viewSelection.getSelectedTreeNode().isElementItem()) {
						//load BUs from the tree
				
						ds.getElementItems(application, con, viewSelection.getTreeElement(), session.getUser(), false, false, 4);
						Vector<ElementItem> bus = ds.getElementItemsForNode(application, con,  session.getUser(), viewSelection.getSelectedTreeNode(), viewSelection.getTreeElement());
						
						//security for the tree element
						
						ObjectSecurity os = ds.getObjectSecurityForUser(application, con, session.getUser(), viewSelection.getTreeElement());
						// The element security has to be set before the loop, because per-item
						// security below is derived from it.
						viewSelection.getTreeElement().setSecurityAccess(os);
						
						//read all BUs
						List<ElementItem> allItems = viewSelection.getTreeElement().getAllElementItems();
							
						for (ElementItem bu : bus) {
							// Items the element already holds keep their loaded security; any
							// others get their security worked out from user, role and element
							// rules before the archived check.
							int i = allItems.indexOf(bu);
							if (i>=0) {
								bu = allItems.get(i);
							} else {
								//update security
								ArrayList<ObjectSecurity> userSecurity = ds.getUserElementItemSecurity(application, con, session.getUser(), bu);
								ArrayList<ObjectSecurity> roleSecurity = ds.getUserRoleElementItemSecurity(application, con, session.getUser(), bu);
								
								ObjectSecurity elementSecurity = viewSelection.getTreeElement().getSecurityAccess();
								
								ObjectSecurity eis = ds.getElementItemSecurityForUser(application, con, session.getUser(), bu, elementSecurity, userSecurity, roleSecurity);
								bu.setSecurityAccess(eis);
								
							}
							
							if (bu.isArchived()) continue;
							
							//add cellkey
							CellKey cellKey = new CellKey(version, co, year, "");
							cellKey.addKeySegmentItem(bu,co);
							cellKey.addKeySegmentItem(object,co);
							cellKey.updateKeyIdFromItems();
							
							// Business Units that already have data keep their existing key, so no
							// duplicate row is added.
							if (!cd.containsCellKey(cellKey)) {
								cd.addCellKey(cellKey);				
							}		
							
						}
						
						//clear the loaded element items
						viewSelection.getTreeElement().getElementItems().clear();
						// The loaded items are dropped at the end, so the element does not keep
						// the full Business Unit list after this call.
						viewSelection.getTreeElement().getNonViewableElementItems().clear();
	
						
					}
				}
			} //-------- end of limiting BUs


		} catch (Exception ex) {
			// Any failure is logged and shown to the user, but the view still loads with whatever
			// changes were already made.
			application.log("Error in CapitalStatusView addin");
			application.log(ex);
			application.appendDispatchMessage("Error in CapitalStatusView addin");
			application.appendDispatchMessage(ex.toString());
		}

	}
	
	/**
	 * Rekeys every cell key whose Object Code is an expense to 0000, then merges the keys that now
	 * collide. For example, keys for BU1/5100 and BU1/5200 both become BU1/0000 and are
	 * consolidated into one key.
	 */
	@SuppressWarnings("rawtypes")
	private void summarize(Application application, DBConnection con, Session session, ClassOutline co, CellData data, ElementItem object) throws Exception {
		//create a collection of new cellkeys with summed object code
		List<CellKey> transformed = new ArrayList<CellKey>();
		// A copy is iterated because keys are removed from data inside the loop.
		for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {
			data.removeCellKey(cellKey);
			ElementItem currentObject = cellKey.getKeySegmentItem(object.getElement());
			// Keys with no Object Code segment, or with a non-expense one, are put back unchanged.
			if (null != currentObject) {
				if (currentObject.getNatAccountType().equals("Expense")) {
					cellKey.addKeySegmentItem(object,co);
					cellKey.updateKeyIdFromItems();
				}
			}
			transformed.add(cellKey);
		}


		for (CellKey tKey : transformed) {
			if (data.containsCellKey(tKey)) {
				// The first key to reach an id is kept, and later keys with the same id are added
				// into it.
				data.getCellKey(tKey).consolidate(tKey);
			} else {
				data.addCellKey(tKey);
			}
		}
		// Rebuilds the element item lists from the merged keys, so dropped object codes no longer
		// appear as rows.
		data.updateElementItemsFromKeys();
	}



}
