package com.zalvorio.Client.Modules.Operating;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Managers.AddInManager.AddInManagerClient;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewJournalSelectionState;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewRowManager;
import com.zalvorio.Client.Modules.Operating.WorkflowComponent.WorkflowTreeDisplay;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.OperatingTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SessionTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.WorkflowTransactions;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalsSet;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowReportSet;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

/** This class maintains the state of all data relevant to the Operating module.
 * This data model listens to the Model Admin data model in order to pass on process notifications
 * and uses it to load interfaces and operations.
**/
public class OperatingDataModel implements DataModelListener
{
	private Application application;
	private Module module;
	private ClientToServerPipe pipe;
	private OperatingTransactions opt;
	private ModelAdminTransactions mat;
	private SessionTransactions sst;
	private LocksTransactions ltn;
	private WorkflowTransactions wft;
	private ModelAdminDataModel modelAdminDataModel;
	
	private Vector<DataModelListener> listeners = new Vector<DataModelListener>();
	private boolean processListeners = true;

	
	private VersionSet versionSet = new VersionSet();
	
	private Vector<ClassOutline> loadedClasses = new Vector<ClassOutline>();
	
	private ClassFilter classFilter = null;
	private VersionFilter versionFilter = null;
	private boolean reloadNavigator = false;
	
	private TreeMap<Version, ViewData> versionData = new TreeMap<Version, ViewData>();
	private TreeMap<View, Vector<Version>> viewVersionData = new TreeMap<View, Vector<Version>>();

	
	private Vector<Element> itemsForInsert = new Vector<Element>();

	
	private TreeMap<Version, Stack<ViewTransaction>> transactions = new TreeMap<Version, Stack<ViewTransaction>>();
	private Vector<Version> clonedVersions = new Vector<Version>();
	private Vector<ClassOutline> clonedClassOutlines = new Vector<ClassOutline>();

	private boolean transactionsDirty = false;
	private int undoGroupId = 0;
	private boolean anchorUndoGroupId = false;
	private boolean txnbalanceChangeFromLineItem = false;
	private int txnlineItemNo = -1;
	
	private boolean notesDirty = false;
	private ArrayList<TreeNodeNote> treeNodeNotes = new ArrayList<TreeNodeNote>(); 
	private ArrayList<ElementItemNote> elementItemNotes = new ArrayList<ElementItemNote>(); 
	private ArrayList<CellKey> keyNotes = new ArrayList<CellKey>(); 

	
	private WorkflowSet workflowSet = new WorkflowSet();
	private WorkflowReportSet workflowReportSet = new WorkflowReportSet();
	
	private Version workflowVersion = new Version("");
	private ClassOutline workflowClass = new ClassOutline("");
	private Year workflowYear = new Year("");
	private WorkflowRouting workflowRouting = new WorkflowRouting("");
	

	private TreeMap<WorkflowContext, TreeMap<WorkflowRouting, Vector<WorkflowTreeDisplay>>> expandedNodes = new TreeMap<WorkflowContext, TreeMap<WorkflowRouting, Vector<WorkflowTreeDisplay>>>();


	
	private boolean journalsDirty = false;
	private Vector<Element> itemsForJournal = new Vector<Element>();
	private TreeMap<Version, JournalsSet> journalData = new TreeMap<Version, JournalsSet>();

	
	
	private boolean interfacesLoaded = false;
	private boolean operationsLoaded = false;
	
	private TreeMap<Version, ViewJournalSelectionState> selectionStates = new TreeMap<Version, ViewJournalSelectionState>();

	private boolean autoRowInsertPopup = false;
	private Vector<ElementItem> defaultSelectedElementItemPath = new Vector<ElementItem>();

	public OperatingDataModel(Application application)
	{
		this.application = application;
		this.pipe = application.getMainPipe();
		this.opt = new OperatingTransactions(application);
		this.mat = new ModelAdminTransactions(application);
		this.ltn = new LocksTransactions(application);
		this.sst = new SessionTransactions(application); 
		this.wft = new WorkflowTransactions(application);
		this.modelAdminDataModel = new ModelAdminDataModel(application);
		this.modelAdminDataModel.setExecuteOnlyMode(true);
		this.modelAdminDataModel.addDataModelListener(this);
	}	
	

	public void setModule(Module module)
	{
		this.module = module;
	}
	
	
	public void addDataModelListener(DataModelListener list)
	{
		if (list == null)
			return;
		listeners.addElement(list);
	}
	
	public void removeDataModelListener(DataModelListener list)
	{
		if (list == null)
			return;
		listeners.removeElement(list);
	}
	
	public void processDataModelListeners(Object source, String action)
	{
		processDataModelListeners(source, 0, action);
	}
	
	/** call all of the registered listeners
	 * this is useful when the data model has changed and the listeners need to be updated.
	 * @param source 
	 * @param id 
	 * @param action 
	 */
	public void processDataModelListeners(Object source, int id, String action)
	{
		if (!isProcessListeners())
			return;
		// Iterates over a copy, so a listener may add or remove listeners while being notified.
		for (DataModelListener list: new ArrayList<DataModelListener>(this.listeners))
		{
			// Each listener gets its own event carrying the same source, id and action.
			ActionEvent e = new ActionEvent(source,id,action);
			list.dataModelChanged(e);
		}
	}
	
	
	public boolean isProcessListeners()
	{
		return processListeners;
	}
	
	public void setProcessListeners(boolean processListeners)
	{
		this.processListeners = processListeners;
	}
	
	public void exit()
	{
		unlockData();
		unlockAllJournals();
		
		releaseCache(); // ensure cached data is released
		
		// Locks are released and the server cache is freed while the pipe and the current state
		// are still in place. After that, every local store is reset.
		setVersionSet(new VersionSet());		
		loadedClasses = new Vector<ClassOutline>();
		
		versionData = new TreeMap<Version, ViewData>();
		viewVersionData = new TreeMap<View, Vector<Version>>(); 
		itemsForInsert = new Vector<Element>();	
		itemsForJournal = new Vector<Element>();

		removeTransactions();
		
		resetDirtyJournals();
		journalData = new TreeMap<Version, JournalsSet>();
		
		clearNotes();
		
		setInterfacesLoaded(false);
		setOperationsLoaded(false);
		if (getModule() != null)
			getModule().setIsDirty(false);
		
		processDataModelListeners(this,"exit");
	}
	

	public void setModuleIsDirtyFlag()
	{
		if (getModule() == null)
			return;
		// The module is dirty while any transactions, any unsaved notes of the three kinds, or any
		// dirty journals remain. Otherwise it is cleared.
		if (transactions.size() > 0)
		{
			getModule().setIsDirty(true);
			return;			
		}
		if (treeNodeNotes.size() > 0)
		{
			getModule().setIsDirty(true);
			return;
		}
		if (elementItemNotes.size() > 0)
		{
			getModule().setIsDirty(true);
			return;
		}
		if (keyNotes.size() > 0)
		{
			getModule().setIsDirty(true);
			return;
		}
		if (isJournalsDirty())
		{
			getModule().setIsDirty(true);
			return;
		}
		getModule().setIsDirty(false);
		return;
	}
	
	
	private void setNotesPlainTextLength(ViewData viewData)
	{
		for (TreeNodeNote note: viewData.getNodeNotes())
		{
			int l = application.getPlainTextLengthForHTML(note.getNote());
			note.setPlainTextLength(l);
		}
		for (ElementItem item: viewData.getItemNotes().keySet())
		{
			for (ElementItemNote note: viewData.getItemNotes().get(item))
			{
				int l = application.getPlainTextLengthForHTML(note.getNote());
				note.setPlainTextLength(l);
			}
		}
		for (CellKey key: viewData.getComboNotes().values())
		{
			int l = application.getPlainTextLengthForHTML(key.getNote());
			key.setNotePlainTextLength(l);	
		}
	}	
	
	/** loads the cell data for the version, class, year and element items
	 * @param version 
	 * @param classOutline 
	 * @param year 
	 * @param elementItems 
	 */
	public CellData loadCellData(Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems)
	{
		return loadCellData(version, classOutline, year, elementItems, false);
	}

	
	/** 
	 * @param version 
	 * @param classOutline 
	 * @param year 
	 * @param elementItems 
	 * @param ownPipe 
	 * @return
	 */
	public CellData loadCellData(Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems, boolean ownPipe)
	{
		ClientToServerPipe xpipe = pipe;
		// With ownPipe a fresh connection to the same service is opened, so the call does not
		// share the main pipe.
		if (ownPipe)
			xpipe = new ClientToServerPipe(this.application, this.pipe.getServiceConnectionString());
		return opt.getCellData(xpipe, version, classOutline, year, elementItems);
	}
	
	/** Check if a cell is locked by another session
	 * Not implemented at this time
	 * @param key 
	 * @param classColumn 
	 * @return true if cell is locked by another user
	 */
	public boolean isCellLocked(CellKey key, int classColumn)
	{
		return false;
	}
	
	
	/** return the class filter (Security and Class filter)
	 * @return class filter
	 */
	public ClassFilter getClassFilter()
	{
		return classFilter;
	}


	public void setClassFilter(ClassFilter classFilter) 
	{
		this.classFilter = classFilter;
	}


	public VersionFilter getVersionFilter()
	{
		return versionFilter;
	}


	public void setVersionFilter(VersionFilter versionFilter) 
	{
		this.versionFilter = versionFilter;
	}
	
	
	/** unload cached data for current context from server cache
	 */
	public void releaseCache()
	{
		// These context names are passed to the server as they stand. Changing them changes which
		// cached data the server frees.
		sst.releaseCache(pipe, new Object[]{"treesforviews", "elementsforviews", "ratesforviews", "classesforviews", "capital", "request", "operating"});
		processDataModelListeners(this, "releascache");
	}	
	
	public void releaseCache(String context)
	{
		sst.releaseCache(pipe, new Object[]{context});
		processDataModelListeners(this, "releascache");
	}	
	
	
	/** save all pending transactions, notes and journals to the server
	 * @return success/failure
	 */	
	public boolean save()
	{
		// Transactions, notes and journals are saved in that order, and the first failure stops
		// the save. In that case "savemodel" is not sent and the later stores stay pending.
		processDataModelListeners(this, "beforesavemodel");
		if (!saveTransactions())
			return false;
		if (!saveNotes())
			return false;
		if (!saveJournals())
			return false;
		processDataModelListeners(this, "savemodel");		
		return true;
	}
	
	
	protected void loadVersionSet()
	{
		setVersionSet(mat.getVersions(pipe, false));
	}


	public void loadVersions()
	{
		loadVersionSet();
		getLoadedClasses().removeAllElements();
		// The filters are rebuilt from the freshly loaded version set. The navigator is then
		// pruned: remove type 0 leaves it unchanged, and type 2 is passed as true to
		// removeNavigatorObjects, while other non-zero types are passed as false.
		installFilters();
		if (getVersionFilter() != null && getVersionFilter().getRemoveType() != 0)
		{
			List<? extends NavigatorObject> incexcObjects = getVersionFilter().getVersionList();
			getVersionSet().getNavigatorTree().removeNavigatorObjects(incexcObjects, getVersionFilter().getRemoveType() == 2);
		}
		if (getVersionFilter() != null && getVersionFilter().removeEmptyFolders())
			getVersionSet().getNavigatorTree().removeEmptyPaths();
		
		setReloadNavigator(false);
		processDataModelListeners(this, "loadversions");
	}
	
	
	protected void installFilters()
	{
		VersionNavigatorFilter filter = new VersionNavigatorFilter(getVersionSet().getCapitalMapping(), getVersionSet().getRequestMapping(),  getVersionSet().getClassesForVersionRels(), getVersionSet().getAllVersions());
		setClassFilter(filter);
		setVersionFilter(filter);
	}

	
	public boolean isReloadNavigator()
	{
		return reloadNavigator;
	}

	public void setReloadNavigator(boolean reloadNavigator)
	{
		this.reloadNavigator = reloadNavigator;
	}	

	/** get full view definition from server
	 * @param version 
	 **/
	public void loadViews(Version version)
	{
		for (ClassOutline c: version.getClassRelationships())
		{
			// Views of classes rejected by the class filter are emptied, so those classes show no
			// views.
			if (getClassFilter() != null && !getClassFilter().isClassValid(c))
			{
				c.getViews().removeAllElements();
				continue;
			}
			// A class that was already loaded takes a copy of the views held by the loaded
			// instance, which keeps their earlier selections and avoids a server call.
			int i = getLoadedClasses().indexOf(c);
			if (i >= 0)
			{
				ClassOutline existClass = getLoadedClasses().elementAt(i);
				Vector<View> views = new Vector<View>(existClass.getViews());
				c.getViews().removeAllElements();
				c.getViews().addAll(views);
				continue;
			}
			mat.getViews(pipe, c);
			getLoadedClasses().addElement(c);
			Vector<View> views = new Vector<View>(c.getViews()); // copy the views to eliminate invalid views and views not allowed by security
			c.getViews().removeAllElements();
			for (View view: views)
			{
				if (!view.isValid())
					continue; // don't add in invalid views
				// Only views whose data security level in context 2 is exactly 6 are kept.
				if (view.getSecurityAccess().getContextSecLevel(2) != 6)
					continue; // data security level does not allow this view
				c.getViews().addElement(view);
			}

		}	
		processDataModelListeners(this,"loadviews");
	}

	
	
	/** Returns the view as previously loaded (i.e. with selections etc)
	 * @param view 
	 * @return View (as previously loaded)
	 */
	public View getView(View view)
	{
		for (ClassOutline c: loadedClasses)
		{
			// Returns the loaded instance, with its selections, when one exists. Otherwise the
			// argument itself is returned.
			if (!view.getClassOutline().equals(c))
				continue;
			int i = c.getViews().indexOf(view);
			if (i < 0)
				continue;
			return c.getViews().elementAt(i);
		}
		return view;
	}
	

	/** get elementItems for a single selection list
	 * @param view 
	 */
	public void loadViewSelection(View view)
	{
		if (view == null)
			return;
		ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
		// Skips the server call when the selection is already loaded. Type 0 checks the element,
		// type 1 the related element and type 2 the tree. Any other type always reloads.
		switch (viewSelection.getSelectionType())
		{
		case 0:
		{
			if (viewSelection.getElement().isItemsLoaded())
				return; // already loaded
			break;
		}
		case 1:
		{
			if (viewSelection.getRelatedElement().isItemsLoaded())
				return; // already loaded
			break;
		}
		case 2:
		{
			if (viewSelection.getTree().isNodesBuilt())
				return; // already loaded
			break;
		}
		}

		opt.getViewSelectionItems(pipe, viewSelection);
		processDataModelListeners(this, "loadviewselection");
	}
	

	/** @return the loaded version set
	 **/
	public VersionSet getVersionSet()
	{
		return versionSet;
	}



	public void setVersionSet(VersionSet versionSet)
	{
		this.versionSet = versionSet;
	}

	
	/** loads the data for the view / version requested
	 * @param version 
	 * @param year 
	 * @param view 
	 * @return viewData
	 */
	public ViewData loadData(Version version, Year year, View view)
	{
		// Pending notes are saved before the load, so notes made against the old data are sent
		// before that data is replaced.
		saveNotes();
		
		ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
		viewSelection.setSelectedYear(year);
		viewSelection.setSelectedVersion(version);
		application.setMessageBarMessage("Loading data...");
		ViewData data = opt.getViewSelectionData(pipe, view.getViewDefinition().getViewSelection());
		application.setMessageBarMessage("Preparing data...");
		data.explodeRows();
		setNotesPlainTextLength(data);
		data.setSelectedYear(year);
		
		// Only one view's data is kept per version. Loading a new one drops the version's previous
		// view data and journals, and detaches the version from every other view in
		// viewVersionData.
		if (versionData.containsKey(version))
			this.closeVersion(version); // close other views as we now only have one per version
		versionData.put(version, data);
		for (Vector<Version> vv: viewVersionData.values())
			vv.remove(version);
		Vector<Version> vv = viewVersionData.get(view);
		if (vv == null)
		{
			vv = new Vector<Version>();
			viewVersionData.put(view, vv);
		}
		vv.add(version);
		
		setAutoRowInsertPopup(false);
		setDefaultSelectedElementItemPath(new Vector<ElementItem>());
		processOnLoadAddIns(view, version, view.getClassOutline(), year, data);
		
		if (data.getCellData().isWorkflow())
		{
			// if the view is a workflow view then set default workflow selections
			setWorkflowVersion(version);
			setWorkflowClass(view.getClassOutline());
			setWorkflowYear(year);				
		}
		
		// Selects the current key of the root row when data was returned. For a single-element
		// selection (type 0) with no rows, it builds a key from the selected item so that
		// listeners still receive a selection.
		if (data.getRootRow().getChildCount() > 0)
		{
			// default selection from the root row
			CellKey cellKey = data.getRootRow().getCurrentCellKey();
			cellKeySelected(cellKey);
		}
		else if (view.getViewDefinition().getViewSelection().getSelectionType() == 0)
		{
			CellKey cellKey = new CellKey(version,view.getClassOutline(), year,"");
			cellKey.addKeySegmentItem(view.getViewDefinition().getViewSelection().getSelectedElementItem(), view.getClassOutline());
			cellKeySelected(cellKey);
		}
		
		VersionClassYear vcy = new VersionClassYear(version, view.getClassOutline(), year);
		processDataModelListeners(vcy, "loaddata");

		
		// The insert lists are loaded on a separate thread. This keeps the load from blocking on
		// them.
		this.loadElementItemsForInsertBackground(view);
		
		return data;
	}
	
	
	/** update listeners when the cell key selection changes for a view
	 * @param cellKey 
	 */
	public void cellKeySelected(CellKey cellKey)
	{
		if (cellKey == null)
			return;
		processDataModelListeners(cellKey, "cellkeyselected");
	}
	
	
	public void closeVersion(Version version)
	{
		versionData.remove(version);
		this.getJournalData().remove(version);
		for (View view: viewVersionData.keySet())
		{
			Vector<Version> v = viewVersionData.get(view);
			int i = v.indexOf(version);
			if (i >= 0)
				v.remove(i);
		}
	}
	
	
	/** retrieves cells for balance rows that are currently loaded in a view
	 * @param cellData cells to retrieve with row cell keys for matching
	 * @param genKeys 
	 * @return row data (for rows passed in)
	 */
	public CellData getCellsForKeys(CellData cellData, boolean genKeys)
	{
		return opt.getViewCellsForKeys(pipe, cellData, genKeys);
	}

	
	/** retrieves the viewData for a version
	 * @param version 
	 * @return version data
	 */
	public ViewData getData(Version version)
	{
		if (versionData.containsKey(version))
			return versionData.get(version);
		else
			return new ViewData();
	}
	
	
	/** removes any version locks that you may have against the view data (including entire classs)
	 * @param version 
	 * @param classOutline 
	 * @param year 
	 */
	public void unlockData(Version version, ClassOutline classOutline, Year year)
	{
		CellKey unlock = new CellKey(version, classOutline, year, "");
		ltn.releaseLocks(pipe, null, 2, unlock.getObjectType(), unlock.getObjectId(), unlock.getObjectContext(), "*");
	}
	
	
	/** removes any locks that you may have against the view data relating to that version
	 * @param version 
	 */
	public void unlockData(Version version)
	{
		// Releases this session's view locks for the version across every class and context. The
		// year placeholder only serves to build the object type and id.
		CellKey unlock = new CellKey(version, new ClassOutline("*"), new Year("XXXX"), "");
		ltn.releaseLocks(pipe, null, 2, unlock.getObjectType(), unlock.getObjectId(), "*", "*");
	}

	
	/** on exit, removes any locks that you may have against view data
	 */
	public void unlockData()
	{
		CellKey unlock = new CellKey(new Version("*"), new ClassOutline("*"), new Year("XXXX"), "");
		// Releases this session's view locks on every object of the cell key type, for all
		// versions.
		ltn.releaseLocks(pipe, null, 2, unlock.getObjectType(), "*", "*", "*");
	}	
	
	
	
	
	public TreeMap<Version, ViewData> getVersionData() 
	{
		return versionData;
	}



	public void loadElementItemsForInsertBackground(final View view)
	{
    	new Thread(new Runnable()
    	{
    		public void run()
    		{
    			// Waits one second and then uses its own pipe, so this background request stays
    			// apart from the main pipe.
    			application.sleep(1000);
    			ClientToServerPipe xpipe = new ClientToServerPipe(application, pipe.getServiceConnectionString());
    			loadElementItemsForInsert(view, xpipe);
    		}
    	}).start();		
	}
	
	/** loads the element items for insert from the server for each level of the view
	 * @param view 
	 */
	public void loadElementItemsForInsert(View view)
	{
		loadElementItemsForInsert(view, pipe);
	}
	
	/**
	 * Synchronized so that background and foreground loads cannot add the same element to
	 * itemsForInsert twice. The contains check must stay inside the lock.
	 */
	private synchronized void loadElementItemsForInsert(View view, ClientToServerPipe xpipe)
	{
		for (ViewLevel viewLevel: view.getViewDefinition().getViewLevels())
		{
			// A stripped clone is cached, not the view's own element, so loading items here does
			// not alter the view definition.
			Element element = viewLevel.getElement().cloneStripped();
			if (getItemsForInsert().contains(element))
				continue;
			element = loadElementItems(element, xpipe);
			getItemsForInsert().addElement(element);
			removeNonAddItems(element.getElementItems());
		}
		
	}
	
	
	private Element loadElementItems(Element element, ClientToServerPipe xpipe)
	{
		return mat.getElementItems(xpipe, element, false, 4, false);
	}
	
	
	private Vector<ElementItem> removeNonAddItems(Vector<ElementItem> items)
	{		
		Vector<ElementItem> remove = new Vector<ElementItem>();
		for (ElementItem item: items)
		{
			// Keeps only items that the user may add: security level 5 or above in context 4, and
			// not disabled. Items without security access are removed. The vector passed in is
			// changed in place and also returned.
			if (item.getSecurityAccess() == null || (item.getSecurityAccess().getContextSecLevel(4) < 5 || item.isDisabled() ))
			{
				remove.addElement(item);
			}
		}
		items.removeAll(remove);
		return items;
	}
	
	
	/** returns the element items currently loaded onto the selection lists of view row add menu
	 * @param view 
	 * @param element 
	 * @param version 
	 * @return list of element items that can be added to the balance row currently selected (could be current selection or related to the current needing insert
	 */
	public Vector<ElementItem> getElementItemsForInsert(View view, Element element, Version version)
	{
		Vector<ElementItem> items = new Vector<ElementItem>();
		int i = getItemsForInsert().indexOf(element);
		if (i >= 0)
			items = getItemsForInsert().elementAt(i).getElementItems();	
		
		// For the selection element, the list is built from the loaded selection items, not the
		// insert cache. A cached item lends its full copy but takes the selection's security
		// access, and every result is a stripped clone.
		if (element.equals(view.getViewDefinition().getViewSelection().getSelectionElement()))
		{
			ViewData data = this.getData(version);
			if (data == null)
				return new Vector<ElementItem>();
			Vector<ElementItem> selectionItems = removeNonAddItems(data.getSelectionElementItems());
			Vector<ElementItem> fullSelectionItems = new Vector<ElementItem>();
			for (ElementItem item: selectionItems)
			{
				int x = items.indexOf(item);
				if (x >= 0)
				{
					ElementItem fei = items.elementAt(x);
					fei.setSecurityAccess(item.getSecurityAccess());
					fullSelectionItems.addElement(fei.cloneStripped());
				}
				else
				{
					fullSelectionItems.addElement(item.cloneStripped());
				}
			}
			return fullSelectionItems;
		}
		
		ViewLevel viewLevel = view.getViewDefinition().getViewLevelForElement(element);
		// A level that limits its element range returns only the insert items inside those ranges,
		// and only when at least one range is defined.
		if (viewLevel != null && viewLevel.isLimitElementRange() && viewLevel.getElementRanges().size() > 0)
		{
			return RangeUtilities.getElementItemsInRange(items, viewLevel.getElementRanges());
		}
		
		return items;
	}	
	
	
	/** called after an element reload
	 * @param element 
	 */	
	public void resetSelectionLists(Element element)
	{
		boolean closeViews = false;

		if (getItemsForInsert().contains(element))
			getItemsForInsert().remove(element);
		
		for (ClassOutline co: loadedClasses)
		{
			for (View view: co.getViews())
			{
				ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
				switch (viewSelection.getSelectionType())
				{
					case 0:
					{
						if (viewSelection.getElement().equals(element))
						{
							viewSelection.getElement().setItemsLoaded(false);
							viewSelection.getElement().getElementItems().clear();
							closeViews = true;
						}
						break;
					}
					case 1:
					{
						if (viewSelection.getRelatedElement().equals(element))
						{
							viewSelection.getRelatedElement().setItemsLoaded(false);
							viewSelection.getRelatedElement().getElementItems().clear();
							closeViews = true;
						}
						break;
					}
					case 2:
					{
						if (viewSelection.getTreeElement().equals(element))
						{
							if (viewSelection.isShowOnlyNodes())
								break; // don't reset
							viewSelection.getTree().setNodesBuilt(false);
							closeViews = true;
						}
						break;
					}
				}
			}			
		}
		if (closeViews)
			processDataModelListeners(this,"closeviews");
	}

	/** called after a tree reload
	 * @param tree 
	 */	
	public void resetSelectionLists(Tree tree)
	{
		boolean closeViews = false;

		for (ClassOutline co: loadedClasses)
		{
			for (View view: co.getViews())
			{
				ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
				switch (viewSelection.getSelectionType())
				{
					case 2:
					{
						// Every tree-based selection is rebuilt after any tree reload, whichever
						// tree was passed in.
						viewSelection.getTree().setNodesBuilt(false);
						closeViews = true;
						break;
					}
				}
			}			
		}
		if (closeViews)
			processDataModelListeners(this,"closeviews");
	}
	
	
	/** called after an element save
	 * @param element 
	 */
	public void updateViewSelectionLists(Element element)
	{
		if (getItemsForInsert().contains(element))
			getItemsForInsert().remove(element);
		
		boolean refreshSelectionLists = false;
		for (ClassOutline co: loadedClasses)
		{
			for (View view: co.getViews())
			{
				ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
				switch (viewSelection.getSelectionType())
				{
					case 0:
					{
						// After an element save, only lists that were already loaded are reloaded
						// right away. Lists that were never loaded stay as they are.
						if (viewSelection.getElement().equals(element) && viewSelection.getElement().isItemsLoaded())
						{
							viewSelection.getElement().setItemsLoaded(false);
							viewSelection.getElement().getElementItems().clear();
							loadViewSelection(view);
							refreshSelectionLists = true;
						}
						break;
					}
					case 1:
					{
						if (viewSelection.getRelatedElement().equals(element) && viewSelection.getRelatedElement().isItemsLoaded())
						{
							viewSelection.getRelatedElement().setItemsLoaded(false);
							viewSelection.getRelatedElement().getElementItems().clear();
							loadViewSelection(view);
							refreshSelectionLists = true;
						}
						break;
					}
					case 2:
					{
						if (viewSelection.getTreeElement().equals(element))
						{
							if (viewSelection.isShowOnlyNodes())
								break; // don't reset
							if (viewSelection.getTree().isNodesBuilt())
							{
								viewSelection.getTree().setNodesBuilt(false);
								loadViewSelection(view);
								refreshSelectionLists = true;
							}
						}
						break;
					}
				}
			}			
		}
		if (refreshSelectionLists)
			processDataModelListeners(this,"updateviewselections");
		
	}
	
	
	
	/** Creates a new subs or total for a view row on a set of cell keys passed in
	 * @param sourceView 
	 * @param cellData 
	 * @param view 
	 * @param source 
	 * @param description 
	 * @param existingKeys 
	 * @return rows created and added to view
	 */
	public ViewData createBalanceRows(View sourceView, CellData cellData, View view, String source, String description, List<CellKey> existingKeys)
	{
		ViewData viewData = opt.createViewForNewRows(pipe, cellData, sourceView, existingKeys);
		setNotesPlainTextLength(viewData);	
		
		setAutoRowInsertPopup(false);
		setDefaultSelectedElementItemPath(new Vector<ElementItem>());
		processOnLoadAddIns(view, cellData.getVersion(), view.getClassOutline(), cellData.getYear(), viewData);
		setAutoRowInsertPopup(false);
		setDefaultSelectedElementItemPath(new Vector<ElementItem>());
		
		// Records one key insert per new key. Every typed cell of the new balance rows is logged
		// as a change from empty (amount 0, empty text, null date) to its current value, so saving
		// and undo treat the values as new entries. Cells of type 0 are skipped.
		for (CellKey cellKey: viewData.getCellData().getCellKeysList())
		{
			// Keys are cloned against shared stripped copies of the version and class. Pending
			// transactions therefore do not hold the live model objects, and repeated keys reuse
			// one clone.
			ViewTransaction txn = ViewTransaction.createKeyInsertTransaction(sourceView, getClonedCellKey(cellKey), source, description);
			addTransaction(cellData.getVersion(), txn);
		}
		
		// record a cell change from empty for each cell of the balance rows
		for (ViewDataRow viewDataRow: viewData.getBalanceRows())
	    {
			for (ViewDataCell viewDataCell: viewDataRow.getViewCells().values())
			{
				Cell modelCell = viewDataCell.getDataCell();
				if (modelCell == null)
					continue;
				if (modelCell.getCellType() == 0)
					continue;
				Cell priorCell = modelCell.clone(modelCell.getCellItem());
				priorCell.setAmount(0.0);
				priorCell.setText("");
				priorCell.setDate(null);
				Cell currentCell = modelCell.clone(modelCell.getCellItem());
				changeBalanceCell(sourceView, cellData.getVersion().cloneStripped(), priorCell, currentCell, source, description, viewDataRow, modelCell);
			}
	    }
		return viewData;
	}
	
	/** Deletes a subs or total for a view row on a set of cell keys passed in
	 * @param sourceView 
	 * @param cellData 
	 * @param source 
	 * @param description 
	 */
	public void deleteBalanceRows(View sourceView, CellData cellData, String source, String description)
	{
		for (CellKey cellKey: cellData.getCellKeysList())
		{
			ViewTransaction txn = ViewTransaction.createKeyDeleteTransaction(sourceView, getClonedCellKey(cellKey), source, description);
			Stack<ViewTransaction> txnStack = getTransactions().get(cellKey.getVersion());
			if (txnStack != null)
			{
				for (ViewTransaction existTxn: txnStack)
				{
					if (existTxn.getItemCurrent() != null)
					{
						if (existTxn.getItemCurrent().equals(cellKey.getCellItemBalance()))
							existTxn.setUndoGroupId(-1);					
					}
					if (existTxn.getCellCurrent() != null)
					{
						if (existTxn.getCellCurrent().getCellItem().equals(cellKey.getCellItemBalance()))
							existTxn.setUndoGroupId(-1);					
					}
				}
			}
			addTransaction(cellData.getVersion(), txn);
		}
	}
	
	/** change a balance cell amount
	 * @param sourceView 
	 * @param version 
	 * @param priorCell 
	 * @param currentCell 
	 * @param source 
	 * @param description 
	 * @param modelRow 
	 * @param modelCell 
	 */
	public void changeBalanceCell(View sourceView, Version version, Cell priorCell, Cell currentCell, String source, String description, ViewDataRow modelRow, Cell modelCell)
	{
		ViewTransaction txn = ViewTransaction.createKeyCellChangeTransaction(sourceView, priorCell, currentCell, source, description);
		txn.setModelRow(modelRow);
		txn.setModelCell(modelCell);
		txn.setModelCellItem(null);		
		// Each change opens a new undo group unless the group id is anchored. With an anchor,
		// several edits share one id and are undone together. Example: anchor on (id 4 becomes 5),
		// three edits all get 5, and one undo reverts all three.
		if (!isAnchorUndoGroupId())
			undoGroupId ++;
		txn.setUndoGroupId(undoGroupId);
		txn.setBalanceChangeFromLineItem(this.isTxnBalanceChangeFromLineItem());
		txn.setLineItemNo(this.getTxnlineItemNo());
		addTransaction(version, txn);
	}
	
	/** create a line item (Element item) on a view row for a cell key selected
	 * @param sourceView 
	 * @param version 
	 * @param cellItem 
	 * @param source 
	 * @param description 
	 */
	public void createLineItemRow(View sourceView, Version version, CellItem cellItem, String source, String description)
	{
		ViewTransaction txn = ViewTransaction.createLineItemInsertTransaction(sourceView, cellItem, source, description);
		addTransaction(version, txn);
	}
	

	/** delete a line item (Element item) on a view row for a cell key selected
	 * @param sourceView 
	 * @param version 
	 * @param cellItem 
	 * @param source 
	 * @param description 
	 */	
	public void deleteLineItemRow(View sourceView, Version version, CellItem cellItem, String source, String description)
	{
		ViewTransaction txn = ViewTransaction.createLineItemDeleteTransaction(sourceView, cellItem, source, description);
		Stack<ViewTransaction> txnStack = getTransactions().get(version);
		if (txnStack != null)
		{
			for (ViewTransaction existTxn: txnStack)
			{
				if (existTxn.getItemCurrent() != null)
				{
					if (existTxn.getItemCurrent().equals(cellItem))
						existTxn.setUndoGroupId(-1);					
				}
				if (existTxn.getCellCurrent() != null)
				{
					if (existTxn.getCellCurrent().getCellItem().equals(cellItem))
						existTxn.setUndoGroupId(-1);					
				}				
				// need special logic for undo grouping on the row created from a line item
				// undo group needs to change from a insert/update of a cell (line item amount) to
				// a delete of the row + associated items (two transactions)
				if (existTxn.getCellCurrent() != null)
				{
					// A balance cell changed through a line item (level 0, same cell key, flagged
					// as a line item change, same item number) belongs to this row. Its undo group
					// is cleared so that undo cannot revert the amount of a row that is being
					// deleted.
					if (existTxn.getCellCurrent().getCellItem().getCellKey().equals(cellItem.getCellKey()))
					{
						if (existTxn.getCellCurrent().getCellItem().getLevelNo() == 0)
						{
							if (existTxn.isBalanceChangeFromLineItem())
							{
								if (existTxn.getLineItemNo() == cellItem.getItemNo())
								{
									existTxn.setUndoGroupId(-1);					
								}
							}
						}
					}
				}				
			}

		}

		addTransaction(version, txn);
	}


	/** 
	 * @param sourceView 
	 * @param version 
	 * @param priorItem 
	 * @param currentItem 
	 * @param source 
	 * @param description 
	 */
	public void changeLineItemRow(View sourceView, Version version, CellItem priorItem, CellItem currentItem, String source, String description, ViewDataRow modelRow, CellItem modelCellItem)
	{
		ViewTransaction txn = ViewTransaction.createLineItemChangeTransaction(sourceView, priorItem, currentItem, source, description);
		txn.setModelRow(modelRow);
		txn.setModelCell(null);
		txn.setModelCellItem(modelCellItem);
		if (!isAnchorUndoGroupId())
			undoGroupId ++;
		txn.setUndoGroupId(undoGroupId);
		addTransaction(version, txn);		
	}
	

	/** 
	 * @param sourceView 
	 * @param version 
	 * @param priorCell 
	 * @param currentCell 
	 * @param source 
	 * @param description 
	 * @param modelRow 
	 * @param modelCell 
	 */
	public void changeLineItemCell(View sourceView, Version version, Cell priorCell, Cell currentCell, String source, String description, ViewDataRow modelRow, Cell modelCell)
	{
		ViewTransaction txn = ViewTransaction.createLineItemCellChangeTransaction(sourceView, priorCell, currentCell, source, description);
		txn.setModelRow(modelRow);
		txn.setModelCell(modelCell);
		txn.setModelCellItem(null);
		if (!isAnchorUndoGroupId())
			undoGroupId ++;
		txn.setUndoGroupId(undoGroupId);
		addTransaction(version, txn);	
	}

	
	/**
	 * @param version 
	 * @param txn 
	 */
	private void addTransaction(Version version, ViewTransaction txn)
	{
		Stack<ViewTransaction> txnStack;
		if (getTransactions().containsKey(version))
			txnStack = getTransactions().get(version);
		else
		{
			txnStack = new Stack<ViewTransaction>();
			getTransactions().put(version, txnStack);
		}
		txnStack.push(txn);
		setTransactionsDirty(true);
		processDataModelListeners(this,"addtransaction");
	}
	

	/** @return a TreeMap of all pending transactions conssolidated into a single stack per version
	 */
	public TreeMap<Version, Stack<ViewTransaction>> getTransactions() 
	{
		return transactions;
	}


	/** returns a clone of the version (from local store if already cloned)
	 * @param version 
	 * @return cloned version
	 */
	private Version getClonedVersion(Version version)
	{
		// The cache is keyed by equality. The first clone of a version is reused until all
		// transactions are removed.
		int i = clonedVersions.indexOf(version);
		if (i < 0)
		{
			Version clonedVersion = version.cloneStripped();
			clonedVersions.addElement(clonedVersion);
			return clonedVersion;
		}
		else
			return clonedVersions.elementAt(i);
	}


	/** @param classOutline 
	 * @return clone of CO
	 */
	private ClassOutline getClonedClassOutline(ClassOutline classOutline)
	{
		int i = clonedClassOutlines.indexOf(classOutline);
		if (i < 0)
		{
			ClassOutline clonedClassOutline = classOutline.cloneStripped();
			clonedClassOutlines.addElement(clonedClassOutline);
			return clonedClassOutline;
		}
		else
			return clonedClassOutlines.elementAt(i);
	}

	/** returns a clone of the cell key (with cloned version and CO)
	 * @param cellKey 
	 * @return clone of cell Key
	 */
	private CellKey getClonedCellKey(CellKey cellKey)
	{
		Version version = getClonedVersion(cellKey.getVersion());
		ClassOutline classOutline = getClonedClassOutline(cellKey.getClassOutline());
		return cellKey.clone(version, classOutline);
	}


	/** Flag to say there are pending transactions that need to be updated to the server
	 * @return true if pernding transactions to save to server
	 */
	public boolean isTransactionsDirty()
	{
		return transactionsDirty;
	}


	/** flag to say the transaction buffer has been updated
	 * @param transactionsDirty (+ flag on module admin component for exit rule)
	 */
	public void setTransactionsDirty(boolean transactionsDirty)
	{
		this.transactionsDirty = transactionsDirty;
		if (getModule() != null && transactionsDirty)
			getModule().setIsDirty(true);
	}
	

	
	/** save all pending transactions to the server in one go
	* @return updated OK
	*/
	private boolean saveTransactions()
	{
		if (!isTransactionsDirty())
			return true;
		
		Vector<ViewTransaction> allTransactions = new Vector<ViewTransaction>();
		for (Stack<ViewTransaction> txnGroup: transactions.values())
			allTransactions.addAll(txnGroup);
		
		// Nothing is sent while any loaded balanced view is out of balance. The listeners receive
		// the failing version through "saveeditfailed".
		if (!canSaveTransactions(allTransactions))
			return false;
		
		TreeMap<View, ArrayList<VersionClassYear>> addInParams = ViewTransaction.getTransactionsViewVersionClassYear(transactions);
		int reloadActionBefore = processOnSaveAddIns(addInParams, true, ViewTransaction.getCellKeysFromTransactions(allTransactions));
		// Clears the model row, cell and item references and sets undo groups to -1 before
		// sending. The transactions then carry no live view objects to or from the server, and
		// none of them can be undone afterwards. This must run after the before-save add-ins,
		// which receive the cell keys while the references still exist.
		removeReferencesFromTransactions(allTransactions);	// possible data model object references on they way back from server!
		boolean ret = opt.updateTransactions(pipe, allTransactions); // update the transactions on the server
		if (!ret)
			return false;
		int reloadActionAfter = processOnSaveAddIns(addInParams, false, ViewTransaction.getCellKeysFromTransactions(allTransactions));
		removeTransactions();
		processDataModelListeners(this,"savetransactions");
		// Listeners get the larger reload action returned by the before-save and after-save
		// add-ins. The value 0 means no reload.
		processDataModelListeners("",Math.max(reloadActionBefore, reloadActionAfter), "processcomplete");
		
		return true;
	}

	
	/** save all pending transactions of a version to the server in one go
	 * @param version 
	 * @return updated OK
	 */
	public boolean saveTransactions(Version version)
	{
		if (!isTransactionsDirty())
			return true;
		
		Vector<ViewTransaction> allTransactions = getTransactions().get(version);
		
		if (!canSaveTransactions(allTransactions))
			return false;
		
		TreeMap<View, ArrayList<VersionClassYear>> addInParams = ViewTransaction.getTransactionsViewVersionClassYear(version, allTransactions);
		int reloadActionBefore = processOnSaveAddIns(addInParams, true, ViewTransaction.getCellKeysFromTransactions(allTransactions));
		removeReferencesFromTransactions(allTransactions);	// possible data model object references on they way back from server!
		
		boolean ret = opt.updateTransactions(pipe, allTransactions); // update the transactions on the server
		if (!ret)
			return false;
		
		int reloadActionAfter = processOnSaveAddIns(addInParams, false, ViewTransaction.getCellKeysFromTransactions(allTransactions));
		processDataModelListeners("",Math.max(reloadActionBefore, reloadActionAfter), "processcomplete");	
		
		removeTransactions(version);
		processDataModelListeners(this,"savetransactionsversion");		
		return true;
	}


	/** clear out any object reference on the transaction set before it returns from the server
	 * @param viewTransactions 
	 */
	private void removeReferencesFromTransactions(Vector<ViewTransaction> viewTransactions)	
	{
		for (ViewTransaction txn: viewTransactions)
		{
			txn.setModelCell(null);
			txn.setModelCellItem(null);
			txn.setModelRow(null);
			txn.setUndoGroupId(-1);
		}
	}
	
	
	public void removeTransactions(Version version)
	{
		transactions.remove(version);
		// The clone caches and the undo counter are reset only when no version has pending
		// transactions left.
		if (transactions.size() == 0)
		{
			setTransactionsDirty(false);
			transactions.clear();
			clonedVersions.removeAllElements();
			clonedClassOutlines.removeAllElements();
		}
		setModuleIsDirtyFlag();
		if (transactions.size() == 0)
			undoGroupId = 0;
		processDataModelListeners(this,"removetransactionsversion");
	}	
	
	
	public void removeTransactions()
	{
		setTransactionsDirty(false);
		transactions.clear();
		clonedVersions.removeAllElements();
		clonedClassOutlines.removeAllElements();
		setModuleIsDirtyFlag();	
		if (transactions.size() == 0)
			undoGroupId = 0;
		processDataModelListeners(this,"removetransactions");
	}


	public boolean isTransactions(Version version) 
	{
		if (transactions.containsKey(version))
			return true;
		return false;
	}
	
	
	public void setAnchorUndoGroupId(boolean state)
	{
		// Turning the anchor on bumps the id once, so the anchored edits never share a group with
		// the edit made just before. Turning it off leaves the id unchanged, and the next
		// unanchored edit increments it as usual.
		if (state)
			undoGroupId ++;
		this.anchorUndoGroupId = state;
	}

	
	public boolean isAnchorUndoGroupId()
	{
		return anchorUndoGroupId;
	}

	/** A balance change can be through a line item. Need to know as part of an undo group
	 * @param txnbalanceChangeFromLineItem (true if balance change is a result of a line item change)
	 * @param txnlineItemNo 
	 */
	public void setTxnBalanceChangeFromLineItem(boolean txnbalanceChangeFromLineItem, int txnlineItemNo)
	{
		this.txnbalanceChangeFromLineItem = txnbalanceChangeFromLineItem;
		// The line item number is kept only while the flag is true. Otherwise it resets to -1, so
		// a stale number cannot match an item in deleteLineItemRow.
		this.txnlineItemNo = txnbalanceChangeFromLineItem ? txnlineItemNo : -1;
	}
	
	
	/** if a balance change is related to a line item then return true
	 * @return if isTxnBalanceChangeFromLineItem
	 */
	public boolean isTxnBalanceChangeFromLineItem()
	{
		return txnbalanceChangeFromLineItem;
	}
	
	
	/** Returns the line item no of the balance change
	 * @return item no
	 */
	public int getTxnlineItemNo()
	{
		return txnlineItemNo;
	}
	
	
	public boolean isUndoTransactions(Version version)
	{
		if (!getTransactions().containsKey(version))
			return false;
		Stack<ViewTransaction>txnStack = getTransactions().get(version);

		for (ViewTransaction txn: txnStack)
	    {
			if (txn.getUndoGroupId() >= 0)
				return true;
	    }
		return false;
	}
	

	/** Undo the last group of transactions for a version
	 */
	public void undoLastTransactionGroup(Version version) 
	{
		if (!isUndoTransactions(version))
			return;
		Stack<ViewTransaction>txnStack = getTransactions().get(version);
		Vector<ViewTransaction> undos = new Vector<ViewTransaction>();
		
		/** logic works as follows:
		 a) take the "next" item off the stack if the transaction's undo group (UG) is -1 then ignore.
		 b) if the UG for the txn is anything other than the UG for which we are undoing then finish
		 c) if the UG for the txn is the same as one that we have seen in the item then add to the undos list
		 */
		
		int currentUndoGroupId = -1;
		// Walks the stack from newest to oldest. The first transaction with a group id of 0 or
		// more fixes the group being undone, and the walk stops at the first later entry whose id
		// differs. Entries at -1 were detached from undo and are passed over only until a group is
		// found. Example: ids from newest down [-1, 7, 7, 6] undo the two 7s and leave the -1 and
		// the 6 on the stack.
		for (int i = txnStack.size()-1; i >=0; i--)
		{
			ViewTransaction txn = txnStack.elementAt(i);
			int ugId = txn.getUndoGroupId();
			if (currentUndoGroupId != -1 && ugId != currentUndoGroupId)
				break; // last of the rows that we need to undo
			if (currentUndoGroupId != -1 || ugId >= 0)
			{
				if (currentUndoGroupId == -1 && ugId >= 0)
				{
					currentUndoGroupId = ugId;
					undos.addElement(txn);
				}
				else if (currentUndoGroupId == ugId)
				{
					undos.addElement(txn);
				}
			}
		}
		if (undos.isEmpty())
		{
			processDataModelListeners(this,"undo");
			return;
		}
		// The undone transactions leave the pending stack before the model objects are restored.
		// Once a version's stack is empty, removeTransactions(version) drops its entry, so
		// isTransactions and setModuleIsDirtyFlag no longer count that version.
		txnStack.removeAll(undos);
		if (txnStack.size() == 0)
			removeTransactions(version);
		
		for (ViewTransaction txn: undos)
		{
			// Restores the in-memory cell from the prior snapshot recorded in the transaction. A
			// null prior date must be written as null rather than copied, and the view cell plus
			// its related cells are flagged for recalculation so that totals follow the restored
			// value.
			if (txn.getModelCell() != null && txn.getCellPrior() != null)
			{
				txn.getModelCell().setAmount(txn.getCellPrior().getAmount());
				txn.getModelCell().setBlob(txn.getCellPrior().getBlob());
				txn.getModelCell().setText(txn.getCellPrior().getText());
				if (txn.getCellPrior().isDateNull())
					txn.getModelCell().setDate(null);
				else
					txn.getModelCell().setDate(txn.getCellPrior().getDate());
				txn.getModelCell().setAmount(txn.getCellPrior().getAmount());
				txn.getModelCell().setCellNote(txn.getCellPrior().getCellNote());
				ViewDataCell viewDataCell = txn.getModelRow().getViewCell(txn.getModelCell());
				if (viewDataCell != null)
				{
					viewDataCell.setRecalc(true);
					viewDataCell.setRelatedCellsToRecalc();
				}
			}
			// For line item changes only the description and display order are restored, because
			// those are the fields this model carries for an item.
			if (txn.getModelCellItem() != null && txn.getItemPrior() != null)
			{
			  txn.getModelCellItem().setDescription(txn.getItemPrior().getDescription());
			  txn.getModelCellItem().setDisplayOrder(txn.getItemPrior().getDisplayOrder());
			}
		}
		
		processDataModelListeners(this,"undo");
		
	}	

	
	// ########
	// NOTES
	// ########
	
	
	/** Gets the years for notes entered on an element
	 * Make use of the year specific flag and suplies the General year as requested
	 * @param element 
	 * @return years for notes entered on an element
	 */
	public Vector<Year> getYearsForNotes(Element element)
	{
		return getYearsForNotes(element.isItemNoteYearSpecific());
	}
	
	
	/** Gets the years for notes from a tree as specified
	 * Make use of the year specific flag and suplies the General year as requested
	 * @param tree 
	 * @return list of years
	 */
	public Vector<Year> getYearsForNotes(Tree tree)
	{
		return getYearsForNotes(tree.isNodeNoteYearSpecific());
	}

	
	/** Gets the years for notes from a class as specified
	 * Make use of the year specific flag and suplies the General year as requested
	 * @param co 
	 * @return list of years
	 */
	public Vector<Year> getYearsForNotes(ClassOutline co)
	{
		return getYearsForNotes(co.isComboDescYearSpecific());
	}

	
	/** Gets the years for notes
	 * Make use of the year specific flag and suplies the General year as requested
	 * @param isYearSpecfic 
	 * @return years for notes
	 */
	private Vector<Year> getYearsForNotes(boolean isYearSpecfic)
	{
		// Notes that are not year specific use the single general year. Year-specific notes use
		// every year of the version set.
		if (!isYearSpecfic)
		{
			Vector<Year> years = new Vector<Year>();
			Year year = Year.createGeneralYear();
			years.addElement(year);
			return years;
		}
		else
			return getVersionSet().getAllYears();
	}
	
	
	/** @return List of nodes for a specified version on loaded view data
	 * @param version 
	 * @return treeNodesNotes
	 */
	public ArrayList<TreeNodeNote> getTreeNodeNotes(Version version)
	{
		ViewData data = getData(version);
		if (data == null)
			return new ArrayList<TreeNodeNote>();
		return data.getNodeNotes();
	}

	
	/** @return List of element items for a specified version on loaded view data
	  @param version 
	  @param item 
	  * @return elementItemNotes
	  */
	public ArrayList<ElementItemNote> getElementItemNotes(Version version, ElementItem item)
	{
		ViewData data = getData(version);
		if (data == null)
			return new ArrayList<ElementItemNote>();
		ArrayList<ElementItemNote> notesList = data.getItemNotes().get(item);
		if (notesList == null)
			notesList = new ArrayList<ElementItemNote>();
		return notesList;
	}

	/** @return List of keys for a specified version on loaded view data
	 * @param version 
	 * @return keyNotes
	 */
	public ArrayList<CellKey> getKeyNotes(Version version)
	{
		ViewData data = getData(version);
		if (data == null)
			return new ArrayList<CellKey>();		
		return new ArrayList<CellKey>(data.getComboNotes().values());
	}

	
	/** update treenode notes stored on ViewData with the notes passed in
	 * @param version 
	 * @param treeNode 
	 * @param note 
	 */
	public void updateTreeNodeNote(Version version, TreeNode treeNode, VersionYearNote note)
	{
		// Edits are collected in the pending note list, where an equal note is updated instead of
		// duplicated, and are mirrored into the loaded view data. The plain text length is
		// recalculated from the HTML each time.
		TreeNodeNote treeNodeNote = new TreeNodeNote(treeNode, note.getVersion(), note.getYear(), note.getNote());
		int i = treeNodeNotes.indexOf(treeNodeNote);
		if (i < 0)
			treeNodeNotes.add(treeNodeNote);
		else
		{
			treeNodeNote = treeNodeNotes.get(i);
			treeNodeNote.setNote(note.getNote());
		}
		
		// update the notes on the view
		ViewData data = getData(version);
		ArrayList<TreeNodeNote> existingNotes = data.getNodeNotes();
		i = existingNotes.indexOf(treeNodeNote);		
		if (i < 0)
		{
			treeNodeNote.setPlainTextLength(application.getPlainTextLengthForHTML(treeNodeNote.getNote()));
			existingNotes.add(treeNodeNote);			
		}
		else
		{
			TreeNodeNote existingNote = existingNotes.get(i);
			existingNote.setNote(note.getNote());
			existingNote.setPlainTextLength(application.getPlainTextLengthForHTML(existingNote.getNote()));
		}		
		setNotesDirty(true);
	}


	/** update element item stored on ViewData with the notes passed in
	 * @param version 
	 * @param elementItem 
	 * @param note 
	 */
	public void updateElementItemNote(Version version, ElementItem elementItem, VersionYearNote note)
	{
		ElementItemNote elementItemNote = new ElementItemNote(elementItem, note.getVersion(), note.getYear(), note.getNote());
		int i = elementItemNotes.indexOf(elementItemNote);
		if (i < 0)
			elementItemNotes.add(elementItemNote);
		else
		{
			elementItemNote = elementItemNotes.get(i);
			elementItemNote.setNote(note.getNote());
		}
		
		// update the notes on the view
		ViewData data = getData(version);
		TreeMap<ElementItem, ArrayList<ElementItemNote>> existingNotes = data.getItemNotes();
		ArrayList<ElementItemNote> notesList = existingNotes.get(elementItem);
		if (notesList == null)
		{
			notesList = new ArrayList<ElementItemNote>();
			notesList.add(elementItemNote);
			existingNotes.put(elementItem, notesList);
			elementItemNote.setPlainTextLength(application.getPlainTextLengthForHTML(elementItemNote.getNote()));
		}
		else
		{
			i = notesList.indexOf(elementItemNote);
			if (i < 0)
			{
				notesList.add(elementItemNote);
				elementItemNote.setPlainTextLength(application.getPlainTextLengthForHTML(elementItemNote.getNote()));	
			}
			else
			{
				ElementItemNote existingNote = notesList.get(i);
				existingNote.setNote(note.getNote());
				existingNote.setPlainTextLength(application.getPlainTextLengthForHTML(existingNote.getNote()));	
			}
			
		}		
		setNotesDirty(true);
	}


	/** update key notes stored on ViewData with the notes passed in
	 * @param sourceKey 
	 * @param note 
	 */
	public void updateKeyNote(CellKey sourceKey, VersionYearNote note)
	{
		CellKey keyNote = new CellKey(note.getVersion(), sourceKey.getClassOutline(), note.getYear(), sourceKey.getKeyId());
		keyNote.setNote(note.getNote());
		int i = keyNotes.indexOf(keyNote);
		if (i < 0)
			keyNotes.add(keyNote);
		else
		{
			keyNote = keyNotes.get(i);
			keyNote.setNote(note.getNote());
		}
		
		ViewData data = getData(sourceKey.getVersion());
		CellKey existingNote = data.getComboNotes().get(keyNote);
		if (existingNote == null)
		{
			data.getComboNotes().add(keyNote);
			// Key notes get their plain text length recalculated later. Here the length is only
			// marked as unset.
			keyNote.setPlainTextLengthSet(false);
		}
		else
		{
			existingNote.setNote(note.getNote());
			existingNote.setPlainTextLengthSet(false);
		}
		setNotesDirty(true);
	}


	/** @return true if all notes are updated on the server
	 */
	public boolean saveNotes()
	{
		if (!isNotesDirty())
			return true;
		boolean ret = opt.updateNotes(pipe, elementItemNotes, treeNodeNotes, keyNotes);
		if (!ret)
			return false;
		clearNotes();
		processDataModelListeners(this,"savenotes");
		return ret;
	}


	/* clears all notes in cache
	 */
	public void clearNotes()
	{
		treeNodeNotes.clear();
		elementItemNotes.clear();
		keyNotes.clear();
		setModuleIsDirtyFlag();
		setNotesDirty(false);
	}


	/** True if any of the notes collection need to get committed to server (i.e. not saved)
	 */
	public boolean isNotesDirty()
	{
		return notesDirty;
	}


	/** code to tell notes lists are dirty so that they may need to be written
	 */
	public void setNotesDirty(boolean notesDirty)
	{
		this.notesDirty = notesDirty;
		if (getModule() != null && notesDirty)
			getModule().setIsDirty(true);
	}

	
	
	public Module getModule()
	{
		return module;
	}
	
	
	// ##################################
	// BEGIN CELL TRANSACTION STUFF ....
	// ##################################
	
	public Vector<CellTransaction> getCellTransactions(Cell cell)
	{
		return opt.getCellTransactions(pipe, cell);
	}

	
	public void updateCellTransactions(Vector<CellTransaction> transactions)
	{
		Vector<CellTransaction> changed = new Vector<CellTransaction>();
		for (CellTransaction txn: transactions)
		{
			// Only changed cell transactions are sent. Their changed flag is cleared first, so a
			// failed update is not retried from this list.
			if (!txn.isChanged())
				continue;
			changed.addElement(txn);
			txn.setChanged(false);			
		}
		opt.updateCellTransactions(pipe, changed);
	}


	// ##################################
	// BEGIN ADD IN STUFF ....
	// ##################################
	protected int processOnSaveAddIns(TreeMap<View, ArrayList<VersionClassYear>> params, boolean beforeSave, List<CellKey> keys)
	{
		if (params.size() == 0)
			return 0;
		final int NONE=0;
		int reloadAction = NONE;
		int viewReloadAction = NONE;
		for (View view: params.keySet())
		{
			ArrayList<VersionClassYear> vcys = params.get(view);
			reloadAction = processOnSaveAddIns(view, vcys, beforeSave, keys);
			viewReloadAction = Math.max(reloadAction, viewReloadAction);
		}
		return viewReloadAction;
	}


	protected int processOnSaveAddIns(View view, ArrayList<VersionClassYear> vcys, boolean beforeSave, List<CellKey> keys)
	{
		final int NONE=0;
		int reloadAction = NONE;
		int viewReloadAction = NONE;
		for (AddIn addIn: getView(view).getViewDefinition().getViewControl().getAddIns())
		{
			// Add-in type 4 runs before saving and type 5 after. The view's loaded instance
			// supplies the add-ins, and the largest reload action found is returned.
			if (addIn.getType() == 4 && beforeSave)
			{
				reloadAction = processOnSaveAddIns(addIn, view, vcys, keys);
				viewReloadAction = Math.max(reloadAction, viewReloadAction);
			}
			if (addIn.getType() == 5 && !beforeSave)
			{
				reloadAction = processOnSaveAddIns(addIn, view, vcys, keys);
				viewReloadAction = Math.max(reloadAction, viewReloadAction);
			}
		}
		return viewReloadAction;
	}


	protected int processOnSaveAddIns(AddIn addIn, View view, ArrayList<VersionClassYear> vcys, List<CellKey> keys)
	{
		final int NONE=0;
		int viewReloadAction = NONE;
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (VersionClassYear vcy: vcys)
		{
			int reloadAction = manager.processOnSaveAddIn(this.application, addIn, view, vcy.getVersion(), vcy.getClassOutline(), vcy.getYear(), keys);
			viewReloadAction = Math.max(reloadAction, viewReloadAction);
		}
		return viewReloadAction;
	}

	
	public void processOnLoadAddIns(View view, Version version, ClassOutline co, Year year, ViewData data)
	{
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: view.getViewDefinition().getViewControl().getAddIns())
		{
			// Only add-ins of type 2 run when data loads.
			if (addIn.getType() != 2)
				continue;
			manager.processOnLoadAddIn(this.application, addIn, this, view, version, co, year, data);
		}		
	}


	// #########################
	// END ADD IN STUFF 
	// #########################
	
	
	/**
	 * @param data 
	 * @return is allowed to save
	 */
	private boolean canSaveTransactions(Vector<ViewTransaction> data)
	{
		// isBalanced returns the first version whose balanced view does not sum to zero, or null
		// when every checked view balances.
		Version version = isBalanced();	// null if all balanced views have all columns = zero
		if (version != null)
		{
			processDataModelListeners(version, "saveeditfailed");
			return false; 
		}
		return true;
	}
	
	
	private Version isBalanced()
	{
		for (ClassOutline co: loadedClasses)
		{
			for (View view: co.getViews())
			{
				if (view.getViewDefinition().getViewControl().getBalanceOption() == ViewControl.VIEW_CONTROL_BALANCE_VIEW)
				{
					Version version = isBalancedAll(view);
					if (version != null)
						return version;
				}
				if (view.getViewDefinition().getViewControl().getBalanceOption() == ViewControl.VIEW_CONTROL_BALANCE_EACH_SECTION)
				{
					Version version = isBalancedSection(view);
					if (version != null)
						return version;
				}
			}
		}
		return null;
	}


	private Version isBalancedAll(View view)
	{
		Vector<Version> versions = viewVersionData.get(view);
		if (versions == null)
			return null;
		for (Version version: versions)
		{
			ViewData viewData = versionData.get(version);
			if (viewData == null)
				continue;
			// Skips data loaded for a different class than the one the view belongs to.
			if (!viewData.getCellData().getClassOutline().equals(view.getClassOutline()))
				continue;
			if (isBalancedAll(view, viewData))
				continue;
			return version;
		}
		return null;
	}


	private boolean isBalancedAll(View view, ViewData data)
	{
		TreeMap<Integer, Double> vals = new TreeMap<Integer, Double>();
		for (ViewDataRow row: data.getRootRow().getAllChildBalanceRows())
		{
			for (ViewDataCell cell: row.getViewCells().values())
			{
				int col = cell.getViewColumn();
				if (!isClassColumn(view, col))
					continue;
				double cv = cell.getValue();
				Double t = vals.get(col);
				if (t == null)
					vals.put(col, cv);
				else
					vals.put(col, t + cv);	
			}
		}
		for (Double d: vals.values())
		{
			// Sums are rounded to 2 decimals before being compared with zero, so floating-point
			// residue is not treated as an imbalance. Example: 0.004 rounds to 0.0 and passes,
			// while 0.006 rounds to 0.01 and fails.
			if (CommonUtilities.round(d.doubleValue(), 2) != 0)
			{
				application.Msg(application.getLocalName("View is unbalanced - \nDefinition requires view to be balanced (all columns = zero)"));
				return false;				
			}
		}
		return true;
	}	
	
	
	
	private Version isBalancedSection(View view)
	{
		Vector<Version> versions = viewVersionData.get(view);
		if (versions == null)
			return null;
		for (Version version: versions)
		{
			ViewData viewData = versionData.get(version);
			if (viewData == null)
				continue;
			if (!viewData.getCellData().getClassOutline().equals(view.getClassOutline()))
				continue;
			if (isBalancedSection(view, viewData))
				continue;
			return version;
		}
		return null;
	}
	
	private boolean isBalancedSection(View view, ViewData data)
	{
		// Balance rows are grouped by their parent row, and each section has to sum to zero per
		// column on its own.
		TreeMap<ViewDataRow, TreeMap<Integer, Double>> vals = new TreeMap<ViewDataRow, TreeMap<Integer, Double>>();
		for (ViewDataRow row: data.getRootRow().getAllChildBalanceRows())
		{
			ViewDataRow parent = row.getParentRow();
			TreeMap<Integer, Double> colVals = vals.get(parent);
			if (colVals == null)
			{
				colVals = new TreeMap<Integer, Double>();
				vals.put(parent, colVals);
			}
			for (ViewDataCell cell: row.getViewCells().values())
			{
				int col = cell.getViewColumn();
				if (!isClassColumn(view, col))
					continue;
				double cv = cell.getValue();
				Double t = colVals.get(col);
				if (t == null)
					colVals.put(col, cv);
				else
					colVals.put(col, t + cv);	
			}
		}
		for (ViewDataRow parent: vals.keySet())
		{
			TreeMap<Integer, Double> colVals = vals.get(parent);
			for (Double d: colVals.values())
			{
				if (CommonUtilities.round(d.doubleValue(), 2) != 0)
				{
					application.Msg(application.getLocalName("View is unbalanced - \nDefinition requires view to be balanced \n(all columns within each section = zero)"));
					return false;
				}
			}
		}
		return true;
	}

	
	private boolean isClassColumn(View view, int viewColumnNo)
	{
		// Only numeric columns of column type 0 that fall within the view definition's column
		// range take part in the balance check. Out-of-range indexes are ignored instead of
		// failing.
		if (viewColumnNo < 0 || viewColumnNo >= view.getViewDefinition().getViewColumns().size())
			return false;
		ViewColumn viewColumn = view.getViewDefinition().getViewColumns().elementAt(viewColumnNo);
		if (!viewColumn.isNumericColumn())
			return false;
		if (viewColumn.getColumnType() != 0)
			return false;
		return true;		
	}
	// ##################################
	// BEGIN WORKFLOW STUFF ....
	// ##################################
	public Vector<CellKey> submitWorkflow(WorkflowSubmission submission)
	{
		// Submitting a workflow first saves all pending changes. If that save fails, nothing is
		// submitted and an empty list is returned.
		if (!this.save())
			return new Vector<CellKey>();
		Vector<CellKey> keys = wft.submitWorkflow(pipe, submission);
		processDataModelListeners(this, "submit-workflow");
		return keys;
	}

	public void loadWorkflowSet()
	{
		workflowSet = mat.getWorkflowParams(pipe, false);
	}
	

	public void loadWorkflowReport(WorkflowContext context, WorkflowRouting routing)
	{
		setWorkflowVersion(context.getVersion());
		setWorkflowClass(context.getClassOutline());
		setWorkflowYear(context.getYear());
		setWorkflowRouting(routing);
		workflowReportSet = wft.getWorkflowReport(pipe, context, routing);
	}
	
	
	public WorkflowSet getWorkflowSet()
	{
		return workflowSet;
	}
	
	
	public Vector<WorkflowContext> getWorkflowContexts()
	{
		if (getClassFilter() == null)
			return getWorkflowSet().getContexts();
		Vector<WorkflowContext> contexts = new Vector<WorkflowContext>();
		for (WorkflowContext context: getWorkflowSet().getContexts())
		{
			if (!getClassFilter().isClassValid(context.getClassOutline()))
				continue;
			contexts.add(context);		
		}
		return contexts;
	}

	public Version getWorkflowVersion()
	{
		return workflowVersion;
	}


	public void setWorkflowVersion(Version workflowVersion)
	{
		this.workflowVersion = workflowVersion;
	}


	public ClassOutline getWorkflowClass()
	{
		return workflowClass;
	}


	public void setWorkflowClass(ClassOutline workflowClass)
	{
		this.workflowClass = workflowClass;
	}


	public Year getWorkflowYear()
	{
		return workflowYear;
	}


	public void setWorkflowYear(Year workflowYear)
	{
		this.workflowYear = workflowYear;
	}
	
	
	public WorkflowRouting getWorkflowRouting()
	{
		return workflowRouting;
	}
	
	public void setWorkflowRouting(WorkflowRouting workflowRouting)
	{
		this.workflowRouting = workflowRouting;
	}
	
	public WorkflowReportSet getWorkflowReportSet()
	{
		return workflowReportSet;
	}
	
	public void setExpandedNodes(WorkflowContext context, WorkflowRouting routing, Vector<WorkflowTreeDisplay> nodes)
	{
		TreeMap<WorkflowRouting, Vector<WorkflowTreeDisplay>> routings = expandedNodes.get(context);
		if (routings == null)
		{
			routings = new TreeMap<WorkflowRouting, Vector<WorkflowTreeDisplay>>();
			expandedNodes.put(context, routings);
		}
		routings.put(routing, nodes);		
	}

	
	public Vector<WorkflowTreeDisplay> getExpandedNodes(WorkflowContext context, WorkflowRouting routing)
	{
		TreeMap<WorkflowRouting, Vector<WorkflowTreeDisplay>> routings = expandedNodes.get(context);
		if (routings == null)
			return new Vector<WorkflowTreeDisplay>();
		if (!routings.containsKey(routing))
			return new Vector<WorkflowTreeDisplay>();
		return routings.get(routing);
	}
	
	
	// ##################################
	// BEGIN JOURNAL STUFF ....
	// ##################################
	
	public void loadJournals(Version version, ClassOutline classOutline, Year year, boolean allvy)
	{
		JournalsSet journalsSet = opt.getJournals(pipe, version, classOutline, year, allvy);	
		getJournalData().put(version, journalsSet);
		processDataModelListeners(this, "loadjournals");
	}

	
	public void loadAllJournals(Version version, ClassOutline classOutline, Year year)
	{
		JournalsSet original = getJournalsSet(version);
		if (original == null)
			return;
		if (original.isAllvy())
			return; // already loaded in all YV mode
		
		// Fetches all years and versions and merges in only the journals not already held, so
		// locally edited journal objects are kept. The merged list is then sorted again.
		JournalsSet journalsSet = opt.getJournals(pipe, version, classOutline, year, true);	
		Vector<Journal> alljournals = journalsSet.getAllJournals();
		alljournals.removeAll(original.getAllJournals()); // remove existing from the new ones
		original.getAllJournals().addAll(alljournals);
		Collections.sort(original.getAllJournals());
		original.setAllvy(true);
	}
	
	
	/** Return classes for journals filtered
	 * @param version 
	 * @return The classes on the given version
	 */
	public Vector<ClassOutline> getClassesforJournal(Version version)
	{
		if (getClassFilter() == null)
			return version.getClassesForJournals();
		Vector<ClassOutline> classesForJournals = new Vector<ClassOutline>();
		for (ClassOutline co: version.getClassesForJournals())
		{
			if (!getClassFilter().isClassValid(co))
				continue;
			classesForJournals.add(co);
		}
		return classesForJournals;
	}


	public JournalsSet getJournalsSet(Version version)
	{
		JournalsSet journalsSet = getJournalData().get(version);
		if (journalsSet == null)
		{
			journalsSet = new JournalsSet();
			getJournalData().put(version, journalsSet);
		}
		return journalsSet;
	}
	
	// Populate the full journal details with lines and missing info
	public void getJournalLines(Journal journal)
	{
		opt.getJournalLines(pipe, journal);
	}
	
	public boolean createJournal(Journal journal, boolean generateIdFromServerAddIn)
	{
		boolean ret = opt.createJournal(pipe, journal, generateIdFromServerAddIn);
		if (!ret)
			return false;
		JournalsSet journalsSet = getJournalsSet(journal.getVersion());
		journalsSet.getJournals().add(journal);
		journalsSet.getAllJournals().add(journal);
		// Both journal lists are kept sorted after an insert.
		Collections.sort(getJournalsSet(journal.getVersion()).getJournals());
		Collections.sort(getJournalsSet(journal.getVersion()).getAllJournals());
		processDataModelListeners(this,"createjournal");
		return true;
	}	
	
	
	public void validateJournalLines(Journal journal, boolean replaceGeneratedSegments)
	{
		for (JournalLine journalLine: journal.getLines())
		{
			validateJournalLine(journal, journalLine, false, replaceGeneratedSegments);
		}
		processDataModelListeners(this,"validatejournal");
	}


	public void validateJournalLine(Journal journal, JournalLine journalLine, boolean notify, boolean replaceGeneratedSegments)
	{
		// Only lines with status 0 are validated. Lines with any other status are returned
		// unchanged.
		if (journalLine.getStatus() != 0)
			return;
		
		CellKey cellKey = journalLine.getCellKey();
		if (replaceGeneratedSegments)
		{
			// remove the add in options on the line if not updated
			for (ElementItem item: cellKey.getKeySegmentItemsList())
			{
				if (item.isChanged())
					continue; // item is manually changed - so don't change
				// Segments that were not changed by hand and whose class key uses generate option
				// 1 are removed, so the concatenation step can build them again.
				ClassKey ck = journal.getClassOutline().getClassKeyForElement(item.getElement());
				if (ck.getGenerateOption() == ClassKey.GENERATE_OPTION_CONCATENATE_ELEMENTS)
					cellKey.removeKeySegmentItem(item); // we will regenerate these
			}
		}
		
		// line is empty - reset the status
		if (journalLine.isEmptyLine())
		{
			journalLine.setStatus(0);
			journalLine.setStatusMessage("");
			// An empty line is reset to status 0. It is processed further only when the class
			// generates segments.
			if (!journal.getClassOutline().isGeneratedSegments())
				return;
		}
		
		CellData cellData = new CellData(journal.getVersion(), journal.getClassOutline(), journal.getYear());
		cellData.addCellKey(cellKey);
		if (!journalLine.isEmptyLine())
			ViewRowManager.generateConcatenatedSegments(application, cellData, new StringBuffer(), journal.getClassOutline());
		
		// remove the add in options on the line if not updated
		if (replaceGeneratedSegments)
		{
			for (ElementItem item: cellKey.getKeySegmentItemsList())
			{
				if (item.isChanged())
					continue; // item is manually changed - so don't change
				// Add-in segments (option 2) are rebuilt unless the localized REGEN_JE_ADDIN_SEGS
				// setting equals the localized "No".
				if (application.getLocalName("REGEN_JE_ADDIN_SEGS").equalsIgnoreCase(application.getLocalName("No")))
					continue;
				ClassKey ck = journal.getClassOutline().getClassKeyForElement(item.getElement());
				if (ck.getGenerateOption() == ClassKey.GENERATE_OPTION_ADD_IN)
					cellKey.removeKeySegmentItem(item); // we will regenerate these
			}
		}

		ViewRowManager.generateAddInSegments(application, cellData, new StringBuffer(), journal.getClassOutline());
		opt.validateJournalLines(pipe, journalLine);
		if (notify)
			processDataModelListeners(this,"validatejournal");
	}
	
	
	/** completes the element item list for a single selection list
	 * @param ielement 
	 * @return element with elementItems
	 */
	public Element loadElementItemsForJournal(Element ielement)
	{
		Element element = ielement.cloneStripped();
		int i = itemsForJournal.indexOf(element);
		if (i >= 0)
			return itemsForJournal.elementAt(i);

		// go to the server to get items for insert
		element = loadElementItems(element, pipe);
		removeNonAddItems(element.getElementItems());		
		itemsForJournal.addElement(element); 
		return element;
	}
	
	
	/** returns the element with the items loaded for journals (or the element passed in if not loaded)
	 * @param element 
	 * @return element with the element items loaded for journals
	 */
	public Element getElementItemsForJournal(Element element)
	{
		int i = itemsForJournal.indexOf(element);
		if (i >= 0)
			return itemsForJournal.elementAt(i);
		return element;
	}
		
	
	/** has security access to edit object at a context level
	 * @param journal 
	 * @param messages 
	 * @return true if journal is editable
	 */
	public boolean isJournalEditable(Journal journal, StringBuffer messages)
	{
		boolean ret = true;
		// Checks stop at the first hard failure: no journal, a posted journal, or a lock held by
		// another session. The user and security checks all run, so every message they produce is
		// collected.
		if (journal == null || journal.getJournalId().trim().length() == 0)
		{
			messages.append(application.getLocalName("No Journal\n"));
			return false;
		}

		if (journal.isPosted())
		{
			// posted
			messages.append(application.getLocalName("Journal is posted\n"));
			return false;
		}
		
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, journal))
		{
			// locked by another session
			messages.append(application.getLocalName("Journal locked by\n")).append(" ").append(journal.getLockedBySession().getUser());
			return false;
		}
		
		if (!isControllingUser(journal, messages))
			ret = false;
		
		if (!isJournalsAllowed(journal.getVersion(), journal.getClassOutline(), journal.getYear(), messages))
			ret = false;
		
		return ret;
	}
	

	public boolean isControllingUser(Journal journal, StringBuffer messages)
	{
		if (journal == null)
			return false;
		
		return journal.isControllingUser(messages, application.getSessionManager().getUser(), application);
	}

	
	public boolean isJournalsAllowed(Version version, ClassOutline co, Year year, StringBuffer messages)
	{
		boolean ret = true;
		if (version == null || co == null || year == null)
		{
			// object null
			messages.append(application.getLocalName("Version, Class or Year invalid")).append("\n");
			return false;
		}
		
		ObjectSecurity os = co.getSecurityAccess();
		// Journal edits require a class security level of at least 4 in context 4 and a version
		// level of at least 4 in context 2. A missing security object denies the edit.
		if (os == null || os.getContextSecLevel(4) < 4)
		{
			// not allowed to edit class
			messages.append(application.getLocalName("Data security on Class disallows update")).append("\n");
			ret = false;
		}
		
		os = version.getSecurityAccess();
		if (os == null || os.getContextSecLevel(2) < 4)
		{
			// not allowed
			messages.append(application.getLocalName("Data security on Version disallows update")).append("\n");
			ret = false;
		}
		
		VersionClassYear vcy = version.getVersionClassYear(co, year);
		if (vcy != null && !vcy.isAllowJEUpdate())
		{
			messages.append(application.getLocalName("Version controls disallows update at journal level")).append("\n");
			ret = false;
		}
		return ret;
	}

	
	/** save all changed journals
	 * @return updated OK
	 */
	private boolean saveJournals()
	{
		if (!isJournalsDirty())
			return true;
		boolean ret = true;
		for (Version version: getJournalData().keySet())
		{
			for (Journal journal: getJournalData().get(version).getJournals())
			{
				if (!journal.isChanged())
					continue;
				validateJournalLines(journal, true);
				opt.updateJournal(pipe, journal);		
				// The routing-changed flag is cleared only while the controlling user is checked.
				// A journal that has passed to another controlling user has its lock released, and
				// the flag is then set back.
				if (journal.isRoutingChanged())
				{
					journal.setRoutingChanged(false);
					if (!isControllingUser(journal, new StringBuffer()))
						unlockJournal(journal);
					journal.setRoutingChanged(true);
				}
			}			
		}
		// The dirty flag must be cleared before listeners hear "savejournals", so they read the
		// saved state.
		setJournalsDirty(false);	// must get called before notify
		resetDirtyJournals();	
		processDataModelListeners(this,"savejournals");
		return ret;
	}
	
	
	public boolean saveJournals(Version version)
	{
		if (!isJournalsDirty())
			return true;
		for (Journal journal: getJournalsSet(version).getJournals())
		{
			if (!journal.isChanged())
				continue;
			validateJournalLines(journal, true);
			opt.updateJournal(pipe, journal);
			if (journal.isRoutingChanged())
			{
				journal.setRoutingChanged(false);
				if (!isControllingUser(journal, new StringBuffer()))
					unlockJournal(journal);
				journal.setRoutingChanged(true);
			}
			
		}
		resetDirtyJournals(version);	// must get called before notify
		processDataModelListeners(this,"savejournalsversion");
		return true;
	}

	public void deleteJournal(Journal journal)
	{
		opt.deleteJournal(pipe, journal);
		Version version = journal.getVersion();
		getJournalData().get(version).getJournals().remove(journal);
		getJournalData().get(version).getAllJournals().remove(journal);
		processDataModelListeners(this,"journalsdeleted");
	}

	public boolean postJournal(Journal journal, StringBuffer messages)
	{
		boolean ret = opt.postJournal(pipe, journal, messages);
		processDataModelListeners(this,"journalsposted");
		return ret;
	}

	
	public void setJournalsDirty(boolean journalsDirty)
	{
		this.journalsDirty = journalsDirty;
		setModuleIsDirtyFlag();
		processDataModelListeners(this, "journalsdirty");
	}
	
	
	public boolean isJournalsDirty()
	{
		return journalsDirty;
	}
	

	public boolean isAnyJournalsDirty()
	{
		for (Version version: getJournalData().keySet())
		{
			if (getJournalData().get(version) == null)
				continue;
			for (Journal journal: getJournalData().get(version).getJournals())
			{
				if (journal.isChanged())
					return true;
			}
		}
		return false;
	}
	

	public boolean isJournalsDirty(Version version)
	{
		if (!isJournalsDirty())
			return false;
		if (getJournalData().get(version) == null)
			return false;
		
		for (Journal journal: getJournalsSet(version).getJournals())
		{
			if (journal.isChanged())
				return true;
		}
		
		return false;		
	}
	
	
	/** reset dirty journals
	 */
	public void resetDirtyJournals()
	{
		for (Version version: getJournalData().keySet())
		{
			if (getJournalData().get(version) == null)
				continue;
			for (Journal journal: getJournalData().get(version).getJournals())
			{
				journal.setChanged(false);
			}
		}
		setJournalsDirty(false);
		setModuleIsDirtyFlag();
		processDataModelListeners(this,"removejournals");
	}

	
	/** reset dirty journals for a version
	 * @param version 
	 */
	public void resetDirtyJournals(Version version)
	{
		if (getJournalData().get(version) == null)
			return;
		for (Journal journal: getJournalData().get(version).getJournals())
		{
			journal.setChanged(false);
		}
		// The global journal flag stays set while any other version still has changed journals.
		setJournalsDirty(isAnyJournalsDirty());
		setModuleIsDirtyFlag();
		processDataModelListeners(version,"removejournalsversion");
	}	
		
	public TreeMap<Version, JournalsSet> getJournalData()
	{
		return journalData;
	}

	
	/** removes any locks that you may have against the journal
	 * @param journal 
	 **/
	public void unlockJournal(Journal journal)
	{
		ltn.releaseLock(pipe, journal);
	}
	
	
	/** removes any locks that you may have against journals
	 */
	public void unlockAllJournals()
	{
		ltn.releaseLocks(pipe, null, 2, new Journal().getObjectType(), "*", "*", "*");
	}
	
	
	// Add in code
	
	
	/** Check with the client journal add ins if the journal id is valid
	 * @param version 
	 * @param co 
	 * @param year 
	 * @param journal 
	 * @param message 
	 * @return is valid journalId
	 **/
	public boolean isJournalIdValid(Version version, ClassOutline co, Year year, Journal journal, StringBuffer message)
	{
		boolean ok = true;
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			// Only client-tier (tier 0) journal add-ins of type 6 are consulted. Every one is
			// checked, and any single failure makes the id invalid.
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			if (!manager.isJournalIdValid(this.application, addIn, this, version, co, year, journal, message))
				ok = false; 
		}
		return ok; 
	}

	
	
	public boolean isAllowColumnSelection(Version version, ClassOutline co)
	{
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			// The first tier 0 journal add-in decides the answer. Any later ones are not
			// consulted.
			return manager.isAllowColumnSelection(addIn, co);
		}
		return true; 
	}

	/** See if Journal Id gen routine available on client
	 * @param version 
	 * @return is addin
	 */
	public boolean isJournalIdGeneratedClientAddin(Version version)
	{
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			return manager.isGenerateJournalIdClientAddin(addIn);
		}
		return false;
	}
	
	/** See if Journal Id gen routine available on server
	 * @param version 
	 * @return is addin
	 */
	public boolean isJournalIdGeneratedServerAddin(Version version)
	{
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			return manager.isGenerateJournalIdServerAddin(addIn);
		}
		return false;
	}
	
	/** Generate the journal id with the client add in
	 * @param application 
	 * @param dataModel 
	 * @param version 
	 * @param co 
	 * @param year 
	 * @param journal 
	 * @param existingJournals 
	 * @return is valid journal
	 */
	public boolean generateJournalIdClientAddin(Application application, OperatingDataModel dataModel, Version version, ClassOutline co, Year year, Journal journal, List<Journal> existingJournals)
	{
		AddInManagerClient manager = new AddInManagerClient(application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			if (!manager.isGenerateJournalIdClientAddin(addIn))
				continue;
			return manager.generateJournalId(application, addIn, dataModel, version, co, year, journal, existingJournals); 
		}
		// When no client add-in generates ids, the journal is accepted as it stands.
		return true; // no client add in generates the id, so pass through
	}

	/** See if Journal Auto Gen Lines available on client
	 * @param version 
	 * @param co 
	 * @return is addin
	 */
	public boolean isAutoGenerateJournalLinesClientAddin(Version version, ClassOutline co)
	{
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			return manager.isAutoGenerateJournalLinesClientAddin(addIn, co);
		}
		return false;
	}
	
	
	/** See if Journal Auto Gen Lines available on server
	 * @param version 
	 * @param co 
	 * @return is addin
	 */
	public boolean isAutoGenerateJournalLinesServerAddin(Version version, ClassOutline co)
	{
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			return manager.isAutoGenerateJournalLinesServerAddin(addIn, co);
		}
		return false;
	}
	
	
	/** Get the max number of characters to allow for on a Journal description
	 * @param version 
	 * @param co 
	 * @return max number
	 */
	public int getMaxJournalLineDescriptionChars(Version version, ClassOutline co)
	{
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			int len = manager.getMaxJournalLineDescriptionChars(addIn, co);
			// A negative length means the add-in sets no limit, and the next add-in is checked. If
			// none sets one, the limit is 1000 characters.
			if (len < 0)
				continue;
			return len;
		}
		return 1000;  // default if nothing specified.
	}
	
	/** Gets the column width properties to override def. col width when displaying Journal Columns header in view.
	 * @param version 
	 * @param co 
	 * @return TreeMap which has Key as column and value as width of column
	 */
	public TreeMap<String, Integer> getJournalOverrideColumnWidths(Version version, ClassOutline co)
	{
		TreeMap<String, Integer> widths = new TreeMap<String, Integer>();
		AddInManagerClient manager = new AddInManagerClient(this.application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			TreeMap<String, Integer> w = manager.getJournalColumnWidths(addIn, co);
			if (w == null || w.size() == 0)
				continue;
			// Widths are merged in add-in order, so a later add-in overrides the same column.
			widths.putAll(w);
		}
		return widths;
	}
	
	
	/** Auto generate Journal lines with the client add ins
	 * @param application 
	 * @param dataModel 
	 * @param version 
	 * @param co 
	 * @param year 
	 * @param journal 
	 * @param messages 
	 * @return lines generated
	 */
	public boolean autoGenerateJournalLinesClient(Application application, OperatingDataModel dataModel, Version version, ClassOutline co, Year year, Journal journal, StringBuffer messages)
	{
		if (!this.isAutoGenerateJournalLinesClientAddin(version, co))
			return false;
		
		boolean linesGenerated = false;
		AddInManagerClient manager = new AddInManagerClient(application);
		for (AddIn addIn: getJournalsSet(version).getAddIns())
		{
			if (addIn.getType() != 6)
				continue;
			if (addIn.getTier() != 0)
				continue;
			if (!manager.isAutoGenerateJournalLinesClientAddin(addIn, co))
				continue;
			// Once an add-in reports generated lines, later add-ins are skipped because of the
			// short-circuit OR.
			linesGenerated = linesGenerated || manager.autoGenerateJournalLines(application, addIn, dataModel, version, co, year, journal, messages); 
		}
		
		processDataModelListeners(this,"autogenjournallines");
		return linesGenerated; 
	}

	/** Auto generate Journal lines on the server
	 * @param application 
	 * @param dataModel 
	 * @param version 
	 * @param co 
	 * @param year 
	 * @param journal 
	 * @param messages 
	 * @return lines generated
	 */
	public boolean autoGenerateJournalLinesServer(Application application, OperatingDataModel dataModel, Version version, ClassOutline co, Year year, Journal journal, StringBuffer messages)
	{
		if (!this.isAutoGenerateJournalLinesServerAddin(version, co))
			return false;
		
		boolean ret = opt.autoGenerateJournalLines(pipe, journal, messages);
		
		processDataModelListeners(this,"autogenjournallines");
		return ret; 
	}
		
	
	
	// ####################
	public void loadInterfaces()
	{
		getModelAdminDataModel().loadImports();
		getModelAdminDataModel().loadExports();
	}
	
	public void loadOperations()
	{
		getModelAdminDataModel().loadAllocations();
		getModelAdminDataModel().loadReforecasts();
		getModelAdminDataModel().loadCalculations();
		getModelAdminDataModel().loadAddInRoutines();
		getModelAdminDataModel().getJobSchedulerDataModel().load(true, true, false);
	}

	
	public ModelAdminDataModel getModelAdminDataModel()
	{
		return modelAdminDataModel;
	}


	/**
	 * @param cellDataList 
	 * @param processRecord 
	 * @param toDataBase 
	 * @return status requires check for success
	 */
	public boolean transferData(List<CellData> cellDataList, ProcessRecord processRecord, boolean toDataBase)
	{
		return opt.transferData(this.pipe, cellDataList, processRecord, toDataBase);
	}


	/** handles process notifications from the model admin data model
	* @param e 
	*/
	public void dataModelChanged(ActionEvent e)
	{
		if (e.getActionCommand().equals("processstarted"))
		{
			// Pending changes are saved before a model admin process runs, so the process works on
			// the saved data.
			this.save(); // save any changes before process execution
			setModuleIsDirtyFlag();
		}
		if (e.getActionCommand().equals("processcomplete"))
			processDataModelListeners(e.getSource(), e.getID(), "processcomplete");
	}


	/**
	 * @param version 
	 * @return
	 */
	public boolean isOpsProcessRunning(Version version) 
	{
		return getModelAdminDataModel().isExecutingOpsProcess(version);
	}



	public boolean isInterfacesLoaded()
	{
		return interfacesLoaded;
	}


	public void setInterfacesLoaded(boolean interfacesLoaded)
	{
		this.interfacesLoaded = interfacesLoaded;
	}

	public boolean isOperationsLoaded()
	{
		return operationsLoaded;
	}


	public void setOperationsLoaded(boolean operationsLoaded)
	{
		this.operationsLoaded = operationsLoaded;
	}
	
	
	public boolean isDirty()
	{
		if (isTransactionsDirty() || isNotesDirty() || isJournalsDirty())
			return true;
		return false;
	}


	public boolean isDirty(Version version)
	{
		if (getTransactions().get(version) != null)
		{
			if (getTransactions().get(version).size() > 0)
				return true;
		}
		if (getJournalData().get(version) != null)
		{
			for (Journal journal: getJournalData().get(version).getJournals())
			{
				if (journal.isChanged())
					return true;
			}			
		}
		// A version counts as dirty with pending transactions, changed journals, or pending key
		// notes. Tree node and item notes are not checked per version.
		if (keyNotes != null)
		{
			for (CellKey cellKey: this.keyNotes)
			{
				if (cellKey.getVersion().equals(version))
					return true;
			}
		}

		return false;
	}
	
	
	/** @return the loaded classes
	 */
	public Vector<ClassOutline> getLoadedClasses() 
	{
		return loadedClasses;
	}
	
	/** gets the list of elements and all element items for insert
	 * @return list of elements with their element items
	 */
	public Vector<Element> getItemsForInsert() 
	{
		return itemsForInsert;
	}
	

	public void setSelectionState(Version version, ViewJournalSelectionState selectionState)
	{
		selectionStates.put(version, selectionState);
	}
	
	public ViewJournalSelectionState getSelectionState(Version version)
	{
		return selectionStates.get(version); 
	}
	
	public void resetSelectionStates()
	{
		selectionStates.clear();
	}

	
	/** Flag to see if we need to pop up the row insert menu
	 * @return auto row insert popup
	 */
	public boolean isAutoRowInsertPopup()
	{
		return autoRowInsertPopup;
	}


	/** flag to pop up the row insert menu
	 * @param autoRowInsertPopup
	 */
	public void setAutoRowInsertPopup(boolean autoRowInsertPopup)
	{
		this.autoRowInsertPopup = autoRowInsertPopup;
	}


	/**
	 * @return the selectedElementItemPath
	 */
	public Vector<ElementItem> getDefaultSelectedElementItemPath()
	{
		// A null path is returned as an empty vector, so callers never receive null.
		if (defaultSelectedElementItemPath == null)
			return new Vector<ElementItem>();
		return defaultSelectedElementItemPath;
	}

	/**
	 * @param defaultSelectedElementItemPath the selectedElementItemPath
	 */
	public void setDefaultSelectedElementItemPath(Vector<ElementItem> defaultSelectedElementItemPath)
	{
		this.defaultSelectedElementItemPath = defaultSelectedElementItemPath;
	}	
	
	

}
