package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.lang.reflect.Field;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * A JMenu whose popup menu is the one supplied by the enclosed LorvoriaAction.
 * The popup is installed into JMenu's private popupMenu field by reflection.
 *
 */
public class PopupMenu extends JMenu {

	JPopupMenu _popup;
	/**
	 * Stays null if the reflective lookup fails, and then every constructor call fails inside the
	 * caught exception.
	 */
	static Field POPUP_MENU;

	static {
		try {
			POPUP_MENU = JMenu.class.getDeclaredField("popupMenu");
			POPUP_MENU.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PopupMenu(final LorvoriaAction action) {

		super(action);
		_popup = action.getPopupMenu();

		try {
			// This replaces the private popup field of JMenu, so JMenu's own menu handling shows
			// the action's popup.
			POPUP_MENU.set(this,_popup);
			_popup.setInvoker(this);
			popupListener = createWinListener(_popup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
