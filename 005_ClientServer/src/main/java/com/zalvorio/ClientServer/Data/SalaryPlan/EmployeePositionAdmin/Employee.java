package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.ConstantDate;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Represents the amount of time and also the home dept on the webservice. The
 * employee can be paid for more than what he/she works during this time. This
 * class will probably also include information about the amount of FTEs required
 * to fulfill the employee.
 * Extends StandardLockable so that the Employee can be locked.
 */
public class Employee extends StandardLockable implements XMLConvert,
		Comparable, ConvertStringArray {

	private static final long serialVersionUID = 50000L;

	public static final String STATUS_HIRED = "Hired";
	public static final String STATUS_UNFILLED = "Unfilled";

	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	private String employeeId; // key
	private String firstName;
	private String lastName;
	private SalaryPlanElementItem homeDept;
	private double maxFTE;
	private ConstantDate hireDate;
	private ConstantDate terminationDate;
	private String status;
	private boolean includeFTE = true;
	private boolean changed = false;
	private String comments;

	private Vector<EmployeeLevelBenefit> employeeLevelBenefits;
	private Vector<EmployeeBenefitOpeningBalance> employeeBenefitsOpeningBals;
	private Vector<InYearAbsence> inYearAbsences;

	private Vector<DaysUnavailable> daysUnavailable;

	// for extra columns in the upload file
	private String[] extraInfo;

	// picture of employee
	private transient GalleryImage picture;

	private Vector<EmployeePositionStep> employeePositionSteps;
	private boolean empPosStepsChanged = false;
	
	private boolean linkedToPos = false;
	
	private Vector<EmployeePositionSplit> employeePositionSplits;
	private boolean empPosSplitChanged = false;

	private transient SPCompensationCalculator calculator = null;

	/**
	 * This constructor leaves every Vector field null. Getters such as getEmployeePositionSteps,
	 * findEmployeePositionStep and getEmployeePositionSplits throw until those fields are set.
	 */
	public Employee(SalaryPlanYear year, SalaryPlanVersion version,
			String employeeId) {
		this.year = year;
		this.version = version;
		this.employeeId = employeeId;
	}

	/**
	 * Constructor
	 */
	public Employee(SalaryPlanYear year, SalaryPlanVersion version,
			String employeeId, String firstName, String lastName,
			SalaryPlanElementItem homeDept, double maxFTE, Date hireDate,
			Date terminationDate, String comments, ImageIcon picture,
			String[] extraInfo, String status) {
		this.year = year;
		this.version = version;
		this.employeeId = employeeId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.homeDept = homeDept;
		this.maxFTE = maxFTE;
		// The termination date gets the extra true flag and the hire date does not, and the
		// setters follow the same split.
		this.hireDate = new ConstantDate(hireDate);
		this.terminationDate = new ConstantDate(terminationDate, true);
		this.comments = comments;
		this.status = status;
		this.extraInfo = extraInfo;

		// initialize the attributes
		this.employeeLevelBenefits = new Vector<EmployeeLevelBenefit>();
		this.employeeBenefitsOpeningBals = new Vector<EmployeeBenefitOpeningBalance>();
		this.inYearAbsences = new Vector<InYearAbsence>();
		this.employeePositionSteps = new Vector<EmployeePositionStep>();
		this.employeePositionSplits = new Vector<EmployeePositionSplit>();
		this.daysUnavailable = new Vector<DaysUnavailable>();
	}

	/**
	 * Try to find an EmployeePositionStep which matches the parameters.
	 * 
	 * @return null if no step found.
	 */
	public EmployeePositionStep findEmployeePositionStep(String positionId, String stepId) {
		// The first match wins, so any duplicate position and step pair after it is never
		// returned.
		for(EmployeePositionStep eps : employeePositionSteps) {
			if(eps.getPositionStep().getPosition().getPositionId()
					.equals(positionId)
					&& eps.getPositionStep().getStepId().equals(stepId)) {
				// ok. Both ids match. Return this EPS
				return eps;
			}
		}
		// nothing matched so
		return null;
	}
	
	public boolean fromXML(String xml) {
		return false;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Employee))
			return false;
		Employee in = (Employee) o;
		// Identity is the employee id alone, and hashCode matches this. Both throw if employeeId
		// is null.
		if (in.employeeId.equals(this.employeeId))
			return true;
		return false;
	}

	public int compareTo(Object o) {
		if (!(o instanceof Employee))
			return -1;
		Employee in = (Employee) o;
		// just comparing employeeIds
		if(in.employeeId == null || this.employeeId == null)
			return -1;
		// Ids compare as strings, so "10" sorts before "9".
		return this.employeeId.compareTo(in.employeeId);
	}

	public int hashCode() {
		int result = 23;
		result = 37 * result + employeeId.hashCode();
		return result;
	}

	public String toXML() {
		return "";
	}

	public SalaryPlanYear getYear() {
		return year;
	}

	public SalaryPlanVersion getVersion() {
		return version;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public SalaryPlanElementItem getHomeDept() {
		return homeDept;
	}

	public double getMaxFTE() {
		return maxFTE;
	}

	public Date getHireDate() {
		return this.hireDate.getDate();
	}

	public Date getTerminationDate() {
		return this.terminationDate.getDate();
	}

	public String getStatus() {
		return this.status;
	}

	public boolean isIncludeFTE() {
		return includeFTE;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Vector<EmployeeLevelBenefit> getEmployeeLevelBenefits() {
		return employeeLevelBenefits;
	}

	public Vector<EmployeeBenefitOpeningBalance> getEmployeeBenefitsOpeningBals() {
		return employeeBenefitsOpeningBals;
	}

	public Vector<InYearAbsence> getInYearAbsences() {
		return inYearAbsences;
	}

	public Vector<DaysUnavailable> getDaysUnavailable() {
		return daysUnavailable;
	}

	public Vector<EmployeePositionStep> getEmployeePositionSteps() {
		return employeePositionSteps;
	}
	
	public boolean isLinkedToPos() {
		return this.linkedToPos;
	}

	public Vector<EmployeePositionSplit> getEmployeePositionSplits() {
		// before sending back make sure everything is ordered
		Collections.sort(this.employeePositionSplits);
		return employeePositionSplits;
	}

	/**
	 * Changing the id changes equals and hashCode, so an Employee stored in a hash-based
	 * collection under its old id can no longer be found there.
	 */
	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setHomeDept(SalaryPlanElementItem homeDept) {
		this.homeDept = homeDept;
	}

	public void setMaxFTE(double maxFTE) {
		this.maxFTE = maxFTE;
	}

	public void setHireDate(Date hireDate) {
		this.hireDate = new ConstantDate(hireDate);
	}

	public void setTerminationDate(Date terminationDate) {
		this.terminationDate = new ConstantDate(terminationDate, true);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIncludeFTE(boolean includeFTE) {
		this.includeFTE = includeFTE;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public String[] getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String[] extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	public String toString() {
		return getEmployeeId() + " " +
				getFirstName() + " " +
				getLastName();
	}

	/**
	 * Only returns an employee with id set.
	 */
	public Employee cloneStripped() {
		// The copy keeps year, version and id, and its collections are left null.
		Employee out = new Employee(getYear(), getVersion(), getEmployeeId());
		return out;
	}

	public GalleryImage getPicture() {
		return this.picture;
	}
	
	public void setPicture(GalleryImage picture) {
		this.picture = picture;
	}

	/**
	 * there are presently no attributes here which are not needed when checking
	 * a lock
	 */
	@Override
	public void stripDataNotNeededForLock() {
		// do nothing
	}

	/**
	 * this method should return what this object is in the context of the model
	 */
	public String getObjectType() {
		return "Employee";
	}

	/**
	 * this method should return a String formatted id for this object.
	 */
	public String getObjectId() {
		return this.employeeId;
	}

	/**
	 * This method should return the context in which this object has been created.
	 * i.e. if you are in Model context then return the model id if you are in Bene Admin
	 * return the benefit admin id etc.
	 */
	public String getObjectContext() {
		// This throws if the version is null, which can happen through either constructor.
		return getVersion().getVersion().getVersionId();
	}

	public String getObjectItem() {
		return getYear().getYear().getYear();
	}
	
	public boolean isEmpPosStepsChanged() {
		return empPosStepsChanged;
	}

	public void setEmpPosStepsChanged(boolean empPosStepsChanged) {
		this.empPosStepsChanged = empPosStepsChanged;
	}

	public void setLinkedToPos(boolean linkedToPos) {
		this.linkedToPos = linkedToPos;
	}

	public boolean isEmpPosSplitChanged() {
		return empPosSplitChanged;
	}

	public void setEmpPosSplitChanged(boolean empPosSplitChanged) {
		this.empPosSplitChanged = empPosSplitChanged;
	}

	public SPCompensationCalculator getCalculator() {
		return calculator;
	}

	public void setCalculator(SPCompensationCalculator calculator) {
		this.calculator = calculator;
	}

	public Employee cloneStrippedForReport() {
		return cloneStrippedForReport(this.year, this.version);
	}
	
	/**
	 * Does not clone:
	 * 	
	 * 	employeePositionStep
	 * 	
	 */
	public Employee cloneStrippedForReport(SalaryPlanYear xyear,
			SalaryPlanVersion xversion) {
		Employee out = new Employee(xyear, xversion, this.employeeId);
		
		// clone rest of details
		out.firstName = this.firstName;
		out.lastName = this.lastName;
		out.homeDept = this.homeDept;
		out.maxFTE = this.maxFTE;
		// The ConstantDate instances are shared between the two employees, not copied.
		out.hireDate = this.hireDate;
		out.terminationDate = this.terminationDate;
		out.status = this.status;
		out.includeFTE = this.includeFTE;
		out.comments = this.comments;
		out.employeeLevelBenefits = new Vector<EmployeeLevelBenefit>();
		for(EmployeeLevelBenefit elb : getEmployeeLevelBenefits()) {
			out.employeeLevelBenefits.add(elb.cloneStrippedForReport(xyear,
					xversion));
		}
		
		out.employeeBenefitsOpeningBals = new Vector<EmployeeBenefitOpeningBalance>();
		for(EmployeeBenefitOpeningBalance ob : getEmployeeBenefitsOpeningBals()) {
			out.getEmployeeBenefitsOpeningBals().add(ob.cloneStrippedForReport(xyear,
					xversion));
		}
		
		out.inYearAbsences = this.inYearAbsences;
		out.daysUnavailable = this.daysUnavailable;

		out.extraInfo = this.extraInfo;

		out.employeePositionSteps = new Vector<EmployeePositionStep>();
		
		out.employeePositionSplits = new Vector<EmployeePositionSplit>();
		
		return out;
	}

	/**
	 * Writes this object in List format.
	 * @return employeeId, and firstName and lastName joined by a space
	 */
	public String[] toStringArray() {
		String[] sa = new String[2];
		// The name element becomes "null null" when neither name is set.
		sa[0] = this.getEmployeeId();
		sa[1] = this.getFirstName() + " " + this.getLastName();
		return sa;
	}

}
