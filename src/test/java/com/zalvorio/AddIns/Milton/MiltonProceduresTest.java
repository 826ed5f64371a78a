package com.zalvorio.AddIns.Milton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Milton.SPSplitsConsol.SPSplitsConsol;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Milton's "Consolidate Splits", run as a Salary Plan operation (AddInsModel): the add-in calls
 * milton_sp_consol_splits_sp (db/addins_procedures.sql) for the year and version selected.
 */
public class MiltonProceduresTest {

	private static final String VERSION = "JUNIT P MILTON";

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	/** Each employee's splits of a position to a department, of any service type, become one Ongoing split. */
	@Test
	public void theSplitsOfEachDepartmentBecomeOneOngoingSplit() throws Exception {
		String clean = "delete from sp_employee_pos_splits where version_id = '" + VERSION + "'";
		try {
			AddInsModel.sql(clean, "insert into sp_employee_pos_splits (year, version_id, employee_id, position_id, dept_item, "
					+ "split_percentage, split_type) values ('1963', '" + VERSION + "', 'E1', 'P1', 'D1', 30, 'Ongoing'), ('1963', '" + VERSION
					+ "', 'E1', 'P1', 'D1', 20, 'Non-Recurring'), ('1963', '" + VERSION + "', 'E1', 'P1', 'D2', 50, 'Service Level Change')");
			assertTrue(AddInsModel.operation(SPSplitsConsol.class.getName(), operation -> new SPOperationParametersStd(operation,
					new SalaryPlanYear(new Year("1963")), new SalaryPlanVersion(new Version(VERSION)))));
			assertEquals("D1 50 Ongoing, D2 50 Ongoing", AddInsModel.text("select string_agg(dept_item || ' ' || split_percentage || ' ' || "
					+ "split_type, ', ' order by dept_item) from sp_employee_pos_splits where version_id = '" + VERSION + "'"));
		} finally {
			AddInsModel.sql(clean);
		}
	}
}
