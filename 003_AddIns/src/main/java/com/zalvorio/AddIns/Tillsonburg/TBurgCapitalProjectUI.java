package com.zalvorio.AddIns.Tillsonburg;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

/**
 *
 * User interface for the capital project dialog
 */
public class TBurgCapitalProjectUI extends BaseCapitalProjectUI {

}
