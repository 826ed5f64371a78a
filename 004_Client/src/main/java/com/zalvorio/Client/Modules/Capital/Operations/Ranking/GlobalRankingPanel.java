/*
 * Shows and maintains the company-wide ranking of capital projects, using a plain ranking table
 * model with component id 91000 plus a version combo box and an order-by-priority button. loadData
 * sorts projects by the global ranking comparator and renumbers them 1 to n, flagging each changed
 * project and copying the new rank onto the data model's own copy. assignRankings renumbers a list
 * in its given order and pushes changed projects through the wiring. Ranking and priority ordering
 * are enabled only while the sub component is locked by the current user.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;

import java.util.Collections;
import java.util.List;

public class GlobalRankingPanel extends RankingPanel {

	public GlobalRankingPanel(Application application, AdministrationWiredDataModel wiring, CapitalPlanSubComponentBase subComponent) {
		// The true argument marks this panel as the global ranking rather than a fund ranking.
		super(application, wiring, subComponent, true);

		createVersionComboBox();
		
		createOrderButton();
	}

	@Override
	public RankingTableModel createRankingTableModel(List<CapitalProject> projects) {
		return new RankingTableModel(getApplication(), this.getWiring(), 91000, projects);
	}
	
	@Override
	public List<CapitalProject>loadData(){
	
		List<CapitalProject> projects = super.loadData();
		
		// Renumber the rankings and flag the ones that have changed; each capital project whose
		// ranking changed also gets a "setChanged()" on its data model copy.
		
		Collections.sort(projects, new CapitalProject.GlobalRankingComparator());
		
		// Example: sorted ranks 1, 3, 3 become 1, 2, 3, and only the second project is flagged as
		// changed.
		int curRank = 1;
		for(CapitalProject capitalProject : projects) {
			if (capitalProject.getCapitalProjectInfo().getProjectRankings().getGlobalRanking() == curRank) {
					curRank++;
					continue;
			}
			
			capitalProject.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(curRank);
			capitalProject.getCapitalProjectInfo().getProjectRankings().setGlobalRankChanged(true);
			
			// The data model's own copy receives the same rank and the changed and rank-changed
			// flags, so it matches the renumbered list.
			CapitalProject c = getDataModel().getProject(capitalProject);
			
			c.setChanged(true);
			c.getCapitalProjectInfo().getProjectRankings().setGlobalRankChanged(true);
			int rnk = capitalProject.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
			c.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(rnk);
		
			curRank++;
		}
		
		return projects;
		
	}
	
	@Override
	public void assignRankings(List<CapitalProject> projects) {
		// Ranks follow list order, such as after the priority sort; only projects whose rank
		// differs are updated through the wiring under id 91000.
		int curRank = 1;
		
		for(CapitalProject capitalProject : projects) {
			if( capitalProject.getCapitalProjectInfo().getProjectRankings().getGlobalRanking() != curRank ){
				capitalProject.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(curRank);
				capitalProject.getCapitalProjectInfo().getProjectRankings().setGlobalRankChanged(true);
				getWiring().updateObject(91000,capitalProject);
			}
			curRank++;
		}
	}
	
	@Override
	protected void setComponentStates()
	{
		super.setComponentStates();

		// Both priority ordering and ranking edits follow the lock, so a user without it sees the
		// order read-only.
		boolean isLockedByMe = getSubComponent().isComponentLockedByMe();
		getOrderByPriorityButton().setEnabled(isLockedByMe);
		getRankingTableModel().setAllowRanking(isLockedByMe);
	}
	
	@Override
	public String getExcelSheetName() {
		return getApplication().getLocalName("Global Ranking");
	}

}
