package com.zalvorio.Client.Modules.Requests.Operations.Posting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Requests.Administration.RequestAdminWiredDataModel;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.Client.Modules.Requests.RequestSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Sub component holding the posting panel, locked under the plan request lock type.
 */
public class PostingSubComponent
	extends RequestSubComponentBase
{
	//MEMBERS
	protected PostingPanel postingPanel;

	//CONSTRUCTORS
	public PostingSubComponent(Application application, RequestModule module, RequestDataModel dm)
	{
		super(application, module, dm);
		// The panel is built in the constructor, so postingPanel exists before enter or exit can
		// be called.
		initialize();
	}

	//METHODS
	//get lockable object from sub component
	public Lockable getLockable()
	{
		return new PlanRequestComponentLock(getId());
	}

	//enter and exit methods
	public void enter()
	{
		//do base class
		super.enter();
		//enter the panel
		postingPanel.enter();		
	}
	public void exit()
	{
		//exit the panel
		postingPanel.exit();
		//do base class
		super.exit();
	}
	//save data
	public boolean  save()
	{
		// Nothing is saved here, and returning true lets the save go on.
		return true;
	}
	//initialize sub component	 
	public void initialize()
	{
		postingPanel = new PostingPanel(getApplication(), new RequestAdminWiredDataModel(getApplication(), getDataModel()), this);   
		add(postingPanel, BorderLayout.CENTER);
	}

	//image icon
	public ImageIcon getImageIcon()
	{
		return  getApplication().getImage(UIConstants.VALID);
	}

	//id of  sub component
	public String getId()
	{
		return "Posting";
	}

	//name of this sub component
	public String getDisplayName()
	{
		return getApplication().getLocalName("Posting");
	}

	//end editing
	public void endEditing()
	{
	}

	//method to handle menu items
	public void menuSelected(ActionEvent e, int actionId)
	{		
	}	
}
