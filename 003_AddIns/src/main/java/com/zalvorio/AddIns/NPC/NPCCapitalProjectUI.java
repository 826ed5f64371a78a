package com.zalvorio.AddIns.NPC;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

/**
 * script to generate capital project
 * 
 *
 */
public class NPCCapitalProjectUI  extends BaseCapitalProjectUI {
}
