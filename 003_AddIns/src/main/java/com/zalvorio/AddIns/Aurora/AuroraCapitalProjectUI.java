/*
 * Client capital project UI taking all behaviour from BaseCapitalProjectUI unchanged.
 */
package com.zalvorio.AddIns.Aurora;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class AuroraCapitalProjectUI extends BaseCapitalProjectUI{

	public AuroraCapitalProjectUI() {
		super();
	}
}
