package com.zalvorio.Client.Modules.Requests.Operations.Posting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.CapitalVersionFilter;
import com.zalvorio.Client.Modules.Requests.Administration.RequestAdminWiredDataModel;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Rollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel that posts requests from a chosen source version and year into the plans, showing the
 * result below.
 */
public class PostingPanel
	extends AdministrationAbstractWiredPanel
{
	//MEMBERS
	private VersionClassYearPanel sourceVcyPanel;
	private JButton executeButton;
	private JTextArea output;
	
	//CONSTRUCTORS
	public PostingPanel(Application application, RequestAdminWiredDataModel wiring, RequestSubComponentBase subComponent)
	{
		super(application, wiring, subComponent.getModule());
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	//METHODS
	//enter / exit methods
	public void enter()
	{
		//set up all the vectors
		setComponentLists();
		//update all the components
		updateWiredComponents();
		//set the enabled state of components
		setComponentStates();
	}
	public void exit()
	{
	}

	//set the state of components 
	protected void setComponentStates()
	{
		// Execute needs at least one source version and one year; with either list empty there is
		// nothing to post.
		if(sourceVcyPanel.getVersionClassYearTableModel().getVersions().size() == 0
			|| sourceVcyPanel.getVersionClassYearTableModel().getYears().size() == 0)
			executeButton.setEnabled(false);
		else
			executeButton.setEnabled(true);		
	}	
	//set up the panel
	protected void setupPanel()
	{
		///source vcy
		sourceVcyPanel = new VersionClassYearPanel(getApplication(), 25100, getWiring(), false);
		sourceVcyPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Version Class Year")));
		sourceVcyPanel.setClassesEditable(false);
		sourceVcyPanel.addActionListener(this);
		sourceVcyPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		addWiredComponent(sourceVcyPanel, sourceVcyPanel.getBaseComponentId());
		//execute button
		executeButton =  ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Execute"), null, 90, 20);
		executeButton.addActionListener(this);
		executeButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
		executeButton.setToolTipText(getApplication().getLocalName("Merge requests into Operating, Capital and/or Salary Plans"));
		//output text area
		output = new JTextArea();
		output.setEditable(false);
		output.setWrapStyleWord(false);
		output.setLineWrap(false);
		JScrollPane outputPane = ComponentFactory.createFixedSizeTextArea(450, 250, output);
		output.setFont(new Font("Monospaced", Font.PLAIN, 11));
		
		Box box = Box.createVerticalBox();
		box.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		box.add(sourceVcyPanel);
		box.add(Box.createVerticalStrut(5));
		box.add(executeButton);
		box.add(Box.createVerticalStrut(5));		
		add(ComponentFactory.createLeftPanel(box), BorderLayout.NORTH);
		add(ComponentFactory.createTopLeftPanel(outputPane), BorderLayout.CENTER);

	}

	//set the lists into the data model
	protected void setComponentLists()
	{
		ClassOutline co = getDataModel().getCapitalClass();
		//get a list of all versions and years for this class
		Vector<Version> versions = new Vector(getDataModel().getModelDataSet().getVersions());
		
		//remove all versions the user cannot acccess
		//set all versions into a version filter, which will remove all the versions to which the user lacks access
		if(!getDataModel().getModelDataSet().getMapping().isAllVersions())
		{
			CapitalVersionFilter filter = new CapitalVersionFilter(getDataModel().getModelDataSet().getMapping());
			versions = new Vector(filter.getVersionList());
		}
		//remove all versions whose data is not viewable
		for(Iterator it = new ArrayList(versions).iterator(); it.hasNext();)
		{
			Version v = (Version)it.next();
			if(v.isDataViewable() == false)
				versions.remove(v);
		}
		//remove all versions not included in this class outline
		for(Iterator it = new ArrayList(versions).iterator(); it.hasNext();)
		{
			Version v = (Version)it.next();
			if(co.getVersionRelationships().contains(v) == false)
				versions.remove(v);
		}
		// The selector takes a list of classes, but posting always works on the one current class.
		Vector<ClassOutline> cos = new Vector<ClassOutline>();
		cos.add(co);
		//set the version/class/years into the    panel
		sourceVcyPanel.setVersionClassYears(versions,  cos , getDataModel().getModelDataSet().getYears());
		
		//set the class outline for the rollover's target list			
		Rollover rollover =	getDataModel().getModelDataSet().getRollover();
		// Target class is forced to the current class each time the panel is entered.
		rollover.getTargetVcy().setClassOutline(co);

		//if the source version is not in the new list, then set the source version/year to the current version/year
		if(versions.size() > 0 && versions.contains(rollover.getSourceVcy().getVersion()) == false)
		{
			rollover.getSourceVcy().setVersion(getDataModel().getCurrentVersion());
			rollover.getSourceVcy().setYear(getDataModel().getCurrentYear());
			rollover.setChanged(true);
		}
	}

	//user performed some action on the panel
	public void actionPerformed(ActionEvent e)
	{
		// Execute
		if (e.getSource().equals(executeButton))
		{
			StringBuffer sb = new StringBuffer();
			Rollover rollover = getDataModel().getModelDataSet().getRollover();
			// The button is passed in with the buffer, which collects the posting's messages.
			boolean success = ((RequestDataModel)getDataModel()).executePlanRequestPosting(rollover.getSourceVcy().getVersion(), rollover.getSourceVcy().getYear(), sb, executeButton);
			// Message text from the posting wins over the plain status; a bare success or failure
			// word shows only when no text came back.
			if(success && sb.length() == 0)
				output.setText(getApplication().getLocalName("Successful"));
			else if(!success && sb.length() == 0)
				output.setText(getApplication().getLocalName("Failed"));
			else
				output.setText(sb.toString());
		}
		else
			super.actionPerformed(e);
	}
}
