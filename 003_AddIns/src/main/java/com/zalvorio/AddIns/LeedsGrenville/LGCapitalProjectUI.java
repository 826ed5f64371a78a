/*
 * Adds nothing to BaseCapitalProjectUI; all behaviour is inherited.
 */
package com.zalvorio.AddIns.LeedsGrenville;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class LGCapitalProjectUI extends BaseCapitalProjectUI {

}
