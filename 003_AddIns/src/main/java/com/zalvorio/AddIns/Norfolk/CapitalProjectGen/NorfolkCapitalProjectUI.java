/*
 * Subclasses BaseCapitalProjectUI without adding members, so all behaviour is inherited.
 */
package com.zalvorio.AddIns.Norfolk.CapitalProjectGen;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class NorfolkCapitalProjectUI extends BaseCapitalProjectUI
{
	public NorfolkCapitalProjectUI()
	{
	}
}
