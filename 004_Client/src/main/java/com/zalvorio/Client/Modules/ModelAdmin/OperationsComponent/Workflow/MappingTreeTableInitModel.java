/*
 * Two-column placeholder model that the tree table starts with before any tree is set.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public class MappingTreeTableInitModel extends DefaultTreeTableModel
{
	private Application application;
	
	public MappingTreeTableInitModel(Application application)
	{
		super();
		this.application = application;
	}

	/**
	 * Column 0 gets a fixed text that is not localised, column 1 gets a localised routing header,
	 * and any other index gets an empty string.
	 */
	public String getColumnName(int i)
	{
		if(i==0)
		{
			return "XXX";
		}
		else if(i==1)
		{
			return getApplication().getLocalName("Workflow Routing");
		}
		
		return "";
	}
	
	public int getColumnCount()
	{
		return 2;
	}
	
	public Application getApplication()
	{
		return application;
	}
}
