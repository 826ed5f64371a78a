package com.zalvorio.Client.Modules.Requests.Operations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase;
import com.zalvorio.Client.Modules.Capital.Operations.Reporting.ReportsSubComponent;
import com.zalvorio.Client.Modules.Requests.Operations.Attributes.ReqAttributesSubComponent;
import com.zalvorio.Client.Modules.Requests.Operations.Posting.PostingSubComponent;
import com.zalvorio.Client.Modules.Requests.Operations.Ranking.ReqDepartmentRankingSubComponent;
import com.zalvorio.Client.Modules.Requests.Operations.Ranking.ReqFundRankingSubComponent;
import com.zalvorio.Client.Modules.Requests.Operations.Ranking.ReqGlobalRankingSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestComponentBase;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/********************************************************************************************************************************
 * Operations Component - tab that contains ranking, reporting, on demand processes etc.  
 */
public class OperationsComponent
	extends RequestComponentBase
{
	//MEMBERS
	//task panels
	private JXTaskPaneGroup ranking, operations;

	//actions
	private CapitalPlanComponentBase.ShowComponentAction corpRanking, deptRanking, fundRanking, reporting, attributes, posting;

	//CONSTRUCTORS
	public OperationsComponent(Application application, RequestModule module, RequestDataModel dm)   
	{
		super(application, module, dm, new BorderLayout());
	}

	//METHODS
	//initialize the component
	public void initialize()
	{
		//do base class
		super.initialize();
		//add task panes
		operations = addTaskPaneGroup("Other Operations", getApplication().getImage(UIConstants.OPERATIONS_SMALL));
		// Task pane groups and sub components appear in the order they are added here.
		reporting = addSubComponent(new ReportsSubComponent(getApplication(), getModule(), getDataModel()), operations);
		attributes = addSubComponent(new ReqAttributesSubComponent(getApplication(), getModule(), getDataModel()), operations);
		posting = addSubComponent(new PostingSubComponent(getApplication(), getModule(), getDataModel()), operations);
		ranking = addTaskPaneGroup("Ranking", getApplication().getImage(UIConstants.RANKING));
		corpRanking = addSubComponent(new ReqGlobalRankingSubComponent(getApplication(), getModule(), getDataModel()), ranking);
		deptRanking = addSubComponent(new ReqDepartmentRankingSubComponent(getApplication(), getModule(), getDataModel()), ranking);
		// Fund ranking is given the capital plan module, while the others get the request module.
		fundRanking = addSubComponent(new ReqFundRankingSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), ranking);
	}

	//get the name of the bottom strip tab for this component
	public String getDisplayName()
	{
		return getApplication().getLocalName("Operations");
	}

	//get the id for this component
	public String getId()
	{
		return "Operations";
	}

	//get the image icon for this component
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.OPERATIONS);
	}

	//process menu selections
	public void menuSelected(ActionEvent e, int actionId)
	{
	}
	public void endEditing()
	{
	}
	//user entered Operations component
	public void enter()
	{
		//save pending changes first
		if(getDataModel().isModelDirty())
		{
			getApplication().setMessageBarMessage("Saving Plan Request module ...");
			getApplication().setCursorWait();
			getDataModel().save();
			getApplication().setMessageBarReset();
			getApplication().setCursorDefault();
		}
		//do base class
		super.enter();
		//setup controls based on user capital role
		int role = getDataModel().getCapitalPlanRole();
		setActionEnabled(corpRanking, role <= 0);
		setActionEnabled(fundRanking, role <= 0);
		setActionEnabled(posting, role <= 0);
	}

	//user exited Operations component
	public void exit()
	{
		//do base class
		super.exit();
	}

	//entered this module
	public void enterModule()
	{
	}

	//exited this module
	public void exitModule()
	{
	}
}
