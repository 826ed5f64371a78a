/*
 * Callback that receives a menu's action event together with its numeric menu ID.
 */
package com.zalvorio.Client.Managers.MenuManager;

import java.awt.event.ActionEvent;

public interface MenuResponder {
	public void menuSelected(ActionEvent e, int menuID);
}
