/*
 * Before a Capital Plan view loads, works out which projects and phases the view covers and adds a
 * cell key for each project, phase and category that phase allows. Phase-to-category lists come
 * from the Capital Phase/Category tree via getCachedData, which builds them once and keeps them in
 * the session cache as a CachedData. processOnLoadBeforeView gathers project and phase pairs from
 * existing and comparative keys and the view selection, adds a Financing phase per project, drops
 * empty unlisted cells when adding data, then appends the generated keys. processOnLoadAfterView
 * does nothing.
 */
package com.zalvorio.AddIns.Whitby;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * 
 * Before a Capital Plan view loads, adds cell keys for every project phase and
 * its categories, including a Financing phase for each project.
 * 
 */
public class CapitalFillTemplate implements AddInViewOnLoadServer {
	private static boolean process = true;
	
	@Override
	public void processOnLoadAfterView(Application application,
			DBConnection connection, Session session, View view,
			Version version, ClassOutline co, Year year, ViewData data,
			boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
	}

	@Override
	public void processOnLoadBeforeView(Application application,
			DBConnection connection, Session session, View view,
			Version version, ClassOutline co, Year year, CellData cellData,
			TreeMap<ViewColumn, CellData> comparativeData,
			TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
			List<CellKey> existingKeysWhenAdding) {

		try {
			// Any other class, or the static process flag being false, leaves the cell data
			// untouched.
			if(!co.getClassId().equals("Capital Plan")) return;
			if(!process) return;
			
			CoreDatasource ds = application.getCoreDataSource();

			CachedData cached = getCachedData(application, connection, session);

			// Comparative columns count too, so a project that only has comparative data still
			// gets template rows.
			List<CellKey> allKeys = new ArrayList<CellKey>();
			allKeys.addAll(cellData.getCellKeysList());
			for (CellData cd : comparativeData.values()) {
				allKeys.addAll(cd.getCellKeysList());
			}

			List<ElementItem> projects = new ArrayList<ElementItem>();
			List<Pair<ElementItem, ElementItem>> projectPhases = new ArrayList<Pair<ElementItem, ElementItem>>();
			
			// Keys missing either the job code or the phase segment contribute nothing; the
			// contains checks keep each project and each pair only once.
			for (CellKey cellKey : allKeys) {
				ElementItem project = cellKey.getKeySegmentItem(new Element(	"Capital Job Code"));
				ElementItem phase = cellKey.getKeySegmentItem(new Element(	"Capital Job Phase"));

				if(project == null || phase == null)  continue;

				Pair<ElementItem, ElementItem> pp = new Pair<ElementItem, ElementItem>(project, phase);
				if(!projectPhases.contains(pp)) projectPhases.add(pp);
				if(!projects.contains(project)) projects.add(project);
			}

			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			// When not adding data, a project chosen in the view selection is included even if no
			// key mentions it yet; selection type 0 reads the selection element and type 2 the
			// selected tree node, each only when it is on Capital Job Code.
			if (!isAddingData) {
				ElementItem project = null;
				if (viewSelection.getSelectionType() == 0) {
					if (viewSelection.getSelectionElement().getElementId()	.equals("Capital Job Code")) {
						project = viewSelection.getSelectedElementItem();
					}
				}
				if (viewSelection.getSelectionType() == 2) {
					if (viewSelection.getTreeElement().getElementId().equals("Capital Job Code")) {
						if (viewSelection.getSelectedTreeNode().isElementItem()) {
							project = viewSelection.getSelectedTreeNode().getElementItem();
						}
					}
				}

				if (project != null) {
					// Only a project with no keys of its own gets phases from its stored
					// relationships; each related phase is swapped for the cached phase item so
					// lookups in the phase-category map match.
					if(projects.contains(project) == false) {
						projects.add(project);

						ds.getElementItemRelationshipInfo(application, connection, project, session.getUser());
						for (ElementItem rel : project.getElementItemRelationships()) {
							if (rel.getElement().equals(new Element("Capital Job Phase"))) {
								int i = cached.getPhase().getElementItems()	.indexOf(rel);
								if (i < 0) continue;

								ElementItem phase = cached.getPhase().getElementItems().get(i);
								projectPhases.add(new Pair<ElementItem, ElementItem>(project, phase));
							}
						}
					}
				}
			}

			// FIN is looked up among the loaded phase items and the stored item used when present;
			// otherwise this new item described as Financing is used. Every project then gets a
			// FIN pair, so a project with phase A alone ends up with A and FIN.
			ElementItem finPhase = new ElementItem(cached.getPhase(), "FIN");
			finPhase.setSecurityUnlimited(session.getUser());
			finPhase.setElementItemDescription("Financing");
			int i = cached.getPhase().getElementItems().indexOf(finPhase);
			if (i >= 0)	finPhase = cached.getPhase().getElementItems().get(i);

			for (ElementItem project : projects) {
				Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, finPhase);
				if (projectPhases.contains(pph) == false) {
					projectPhases.add(pph);
				}
			}

			// With no projects there are no pairs, so returning here skips both the removal step
			// and key generation.
			if(projects.size() == 0) {
				process = true;
				return;  // Nothing to do
			}
			
			// When adding data, drop empty cells whose category is not listed for their phase.
			if (isAddingData) {
				List<CellKey> removes = new ArrayList<CellKey>();
				for (CellKey cellKey : cellData.getCellKeysList()) {
					// Cells that already hold data are never removed, and phases without a
					// category list are left alone.
					if (cellKey.getCellCount() > 0) continue;
					
					ElementItem category = cellKey.getSegmentItem(cached.getCategory());
					ElementItem phase = cellKey.getSegmentItem(cached.getPhase());					
					List<ElementItem> categories = cached.getPhaseCategories().get(phase);					
					if(categories == null) continue;
					if(!categories.contains(category)) {
						removes.add(cellKey);
					}
				}
				
				if(removes.size() > 0) {
					cellData.removeCellKeys(removes);
				}
			}

			List<CellKey> keys = new ArrayList<CellKey>();
			// Sorting fixes the order in which the generated keys are appended, following Pair's
			// ordering.
			Collections.sort(projectPhases);
			for(Pair<ElementItem, ElementItem> pp : projectPhases) {
				ElementItem project = pp.getFirstEntry();
				ElementItem phase = pp.getSecondEntry();
				
				List<ElementItem> categories = cached.getPhaseCategories().get(phase);
				if(categories == null) continue;
				
				// Keys are built per category in list order; if phase A lists categories X and Y
				// and FIN lists one, project P gets P/A/X, P/A/Y and P/FIN plus that category,
				// three keys in all.
				for(ElementItem category : categories) {
					CellKey cellKey = new CellKey(version, co, year, "");
					cellKey.addKeySegmentItem(project, co);
					cellKey.addKeySegmentItem(phase, co);
					cellKey.addKeySegmentItem(category, co);
					// The key id is rebuilt from the three segments once they are all added,
					// before the key is stored.
					cellKey.updateKeyIdFromItems();
					
					keys.add(cellKey);
				}
			}
			
			for(CellKey cellKey : keys) {
				cellData.addCellKey(cellKey);
			}

			// Refreshes the cell data's item lists from the expanded key set.
			cellData.updateElementItemsFromKeys();
			
			process = true; 
		} catch (Exception ex) {
			// A failure is logged and reported as a dispatch message instead of propagating, so
			// the view still loads; changes already made to cellData remain.
			process = true;
			application.log("Error in Whitby CapitalFillTemplate addin");
			application.log(ex);
			
			application.appendDispatchMessage("Error in Whitby CapitalFillTemplate addin");
		}
	}

	private CachedData getCachedData(Application application,	DBConnection connection, Session session) throws Exception {

		// The new empty CachedData is the lookup template; since CachedData.equals matches any
		// CachedData, an entry under capital/whitby-1 for this session is returned as is.
		CachedData cd = (CachedData) application.getSessionManager().getCachedItem(session, "capital", "whitby-1", new CachedData());
		if(cd != null) return cd;
		
		CoreDatasource ds = application.getCoreDataSource();

		// Phase and category elements are loaded with all their items so tree node ids can be
		// resolved to full items below.
		Element ephase = ds.getElement(application, connection, session.getUser(), new Element("Capital Job Phase"));
		ds.getElementItems(application, connection, ephase,	session.getUser(), false, false, -1);

		Element ecategory = ds.getElement(application, connection, session.getUser(), new Element("Job Category"));
		ds.getElementItems(application, connection, ecategory, session.getUser(), false, false, -1);

		Tree tree = new Tree("Capital Phase/Category");
		tree = ds.getTree(application, connection, session.getUser(), tree, false);
		ds.getTreeNodes(application, connection, session.getUser(), tree,
				true, new Element(""), false, false, true, 99);

		// List all phases and their possible categories
		TreeMap<ElementItem, List<ElementItem>> phaseCategories = new TreeMap<ElementItem, List<ElementItem>>();
		// Each direct child of the tree root that is not an element item names a phase by its node
		// id, and its children name that phase's categories; ids that match no loaded item are
		// skipped, and a known phase with no valid children still gets an empty list.
		for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
			if (tnc.getTreeNode().isElementItem())	continue;

			ElementItem phase = new ElementItem(ephase, tnc.getTreeNode().getNodeId());
			int i = ephase.getElementItems().indexOf(phase);
			if (i < 0) continue;
			phase = ephase.getElementItems().get(i);

			List<ElementItem> categories = phaseCategories.get(phase);
			// A phase appearing twice under the root merges its categories into one list.
			if (categories == null) {
				categories = new ArrayList<ElementItem>();
				phaseCategories.put(phase, categories);
			}

			for (TreeNodeContainer child : tnc.getChildren()) {
				ElementItem category = new ElementItem(ecategory, child.getTreeNode().getNodeId());
				i = ecategory.getElementItems().indexOf(category);
				if (i < 0) continue;
				categories.add(ecategory.getElementItems().get(i));
			}
		}
		
		cd = new CachedData(ephase, ecategory, phaseCategories);
		// Stored under the same session key used for the lookup, so later loads in this session
		// reuse it.
		application.getSessionManager().addCachedItem(session, "capital", "whitby-1", cd);
		
		return cd;
	}

	/**
	 * Holds the phase element, the category element and the phase-to-category map built in
	 * getCachedData; the no-argument constructor only serves as the cache lookup template.
	 */
	private class CachedData implements Cacheable {
		private Element phase;
		private Element category;
		private TreeMap<ElementItem, List<ElementItem>> phaseCategories;
		
		public CachedData() {
		}

		public CachedData(Element phase, Element category,	TreeMap<ElementItem, List<ElementItem>> phaseCategories) {
			this.phase = phase;
			this.category = category;
			this.phaseCategories = phaseCategories;
		}
				
		public Element getPhase() {
			return phase;
		}

		public Element getCategory() {
			return category;
		}

		public TreeMap<ElementItem, List<ElementItem>> getPhaseCategories() {
			return phaseCategories;
		}
		
		@Override
		public boolean equals(Object o) {
			// Any two CachedData instances compare equal regardless of content, which lets the
			// empty template in getCachedData match the stored entry.
			if(o instanceof CachedData) return true;
			return false;
		}		
	}
}
