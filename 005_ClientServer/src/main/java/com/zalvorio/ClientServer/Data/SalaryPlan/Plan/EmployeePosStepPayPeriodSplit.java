package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCategory;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.GeneralDepartment;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class is the basic element for all of the modelling in a salary plan
 * model.<br>
 * <ul>
 * <li>It contains a unique salary plan (per PayCycle Period) for an
 * employee/position/step effectivity<br>
 * <li>It contains the allocation of that effectivity to 1 or more account codes
 * within a pay category
 * <li>It contains the account code allocation by the split(s) for
 * that employee/position/pay category
 * </ul>
 * 
 */
public class EmployeePosStepPayPeriodSplit implements Serializable, Comparable {
	private static final long serialVersionUID = 50000L;
	private EmployeePositionStep employeePosStep;
	private PayCyclePeriod payCyclePeriod;
	private EmployeePositionSplit split;
	private PayCategory payCategory;

	public EmployeePosStepPayPeriodSplit(EmployeePositionStep employeePosStep, PayCyclePeriod payCyclePeriod,
			PayCategory payCategory, EmployeePositionSplit split) {
		this.employeePosStep = employeePosStep;
		this.payCyclePeriod = payCyclePeriod;
		this.split = split;
		this.payCategory = payCategory;
	}

	/**
	 * Compares this employee position split period to another employee position
	 * split period by employee, position, step, department and pay category
	 * start date.
	 * 
	 * Note the SplitType is not used for compare.
	 */
	public int compareTo(Object o) {
		// A different type sorts as less, even though equals for that pair returns false.
		if (!(o instanceof EmployeePosStepPayPeriodSplit)) {
			return -1;
		}
		EmployeePosStepPayPeriodSplit in = (EmployeePosStepPayPeriodSplit) o;
		int ret = employeePosStep.getEmployee().compareTo(in.employeePosStep.getEmployee());
		if (ret != 0) {
			return ret;
		}
		ret = employeePosStep.getPositionStep().getPosition().compareTo(in.employeePosStep.getPositionStep().getPosition());
		if (ret != 0) {
			return ret;
		}
		ret = employeePosStep.getPositionStep().getStepId().compareTo(in.employeePosStep.getPositionStep().getStepId());
		if (ret != 0) {
			return ret;
		}
		ret = split.getDepartment().compareTo(in.split.getDepartment());
		if (ret != 0) {
			return ret;
		}
		// a missing pay category start date sorts first
		if ((in.payCategory.getStartDate() == null) && (payCategory.getStartDate() != null)) {
			return 1;
		}
		if ((in.payCategory.getStartDate() != null) && (payCategory.getStartDate() == null)) {
			return (-1);
		}
		if ((in.payCategory.getStartDate() == null) && (payCategory.getStartDate() == null)) {
			return 0;
		}
		// Only the pay category start date is compared, not the pay cycle period, split type or
		// sequence number, so entries that differ only in those compare as 0 while equals()
		// reports them unequal. Sorted collections keyed on this class will merge such entries.
		ret = payCategory.getStartDate().compareTo(in.payCategory.getStartDate());
		return ret;
	}

	/**
	 * Two entries are equal when the employee position step, pay cycle period,
	 * split (employee, position, department, split type, sequence number) and
	 * pay category are all equal.
	 * 
	 * @param o
	 * @return TRUE if all of these are equal
	 */
	public boolean equals(Object o) {
		if (!(o instanceof EmployeePosStepPayPeriodSplit)) {
			return false;
		}
		EmployeePosStepPayPeriodSplit in = (EmployeePosStepPayPeriodSplit) o;
		// The split is compared field by field instead of with its own equals, and its amounts are
		// not part of the comparison.
		if (employeePosStep.equals(in.employeePosStep) && payCyclePeriod.equals(in.payCyclePeriod)
				&& split.getEmployee().equals(in.split.getEmployee()) && split.getPosition().equals(in.split.getPosition())
				&& split.getDepartment().equals(in.split.getDepartment()) && split.getSplitType().equals(in.split.getSplitType())
				&& (split.getSeqNo() == in.split.getSeqNo()) && payCategory.equals(in.payCategory)) {
			return true;
		}
		return false;
	}

	/**
	 * Creates a list of employeepositionsplits for salary period
	 * 
	 * @param splits
	 *            of splits the employee has to the organizational hierarchy for
	 *            a specific position that had no higher position for the period
	 * @param position
	 *            of the the position this split created for
	 * @param employeePosStep
	 *            of the the employee/position/step split created for
	 * @param department
	 *            of split
	 * @param compAmt
	 *            amount of split for compensation
	 * @param benefitAmt
	 *            amount of split for benefits
	 * @param allocatedFTE
	 *            allocated FTE
	 * @param allocatedHrs
	 *            allocated Hours
	 * @return Returns the Vector (note: the compensation/benefits amounts are
	 *         filled in for the split record
	 */
	public static Vector<EmployeePositionSplit> createSplit(Vector<EmployeePositionSplit> splits, Position position,
			EmployeePositionStep employeePosStep, Element department, double compAmt, double benefitAmt, double allocatedFTE,
			double allocatedHrs) {
		// The caller's vector is sorted in place.
		Collections.sort(splits);
		// the out vector for the ep splits
		Vector<EmployeePositionSplit> outSplits = new Vector<EmployeePositionSplit>();
		// the default department for allocation
		SalaryPlanElementItem defaultDept = null;
		// the default is either the home department of the employee or of the
		// position
		if (employeePosStep.getPositionStep().getPosition().getHomeDept().equals(new GeneralDepartment(department)))
		// we are doing the position as the department
		{
			defaultDept = employeePosStep.getEmployee().getHomeDept();
		} else {
			defaultDept = employeePosStep.getPositionStep().getPosition().getHomeDept();
		}
		EmployeePositionSplit defaultSplit = new EmployeePositionSplit(employeePosStep.getEmployee(),
				employeePosStep.getPositionStep().getPosition(), defaultDept, 100.00, -1);
		for (EmployeePositionSplit split : splits) {
			if (!split.getPosition().equals(position)) {
				continue; // this is not for the given position
			}
			// The default split takes whatever percentage the explicit splits for the given
			// position leave over. For example, explicit splits of 30% and 50% leave 20% for the
			// default department, and explicit splits totalling 100% leave 0%.
			defaultSplit.setSplitPercentage(defaultSplit.getSplitPercentage() - split.getSplitPercentage());
		}
		Vector<EmployeePositionSplit> splitsView = new Vector<EmployeePositionSplit>();
		// add the default to the view
		splitsView.add(defaultSplit);
		// get the position for the split
		Position ePosition = employeePosStep.getPositionStep().getPosition();
		// This filter uses the position of the employee position step, while the remainder above
		// was computed against the position argument. The two only match when the caller passes
		// the same position.
		for (EmployeePositionSplit split : splits) {
			if (split.getPosition().equals(ePosition)) {
				splitsView.add(split);
			}
		}
		// now create/add all of the splits from the view, skipping empty ones
		Collections.sort(splitsView);
		for (EmployeePositionSplit split : splitsView) {
			EmployeePositionSplit newSplit = new EmployeePositionSplit(split.getEmployee(), split.getPosition(), split.getDepartment(),
					split.getSplitPercentage(), split.getSplitType(), split.getSeqNo());
			// Each amount is prorated by percentage. For example, compAmt 5000 with a 20% split
			// gives 1000, and allocatedFTE 1.0 gives 0.2.
			newSplit.setCompAmt(compAmt * split.getSplitPercentage() / 100.0d);
			newSplit.setBenefitAmt(benefitAmt * split.getSplitPercentage() / 100.0d);
			newSplit.setFTEAllocated(allocatedFTE * split.getSplitPercentage() / 100.0d);
			newSplit.setHrsAllocated(allocatedHrs * split.getSplitPercentage() / 100.0d);
			// A split is dropped only when all four prorated values are exactly zero, which
			// happens for a 0% split or when all four inputs are zero.
			if ((newSplit.getCompAmt() == (0.0d)) && (newSplit.getBenefitAmt() == (0.0d))
					&& (newSplit.getFTEAllocated() == (0.0d)) && (newSplit.getHrsAllocated() == (0.0d))) {
				continue;
			}
			outSplits.add(newSplit);
		}
		Collections.sort(outSplits);
		return outSplits;
	}

	/**
	 * Converts the Vector of employee position splits to employee position
	 * split pay cycle period entries and adds them to the out vector
	 * 
	 * @param out
	 *            the vector the converted entries are added to
	 * @param in
	 *            the splits to convert
	 */
	public static void accumulateSplits(Vector<EmployeePosStepPayPeriodSplit> out, Vector<EmployeePositionSplit> in,
			EmployeePositionStep employeePosStep, PayCyclePeriod payCyclePeriod, PayCategory payCategory) {
		// Every split becomes a separate entry sharing the same step, period and pay category
		// references; nothing is merged here.
		for (EmployeePositionSplit split : in) {
			out.add(new EmployeePosStepPayPeriodSplit(employeePosStep, payCyclePeriod, payCategory, split));
		}
	}

	/**
	 * Returns the possible split departments as a List.
	 */
	public static List<SalaryPlanElementItem> getUniqueSplitDepartments(List<EmployeePosStepPayPeriodSplit> in) {
		Vector<SalaryPlanElementItem> out = new Vector<SalaryPlanElementItem>();
		for (EmployeePosStepPayPeriodSplit split : in) {
			SalaryPlanElementItem dept = split.split.getDepartment();
			// indexOf removes duplicates using the element's equals method, which costs quadratic
			// time in the input size; the result is then sorted by its natural order.
			if (out.indexOf(dept) < 0) {
				out.add(dept);
			}
		}
		Collections.sort(out);
		return out;
	}

	/**
	 * Returns the accumulated split sequence number splits
	 * 
	 * @see EmployeePositionAccSplit
	 */
	public static List<EmployeePositionAccSplit> getAccumulatedEmployeePositionSplits(Vector in) {
		return getAccumulatedEmployeePositionSplits(in, false);
	}

	/**
	 * Returns the accumulated split sequence number splits
	 * 
	 * @param in
	 *            List of EmployeePosStepPayPeriodSplit to accum
	 * @param keepPeriodAmounts
	 *            TRUE if the period amounts (split records in EpcP) should be
	 *            populated FALSE if not
	 * @see EmployeePositionAccSplit
	 */

	@SuppressWarnings("unchecked")
	public static List<EmployeePositionAccSplit> getAccumulatedEmployeePositionSplits(List<EmployeePosStepPayPeriodSplit> in,
			boolean keepPeriodAmounts) {
		Vector<EmployeePositionAccSplit> out = new Vector<EmployeePositionAccSplit>();
		for (EmployeePosStepPayPeriodSplit split : in) {
			EmployeePositionAccSplit epsplit = new EmployeePositionAccSplit(split.employeePosStep.getEmployee(),
					split.employeePosStep.getPositionStep().getPosition(), split.split);
			// indexOf relies on EmployeePositionAccSplit.equals to decide which entries collapse
			// into one accumulated line.
			int i = out.indexOf(epsplit);
			if (i < 0) {
				// for the new epsplit add its sequence number to the accumulated
				out.add(epsplit);
				// The sequence number of the first entry is recorded so that later entries with
				// the same sequence number add amounts but not their split percentage a second
				// time.
				epsplit.getAccSplitSeq().add(new Integer(epsplit.getSplit().getSeqNo()));
				if (keepPeriodAmounts) // add period amounts if specified
				{
					EmployeePayCyclePeriod epcp = new EmployeePayCyclePeriod(
							split.employeePosStep.getPositionStep().getPosition().getPayCycleOverride(), split.payCyclePeriod);
					epcp.setComp(split.split.getCompAmt());
					epsplit.getPeriodSplits().add(epcp);
				}
			} else {
				EmployeePositionAccSplit existEpsplit = out.get(i);
				existEpsplit.getSplit().increaseBenefitAmt(epsplit.getSplit().getBenefitAmt());
				existEpsplit.getSplit().increaseCompAmt(epsplit.getSplit().getCompAmt());
				// Amounts always accumulate, but the percentage is added once per distinct
				// sequence number. For example, two periods of a 40% split with sequence number 2
				// give 40%, not 80%, while a second split with sequence number 3 at 20% brings the
				// line to 60%.
				if (existEpsplit.getAccSplitSeq().indexOf(new Integer(epsplit.getSplit().getSeqNo())) < 0) {
					// only increase % split if this is the first for accumulated
					// line
					existEpsplit.getSplit().increaseSplitPercentage(epsplit.getSplit().getSplitPercentage());
					existEpsplit.getAccSplitSeq().add(new Integer(epsplit.getSplit().getSeqNo()));
				}
				if (keepPeriodAmounts) // add period amounts if specified
				{
					EmployeePayCyclePeriod epcp = new EmployeePayCyclePeriod(
							split.employeePosStep.getPositionStep().getPosition().getPayCycleOverride(), split.payCyclePeriod);
					epcp.setComp(split.split.getCompAmt());
					existEpsplit.getPeriodSplits().add(epcp);
				}
				// The probe object is dropped because the amounts were merged into the existing
				// entry in the output list.
				epsplit = null;
			}
		}
		Collections.sort(out);
		return out;
	}

	/**
	 * Returns the possible accounts as a List.
	 */
	public static List<SalaryPlanElementItem> getUniqueSplitAccounts(List<EmployeePosStepPayPeriodSplit> in) {
		Vector<SalaryPlanElementItem> out = new Vector<SalaryPlanElementItem>();
		for (EmployeePosStepPayPeriodSplit split : in) {
			SalaryPlanElementItem account = split.payCategory.getAccount();
			if (out.indexOf(account) < 0) {
				out.add(account);
			}
		}
		Collections.sort(out);
		return out;
	}

	/**
	 * Returns the possible pay categories as a List.
	 */
	public static List<PayCategory> getUniqueSplitPayCategory(List<EmployeePosStepPayPeriodSplit> in) {
		Vector<PayCategory> out = new Vector<PayCategory>();
		for (EmployeePosStepPayPeriodSplit split : in) {
			PayCategory paycat = split.payCategory;
			if (out.indexOf(paycat) < 0) {
				out.add(paycat);
			}
		}
		Collections.sort(out);
		return out;
	}

	/**
	 * Returns the possible employees
	 */
	public static List<Employee> getUniqueSplitEmployees(List<EmployeePosStepPayPeriodSplit> in) {
		Vector<Employee> out = new Vector<Employee>();
		for (EmployeePosStepPayPeriodSplit split : in) {
			Employee employee = split.employeePosStep.getEmployee();
			if (out.indexOf(employee) < 0) {
				out.add(employee);
			}
		}
		Collections.sort(out);
		return out;
	}

	/**
	 * Returns the possible employee positions
	 */
	public static List<EmployeePosition> getUniqueEmployeePositions(List<EmployeePosStepPayPeriodSplit> in) {
		Vector<EmployeePosition> out = new Vector<EmployeePosition>();
		for (EmployeePosStepPayPeriodSplit split : in) {
			EmployeePosition ep = new EmployeePosition(split.employeePosStep.getEmployee(),
					split.employeePosStep.getPositionStep().getPosition());
			if (out.indexOf(ep) < 0) {
				out.add(ep);
			}
		}
		Collections.sort(out);
		return out;
	}
	
	public static class AltSort implements Comparator {
		/**
		 * Equals
		 * 
		 * @see java.util.Comparator#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			// This always returns false, so no two comparators ever count as equal, not even the
			// same instance.
			return (false);
		}

		/*
		 * Orders by budget period, account, department and split type.
		 */
		public int compare(Object o1, Object o2) {
			// When either argument is a different type the result is 0 and it sorts as a tie.
			if (!(o1 instanceof EmployeePosStepPayPeriodSplit) || !(o2 instanceof EmployeePosStepPayPeriodSplit))
				return (0);
			int r = 0;
			EmployeePosStepPayPeriodSplit in1 = (EmployeePosStepPayPeriodSplit) o1;
			EmployeePosStepPayPeriodSplit in2 = (EmployeePosStepPayPeriodSplit) o2;
			r = in1.getPayCyclePeriod().getBudgetPeriod().compareTo(in2.getPayCyclePeriod().getBudgetPeriod());
			if (r != 0)
				return (r);
			r = in1.getPayCategory().getAccount().compareTo(in2.getPayCategory().getAccount());
			if (r != 0)
				return (r);
			r = in1.getSplit().getDepartment().compareTo(in2.getSplit().getDepartment());
			if (r != 0)
				return (r);
			r = in1.getSplit().getSplitType().compareTo(in2.getSplit().getSplitType());
			if (r != 0)
				return (r);
			return (0);
		}
	}

	/**
	 * Returned Vector of sorted summary for export
	 */
	public static Vector<SummaryForExport> getSummaryForExport(List<EmployeePosStepPayPeriodSplit> in) {
		TreeMapSet<SummaryForExport> out = new TreeMapSet<SummaryForExport>();
		for (EmployeePosStepPayPeriodSplit split : in) {
			SummaryForExport incoming = new SummaryForExport(split.payCyclePeriod.getBudgetPeriod(), split.payCategory.getAccount()
					.getElementItem().getItem(), split.split.getDepartment().getElementItem().getItem(), split.split.getSplitType(),
					"XXX");
			// The TreeMapSet lookup merges rows through SummaryForExport's own ordering. The fixed
			// "XXX" value is the same for every row, so it never separates two rows.
			SummaryForExport exp = out.get(incoming);
			if (exp == null) {
				out.add(incoming);
				exp = incoming;
			}
			// FTE counts only when both the position and the employee include FTE; hours and
			// amounts are always added.
			if (split.split.getPosition().isIncludeFTE() && split.split.getEmployee().isIncludeFTE()) {
				exp.increaseFte(split.split.getFTEAllocated());
			}
			exp.increaseHrs(split.split.getHrsAllocated());
			// The exported amount is compensation plus benefits.
			exp.increaseAmount(split.split.getBenefitAmt() + split.split.getCompAmt());
		}
		return new Vector<SummaryForExport>(out.values());
	}

	public static Vector<SummaryForExport> getSummaryForExportSumm(Vector<SummaryForExport> in) {
		TreeMapSet<SummaryForExport> out = new TreeMapSet<SummaryForExport>();
		for (SummaryForExport incoming : in) {
			// Rows with zero FTE, zero hours and zero amount are left out of the summarised output
			// entirely.
			if ((incoming.getFte() == 0.0d) && (incoming.getHrs() == 0.0d) && (incoming.getAmount() == 0.0d)) {
				continue;
			}
			SummaryForExport exp = out.get(incoming);
			if (exp == null) {
				// The first row for a key is stored as given and later matching rows are added
				// into it, so the incoming row objects are changed in place.
				out.add(incoming);
			} else {
				exp.increaseFte(incoming.getFte());
				exp.increaseHrs(incoming.getHrs());
				exp.increaseAmount(incoming.getAmount());
			}
		}
		return new Vector<SummaryForExport>(out.values());
	}

	// fteOrHours 0 totals FTE, otherwise hours; picks the pay category with the
	// highest total for each employee position step
	private static TreeMap<EmployeePositionStep, PayCategory> getFTEHRSPayCategories(List<EmployeePosStepPayPeriodSplit> splits,
			int fteOrHours) {
		TreeMap<EmployeePositionStep, TreeMap<PayCategory, Double>> summ = new TreeMap<EmployeePositionStep, TreeMap<PayCategory, Double>>();
		for (EmployeePosStepPayPeriodSplit split : splits) {
			// Pay category type 1 and splits with zero compensation never take part in choosing
			// the FTE or hours pay category.
			if ((split.getPayCategory().getType() == 1) || (split.getSplit().getCompAmt() == 0)) {
				continue; // skip pay category type 1 and zero compensation
			}
			TreeMap<PayCategory, Double> pcfte = summ.get(split.getEmployeePosStep());
			if (pcfte == null) {
				pcfte = new TreeMap<PayCategory, Double>();
				// The first pay category is seeded with 0.0 and then gets its value added in the
				// else branch below, so its total is not counted twice.
				pcfte.put(split.getPayCategory(), 0.0d);
				summ.put(split.getEmployeePosStep(), pcfte);
			}
			double val = (fteOrHours == 0) ? split.getSplit().getFTEAllocated() : split.getSplit().getHrsAllocated();
			if (!pcfte.containsKey(split.getPayCategory())) {
				pcfte.put(split.getPayCategory(), val);
			} else {
				pcfte.put(split.getPayCategory(), pcfte.get(split.getPayCategory()) + val);
			}
		}
		TreeMap<EmployeePositionStep, PayCategory> target = new TreeMap<EmployeePositionStep, PayCategory>();
		for (EmployeePositionStep eps : summ.keySet()) {
			List<Pair<Double, PayCategory>> sort = new ArrayList<Pair<Double, PayCategory>>();
			for (PayCategory pc : summ.get(eps).keySet()) {
				sort.add(new Pair<Double, PayCategory>(summ.get(eps).get(pc), pc));
			}
			// Pairs are sorted by their own ordering, presumably on the total first, and the last
			// one is taken as the highest. A tie is settled by how Pair orders its second entry.
			Collections.sort(sort);
			// With the seeding above every map holds at least one category, so this check only
			// guards against an empty map.
			if (sort.isEmpty()) continue;
			target.put(eps, sort.get(sort.size() - 1).getSecondEntry());
		}
		return target;
	}

	private static TreeMap<Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>>, Pair<Double, Double>> extractFTEAndHrs(
			List<EmployeePosStepPayPeriodSplit> splits) {
		// find the pay category with the highest FTE / hours for each EmployeePositionStep
		TreeMap<EmployeePositionStep, PayCategory> epsFTE = getFTEHRSPayCategories(splits, 0);
		TreeMap<EmployeePositionStep, PayCategory> epsHRS = getFTEHRSPayCategories(splits, 1);
		TreeMap<Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>>, Pair<Double, Double>> max = new TreeMap<Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>>, Pair<Double, Double>>();
		for (EmployeePosStepPayPeriodSplit split : splits) {
			// These are the same exclusions used when selecting categories, so skipped entries
			// cannot add FTE or hours.
			if ((split.getSplit().getCompAmt() == 0) || (split.getPayCategory().getType() == 1)) {
				continue; // skip zero compensation and pay category type 1
			}
			Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>> k = new Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>>(
					split.getEmployeePosStep(), new Pair<PayCyclePeriod, EmployeePositionSplit>(split.getPayCyclePeriod(), split
							.getSplit()));
			Pair<Double, Double> m = max.get(k);
			if (m == null) {
				// A key for an included entry is kept even when neither its FTE nor its hours
				// category matches, leaving a 0/0 total.
				m = new Pair<Double, Double>(0.0d, 0.0d);
				max.put(k, m);
			}
			// only the selected pay category contributes FTE / hours
			PayCategory ftePC = epsFTE.get(split.getEmployeePosStep());
			PayCategory hrsPC = epsHRS.get(split.getEmployeePosStep());
			double fte = split.getSplit().getFTEAllocated();
			double hrs = split.getSplit().getHrsAllocated();
			if (split.getPayCategory().equals(ftePC)) {
				m.setFirstEntry(m.getFirstEntry() + fte);
			}
			if (split.getPayCategory().equals(hrsPC)) {
				m.setSecondEntry(m.getSecondEntry() + hrs);
			}
		}
		return max;
	}

	public static TreeMap<DepartmentEmployeePosition, Pair<Double, Double>> fteAndHrsByDeptEmpPos(
			List<EmployeePosStepPayPeriodSplit> splits) {
		TreeMap<Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>>, Pair<Double, Double>> max = extractFTEAndHrs(splits);
		TreeMap<DepartmentEmployeePosition, Pair<Double, Double>> afh = new TreeMap<DepartmentEmployeePosition, Pair<Double, Double>>();
		for (Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>> k : max.keySet()) {
			double fte = max.get(k).getFirstEntry();
			double hrs = max.get(k).getSecondEntry();
			// Entries are grouped by the split's department, employee and position, so steps and
			// pay cycle periods under the same department are summed together.
			DepartmentEmployeePosition ep = new DepartmentEmployeePosition(k.getSecondEntry().getSecondEntry().getDepartment(), k
					.getFirstEntry().getEmployee(), k.getFirstEntry().getPositionStep().getPosition());
			Pair<Double, Double> v = afh.get(ep);
			if (v == null) {
				afh.put(ep, new Pair<Double, Double>(fte, hrs));
			} else {
				v.setFirstEntry(v.getFirstEntry() + fte);
				v.setSecondEntry(v.getSecondEntry() + hrs);
			}
		}
		return afh;
	}

	public static TreeMap<EmployeePosition, Pair<Double, Double>> fteAndHrsByEmpPos(List<EmployeePosStepPayPeriodSplit> splits) {
		TreeMap<Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>>, Pair<Double, Double>> max = extractFTEAndHrs(splits);
		TreeMap<EmployeePosition, Pair<Double, Double>> afh = new TreeMap<EmployeePosition, Pair<Double, Double>>();
		for (Pair<EmployeePositionStep, Pair<PayCyclePeriod, EmployeePositionSplit>> k : max.keySet()) {
			double fte = max.get(k).getFirstEntry();
			double hrs = max.get(k).getSecondEntry();
			// This grouping is the same as above but ignores the department, so every split
			// department adds into one employee position total.
			EmployeePosition ep = new EmployeePosition(k.getFirstEntry().getEmployee(), k.getFirstEntry().getPositionStep()
					.getPosition());
			Pair<Double, Double> v = afh.get(ep);
			if (v == null) {
				afh.put(ep, new Pair<Double, Double>(fte, hrs));
			} else {
				v.setFirstEntry(v.getFirstEntry() + fte);
				v.setSecondEntry(v.getSecondEntry() + hrs);
			}
		}
		return afh;
	}

	/** Gets the employee position step */
	public EmployeePositionStep getEmployeePosStep() {
		return (employeePosStep);
	}

	/** Gets the payCyclePeriod */
	public PayCyclePeriod getPayCyclePeriod() {
		return (payCyclePeriod);
	}

	/** Gets the split */
	public EmployeePositionSplit getSplit() {
		return (split);
	}

	/** Gets the PayCategory */
	public PayCategory getPayCategory() {
		return (payCategory);
	}
}
