package com.zalvorio.AddIns.Sturgeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.Sturgeon.StepProgression.StepProgression;
import com.zalvorio.AddIns.Sturgeon.StepProgression.StepProgressionParameters;
import com.zalvorio.AddIns.ProcedureJobs;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sturgeon's "Step progression", run as a Salary Plan operation (ProcedureJobs) with the option its panel
 * gives (all departments): generate steps calls sturgeon_inc_steps_sp, delete all except first step
 * sturgeon_del_steps_sp (db/addins_procedures.sql), over ProcedureJobs' employee E1 in position P1.
 */
public class SturgeonProceduresTest {

	private static final String VERSION = "JUNIT P STURGEON";

	@BeforeClass
	public static void startServer() throws Exception {
		ProcedureJobs.startServer();
	}

	@After
	public void clean() throws Exception {
		ProcedureJobs.steps(false, VERSION);
	}

	/** E1 reaches the next step on the anniversary of hire, 15 March. */
	@Test
	public void generatedStepsMoveOnTheAnniversaryOfHire() throws Exception {
		ProcedureJobs.steps(true, VERSION, "S1 1963-01-01 1963-12-31");
		assertTrue(run(StepProgressionParameters.GENERATE_STEPS));
		assertEquals("S1 1963-01-01 1963-03-14, S2 1963-03-15 1963-12-31", ProcedureJobs.links(VERSION));
	}

	/** Only the first step stays, for the whole year. */
	@Test
	public void allButTheFirstStepAreDeleted() throws Exception {
		ProcedureJobs.steps(true, VERSION, "S1 1963-01-01 1963-03-14", "S2 1963-03-15 1963-12-31");
		assertTrue(run(StepProgressionParameters.DELETE_STEPS));
		assertEquals("S1 1963-01-01 1963-12-31", ProcedureJobs.links(VERSION));
	}

	private static boolean run(int operationType) throws Exception {
		return ProcedureJobs.operation(StepProgression.class.getName(), operation -> {
			StepProgressionParameters parameters = new StepProgressionParameters(operation, new SalaryPlanYear(new Year("1963")),
					new SalaryPlanVersion(new Version(VERSION)), operationType);
			parameters.setAll(true);
			return parameters;
		});
	}
}
