/*
 * Capital project popup UI that gives BaseUI the description label "Project Name".
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUI;

public class BaseCapitalProjectUI extends BaseUI
{
	@Override
	protected String getDescriptionLabel()
	{
		return "Project Name";
	}
}
