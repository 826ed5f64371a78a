/*
 * Adds no behavior of its own, reusing ViewActionToolbarManager's toolbars, popup and focus
 * handling unchanged.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Application;

public class ViewBalanceActionToolbarManager extends ViewActionToolbarManager {

	public ViewBalanceActionToolbarManager(Application application) {
		super(application);
	}

}
