/*
 * Swing action behind one task-pane entry that carries a fixed pair of component and subcomponent
 * indexes and, when fired, hands them with the event to the module's task menu handler.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class SecurityAdminAction extends AbstractAction {
	private int componentIndex;
	private int subComponentIndex;
	private SecurityAdminModule module;
	
	public SecurityAdminAction(SecurityAdminModule module, int componentIndex, int subComponentIndex, String text, Icon icon) {
		super(text, icon);
		this.module = module;
		this.componentIndex = componentIndex;
		this.subComponentIndex = subComponentIndex;
	}
	 
	public void actionPerformed(ActionEvent actionEvent) {
		module.taskMenuSelected(componentIndex, subComponentIndex, actionEvent);
	}
}
