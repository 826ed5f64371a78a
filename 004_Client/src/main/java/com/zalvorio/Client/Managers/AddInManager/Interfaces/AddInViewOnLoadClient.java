/*
 * Declares a hook, returning nothing, that receives the operating data model, view, version, class
 * outline, year and view data when a view is processed on load.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

public interface AddInViewOnLoadClient {
	
	public void processOnLoad(Application application, OperatingDataModel dataModel, View view, Version version, ClassOutline classOutline, Year year, ViewData viewData);
}
