/*
 * Keeps the text field of attribute "11" enabled through the base class's state changes. The field
 * is disabled, the base logic runs, and then the field is enabled again. A change that comes from
 * "11" itself skips all state handling.
 */
package com.zalvorio.AddIns.Nanaimo;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;

import javax.swing.JTextField;

public class RDNCapitalProjectUI extends BaseCapitalProjectUI {

	@Override
	protected void setComponentStates(String id) {
		if (id.equals("11")) {
			return;
		}
		
		JTextField jnote = null;
		for (CapitalPopupDescriptor d : getTextFields().keySet()) {
			if (!d.getAttribute().getId().equals("11")) continue;
			jnote = getTextFields().get(d);
			jnote.setEnabled(false);
		}
		
		super.setComponentStates(id);
		
		if (jnote != null) {
			jnote.setEnabled(true);
		}
	}

}
