package com.zalvorio.AddIns.FortSask;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup.BasePlanRequestUI;

/** 
 * Request creation UI addin. Picks up defaults.
 */
public class
FortSaskPlanRequestUI extends BasePlanRequestUI {


}
