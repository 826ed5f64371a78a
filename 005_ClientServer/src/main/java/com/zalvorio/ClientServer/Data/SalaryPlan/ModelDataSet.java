package com.zalvorio.ClientServer.Data.SalaryPlan;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeeLevelBenefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.DepartmentUserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.ElementMapping;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.GeneralDepartment;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.Organization;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.RangeInfo;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The salary plan model for one year and version, as the server loads it: users, years,
 * versions, the mapped accounts and departments, compensation types, benefits, pay cycles,
 * groups, employees and positions. Employees and positions loaded later are joined to this
 * model's own instances by the postLoad methods.
 */
public class ModelDataSet implements Serializable {

	private static final long serialVersionUID = 50000L;

	private Organization organization;
	private Vector<SalaryPlanUser> users = new Vector<SalaryPlanUser>();
	private Vector<SalaryPlanYear> years = new Vector<SalaryPlanYear>();
	private Vector<SalaryPlanVersion> versions = new Vector<SalaryPlanVersion>();
	private Vector<SalaryPlanElementItem> accounts = new Vector<SalaryPlanElementItem>();
	private Vector<SalaryPlanElementItem> departments = new Vector<SalaryPlanElementItem>();
	private Vector<CompensationType> compTypes = new Vector<CompensationType>();
	private Vector<PayCycle> payCycles = new Vector<PayCycle>();
	private Vector<Benefit> benefits = new Vector<Benefit>();
	private Vector<Group> groups = new Vector<Group>();
	private Vector<Employee> employees = new Vector<Employee>();
	private Vector<Position> positions = new Vector<Position>();
	private Vector<Element> elements = new Vector<Element>();
	private ElementMapping elementMapping;
	private SalaryPlanYear selectedYear;
	private SalaryPlanVersion selectedVersion;

	/**
	 * Takes over everything the other data set holds; the lists are refilled in place, so
	 * references to them stay valid.
	 */
	public void update(ModelDataSet dataSet) {
		setOrganization(dataSet.getOrganization());
		replace(getUsers(), dataSet.getUsers());
		replace(getYears(), dataSet.getYears());
		replace(getVersions(), dataSet.getVersions());
		replace(getAccounts(), dataSet.getAccounts());
		replace(getDepartments(), dataSet.getDepartments());
		replace(getCompTypes(), dataSet.getCompTypes());
		replace(getPayCycles(), dataSet.getPayCycles());
		replace(getBenefits(), dataSet.getBenefits());
		replace(getGroups(), dataSet.getGroups());
		replace(getEmployees(), dataSet.getEmployees());
		replace(getPositions(), dataSet.getPositions());
		replace(getElements(), dataSet.getElements());
		setElementMapping(dataSet.getElementMapping());
		setSelectedYear(dataSet.getSelectedYear());
		setSelectedVersion(dataSet.getSelectedVersion());
	}

	private static <T> void replace(List<T> target, List<T> source) {
		if (target == source) {
			return;
		}
		target.clear();
		target.addAll(source);
	}

	/**
	 * The departments within the mapping's department ranges (all of them when the mapping does
	 * not limit them), optionally led by the general department.
	 */
	public Vector<SalaryPlanElementItem> getRangedDepartments(boolean includeGeneral) {
		Vector<SalaryPlanElementItem> rangeItems = new Vector<SalaryPlanElementItem>();
		if (getElementMapping() == null || getElementMapping().getDepartment() == null) {
			return rangeItems;
		}
		Element department = getElementMapping().getDepartment();
		RangeInfo rangeInfo = getElementMapping().getDeptRangeInfo();
		List<ElementItem> items = new ArrayList<ElementItem>();
		if (rangeInfo == null || !rangeInfo.isLimited() || rangeInfo.getRanges().size() <= 0) {
			items.addAll(department.getElementItems());
		} else {
			items.addAll(RangeUtilities.getElementItemsInRange(department.getElementItems(), rangeInfo.getRanges()));
		}

		// The model's own department instances are returned, so their user access is the loaded
		// one; items with no loaded department are skipped.
		for (ElementItem item : items) {
			int i = getDepartments().indexOf(new SalaryPlanElementItem(item));
			if (i >= 0) {
				rangeItems.add(getDepartments().get(i));
			}
		}
		if (includeGeneral) {
			rangeItems.insertElementAt(new GeneralDepartment(department), 0);
		}
		return rangeItems;
	}

	/**
	 * Points the employees' home departments and employee level benefits at this model's
	 * instances.
	 */
	public void postLoadEmployees(List<Employee> employees) {
		for (Employee employee : employees) {
			employee.setHomeDept(find(getDepartments(), employee.getHomeDept()));
			for (EmployeeLevelBenefit benefit : employee.getEmployeeLevelBenefits()) {
				benefit.setBenefit(find(getBenefits(), benefit.getBenefit()));
			}
		}
	}

	/**
	 * Points the positions' home departments, groups and pay cycle overrides at this model's
	 * instances, and each step's pay at the current group's compensation type of the same type.
	 */
	public void postLoadPositions(List<Position> positions) {
		for (Position position : positions) {
			position.setHomeDept(find(getDepartments(), position.getHomeDept()));
			position.setCurrentGroup(find(getGroups(), position.getCurrentGroup()));
			position.setHomeGroup(find(getGroups(), position.getHomeGroup()));
			position.setPayCycleOverride(find(getPayCycles(), position.getPayCycleOverride()));
			if (position.getCurrentGroup() != null) {
				for (PositionStep step : position.getPositionSteps()) {
					for (PositionStepComp comp : step.getPositionStepComp()) {
						comp.setGroupCompType(find(position.getCurrentGroup().getGroupCompTypes(), comp.getGroupCompType()));
					}
				}
			}
		}
	}

	/**
	 * Joins employees and positions loaded with their position steps and splits: both are joined
	 * to this model, each step's position to the loaded position and each split's department to
	 * this model's department.
	 */
	public void postLoadEmployeePositionStepsForEmpPos(List<Employee> employees, List<Position> positions) {
		postLoadEmployees(employees);
		postLoadPositions(positions);
		for (Employee employee : employees) {
			for (EmployeePositionStep step : employee.getEmployeePositionSteps()) {
				if (step.getPositionStep() != null) {
					step.getPositionStep().setPosition(find(positions, step.getPositionStep().getPosition()));
				}
			}
			for (EmployeePositionSplit split : employee.getEmployeePositionSplits()) {
				split.setDepartment(find(getDepartments(), split.getDepartment()));
			}
		}
	}

	/**
	 * The employees whose home department the user has at least the given employee/position
	 * access level to, in the selected year and version. A system administrator sees them all.
	 */
	public List<Employee> getEmployeesWithAccess(List<Employee> employees, int accessLevel, User user) {
		SalaryPlanUser planUser = new SalaryPlanUser(user);
		int index = getUsers().indexOf(planUser);
		if (index >= 0) {
			planUser = getUsers().get(index);
		}
		if (planUser.getPlanUserType() == SalaryPlanUser.SYSTEM_ADMIN) {
			return employees;
		}

		List<Employee> result = new ArrayList<Employee>();
		for (Employee employee : employees) {
			SalaryPlanElementItem department = find(getDepartments(), employee.getHomeDept());
			if (department == null) {
				continue;
			}
			DepartmentUserAccess access = department.getUserAccessForUser(planUser, true, getSelectedYear(),
					getSelectedVersion());
			if (access != null && access.getEmpPosAccess() >= accessLevel) {
				result.add(employee);
			}
		}
		return result;
	}

	/**
	 * The instance in the list equal to the object, or the object itself when none is.
	 */
	private static <T> T find(List<T> list, T object) {
		if (object == null) {
			return null;
		}
		int i = list.indexOf(object);
		return i < 0 ? object : list.get(i);
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Vector<SalaryPlanUser> getUsers() {
		return users;
	}

	public Vector<SalaryPlanYear> getYears() {
		return years;
	}

	public Vector<SalaryPlanVersion> getVersions() {
		return versions;
	}

	public Vector<SalaryPlanElementItem> getAccounts() {
		return accounts;
	}

	public Vector<SalaryPlanElementItem> getDepartments() {
		return departments;
	}

	public Vector<CompensationType> getCompTypes() {
		return compTypes;
	}

	public Vector<PayCycle> getPayCycles() {
		return payCycles;
	}

	public Vector<Benefit> getBenefits() {
		return benefits;
	}

	public Vector<Group> getGroups() {
		return groups;
	}

	public Vector<Employee> getEmployees() {
		return employees;
	}

	public Vector<Position> getPositions() {
		return positions;
	}

	public Vector<Element> getElements() {
		return elements;
	}

	public ElementMapping getElementMapping() {
		return elementMapping;
	}

	public void setElementMapping(ElementMapping elementMapping) {
		this.elementMapping = elementMapping;
	}

	public SalaryPlanYear getSelectedYear() {
		return selectedYear;
	}

	public void setSelectedYear(SalaryPlanYear selectedYear) {
		this.selectedYear = selectedYear;
	}

	public SalaryPlanVersion getSelectedVersion() {
		return selectedVersion;
	}

	public void setSelectedVersion(SalaryPlanVersion selectedVersion) {
		this.selectedVersion = selectedVersion;
	}
}
