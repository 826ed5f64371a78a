/*
 * Wellington capital project popup UI, using BaseCapitalProjectUI unchanged.
 */
package com.zalvorio.AddIns.Wellington.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

public class WellingtonCapitalProjectUI extends BaseCapitalProjectUI {
}
