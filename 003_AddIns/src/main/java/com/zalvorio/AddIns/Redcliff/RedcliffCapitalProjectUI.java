/*
 * Uses the shared capital-project popup UI for Redcliff without adding anything.
 */
package com.zalvorio.AddIns.Redcliff;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class RedcliffCapitalProjectUI extends BaseCapitalProjectUI
{

}
