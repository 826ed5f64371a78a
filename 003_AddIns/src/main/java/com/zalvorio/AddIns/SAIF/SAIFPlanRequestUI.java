/*
 * Uses the shared plan-request popup UI for SAIF without adding anything.
 */
package com.zalvorio.AddIns.SAIF;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup.BasePlanRequestUI;

public class SAIFPlanRequestUI extends BasePlanRequestUI
{

}
