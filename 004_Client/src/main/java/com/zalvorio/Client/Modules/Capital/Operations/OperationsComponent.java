/*
 * Top-level Operations component that sorts seven sub components into two task pane groups, "Other
 * Operations" and "Ranking". addSubComponent returns the action that shows each sub component, and
 * those actions are kept so enter can enable or disable them. enter first saves a dirty data
 * model, then runs the base enter, and then sets the ranking, fund manager and modeling actions
 * from the user's capital plan role and fund manager permission.
 */
package com.zalvorio.Client.Modules.Capital.Operations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.Operations.Attributes.AttributesSubComponent;
import com.zalvorio.Client.Modules.Capital.Operations.FundManager.FundManagerSubComponent;
import com.zalvorio.Client.Modules.Capital.Operations.Modeling.ModelingSubComponent;
import com.zalvorio.Client.Modules.Capital.Operations.Ranking.DepartmentRankingSubComponent;
import com.zalvorio.Client.Modules.Capital.Operations.Ranking.FundRankingSubComponent;
import com.zalvorio.Client.Modules.Capital.Operations.Ranking.GlobalRankingSubComponent;
import com.zalvorio.Client.Modules.Capital.Operations.Reporting.ReportsSubComponent;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class OperationsComponent extends CapitalPlanComponentBase
{

	private JXTaskPaneGroup ranking;
	private JXTaskPaneGroup operations;
	private ShowComponentAction corpRanking;
	private ShowComponentAction deptRanking;
	private ShowComponentAction fundRanking;
	private ShowComponentAction fundManager;
	private ShowComponentAction reporting;
	private ShowComponentAction modeling;
	private ShowComponentAction attributes;

	/**
	 * Programmatically created
	 */
	public OperationsComponent( Application application, CapitalPlanModule modelingModule, CapitalPlanDataModel dm )
	{
		super( application, modelingModule, dm, new BorderLayout() );
	}

	public void initialize()
	{
		// The base initialization runs before any group or sub component is added.
		super.initialize();

		// operations
		this.operations = this.addTaskPaneGroup( "Other Operations", getApplication().getImage( UIConstants.OPERATIONS_SMALL ) );
		this.reporting = this.addSubComponent( new ReportsSubComponent( getApplication(), getCapitalPlanModule(), getDataModel() ), operations );
		this.modeling = this.addSubComponent( new ModelingSubComponent( getApplication(), getCapitalPlanModule(), getDataModel() ), operations );
		this.fundManager = this.addSubComponent( new FundManagerSubComponent( getApplication(), getCapitalPlanModule(), getDataModel() ), operations );
		this.attributes = this.addSubComponent( new AttributesSubComponent( getApplication(), getCapitalPlanModule(), getDataModel() ), operations );

		// ranking
		this.ranking = this.addTaskPaneGroup( "Ranking", getApplication().getImage( UIConstants.RANKING ) );
		this.corpRanking = this.addSubComponent( new GlobalRankingSubComponent( getApplication(), getCapitalPlanModule(), getDataModel() ), ranking );
		this.deptRanking = this.addSubComponent( new DepartmentRankingSubComponent( getApplication(), getCapitalPlanModule(), getDataModel() ), ranking );
		this.fundRanking = this.addSubComponent( new FundRankingSubComponent( getApplication(), getCapitalPlanModule(), getDataModel() ), ranking );

	}

	public void enter()
	{
		// save pending data model changes before entering
		if (getDataModel().isModelDirty())
		{
			getApplication().setMessageBarMessage( "Saving Capital Plan module ..." );
			getApplication().setCursorWait();
			getDataModel().save();
			getApplication().setMessageBarReset();
			getApplication().setCursorDefault();
		}

		super.enter();

		// The current user is read only for the fund manager permission used below.
		CapitalPlanUser capitalPlanUser = getDataModel().getModelDataSet().getUsers().getCurrentUser();
		int role = getDataModel().getCapitalPlanRole();
		// Only a role of 0 or less can open corporate ranking. For example, role 0 is enabled and
		// role 1 is disabled. The department ranking, reporting and attributes actions are not
		// changed here.
		this.setActionEnabled( this.corpRanking, role <= 0 );
		// Fund ranking and the fund manager need a role of 0 or less or the user's fund manager
		// permission. For example, role 2 with the permission is enabled.
		this.setActionEnabled( this.fundRanking, role <= 0 || capitalPlanUser.isCanUseFundManager() );
		this.setActionEnabled( this.fundManager, role <= 0 || capitalPlanUser.isCanUseFundManager() );
		// The modeling action is disabled for every role.
		this.setActionEnabled( this.modeling, false );
	}

	@Override
	public void exit()
	{
		super.exit();
	}


	@Override
	public String getId()
	{
		return "Operations";
	}

	@Override
	public String getDisplayName()
	{
		return getApplication().getLocalName( "Operations" );
	}

	@Override
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage( UIConstants.OPERATIONS );
	}
	
	/**
	 * The module hooks, menu handling and endEditing do nothing at this level.
	 */
	public void enterModule()
	{
	}

	public void exitModule()
	{
	}

	public void menuSelected( ActionEvent e, int menuType )
	{
	}

	public void endEditing()
	{
	}

}
