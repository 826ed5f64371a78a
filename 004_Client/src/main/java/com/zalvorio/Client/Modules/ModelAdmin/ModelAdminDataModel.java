/*
 * Holds the client-side state of the model administration screens and moves it between the UI and
 * the server. Load methods replace each object set with what the server returns, the UI edits
 * those sets and raises per-area dirty flags, and save() writes the dirty areas back in a fixed
 * order and then releases locks on deleted objects. Imports, exports, reforecasts, add-in
 * routines, allocations, calculations and job schedules run through swing workers that register in
 * per-type maps. processStarted and processComplete keep a per-version-class-year count of running
 * data-updating processes and drive a shared progress animation, while listeners receive events
 * named by plain strings.
 */
package com.zalvorio.Client.Modules.ModelAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Managers.AddInManager.AddInManagerClient;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.Modules.JobScheduler.JobSchedulerDataModel;
import com.zalvorio.Client.Modules.JobScheduler.ScheduleOperation.JobScheduleSwingWorker;
import com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports.ExportSwingWorker;
import com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports.ImportSwingWorker;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines.AddInRoutineControlsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines.AddInRoutineSwingWorker;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations.AllocationSwingWorker;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations.CalculationSwingWorker;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts.ReforecastSwingWorker;
import com.zalvorio.Client.Modules.UIShared.TreeNodeSelector.TreeNodeLoader;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ProcessMonitorTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SystemAdminTransactions;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Image.ImageRotator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.Locking.WorkflowComponentLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ExportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ImportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineReturnValue;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.ReforecastSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.OpsProcess;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersResponse;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Also serves as a TreeNodeLoader: tree node selectors call the one-argument loadTreeNodes, which
 * loads nodes with no element and no lock.
 */
public class ModelAdminDataModel implements TreeNodeLoader {
 
  private Application application;
  
  /**
   * Shared connection for foreground requests. Background work instead opens its own
   * ClientToServerPipe on this pipe's service connection string.
   */
  private ClientToServerPipe pipe;
  
  /**
   * The four transaction helpers are all built from the same application. They cover model-admin
   * reads and writes, lock release, user lookup, and process-record polling.
   */
  private ModelAdminTransactions mat;
  
  private LocksTransactions ltn;
  
  private SystemAdminTransactions sat;
  
  private ProcessMonitorTransactions pmt;
  
  /**
   * Receivers of dataModelChanged events. Each one gets every event fired while processListeners
   * is true.
   */
  private Vector<DataModelListener> listeners;
  
  /**
   * While this is false, processDataModelListeners drops events outright; they are not queued and
   * replayed later.
   */
  private boolean processListeners;
  
  /**
   * Each xxxDirty flag marks one area as having unsaved edits. The matching saveXxx returns true
   * without a server call while its flag is false, and resetDirtyFlags clears every flag without
   * saving anything.
   */
  private boolean elementsDirty;
  
  private ElementSet elementSet;
  
  /**
   * Element whose item lists saveElementItems sends. Until the UI sets a real one, it holds a
   * placeholder element built from the string Invalid.
   */
  private Element elementForItems;
  
  private boolean elementItemsDirty;
  
  private boolean treesDirty;
  
  private TreeSet treeSet;
  
  /**
   * Tree whose node lists saveTreeNodes sends. It starts as a placeholder tree built from the
   * string Invalid.
   */
  private Tree treeForNodes;
  
  private boolean treeNodesDirty;
  
  /**
   * Element that the current tree nodes were loaded with, which saveTreeNodes passes back to the
   * server. loadTreeNodes resets it to a fresh element built from <None> whenever nodes load
   * without an element.
   */
  private Element elementForNodes;
  
  private boolean classesDirty;
  
  private ClassSet classSet;
  
  /**
   * Class whose views loadViews fills and saveViews sends. It starts as a placeholder class built
   * from the string Invalid.
   */
  private ClassOutline classForViews;
  
  private boolean viewsDirty;
  
  private boolean versionsDirty;
  
  private VersionSet versionSet;
  
  /**
   * Kept apart from versionsDirty. It marks only folder changes in the version navigator tree,
   * which saveVersions sends through updateVersionFolders.
   */
  private boolean versionNavigatorDirty;
  
  /**
   * Working data for the current year and period screen, filled by loadClassesForCurrentPeriod.
   * The two per-user maps below are caches that fill lazily on first lookup and are cleared on
   * each load.
   */
  private Vector<ClassOutline> classesForCurrentPeriod;
  
  private Vector<Year> yearsForCurrentYear;
  
  private Vector<User> allUsers;
  
  private HashMap<User,Year> usersCurrentYear;
  
  private HashMap<User,Vector<UserPeriod>> usersCurrentPeriods;
  
  private boolean currentYearPeriodDirty;
  
  private boolean workflowDirty;
  
  private WorkflowSet workflowSet;
  
  private boolean importsDirty;
  
  private ImportSet importSet;
  
  /**
   * Maps each running import to its worker. TreeMap lookups go by the keys' ordering, so a freshly
   * loaded import that compares equal to a running one is found as running.
   */
  private TreeMap<Import,ImportSwingWorker> executingImports;
  
  private boolean exportsDirty;
  
  private ExportSet exportSet;
  
  private TreeMap<Export,ExportSwingWorker> executingExports;
  
  private boolean reforecastsDirty;
  
  private ReforecastSet reforecastSet;
  
  private TreeMap<Reforecast,ReforecastSwingWorker> executingReforecasts;
  
  private boolean addInRoutinesDirty;
  
  private AddInRoutineSet addInRoutineSet;
  
  private TreeMap<AddInRoutine,AddInRoutineSwingWorker> executingAddInRoutines;
  
  /**
   * Allocation, calculation and job-schedule state is initialised here at declaration, while the
   * other sets are created in the constructor.
   */
  private boolean allocationsDirty = false;
  
  private AllocationSet allocationSet = new AllocationSet();
  
  private TreeMap<Allocation,AllocationSwingWorker> executingAllocations = new TreeMap<Allocation,AllocationSwingWorker>();
  
  /**
   * Cache of stripped element clones whose items are already loaded for operation editors.
   * loadElementItemsForOperation fills it, and a successful saveElementItems empties it.
   */
  private Vector<Element> itemsForOperations = new Vector<Element>();
  
  private boolean calculationsDirty = false;
  
  private CalculationSet calculationSet = new CalculationSet();
  
  private TreeMap<Calculation,CalculationSwingWorker> executingCalculations = new TreeMap<Calculation,CalculationSwingWorker>();
  
  private JobSchedulerDataModel jobSchedulerDataModel;
  
  private TreeMap<JobSchedule,JobScheduleSwingWorker> executingJobSchedules = new TreeMap<JobSchedule,JobScheduleSwingWorker>();
  
  /**
   * While false, loadClasses and loadClassesForCurrentPeriod keep the class set already held
   * instead of fetching it again.
   */
  private boolean reloadModel = true;
  
  /**
   * Shared progress animation. It starts when any process starts and stops only when no worker of
   * any kind is still registered.
   */
  private ImageRotator imageRotator;
  
  /**
   * Passed inverted to each getImports, getExports, getReforecasts, getAddInRoutines,
   * getAllocations and getCalculations call, so the loads pass false while this is true.
   */
  private boolean executeOnlyMode = false;
  
  /**
   * Count of running data-updating operations per version-class-year. A key is removed once its
   * count falls to zero or below, so a present key normally means at least one is running.
   */
  private TreeMap<VersionClassYear,Integer> executingUpdatingOpsProcesses = new TreeMap<VersionClassYear,Integer>();
  
  /**
   * Requires the application to already supply its main pipe and the four progress images. Every
   * set starts empty and every edit target starts as a placeholder, so the set getters return
   * empty sets rather than null before the first load.
   */
  public ModelAdminDataModel(Application application) {
    listeners = new Vector<DataModelListener>();
    processListeners = true;
    elementsDirty = false;
    elementSet = new ElementSet();
    elementForItems = new Element("Invalid");
    elementItemsDirty = false;
    treesDirty = false;
    treeSet = new TreeSet();
    treeForNodes = new Tree("Invalid");
    treeNodesDirty = false;
    elementForNodes = new Element("<None>");
    classesDirty = false;
    classSet = new ClassSet();
    classForViews = new ClassOutline("Invalid");
    viewsDirty = false;
    versionsDirty = false;
    versionSet = new VersionSet();
    versionNavigatorDirty = false;
    classesForCurrentPeriod = new Vector<ClassOutline>();
    yearsForCurrentYear = new Vector<Year>();
    allUsers = new Vector<User>();
    usersCurrentYear = new HashMap<User,Year>();
    usersCurrentPeriods = new HashMap<User,Vector<UserPeriod>>();
    currentYearPeriodDirty = false;
    workflowDirty = false;
    workflowSet = new WorkflowSet();
    importsDirty = false;
    importSet = new ImportSet();
    // The type arguments written before TreeMap are explicit constructor type arguments, which the
    // non-generic no-argument constructor ignores. The raw map that results is then assigned to
    // the typed field.
    executingImports = new <Import,ImportSwingWorker>TreeMap();
    exportsDirty = false;
    exportSet = new ExportSet();
    executingExports = new <Export,ExportSwingWorker>TreeMap();
    reforecastsDirty = false;
    reforecastSet = new ReforecastSet();
    executingReforecasts = new <Reforecast,ReforecastSwingWorker>TreeMap();
    addInRoutinesDirty = false;
    addInRoutineSet = new AddInRoutineSet();
    executingAddInRoutines = new <AddInRoutine,AddInRoutineSwingWorker>TreeMap();
    this.application = application;
    pipe = application.getMainPipe();
    mat = new ModelAdminTransactions(application);
    ltn = new LocksTransactions(application);
    sat = new SystemAdminTransactions(application);
    pmt = new ProcessMonitorTransactions(application);
    // Four frames for the rotator, taken in order from PROGRESS_1 to PROGRESS_4.
    final ImageIcon[] images = new ImageIcon[4];
    images[0] = getApplication().getImage(UIConstants.PROGRESS_1);
    images[1] = getApplication().getImage(UIConstants.PROGRESS_2);
    images[2] = getApplication().getImage(UIConstants.PROGRESS_3);
    images[3] = getApplication().getImage(UIConstants.PROGRESS_4);
    imageRotator = new ImageRotator(images);
  }
  
  public Application getApplication() {
    return application;
  }
  
  public ImageRotator getImageRotator() {
    return imageRotator;
  }
  
  public boolean isExecuteOnlyMode() {
    return executeOnlyMode;
  }
  
  public void setExecuteOnlyMode(final boolean executeOnlyMode) {
    this.executeOnlyMode = executeOnlyMode;
  }
  
  /**
   * A null listener is ignored. Adding the same listener twice stores it twice, so it is then
   * notified twice per event.
   */
  public void addDataModelListener(final DataModelListener list) {
    if (list == null) {
      return;
    }
    listeners.addElement(list);
  }
  
  /**
   * Null is ignored. Vector.removeElement drops only the first occurrence, so a listener added
   * twice needs two removals.
   */
  public void removeDataModelListener(final DataModelListener list) {
    if (list == null) {
      return;
    }
    listeners.removeElement(list);
  }
  
  /**
   * Fires with event id 0, the id used for every event except process completion, which uses 99.
   */
  private void processDataModelListeners(final Object source, final String action) {
    processDataModelListeners(source, action, 0);
  }
  
  /**
   * Builds a new ActionEvent for each listener, all with the same source, id and action string.
   * Listeners run on whatever thread calls this; background paths reach it through
   * SwingUtilities.invokeLater.
   */
  private void processDataModelListeners(final Object source, final String action, final int id) {
    if (!isProcessListeners()) {
      return;
    }
    ActionEvent e;
    for (DataModelListener list : listeners) {
      e = new ActionEvent(source, id, action);
      list.dataModelChanged(e);
    }
  }
  
  public boolean isProcessListeners() {
    return processListeners;
  }
  
  public void setProcessListeners(final boolean processListeners) {
    this.processListeners = processListeners;
  }
  
  /**
   * Saves areas in a fixed order and stops at the first failure, returning false. Areas saved
   * before the failure stay committed with their dirty flags cleared, so a retry resends only the
   * failed area and those after it. Example: if saveTrees fails, elements and element items are
   * already saved, and classes onward are not attempted.
   */
  public boolean save() {
    if (!saveElements()) {
      return false;
    }
    if (!saveElementItems()) {
      return false;
    }
    if (!saveTrees()) {
      return false;
    }
    if (!saveTreeNodes()) {
      return false;
    }
    if (!saveClasses()) {
      return false;
    }
    if (!saveVersions()) {
      return false;
    }
    if (!saveViews()) {
      return false;
    }
    if (!saveCurrentYearsPeriods()) {
      return false;
    }
    if (!saveWorkflow()) {
      return false;
    }
    if (!saveImports()) {
      return false;
    }
    if (!saveExports()) {
      return false;
    }
    if (!saveReforecasts()) {
      return false;
    }
    if (!saveAddInRoutines()) {
      return false;
    }
    if (!saveAllocations()) {
      return false;
    }
    if (!saveCalculations()) {
      return false;
    }
    return true;
  }
  
  /**
   * Forgets all pending edits without sending anything. Deleted-object lists, changed flags and
   * held locks are left as they are.
   */
  public void resetDirtyFlags() {
    setElementsDirty(false);
    setElementItemsDirty(false);
    setTreesDirty(false);
    setTreeNodesDirty(false);
    setClassesDirty(false);
    setVersionsDirty(false);
    setViewsDirty(false);
    setCurrentYearPeriodDirty(false);
    setWorkflowDirty(false);
    setImportsDirty(false);
    setExportsDirty(false);
    setReforecastsDirty(false);
    setAddInRoutinesDirty(false);
    setAllocationsDirty(false);
    setCalculationsDirty(false);
  }
  
  /**
   * Replaces the held set with the server's. Any unsaved edits and pending deletions in the old
   * set are dropped.
   */
  public void loadElements() {
    elementSet = mat.getElements(pipe);
  }
  
  public ElementSet getElementSet() {
    return elementSet;
  }
  
  /**
   * Sends deleted and current elements in one call. Only on success does it clear each element's
   * changed flag, release locks on the deleted ones and empty the deleted list; on failure all of
   * these stay in place, so a later save resends the same data.
   */
  public boolean saveElements() {
    if (!isElementsDirty()) {
      return true;
    }
    final boolean ret = mat.updateElements(pipe, getElementSet().getDeletedElements(), getElementSet().getElements());
    if (!ret) {
      return false;
    }
    for (Element e : getElementSet().getElements()) {
      e.setChanged(false);
    }
    // Locks must be released before the deleted list is emptied, because getLockedElements reads
    // that list.
    ltn.releaseLocks(pipe, getLockedElements(getElementSet().getDeletedElements()), true);
    getElementSet().getDeletedElements().removeAllElements();
    setElementsDirty(false);
    return true;
  }
  
  /**
   * Releases this session's locks on both current and pending-delete elements, except those marked
   * to retain their lock.
   */
  public void unlockElements() {
    ltn.releaseLocks(pipe, getLockedElements(getElementSet().getElements()), true);
    ltn.releaseLocks(pipe, getLockedElements(getElementSet().getDeletedElements()), true);
  }
  
  public void unlockElement(final Element e) {
    final Vector<Element> v = new <Element>Vector();
    v.addElement(e);
    ltn.releaseLocks(pipe, getLockedElements(v), true);
  }
  
  /**
   * Narrows the given elements to those CommonUtilitiesClient reports as locked, drops any flagged
   * retainLock, and returns new id-only Element objects rather than the originals. Example: given
   * three elements, two of them locked and one of those retaining its lock, the result holds one
   * new Element.
   */
  public Vector<Element> getLockedElements(final Vector<Element> elements) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(elements);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<Element> lockedElements = new <Element>Vector();
    Element el;
    for (Lockable l : lockables) {
      el = (Element)l;
      if (el.isRetainLock()) {
        continue;
      }
      lockedElements.addElement(new Element(el.getElementId()));
    }
    return lockedElements;
  }
  
  public boolean isElementsDirty() {
    return elementsDirty;
  }
  
  public void setElementsDirty(final boolean b) {
    elementsDirty = b;
  }
  
  public Element getElementForItems() {
    return elementForItems;
  }
  
  public void setElementForItems(final Element e) {
    elementForItems = e;
  }
  
  /**
   * An element is editable only when all of these hold: it is non-null, no other session holds its
   * lock, it is in the loaded set, and its context-1 security level is above 2. Membership uses
   * indexOf, so it goes by equals. Example: level 3 passes and level 2 fails.
   */
  public boolean isElementEditable(final Element el) {
    if (el == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, el)) {
      return false;
    }
    if (getElementSet().getElements().indexOf(el) < 0) {
      return false;
    }
    return el == null || el.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  public boolean isElementItemsDirty() {
    return elementItemsDirty;
  }
  
  public void setElementItemsDirty(final boolean elementItemsDirty) {
    this.elementItemsDirty = elementItemsDirty;
  }
  
  /**
   * A null element does nothing. Otherwise the items load into the element passed in, with an
   * optional lock request and the given security context.
   */
  public void loadElementItems(final Element element, final boolean requestLock, final int securityContext) {
    if (element == null) {
      return;
    }
    mat.getElementItems(pipe, element, requestLock, securityContext);
  }
  
  public void loadRelationshipInfo(final ElementItem ei) {
    mat.getElementItemRelationshipInfo(pipe, ei);
  }
  
  /**
   * Saves the items of elementForItems only. On success it empties that element's deleted-items
   * list and the operations cache, so the next loadElementItemsForOperation fetches the saved
   * state from the server.
   */
  public boolean saveElementItems() {
    if (!isElementItemsDirty()) {
      return true;
    }
    final boolean ret = mat.updateElementItems(pipe, getElementForItems(), getElementForItems().getDeletedElementItems(), getElementForItems().getElementItems());
    if (!ret) {
      return false;
    }
    getElementForItems().getDeletedElementItems().removeAllElements();
    setElementItemsDirty(false);
    itemsForOperations.clear();
    return true;
  }
  
  /**
   * Replaces the held tree set with the server's, dropping any unsaved edits and pending
   * deletions.
   */
  public void loadTrees() {
    treeSet = mat.getTrees(pipe);
  }
  
  public TreeSet getTreeSet() {
    return treeSet;
  }
  
  /**
   * Follows the same order as saveElements: one update call, then on success clear changed flags,
   * release locks on deleted trees, and empty the deleted list.
   */
  public boolean saveTrees() {
    if (!isTreesDirty()) {
      return true;
    }
    final boolean ret = mat.updateTrees(pipe, getTreeSet().getDeletedTrees(), getTreeSet().getTrees());
    if (!ret) {
      return false;
    }
    for (Tree t : getTreeSet().getTrees()) {
      t.setChanged(false);
    }
    ltn.releaseLocks(pipe, getLockedTrees(getTreeSet().getDeletedTrees()), true);
    getTreeSet().getDeletedTrees().removeAllElements();
    setTreesDirty(false);
    return true;
  }
  
  /**
   * Releases locks on current and pending-delete trees, skipping those marked to retain their
   * lock.
   */
  public void unlockTrees() {
    ltn.releaseLocks(pipe, getLockedTrees(getTreeSet().getTrees()), true);
    ltn.releaseLocks(pipe, getLockedTrees(getTreeSet().getDeletedTrees()), true);
  }
  
  public void unlockTree(final Tree t) {
    final Vector<Tree> v = new <Tree>Vector();
    v.addElement(t);
    ltn.releaseLocks(pipe, getLockedTrees(v), true);
  }
  
  /**
   * Returns id-only Tree copies of the locked, non-retained trees, for passing to releaseLocks.
   */
  public Vector<Tree> getLockedTrees(final Vector<Tree> trees) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(trees);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<Tree> lockedTrees = new <Tree>Vector();
    Tree t;
    for (Lockable l : lockables) {
      t = (Tree)l;
      if (t.isRetainLock()) {
        continue;
      }
      lockedTrees.addElement(new Tree(t.getTreeId()));
    }
    return lockedTrees;
  }
  
  public boolean isTreesDirty() {
    return treesDirty;
  }
  
  public void setTreesDirty(final boolean treesDirty) {
    this.treesDirty = treesDirty;
  }
  
  public Tree getTreeForNodes() {
    return treeForNodes;
  }
  
  public void setTreeForNodes(final Tree treeForNodes) {
    this.treeForNodes = treeForNodes;
  }
  
  /**
   * Follows the same rule as isElementEditable: non-null, not locked by another session, in the
   * loaded set, and a context-1 security level above 2.
   */
  public boolean isTreeEditable(final Tree t) {
    if (t == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, t)) {
      return false;
    }
    if (getTreeSet().getTrees().indexOf(t) < 0) {
      return false;
    }
    return t == null || t.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Runs the copy on the server over the shared pipe; newTree is handed over as the target.
   */
  public void duplicateTree(final Tree sourceTree, final Tree newTree) {
    mat.duplicateTree(pipe, sourceTree, newTree);
  }
  
  public boolean isTreeNodesDirty() {
    return treeNodesDirty;
  }
  
  public void setTreeNodesDirty(final boolean treeNodesDirty) {
    this.treeNodesDirty = treeNodesDirty;
  }
  
  /**
   * Records element for a later save only when withElement is true and element is non-null.
   * Otherwise elementForNodes becomes a fresh <None> element, even if an element was passed. A
   * null tree is a no-op and leaves elementForNodes unchanged.
   */
  public void loadTreeNodes(final Tree tree, final boolean withElement, final Element element, final boolean withLock) {
    if (tree == null) {
      return;
    }
    mat.getTreeNodes(pipe, tree, withElement, element, withLock);
    if (withElement && element != null) {
      elementForNodes = element;
    }
    else {
      elementForNodes = new Element("<None>");
    }
  }
  
  /**
   * Overload that always requests a lock.
   */
  public void loadTreeNodes(final Tree tree, final boolean withElement, final Element element) {
    loadTreeNodes(tree, withElement, element, true);
  }
  
  /**
   * The TreeNodeLoader entry point. The empty-id element has no effect because withElement is
   * false, and no lock is requested.
   */
  @Override
  public void loadTreeNodes(final Tree tree) {
    loadTreeNodes(tree, false, new Element(""), false);
  }
  
  /**
   * Loads nodes into a stripped clone of the level's tree, so the caller's tree keeps its nodes.
   * It then keeps only nodes whose level equals treeLevel and points them back at the original
   * tree. The element applies only when it is non-null with a non-blank id; for example, an id of
   * spaces loads without an element. No lock is requested.
   */
  public Vector<TreeNode> getTreeNodesForLevel(final TreeLevel treeLevel, final Element element) {
    final Tree tree = treeLevel.getTree().cloneStripped();
    mat.getTreeNodes(pipe, tree, element != null && !element.getElementId().trim().isEmpty(), element, false);
    final Vector<TreeNode> levelNodes = new <TreeNode>Vector();
    for (TreeNode node : tree.getNodes()) {
      if (node.getTreeLevel() != null && node.getTreeLevel().equals(treeLevel)) {
        node.setTree(treeLevel.getTree());
        levelNodes.addElement(node);
      }
    }
    return levelNodes;
  }
  
  /**
   * Sends a new vector holding the tree's current nodes, together with the tree, the element the
   * nodes were loaded with, and the deleted nodes. The deleted list is emptied and the flag
   * cleared only on success.
   */
  public boolean saveTreeNodes() {
    if (!isTreeNodesDirty()) {
      return true;
    }
    final Vector<TreeNode> nodes = new <TreeNode>Vector();
    nodes.addAll(getTreeForNodes().getNodes());
    final boolean ret = mat.updateTreeNodes(pipe, getTreeForNodes(), getElementForNodes(), getTreeForNodes().getDeletedNodes(), nodes);
    if (!ret) {
      return false;
    }
    getTreeForNodes().getDeletedNodes().removeAllElements();
    setTreeNodesDirty(false);
    return true;
  }
  
  public Element getElementForNodes() {
    return elementForNodes;
  }
  
  /**
   * Skipped entirely while reloadModel is false, keeping the class set already held.
   */
  public void loadClasses() {
    if (!isReloadModel()) {
      return;
    }
    classSet = mat.getClasses(pipe);
  }
  
  public ClassSet getClassSet() {
    return classSet;
  }
  
  /**
   * On success it clears changed flags, releases locks on deleted classes, and empties the deleted
   * list. On failure it leaves everything for a retry.
   */
  public boolean saveClasses() {
    if (!isClassesDirty()) {
      return true;
    }
    final boolean ret = mat.updateClasses(pipe, getClassSet().getDeletedClasses(), getClassSet().getClasses());
    if (!ret) {
      return false;
    }
    for (ClassOutline c : getClassSet().getClasses()) {
      c.setChanged(false);
    }
    ltn.releaseLocks(pipe, getLockedClasses(getClassSet().getDeletedClasses()), true);
    getClassSet().getDeletedClasses().removeAllElements();
    setClassesDirty(false);
    return true;
  }
  
  public void unlockClasses() {
    ltn.releaseLocks(pipe, getLockedClasses(getClassSet().getClasses()), true);
    ltn.releaseLocks(pipe, getLockedClasses(getClassSet().getDeletedClasses()), true);
  }
  
  public void unlockClass(final ClassOutline c) {
    final Vector<ClassOutline> v = new <ClassOutline>Vector();
    v.addElement(c);
    ltn.releaseLocks(pipe, getLockedClasses(v), true);
  }
  
  /**
   * Returns id-only ClassOutline copies of the locked, non-retained classes.
   */
  public Vector<ClassOutline> getLockedClasses(final Vector<ClassOutline> classes) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(classes);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<ClassOutline> lockedClasses = new <ClassOutline>Vector();
    ClassOutline c;
    for (Lockable l : lockables) {
      c = (ClassOutline)l;
      if (c.isRetainLock()) {
        continue;
      }
      lockedClasses.addElement(new ClassOutline(c.getClassId()));
    }
    return lockedClasses;
  }
  
  public boolean isClassesDirty() {
    return classesDirty;
  }
  
  public void setClassesDirty(final boolean b) {
    classesDirty = b;
  }
  
  public ClassOutline getClassForViews() {
    return classForViews;
  }
  
  public void setClassForViews(final ClassOutline classForViews) {
    this.classForViews = classForViews;
  }
  
  /**
   * Follows the same editability rule as elements and trees, checked against the loaded class set.
   */
  public boolean isClassEditable(final ClassOutline c) {
    if (c == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, c)) {
      return false;
    }
    if (getClassSet().getClasses().indexOf(c) < 0) {
      return false;
    }
    return c == null || c.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Replaces the version set with the server's, including its navigator tree and navigator lock.
   */
  public void loadVersions() {
    versionSet = mat.getVersions(pipe, true);
  }
  
  public VersionSet getVersionSet() {
    return versionSet;
  }
  
  /**
   * Has two independent parts. Version edits go first, and a failure there returns false before
   * the navigator part runs. Flagged navigator folder changes are then sent, and the method
   * returns true whatever updateVersionFolders does.
   */
  public boolean saveVersions() {
    if (isVersionsDirty()) {
      final boolean ret = mat.updateVersions(pipe, getVersionSet().getDeletedVersions(), getVersionSet().getVersions());
      if (!ret) {
        return false;
      }
      for (Version v : getVersionSet().getVersions()) {
        v.setChanged(false);
      }
      ltn.releaseLocks(pipe, getLockedVersions(getVersionSet().getDeletedVersions()), true);
      getVersionSet().getDeletedVersions().removeAllElements();
      setVersionsDirty(false);
    }
    if (isVersionNavigatorDirty()) {
      mat.updateVersionFolders(pipe, getVersionSet().getNavigatorTree());
      setVersionNavigatorDirty(false);
      getVersionSet().getNavigatorTree().setFolderStructureChanged(false);
    }
    return true;
  }
  
  /**
   * In addition to per-version locks, this releases the navigator lock held by the version set.
   */
  public void unlockVersions() {
    ltn.releaseLocks(pipe, getLockedVersions(getVersionSet().getVersions()), true);
    ltn.releaseLocks(pipe, getLockedVersions(getVersionSet().getDeletedVersions()), true);
    ltn.releaseLock(pipe, versionSet.getVersionsNavigatorLock());
  }
  
  public void unlockVersion(final Version version) {
    final Vector<Version> v = new <Version>Vector();
    v.addElement(version);
    ltn.releaseLocks(pipe, getLockedVersions(v), true);
  }
  
  /**
   * Returns id-only Version copies of the locked, non-retained versions.
   */
  public Vector<Version> getLockedVersions(final Vector<Version> versions) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(versions);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<Version> lockedVersions = new <Version>Vector();
    Version v;
    for (Lockable l : lockables) {
      v = (Version)l;
      if (v.isRetainLock()) {
        continue;
      }
      lockedVersions.addElement(new Version(v.getVersionId()));
    }
    return lockedVersions;
  }
  
  public boolean isVersionsDirty() {
    return versionsDirty;
  }
  
  public void setVersionsDirty(final boolean versionsDirty) {
    this.versionsDirty = versionsDirty;
  }
  
  /**
   * Follows the same rule as elements, except that a version with no security access object counts
   * as not editable instead of being dereferenced.
   */
  public boolean isVersionEditable(final Version v) {
    if (v == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, v)) {
      return false;
    }
    if (getVersionSet().getVersions().indexOf(v) < 0) {
      return false;
    }
    if (v == null) {
      return false;
    }
    if (v.getSecurityAccess() == null) {
      return false;
    }
    return v.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Fetches the statistics into version and marks them loaded. deleteVersionData and
   * copyVersionData clear that mark so the statistics are fetched again.
   */
  public void loadStatistics(final Version version) {
    mat.getVersionStats(pipe, version);
    version.setStatsLoaded(true);
  }
  
  public boolean isVersionNavigatorDirty() {
    return versionNavigatorDirty;
  }
  
  public void setVersionNavigatorDirty(final boolean versionNavigatorDirty) {
    this.versionNavigatorDirty = versionNavigatorDirty;
  }
  
  /**
   * Runs the delete on a new thread, so the caller returns at once. When the server replies, the
   * version's deleting flag is cleared, its has-data flag is set from the reply, and its stats are
   * marked stale. Then deletecomplete reaches listeners on the Swing thread, with the version
   * taken from vcyDelete as the source rather than the version argument.
   */
  public void deleteVersionData(final VersionClassYearDelete vcyDelete, final Version version) {
    (new Thread(new Runnable() {
          @Override
          public void run() {
            // Uses a new pipe on the same service connection string instead of the shared pipe.
            final ClientToServerPipe npipe = new ClientToServerPipe(getApplication(), pipe.getServiceConnectionString());
            final VersionClassYearDelete rvcydelete = mat.deleteVersionData(npipe, vcyDelete);
            version.setDeletingData(false);
            version.setIsData(rvcydelete.isDataRemainingAfterDelete());
            version.setStatsLoaded(false);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  processDataModelListeners(vcyDelete.getVersionClassYear().getVersion(), "deletecomplete");
                }
            });
          }
    })).start();
  }
  
  /**
   * Runs the copy on a new thread with its own pipe. Afterwards it updates target's flags from the
   * reply and sends copycomplete, with target as the source, to listeners on the Swing thread.
   */
  public void copyVersionData(final VersionClassYearCopy vcyCopy, final Version target) {
    (new Thread(new Runnable() {
          @Override
          public void run() {
            final ClientToServerPipe npipe = new ClientToServerPipe(getApplication(), pipe.getServiceConnectionString());
            final VersionClassYearCopy rvcycopy = mat.copyVersionData(npipe, vcyCopy);
            target.setCopyingData(false);
            target.setStatsLoaded(false);
            target.setIsData(rvcycopy.isDataInTargetAfterCopy());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  processDataModelListeners(target, "copycomplete");
                }
            });
          }
    })).start();
  }
  
  /**
   * Empties c's view list, then asks the server to fill the views of classForViews.
   */
  public void loadViews(final ClassOutline c) {
    c.getViews().removeAllElements();
    mat.getViews(pipe, getClassForViews());
  }
  
  /**
   * Skipped when nothing is dirty or classForViews is null. On success it clears each view's
   * changed flag and the deleted-views list; no locks are released here.
   */
  public boolean saveViews() {
    if (isViewsDirty() && getClassForViews() != null) {
      final boolean ret = mat.updateViews(pipe, getClassForViews());
      if (!ret) {
        return false;
      }
      for (View v : getClassForViews().getViews()) {
        v.setChanged(false);
      }
      getClassForViews().getDeletedViews().removeAllElements();
      setViewsDirty(false);
    }
    return true;
  }
  
  public boolean isViewsDirty() {
    return viewsDirty;
  }
  
  public void setViewsDirty(final boolean viewsDirty) {
    this.viewsDirty = viewsDirty;
  }
  
  public boolean isReloadModel() {
    return reloadModel;
  }
  
  public void setReloadModel(final boolean reloadModel) {
    this.reloadModel = reloadModel;
  }
  
  /**
   * While reloadModel is true, it rebuilds the class set from a class list; otherwise it reuses
   * the set already held. Years and users are always fetched again. A null user list keeps the
   * previous users, and the list is sorted by User's natural ordering.
   */
  public void loadClassesForCurrentPeriod() {
    if (isReloadModel()) {
      final boolean[] includes = { true };
      classSet = new ClassSet();
      classSet.setClasses(mat.getClassList(pipe, includes, 2));
    }
    classesForCurrentPeriod = classSet.getClasses();
    yearsForCurrentYear = mat.getSystemAllYears(pipe);
    final GetUsersResponse resp = sat.getUsers(pipe, false, false);
    final Vector v = resp.getUsers();
    if (v != null) {
      allUsers = v;
    }
    Collections.sort(allUsers);
    // Clearing both per-user caches forces getUserCurrentYear and getUserCurrentPeriod to ask the
    // server again.
    usersCurrentYear.clear();
    usersCurrentPeriods.clear();
  }
  
  /**
   * Sends years, classes and both per-user maps together, including any placeholder periods that
   * getUserCurrentPeriod added.
   */
  public boolean saveCurrentYearsPeriods() {
    if (!isCurrentYearPeriodDirty()) {
      return true;
    }
    final boolean ret = mat.updateCurrentYearsPeriods(pipe, getYearsForCurrentYear(), getClassesForCurrentPeriod(), getUsersCurrentYear(), getUsersCurrentPeriods());
    if (!ret) {
      return false;
    }
    setCurrentYearPeriodDirty(false);
    return true;
  }
  
  public Vector<ClassOutline> getClassesForCurrentPeriod() {
    return classesForCurrentPeriod;
  }
  
  public Vector<Year> getYearsForCurrentYear() {
    return yearsForCurrentYear;
  }
  
  public HashMap<User,Year> getUsersCurrentYear() {
    return usersCurrentYear;
  }
  
  /**
   * Lazily caches the user's current year. A null reply is cached as a Year built from an empty
   * string, so the server is asked once per user until the next loadClassesForCurrentPeriod.
   */
  public Year getUserCurrentYear(final User user) {
    if (usersCurrentYear.get(user) == null) {
      Year userCurrentYear = mat.getUserCurrentYear(pipe, user);
      if (userCurrentYear == null) {
        userCurrentYear = new Year("");
      }
      usersCurrentYear.put(user, userCurrentYear);
    }
    return usersCurrentYear.get(user);
  }
  
  /**
   * Loads the user's periods once and caches them, using an empty vector if the server returns
   * null. It scans the whole list and keeps the last period whose class id equals classId. If none
   * matches, it creates a period with -1 for that class and adds it to the cached list, so later
   * calls find it and a save sends it. Example: with cached periods for classes A and B, a lookup
   * for C adds and returns a new C period at -1.
   */
  public UserPeriod getUserCurrentPeriod(final User user, final String classId) {
    if (usersCurrentPeriods.get(user) == null) {
      Vector<UserPeriod> userCurrentPeriods = mat.getUserCurrentPeriods(pipe, user);
      if (userCurrentPeriods == null) {
        userCurrentPeriods = new <UserPeriod>Vector();
      }
      usersCurrentPeriods.put(user, userCurrentPeriods);
    }
    UserPeriod oUserPeriod = null;
    for (UserPeriod userPeriod : usersCurrentPeriods.get(user)) {
      if (!userPeriod.getClassId().equals(classId)) {
        continue;
      }
      oUserPeriod = userPeriod;
    }
    if (oUserPeriod != null) {
      return oUserPeriod;
    }
    oUserPeriod = new UserPeriod(user.getUserName(), classId, -1);
    usersCurrentPeriods.get(user).add(oUserPeriod);
    return oUserPeriod;
  }
  
  public HashMap<User,Vector<UserPeriod>> getUsersCurrentPeriods() {
    return usersCurrentPeriods;
  }
  
  public boolean isCurrentYearPeriodDirty() {
    return currentYearPeriodDirty;
  }
  
  public void setCurrentYearPeriodDirty(final boolean currentYearPeriodDirty) {
    this.currentYearPeriodDirty = currentYearPeriodDirty;
  }
  
  public Vector<User> getAllUsers() {
    return allUsers;
  }
  
  /**
   * Replaces the workflow set with the server's, dropping unsaved routings, mappings and
   * deletions.
   */
  public void loadWorkflow() {
    workflowSet = mat.getWorkflowParams(pipe, true);
  }
  
  /**
   * Sends deleted and current routings, deleted and current mappings, and contexts in one call.
   * The deleted lists are not emptied here, and on failure the dirty flag stays set.
   */
  public boolean saveWorkflow() {
    if (!isWorkflowDirty()) {
      return true;
    }
    final boolean ret = mat.updateWorkflowParams(pipe, getWorkflowSet().getDeletedRoutings(), getWorkflowSet().getRoutings(), getWorkflowSet().getDeletedMappings(), getWorkflowSet().getMappings(), getWorkflowSet().getContexts());
    if (!ret) {
      return false;
    }
    setWorkflowDirty(false);
    return true;
  }
  
  /**
   * Skips the server call once the mapping reports that its nodes are loaded, so repeated
   * expansion costs one fetch.
   */
  public void loadWorkflowMappingNodes(final WorkflowMapping mapping) {
    if (mapping.isNodesLoaded()) {
      return;
    }
    mat.getWorkflowMappingNodes(pipe, mapping);
  }
  
  public WorkflowSet getWorkflowSet() {
    return workflowSet;
  }
  
  public void setWorkflowSet(final WorkflowSet workflowSet) {
    this.workflowSet = workflowSet;
  }
  
  public boolean isWorkflowDirty() {
    return workflowDirty;
  }
  
  public void setWorkflowDirty(final boolean workflowDirty) {
    this.workflowDirty = workflowDirty;
  }
  
  /**
   * Releases one lock that covers the workflow component as a whole, not a lock per routing or
   * mapping.
   */
  public void unlockWorkflowComponent() {
    ltn.releaseLock(pipe, new WorkflowComponentLock());
  }
  
  /**
   * After replacing the import set, it finds each newly loaded import that still has a registered
   * worker, re-puts that worker, and hands it the freshly loaded instance through replaceImport.
   */
  public void loadImports() {
    importSet = mat.getImports(pipe, !isExecuteOnlyMode());
    ImportSwingWorker sw;
    for (Import imp : importSet.getImports()) {
      if (!isImportExecuting(imp)) {
        continue;
      }
      sw = executingImports.get(imp);
      if (sw == null) {
        continue;
      }
      addExecutingImport(imp, sw);
      sw.replaceImport(imp);
    }
  }
  
  public ImportSet getImportSet() {
    return importSet;
  }
  
  public boolean isImportsDirty() {
    return importsDirty;
  }
  
  public void setImportsDirty(final boolean importsDirty) {
    this.importsDirty = importsDirty;
  }
  
  /**
   * Editable only when the import is non-null, not locked by another session, in the loaded set,
   * has security access, and has a context-1 level above 2.
   */
  public boolean isImportEditable(final Import imp) {
    if (imp == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, imp)) {
      return false;
    }
    if (getImportSet().getImports().indexOf(imp) < 0) {
      return false;
    }
    if (imp == null) {
      return false;
    }
    if (imp.getSecurityAccess() == null) {
      return false;
    }
    return imp.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Unlike editability, this ignores locks held by other sessions. It requires membership in the
   * loaded set and a context-2 security level of exactly 6, so both 5 and 7 fail.
   */
  public boolean isImportExecutable(final Import imp) {
    if (imp == null) {
      return false;
    }
    if (getImportSet().getImports().indexOf(imp) < 0) {
      return false;
    }
    if (imp.getSecurityAccess() == null) {
      return false;
    }
    return imp.getSecurityAccess().getContextSecLevel(2) == 6;
  }
  
  /**
   * Returns id-only Import copies of the locked, non-retained imports.
   */
  public Vector<Import> getLockedImports(final Vector<Import> imports) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(imports);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<Import> lockedImports = new <Import>Vector();
    Import imp;
    for (Lockable l : lockables) {
      imp = (Import)l;
      if (imp.isRetainLock()) {
        continue;
      }
      lockedImports.addElement(new Import(imp.getImportId()));
    }
    return lockedImports;
  }
  
  public void unlockImports() {
    ltn.releaseLocks(pipe, getLockedImports(getImportSet().getImports()), true);
    ltn.releaseLocks(pipe, getLockedImports(getImportSet().getDeletedImports()), true);
  }
  
  public void unlockImport(final Import imp) {
    final Vector<Import> v = new <Import>Vector();
    v.addElement(imp);
    ltn.releaseLocks(pipe, getLockedImports(v), true);
  }
  
  /**
   * Only on success does it release locks on deleted imports and clear the deleted list. Unlike
   * saveElements, it does not clear changed flags on the remaining imports.
   */
  public boolean saveImports() {
    if (!isImportsDirty()) {
      return true;
    }
    final boolean ret = mat.updateImports(pipe, getImportSet().getDeletedImports(), getImportSet().getImports());
    if (!ret) {
      return ret;
    }
    ltn.releaseLocks(pipe, getLockedImports(getImportSet().getDeletedImports()), true);
    getImportSet().getDeletedImports().clear();
    setImportsDirty(false);
    return true;
  }
  
  /**
   * Resets the progress record to 0 percent with a localised Running... message before starting
   * the worker, so progress starts from zero. The worker is given this model and runs in the
   * background.
   */
  public void executeImport(final Import imp) {
    if (imp == null) {
      return;
    }
    imp.getProcessRecord().setPercentComplete(0);
    imp.getProcessRecord().setMessage(application.getLocalName("Running..."));
    (new ImportSwingWorker(imp, this)).execute();
  }
  
  /**
   * Blocks until mat.executeImport returns. It uses a new pipe on the shared pipe's connection
   * string rather than the shared pipe itself.
   */
  public void execute(final Import imp) {
    if (imp == null) {
      return;
    }
    mat.executeImport(new ClientToServerPipe(application, pipe.getServiceConnectionString()), imp);
  }
  
  /**
   * Marks the import as cancel-requested locally first, then asks the server over the shared pipe.
   * Both steps happen whether or not the import is running.
   */
  public void cancelImport(final Import imp) {
    if (imp == null) {
      return;
    }
    imp.setCancelRequested(true);
    mat.cancelImport(pipe, imp);
  }
  
  /**
   * Putting an import that compares equal to one already present replaces the stored worker.
   */
  public void addExecutingImport(final Import imp, final ImportSwingWorker sw) {
    executingImports.put(imp, sw);
  }
  
  public void removeExecutingImport(final Import imp) {
    synchronized (this) {
      executingImports.remove(imp);
    }
  }
  
  /**
   * Read under the same monitor as removals; stopImageRotator sums this with the other counts.
   */
  public int getRunningImportCount() {
    synchronized (this) {
      return executingImports.size();
    }
  }
  
  /**
   * Null-safe. An import stored with a null worker also reads as not running.
   */
  public boolean isImportExecuting(final Import imp) {
    if (imp == null) {
      return false;
    }
    return executingImports.get(imp) != null;
  }
  
  /**
   * Follows the same rebinding as loadImports: each export that still has a registered worker has
   * that worker re-put and handed the newly loaded instance through replaceExport.
   */
  public void loadExports() {
    exportSet = mat.getExports(pipe, !isExecuteOnlyMode());
    ExportSwingWorker sw;
    for (Export exp : exportSet.getExports()) {
      if (!isExportExecuting(exp)) {
        continue;
      }
      sw = executingExports.get(exp);
      if (sw == null) {
        continue;
      }
      addExecutingExport(exp, sw);
      sw.replaceExport(exp);
    }
  }
  
  public ExportSet getExportSet() {
    return exportSet;
  }
  
  public boolean isExportsDirty() {
    return exportsDirty;
  }
  
  public void setExportsDirty(final boolean exportsDirty) {
    this.exportsDirty = exportsDirty;
  }
  
  /**
   * Uses the same editability rule as imports: not locked elsewhere, in the loaded set, has
   * security access, and a context-1 level above 2.
   */
  public boolean isExportEditable(final Export exp) {
    if (exp == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, exp)) {
      return false;
    }
    if (getExportSet().getExports().indexOf(exp) < 0) {
      return false;
    }
    if (exp == null) {
      return false;
    }
    if (exp.getSecurityAccess() == null) {
      return false;
    }
    return exp.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Ignores other sessions' locks and needs a context-2 security level of exactly 6.
   */
  public boolean isExportExecutable(final Export exp) {
    if (exp == null) {
      return false;
    }
    if (getExportSet().getExports().indexOf(exp) < 0) {
      return false;
    }
    if (exp.getSecurityAccess() == null) {
      return false;
    }
    return exp.getSecurityAccess().getContextSecLevel(2) == 6;
  }
  
  /**
   * Returns id-only Export copies of the locked, non-retained exports.
   */
  public Vector<Export> getLockedExports(final Vector<Export> exports) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(exports);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<Export> lockedExports = new <Export>Vector();
    Export exp;
    for (Lockable l : lockables) {
      exp = (Export)l;
      if (exp.isRetainLock()) {
        continue;
      }
      lockedExports.addElement(new Export(exp.getExportId()));
    }
    return lockedExports;
  }
  
  public void unlockExports() {
    ltn.releaseLocks(pipe, getLockedExports(getExportSet().getExports()), true);
    ltn.releaseLocks(pipe, getLockedExports(getExportSet().getDeletedExports()), true);
  }
  
  public void unlockExport(final Export exp) {
    final Vector<Export> v = new <Export>Vector();
    v.addElement(exp);
    ltn.releaseLocks(pipe, getLockedExports(v), true);
  }
  
  /**
   * On success it releases locks on deleted exports and clears the deleted list; changed flags are
   * left as they are.
   */
  public boolean saveExports() {
    if (!isExportsDirty()) {
      return true;
    }
    final boolean ret = mat.updateExports(pipe, getExportSet().getDeletedExports(), getExportSet().getExports());
    if (!ret) {
      return ret;
    }
    ltn.releaseLocks(pipe, getLockedExports(getExportSet().getDeletedExports()), true);
    getExportSet().getDeletedExports().clear();
    setExportsDirty(false);
    return true;
  }
  
  /**
   * Resets progress to 0 percent with Running... and starts an ExportSwingWorker bound to this
   * model.
   */
  public void executeExport(final Export exp) {
    if (exp == null) {
      return;
    }
    exp.getProcessRecord().setPercentComplete(0);
    exp.getProcessRecord().setMessage(application.getLocalName("Running..."));
    (new ExportSwingWorker(exp, this)).execute();
  }
  
  /**
   * Blocking export call on a new pipe built from the shared pipe's connection string.
   */
  public void execute(final Export exp) {
    if (exp == null) {
      return;
    }
    mat.executeExport(new ClientToServerPipe(application, pipe.getServiceConnectionString()), exp);
  }
  
  /**
   * Sets the local cancel flag, then sends the cancel request on the shared pipe.
   */
  public void cancelExport(final Export exp) {
    if (exp == null) {
      return;
    }
    exp.setCancelRequested(true);
    mat.cancelExport(pipe, exp);
  }
  
  public void addExecutingExport(final Export exp, final ExportSwingWorker sw) {
    executingExports.put(exp, sw);
  }
  
  public void removeExecutingExport(final Export exp) {
    synchronized (this) {
      executingExports.remove(exp);
    }
  }
  
  public int getRunningExportCount() {
    synchronized (this) {
      return executingExports.size();
    }
  }
  
  /**
   * Null-safe check for a registered, non-null worker.
   */
  public boolean isExportExecuting(final Export exp) {
    if (exp == null) {
      return false;
    }
    return executingExports.get(exp) != null;
  }
  
  /**
   * Follows the same rebinding as loadImports, using replaceReforecast on each reforecast that is
   * still running.
   */
  public void loadReforecasts() {
    reforecastSet = mat.getReforecasts(pipe, !isExecuteOnlyMode());
    ReforecastSwingWorker sw;
    for (Reforecast ref : reforecastSet.getReforecasts()) {
      if (!isReforecastExecuting(ref)) {
        continue;
      }
      sw = executingReforecasts.get(ref);
      if (sw == null) {
        continue;
      }
      addExecutingReforecast(ref, sw);
      sw.replaceReforecast(ref);
    }
  }
  
  public ReforecastSet getReforecastSet() {
    return reforecastSet;
  }
  
  public boolean isReforecastsDirty() {
    return reforecastsDirty;
  }
  
  public void setReforecastsDirty(final boolean reforecastsDirty) {
    this.reforecastsDirty = reforecastsDirty;
  }
  
  /**
   * Follows the same editability rule as imports, checked against the loaded reforecast set.
   */
  public boolean isReforecastEditable(final Reforecast ref) {
    if (ref == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, ref)) {
      return false;
    }
    if (getReforecastSet().getReforecasts().indexOf(ref) < 0) {
      return false;
    }
    if (ref == null) {
      return false;
    }
    if (ref.getSecurityAccess() == null) {
      return false;
    }
    return ref.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Ignores other sessions' locks; requires membership in the loaded set and a context-2 level of
   * exactly 6.
   */
  public boolean isReforecastExecutable(final Reforecast ref) {
    if (ref == null) {
      return false;
    }
    if (getReforecastSet().getReforecasts().indexOf(ref) < 0) {
      return false;
    }
    if (ref.getSecurityAccess() == null) {
      return false;
    }
    return ref.getSecurityAccess().getContextSecLevel(2) == 6;
  }
  
  /**
   * Returns id-only Reforecast copies of the locked, non-retained reforecasts.
   */
  public Vector<Reforecast> getLockedReforecasts(final Vector<Reforecast> reforecasts) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(reforecasts);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<Reforecast> lockedReforecasts = new <Reforecast>Vector();
    Reforecast ref;
    for (Lockable l : lockables) {
      ref = (Reforecast)l;
      if (ref.isRetainLock()) {
        continue;
      }
      lockedReforecasts.addElement(new Reforecast(ref.getReforecastId()));
    }
    return lockedReforecasts;
  }
  
  public void unlockReforecasts() {
    ltn.releaseLocks(pipe, getLockedReforecasts(getReforecastSet().getReforecasts()), true);
    ltn.releaseLocks(pipe, getLockedReforecasts(getReforecastSet().getDeletedReforecasts()), true);
  }
  
  public void unlockReforecast(final Reforecast ref) {
    final Vector<Reforecast> v = new <Reforecast>Vector();
    v.addElement(ref);
    ltn.releaseLocks(pipe, getLockedReforecasts(v), true);
  }
  
  /**
   * On success it releases locks on deleted reforecasts and clears the deleted list.
   */
  public boolean saveReforecasts() {
    if (!isReforecastsDirty()) {
      return true;
    }
    final boolean ret = mat.updateReforecasts(pipe, getReforecastSet().getDeletedReforecasts(), getReforecastSet().getReforecasts());
    if (!ret) {
      return ret;
    }
    ltn.releaseLocks(pipe, getLockedReforecasts(getReforecastSet().getDeletedReforecasts()), true);
    getReforecastSet().getDeletedReforecasts().clear();
    setReforecastsDirty(false);
    return true;
  }
  
  /**
   * Resets progress and starts a ReforecastSwingWorker bound to this model.
   */
  public void executeReforecast(final Reforecast ref) {
    if (ref == null) {
      return;
    }
    ref.getProcessRecord().setPercentComplete(0);
    ref.getProcessRecord().setMessage(application.getLocalName("Running..."));
    (new ReforecastSwingWorker(ref, this)).execute();
  }
  
  /**
   * Blocking call on a new pipe built from the shared connection string.
   */
  public void execute(final Reforecast ref) {
    if (ref == null) {
      return;
    }
    mat.executeReforecast(new ClientToServerPipe(application, pipe.getServiceConnectionString()), ref);
  }
  
  /**
   * Marks the reforecast locally, then asks the server to cancel it.
   */
  public void cancelReforecast(final Reforecast ref) {
    if (ref == null) {
      return;
    }
    ref.setCancelRequested(true);
    mat.cancelReforecast(pipe, ref);
  }
  
  public void addExecutingReforecast(final Reforecast ref, final ReforecastSwingWorker sw) {
    executingReforecasts.put(ref, sw);
  }
  
  public void removeExecutingReforecast(final Reforecast ref) {
    synchronized (this) {
      executingReforecasts.remove(ref);
    }
  }
  
  public int getRunningReforecastCount() {
    synchronized (this) {
      return executingReforecasts.size();
    }
  }
  
  public boolean isReforecastExecuting(final Reforecast ref) {
    if (ref == null) {
      return false;
    }
    return executingReforecasts.get(ref) != null;
  }
  
  /**
   * Follows the same rebinding as loadImports, using replaceAddInRoutine on each routine that is
   * still running.
   */
  public void loadAddInRoutines() {
    addInRoutineSet = mat.getAddInRoutines(pipe, !isExecuteOnlyMode());
    AddInRoutineSwingWorker sw;
    for (AddInRoutine addInRoutine : addInRoutineSet.getAddInRoutines()) {
      if (!isAddInRoutineExecuting(addInRoutine)) {
        continue;
      }
      sw = executingAddInRoutines.get(addInRoutine);
      if (sw == null) {
        continue;
      }
      addExecutingAddInRoutine(addInRoutine, sw);
      sw.replaceAddInRoutine(addInRoutine);
    }
  }
  
  public AddInRoutineSet getAddInRoutineSet() {
    return addInRoutineSet;
  }
  
  public boolean isAddInRoutinesDirty() {
    return addInRoutinesDirty;
  }
  
  public void setAddInRoutinesDirty(final boolean addInRoutinesDirty) {
    this.addInRoutinesDirty = addInRoutinesDirty;
  }
  
  /**
   * Follows the same editability rule as imports, checked against the loaded routine set.
   */
  public boolean isAddInRoutineEditable(final AddInRoutine addInRoutine) {
    if (addInRoutine == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, addInRoutine)) {
      return false;
    }
    if (getAddInRoutineSet().getAddInRoutines().indexOf(addInRoutine) < 0) {
      return false;
    }
    if (addInRoutine == null) {
      return false;
    }
    if (addInRoutine.getSecurityAccess() == null) {
      return false;
    }
    return addInRoutine.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Requires a context-2 security level of exactly 6 and membership in the loaded set; locks held
   * elsewhere are not checked.
   */
  public boolean isAddInRoutineExecutable(final AddInRoutine addInRoutine) {
    if (addInRoutine == null) {
      return false;
    }
    if (getAddInRoutineSet().getAddInRoutines().indexOf(addInRoutine) < 0) {
      return false;
    }
    if (addInRoutine.getSecurityAccess() == null) {
      return false;
    }
    return addInRoutine.getSecurityAccess().getContextSecLevel(2) == 6;
  }
  
  /**
   * Returns id-only AddInRoutine copies of the locked, non-retained routines.
   */
  public Vector<AddInRoutine> getLockedAddInRoutines(final Vector<AddInRoutine> addInRoutis) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(addInRoutis);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<AddInRoutine> lockedAddInRoutines = new <AddInRoutine>Vector();
    AddInRoutine addInRoutine;
    for (Lockable l : lockables) {
      addInRoutine = (AddInRoutine)l;
      if (addInRoutine.isRetainLock()) {
        continue;
      }
      lockedAddInRoutines.addElement(new AddInRoutine(addInRoutine.getAddInRoutineId()));
    }
    return lockedAddInRoutines;
  }
  
  public void unlockAddInRoutines() {
    ltn.releaseLocks(pipe, getLockedAddInRoutines(getAddInRoutineSet().getAddInRoutines()), true);
    ltn.releaseLocks(pipe, getLockedAddInRoutines(getAddInRoutineSet().getDeletedAddInRoutines()), true);
  }
  
  public void unlockAddInRoutine(final AddInRoutine addInRoutine) {
    final Vector<AddInRoutine> v = new <AddInRoutine>Vector();
    v.addElement(addInRoutine);
    ltn.releaseLocks(pipe, getLockedAddInRoutines(v), true);
  }
  
  /**
   * Routine edits are sent only when dirty, but navigator folder changes are sent whenever the
   * navigator tree reports them, even with the dirty flag clear. A failure on the routine update
   * returns false before folders are considered.
   */
  public boolean saveAddInRoutines() {
    if (isAddInRoutinesDirty()) {
      final boolean ret = mat.updateAddInRoutines(pipe, getAddInRoutineSet().getDeletedAddInRoutines(), getAddInRoutineSet().getAddInRoutines());
      if (!ret) {
        return ret;
      }
      ltn.releaseLocks(pipe, getLockedAddInRoutines(getAddInRoutineSet().getDeletedAddInRoutines()), true);
      getAddInRoutineSet().getDeletedAddInRoutines().clear();
      setAddInRoutinesDirty(false);
    }
    if (getAddInRoutineSet().getNavigatorTree().isFolderStructureChanged()) {
      // A routine built from an empty id exists only to supply the object type for the folder
      // update.
      mat.updateNavigatorFolders(pipe, getAddInRoutineSet().getNavigatorTree(), new AddInRoutine("").getObjectType());
      getAddInRoutineSet().getNavigatorTree().setFolderStructureChanged(false);
    }
    return true;
  }
  
  /**
   * Resets progress and starts an AddInRoutineSwingWorker bound to this model.
   */
  public void executeAddInRoutineThread(final AddInRoutine addInRoutine) {
    if (addInRoutine == null) {
      return;
    }
    addInRoutine.getProcessRecord().setPercentComplete(0);
    addInRoutine.getProcessRecord().setMessage(application.getLocalName("Running..."));
    final AddInRoutineSwingWorker sw = new AddInRoutineSwingWorker(addInRoutine, this);
    sw.execute();
  }
  
  /**
   * Returns true, meaning the run may go ahead, when there is nothing to ask: no routine, not a UI
   * add-in, no UI id, no UI object, or no run-time parameters. It returns false only when the
   * dialog closes without OK or the add-in yields null parameters. On success the parameters are
   * stored on the routine.
   */
  public boolean processAddInRoutineRunTimeParameters(final AddInRoutine addInRoutine, final JComponent trigger) {
    if (addInRoutine == null || !addInRoutine.isUiAddIn() || addInRoutine.getAddInUI() == null || addInRoutine.getAddInUI().getAddInId().trim().length() == 0) {
      return true;
    }
    final AddInManagerClient addInManagerClient = new AddInManagerClient(application);
    final AddInRoutineUI addInRoutineUI = addInManagerClient.createAddInRoutineUI(addInRoutine.getAddInUI());
    if (addInRoutineUI == null) {
      return true;
    }
    if (!addInRoutineUI.isRunTimeParameters(addInRoutine)) {
      return true;
    }
    // The wait cursor and glass pane cover the frame while the add-in builds its panel, and both
    // are restored before the dialog opens or a null panel ends the method.
    application.setCursorWait(trigger);
    application.repaintAppPanelNow();
    application.getAppFrame().getGlassPane().setVisible(true);
    final JPanel paramsPanel = addInRoutineUI.getRunTimeDialogPanel(application, addInRoutine);
    application.setCursorDefault(trigger);
    application.getAppFrame().getGlassPane().setVisible(false);
    if (paramsPanel == null) {
      return true;
    }
    final StdDialog dlg = AddInRoutineControlsPanel.setupDialog(application, paramsPanel);
    addInRoutineUI.setRunTimeDialog(application, addInRoutine, dlg);
    dlg.setVisible(true);
    // Any status other than StdDialog.ST_OK cancels the run before parameters are read.
    if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
      return false;
    }
    final AddInRoutineRunTimeParams params = addInRoutineUI.getRunTimeParameters(application, addInRoutine);
    if (params == null) {
      return false;
    }
    addInRoutine.setRunTimeParams(params);
    return true;
  }
  
  /**
   * Does nothing for a null return value or a routine without a usable UI add-in.
   */
  private void postProcessAddInRoutine(final AddInRoutine addInRoutine, final AddInRoutineReturnValue val) {
    if (val == null) {
      return;
    }
    if (addInRoutine == null || !addInRoutine.isUiAddIn() || addInRoutine.getAddInUI() == null || addInRoutine.getAddInUI().getAddInId().trim().length() == 0) {
      return;
    }
    final AddInManagerClient addInManagerClient = new AddInManagerClient(application);
    final AddInRoutineUI addInRoutineUI = addInManagerClient.createAddInRoutineUI(addInRoutine.getAddInUI());
    if (addInRoutineUI == null) {
      return;
    }
    // The return value is attached only while processPostAddInRoutine runs, then cleared again.
    addInRoutine.setReturnValue(val);
    addInRoutineUI.processPostAddInRoutine(application, addInRoutine);
    addInRoutine.setReturnValue(null);
  }
  
  public AddInRoutineReturnValue executeAddInRoutine(final AddInRoutine addInRoutine) {
    return executeAddInRoutine(addInRoutine, true);
  }
  
  /**
   * With newPipe true, it runs on a new pipe with no cursor, message or listener event, as
   * background workers need. With newPipe false, it runs on the shared pipe on the caller's
   * thread, shows a wait cursor and message, and notifies listeners directly. Either way, UI
   * post-processing runs before returning; a null routine returns null.
   */
  public AddInRoutineReturnValue executeAddInRoutine(final AddInRoutine addInRoutine, final boolean newPipe) {
    if (addInRoutine == null) {
      return null;
    }
    if (newPipe) {
      AddInRoutineReturnValue ret = mat.executeAddInRoutine(new ClientToServerPipe(application, pipe.getServiceConnectionString()), addInRoutine);
      postProcessAddInRoutine(addInRoutine, ret);
      return ret;
    }
    application.setCursorWait();
    application.setMessageBarMessage(application.getLocalName("Executing add-in routine..."));
    AddInRoutineReturnValue ret = mat.executeAddInRoutine(pipe, addInRoutine);
    postProcessAddInRoutine(addInRoutine, ret);
    // Event id 99 matches processComplete. It is sent synchronously because this path already runs
    // on the caller's thread.
    reportDataModelEvent(addInRoutine, "processcomplete", 99, false);
    application.setMessageBarMessage("");
    application.setCursorDefault();
    return ret;
  }
  
  /**
   * Sets the local cancel flag, then asks the server to cancel the routine.
   */
  public void cancelAddInRoutine(final AddInRoutine addInRoutine) {
    if (addInRoutine == null) {
      return;
    }
    addInRoutine.setCancelRequested(true);
    mat.cancelAddInRoutine(pipe, addInRoutine);
  }
  
  public void addExecutingAddInRoutine(final AddInRoutine addInRoutine, final AddInRoutineSwingWorker sw) {
    executingAddInRoutines.put(addInRoutine, sw);
  }
  
  public void removeExecutingAddInRoutine(final AddInRoutine addInRoutine) {
    synchronized (this) {
      executingAddInRoutines.remove(addInRoutine);
    }
  }
  
  public int getRunningAddInRoutineCount() {
    synchronized (this) {
      return executingAddInRoutines.size();
    }
  }
  
  public boolean isAddInRoutineExecuting(final AddInRoutine addInRoutine) {
    if (addInRoutine == null) {
      return false;
    }
    return executingAddInRoutines.get(addInRoutine) != null;
  }
  
  /**
   * Follows the same rebinding as loadImports, using replaceAllocation on each allocation that is
   * still running.
   */
  public void loadAllocations() {
    allocationSet = mat.getAllocations(pipe, !isExecuteOnlyMode());
    AllocationSwingWorker sw;
    for (Allocation allocation : allocationSet.getAllocations()) {
      if (!isAllocationExecuting(allocation)) {
        continue;
      }
      sw = executingAllocations.get(allocation);
      if (sw == null) {
        continue;
      }
      addExecutingAllocation(allocation, sw);
      sw.replaceAllocation(allocation);
    }
  }
  
  public AllocationSet getAllocationSet() {
    return allocationSet;
  }
  
  public boolean isAllocationsDirty() {
    return allocationsDirty;
  }
  
  public void setAllocationsDirty(final boolean allocationsDirty) {
    this.allocationsDirty = allocationsDirty;
  }
  
  /**
   * Follows the same editability rule as imports, checked against the loaded allocation set.
   */
  public boolean isAllocationEditable(final Allocation allocation) {
    if (allocation == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, allocation)) {
      return false;
    }
    if (getAllocationSet().getAllocations().indexOf(allocation) < 0) {
      return false;
    }
    if (allocation == null) {
      return false;
    }
    if (allocation.getSecurityAccess() == null) {
      return false;
    }
    return allocation.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Needs a context-2 level of exactly 6 and membership in the loaded set.
   */
  public boolean isAllocationExecutable(final Allocation allocation) {
    if (allocation == null) {
      return false;
    }
    if (getAllocationSet().getAllocations().indexOf(allocation) < 0) {
      return false;
    }
    if (allocation.getSecurityAccess() == null) {
      return false;
    }
    return allocation.getSecurityAccess().getContextSecLevel(2) == 6;
  }
  
  /**
   * Returns id-only Allocation copies of the locked, non-retained allocations.
   */
  public Vector<Allocation> getLockedAllocations(final Vector<Allocation> addInRoutis) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(addInRoutis);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<Allocation> lockedAllocations = new <Allocation>Vector();
    Allocation allocation;
    for (Lockable l : lockables) {
      allocation = (Allocation)l;
      if (allocation.isRetainLock()) {
        continue;
      }
      lockedAllocations.addElement(new Allocation(allocation.getAllocationId()));
    }
    return lockedAllocations;
  }
  
  public void unlockAllocations() {
    ltn.releaseLocks(pipe, getLockedAllocations(getAllocationSet().getAllocations()), true);
    ltn.releaseLocks(pipe, getLockedAllocations(getAllocationSet().getDeletedAllocations()), true);
  }
  
  public void unlockAllocation(final Allocation allocation) {
    final Vector<Allocation> v = new <Allocation>Vector();
    v.addElement(allocation);
    ltn.releaseLocks(pipe, getLockedAllocations(v), true);
  }
  
  /**
   * Works like saveAddInRoutines: edits are sent only when dirty, and navigator folder changes are
   * sent whenever the tree reports them.
   */
  public boolean saveAllocations() {
    if (isAllocationsDirty()) {
      final boolean ret = mat.updateAllocations(pipe, getAllocationSet().getDeletedAllocations(), getAllocationSet().getAllocations());
      if (!ret) {
        return ret;
      }
      ltn.releaseLocks(pipe, getLockedAllocations(getAllocationSet().getDeletedAllocations()), true);
      getAllocationSet().getDeletedAllocations().clear();
      setAllocationsDirty(false);
    }
    if (getAllocationSet().getNavigatorTree().isFolderStructureChanged()) {
      mat.updateNavigatorFolders(pipe, getAllocationSet().getNavigatorTree(), new Allocation("").getObjectType());
      getAllocationSet().getNavigatorTree().setFolderStructureChanged(false);
    }
    return true;
  }
  
  /**
   * One worker handles the whole list in the order given; a null or empty list starts nothing.
   */
  public void executeAllocations(final List<Allocation> allocations) {
    if (allocations == null || allocations.isEmpty()) {
      return;
    }
    final AllocationSwingWorker sw = new AllocationSwingWorker(allocations, this);
    sw.execute();
  }
  
  public void execute(final Allocation allocation) {
    execute(allocation, true);
  }
  
  /**
   * With newPipe true, it makes a silent blocking call on a new pipe. With newPipe false, it uses
   * the shared pipe and shows a wait cursor plus a message naming the allocation id until the call
   * returns.
   */
  public void execute(final Allocation allocation, final boolean newPipe) {
    if (allocation == null) {
      return;
    }
    if (newPipe) {
      mat.executeAllocation(new ClientToServerPipe(application, pipe.getServiceConnectionString()), allocation);
      return;
    }
    application.setCursorWait();
    application.setMessageBarMessage(application.getLocalName("Executing allocation") + " " + allocation.getAllocationId() + "...");
    mat.executeAllocation(pipe, allocation);
    application.setMessageBarMessage("");
    application.setCursorDefault();
  }
  
  /**
   * Marks the allocation locally, then asks the server to cancel it.
   */
  public void cancelAllocation(final Allocation allocation) {
    if (allocation == null) {
      return;
    }
    allocation.setCancelRequested(true);
    mat.cancelAllocation(pipe, allocation);
  }
  
  public void addExecutingAllocation(final Allocation allocation, final AllocationSwingWorker sw) {
    executingAllocations.put(allocation, sw);
  }
  
  public void removeExecutingAllocation(final Allocation allocation) {
    synchronized (this) {
      executingAllocations.remove(allocation);
    }
  }
  
  public int getRunningAllocationCount() {
    synchronized (this) {
      return executingAllocations.size();
    }
  }
  
  public boolean isAllocationExecuting(final Allocation allocation) {
    if (allocation == null) {
      return false;
    }
    return executingAllocations.get(allocation) != null;
  }
  
  /**
   * Follows the same rebinding as loadImports, using replaceCalculation on each calculation that
   * is still running.
   */
  public void loadCalculations() {
    calculationSet = mat.getCalculations(pipe, !isExecuteOnlyMode());
    CalculationSwingWorker sw;
    for (Calculation calculation : calculationSet.getCalculations()) {
      if (!isCalculationExecuting(calculation)) {
        continue;
      }
      sw = executingCalculations.get(calculation);
      if (sw == null) {
        continue;
      }
      addExecutingCalculation(calculation, sw);
      sw.replaceCalculation(calculation);
    }
  }
  
  public CalculationSet getCalculationSet() {
    return calculationSet;
  }
  
  public boolean isCalculationsDirty() {
    return calculationsDirty;
  }
  
  public void setCalculationsDirty(final boolean calculationsDirty) {
    this.calculationsDirty = calculationsDirty;
  }
  
  /**
   * Follows the same editability rule as imports, checked against the loaded calculation set.
   */
  public boolean isCalculationEditable(final Calculation calculation) {
    if (calculation == null) {
      return false;
    }
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, calculation)) {
      return false;
    }
    if (getCalculationSet().getCalculations().indexOf(calculation) < 0) {
      return false;
    }
    if (calculation == null) {
      return false;
    }
    if (calculation.getSecurityAccess() == null) {
      return false;
    }
    return calculation.getSecurityAccess().getContextSecLevel(1) > 2;
  }
  
  /**
   * Needs a context-2 level of exactly 6 and membership in the loaded set.
   */
  public boolean isCalculationExecutable(final Calculation calculation) {
    if (calculation == null) {
      return false;
    }
    if (getCalculationSet().getCalculations().indexOf(calculation) < 0) {
      return false;
    }
    if (calculation.getSecurityAccess() == null) {
      return false;
    }
    return calculation.getSecurityAccess().getContextSecLevel(2) == 6;
  }
  
  /**
   * Returns id-only Calculation copies of the locked, non-retained calculations.
   */
  public Vector<Calculation> getLockedCalculations(final Vector<Calculation> addInRoutis) {
    Vector<Lockable> lockables = new <Lockable>Vector();
    lockables.addAll(addInRoutis);
    lockables = CommonUtilitiesClient.getLockedObjects(application, lockables);
    final Vector<Calculation> lockedCalculations = new <Calculation>Vector();
    Calculation calculation;
    for (Lockable l : lockables) {
      calculation = (Calculation)l;
      if (calculation.isRetainLock()) {
        continue;
      }
      lockedCalculations.addElement(new Calculation(calculation.getCalculationId()));
    }
    return lockedCalculations;
  }
  
  public void unlockCalculations() {
    ltn.releaseLocks(pipe, getLockedCalculations(getCalculationSet().getCalculations()), true);
    ltn.releaseLocks(pipe, getLockedCalculations(getCalculationSet().getDeletedCalculations()), true);
  }
  
  public void unlockCalculation(final Calculation calculation) {
    final Vector<Calculation> v = new <Calculation>Vector();
    v.addElement(calculation);
    ltn.releaseLocks(pipe, getLockedCalculations(v), true);
  }
  
  /**
   * Works like saveAllocations: edits are sent when dirty, and folder changes are sent whenever
   * they are flagged on the navigator tree.
   */
  public boolean saveCalculations() {
    if (isCalculationsDirty()) {
      final boolean ret = mat.updateCalculations(pipe, getCalculationSet().getDeletedCalculations(), getCalculationSet().getCalculations());
      if (!ret) {
        return ret;
      }
      ltn.releaseLocks(pipe, getLockedCalculations(getCalculationSet().getDeletedCalculations()), true);
      getCalculationSet().getDeletedCalculations().clear();
      setCalculationsDirty(false);
    }
    if (getCalculationSet().getNavigatorTree().isFolderStructureChanged()) {
      mat.updateNavigatorFolders(pipe, getCalculationSet().getNavigatorTree(), new Calculation("").getObjectType());
      getCalculationSet().getNavigatorTree().setFolderStructureChanged(false);
    }
    return true;
  }
  
  /**
   * Starts one CalculationSwingWorker for the whole list; a null or empty list is ignored.
   */
  public void executeCalculations(final List<Calculation> calculations) {
    if (calculations == null || calculations.isEmpty()) {
      return;
    }
    final CalculationSwingWorker sw = new CalculationSwingWorker(calculations, this);
    sw.execute();
  }
  
  public void execute(final Calculation calculation) {
    execute(calculation, true);
  }
  
  /**
   * Follows the same two modes as execute(Allocation, boolean): a silent call on a new pipe, or a
   * call on the shared pipe with a wait cursor and a message naming the calculation id.
   */
  public void execute(final Calculation calculation, final boolean newPipe) {
    if (calculation == null) {
      return;
    }
    if (newPipe) {
      mat.executeCalculation(new ClientToServerPipe(application, pipe.getServiceConnectionString()), calculation);
      return;
    }
    application.setCursorWait();
    application.setMessageBarMessage(application.getLocalName("Executing calculation") + " " + calculation.getCalculationId() + "...");
    mat.executeCalculation(pipe, calculation);
    application.setMessageBarMessage("");
    application.setCursorDefault();
  }
  
  /**
   * Marks the calculation locally, then sends the cancel request.
   */
  public void cancelCalculation(final Calculation calculation) {
    if (calculation == null) {
      return;
    }
    calculation.setCancelRequested(true);
    mat.cancelCalculation(pipe, calculation);
  }
  
  public void addExecutingCalculation(final Calculation calculation, final CalculationSwingWorker sw) {
    executingCalculations.put(calculation, sw);
  }
  
  public void removeExecutingCalculation(final Calculation calculation) {
    synchronized (this) {
      executingCalculations.remove(calculation);
    }
  }
  
  public int getRunningCalculationCount() {
    synchronized (this) {
      return executingCalculations.size();
    }
  }
  
  public boolean isCalculationExecuting(final Calculation calculation) {
    if (calculation == null) {
      return false;
    }
    return executingCalculations.get(calculation) != null;
  }
  
  /**
   * Works on a stripped clone, so ielement keeps its own items. If an equal element is already
   * cached, that cached clone is returned with no server call. Otherwise items load without a lock
   * in security context 4, items the user may not add are removed, and the clone is cached and
   * returned.
   */
  public Element loadElementItemsForOperation(final Element ielement) {
    final Element element = ielement.cloneStripped();
    int i = itemsForOperations.indexOf(element);
    if (i >= 0) {
      return itemsForOperations.elementAt(i);
    }
    loadElementItems(element, false, 4);
    removeNonAddItems(element.getElementItems());
    itemsForOperations.addElement(element);
    return element;
  }
  
  /**
   * Lookup only. It returns the cached clone that equals element, or element itself when none is
   * cached, and never calls the server.
   */
  public Element getElementItemsForOperation(final Element element) {
    final int i = itemsForOperations.indexOf(element);
    if (i >= 0) {
      return itemsForOperations.elementAt(i);
    }
    return element;
  }
  
  /**
   * Keeps only items whose context-4 security level is 5 or more; an item with no security access
   * object is removed. Example: levels 4, 5 and 6 leave the last two. The vector passed in is
   * changed in place and returned.
   */
  private Vector<ElementItem> removeNonAddItems(final Vector<ElementItem> items) {
    final Vector<ElementItem> remove = new <ElementItem>Vector();
    for (ElementItem item : items) {
      if (item.getSecurityAccess() != null && item.getSecurityAccess().getContextSecLevel(4) >= 5) {
        continue;
      }
      remove.addElement(item);
    }
    items.removeAll(remove);
    return items;
  }
  
  /**
   * Creates the job scheduler model on first use and reuses it afterwards.
   */
  public JobSchedulerDataModel getJobSchedulerDataModel() {
    if (jobSchedulerDataModel == null) {
      jobSchedulerDataModel = new JobSchedulerDataModel(getApplication());
    }
    return jobSchedulerDataModel;
  }
  
  /**
   * Resets progress to 0 percent with Running... and starts a JobScheduleSwingWorker bound to this
   * model.
   */
  public void executeJobSchedule(final JobSchedule jobSchedule) {
    if (jobSchedule == null) {
      return;
    }
    jobSchedule.getProcessRecord().setPercentComplete(0);
    jobSchedule.getProcessRecord().setMessage(application.getLocalName("Running..."));
    (new JobScheduleSwingWorker(jobSchedule, this)).execute();
  }
  
  /**
   * Delegates to the job scheduler model, creating it first if needed.
   */
  public void execute(final JobSchedule jobSchedule) {
    getJobSchedulerDataModel().execute(jobSchedule);
  }
  
  public void addExecutingJobSchedule(final JobSchedule jobSchedule, final JobScheduleSwingWorker sw) {
    executingJobSchedules.put(jobSchedule, sw);
  }
  
  public void removeExecutingJobSchedule(final JobSchedule jobSchedule) {
    synchronized (this) {
      executingJobSchedules.remove(jobSchedule);
    }
  }
  
  public int getRunningJobScheduleCount() {
    synchronized (this) {
      return executingJobSchedules.size();
    }
  }
  
  public boolean isJobScheduleExecuting(final JobSchedule jobSchedule) {
    if (jobSchedule == null) {
      return false;
    }
    return executingJobSchedules.get(jobSchedule) != null;
  }
  
  /**
   * Polls the process record over the pipe given, which can differ from the shared one. A null
   * reply leaves the monitorable's current record untouched.
   */
  public void updateProcessRecord(final ClientToServerPipe progressPipe, final Monitorable monitorable, final boolean remove) {
    final ProcessRecord processRecord = pmt.getProcessRecord(progressPipe, monitorable, remove);
    if (processRecord == null) {
      return;
    }
    monitorable.setProcessRecord(processRecord);
  }
  
  private synchronized void reportDataModelEvent(final Monitorable monitorable, final String event, final boolean invokelater) {
    reportDataModelEvent(monitorable, event, 0, invokelater);
  }
  
  /**
   * With invokelater true, listeners run later on the Swing thread and this returns at once;
   * otherwise they run on the calling thread. Locks the same monitor as the executing-map removals
   * and counts.
   */
  private synchronized void reportDataModelEvent(final Monitorable monitorable, final String event, final int id, final boolean invokelater) {
    if (invokelater) {
      SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            processDataModelListeners(monitorable, event, id);
          }
      });
      return;
    }
    processDataModelListeners(monitorable, event, id);
  }
  
  /**
   * Only OpsProcess instances that update data are counted, keyed by their version-class-year. The
   * event goes to listeners on the Swing thread, and the rotator thread and animation are started
   * on every call.
   */
  public synchronized void processStarted(final Monitorable monitorable) {
    if (monitorable instanceof OpsProcess) {
      final OpsProcess op = (OpsProcess)monitorable;
      if (op.isUpdateData()) {
        // Example: two updating processes start for the same version-class-year, so the count goes
        // from 0 to 1 to 2.
        Integer c = getExecutingUpdatingOpsProcesses().get(op.getVersionClassYear());
        int i = ((c == null) ? 0 : c);
        ++i;
        getExecutingUpdatingOpsProcesses().put(op.getVersionClassYear(), i);
      }
    }
    reportDataModelEvent(monitorable, "processstarted", true);
    imageRotator.startThread();
    imageRotator.startAnimation();
  }
  
  /**
   * Reports completion with id 99, tries to stop the animation, then decrements the updating
   * count. Example: a count of 2 drops to 1 and stays; a count of 1 drops to 0 and the key is
   * removed. A missing key is left missing rather than stored as negative.
   */
  public synchronized void processComplete(final Monitorable monitorable) {
    reportDataModelEvent(monitorable, "processcomplete", 99, true);
    // The animation stops only if every executing map is empty, so it keeps running while any
    // worker is still registered.
    stopImageRotator();
    if (monitorable instanceof OpsProcess) {
      final OpsProcess op = (OpsProcess)monitorable;
      if (op.isUpdateData()) {
        Integer c = getExecutingUpdatingOpsProcesses().get(op.getVersionClassYear());
        if (c != null) {
          c--;
          getExecutingUpdatingOpsProcesses().put(op.getVersionClassYear(), c);
          if (c <= 0) {
            getExecutingUpdatingOpsProcesses().remove(op.getVersionClassYear());
          }
        }
      }
    }
  }
  
  /**
   * Sends progressupdated to listeners on the Swing thread, using the default id 0.
   */
  public synchronized void progressUpdated(final Monitorable monitorable) {
    reportDataModelEvent(monitorable, "progressupdated", true);
  }
  
  /**
   * Sums the running counts of all seven kinds. Example: one import and one calculation still
   * registered give 2, so nothing stops; only a total of 0 stops the animation and its thread.
   */
  private synchronized void stopImageRotator() {
    if (getRunningImportCount() + getRunningExportCount() + getRunningReforecastCount() + getRunningAllocationCount() + getRunningAddInRoutineCount()  + getRunningCalculationCount() + getRunningJobScheduleCount() != 0) {
      return;
    }
    imageRotator.stopAnimation();
    imageRotator.stopThread();
  }
  
  public TreeMap<VersionClassYear,Integer> getExecutingUpdatingOpsProcesses() {
    return executingUpdatingOpsProcesses;
  }
  
  /**
   * True only for a present key whose count is above zero.
   */
  public boolean isExecutingOpsProcess(final VersionClassYear vcy) {
    if (getExecutingUpdatingOpsProcesses().containsKey(vcy) && getExecutingUpdatingOpsProcesses().get(vcy) > 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Scans every key. Example: a version with a single running update in any one class-year counts
   * as busy.
   */
  public boolean isExecutingOpsProcess(final Version version) {
    for (VersionClassYear vcy : getExecutingUpdatingOpsProcesses().keySet()) {
      if (vcy.getVersion().equals(version) && isExecutingOpsProcess(vcy)) {
        return true;
      }
    }
    return false;
  }
}
