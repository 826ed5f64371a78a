/*
 * Empty subclass adding nothing; all behaviour comes from BaseCapitalProjectUI.
 */
package com.zalvorio.AddIns.Perth;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class PerthCapitalProjectUI extends BaseCapitalProjectUI {
    
}
