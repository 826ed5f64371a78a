/*
 * Subclass of BaseCapitalProjectUI that adds nothing but an empty constructor.
 */
package com.zalvorio.AddIns.NorthSaanich.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class CapitalProjectUI extends BaseCapitalProjectUI
{

    public CapitalProjectUI()
    {
    }
}
