/*
 * Replaces the model-administration setup of one salary plan year and version in the database:
 * each public method first runs a delete procedure keyed by year and version, then runs an insert
 * procedure once for each element of the given list. Statements are made by createStatement with a
 * procedure name and filled by addParameter by position, so the order of addParameter calls must
 * match the procedure's parameter list. Compensation types also rewrite their benefit exclusions,
 * and pay cycles rewrite their periods and work days only when the cycle is flagged as changed.
 * Every inserted row carries the user's id and the current time.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriodWorkDay;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Vector;

/**
 * Holds only static methods and no fields, so calls share no state beyond the given connection.
 */
public class ModelAdminMethods {

	/**
	 * Replaces every benefit of the year and version; an empty vector leaves the version with no
	 * benefits after the delete.
	 */
	public static void updateBenefits(Application application,
			DBConnection connection, User user, SalaryPlanYear year,
			SalaryPlanVersion version, Vector<Benefit> benefits) throws Exception {
		// Delete current benefits
		DBStatement stmt = connection.createStatement(0, "SP_BENEFIT_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.execute();

		// Insert benefits
		for (Benefit benefit : benefits) {
			stmt = connection.createStatement(0, "SP_BENEFIT_INSERT");
			stmt.addParameter(year.getYear().getYear());
			stmt.addParameter(version.getVersion().getVersionId());
			stmt.addParameter(benefit.getBenefitId());
			stmt.addParameter(benefit.getBenefitDescription());
			// The insert takes five percent and maximum-compensation pairs, interleaved as percent
			// 0, max 0, percent 1, max 1 and so on, so each benefit must answer indexes 0 to 4.
			for (int i = 0; i < 5; i++) {
				stmt.addParameter(benefit.getPercent(i));
				stmt.addParameter(benefit.getMaxComp(i));
			}
			stmt.addParameter(benefit.getOverallMax());
			stmt.addParameter(benefit.getOverallMin());
			stmt.addParameter(benefit.getFlatAmtPerPP());
			// Only the item code of the posting account's element item is stored, not the whole
			// account.
			stmt.addParameter(benefit.getPostingAccount().getElementItem()
					.getItem());
			stmt.addParameter(user.getId());
			// Each row gets its own new Date, so rows written in one call can differ by a few
			// milliseconds.
			stmt.addParameter(new java.util.Date());
			stmt.execute();
		}
	}

	/**
	 * Replaces every compensation type of the year and version, and after inserting each type
	 * rewrites its exclusion list through updateCompTypeExcludeBenefits.
	 */
	public static void updateCompTypes(Application application,
			DBConnection connection, User user, SalaryPlanYear year,
			SalaryPlanVersion version, Vector<CompensationType> compTypes) throws Exception {
		// Delete current comp types
		DBStatement stmt = connection.createStatement(0, "SP_COMP_TYPE_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.execute();

		// Insert comp types
		for (CompensationType compType : compTypes) {
			stmt = connection.createStatement(0,
					"SP_COMP_TYPE_INSERT");
			stmt.addParameter(year.getYear().getYear());
			stmt.addParameter(version.getVersion().getVersionId());
			stmt.addParameter(compType.getCompTypeId());
			stmt.addParameter(compType.getUpdateLevel());
			stmt.addParameter(compType.getPostingAcct().getElementItem()
					.getItem());
			// The two flags are folded into one code: both set keeps Y, only base FTE gives N,
			// only benefits calc gives A, neither gives B; for example, inclInBenefitsCalc false
			// and allocHrsOnBaseFTE false ends as B. The three conditions exclude each other, so
			// at most one replaces the default.
			String calcCode = "Y";
			if (!compType.isInclInBenefitsCalc()
					&& compType.isAllocHrsOnBaseFTE()) {
				calcCode = "N";
			}
			if (compType.isInclInBenefitsCalc()
					&& !compType.isAllocHrsOnBaseFTE()) {
				calcCode = "A";
			}
			if (!compType.isInclInBenefitsCalc()
					&& !compType.isAllocHrsOnBaseFTE()) {
				calcCode = "B";
			}
			stmt.addParameter(calcCode);
			// getCollapseCompType must return a compensation type here, since only its id is
			// passed on.
			stmt.addParameter(compType.getCollapseCompType().getCompTypeId());
			stmt.addParameter(user.getId());
			stmt.addParameter(new java.util.Date());
			stmt.execute();
			
			// Updates exclude benefits for comp type
			updateCompTypeExcludeBenefits(application, connection, user, year, version, compType);
		}
	}

	/**
	 * Works on one compensation type only: deletes its exclusions by year, version and type id,
	 * then inserts one row for each benefit it lists as excluded.
	 */
	private static void updateCompTypeExcludeBenefits(Application application,
			DBConnection connection, User user, SalaryPlanYear year,
			SalaryPlanVersion version, CompensationType compType) throws Exception {
		// Delete current exclude benefits for comp type
		DBStatement stmt = connection.createStatement(0,
					"SP_COMP_TYPE_EXCL_BENEFITS_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.addParameter(compType.getCompTypeId());
		stmt.execute();

		// Insert exclude benefits for comp type
		for (Benefit benefit : compType.getBenefitsExclusions()) {
			stmt = connection.createStatement(0,
					"SP_COMP_TYPE_EXCL_BENEFITS_INSERT");
			stmt.addParameter(year.getYear().getYear());
			stmt.addParameter(version.getVersion().getVersionId());
			stmt.addParameter(compType.getCompTypeId());
			stmt.addParameter(benefit.getBenefitId());
			stmt.addParameter(user.getId());
			stmt.addParameter(new java.util.Date());
			stmt.execute();
		}
	}

	/**
	 * Pay cycles are always deleted and reinserted, but their periods and work days are rewritten
	 * only for cycles whose period list is flagged as changed.
	 */
	public static void updatePayCycles(Application application,
			DBConnection connection, User user, SalaryPlanYear year,
			SalaryPlanVersion version, Vector<PayCycle> payCycles) throws Exception {
		// Delete current pay cycles
		DBStatement stmt = connection.createStatement(0, "SP_PAY_CYCLE_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.execute();

		// Insert pay cycles
		for (PayCycle payCycle : payCycles) {
			stmt = connection.createStatement(0, "SP_PAY_CYCLE_INSERT");
			stmt.addParameter(year.getYear().getYear());
			stmt.addParameter(version.getVersion().getVersionId());
			stmt.addParameter(payCycle.getPayCycleId());
			stmt.addParameter(payCycle.getPayCycleDescription());
			stmt.addParameter(payCycle.useCalendarForWorkDays());
			stmt.addParameter(user.getId());
			stmt.addParameter(new java.util.Date());
			stmt.execute();

			// If there are changes on pay cycle periods, update them
			if (payCycle.isPayCyclePeriodsChanged()) {
				updatePayCyclePeriods(application, connection, user, year, version, payCycle);
			}

		}
	}

	/**
	 * Clears the periods and work days of this one cycle, then rebuilds them; period numbers come
	 * from list position, not from any stored id.
	 */
	private static void updatePayCyclePeriods(Application application,
			DBConnection connection, User user, SalaryPlanYear year,
			SalaryPlanVersion version, PayCycle payCycle) throws Exception {
		// Delete current pay cycle periods and work days for current pay cycle
		DBStatement stmt = connection.createStatement(0,
				"SP_PAY_CYCLE_PERIOD_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.addParameter(payCycle.getPayCycleId());
		stmt.execute();

		stmt = connection.createStatement(0,
				"SP_PAY_CYCLE_WORK_DAY_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.addParameter(payCycle.getPayCycleId());
		stmt.execute();

		// Insert pay cycle periods and work days for current pay cycle
		int periodNo = 1;
		// Periods are numbered from 1 in iteration order; for example, the third period in the
		// list is written as period 3, and its work days carry 3 as well to tie them to it.
		for (PayCyclePeriod payCyclePeriod : payCycle.getPayCyclePeriods()) {
			// Insert period
			stmt = connection.createStatement(0,
					"SP_PAY_CYCLE_PERIOD_INSERT");
			stmt.addParameter(year.getYear().getYear());
			stmt.addParameter(version.getVersion().getVersionId());
			stmt.addParameter(payCycle.getPayCycleId());
			stmt.addParameter(periodNo);
			stmt.addParameter(payCyclePeriod.getPeriodDescription());
			stmt.addParameter(payCyclePeriod.getLastWorkDay());
			stmt.addParameter(payCyclePeriod.getPayDay());
			stmt.addParameter(payCyclePeriod.getBudgetPeriod());
			stmt.addParameter(payCyclePeriod.getNoWorkDays());
			stmt.addParameter(user.getId());
			stmt.addParameter(new java.util.Date());
			stmt.execute();

			// Insert work days on current period
			for (PayCyclePeriodWorkDay workDay : payCyclePeriod
					.getPayCyclePeriodWorkDays()) {
				stmt = connection.createStatement(0,
						"SP_PAY_CYCLE_WORK_DAY_INSERT");
				stmt.addParameter(year.getYear().getYear());
				stmt.addParameter(version.getVersion().getVersionId());
				stmt.addParameter(payCycle.getPayCycleId());
				stmt.addParameter(periodNo);
				stmt.addParameter(workDay.getDay());
				stmt.addParameter(workDay.isWorkDay());
				stmt.addParameter(user.getId());
				stmt.addParameter(new java.util.Date());
				stmt.execute();
			}
			// Raised only after the period's work days are written, so each work day shares its
			// period's number.
			periodNo++;
		}
	}

	/**
	 * Deletes groups, group compensation types and group benefits for the whole year and version,
	 * then inserts each group followed by its own compensation type and benefit rows.
	 */
	public static void updateGroups(Application application,
			DBConnection connection, User user, SalaryPlanYear year,
			SalaryPlanVersion version, Vector<Group> groups) throws Exception {
		// Delete current groups
		DBStatement stmt = connection.createStatement(0,
				"SP_GROUP_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.execute();

		// Delete current comp types and benefits for each group
		stmt = connection.createStatement(0,
				"SP_GROUP_COMP_TYPE_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.execute();

		stmt = connection.createStatement(0,
				"SP_GROUP_BENEFIT_DELETE");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.execute();

		// Insert groups
		for (Group group : groups) {
			// Insert group
			stmt = connection.createStatement(0,
					"SP_GROUP_INSERT");
			stmt.addParameter(year.getYear().getYear());
			stmt.addParameter(version.getVersion().getVersionId());
			stmt.addParameter(group.getGroupId());
			stmt.addParameter(group.getGroupDescription());
			// Each group needs a default pay cycle; only that cycle's id is stored.
			stmt.addParameter(group.getDefaultPayCycle().getPayCycleId());
			stmt.addParameter(group.getDefaultStdHrs());
			stmt.addParameter(user.getId());
			stmt.addParameter(new java.util.Date());
			stmt.execute();

			// For each group, insert comp types
			for (GroupCompType gct : group.getGroupCompTypes()) {
				stmt = connection.createStatement(0,
						"SP_GROUP_COMP_TYPE_INSERT");
				stmt.addParameter(year.getYear().getYear());
				stmt.addParameter(version.getVersion().getVersionId());
				stmt.addParameter(group.getGroupId());
				stmt.addParameter(gct.getCompType().getCompTypeId());
				// Each group compensation type row keeps its own effective date.
				stmt.addParameter(gct.getEffectiveDate());
				stmt.addParameter(user.getId());
				stmt.addParameter(new java.util.Date());
				stmt.execute();
			}

			// For each group, insert benefits
			for (Benefit benefit : group.getGroupBenefits()) {
				stmt = connection.createStatement(0,
						"SP_GROUP_BENEFIT_INSERT");
				stmt.addParameter(year.getYear().getYear());
				stmt.addParameter(version.getVersion().getVersionId());
				stmt.addParameter(group.getGroupId());
				stmt.addParameter(benefit.getBenefitId());
				stmt.addParameter(user.getId());
				stmt.addParameter(new java.util.Date());
				stmt.execute();
			}
		}
	}
}
