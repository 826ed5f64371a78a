/*
 * Adapts the capital rollover panel for plan requests: once the inherited setup has built the
 * tabs, it sets the class panel's preferred size to 100 by 0, keeps only the first tab, and gives
 * that tab a localized Columns title and icon.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Rollover;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Rollover.RolloverPanel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Dimension;

public class ReqRolloverPanel
	extends RolloverPanel
{
	//CONSTRUCTORS
	public ReqRolloverPanel(Application application, AdministrationWiredDataModel wiring, Module module, CapitalPlanSubComponentBase subComponent)
	{
		super(application, wiring, module, subComponent);
	}	
	
	//METHODS	
	//set up the panel
	protected void setupPanel()
	{
		super.setupPanel();
		classPanel.setPreferredSize(new Dimension(100,0));
		// Index 2 goes before index 1 because removing index 1 first would shift the third tab
		// into slot 1, and the second call would then remove the wrong tab.
		tabbedPane.removeTabAt(2);
		tabbedPane.removeTabAt(1);
		tabbedPane.setTitleAt(0, getApplication().getLocalName("Columns")); 
		tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.CLASS_COLUMNS));
	}
}
