/*
 * Client-side model for salary planning that loads a ModelDataSet from the server through
 * SalaryPlanTransactions over the application's main pipe and lets screens read and edit its
 * collections. Each editable section has a dirty flag set through its setter; save sends only the
 * sections whose flag is set, then clears every flag. LocksTransactions creates and releases
 * server locks on employees, positions and employee position steps, and loadModel unlocks
 * everything before clearing. Access levels combine a system-admin setting, per-version-year user
 * access, department access and the year and version lock flags. The report list and the employee
 * position step load are cached, and saves, operations and year or version changes invalidate
 * them.
 */
package com.zalvorio.Client.Modules.Salary;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.SalaryPlanTransactions.SalaryPlanTransactions;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.DepartmentUserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.ElementMapping;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.GeneralDepartment;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.Organization;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.RangeInfo;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.UserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYearEntry;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Registered as a YearVersionListener so that a change of year or version drops the cached report
 * list and forces the next employee position step load to go to the server.
 */
public class SalaryPlanDataModel implements YearVersionListener {

	private Application					application;
	/**
	 * Main pipe taken once from the application and passed to every transaction call in this
	 * class.
	 */
	private ClientToServerPipe			pipe;
	/**
	 * Carries all salary-plan loads and updates to the server.
	 */
	private SalaryPlanTransactions 		spt;
	/**
	 * Creates and releases server-side locks on Lockable items such as employees, positions and
	 * position steps.
	 */
	private LocksTransactions			ltn;

	/**
	 * Section dirty flags: each is changed only through its setter or inside the save methods,
	 * read by save and isAnyComponentDirty, and reset together by resetDirtyFlag after a full save
	 * or a model load.
	 */
	private boolean						isOrganizationDirty = false;
	private boolean						isUsersDirty = false;
	private boolean						isYearsDirty = false;
	private boolean						isVersionsDirty = false;
	private boolean						isAccountsDirty = false;
	private boolean						isDepartmentsDirty = false;
	private boolean						isCompTypesDirty = false;
	private boolean						isPayCyclesDirty = false;
	private boolean						isBenefitsDirty = false;
	private boolean						isGroupsDirty = false;
   
	/**
	 * Employees removed locally but not yet sent; passed with getEmployees to updateEmployees and
	 * unlocked together with them, and cleared only when loadEmployees runs with refresh.
	 */
	private Vector<Employee>			employeeDeletes = new Vector<Employee>();
	private boolean						isEmployeeDirty = false;
   
	/**
	 * Positions removed locally; handled like employeeDeletes, cleared only by loadPositions with
	 * refresh.
	 */
	private Vector<Position>			positionDeletes = new Vector<Position>();
	private boolean						isPositionsDirty = false;
   
	/**
	 * Employees and positions for the employee-position screen, kept outside modelDataSet and
	 * filled in place by the server call in loadEmployeePositionStepsForEmpPos; the position steps
	 * of these employees are what get locked and unlocked.
	 */
	private Vector<Employee>			employeesForEmpPos = new Vector<Employee>();
	private boolean						isEmployeesForEmpPosDirty = false;
	private Vector<Position>			positionsForEmpPos = new Vector<Position>();
	/**
	 * Starts true so the first employee position step request always goes to the server; set back
	 * to true after saves, qualifying operations, model loads and year or version changes.
	 */
	private boolean						reloadEmployeePositionSteps  = true; 
	/**
	 * Parameter of the last server load of position steps, compared against the next request to
	 * decide whether the cached lists can be reused.
	 */
	private LoadEmployeePositionParameter preLoadEPSParameter;
	private boolean						isElementMappingDirty = false;
   
	/**
	 * Created once in the constructor and only updated in place afterwards, so getters keep
	 * returning collections owned by this same instance.
	 */
	private ModelDataSet				modelDataSet;
   
	/**
	 * Set to -1 on each model load and overwritten by getSelectedYearVersionAccess.
	 */
	private int							yearVersionAccessLevel;
	
	/**
	 * Spreadsheet models from the last createReport call; null until the first report is made.
	 */
	private List<SimpleSpreadsheetModel> reportModels;
	/**
	 * Cached report list for the selected year and version; null means getReportList fetches it
	 * again.
	 */
	private SPReportSchemeSet			 reportList;

	private SalaryPlanElementItem		 currentDepartment;

	/**
	 * The transaction helpers are built against the same application whose main pipe is stored
	 * here.
	 */
	public SalaryPlanDataModel(Application application) {
		this.application = application;
      
		pipe = application.getMainPipe();
		spt  = new SalaryPlanTransactions(application);
		ltn  = new LocksTransactions(application);

		modelDataSet = new ModelDataSet();
	}

	public VersionYearEntry getDefaultVersionYear() {
		return spt.getDefaultVersionYear(pipe);
	}

	/**
	 * Clears and unlocks the current model, fetches a new one for the given year, version and
	 * mapping, and merges it into modelDataSet. When the server returns null the model stays empty
	 * and only the message bar and cursor are restored.
	 */
	public void loadModel(SalaryPlanYear year, SalaryPlanVersion version, ElementMapping elementMapping) {
		resetAllData();
		application.setMessageBarMessage("Loading Data Model...");
		application.setCursorWait();
		ModelDataSet dataSet = spt.loadModel(pipe, year, version, elementMapping);
		if (dataSet == null) {
			application.setMessageBarReset();
			application.setCursorDefault();
			return;
		}
		modelDataSet.update(dataSet);
      
		// A model without an organization gets a blank one so later getOrganization callers and
		// save have an object to work with.
		if (getOrganization() == null) {
			setOrganization(new Organization("", "", "", "$")); // default currency to $.
		}
      
		// Walks the groups backward so removing index i does not shift entries not yet visited. A
		// group whose default pay cycle is not equal to any loaded pay cycle is dropped; otherwise
		// its reference is swapped for the loaded instance, so edits to that pay cycle are seen
		// through the group. Example: groups [A, B] with B's cycle missing removes B at i=1, then
		// relinks A at i=0.
		for (int i = getGroups().size() - 1; i >= 0; i--) {
			int index = getPayCycles().indexOf(getGroups().get(i).getDefaultPayCycle());
			if (index < 0) {
				getGroups().remove(i);
			} else {
				getGroups().get(i).setDefaultPayCycle(getPayCycles().get(index));
			}
		}
      
		// Marks the access level as not yet computed for the newly loaded model.
		yearVersionAccessLevel = -1;
      
		application.setMessageBarReset();
		application.setCursorDefault();
	}

	/**
	 * Locks must be released before the lists are cleared, because unlockAll reads the employee,
	 * position and position step lists to know what to unlock; clearing first would leave those
	 * server locks in place.
	 */
	private void resetAllData() {
		unlockAll();
		resetDirtyFlag();
		getUsers().clear();
		getYears().clear();
		getVersions().clear();
		getAccounts().clear();
		getDepartments().clear();
		getCompTypes().clear();
		getPayCycles().clear();
		getBenefits().clear();
		getGroups().clear();
		getEmployees().clear();
		getPositions().clear();
		getEmployeesForEmpPos().clear();
		getPositionsForEmpPos().clear();
		getElements().clear();
		// Forces the next position step request to reload, since the cached lists were just
		// cleared.
		setReloadEmployeePositionSteps(true);
	}

	private void resetDirtyFlag() {
		setOrganizationDirty(false);
		setUsersDirty(false);
		setYearsDirty(false);
		setVersionsDirty(false);
		setAccountsDirty(false);
		setDepartmentsDirty(false);
		setCompTypesDirty(false);
		setPayCyclesDirty(false);
		setBenefitsDirty(false);
		setGroupsDirty(false);
		setEmployeeDirty(false);
		setPositionsDirty(false);
		setEmployeesForEmpPosDirty(false);
		setElementMappingDirty(false);
	}

	/**
	 * True when any section flag is set; save uses it to decide whether position steps must be
	 * reloaded, and positionsForEmpPos has no flag of its own.
	 */
	public boolean isAnyComponentDirty() {
		return (  isOrganizationDirty
				|| isUsersDirty
				|| isYearsDirty
				|| isVersionsDirty
				|| isAccountsDirty
				|| isDepartmentsDirty
				|| isCompTypesDirty
				|| isPayCyclesDirty
				|| isBenefitsDirty
				|| isGroupsDirty
				|| isEmployeeDirty
				|| isPositionsDirty
				|| isEmployeesForEmpPosDirty
				|| isElementMappingDirty);
	}

	public Organization getOrganization() {
		return modelDataSet.getOrganization();
	}

	public void setOrganization(Organization organization) {
		modelDataSet.setOrganization(organization);
	}

	public boolean isOrganizationDirty() {
		return isOrganizationDirty;
	}

	public void setOrganizationDirty(boolean isOrganizationDirty) {
		this.isOrganizationDirty = isOrganizationDirty;
	}

	public Vector<SalaryPlanUser> getUsers() {
		return modelDataSet.getUsers();
	}

	public boolean isUsersDirty() {
		return isUsersDirty;
	}

	public void setUsersDirty(boolean isUsersDirty) {
		this.isUsersDirty = isUsersDirty;
	}

	public Vector<SalaryPlanYear> getYears() {
		return modelDataSet.getYears();
	}

	public boolean isYearsDirty() {
		return isYearsDirty;
	}

	public void setYearsDirty(boolean isYearsDirty) {
		this.isYearsDirty = isYearsDirty;
	}

	public Vector<SalaryPlanVersion> getVersions() {
		return modelDataSet.getVersions();
	}
   
	public boolean isVersionsDirty() {
		return isVersionsDirty;
	}
	
	public void setVersionsDirty(boolean isVersionsDirty) {
		this.isVersionsDirty = isVersionsDirty;
	}

	public Vector<SalaryPlanElementItem> getAccounts() {
		return modelDataSet.getAccounts();
	}
   
	public boolean isAccountsDirty() {
		return isAccountsDirty;
	}
   
	public void setAccountsDirty(boolean isAccountsDirty) {
		this.isAccountsDirty = isAccountsDirty;
	}

	public Vector<SalaryPlanElementItem> getDepartments() {
		return modelDataSet.getDepartments();
	}
	
	public boolean isDepartmentsDirty() {
		return isDepartmentsDirty;
	}
	
	public void setDepartmentsDirty(boolean isDepartmentsDirty) {
		this.isDepartmentsDirty = isDepartmentsDirty;
	}

	public Vector<CompensationType> getCompTypes() {
		return modelDataSet.getCompTypes();
	}

	public boolean isCompTypesDirty() {
		return isCompTypesDirty;
	}

	public void setCompTypesDirty(boolean isCompTypesDirty) {
		this.isCompTypesDirty = isCompTypesDirty;
	}

	public Vector<PayCycle> getPayCycles() {
		return modelDataSet.getPayCycles();
	}

	public boolean isPayCyclesDirty() {
		return isPayCyclesDirty;
	}
   
	public void setPayCyclesDirty(boolean isPayCyclesDirty) {
		this.isPayCyclesDirty = isPayCyclesDirty;
	}

	public Vector<Benefit> getBenefits() {
		return modelDataSet.getBenefits();
	}

	public boolean isBenefitsDirty() {
		return isBenefitsDirty;
	}
	
	public void setBenefitsDirty(boolean isBenefitsDirty) {
		this.isBenefitsDirty = isBenefitsDirty;
	}

	public Vector<Group> getGroups() {
		return modelDataSet.getGroups();
	}

	public boolean isGroupsDirty() {
		return isGroupsDirty;
	}

	public void setGroupsDirty(boolean isGroupsDirty) {
		this.isGroupsDirty = isGroupsDirty;
	}

	public Vector<Employee> getEmployees() {
		return modelDataSet.getEmployees();
	}

	public Vector<Employee> getEmployeeDeletes() {
		return employeeDeletes;
	}

	public boolean isEmployeeDirty() {
		return isEmployeeDirty;
	}

	public void setEmployeeDirty(boolean isEmployeeDirty) {
		this.isEmployeeDirty = isEmployeeDirty;
	}

	public Vector<Position> getPositions() {
		return modelDataSet.getPositions();
	}

	public Vector<Position> getPositionDeletes() {
		return positionDeletes;
	}

	public boolean isPositionsDirty() {
		return isPositionsDirty;
	}

	public void setPositionsDirty(boolean isPositionsDirty) {
		this.isPositionsDirty = isPositionsDirty;
	}

	public Vector<Employee> getEmployeesForEmpPos() {
		return employeesForEmpPos;
	}

	public boolean isEmployeesForEmpPosDirty() {
		return isEmployeesForEmpPosDirty;
	}

	public void setEmployeesForEmpPosDirty(boolean isEmployeesForEmpPosDirty) {
		this.isEmployeesForEmpPosDirty = isEmployeesForEmpPosDirty;
	}

	public Vector<Position> getPositionsForEmpPos() {
		return positionsForEmpPos;
	}
	
	public ElementMapping getElementMapping() {
		return modelDataSet.getElementMapping();
	}

	public void setElementMapping(ElementMapping elementMapping) {
		modelDataSet.setElementMapping(elementMapping);
	}

	public boolean isElementMappingDirty() {
		return isElementMappingDirty;
	}

	public void setElementMappingDirty(boolean isElementMappingDirty) {
		this.isElementMappingDirty = isElementMappingDirty;
	}

	public Vector<Element> getElements() {
		return modelDataSet.getElements();
	}

	/**
	 * Finds the loaded plan user equal to the session's user; returns null when the session user
	 * is not among the loaded plan users.
	 */
	public SalaryPlanUser getSessionUser() {
		User user = application.getSessionManager().getSession().getUser();
      
		int index = getUsers().indexOf(user);
		if (index < 0) {
			return null;
		} else {
			return getUsers().get(index);
		}
	}

	/**
	 * Sends the whole user list at once; unlike save, it neither checks nor clears isUsersDirty.
	 */
	public boolean updateUsers() {
		return spt.updateUsers(pipe, getUsers());
	}

	public SalaryPlanYear getSelectedYear() {
		return modelDataSet.getSelectedYear();
	}

	public void setSelectedYear(SalaryPlanYear selectedYear) {
		modelDataSet.setSelectedYear(selectedYear);
	}

	public SalaryPlanVersion getSelectedVersion() {
		return modelDataSet.getSelectedVersion();
	}

	public void setSelectedVersion(SalaryPlanVersion selectedVersion) {
		modelDataSet.setSelectedVersion(selectedVersion);
	}

	/**
	 * Each of these list methods builds a new vector of localized labels on every call, in the
	 * fixed order shown.
	 */
	public Vector<LocalString> getHourlySalaryList() {
		Vector<LocalString> hourlySalaryList = new Vector<LocalString>();
		hourlySalaryList.add(new LocalString("Salary", application));
		hourlySalaryList.add(new LocalString("Hourly", application));
		return hourlySalaryList;
	}

	public Vector<LocalString> getClassificationList() {
		Vector<LocalString> classifications = new Vector<LocalString>();
		classifications.add(new LocalString("Permanent", application));
		classifications.add(new LocalString("Temporary", application));
		classifications.add(new LocalString("Seasonal", application));
		classifications.add(new LocalString("Other Classification", application));
		return classifications;
	}

	public Vector<LocalString> getStatusList() {
		Vector<LocalString> statusList = new Vector<LocalString>();
		statusList.add(new LocalString("Full-time", application));
		statusList.add(new LocalString("Part-time", application));
		statusList.add(new LocalString("Other Status", application));
		return statusList;
	}

	/**
	 * Same as getRangedDepartments(false), so the general department entry is never included.
	 */
	public Vector<SalaryPlanElementItem> getRangedDepartments() {
		return getRangedDepartments(false);
	}
	
	public Vector<SalaryPlanElementItem> getRangedDepartments(boolean includeGeneral) {
		return (modelDataSet != null ? modelDataSet.getRangedDepartments(includeGeneral) : new Vector<SalaryPlanElementItem>());
	}

	/**
	 * Returns the loaded accounts allowed by the account range of the element mapping. When the
	 * range is not limited or has no ranges, every item of the mapped account element is used;
	 * otherwise the element must be among the loaded elements, or the result is empty, and its
	 * items are filtered by RangeUtilities. Each item is then matched by equality to an entry of
	 * getAccounts, and items with no matching account are skipped.
	 */
	public Vector<SalaryPlanElementItem> getRangedAccounts() {
	    if (modelDataSet == null) {
	    	return new Vector<SalaryPlanElementItem>();
	    }

	    Vector<SalaryPlanElementItem> rangeItems = new Vector<SalaryPlanElementItem>();
	    Vector<ElementItem> items = new Vector<ElementItem>();

	    RangeInfo rangeInfo = getElementMapping().getAcctRangeInfo();
	    if (! rangeInfo.isLimited() || rangeInfo.getRanges().size() <= 0) {
	    	items.addAll(getElementMapping().getAccount().getElementItems());
	    } else {
	    	int i = getElements().indexOf(getElementMapping().getAccount());
	    	if (i < 0) {
	    		return rangeItems;
	    	}
	    	items.addAll(RangeUtilities.getElementItemsInRange(getElementMapping().getAccount().getElementItems(), rangeInfo.getRanges()));
	    }

	    for (ElementItem item : items) {
	    	SalaryPlanElementItem ei = new SalaryPlanElementItem(item);
	    	int i = getAccounts().indexOf(ei);
	    	if (i < 0) {
	    		continue;
	    	}
	    	rangeItems.add(getAccounts().get(i));
	    }
	    return rangeItems;
	}

	/**
	 * Benefits attached to no group remain for assignment at employee level. Example: benefits X
	 * and Y with group G holding X gives [Y]. The cost grows with benefits times groups.
	 */
	public Vector<Benefit> getAvailableEmployeeLevelBenefits() {
		Vector<Benefit> availableBenefits = new Vector<Benefit>();
		for (Benefit benefit : getBenefits()) {
			boolean available = true;
			for (Group group : getGroups()) {
				if (group.getGroupBenefits().indexOf(benefit) >= 0) {
					available = false;
					break;
				}
			}
			if (available) {
				availableBenefits.add(benefit);
			}
		}
		return availableBenefits;
	}

	/**
	 * Computes access for the selected year and version without any department limit, and stores
	 * it in yearVersionAccessLevel.
	 */
	public int getSelectedYearVersionAccess() {
		yearVersionAccessLevel = getAccess(null, false);
		return yearVersionAccessLevel;
	}

	/**
	 * Department-limited access for the selected year and version; a null department always yields
	 * 0.
	 */
	public int getAccess(SalaryPlanElementItem department) {
		return getAccess(department, true);
	}
	
	private int getAccess(SalaryPlanElementItem department, boolean includeDepartmentAccess) {
		return getAccess(getSelectedYear(), getSelectedVersion(), department, includeDepartmentAccess);
	}
	
	/**
	 * Checks run in a fixed order: a null department when one is required gives 0; an unrestricted
	 * system admin gives 7; a version that is not loaded gives 0; an explicit version-year entry
	 * with level 0 gives 0; a department level of 0 gives 0; a year that is not loaded gives 2; a
	 * year or version locked for the user's type gives 2. Otherwise the result is the user's
	 * access level, lowered to the department level when that is smaller. Example: user level 7
	 * and department level 4 give 4.
	 */
	public int getAccess(SalaryPlanYear year, SalaryPlanVersion version, SalaryPlanElementItem department, boolean includeDepartmentAccess) {
		if (includeDepartmentAccess && department == null) {
			return 0;
		}
      
		// The setting is on when its localized value equals the localized "Yes", compared without
		// regard to case.
		boolean sysAdminUnrestricted = application.getLocalName("SP_ADMIN_ALL_ACCESS").equalsIgnoreCase(application.getLocalName("Yes"));
		if (isSessionUserASystemAdmin() && sysAdminUnrestricted) {
			return 7;
		}

		SalaryPlanUser user = getSessionUser();
		// Serves as the search key for the user's entry and, when no entry exists, stays as the
		// default with level 7.
		UserAccess ua = new UserAccess(user, 7);
		int index = getVersions().indexOf(version);
		if (index < 0) {
			return 0;
		}
		// Swaps in the loaded version instance so that its version years and lock flags are the
		// ones consulted.
		version = getVersions().get(index);

		VersionYear vy = new VersionYear(year);
		// When this version has no entry for the year, or the year entry has no entry for the
		// user, the default level 7 from ua is kept.
		index = version.getVersionYears().indexOf(vy);
		if (index >= 0) {
			vy = version.getVersionYears().get(index);
			index = vy.getUserAccesses().indexOf(ua);
			if (index >= 0) {
				ua = vy.getUserAccesses().get(index);
				if (ua.getAccessLevel() == 0) {
					return 0;
				}
			}
		}
      
		int deptAccessLevel = 7;
		if (includeDepartmentAccess) {
			deptAccessLevel = getDepartmentUserAccessLevel(department);
			if (deptAccessLevel == 0) {
				return 0;
			}
		}
   
		index = getYears().indexOf(year);
		if (index < 0) {
			// A year that is not among the loaded years returns 2, the same value returned for a
			// locked year or version.
			return 2;
		}
		
		year = getYears().get(index);

		boolean isYearVersionLocked = false;
		// When the session user is not among the loaded plan users, the type comes from
		// getPlanUserTypeForSession. Types 0 and 1 check the model-administrator locks, type 0
		// only when the unrestricted setting is off; type 2 checks the HR-administrator locks;
		// type 3 checks the planner locks; any other type is never locked here.
		switch (user == null ? getPlanUserTypeForSession() : user.getPlanUserType()) {
			case 0:
				if ((year.isLockModelAdministrators() || version.isLockModelAdministrators()) && ! sysAdminUnrestricted) {
					isYearVersionLocked = true;
				}
				break;
			case 1:
				if (year.isLockModelAdministrators() || version.isLockModelAdministrators()) {
					isYearVersionLocked = true;
				}
				break;
			case 2:
				if (year.isLockHRAdministrators() || version.isLockHRAdministrators()) {
					isYearVersionLocked = true;
				}
				break;
			case 3:
				if (year.isLockPlanners() || version.isLockPlanners()) {
					isYearVersionLocked = true;
				}
				break;
			default:
				break;
		}
      
		if (isYearVersionLocked) {
			return 2;
		}

		// ua still holds the default level 7 unless a stored entry for this user replaced it.
		int accessLevel = ua.getAccessLevel();
		if (includeDepartmentAccess && deptAccessLevel < accessLevel) {
			accessLevel = deptAccessLevel;
		}
		return accessLevel;
	}

	/**
	 * Returns the employee-position access the session user has on the department for the selected
	 * year and version, 0 when there is no entry or no department, and 7 for a system admin when
	 * the unrestricted setting is on.
	 */
	public int getDepartmentUserAccessLevel(SalaryPlanElementItem department) {
		if (department == null) {
			return 0;
		}
	  
		if (isSessionUserASystemAdmin()) {
			boolean sysAdminUnrestricted = application.getLocalName("SP_ADMIN_ALL_ACCESS").equalsIgnoreCase(application.getLocalName("Yes"));
			if (sysAdminUnrestricted) {
				return 7;
			}
		}
      
		SalaryPlanUser user = new SalaryPlanUser(application.getSessionManager().getUser());
		DepartmentUserAccess userAccess = department.getUserAccessForUser(user, true, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion());
		int accessLevel = (userAccess == null ? 0 : userAccess.getEmpPosAccess());
		return accessLevel;
	}
	
	/**
	 * Departments the user can at least view, meaning an employee-position access level of 2 or
	 * more.
	 */
	public Vector<SalaryPlanElementItem> getViewableRangedDepartments(boolean includeGeneral) {
		return getRangedDepartmentsWithAccess(includeGeneral, 2);
	}
	
	/**
	 * Filters only by department access level, not by year or version locks. When requested, a
	 * general department built from the mapped department element is put first and is not filtered
	 * by access.
	 */
	public Vector<SalaryPlanElementItem> getRangedDepartmentsWithAccess(boolean includeGeneral, int accessLevel) {
		Vector<SalaryPlanElementItem> accessableDepartments = new Vector<SalaryPlanElementItem>();
	
		for (SalaryPlanElementItem department : getRangedDepartments()) {
			if (getDepartmentUserAccessLevel(department) >= accessLevel) {
				accessableDepartments.add(department);
			}
		}
      
		if (includeGeneral) {
			accessableDepartments.insertElementAt(new GeneralDepartment(getElementMapping().getDepartment()), 0);
		}
		return accessableDepartments;
	}
   
	/**
	 * Same lookup as getDepartmentUserAccessLevel but reads the distribution access, and it has no
	 * system-admin shortcut; getDistributableRangedDepartments applies that shortcut instead.
	 */
	public int getDepartmentDistributionAccessLevel(SalaryPlanElementItem department) {
		if (department == null) {
			return 0;
		}
      
		SalaryPlanUser user = new SalaryPlanUser(application.getSessionManager().getUser());
		DepartmentUserAccess userAccess = department.getUserAccessForUser(user, true, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion());
		int accessLevel = (userAccess == null ? 0 : userAccess.getDistributionAccess());
		return accessLevel;
	}
   
	/**
	 * System admins get every ranged department; other users need a distribution level of 4 or
	 * more.
	 */
	public Vector<SalaryPlanElementItem> getDistributableRangedDepartments() {
		Vector<SalaryPlanElementItem> distDepartments = new Vector<SalaryPlanElementItem>();
      
		for (SalaryPlanElementItem department : getRangedDepartments()) {
			if (isSessionUserASystemAdmin() || getDepartmentDistributionAccessLevel(department) >= 4) {
				distDepartments.add(department);
			}
		}
      
		return distDepartments;
	}
   
	/**
	 * Uses the loaded plan user's type when the session user is found in the list, otherwise the
	 * type of a plan user newly built from the session user.
	 */
	public int getPlanUserTypeForSession() {
		SalaryPlanUser user = new SalaryPlanUser(application.getSessionManager().getUser());

		int index = getUsers().indexOf(user);
		if (index >= 0) {
			user = getUsers().get(index);
		}
		return user.getPlanUserType();
	}

	/**
	 * Type 0 is treated as system admin by every access check in this class.
	 */
	public boolean isSessionUserASystemAdmin() {
		return getPlanUserTypeForSession() == 0;
	}
   
	/**
	 * With refresh, the local list, pending deletes and dirty flag are cleared and the fetched
	 * employees appended; without refresh the model is left unchanged and the fetched list is only
	 * returned. A null server result becomes an empty vector, and postLoadEmployees runs on it
	 * either way.
	 */
	public Vector<Employee> loadEmployees(SalaryPlanYear year, SalaryPlanVersion version, LoadEmployeePositionParameter parameter, boolean refresh) {
		if (refresh) {
			getEmployees().clear();
			getEmployeeDeletes().clear();
			setEmployeeDirty(false);
		}

		application.setMessageBarMessage("Loading Employees...");
		application.setCursorWait();
		Vector<Employee> employees = spt.loadEmployees(pipe, year, version, parameter);
		if (employees == null) {
			employees = new Vector<Employee>();
		}
      
		if (modelDataSet != null) {
			modelDataSet.postLoadEmployees(employees);
		}
         
		if (refresh) {
			getEmployees().addAll(employees);
		}
      
		application.setMessageBarReset();
		application.setCursorDefault();
      
		return employees;
	}
   
	public boolean isEmployeeExisting(SalaryPlanYear year, SalaryPlanVersion version, Employee employee) {
		return spt.isEmployeeExisting(pipe, year, version, employee);
	}

	/**
	 * Does nothing when the employee section is clean. After sending, it clears the flag, drops
	 * the cached report list and forces a position step reload; employeeDeletes is left as it is.
	 */
	public void saveEmployees() {
		if (! isEmployeeDirty()) {
			return;
		}
 
		spt.updateEmployees(pipe, getSelectedYear(), getSelectedVersion(), getEmployees(), employeeDeletes);
      
		isEmployeeDirty = false;
		reportList = null;
		reloadEmployeePositionSteps = true;
	}
   
	public GalleryImage loadEmployeePicture(Employee employee) {
		return spt.loadEmployeePicture(pipe, employee);
	}   
	
	public void updateEmployeePicture(Employee employee, GalleryImage picture) {
		spt.updateEmployeePicture(pipe, employee, picture);
	}   

	/**
	 * Releases locks on both current and pending-delete employees, skipping empty lists.
	 */
	public void unlockEmployees() {
		application.setMessageBarMessage("Unlocking employees...");
      
		if (getEmployees().size() > 0) {
			ltn.releaseLocks(pipe, getEmployees(), true);
		}
      
		if (getEmployeeDeletes().size() > 0) {
			ltn.releaseLocks(pipe, getEmployeeDeletes(), true);
		}
      
		application.setMessageBarReset();
	}
   
	/**
	 * Works like loadEmployees for positions, including the refresh rules and the empty vector for
	 * a null result.
	 */
	public Vector<Position> loadPositions(SalaryPlanYear year, SalaryPlanVersion version, LoadEmployeePositionParameter parameter, boolean refresh) {
		if (refresh) {
			getPositions().clear();
			getPositionDeletes().clear();
			setPositionsDirty(false);
		}

		application.setMessageBarMessage("Loading Positions...");
		application.setCursorWait();
		Vector<Position> positions = spt.loadPositions(pipe, year, version, parameter);
		if (positions == null) {
			positions = new Vector<Position>();
		}
      
		if (modelDataSet != null) {
			modelDataSet.postLoadPositions(positions);
		}
         
		if (refresh) {
			getPositions().addAll(positions);
		}
      
		application.setMessageBarReset();
		application.setCursorDefault();
      
		return positions;
	}
   
	public boolean isPositionExisting(SalaryPlanYear year, SalaryPlanVersion version, Position position) {
		return spt.isPositionExisting(pipe, year, version, position);
	}
   
	/**
	 * Like saveEmployees, but the cached report list is kept.
	 */
	public void savePositions() {
		if (! isPositionsDirty()) {
			return;
		}
      
		spt.updatePositions(pipe, getSelectedYear(), getSelectedVersion(), getPositions(), positionDeletes);
		isPositionsDirty = false;
		reloadEmployeePositionSteps = true;
	}
   
	/**
	 * Releases locks on both current and pending-delete positions, skipping empty lists.
	 */
	public void unlockPositions() {
		application.setMessageBarMessage("Unlocking positions...");
      
		if (getPositions().size() > 0) {
			ltn.releaseLocks(pipe, getPositions(), true);
		}
      
		if (getPositionDeletes().size() > 0) {
			ltn.releaseLocks(pipe, getPositionDeletes(), true);
		}
      
		application.setMessageBarReset();
	}
   
	/**
	 * Reuses the cached employee and position lists unless a reload is forced, there was no
	 * earlier load, the selection differs, or the forecast flag differs. On reuse it only locks
	 * the cached position steps when the parameter asks for a lock. On reload it clears both lists
	 * and both dirty flags, lets the server fill the lists in place, and records the parameter for
	 * the next comparison.
	 */
	public void loadEmployeePositionStepsForEmpPos(SalaryPlanYear year, SalaryPlanVersion version, LoadEmployeePositionParameter parameter) {
		application.setCursorWait();
		boolean shouldReload = false;

		if (reloadEmployeePositionSteps || preLoadEPSParameter == null || ! preLoadEPSParameter.getSelection().equals(parameter.getSelection())) {
			shouldReload = true;
		}
      
		// This check and the next one together cause a reload whenever the forecast flag changes
		// in either direction. Example: previous true and new false is caught here.
		if (! shouldReload && preLoadEPSParameter.isForForcast() && ! parameter.isForForcast()) {
			shouldReload = true;
		}

		if (! shouldReload && ! preLoadEPSParameter.isForForcast() && parameter.isForForcast()) {
			shouldReload = true;
		}

		if (! shouldReload) {
			if (parameter.isNeedLock()) { 
				Vector<Lockable> positionSteps = new Vector<Lockable>();
				for (Employee employee : employeesForEmpPos) {
					positionSteps.addAll(employee.getEmployeePositionSteps());
				}
		    
				application.setMessageBarMessage("Locking position steps...");
				ltn.createLocks(pipe, positionSteps);
				application.setMessageBarReset();
			}
		} else {
			employeesForEmpPos.clear();
			positionsForEmpPos.clear();
			isEmployeesForEmpPosDirty = false;
			// The employee flag is cleared as well, because saveEmployeePositionSteps treats it as
			// a reason to save and the reloaded lists no longer hold those edits.
			isEmployeeDirty = false;

			application.setMessageBarMessage("Loading Employee Position Steps...");
			spt.loadEmployeePositionStepsForEmpPos(pipe, getSelectedYear(), getSelectedVersion(), employeesForEmpPos, positionsForEmpPos, parameter);
			if (modelDataSet != null) {
				modelDataSet.postLoadEmployeePositionStepsForEmpPos(employeesForEmpPos, positionsForEmpPos);
			}

			reloadEmployeePositionSteps = false;
			preLoadEPSParameter = parameter;
			application.setMessageBarReset();
		}
      
		application.setCursorDefault();
	}

	/**
	 * Saves when either the position step flag or the employee flag is set, then forces the next
	 * load to refetch and clears both flags.
	 */
	public void saveEmployeePositionSteps() {
		if (! isEmployeesForEmpPosDirty() && ! isEmployeeDirty()) {
			return;
		}
      
		spt.updateEmployeePositionSteps(pipe, getSelectedYear(), getSelectedVersion(), employeesForEmpPos);
		reloadEmployeePositionSteps = true;

		// Release these as they have being committed.
		isEmployeesForEmpPosDirty = false;
		isEmployeeDirty = false;
	}

	/**
	 * Collects the position steps of every cached employee and releases their locks; with no steps
	 * it returns without touching the message bar.
	 */
	public void unlockEmployeePositionSteps() {
		Vector<Lockable> positionSteps = new Vector<Lockable>();
		for (Employee employee : employeesForEmpPos) {
			positionSteps.addAll(employee.getEmployeePositionSteps());
		}

		if (positionSteps.isEmpty()) {
			return;
		}

		application.setMessageBarMessage("Unlocking position steps...");
		ltn.releaseLocks(pipe, positionSteps, true);
		application.setMessageBarReset();
	}
   
	/**
	 * The lock helpers below ignore null input; createAndReleaseLock returns only when both
	 * arguments are null and otherwise passes both to the server call.
	 */
	public void createLock(Lockable lockable) {
		if (lockable == null) {
			return;
		}
      
		ltn.createLock(pipe, lockable);
	}

	public void releaseLock(Lockable lockable, boolean honorSessionAlways) {
		if (lockable == null) {
			return;
		}
      
		ltn.releaseLock(pipe, lockable, honorSessionAlways);
	}

	public void createAndReleaseLock(Lockable lockableToRelease, Lockable lockableToCreate) {
		if (lockableToRelease == null && lockableToCreate == null) {
			return;
		}
      
		ltn.createAndReleaseLock(pipe, lockableToRelease, lockableToCreate);
	}
   
	/**
	 * Releases position step, position, deleted position, employee and deleted employee locks in
	 * that order, skipping empty groups and showing no message.
	 */
	public void unlockAll() {
		Vector<Lockable> positionSteps = new Vector<Lockable>();
		for (Employee employee : employeesForEmpPos) {
			positionSteps.addAll(employee.getEmployeePositionSteps());
		}
		if (! positionSteps.isEmpty()) {
			ltn.releaseLocks(pipe, positionSteps, true);
		}
      
		if (getPositions().size() > 0) {
			ltn.releaseLocks(pipe, getPositions(), true);
		}
      
		if (getPositionDeletes().size() > 0) {
			ltn.releaseLocks(pipe, getPositionDeletes(), true);
		}
      
		if (getEmployees().size() > 0) {
			ltn.releaseLocks(pipe, getEmployees(), true);
		}
      
		if (getEmployeeDeletes().size() > 0) {
			ltn.releaseLocks(pipe, getEmployeeDeletes(), true);
		}
	}   
   
	/**
	 * Sends each dirty section in a fixed order: organization, years, users, department access,
	 * versions and element mapping, then the year and version scoped benefits, compensation types,
	 * pay cycles and groups, then employees, positions and position steps. The bar runs from 0 to
	 * 13 and advances once before each of the 13 sections, reaching 13 before the last one.
	 */
	public void save() {
		application.setMessageBarMessage("Saving Data Model...");
		application.setCursorWait();

		int progressValue = 1;
		int totalValue = 13;
      
		application.setMessageBarMin(0);
		application.setMessageBarMax(totalValue);
		application.setMessageBarVal(progressValue ++);
	      
		if (isOrganizationDirty()) {
			application.setMessageBarMessage("Saving organization...");
			spt.updateOrganization(pipe, getOrganization());
		}
      
		application.setMessageBarVal(progressValue ++);

		if (isYearsDirty()) {
			application.setMessageBarMessage("Saving years...");
			spt.updateYears(pipe, getYears());
		}
      
		application.setMessageBarVal(progressValue ++);

		if (isUsersDirty()) {
			application.setMessageBarMessage("Saving users...");
			spt.updateUsers(pipe, getUsers());
		}

		application.setMessageBarVal(progressValue ++);
		if (isDepartmentsDirty()) {
			application.setMessageBarMessage("Saving department access...");
			spt.updateDepartmentAccess(pipe, getDepartments());
		}
      
		application.setMessageBarVal(progressValue ++);
		if (isVersionsDirty()) {
			application.setMessageBarMessage("Saving versions...");
			spt.updateVersions(pipe, getVersions());
		}

		application.setMessageBarVal(progressValue ++);
		if (isElementMappingDirty()) {
			application.setMessageBarMessage("Saving element mapping...");
			spt.updateElementMapping(pipe, getElementMapping());
		}

		application.setMessageBarVal(progressValue ++);
		if (isBenefitsDirty()) {
			application.setMessageBarMessage("Saving benefit...");
			spt.updateBenefits(pipe, getSelectedYear(), getSelectedVersion(), getBenefits());
		}

		application.setMessageBarVal(progressValue ++);
		if (isCompTypesDirty()) {
			application.setMessageBarMessage("Saving compensation types...");
			spt.updateCompTypes(pipe, getSelectedYear(), getSelectedVersion(), getCompTypes());
		}
      
		application.setMessageBarVal(progressValue ++);
		if (isPayCyclesDirty()) {
			application.setMessageBarMessage("Saving pay cycles...");
			spt.updatePayCycles(pipe, getSelectedYear(), getSelectedVersion(), getPayCycles());
		}
      
		application.setMessageBarVal(progressValue ++);
		if (isGroupsDirty()) {
			application.setMessageBarMessage("Saving groups...");
			spt.updateGroups(pipe, getSelectedYear(), getSelectedVersion(), getGroups());
		}

		application.setMessageBarVal(progressValue ++);
		if (isEmployeeDirty()) {
			application.setMessageBarMessage("Saving employees...");
			spt.updateEmployees(pipe, getSelectedYear(), getSelectedVersion(), getEmployees(), employeeDeletes);
		}
      
		application.setMessageBarVal(progressValue ++);
		if (isPositionsDirty()) {
			application.setMessageBarMessage("Saving positions...");
			spt.updatePositions(pipe, getSelectedYear(), getSelectedVersion(), getPositions(), positionDeletes);
		}
      
		application.setMessageBarVal(progressValue ++);
		if (isEmployeesForEmpPosDirty()) {
			application.setMessageBarMessage("Saving employee position steps...");
			spt.updateEmployeePositionSteps(pipe, getSelectedYear(), getSelectedVersion(), employeesForEmpPos);
		}
      
		// These checks read the flags, so they must stay before resetDirtyFlag; moved after it
		// they would never fire.
		if (isEmployeeDirty() || isElementMappingDirty()) {
			reportList = null;
		}

		if (isAnyComponentDirty()) {
			reloadEmployeePositionSteps = true;
		}
		// Clears every section flag once the sends are done, leaving the pending delete lists as
		// they are.
		resetDirtyFlag();
      
		application.setMessageBarReset();
		application.setCursorDefault();
	}

	/**
	 * A null server result becomes an empty list, so getReportModels returns non-null after any
	 * createReport call.
	 */
	public void createReport(GetReportParameter parameter) {
		reportModels = null;
		reportModels = spt.getReport(pipe, parameter);
		if (reportModels == null) {
			reportModels = new ArrayList<SimpleSpreadsheetModel>();
		}
	}

	public List<SimpleSpreadsheetModel> getReportModels() {
		return reportModels;
	}

	/**
	 * Returns the cached set when present; otherwise fetches it for the selected year and version
	 * and caches it. A null result is cached as an empty set. Schemes whose access level is below
	 * the session user's plan type are dropped. Example: a type 3 user keeps only schemes with
	 * level 3 or more, while type 0 keeps all with level 0 or more.
	 */
	public SPReportSchemeSet getReportList() {
		if (reportList != null) {
			return reportList;
		}
      
		reportList = spt.getReportList(pipe, getSelectedYear(), getSelectedVersion());
		if (reportList == null) {
			reportList = new SPReportSchemeSet(new ArrayList<SPReportScheme>(), new ArrayList<>());
			return reportList;
		}

		List<SPReportScheme> accessableReportSchema = new ArrayList<SPReportScheme>();
		for (SPReportScheme reportScheme : reportList.getReportList()) {
			if (reportScheme.getAccessLevel() < getPlanUserTypeForSession()) {
				continue;
			}
			accessableReportSchema.add(reportScheme);
		}
      
		reportList.setReportList(accessableReportSchema);
		return reportList;
	}

	/**
	 * Not cached: fetched on every call and filtered by the same level rule as the report list,
	 * with an empty list when the server returns null.
	 */
	public List<SPOperation> getOperationList() {
		List<SPOperation> accessableOperations = new ArrayList<SPOperation>();
      
		List<SPOperation> allOperations = spt.getOperationList(pipe);
		if (allOperations == null) {
			return accessableOperations;
		}
      
		for (SPOperation scheme : allOperations) {
			if (scheme.getAccessLevel() < getPlanUserTypeForSession()) {
				continue;
			}
			accessableOperations.add(scheme);
		}
      
		return accessableOperations;
	}
   
	/**
	 * After a successful run, the operation itself decides whether the position step cache and the
	 * report list cache are invalidated.
	 */
	public SPOperationStatus runOperation(SPOperationParameters parameters) {
		SPOperationStatus opStatus = spt.runOperation(pipe, parameters);
      
		SPOperation operation = parameters.getOperation();
		if (operation.reloadEmployeePositionSteps() && opStatus.isSuccess()) {
			reloadEmployeePositionSteps = true;
		}
      
		if (operation.resetReportList() && opStatus.isSuccess()) {
			reportList = null;
		}

		return opStatus;
	}
	
	public SPOperationParameters getOperationInitData(SPOperationParameters operationParameters, JComponent comp) {
		return spt.getOperationInitData(pipe, operationParameters);
	}
   
	/**
	 * Both caches depend on the selected year and version, so any change invalidates them.
	 */
	@Override
	public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version) {
		reportList = null;
		reloadEmployeePositionSteps = true;
	}

	public boolean isReloadEmployeePositionSteps() {
		return reloadEmployeePositionSteps;
	}

	public void setReloadEmployeePositionSteps(boolean reloadEmployeePositionSteps) {
		this.reloadEmployeePositionSteps = reloadEmployeePositionSteps;
	}

	public SalaryPlanElementItem getCurrentDepartment() {
		return currentDepartment;
	}

	public void setCurrentDepartment(SalaryPlanElementItem currentDepartment) {
		this.currentDepartment = currentDepartment;
	}

	/**
	 * Decimal places for hourly rates: 4 when the extra-decimal setting equals the localized
	 * "Yes", compared without regard to case, otherwise 2.
	 */
	public int getNoDecimalsHrlyRate() {
	  	if (application.getLocalName("SP_EXTRA_DEC_HRLY_RATE").equalsIgnoreCase(application.getLocalName("Yes"))) {
	  		return 4;
	  	} else {
	  		return 2;
	  	}
	  }
}
