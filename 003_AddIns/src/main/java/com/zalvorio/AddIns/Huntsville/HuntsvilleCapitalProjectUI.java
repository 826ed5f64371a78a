/*
 * Supplies the client side of the capital project popup, adding nothing to its base.
 */
package com.zalvorio.AddIns.Huntsville;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class HuntsvilleCapitalProjectUI extends BaseCapitalProjectUI {

}
