/*
 * Adapts one ReportScheduleOverrides object to the wiring framework. getObject maps each control
 * ID to the matching getter, and updateObject maps it to the matching setter. An update passes
 * three gates in order before any setter runs: the inherited process-change flag, a null check and
 * the delayed-update queue. Every update that gets past those gates marks the overrides as
 * changed.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.Scheduler;

import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportScheduleOverrides;
import com.zalvorio.ClientServer.Data.Session.User;

public class JobSchedulerParamsWiredDataModel extends AbstractWiredDataModel {
	public static final int ID_VERSION = 101;
	public static final int ID_COLUMN_VIEW = 102;
	public static final int ID_YEAR = 103;
	public static final int ID_STORE_DATA = 104;
	public static final int ID_DISTRIBUTE_DATA = 105;
	public static final int ID_PRINT_DATA = 106;
	public static final int ID_PRINTER = 107;
	public static final int ID_OVERWRITE_DATA = 108;
	public static final int ID_TARGET_USER = 109;
	public static final int ID_OVERRIDE_DEFAULTS = 110;
	
	/**
	 * Check-box IDs are in the 200 range and have no case in either switch. For them, updateObject
	 * only flags the overrides as changed and getObject returns null.
	 */
	public static final int ID_CURRENT_COLUMN = 202;
	public static final int ID_CURRENT_YEAR = 203;

	private ReportScheduleOverrides overrides;
	
	public JobSchedulerParamsWiredDataModel(ReportScheduleOverrides overrides) {
		this.overrides = overrides;
	}
	
	public ReportScheduleOverrides getData() {
		return overrides;
	}
	
	@Override
	public void updateObject(int objectId, Object obj) {
		// updates from user changes
		if (!isProcessChange()) 
			return;
		if (overrides == null)
			return;
		
		// get data values
		int num = 0;
		// The incoming value is converted once. A Boolean fills b and a String fills strng;
		// otherwise both keep their initial values, which the boolean and printer cases then
		// store.
		boolean b = false;
		String strng = "";
		if (obj != null) {
			if (obj instanceof Number)
				num = ((Number)obj).intValue();
			if (obj instanceof Boolean)
				b = ((Boolean)obj);
			if (obj instanceof String)
				strng = obj.toString();
		}
		
	    // if delayed updates, queue up and return
		if (isDelayUpdates()) {
			// While updates are delayed, the raw object is queued with its ID, and neither the
			// overrides nor the changed flag is touched.
			addDelayedUpdate(objectId, obj);
			return;
		}
		
		switch (objectId) {
		case ID_VERSION:
			if (obj instanceof Version)
				overrides.setVersion((Version)obj);
			break;
			
		case ID_COLUMN_VIEW:
			// For a class source only a ClassColumn is stored. Any other value falls through to
			// the ViewColumn test, so a ViewColumn is stored even then.
			if (overrides.isSourceClass() && obj instanceof ClassColumn)
				overrides.setClassColumn((ClassColumn)obj);
			else if (obj instanceof ViewColumn)
				overrides.setViewColumn((ViewColumn)obj);
			break;
			
		case ID_YEAR:
			if (obj instanceof Year)
				overrides.setYear((Year)obj);
			break;
		case ID_STORE_DATA:
			overrides.setStoreResults(b);
			break;
			
		case ID_DISTRIBUTE_DATA:
			overrides.setDistributeResults(b);
			break;
			
		case ID_PRINT_DATA:
			overrides.setPrintResults(b);
			break;
			
		case ID_PRINTER:
			overrides.setPrintService(strng);
			break;

		case ID_OVERWRITE_DATA:
			overrides.setOverwritePreviousResults(b);
			break;
		
		case ID_TARGET_USER:
			if (obj instanceof User)
				overrides.setTargetUser((User)obj);
			break;
			
		case ID_OVERRIDE_DEFAULTS:
			overrides.setOverrideDisposition(b);
			break;
			
		default:
			break;
		}
		// set changed
		overrides.setChanged(true);
	}

	@Override
	public Object getObject(int objectId) {
		if (overrides == null)
			return null;
		switch(objectId) {
		case ID_VERSION:
			return overrides.getVersion();

		case ID_COLUMN_VIEW:
			// The column getter follows the same source-kind test used to fill the combo.
			if (overrides.isSourceClass())
				return overrides.getClassColumn();
			else
				return overrides.getViewColumn();
			
		case ID_YEAR:
			return overrides.getYear();

		case ID_STORE_DATA:
			return overrides.isStoreResults();
			
		case ID_DISTRIBUTE_DATA:
			return overrides.isDistributeResults();
			
		case ID_PRINT_DATA:
			return overrides.isPrintResults();
			
		case ID_PRINTER:
			return overrides.getPrintService();
			
		case ID_OVERWRITE_DATA:
			return overrides.isOverwritePreviousResults();
			
		case ID_TARGET_USER:
			return overrides.getTargetUser();
			
		case ID_OVERRIDE_DEFAULTS:
			return overrides.isOverrideDisposition();
			
		default:
			return null;
		}
	}
	
}
