/*
 * Supplies "Request Name" as the description label for the base popup UI.
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUI;

public class BasePlanRequestUI extends BaseUI {

	@Override
	protected String getDescriptionLabel() {
		return "Request Name";
	}

}
