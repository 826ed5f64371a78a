package com.zalvorio.AddIns.Caledon;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

/**
 * Client-specific capital project UI code
 */
public class CaledonCapitalProjectUI extends BaseCapitalProjectUI
	{

	}
