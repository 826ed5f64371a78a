package com.zalvorio.AddIns.Kamloops;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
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

/**
 * Server add-in that, when a view of class "Capital" loads, adds a template row for every known
 * project crossed with every object item returned by getObjects.
 */
public class KamloopsCapitalFillTemplateAll implements AddInViewOnLoadServer {

	public void processOnLoadAfterView(Application application,
			DBConnection connection, Session sessionVO, View view,
			Version forecastVersion, ClassOutline forecastClass,
			Year reportingYear, ViewData data,
			boolean isAddingData,
			List<CellKey> existingKeysWhenAdding) {
	}

	/**
	 * Runs before the view is built, so keys added to cellData here appear as rows even when no
	 * amounts exist yet.
	 */
	public void processOnLoadBeforeView(Application application,
			DBConnection connection, Session sessionVO, View view,
			Version forecastVersion, ClassOutline forecastClass, Year reportingYear,
			CellData cellData, TreeMap<ViewColumn, CellData> comparativeData,
			TreeMap<ViewColumn, RateTable> rateTables,
			boolean isAddingData,List<CellKey> existingKeysWhenAdding) {
		// Any exception is logged and reported to the dispatch messages rather than thrown, so a
		// failure leaves the view loading without template rows.
		try {
			// If this view is a capital class 
			if(!forecastClass.getClassId().equals("Capital"))
				return;

			// Get the projects element - to be used later
			Element projectElement = new Element("Capital Projects");

			// Build list of all Keys that you need to process
			List<CellKey> allKeys = new ArrayList<CellKey>();
			allKeys.addAll(cellData.getCellKeysList());
			// Keys from the comparative columns count too, so a project with amounts only in a
			// comparison column still gets template rows.
			for (CellData cd : comparativeData.values()) {
				allKeys.addAll(cd.getCellKeysList());
			}

			// Build list all existing projects
			List<ElementItem> projects = new ArrayList<ElementItem>();
			for (CellKey ck : allKeys) {
				ElementItem project = ck.getKeySegmentItem(projectElement);
				// Keys without a project segment are skipped, and the contains check keeps each
				// project once however many keys share it.
				if (project == null || projects.contains(project))
					continue;
				projects.add(project);
			}

			// Get current view definition selection
			ViewSelection vs = view.getViewDefinition().getViewSelection();

			// And add a project from the current selection (if any)
			if (!isAddingData) {

				// If we are not adding data, get the project from the view selection
				ElementItem project = null;

				// If the selection is an element item selection on projects
				if (vs.getSelectionType() == 0 &&
						vs.getSelectionElement().equals(projectElement)) {
					// Selection type 0 is an element item selection; type 2 below is a tree node
					// selection, where only a node that is itself an item names a project.
					project = vs.getSelectedElementItem();
				}

				// If the selection is a tree node selection on projects
				if (vs.getSelectionType() == 2 &&
						vs.getTreeElement().equals(projectElement)) {
					TreeNode node = vs.getSelectedTreeNode();
					if (node.isElementItem())
						project = node.getElementItem();
				}

				// Add any project found in the view selection
				if (project != null && 
						!project.equals(ElementItem.getPlaceHolder())){

					// The placeholder item is excluded above, so a view opened on the placeholder
					// adds no project from the selection.
					if (!projects.contains(project))
						projects.add(project);

				}

			}

			// If no valid project(s) then leave
			if (projects.isEmpty())
				return;

			// Build new cell keys
			List<CellKey> keys = new ArrayList<CellKey>();

			// If you have projects then add line for each category
			for (ElementItem project : projects) {
				// Fetched once per project; with 3 projects and 10 objects this loads the objects
				// 3 times and builds 30 keys.
				List<ElementItem> cats = getObjects(application, connection, sessionVO);

				for (ElementItem cat : cats) {
					// Create template cell key for your selections
					CellKey cellKey = new CellKey(forecastVersion, forecastClass, reportingYear,"");
					// Add segment items for this cell key
					cellKey.addKeySegmentItem(project, forecastClass);
					// The key id is rebuilt only after both project and object segments are set,
					// so it reflects both.
					cellKey.addKeySegmentItem(cat, forecastClass);
					// Build the cell key id from its segment items
					cellKey.updateKeyIdFromItems();
					keys.add(cellKey);
				}
			}

			// Add keys to cellData
			for (CellKey cellKey : keys) {
				// Keys equal to existing ones are passed in as well; the loop does not filter
				// duplicates.
				cellData.addCellKey(cellKey);
			}

			// ensure ElementItems are updated in cellData
			cellData.updateElementItemsFromKeys();

		} catch (Exception ex) {
			application.log("Error in KamloopsCapitalFillTemplateXX addin");
			application.log(ex);
			application.appendDispatchMessage("Error in KamloopsCapitalFillTemplateXX addin");
			application.appendDispatchMessage(ex.toString());
		}
	}
	
	/**
	 * Subclasses override this to narrow the objects; this version returns every item of "Capital
	 * Object.Subsidiary" that the call below loads.
	 */
	protected List<ElementItem> getObjects( Application application,
            DBConnection connection, Session session)throws Exception {

		// Get all visible accounts for the assets class
		Element object = new Element("Capital Object.Subsidiary");
		// The element is replaced by the data source's copy, and the following call fills that
		// copy's items, which is why the result is read from object.
		object = application.getCoreDataSource().getElement(application,
				connection, session.getUser(), object);

		application
						.getCoreDataSource()
						.getElementItems(application,
										connection, object,
										session.getUser(), false, false, 4);

		return object.getElementItems();
	}
}
