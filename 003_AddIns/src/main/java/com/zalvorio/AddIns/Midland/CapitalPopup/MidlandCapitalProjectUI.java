/*
 * Midland capital project popup UI, adding nothing to BaseCapitalProjectUI.
 */
package com.zalvorio.AddIns.Midland.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class MidlandCapitalProjectUI extends BaseCapitalProjectUI {
}
