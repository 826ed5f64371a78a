package com.zalvorio.AddIns.NPC;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.NPC.StepProgression.StepProgression;
import com.zalvorio.AddIns.NPC.StepProgression.StepProgressionParameters;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NPC's "Step progression", run as a Salary Plan operation (AddInsModel) with the option its panel
 * gives (all departments): generate steps calls npc_inc_steps_sp, delete all except first step
 * npc_del_steps_sp (db/addins_procedures.sql), over AddInsModel's employee E1 in position P1.
 */
public class NPCProceduresTest {

	private static final String VERSION = "JUNIT P NPC";

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	/** E1 reaches the next step on the anniversary of hire, 15 March. */
	@Test
	public void generatedStepsMoveOnTheAnniversaryOfHire() throws Exception {
		AddInsModel.generatedStepsMoveOnTheAnniversaryOfHire(VERSION, StepProgression.class.getName(),
				operation -> parameters(operation, StepProgressionParameters.GENERATE_STEPS));
	}

	/** Only the first step stays, for the whole year. */
	@Test
	public void allButTheFirstStepAreDeleted() throws Exception {
		AddInsModel.allButTheFirstStepAreDeleted(VERSION, StepProgression.class.getName(),
				operation -> parameters(operation, StepProgressionParameters.DELETE_STEPS));
	}

	/** The parameters as the panel gives them for the operation type, all departments. */
	private static SPOperationParameters parameters(SPOperation operation, int operationType) {
		StepProgressionParameters parameters = new StepProgressionParameters(operation, new SalaryPlanYear(new Year("1963")),
				new SalaryPlanVersion(new Version(VERSION)), operationType);
		parameters.setAll(true);
		return parameters;
	}
}
