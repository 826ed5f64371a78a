/*
 * Flattens one employee position step pay period split into a single reporting record and rolls
 * such records up in several ways. createInstance copies descriptive fields from the employee,
 * position and step, sums the matching position split percentages, and copies the amounts and
 * allocations of the split. summarizeEPSPC merges records that compare equal by adding their
 * amounts, then gives each record the largest-magnitude FTE and hours of its
 * employee/position/step, department and split type. The getUnique methods sort the caller's list
 * in place and key records by employee/position or employee/position/step objects built on the
 * fly, either summing into one record per key or collecting lists. The two nested classes add the
 * split department to those keys.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/** This class is a facade on the employee position step pay period split data.
 * It is for making reporting easier so that we can report on the combined data.
 * It holds a combination of the split and non split fields.
 */
public class EmployeePosStepPayPeriodSplitFacade implements Serializable, Comparable, Cloneable
{
    private static long serialVersionUID = 50000L;

    /**
     * Together with splitDepartment, positionId, step, splitType and payCategory, this is one of
     * the six fields compareTo orders by, so all six decide whether two records are equal.
     */
    private String employeeId;
    private String positionId;
    private String step;
    private String payCategory;
    private String splitDepartment;
    private String splitType;
    private String	employeeFirstName;
    private String	employeeLastName;
    private String	positionName;
    private String stepDescription;
    private int	payCategoryType;
    private String	employeeHomeDept;
    private boolean includeFTE;
    private double stdHrsOverride;
    /**
     * Holds the sum of the employee's position split percentages for this department and position,
     * not the share of this single pay period split.
     */
    private double splitPercentage;
    /**
     * Benefit and comp amounts are added when records merge; the FTE and hours below are instead
     * replaced by a maximum or by the last record seen, depending on the method.
     */
    private double benefitAmt;
    private double compAmt;
    private double fteAllocated;
    private double hrsAllocated;


    /**
     * Private, so records come only from createInstance or from the summary methods below, which
     * fill fields through the setters.
     */
    private EmployeePosStepPayPeriodSplitFacade()
    {
    }

    /**
     * Merges the input list into one record per distinct record and returns the merged records as
     * a new list; input records are cloned, so the caller's records keep their own amounts.
     * Benefit and comp amounts end as sums. FTE and hours are first summed per merged record, then
     * each is overwritten with the largest-magnitude value among records sharing
     * employee/position/step, split department and split type.
     */
    public static List<EmployeePosStepPayPeriodSplitFacade> summarizeEPSPC(List<EmployeePosStepPayPeriodSplitFacade> in)
    {
        TreeMapSet<EmployeePosStepPayPeriodSplitFacade> out = new TreeMapSet<EmployeePosStepPayPeriodSplitFacade>();
        // sum the amounts and allocations
        for (EmployeePosStepPayPeriodSplitFacade ifacade : in)
        {
            if (out.contains(ifacade))
            {
                // Adds into the stored copy, so the first record of each match becomes the running
                // total for all later ones.
                EmployeePosStepPayPeriodSplitFacade ofacade = out.get(ifacade);
                ofacade.setBenefitAmt(ofacade.getBenefitAmt() + ifacade.getBenefitAmt());
                ofacade.setCompAmt(ofacade.getCompAmt() + ifacade.getCompAmt());
                ofacade.setFteAllocated(ofacade.getFteAllocated() + ifacade.getFteAllocated());
                ofacade.setHrsAllocated(ofacade.getHrsAllocated() + ifacade.getHrsAllocated());
            }
            else
            {
                 try
                {
                    // Because the class implements Cloneable, Object.clone gives a field-by-field
                    // copy that later additions change instead of the input record; if cloning
                    // throws, the record is left out of the result.
                    EmployeePosStepPayPeriodSplitFacade ofacade = (EmployeePosStepPayPeriodSplitFacade)ifacade.clone();
                    out.add(ofacade);
                }
                catch (CloneNotSupportedException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // get max fte allocations and hrs allocations
        // find max fte and max hours
        java.util.TreeMap<String, Double> maxFTEs = new TreeMap<String, Double>();
        // Keeps the value with the largest absolute size but with its sign: for 0.5 and -0.8 the
        // key keeps -0.8; on equal sizes the first value seen stays because the test is strict.
        for (EmployeePosStepPayPeriodSplitFacade r : out.values())
        {
            if (r.getFteAllocated() == 0.0 ) continue; // skip when fte allocation is zero
            // Pay category is not part of this key, so records for several pay categories of the
            // same employee/position/step, department and split type share one maximum instead of
            // adding their FTE together.
            String k = r.getEmployeePosStep() + r.getSplitDepartment() + r.getSplitType();
            if (maxFTEs.containsKey(k))
            {
                // get the current max and check to see if this is larger
                if (java.lang.Math.abs(maxFTEs.get(k)) < java.lang.Math.abs(r.getFteAllocated()))
                    maxFTEs.put(k, r.getFteAllocated()); // there is a new max
            }
            else
            {
                maxFTEs.put(k, r.getFteAllocated() ); // first instance of this value
            }
        }

        // Same maximum search as for FTE, applied to allocated hours with the same key.
        java.util.TreeMap<String, Double> maxHrs = new TreeMap<String, Double>();
        for (EmployeePosStepPayPeriodSplitFacade r : out.values())
        {
            if (r.getHrsAllocated() == 0.0) continue; // skip when hrs allocation is zero
            String k = r.getEmployeePosStep() + r.getSplitDepartment() + r.getSplitType();
            if (maxHrs.containsKey(k))
            {
                // get the current max and check to see if this is larger
                if (java.lang.Math.abs(maxHrs.get(k)) < java.lang.Math.abs(r.getHrsAllocated()))
                    maxHrs.put(k, r.getHrsAllocated()); // there is a new max
            }
            else
            {
                maxHrs.put(k, r.getHrsAllocated() ); // first instance of this value
            }
        }


        // now check each record to see if it contains a max, if not then zero
        for (EmployeePosStepPayPeriodSplitFacade r : out.values())
        {
            // Every record with this key gets the same maximum: two pay categories each summing to
            // 0.5 FTE both end with 0.5, not 1.0. A key whose values were all zero has no map
            // entry, which leaves its records at 0.
            String k = r.getEmployeePosStep() + r.getSplitDepartment() + r.getSplitType();
            if (maxFTEs.containsKey(k))
            {
                double fte = maxFTEs.get(k);
                r.setFteAllocated(fte);
            }
            else
            {
                r.setFteAllocated(0); // never found a value, set to 0
            }
            if (maxHrs.containsKey(k))
            {
                double hrs = maxHrs.get(k);
                r.setHrsAllocated(hrs);
            }
            else
            {
                r.setHrsAllocated(0);
            }
        }

        // Copies the set's values into a new list that the caller owns.
        return new ArrayList<EmployeePosStepPayPeriodSplitFacade>(out.values());
    }

    /**
     * Builds one record from a pay period split and the department it is charged to; descriptive
     * fields are read through split.getEmployeePosStep(), and amounts and allocations come from
     * split.getSplit().
     */
    public static EmployeePosStepPayPeriodSplitFacade createInstance(EmployeePosStepPayPeriodSplit split, SalaryPlanElementItem dept )
    {
        EmployeePosStepPayPeriodSplitFacade facade = new EmployeePosStepPayPeriodSplitFacade();
        // The department is stored as its toString text, which is what compareTo and the split
        // keys later compare.
        facade.setSplitDepartment(dept.toString());
        facade.setEmployeeId(split.getEmployeePosStep().getEmployee().getEmployeeId());
        facade.setPositionId(split.getEmployeePosStep().getPositionStep().getPosition().getPositionId());

        facade.setEmployeeFirstName(split.getEmployeePosStep().getEmployee().getFirstName());
        facade.setEmployeeLastName(split.getEmployeePosStep().getEmployee().getLastName());
        facade.setPositionName(split.getEmployeePosStep().getPositionStep().getPosition().getPositionDescription());
        facade.setStep(split.getEmployeePosStep().getPositionStep().getStepId());
        facade.setStepDescription(split.getEmployeePosStep().getPositionStep().getStepDescription());
        facade.setEmployeeHomeDept(split.getEmployeePosStep().getEmployee().getHomeDept().toString());
        facade.setSplitPercentage(0); // start with 0
        // loop to sum splits for this position and department to the total split percentage
        for (EmployeePositionSplit xsplit : split.getEmployeePosStep().getEmployee().getEmployeePositionSplits())
        {
            // Adds the percentage of each employee position split whose department and position
            // both equal this one, so splits of 40 and 20 for the same department and position
            // give 60; splits for other positions or departments are skipped.
            if ((xsplit.getDepartment().equals(dept)) && ( xsplit.getPosition().equals(split.getEmployeePosStep().getPositionStep().getPosition())))
                facade.setSplitPercentage(facade.getSplitPercentage() + xsplit.getSplitPercentage());
        }
        facade.setPayCategory( split.getPayCategory().getIdentifier() );
        facade.setPayCategoryType(split.getPayCategory().getType());
        // FTE counts only when both the position and the employee allow it.
        facade.setIncludeFTE(split.getEmployeePosStep().getPositionStep().getPosition().isIncludeFTE() && split.getEmployeePosStep().getEmployee().isIncludeFTE());
        facade.setStdHrsOverride( split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride());
        facade.setSplitType(split.getSplit().getSplitType());
        facade.setBenefitAmt(split.getSplit().getBenefitAmt());
        facade.setCompAmt(split.getSplit().getCompAmt());
        facade.setFteAllocated(split.getSplit().getFTEAllocated());
        facade.setHrsAllocated(split.getSplit().getHrsAllocated());
        return facade;
    }

    /** Gets only unique employee/position combinations so we can get position summaries
     */
    static public TreeMap<EmployeePosition,EmployeePosStepPayPeriodSplitFacade> getUniqueEmployeePositions(List<EmployeePosStepPayPeriodSplitFacade> list)
    {
        // The key is built from employee id, names, position id and position name only, so records
        // for different split departments, steps, split types and pay categories of one employee
        // and position fold into one entry.
        TreeMap<EmployeePosition,EmployeePosStepPayPeriodSplitFacade> out = new TreeMap<EmployeePosition,EmployeePosStepPayPeriodSplitFacade>();
        // Sorts the caller's list in place by compareTo, so each key sees its records ordered by
        // split department, then employee, position, step, split type and pay category; this order
        // decides which record supplies the descriptive fields and which supplies the final FTE
        // and hours.
        Collections.sort(list);
        for (EmployeePosStepPayPeriodSplitFacade facade : list)
        {
            EmployeePosition ep = facade.getEmployeePosition();
            EmployeePosStepPayPeriodSplitFacade epf = new EmployeePosStepPayPeriodSplitFacade();
            if (out.get(ep)!=null)
            {   // entry already exists
                epf = out.get(ep);
                epf.setBenefitAmt(epf.getBenefitAmt() + facade.getBenefitAmt());
                epf.setCompAmt(epf.getCompAmt() + facade.getCompAmt());
                // FTE and hours are replaced, not added: the entry ends with the values of the
                // last record in sorted order for this key.
                epf.setFteAllocated(facade.getFteAllocated());
                epf.setHrsAllocated(facade.getHrsAllocated());
            }
            else
            {
                // The summary record gets no employee id, names, step, split type or pay category;
                // callers read the employee from the map key, and since those compareTo fields
                // stay null these records cannot be sorted or compared.
                epf.setSplitDepartment(facade.getSplitDepartment());
                epf.setEmployeeHomeDept(facade.getEmployeeHomeDept());
                epf.setSplitDepartment(facade.getSplitDepartment());
                epf.setPositionId(facade.getPositionId());
                epf.setPositionName(facade.getPositionName());
                epf.setSplitPercentage(facade.getSplitPercentage());
                epf.setBenefitAmt(facade.getBenefitAmt());
                epf.setCompAmt(facade.getCompAmt());
                epf.setFteAllocated(facade.getFteAllocated());
                epf.setHrsAllocated(facade.getHrsAllocated());
                epf.setIncludeFTE(facade.isIncludeFTE()); // only the first one is ever used
                out.put(ep,epf);
            }
        }
        return out;
    }

    /** Gets only unique employee/position split combinations so we can get position summaries
     */
    static public TreeMap<EmployeePosition,EmployeePosStepPayPeriodSplitFacade> getUniqueEmployeePositionSplits(List<EmployeePosStepPayPeriodSplitFacade> list)
    {
        TreeMap<EmployeePosition,EmployeePosStepPayPeriodSplitFacade> out = new TreeMap<EmployeePosition,EmployeePosStepPayPeriodSplitFacade>();
        Collections.sort(list);
        for (EmployeePosStepPayPeriodSplitFacade facade : list)
        {
            // The key adds the split department through EmployeePositionSplitFacade, so each
            // department of an employee and position gets its own entry; merging otherwise follows
            // getUniqueEmployeePositions.
            EmployeePosition ep = facade.getEmployeePositionSplit();
            EmployeePosStepPayPeriodSplitFacade epf = new EmployeePosStepPayPeriodSplitFacade();
            if (out.get(ep)!=null)
            {   // entry already exists
                epf = out.get(ep);
                epf.setBenefitAmt(epf.getBenefitAmt() + facade.getBenefitAmt());
                epf.setCompAmt(epf.getCompAmt() + facade.getCompAmt());
                // As in getUniqueEmployeePositions, FTE and hours come from the last record for
                // the key in sorted order while amounts are summed.
                epf.setFteAllocated(facade.getFteAllocated());
                epf.setHrsAllocated(facade.getHrsAllocated());
            }
            else
            {
                epf.setSplitDepartment(facade.getSplitDepartment());
                epf.setEmployeeHomeDept(facade.getEmployeeHomeDept());
                epf.setSplitDepartment(facade.getSplitDepartment());
                epf.setPositionId(facade.getPositionId());
                epf.setPositionName(facade.getPositionName());
                epf.setSplitPercentage(facade.getSplitPercentage());
                epf.setBenefitAmt(facade.getBenefitAmt());
                epf.setCompAmt(facade.getCompAmt());
                epf.setFteAllocated(facade.getFteAllocated());
                epf.setHrsAllocated(facade.getHrsAllocated());
                epf.setIncludeFTE(facade.isIncludeFTE()); // only the first one is ever used
                out.put(ep,epf);
            }
        }
        return out;
    }

    /** Gets only unique employee/position/step combinations per split dept so we can get position summaries
     */
    static public TreeMap<EmployeePositionStep,EmployeePosStepPayPeriodSplitFacade> getUniqueEmployeePositionSteps(List<EmployeePosStepPayPeriodSplitFacade> list)
    {
        TreeMap<EmployeePositionStep,EmployeePosStepPayPeriodSplitFacade> out = new TreeMap<EmployeePositionStep,EmployeePosStepPayPeriodSplitFacade>();
        Collections.sort(list);
        for (EmployeePosStepPayPeriodSplitFacade facade : list)
        {
            // The key adds step and split department, giving one entry per employee, position,
            // step and department; records differing only in split type or pay category fold
            // together.
            EmployeePositionStep eps = facade.getEmployeePositionStepSplit();
            EmployeePosStepPayPeriodSplitFacade epf = new EmployeePosStepPayPeriodSplitFacade();
            if (out.get(eps)!=null)
            {   // entry already exists
                epf = out.get(eps);
                epf.setBenefitAmt(epf.getBenefitAmt() + facade.getBenefitAmt());
                epf.setCompAmt(epf.getCompAmt() + facade.getCompAmt());
                epf.setFteAllocated(facade.getFteAllocated());
                epf.setHrsAllocated(facade.getHrsAllocated());
            }
            else
            {
                // Besides the fields the other summaries copy, this one also keeps step, step
                // description and standard hours override.
                epf.setSplitDepartment(facade.getSplitDepartment());
                epf.setEmployeeHomeDept(facade.getEmployeeHomeDept());
                epf.setPositionId(facade.getPositionId());
                epf.setPositionName(facade.getPositionName());
                epf.setSplitPercentage(facade.getSplitPercentage());
                epf.setStep(facade.getStep());
                epf.setStepDescription(facade.getStepDescription());
                epf.setStdHrsOverride(facade.getStdHrsOverride());
                epf.setBenefitAmt(facade.getBenefitAmt());
                epf.setCompAmt(facade.getCompAmt());
                epf.setFteAllocated(facade.getFteAllocated());
                epf.setHrsAllocated(facade.getHrsAllocated());
                epf.setIncludeFTE(facade.isIncludeFTE()); // only the first one is ever used
                out.put(eps,epf);
            }
        }
        return out;
    }

    /**
     * Groups every record, unmerged, under its employee/position/step/department key; each list
     * keeps the order of the input, which is sorted in place first.
     */
    static public TreeMap<EmployeePositionStep, List<EmployeePosStepPayPeriodSplitFacade>> getUniqueEmployeePositionStepsList(List<EmployeePosStepPayPeriodSplitFacade> list)
    {
        TreeMap<EmployeePositionStep, List<EmployeePosStepPayPeriodSplitFacade>> out = new TreeMap<EmployeePositionStep, List<EmployeePosStepPayPeriodSplitFacade>>();
        Collections.sort(list);
        for (EmployeePosStepPayPeriodSplitFacade facade : list) // turn list into map of lists grouped by employee/posstep
        {
            EmployeePositionStep eps = facade.getEmployeePositionStepSplit();
            List<EmployeePosStepPayPeriodSplitFacade> epslist = out.get(eps);
            if (epslist == null)
            {   // first entry for this key
                epslist = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
                out.put(eps,epslist);
            }
            epslist.add(facade);
        }
        return out;
    }
    /** Get a list of unique EmployeePosition values in a list of map entries
     */
    static public TreeMap<EmployeePosition, List<EmployeePosStepPayPeriodSplitFacade>> getUniqueEmployeePositionsList(List<EmployeePosStepPayPeriodSplitFacade> list)
    {
        TreeMap<EmployeePosition, List<EmployeePosStepPayPeriodSplitFacade>> out = new TreeMap<EmployeePosition, List<EmployeePosStepPayPeriodSplitFacade>>();
        Collections.sort(list);
        for (EmployeePosStepPayPeriodSplitFacade facade : list) // turn list into map of lists grouped by employee/position
        {
            // Uses the split key, so lists are per employee, position and split department, not
            // per employee and position alone.
            EmployeePosition ep = facade.getEmployeePositionSplit();
            List<EmployeePosStepPayPeriodSplitFacade> epslist = out.get(ep);
            if (epslist == null)
            {   // first entry for this key
                epslist = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
                out.put(ep,epslist);
            }
            epslist.add(facade);
        }
        return out;
    }

    /**
     * Builds a new key object on each call from the stored employee id, names, position id and
     * position name, passing null for the first two constructor arguments of both Employee and
     * Position; the key orders by employee and then position.
     */
    public EmployeePosition getEmployeePosition()
    {
        Employee e = new Employee(null, null, employeeId);
        e.setFirstName(employeeFirstName);
        e.setLastName(employeeLastName);
        Position p = new Position(null, null, positionId);
        p.setPositionDescription(positionName);
        return new EmployeePosition(e, p);
    }

    public EmployeePositionStep getEmployeePositionStepSplit()
    {
        // Unlike getEmployeePosition, the employee here gets year and version objects. The
        // returned EmployeePositionStepSplit orders by split department first and then by
        // EmployeePositionStep's own comparison; every key is built with FTE 0.0 and null start
        // and end dates.
        Employee e = new Employee(new SalaryPlanYear(new Year("")), new SalaryPlanVersion( new Version("")), employeeId);
        e.setFirstName(employeeFirstName);
        e.setLastName(employeeLastName);
        Position p = new Position(null, null, positionId);
        p.setPositionDescription(positionName);
        PositionStep ps = new PositionStep( p, step );
        return new EmployeePositionStepSplit(new SalaryPlanYear(new Year("")), new SalaryPlanVersion( new Version("")), e, ps, getSplitDepartment(), 0.0,null, null);
    }

    /**
     * Returns an EmployeePositionSplitFacade, which orders by split department before employee and
     * position.
     */
    public EmployeePosition getEmployeePositionSplit()
    {
        Employee e = new Employee(new SalaryPlanYear(new Year("")), new SalaryPlanVersion( new Version("")), employeeId);
        e.setFirstName(employeeFirstName);
        e.setLastName(employeeLastName);
        Position p = new Position(null, null, positionId);
        p.setPositionDescription(positionName);
        return new EmployeePositionSplitFacade( e, p, getSplitDepartment() );
    }

    /**
     * Orders by split department, employee id, position id, step, split type, then pay category; a
     * null in any of these throws NullPointerException. An object of another type compares as 0.
     */
    public int compareTo(Object o)
    {
        if (!(o instanceof EmployeePosStepPayPeriodSplitFacade)) return 0;
        EmployeePosStepPayPeriodSplitFacade in = (EmployeePosStepPayPeriodSplitFacade) o;
        int ret = getSplitDepartment().compareTo(in.getSplitDepartment());
        if (ret != 0) return ret;
        ret = getEmployeeId().compareTo(in.getEmployeeId());
        if (ret != 0) return ret;
        ret = getPositionId().compareTo(in.getPositionId());
        if (ret != 0) return ret;
        ret = getStep().compareTo(in.getStep());
        if (ret != 0) return ret;
        ret = getSplitType().compareTo(in.getSplitType());
        if (ret != 0) return ret;
        return getPayCategory().compareTo(in.getPayCategory());
    }

    /**
     * Equality means all six compareTo fields match; amounts, names, allocations and percentages
     * are ignored.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof EmployeePosStepPayPeriodSplitFacade)) return false;
        return (compareTo(o) == 0);
    }

    /**
     * Joins employee id, position id and step with dashes, so "100", "20" and "3" give "100-20-3";
     * summarizeEPSPC builds its maximum keys from it.
     */
    public String getEmployeePosStep()
    {
        return this.employeeId + "-" + this.positionId + "-" + this.getStep();
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeFirstName() {
        return employeeFirstName;
    }

    public void setEmployeeFirstName(String employeeFirstName) {
        this.employeeFirstName = employeeFirstName;
    }

    public String getEmployeeLastName() {
        return employeeLastName;
    }

    public void setEmployeeLastName(String employeeLastName) {
        this.employeeLastName = employeeLastName;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getPayCategory() {
        return payCategory;
    }

    public void setPayCategory(String payCategory) {
        this.payCategory = payCategory;
    }

    public int getPayCategoryType() {
        return payCategoryType;
    }

    public void setPayCategoryType(int payCategoryType) {
        this.payCategoryType = payCategoryType;
    }

    public String getEmployeeHomeDept() {
        return employeeHomeDept;
    }

    public void setEmployeeHomeDept(String employeeHomeDept) {
        this.employeeHomeDept = employeeHomeDept;
    }

    public double getSplitPercentage() {
        return splitPercentage;
    }

    public void setSplitPercentage(double splitPercentage) {
        this.splitPercentage = splitPercentage;
    }

    public boolean isIncludeFTE() {
        return includeFTE;
    }

    public void setIncludeFTE(boolean includeFTE) {
        this.includeFTE = includeFTE;
    }

    public double getStdHrsOverride() {
        return stdHrsOverride;
    }

    public void setStdHrsOverride(double stdHrsOverride) {
        this.stdHrsOverride = stdHrsOverride;
    }

    public String getSplitType() {
        return splitType;
    }

    public void setSplitType(String splitType) {
        this.splitType = splitType;
    }

    public double getBenefitAmt() {
        return benefitAmt;
    }

    public void setBenefitAmt(double benefitAmt) {
        this.benefitAmt = benefitAmt;
    }

    public double getCompAmt() {
        return compAmt;
    }

    public void setCompAmt(double compAmt) {
        this.compAmt = compAmt;
    }

    public double getFteAllocated() {
        return fteAllocated;
    }

    public void setFteAllocated(double fteAllocated) {
        this.fteAllocated = fteAllocated;
    }

    public String getStepDescription() {
        return stepDescription;
    }

    public void setStepDescription(String stepDescription) {
        this.stepDescription = stepDescription;
    }

    public String getSplitDepartment() {
        return splitDepartment;
    }

    public void setSplitDepartment(String splitDepartment) {
        this.splitDepartment = splitDepartment;
    }

    public double getHrsAllocated() {
        return hrsAllocated;
    }

    public void setHrsAllocated(double hrsAllocated) {
        this.hrsAllocated = hrsAllocated;
    }

    /**
     * Employee/position/step key that also separates records by split department, ordering by
     * department first.
     */
    static public final class EmployeePositionStepSplit extends EmployeePositionStep
    {
        private String splitDept;


        public EmployeePositionStepSplit(SalaryPlanYear year, SalaryPlanVersion version, Employee employee, PositionStep positionStep, String splitDept, double FTEFullYear, Date startDate, Date endDate)
        {
            super(year, version, employee, positionStep, FTEFullYear, startDate, endDate);
            this.splitDept = splitDept;
        }

        // Comparator methods
        public int compareTo(Object o)
        {
            // Any other type compares as less than this key, so equals returns false for it.
            if (!(o instanceof EmployeePositionStepSplit)) return -1;
            EmployeePositionStepSplit in = (EmployeePositionStepSplit) o;
            int i = getSplitDept().compareTo(in.getSplitDept());
            if (i!=0) return i;
            // Equal departments fall back to the ordering of EmployeePositionStep.
            return super.compareTo(o);
        }

        public boolean equals(Object o)
        {
            // Two keys are equal only when the departments match and EmployeePositionStep's
            // comparison gives 0.
            return (compareTo(o) == 0);
        }

        public String getSplitDept()
        {
            return splitDept;
        }

        public void setSplitDept(String splitDept)
        {
            this.splitDept = splitDept;
        }
    }

    /**
     * Employee/position key with a split department; orders by department first, then by employee
     * and position as EmployeePosition does.
     */
    static public final class EmployeePositionSplitFacade extends EmployeePosition
    {
        private String splitDept;

        public EmployeePositionSplitFacade(Employee employee, Position position, String splitDept)
        {
            super(employee, position);
            this.splitDept = splitDept;
        }

        // Comparator methods
        public int compareTo(Object o)
        {
            // Any other type, including a plain EmployeePosition, compares as less, so this key
            // never equals a key without a department.
            if (!(o instanceof EmployeePositionSplitFacade)) return -1;
            EmployeePositionSplitFacade in = (EmployeePositionSplitFacade) o;
            int i = getSplitDept().compareTo(in.getSplitDept());
            if (i!=0) return i;
            return super.compareTo(o);
        }

        public boolean equals(Object o)
        {
            return (compareTo(o) == 0);
        }

        public String getSplitDept()
        {
            return splitDept;
        }

        public void setSplitDept(String splitDept)
        {
            this.splitDept = splitDept;
        }
    }
}
