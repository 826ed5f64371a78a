/*
 * Client popup for capital projects that takes all its behaviour from BaseCapitalProjectUI.
 */
package com.zalvorio.AddIns.Kamloops;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class KamloopsCapitalPopupUI extends BaseCapitalProjectUI {

}
