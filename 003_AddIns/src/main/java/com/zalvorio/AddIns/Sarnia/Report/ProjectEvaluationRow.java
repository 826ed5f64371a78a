package com.zalvorio.AddIns.Sarnia.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;

import java.util.ArrayList;
import java.util.List;

public class ProjectEvaluationRow extends ProjectListRow {

	private List<ProjectPriority> projectPriorities = new ArrayList<ProjectPriority>();

	public ProjectEvaluationRow(CapitalProject capitalProject, int fundsCount) {
		super(capitalProject, fundsCount);
	}

	public List<ProjectPriority> getProjectPriorities() {
		return this.projectPriorities;
	}

	/**
	 * Stores the given list itself, so later changes by the caller show up in this row.
	 */
	public void setProjectPriorities(List<ProjectPriority> projectPriorities) {
		this.projectPriorities = projectPriorities;
	}

	/**
	 * convenience method to return the weighting this project has for a given priority.
	 * @param priority
	 * @return the weighting this project has for a given priority, or 0 if does not have a corresponding weighting.
	 */
	public int getProjectPriorityWeight(Priority priority) {
		// Linear scan of this row's priorities; the first match wins if a priority appears twice.
		for(ProjectPriority pPriority : projectPriorities) {
			// Calls equals on each stored priority, so an entry with a null priority throws here.
			if(pPriority.getPriority().equals(priority)) {
				return pPriority.getWeight();
			}
		}
		return 0;
	}
	
	/**
	 * @return whether the priority of this row is zero.
	 */
	public boolean isZeroRow() {
		// A row whose priority is zero, for example one with no weighting at all.
		return (getPriority() == 0);
	}
}
