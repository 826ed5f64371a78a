package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewSelectionRangesTableModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;

/**
 * Report Selection Ranges Table Model
 */
public class ReportSelectionRangesTableModel extends ViewSelectionRangesTableModel
{
	/**
	 * Constructor
	 * @param application Common application object
	 * @param wiring The view selection ranges model wiring
	 */
	public ReportSelectionRangesTableModel(Application application, AbstractWiredDataModel wiring)
	{
		// All table behaviour comes from the view selection ranges model; only the localization
		// base id differs.
		super(application, wiring);
	}
	
	/**
	 * @return base component id used in localization 
	 */
	public int getBaseComponentId()
	{
		// Overrides the parent's base id so that localized names for this table are looked up
		// under the report's own id.
		return 2222;
	}	
}
