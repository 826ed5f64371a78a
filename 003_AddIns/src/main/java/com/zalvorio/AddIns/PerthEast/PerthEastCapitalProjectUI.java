package com.zalvorio.AddIns.PerthEast;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

/**
 * Simple UI extension. All major functionality dealt with by server.
 */
public class PerthEastCapitalProjectUI extends BaseCapitalProjectUI {
}
