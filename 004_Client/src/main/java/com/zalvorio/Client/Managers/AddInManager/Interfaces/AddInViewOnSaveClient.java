/*
 * Declares a save hook that receives the view context and the keys of modified cells. It also
 * receives whether the call came from an interlock, and returns an int result.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.List;

public interface AddInViewOnSaveClient {
	
	public int processOnSave(Application application, View view, Version version, ClassOutline classOutline, Year year, List<CellKey> modifiedCellKeys, boolean calledFromInterlock);
}
