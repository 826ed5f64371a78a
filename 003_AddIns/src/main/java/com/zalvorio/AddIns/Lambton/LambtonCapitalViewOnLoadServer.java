package com.zalvorio.AddIns.Lambton;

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
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Server add-in for the "Capital Plan" class that adds missing funding and expenditure rows for
 * every project already in the view, or picked in the selection, once the view has loaded.
 */
public class LambtonCapitalViewOnLoadServer implements AddInViewOnLoadServer {
    
	/**
	 * Static, so the guard is shared by every instance and every session in the server process,
	 * and is not per view. Loads hold the class lock, so only a re-entrant call on the same thread
	 * finds it cleared.
	 */
	private static boolean process = true;

    public LambtonCapitalViewOnLoadServer() {
    }
	
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session,
	    View view, Version version, ClassOutline co, Year year, CellData cellData,
	    TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
	    List<CellKey> existingKeysWhenAdding) {
		// nothing to do
	}
	
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view,
	    Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData,
	    List<CellKey> existingKeysWhenAdding) {
		// this method gets loaded with the view in advance mode, and also when a new version or period is selected
		//  --generally this is what adds rows to the view, but if the user scrolls right or left, it will not be loaded
		//     here.  We will need to ignore that - hopefully any new intersections will have been added with the
		//     initial view load.
		synchronized (LambtonCapitalViewOnLoadServer.class) {
		try {

			if(!co.getClassId().equals("Capital Plan")) {return;}
			// Cleared while getNewRows and merge run, so a re-entrant call made during that work
			// returns at once. It is set back to true on every exit path, including the catch.
			if(!process) return;  // roadblock to keep from re-executing the newly added code

			// if adding projects this flag is true, not really sure what to do with that information

			List<CellKey> existingKeys = data.getCellKeysForRows();  // these are the current keys of the view

			// get the unique Projects from the key array
			Vector<ElementItem> projects = new Vector<ElementItem>();
			for(CellKey cellKey : existingKeys) {
				// Rows keyed without a Project segment are skipped. The Vector keeps the
				// first-seen order and drops duplicates through equals.
				ElementItem project = cellKey.getKeySegmentItem(new Element("Project"));
				if(project == null) continue;
				if(!projects.contains(project)) projects.add(project);
			}
			// now, if we are adding rows, and we didn't have any keys for existing rows, there is unlikely to be a project
			//   in the selection criteria - the user is likely to be looking at all projects.
			// we can detect this situation by looking for the project in the selection criteria
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			// Only selection type 0 with a Project element and a chosen item adds that project.
			// This covers a view opened on a project that has no rows yet.
			if(viewSelection.getSelectionType() == 0) {
				if(viewSelection.getSelectionElement().getElementId().equals("Project")) {
					if(viewSelection.getSelectedElementItem() != null) {
						if(!projects.contains(viewSelection.getSelectedElementItem())) {
							projects.add(viewSelection.getSelectedElementItem());
						}
					}
				}
			}

			// if we found no projects, then we are done processing since we have nothing to add to or remove from
			//  the view
			if(projects.isEmpty()) return;

			// All later lookups share one datasource, and projects.get(0) is safe here because the
			// empty list has already returned.
			CoreDatasource ds = application.getCoreDataSource();

			// this load all of the relationships of the projects I believe
			ds.getElementItemRelationshipInfo(application, connection, projects.get(0).getElement(), projects, session.getUser());

			// this may be a tool for limiting the activity and SRNs to only secured items, only needed if later on secured
			//   activities and SRNs are found and added to this list
			List<ElementItem> securedItems = new ArrayList<ElementItem>();
			
			// Since an MM Project has multiple activities and SRNs, we use this data structure to collect the multiple
			//   MM combos
			TreeMap<ElementItem,List<MMProject>> mmprojects = new TreeMap<ElementItem,List<MMProject>>();

			// define the Activity and SRN elements
			Element eactivity = new Element("Activity");
			Element esrn = new Element("SRN");
			
			// The view query runs only when at least one project has a non-"01" capital project
			// ref relationship. Otherwise mmprojects stays empty and every project takes the GL
			// expenditure path.
			if(isAnyMMProjects(projects)) {
				// Fills securedItems and mmprojects in place. Both are cleared first, so this must
				// be called after they are created and before isMMProject reads mmprojects.
				getMMProjects(application, connection, session, year, projects, securedItems, mmprojects, eactivity, esrn);
			}

			// define the general expenditures activity - in the GL this is using element item ZZ-CAPEXP
			ElementItem GLExpActivity = new ElementItem(eactivity, "ZZ-CAPEXP");
			// Descriptions and security are set here because these items are built locally rather
			// than loaded, and the resulting keys carry these objects.
			GLExpActivity.setElementItemDescription("Expenditures");
			// get the security access on the actual unit in order to know if they can add it to the keys
			ObjectSecurity os = ds.getCombinedUserElementItemSecurity(application, connection, session.getUser(), GLExpActivity);
			GLExpActivity.setSecurityAccess(os);

			// define the financing activity - in the GL this is using element item ZZ-CAPFND
			ElementItem FundActivity = new ElementItem(eactivity, "ZZ-CAPFND");
			FundActivity.setElementItemDescription("Financing");
			// get the security access on the actual unit in order to know if they can add it to the keys
			os = ds.getCombinedUserElementItemSecurity(application, connection, session.getUser(), FundActivity);
			FundActivity.setSecurityAccess(os);

			// define the general expenditure SRN
			ElementItem GLExpSRN = new ElementItem(esrn, "00000");
			GLExpSRN.setElementItemDescription("General Project Expenditures");
			os = ds.getCombinedUserElementItemSecurity(application, connection, session.getUser(), GLExpSRN);
			GLExpSRN.setSecurityAccess(os);

			// get a list of the SRNs that start with a 3 - these are the sources of funding
			//   because this function can only retrieve the data we have to pull them all and then filter out the ones
			//   that start with 3
			esrn = ds.getElementItems(application, connection, esrn, session.getUser(), false, false, 4);
			List<ElementItem> fundingSRNs = new ArrayList<ElementItem>();
			
			for(ElementItem srn : esrn.getElementItems()) {
				// Only SRN codes beginning with "3" count as funding sources. If none match,
				// projects get no funding rows.
				if(!srn.getElementItem().startsWith("3")) continue;
				fundingSRNs.add(srn);
			}
			

			// the keys for the newly pieces of the view that need to be added
			List<CellKey> keys = new ArrayList<CellKey>();
			
			// Every project gets one Financing row per funding SRN, plus either one row per MM
			// activity/SRN combo or a single general GL expenditure row.
			for(ElementItem project : projects) {
				keys.addAll(createFundingKeys(version, co, year, project, FundActivity, fundingSRNs));
				// Needs both a result row from the combos view and a non-"01" ref relationship. A
				// project with the relationship but no view rows falls back to the GL row.
				if(isMMProject(project,mmprojects)) {
					keys.addAll(createExpKeysForMMProject(version, co, year, project, mmprojects.get(project)));
				} else {
					keys.addAll(createExpKeysForGLProject(version, co, year, project, GLExpActivity, GLExpSRN));
				}
			}

			// create a cell data with the keys we created
			//   in order to use methods built into the object create one, set the keys and let the updateElementItemsFromKeys
			//   method do the work of filling in the element items in the element item map
			CellData cellData = new CellData(version, co, year);
			for(CellKey cellKey : keys) {
				// indexOf relies on CellKey.equals, so keys already shown in the view are not
				// requested again.
				int i = existingKeys.indexOf(cellKey);
				if(i >= 0) continue;  // key already in the list so skip adding it again
				cellData.addCellKey(cellKey);
			}
			// Fills the cell data's element item map from the keys just added, which getNewRows
			// depends on.
			cellData.updateElementItemsFromKeys();
			
			// if there are no keys to add, just return
			if(cellData.getKeyCount() <= 0) {
				process = true;
			}else{
				process = false;

				// Uses Locale.US and an empty list for the final argument, whatever the session's
				// locale.
				ViewData newData = application.getCoreDataSource().getNewRows(application, connection, session, Locale.US, cellData, view, new ArrayList<>());
	
				// The third argument is false, as in the existing call.
				data.merge(view, newData, false);

				process = true;
			}

		} catch ( Exception ex ) {
			// Errors are logged and reported to the dispatcher but not rethrown, so the view still
			// loads without the extra rows.
			process = true;  // just in case there is an error not reset it and attempt reprocessing
			
			application.log("Error in LambtonCapitalViewOnLoadServer addin");
			application.log(ex);
			application.appendDispatchMessage("Error in LambtonCapitalViewOnLoadServer addin");
		}
		}
	}

    /**
     * Reads the activity/SRN combos for the given projects and year. Each project ends up with a
     * list of MMProject pairs, in row order.
     */
    private void getMMProjects(Application application, DBConnection connection, Session session, Year year, 
    		Vector<ElementItem> projects, 
    		List<ElementItem> securedItems, 
    		TreeMap<ElementItem, List<MMProject>> mmprojects, 
    		Element eactivity,
    		Element esrn) throws Exception {

    	CoreDatasource ds = application.getCoreDataSource(); 
    	
    	securedItems.clear();
    	mmprojects.clear();
    	
    	// The year is bound as a parameter. Project ids are inlined because the IN list length
    	// varies.
    	String query = "select * from lambton_mm_combos_vw where year = ? and project in (";
    	
    	boolean first = true;

    	for(ElementItem project : projects) {
    		if(!first) query+=",";
    		// quotes are doubled so the project id stays a single SQL literal
    		query+="'"+project.getElementItem().replace("'", "''")+"'";
    		first = false;
    	}
    	query+=")";
    			
    	DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 1, true, 1, 1, query, "");
      
    	DBStatement stmt = connection.createStatement(eo);
    	stmt.addParameter(year.getYear());
    	
    	DBResults results = stmt.execute();

    	int i;
    	DBRow row;
    	ElementItem project;

    	// Reads result set 0 until it runs out of rows. A null result set simply ends the loop.
    	while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
    		row = results.getResultSet(0).getNextRow();

    		// Field 1 is the project, 2 the activity, 3 the SRN, 5 the activity description and 6
    		// the SRN description.
    		project = new ElementItem(new Element("Project"),row.getField(1).getSData());
    		i = projects.indexOf(project);
    		if(i < 0) continue; // should never be true
    		// The instance from projects is reused so the map key has its relationships loaded.
    		project = projects.elementAt(i);
    		
    		ElementItem activity = new ElementItem(eactivity,row.getField(2).getSData()); 
    		activity.setElementItemDescription(row.getField(5).getSData());
    		
    		// securedItems caches one instance per activity/SRN, so security is fetched once per
    		// distinct item rather than once per row. Activity and SRN items share the list and
    		// are told apart by equals.
    		i = securedItems.indexOf(activity);
    		if(i >= 0) {
    			activity = securedItems.get(i);
    		} else {
    			securedItems.add(activity);
    			ObjectSecurity os = ds.getCombinedUserElementItemSecurity(application, connection, session.getUser(), activity);
    			activity.setSecurityAccess(os);
    		}
    		
    		ElementItem srn = new ElementItem(esrn,row.getField(3).getSData());
    		srn.setElementItemDescription(row.getField(6).getSData());
    		
    		i = securedItems.indexOf(srn);
    		if(i >= 0) {
    			srn = securedItems.get(i);
    		} else {
    			securedItems.add(srn);
    			ObjectSecurity os = ds.getCombinedUserElementItemSecurity(application, connection, session.getUser(), srn);
    			srn.setSecurityAccess(os);
    		}

    		List<MMProject> arlist = mmprojects.get(project);
    		if(arlist == null) {
    			arlist = new ArrayList<MMProject>();
    			mmprojects.put(project, arlist);
    		}
    		
    		arlist.add(new MMProject(activity,srn));
    	}
    	
    }
    
    /**
     * Like isMMProject(project), but it also requires combo rows to have been found for the
     * project.
     */
    private boolean isMMProject(ElementItem project, TreeMap<ElementItem, List<MMProject>> mmprojects) {
    	
    	if(!mmprojects.containsKey(project)) return false;
    	
    	for(ElementItem item : project.getElementItemRelationships()) {
    		if(!item.getElement().getElementId().equals("REL-Capital Project Ref.")) continue;
    		// A ref item of "01" does not count as MM. Any other ref item value does.
    		if(item.getItem().equals("01")) continue;
    		return true;
    	}
    	return false;
    }
    
    private boolean isMMProject(ElementItem project) {
    	
    	for(ElementItem item : project.getElementItemRelationships()) {
    		if(!item.getElement().getElementId().equals("REL-Capital Project Ref.")) continue;
    		if(item.getItem().equals("01")) continue;
    		return true;
    	}
    	return false;
    }

    private boolean isAnyMMProjects(List<ElementItem> projects) {

    	for(ElementItem project : projects) {
    		if(isMMProject(project)) return true;
    	}
    	return false;
    }
    
    private List<CellKey> createExpKeysForGLProject(Version version, ClassOutline co, Year year, ElementItem project, ElementItem activity, ElementItem srn) {
    	List<CellKey> keys = new ArrayList<CellKey>();
    	
		// The segment order is project, activity, SRN, and updateKeyIdFromItems must run after all
		// three are added so the key id matches its items.
		CellKey cellKey = new CellKey(version,co,year,"");
		cellKey.addKeySegmentItem(project,co);
		cellKey.addKeySegmentItem(activity,co);
		cellKey.addKeySegmentItem(srn,co);
		cellKey.updateKeyIdFromItems();
		keys.add(cellKey);
		
    	return keys;
    }
    
    /**
     * Returns an empty list if the project has no combos.
     */
    private List<CellKey> createExpKeysForMMProject(Version version, ClassOutline co, Year year, ElementItem project, List<MMProject> mmprojects) {
    	List<CellKey> keys = new ArrayList<CellKey>();
    	
    	for(MMProject mm : mmprojects) {
    		CellKey cellKey = new CellKey(version,co,year,"");
    		cellKey.addKeySegmentItem(project,co);
    		cellKey.addKeySegmentItem(mm.getActivity(), co);
    		cellKey.addKeySegmentItem(mm.getSrn(), co);
    		cellKey.updateKeyIdFromItems();
    		keys.add(cellKey);
    	}

    	return keys;
    }
    
    /**
     * Builds one key per funding SRN, all under the same activity. An empty fundingItems gives no
     * keys.
     */
    private List<CellKey> createFundingKeys(Version version, ClassOutline co, Year year, ElementItem project, ElementItem activity, List<ElementItem> fundingItems) {

    	List<CellKey> keys = new ArrayList<CellKey>();
    	
    	for(ElementItem srn : fundingItems) {
    		CellKey cellKey = new CellKey(version,co,year,"");
    		cellKey.addKeySegmentItem(project,co);
    		cellKey.addKeySegmentItem(activity,co);
    		cellKey.addKeySegmentItem(srn,co);
    		cellKey.updateKeyIdFromItems();
    		keys.add(cellKey);
    	}

    	return keys;
    }
    
    /**
     * A single activity/SRN pairing for an MM project.
     */
    private class MMProject {
    	
    	private ElementItem activity;
    	private ElementItem srn;

    	public MMProject(ElementItem activity, ElementItem srn) {
    		this.activity = activity;
    		this.srn = srn;
    	}
    	
    	public ElementItem getActivity() {
    		return this.activity;
    	}
    	public ElementItem getSrn() {
    		return this.srn;
    	}
    	
    }
}
