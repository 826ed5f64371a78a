/*
 * Oxford capital project popup UI, using the base class behaviour unchanged.
 */
package com.zalvorio.AddIns.Oxford.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class OxfordCapitalProjectUI extends BaseCapitalProjectUI
{
}
