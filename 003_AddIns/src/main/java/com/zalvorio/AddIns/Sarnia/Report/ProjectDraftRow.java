/*
 * Holds one project's line in the draft report: eight running totals indexed by the EXP_ and REV_
 * constants, plus a comment, on top of the project, priority and department data from
 * ProjectListRow. addAmount accumulates into a total and getAmount reads one, and both ignore
 * indexes outside 0–7. The datasource uses isZeroRow to drop lines.
 */
package com.zalvorio.AddIns.Sarnia.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;

public class ProjectDraftRow extends ProjectListRow {

	public static final int EXP_GROSS_COST 		= 0;
	public static final int REV_SUBSIDIES 		= 1;
	public static final int REV_RESERVE_FUND 	= 2;
	public static final int REV_WATER_BUDGET 	= 3;
	public static final int REV_SEWER_BUDGET 	= 4;
	public static final int REV_OTHER_FUND 		= 5;
	public static final int REV_INTERNAL_BORROW = 6;
	public static final int REV_EXTERNAL_BORROW = 7;



	/**
	 * The length must cover every EXP_ and REV_ constant, since the bounds checks use
	 * amounts.length.
	 */
	private double[] amounts = new double[8];

	private String comment = "";


	public ProjectDraftRow(CapitalProject capitalProject, int fundsCount) {
		super(capitalProject, fundsCount);
	}

	public boolean isZeroRow() {
		if (comment.length() > 0) return false;
		double total = 0;
		for (double amount : amounts)
			total += amount;
		// Tests the sum, not each entry: amounts of +500 and -500 total 0, so the row counts as
		// empty.
		return total == 0;
	}

	public double getAmount(int group) {
		if ((group < 0) || (group >= amounts.length)) return 0;
		return amounts[group];
	}

	public void addAmount(int group, double value) {
		if ((group < 0) || (group >= amounts.length)) return;
		amounts[group] += value;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String newValue) {
		comment = newValue;
	}

}
