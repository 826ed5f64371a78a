/*
 * Capital-request popup UI that adds nothing to its base class.
 */
package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class CambridgeCapitalProjectUI extends BaseCapitalProjectUI {
	
}
