/*
 * Holds the client-side state of the capital plan module and forwards its saves, locks, reports,
 * rollover and cache requests to the server over the application's main pipe. Other parts of the
 * client learn of changes through registered listeners. Each change reaches them as an ActionEvent
 * whose command string names it, such as "save", "dirty", "current-project" or "current-year". The
 * model also listens to its own planning data model and reacts to cell selections, workflow
 * submits, data loads and finished add-in routines. Most methods read the mapping, classes and
 * project list from the model data set, so they only reflect server data after loadModelSet has
 * replaced the empty initial set.
 */
package com.zalvorio.Client.Modules.Capital;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Transactions.CapitalPlanTransactions.CapitalPlanTransactions;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.FreeFormReportingTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SessionTransactions;
import com.zalvorio.Client.UIComponents.FreeFormReports.FreeFormReportDataModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Listens to the planning data model through DataModelListener and supplies reports to the
 * free-form report UI through FreeFormReportDataModel.
 */
public class CapitalPlanDataModel implements DataModelListener, FreeFormReportDataModel {

	private Application application;
	/**
	 * The application's main pipe, passed to every transaction call made by this model and its
	 * subclasses.
	 */
	protected ClientToServerPipe pipe;
	private LocksTransactions ltn;				//CoreTransactions
	protected CapitalPlanTransactions cpt;
	private SessionTransactions sst;
	private FreeFormReportingTransactions fft;
	/**
	 * The single component lock this model tracks. createLock releases it before taking a new one,
	 * so at most one lock is recorded at a time.
	 */
	private Lockable currentComponentLock = null;
	
	/**
	 * Starts empty and is replaced by a new instance on each loadModelSet call.
	 */
	protected ModelDataSet modelDataSet = new ModelDataSet();
	protected ModelAdminDataModel modelAdminDataModel;
	protected CapitalPlanPlanningDataModel planningDataModel;
	/**
	 * A listener added twice stays in the list twice and then receives each event twice, because
	 * addDataModelListener does not check for duplicates.
	 */
	private Vector<DataModelListener> listeners = new Vector<DataModelListener>();
	/**
	 * While false, processDataModelListeners drops events outright; they are not queued for later
	 * delivery.
	 */
	private boolean processListeners = true;
	/**
	 * Covers only the model data set; the planning data model keeps its own dirty state, which
	 * save and resetDirtyFlag check separately.
	 */
	private boolean modelDirty = false;
	/**
	 * Set by callers and cleared by loadProjects once the list has been fetched again.
	 */
	private boolean reloadProjectList = false;
	//	Keep track of currently selected options in the views
	private CapitalProject currentProject = new CapitalProject(ElementItem.getPlaceHolder());
	private Year currentYear = Year.placeHolderYear;
	private Version currentVersion = Version.placeHolderVersion;
	private boolean reloadViewSelectionList = false;	//	Set to true if data is loaded and need to update the element selection list
	
	/**
	 * Wires the transaction helpers and child models to the same application. The planning model
	 * is built with this instance as its parent and registered as a source of events, so its
	 * events reach dataModelChanged.
	 */
	public CapitalPlanDataModel(Application application) {
		this.application = application;
		pipe = this.application.getMainPipe();
		ltn = new LocksTransactions(this.application);
		cpt = new CapitalPlanTransactions(this.application);
		sst = new SessionTransactions(this.application);
		fft = new FreeFormReportingTransactions(application);
		modelAdminDataModel = new ModelAdminDataModel(application);
		planningDataModel = new CapitalPlanPlanningDataModel(application, this);
		planningDataModel.addDataModelListener(this);
	}
	
	/**
	 * Null listeners are ignored here and also in removeDataModelListener.
	 */
	public void addDataModelListener(DataModelListener list) {
		if (list == null) return;
		listeners.addElement(list);
	}

	public void removeDataModelListener(DataModelListener list) {
		if (list == null) return;
		listeners.removeElement(list);
	}
	
	/**
	 * Builds a separate ActionEvent with id 0 for each listener. The source is either this model
	 * or the project, year or version that changed.
	 */
	private void processDataModelListeners(Object source, String action) {
		if (!isProcessListeners()) return;

		//	Every listener receives every event
		for(DataModelListener list : listeners) {
			ActionEvent e = new ActionEvent(source, 0, action);
			list.dataModelChanged(e);
		}
	}
	
	public boolean isProcessListeners() {
		return processListeners;
	}

	public void setProcessListeners(boolean processListeners) {
		this.processListeners = processListeners;
	}

	public Application getApplication() {return application;}

	/**
	 * Reloads everything from the server and then resets the selections. The project element is
	 * bound to its items and unlocked, and the capital filters are installed. After that the first
	 * project, the current year and the first allowed version are chosen.
	 */
	public void loadModelSet() {
		modelDataSet = cpt.loadModel(pipe);
		modelAdminDataModel.loadElements();

		// Binds the loaded project items to the project element that the mapping resolves from the
		// loaded classes.
		modelAdminDataModel.setElementForItems(modelDataSet.getMapping().getProjectElement(modelDataSet.getClasses()));
		modelAdminDataModel.unlockElements();
		// A freshly loaded set matches the server, so no model changes are pending.
		modelDirty = false;

		installCapitalFilters();
		
		//	Set default project
		if (modelDataSet.getCapitalProjects().getElement().getElementItems().size() > 0)
			setCurrentProject((CapitalProject)modelDataSet.getCapitalProjects().getElement().getElementItems().elementAt(0));
		else
			setCurrentProject(new CapitalProject(ElementItem.getPlaceHolder()));

		if (modelDataSet.getYears().size() > 0)
			setCurrentYear(Year.getCurrentYear(modelDataSet.getYears()));
		else
			setCurrentYear(Year.placeHolderYear);
		
		// When the mapping does not allow all versions, CapitalVersionFilter narrows the list and
		// the first allowed version becomes current.
		List<Version> versions = getModelDataSet().getVersions();
		if (!getModelDataSet().getMapping().isAllVersions()) {
			CapitalVersionFilter filter = new CapitalVersionFilter(getModelDataSet().getMapping());
			versions = filter.getVersionList();
		}
		if (versions.size() > 0)
			setCurrentVersion(versions.get(0));
		else
			setCurrentVersion(Version.placeHolderVersion);		
	}
	
	public void installCapitalFilters() {
		getPlanningDataModel().installFilters();
	}
	
	/**
	 * The planning model is saved on every call, even when the model data set itself has nothing
	 * to send.
	 */
	public void save() {
		getPlanningDataModel().save();
		
		if(!modelDirty) return;
		
		// Sends the whole update set built from the model data set in one server call, then clears
		// every change marker so the set reads as unchanged.
		cpt.updateModel(pipe, getModelDataSet().createUpdateSet());
		modelDirty = false;
		
		getModelDataSet().getMapping().setChanged(false);
		getModelDataSet().getUsers().setChanged(false);
		getModelDataSet().getDescriptionTemplates().setChanged(false);
		getModelDataSet().getPriorities().setChanged(false);
		getModelDataSet().getAttributes().setChanged(false);
		getModelDataSet().getCapitalProjects().setChanged(false);
		getModelDataSet().getChart().setChanged(false);
		getModelDataSet().getRollover().setChanged(false);
		for(CapitalPlanUser cpUser : getModelDataSet().getUsers().getCapitalPlanUsers()) {
			cpUser.setChanged(false);
		}
		for(DescriptionTemplate template : getModelDataSet().getDescriptionTemplates().getTemplates())
			template.setChanged(false);
		getModelDataSet().getDescriptionTemplates().getTemplateDeletes().clear();
		// Only projects flagged as changed are cleared and re-attached to the shared capital
		// projects element.
		for(ElementItem project : getModelDataSet().getCapitalProjects().getElement().getElementItems()) {
			if(!project.isChanged()) continue;
			
			project.setChanged(false);
			project.setElement(getModelDataSet().getCapitalProjects().getElement());
		}
		//	Remove any deletions from the container once they have been sent to the server
		getModelDataSet().getCapitalProjects().getElement().getDeletedElementItems().removeAllElements();
		
		// Archive changes are cleared after the update is sent, just as the project deletions are.
		getModelDataSet().getArchiveChanges().clear();
		
		// Listeners get "save" only after all flags are cleared, so they observe a clean model.
		processDataModelListeners(this, "save");
	}
	
	/**
	 * Clears the dirty flag of the data model if neither the planning model 
	 * nor any part of the model data set has changes to save.
	 */
	public void resetDirtyFlag() {
		// Checks the planning model and then each data set section in a fixed order. The first
		// section with changes sends "dirty" and returns, leaving modelDirty as it was.
		if(getPlanningDataModel().isDirty()) {
			processDataModelListeners(this, "dirty");
			return;
		}
		
		if(getModelDataSet().getMapping().isChanged()) {
			processDataModelListeners(this, "dirty");
			return;
		}
		if(getModelDataSet().getUsers().isChanged()) {
			processDataModelListeners(this, "dirty");
			return;
		}
		if(getModelDataSet().getDescriptionTemplates().isChanged()) {
			processDataModelListeners(this, "dirty");
			return;
		}
		if(getModelDataSet().getPriorities().isChanged()) {
			processDataModelListeners(this, "dirty");
			return;
		}
		if(getModelDataSet().getAttributes().isChanged()) {
			processDataModelListeners(this, "dirty");
			return;
		}
		if(getModelDataSet().getCapitalProjects().isChanged()) {
			processDataModelListeners(this, "dirty");
			return;
		}
		if(getModelDataSet().getChart().isChanged()) {
			processDataModelListeners(this, "dirty");
			return;
		}

		// Reached only when nothing has changed. Listeners then get "save", the same event a real
		// save sends.
		modelDirty = false;
		processDataModelListeners(this, "save");
	}
	
	/**
	 * Sets the flag and tells listeners at once; resetDirtyFlag is the call that can clear it
	 * again without saving.
	 */
	public void setDirty() {
		modelDirty = true;
		processDataModelListeners(this, "dirty");
	}
	
	public boolean isModelDirty() {
		return modelDirty;

	}
	
	
	/**
	 * The role comes from the plan user type of the current user in the loaded users section.
	 */
	public int getCapitalPlanRole() {
		return getModelDataSet().getUsers().getCurrentUser().getPlanUserType();
	}
	
	public boolean canInitializeCapitalPlan() {
		return getModelDataSet().canInitializeCapitalPlan();
	}
	
	public CapitalProjectUISetupParams getProjectUIParams(AddIn addIn, CapitalProjectUISetupParams params) {
		return cpt.getProjectUIParams(pipe, addIn, params);
	}
	
	public ElementItem getProjectElementItem(AddIn addIn, CapitalProjectGenParams params) {
		return cpt.getProjectElementItem(pipe, addIn, params);
	}
	
	/**
	 * releaseLock ignores null, so the first call with no tracked lock is harmless.
	 * createLock(null) releases the tracked lock and takes no new one.
	 */
	public void createLock(Lockable lockable) {
		//	Release any previous lock - there can be only one lock!
		releaseLock(currentComponentLock, true);
		
		if(lockable == null) return;
		
		ltn.createLock(pipe, lockable);
		currentComponentLock = lockable;
	}
	
	/**
	 * Clears the tracked lock whichever lockable is passed, even if it differs from
	 * currentComponentLock.
	 */
	public void releaseLock(Lockable lockable, boolean honorSessionAlways) {
		if(lockable == null) return;
		
		ltn.releaseLock(pipe, lockable, honorSessionAlways);
		currentComponentLock = null;
	}
	
	/**
	 * The tracked lock becomes lockableToCreate even when that is null, for example when only a
	 * release was requested.
	 */
	public void createAndReleaseLock(Lockable lockableToRelease, Lockable lockableToCreate) {
		if(lockableToRelease == null && lockableToCreate == null) return;
		
		ltn.createAndReleaseLock(pipe, lockableToRelease, lockableToCreate);
		
		currentComponentLock = lockableToCreate;
	}
	
	/**
	 * True only when the argument equals the tracked lock and the application confirms that this
	 * session holds it.
	 */
	public boolean isComponentLockedByMe(Lockable lockable) {
		if(currentComponentLock == null || lockable == null) return false;
		if(!currentComponentLock.equals(lockable)) return false;
		
		return CommonUtilitiesClient.isObjectLockedByThisSession(application, currentComponentLock);
	}

	/**
	 * Returns an empty new User, never null, when there is no tracked lock, no holder, or the
	 * argument is a different lockable.
	 */
	public User whoHasComponentLocked(Lockable lockable) {
		if(currentComponentLock == null || lockable == null 
				|| currentComponentLock.whoHasLock() == null) return new User();
		if(!currentComponentLock.equals(lockable)) return new User();

		return currentComponentLock.whoHasLock().getUser();
	}
	
	/**
	 * Fetches the project list into the mapping's project element and installs that element as the
	 * capital projects container. The first project, or a placeholder when none exist, becomes
	 * current.
	 */
	public void loadProjects() {
		getApplication().setCursorWait();
		getApplication().setMessageBarMessage("Loading project list...");

		Element projectElement = getModelDataSet().getMapping().getProjectElement(getModelDataSet().getClasses());
		cpt.getProjects(pipe, projectElement);
		getModelDataSet().getCapitalProjects().setElement(projectElement);
		modelAdminDataModel.setElementForItems(projectElement);

		setReloadProjectList(false);
		if (modelDataSet.getCapitalProjects().getElement().getElementItems().size() > 0)
			setCurrentProject((CapitalProject)modelDataSet.getCapitalProjects().getElement().getElementItems().elementAt(0));
		else
			setCurrentProject(new CapitalProject(ElementItem.getPlaceHolder()));
		
		getApplication().setCursorDefault();
		getApplication().setMessageBarMessage(" ");		
	}
	
	/**
	 * Returns early for a blank project id or for info that is already loaded. The workflow flag
	 * and context are set before the fetch, and the loaded flag after it, so a later call skips
	 * the server.
	 */
	public void loadProjectInfo(CapitalProject project) {
	
		if(project.getElementItem().trim().length() == 0) return;
//		Check if project info already loaded
		if(project.getCapitalProjectInfo().isInfoLoaded()) return;

		getApplication().setCursorWait();
		getApplication().setMessageBarMessage("Loading project info...");
		
		//	Set the workflow context to use
		Mapping mapping = getModelDataSet().getMapping();
		project.getCapitalProjectInfo().setWorkflow(mapping.isLockComponentsForWorkflowContext());
		project.getCapitalProjectInfo().setWorkflowContext(mapping.getWorkflowContext(getModelDataSet().getClasses(), getModelDataSet().getWorkflowContexts()));
		
		cpt.getProjectInfo(pipe, project);
		project.getCapitalProjectInfo().setInfoLoaded(true);
		
		getApplication().setCursorDefault();
		getApplication().setMessageBarMessage(" ");		
	}
	
	/**
	 * Marks the info of every capital project as not loaded, so the next loadProjectInfo call for
	 * each one fetches it again.
	 */
	public void resetProjectInfo() {
		for(ElementItem item : modelDataSet.getCapitalProjects().getElement().getElementItems()) {
			if(item instanceof CapitalProject) {
				((CapitalProject)item).getCapitalProjectInfo().setInfoLoaded(false);
			}
		}
	}
	
	/**
	 * Loads the relationships on a stripped clone bound to the project element. It then copies the
	 * item and tree relationships, user and role security and the loaded flags back onto the
	 * stored project.
	 */
	public void loadProjectRelationshipInfo(CapitalProject project) {
	
		if(project.getElementItem().trim().length() == 0) return;
//		Check if relationship info already loaded
		if(project.isRelationshipInfoLoaded()) return;

		getApplication().setCursorWait();
		getApplication().setMessageBarMessage("Loading relationship info...");
		ElementItem ce = project.cloneStripped();
		ce.setRelationshipInfoLoaded(project.isRelationshipInfoLoaded());
		ce.setElement(getProjectElement());
		getModelAdminDataModel().loadRelationshipInfo(ce);
		project.setElementItemRelationships(ce.getElementItemRelationships());
		project.setElementTreeRelationships(ce.getElementTreeRelationships());
		project.setUserSecurity(ce.getUserSecurity());
		project.setRoleSecurity(ce.getRoleSecurity());
		project.setRelationshipInfoLoaded(ce.isRelationshipInfoLoaded());
		project.getElement().setRelationshipInfoLoaded(ce.getElement().isRelationshipInfoLoaded());
		getApplication().setCursorDefault();
		getApplication().setMessageBarMessage(" ");		
	}	
	
	/**
	 * Loads cell data for the current project only, using the current version and year and the
	 * capital class.
	 */
	public void loadProjectCellData() {

		if(getCurrentProject() == null || getCurrentVersion() == null || getCurrentYear() == null) return;
		getApplication().setCursorWait();
		getApplication().setMessageBarMessage("Loading project cell data...");
		
		// Unsaved planning changes are saved first; save also sends any pending model data set
		// changes.
		if(getPlanningDataModel().isDirty()) save();
		
		Vector<ElementItem> elementItems = new Vector<ElementItem>();
		// A stripped clone is sent rather than the stored project, wrapped as a one-item list for
		// the planning model's loader.
		elementItems.add(getCurrentProject().cloneStripped());
		
		CellData cellData = getPlanningDataModel().loadCellData(getCurrentVersion(),
				getCapitalClass(), getCurrentYear(), elementItems);
		getCurrentProject().getCapitalProjectInfo().setProjectCellData(cellData);

		getApplication().setCursorDefault();
		getApplication().setMessageBarMessage(" ");
		
	}
	
	/**
	 * Saves everything first, so the reporting data fetched from the server includes local edits.
	 */
	public Element getReportingData(CapitalProjectReportInfoLoadParams params) {
		
		getApplication().setCursorWait();
		getApplication().setMessageBarMessage("Loading project reporting data...");
		
//		Save all data before loading the reporting data
		save();
		
		Element element = cpt.getProjectReportingInfo(pipe, params);
		
		getApplication().setCursorDefault();
		getApplication().setMessageBarMessage(" ");

		return element;
	}
	
	/**
	 * Saves, then has the server copy the project inside the capital projects element. The
	 * target's info and relationship flags are reset so both reload on next use. The source
	 * description is cloned onto the target locally.
	 */
	public void copyProject(CapitalProject source, CapitalProject target, boolean allVersions, 
			boolean allYears, Version version, Year year) {

		save();
		Element element = getModelDataSet().getCapitalProjects().getElement();
		cpt.copyProject(pipe, element, source, target, allVersions, allYears, false, version, year);
		
		target.getCapitalProjectInfo().setInfoLoaded(false);
		target.setRelationshipInfoLoaded(false);
//		Set a clone of the source project description on the target
		target.getCapitalProjectInfo().setProjectDescriptionInfo(source.getCapitalProjectInfo().getProjectDescriptionInfo().clone());
	}
	
	/**
	 * Decides whether a cell is read-only because of project attributes. It returns false when
	 * attribute locking is off or the key has no non-blank project segment. Operating impact rows
	 * follow the details lock, capital class rows follow per-column locks, and every other class
	 * is never locked.
	 */
	public boolean isCellLocked(CellKey cellKey, int classColumnNo) {
		if(cellKey == null) return false;
		if(!getModelDataSet().getAttributes().isLockingAttributes()) return false;
		
		ElementItem elementItem = cellKey.getSegmentItem(getProjectElement());
		if(elementItem == null) return false;
		if(elementItem.getElementItem().trim().length() == 0) return false;
		// Resolves the key's project to the stored instance, either the current one or one from
		// the lists, so its loaded attributes and relationships are used.
		CapitalProject capitalProject = new CapitalProject(elementItem);
		if(getCurrentProject().equals(capitalProject))
			capitalProject = getCurrentProject();
		else
			capitalProject = getProject(capitalProject);
			
//		Check if row belongs to operating impact class
		if(cellKey.getClassOutline().equals(getOperatingImpactClass())) {
			if(isProjectDetailsLockedByAttribute(capitalProject)) return true;
			return false;
		}
		
//		Check if attribute locks the cell column
		if(!cellKey.getClassOutline().equals(getCapitalClass())) return false;
		// Example: a type 5 attribute with lock value true, lock columns at physical numbers 3 and
		// 4, and a project answer of yes. This locks column 4 but not column 2. Only types 0 and 5
		// are handled; other types never lock.
		for(ProjectAttribute projectAttribute : capitalProject.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes()) {
			Attribute attribute = projectAttribute.getAttribute();
			if(attribute.isLockingEnabled() && !attribute.getLockColumns().isEmpty()) {
				
				switch (attribute.getType()) {
				case 0:
					ElementItem lockingElementItem = attribute.getLockElementItem();
					// Type 0 locks when the project's relationships contain the attribute's lock
					// element item.
					int i = capitalProject.getElementItemRelationships().indexOf(lockingElementItem);
					if(i >= 0) {
						for(ClassColumn cc : attribute.getLockColumns()) {
							if(cc.getPhysicalColNo() == classColumnNo) return true;
						}
					}
					break;

				case 5:
					boolean lockingValue = attribute.isLockBoolean();
					boolean projectValue = projectAttribute.isYesNo();
					if(lockingValue == projectValue) {
						for(ClassColumn cc : attribute.getLockColumns()) {
							if(cc.getPhysicalColNo() == classColumnNo) return true;
						}
					}
					break;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Applies the details-lock check to the current project.
	 */
	public boolean isProjectDetailsLockedByAttribute() {

		return isProjectDetailsLockedByAttribute(getCurrentProject()); 
	}
		
	/**
	 * Like isCellLocked, it only handles types 0 and 5 with the same matching rules. It differs in
	 * using attributes that have isLockDetails set instead of lock columns, and in reading the
	 * project's attributes through getAttributes with the model's attribute list.
	 */
	public boolean isProjectDetailsLockedByAttribute(CapitalProject capitalProject) {

		if(capitalProject == null) return false;
		if(!getModelDataSet().getAttributes().isLockingAttributes()) return false;
		
//		Check if attribute locks the details
		for(ProjectAttribute projectAttribute : capitalProject.getCapitalProjectInfo().getProjectAttributes().getAttributes(getModelDataSet().getAttributes().getAttributes())) {
			Attribute attribute = projectAttribute.getAttribute();
			if(attribute.isLockingEnabled() && attribute.isLockDetails()) {
				
				switch (attribute.getType()) {
				case 0:
					ElementItem lockingElementItem = attribute.getLockElementItem();
					int i = capitalProject.getElementItemRelationships().indexOf(lockingElementItem); 
					if(i >= 0) return true;
					break;

				case 5:
					boolean lockingValue = attribute.isLockBoolean();
					boolean projectValue = projectAttribute.isYesNo();
					if(lockingValue == projectValue) return true;
					break;
				}
			}
		}
		
		return false;
		
	}

	public ModelDataSet getModelDataSet() {
		return modelDataSet;
	}
	
	public ModelAdminDataModel getModelAdminDataModel() {
		return modelAdminDataModel;
	}
	
	public CapitalPlanPlanningDataModel getPlanningDataModel() {
		return planningDataModel;
	}

	/**
	 * Returns the stored selection only while an equal project is still in the viewable list.
	 * Otherwise it returns the first listed project, or a new placeholder on each call when the
	 * list is empty.
	 */
	public CapitalProject getCurrentProject() {
		int i = getModelDataSet().getCapitalProjects().getElement().getElementItems().indexOf(currentProject);
		if(i>=0) return currentProject;
		
		if (getModelDataSet().getCapitalProjects().getElement().getElementItems().size() > 0)
			return (CapitalProject)getModelDataSet().getCapitalProjects().getElement().getElementItems().elementAt(0);
		else
			return new CapitalProject(ElementItem.getPlaceHolder());
	
	}
	public void setCurrentProject(CapitalProject currentProject) {
		setCurrentProject(currentProject, true);
	}

	/**
	 * "prior-project" carries the old selection and "current-project" carries the selection
	 * afterwards. When the argument is not in the viewable list the field stays unchanged, but
	 * both events still fire.
	 */
	public void setCurrentProject(CapitalProject currentProject, boolean notify) {
		if(notify) processDataModelListeners(this.currentProject, "prior-project");

		int i = getModelDataSet().getCapitalProjects().getElement().getElementItems().indexOf(currentProject);
		if(i>=0) this.currentProject = (CapitalProject)getModelDataSet().getCapitalProjects().getElement().getElementItems().elementAt(i);
		if(notify) processDataModelListeners(this.currentProject, "current-project");
	}
	
	/**
	 * Searches the viewable items, then the non-viewable ones, and returns the stored instance.
	 * When neither list holds an equal project it returns the argument itself.
	 */
	public CapitalProject getProject(CapitalProject project) {
		
		int i = getModelDataSet().getCapitalProjects().getElement().getElementItems().indexOf(project);
		if (i >= 0) return (CapitalProject)getModelDataSet().getCapitalProjects().getElement().getElementItems().elementAt(i);
		
		i = getModelDataSet().getCapitalProjects().getElement().getNonViewableElementItems().indexOf(project);
		if (i >= 0) return (CapitalProject)getModelDataSet().getCapitalProjects().getElement().getNonViewableElementItems().elementAt(i);
		
		return project;
	}

	/**
	 * Both the mapping flag and a non-blank add-in id are required; isServerAddInForProject
	 * applies the same rule to the server add-in.
	 */
	public boolean isUIAddInForProject() {
//		Check the capital project UI add-in
		if(!getModelDataSet().getMapping().isAddInForUI()) return false;
		AddIn addin = getModelDataSet().getMapping().getAddInUI(getModelDataSet().getAddInsUI());
		if(addin.getAddInId().trim().length() == 0) return false;

		return true;
	}
	
	public boolean isServerAddInForProject() {
//		Check the capital project server add-in
		if(!getModelDataSet().getMapping().isAddInForServer()) return false;
		AddIn addin = getModelDataSet().getMapping().getAddInServer(getModelDataSet().getAddInsServer());
		if(addin.getAddInId().trim().length() == 0) return false;

		return true;
	}
	
	public Year getCurrentYear() {
		return currentYear;
	}

	/**
	 * Both events use the new year as their source, and the year is stored without checking it
	 * against the loaded years.
	 */
	public void setCurrentYear(Year currentYear) {
		processDataModelListeners(currentYear, "prior-year");
		this.currentYear = currentYear;
		processDataModelListeners(currentYear, "current-year");
	}
	
	public Version getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * Swaps in the equal instance from the loaded versions when one exists, but the event's source
	 * is still the argument passed in.
	 */
	public void setCurrentVersion(Version currentVersion) {
		this.currentVersion = currentVersion;
		int i = modelDataSet.getVersions().indexOf(currentVersion);
		if(i>=0) this.currentVersion = modelDataSet.getVersions().get(i);
		processDataModelListeners(currentVersion, "current-version");		
	}

	public boolean isReloadProjectList() {
		return reloadProjectList;
	}

	public void setReloadProjectList(boolean reloadProjectList) {
		this.reloadProjectList = reloadProjectList;
	}
	
	/**
	 *	Determines if the current project's data can be edited.
	 */
	public boolean canEditDataCurrentProject() {
		return canEditProjectData(getCurrentProject());
	}
	
	/**
	 * 	Determines if the project data can be edited
	 *	based on the workflow status and project security.
	 */
	public boolean canEditProjectData(CapitalProject project) {
		// The project must have a non-blank id and a security access with a context security level
		// for context 4 above 2. It is also editable only when workflow locking is off or not all
		// of its keys are locked for workflow.
		return project != null
			&& project.getElementItem().trim().length() > 0 
			&& project.getSecurityAccess() != null
			&& project.getSecurityAccess().getContextSecLevel(4) > 2
			&& (!getMapping().isLockComponentsForWorkflowContext()
					|| !project.getCapitalProjectInfo().isAllKeysLockedForWorkflow());
		
	}

	public ClassOutline getCapitalClass() {
		return getModelDataSet().getMapping().getTargetClass(getModelDataSet().getClasses());
	}
	
	public ClassOutline getOperatingImpactClass() {
		return getModelDataSet().getMapping().getOperatingImpactClass(getModelDataSet().getClasses());
	}
	
	public Element getProjectElement() {
		return getModelDataSet().getMapping().getProjectElement(getModelDataSet().getClasses());
	}
	
	public Element getCategoryElement() {
		return getModelDataSet().getCategoryElement();
	}
	
	/**
	 * The four checks below are independent, so one event can trigger more than one of them.
	 */
	public void dataModelChanged(ActionEvent e) {
		
		String action = e.getActionCommand();
		Object source = e.getSource();
		
//		Capture current project, version and year from the grid if one of the capital projects on the view were selected
		if(action.equals("cellkeyselected") && source instanceof CellKey) {
			CellKey cellKey = (CellKey)source;
			
			ElementItem elementItem = cellKey.getSegmentItem(getProjectElement());
			Year year = cellKey.getYear();
			Version version = cellKey.getVersion();
			
			// Selection changes only when the key has a project segment, and each setter runs only
			// for a value that differs, which avoids redundant events.
			if(elementItem != null) {
				CapitalProject project = new CapitalProject(elementItem);
				if(!project.equals(getCurrentProject())) setCurrentProject(project);
				if(!year.equals(getCurrentYear())) setCurrentYear(year);
				if(!version.equals(getCurrentVersion())) setCurrentVersion(cellKey.getVersion());
			}
		}
		
//      Reset project info after a workflow submit if components are locked for the workflow context
		if(action.equals("submit-workflow") && getModelDataSet().getMapping().isLockComponentsForWorkflowContext()) {
			resetProjectInfo();
		}
		
		if(action.equals("loaddata") && source instanceof VersionClassYear) {
			//	Set the workflow status for the loaded operating impact data, 
			//	is fine to do for other classes because this method exits for an invalid class outline parameter.
			setWorkflowForOperatingImpact((VersionClassYear)source);
		}
		
//		Reset project info if a completed add-in routine requests it
		if(action.equals("processcomplete") && source instanceof AddInRoutine) {
			AddInRoutine r = (AddInRoutine)source;
			if(r.isResetProjectInfo()) {
				resetProjectInfo();
			}
		}
		
	}

	public Mapping getMapping() {
		return getModelDataSet().getMapping();
	}

	/**
	 * Returns early unless the loaded data is for the operating impact class, workflow locking is
	 * on with a real context, and the data matches that context's version and year.
	 */
	private void setWorkflowForOperatingImpact(VersionClassYear vcy) {
		if(!getMapping().getOperatingImpactClass(getModelDataSet().getClasses()).equals(vcy.getClassOutline())) return;
		WorkflowContext context = getMapping().getWorkflowContext(getModelDataSet().getClasses(), getModelDataSet().getWorkflowContexts()); 
		if(!getMapping().isLockComponentsForWorkflowContext() 
				|| context.equals(WorkflowContext.placeholderWorkflowContext)) return;
		
		if(!context.getVersion().equals(vcy.getVersion()) || !context.getYear().equals(vcy.getYear())) return;
		
		CellData cellData = getPlanningDataModel().getData(vcy.getVersion()).getCellData();
		if(cellData == null) return;
		
		Element projectElement = getProjectElement();
		// Collects the distinct project items found in the loaded cell keys, in first-seen order.
		List<ElementItem> projects = new ArrayList<ElementItem>();
		for(CellKey cellKey : cellData.getCellKeysList()) {
			ElementItem item = cellKey.getSegmentItem(projectElement);
			if(item == null) continue;

			if(projects.contains(item))
				continue;
			else 
				projects.add(item);
		}
		
		for(ElementItem item : projects) {
			CapitalProject capitalProject = getProject(new CapitalProject(item));
			// May call the server for projects whose info is not loaded yet, before their lock
			// state is read.
			loadProjectInfo(capitalProject);
			
			boolean isLocked = capitalProject.getCapitalProjectInfo().isAllKeysLockedForWorkflow();
			if(!isLocked) continue;
			
			// One routing object is shared by every cell key of the same locked project.
			WorkflowRouting routing = new WorkflowRouting(getApplication().getLocalName("Capital Project locked"));
			for(CellKey cellKey : cellData.getCellKeysList()) {
				ElementItem kitem = cellKey.getSegmentItem(projectElement);
				if(kitem == null) continue;
				if(kitem.equals(capitalProject)) {
					// Marks each key of a fully locked project as under workflow and blocks
					// workflow updates on it.
					cellKey.setWorkflow(true);
					cellKey.setAllowWorkflowUpdate(false);
					cellKey.setWorkflowRouting(routing);
				}
			}
			
		}
		
	}

	/**
	 * Asks the server to drop the "capital" cache context, then sends "releasecache" to listeners.
	 */
	public void releaseCache() {
		sst.releaseCache(pipe, getCacheContexts());
		processDataModelListeners(this, "releasecache");
	}
	
	public Object[] getCacheContexts() {
		Object[] contexts = new Object[1];
		contexts[0] = "capital";
		return contexts;
	}
	
	/**
	 * The cache is released before the planning model's own exit runs.
	 */
	public void exit() {
		releaseCache();

		planningDataModel.exit();
	}

	/**
	 * Returns the report whose id is "CapitalProjectDetails", or null when the loaded reports have
	 * none.
	 */
	public FreeFormReport getCapitalDetailReport() {
		
		for(FreeFormReport report : getModelDataSet().getReports()) {
			if (report.getId().equals("CapitalProjectDetails")) return report;
		}
		
		return null;
	}
	
	/**
	 * Shows a wait cursor and a message while the server runs the report, then resets both before
	 * returning the result.
	 */
	public JasperPrint executeReport(FreeFormReport report) {
		
		application.setCursorWait();
		application.setMessageBarMessage(application.getLocalName("Executing report") + " " + report.getDescription() + "...");
		
		JasperPrint printer = fft.executeReport(pipe, report);
		
		application.setCursorDefault();
		application.setMessageBarMessage(" ");
		return printer;
	}	

	public byte[] getReportAsExcel(JasperPrint print) {
		
		application.setCursorWait();
		application.setMessageBarMessage(application.getLocalName("Converting report") + " " + "..." );
		
		byte[] b = fft.getReportAsExcel(pipe, print);
		
		application.setCursorDefault();
		application.setMessageBarMessage(" ");
		
		return b;
	}
	
	public List<FreeFormReport> getReports() {
		return getModelDataSet().getReports();
	}

	/**
	 * Asks the server which projects are finalized for the given version, capital class and year.
	 * Each project's final flag is then set to true or false, so results from an earlier call are
	 * overwritten.
	 */
	public void updateWorkflowFinalStatus(Version version, Year year) {
		
		application.setCursorWait();
		application.setMessageBarMessage("Updating workflow status...");
		
		WorkflowContext context = new WorkflowContext(version, modelDataSet.getCapitalClass(), year);
		context.setElement(modelDataSet.getProjectElement());
		List<ElementItem> finalItems = cpt.getWorkflowFinalizedProjects(pipe, context);
		ElementItem.NaturalSort natSort = new ElementItem.NaturalSort();
		// Sorting with the same comparator used in the binarySearch below is required for that
		// search to give correct results.
		Collections.sort(finalItems, natSort);

		for (CapitalProject capitalProject : modelDataSet.getCapitalProjects().getAllProjects()) {
			boolean wffinal = Collections.binarySearch(finalItems, capitalProject, natSort) >= 0;
			capitalProject.getCapitalProjectInfo().setAllKeysFinalForWorkflow(wffinal);
		}
		
		application.setCursorDefault();
		application.setMessageBarMessage(" ");
	}

	/**
	 * Saves first, then runs the rollover on the server and returns its messages. A fund manager
	 * rollover refreshes the cell links, and a plan rollover marks every project's relationships
	 * for reloading.
	 */
	public String executeRollover(JComponent button) {

		application.setCursorWait(button);
		application.setMessageBarMessage("Saving data model...");
		save();
		
		application.setMessageBarMessage("Executing rollover...");
		String messages = cpt.executeRollover(pipe);
		
//		Update links in fund manager if rolled over at that step
		if(modelDataSet.getRollover().isRolloverFundManager()) {
			application.setMessageBarMessage("Refreshing links...");
			// Loads a whole model set only to take its cell links. The existing list is cleared
			// and refilled in place, so holders of that list see the new links.
			List<CellLink> links = cpt.loadModel(pipe).getMapping().getCellLinks();
			modelDataSet.getMapping().getCellLinks().clear();
			modelDataSet.getMapping().getCellLinks().addAll(links);
		}
//		Flag plan elements if rolled over to force refresh with call to the server in the future
		if(modelDataSet.getRollover().isRolloverPlan()) {
			for(CapitalProject project : modelDataSet.getCapitalProjects().getAllProjects()) {
				project.setRelationshipInfoLoaded(false);			//	Need to refresh attributes
			}
		}
		
		application.setCursorDefault(button);
		application.setMessageBarMessage(" ");		
		return messages;
	}

	public boolean isReloadViewSelectionList() {
		return reloadViewSelectionList;
	}

	public void setReloadViewSelectionList(boolean reloadViewSelectionList) {
		this.reloadViewSelectionList = reloadViewSelectionList;
	}
	
	public void updateViewSelectionLists() {
		getPlanningDataModel().updateViewSelectionLists(getProjectElement());
	}
	
	public void resetSelectionLists(Element element) {
		getPlanningDataModel().resetSelectionLists(element);
	}

	public String getProjectsTitle(boolean isSingle) {
		return getProjectsTitle(isSingle, false);
	}
	
	/**
	 * Returns "Project" or "Projects", passed through the application's local names only when
	 * localized is true.
	 */
	public String getProjectsTitle(boolean isSingle, boolean localized) {
		String title = (isSingle ? "Project" : "Projects");
		if(!localized) return title;
		
		return getApplication().getLocalName(title);
	}
	
	public String getModuleName(boolean localized) {
		return localized ? getApplication().getLocalName("Capital Plan") : "Capital Plan";
	}
	
	public ImageIcon getProjectsImage() {
		return getApplication().getImage(UIConstants.PROJECT_SMALL);
	}
	
	public String renumberProject(CapitalProject source, String targetString) {
		save();
		return cpt.renumberProject(pipe, source, targetString);
	}
	
	public int getElementType() {
		return 1;
	}
	
	public ClassOutline getFundManagerClass() {
		return getMapping().getFundManagerClass(getModelDataSet().getClasses());
	}
	
	public Element getFundManagerLineElement() {
		return getMapping().getFundMangerLineElement(getModelDataSet().getClasses());
	}

	public ElementItem getFundManagerProjectsLine() {
		return getMapping().getFundManagerProjectsLine(getModelDataSet().getClasses());
	}
	
	public ElementItem getFundManagerDefaultProject() {
		return getMapping().getDefaultProject(getModelDataSet().getClasses());
	}
	
	/**
	 * Makes sure the fund manager line element has its items loaded before returning them.
	 */
	public Vector<ElementItem> getFundManagerLineElementItems() {
		Element lineElement = getFundManagerLineElement();
		loadElementItems(lineElement);
		
		return lineElement.getElementItems();
	}
	
	/**
	 * Skips elements whose items are already loaded; otherwise it shows a wait cursor while the
	 * model admin model loads them.
	 */
	public void loadElementItems(Element element) {
		if(element.isItemsLoaded()) return;

		getApplication().setCursorWait();
		getApplication().setMessageBarMessage(getApplication().getLocalName("Loading items for element " + element.getElementId() + "..."));
		
		getModelAdminDataModel().loadElementItems(element, false, 4);
		
		getApplication().setMessageBarMessage("");
		getApplication().setCursorDefault();
	}

	/**
	 * Loads the category element's items on demand, then keeps only those that the data set
	 * reports as financing funds.
	 */
	public Vector<ElementItem> getFundElementItems() {
		Element categoryElement = getCategoryElement();
		if(!categoryElement.isItemsLoaded())
			loadElementItems(categoryElement);
		
		//	Only financing funds should display
		return getModelDataSet().getFinancingFundElementItems(categoryElement.getElementItems());
	}

	/**
	 * Delegates to the server to get the value linked by the cell link for the selected version
	 * and year.
	 */
	public double getCellLinkValue(CellLink cellLink, Version selectionVersion, Year selectionYear) {
		return cpt.getCellLinkValue(pipe, cellLink, selectionVersion, selectionYear);
	}
}
