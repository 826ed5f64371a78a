package com.zalvorio.Client.Modules.Capital.Administration.Mapping;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesWiredTableModel;

/**
 * The ranges of the category element's items that the capital plan is limited to.
 */
public class CategoryRangesTableModel extends RangesWiredTableModel
{
	public CategoryRangesTableModel(Application application, AdministrationWiredDataModel wiring)
	{
		super(application, wiring, 10103);
	}
}
