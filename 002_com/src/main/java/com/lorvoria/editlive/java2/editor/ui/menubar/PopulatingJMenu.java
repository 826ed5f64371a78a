/*
 * Submenu rebuilt from its action's current sub-items each time its popup is shown, so the list
 * follows changes to the action without any listener.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class PopulatingJMenu extends JMenu {

	private LorvoriaAction  _action;
    
	public PopulatingJMenu(LorvoriaAction action) {
        UIUtils.setComponentOrientation(this);
		_action = action;
		setAction(action);
	}

    public void setPopupMenuVisible(boolean b) {
        // Rebuilds before the superclass shows the popup, so the new items are laid out in it.
        if(b == true){
            updateMenuItems();
        }
        super.setPopupMenuVisible(b);
    }
	
	protected void updateMenuItems() {
        // Clears the previous build; every item is recreated from scratch.
        removeAll();
        // The action's sub-item list must be non-null here.
        List items = _action.getSubItems();
        for (Iterator i = items.iterator(); i.hasNext();) {
            LorvoriaAction item = (LorvoriaAction) i.next();
            JMenuItem menu = new LorvoriaMenuItem(item);
            // Heading entries get the separator look, which also disables them.
            if (Boolean.TRUE.equals(item.getValue("IS_STYLE_HEADING"))) {
                menu.setUI(new MenuItemSeparatorUI());
            }
            add(menu);
        }
        // An empty list yields one disabled placeholder item with localized text, so the popup is
        // never empty.
        if(getItemCount()==0){
            JMenuItem none = new JMenuItem(Languages.getString(852));
            UIUtils.setComponentOrientation(none);
            none.setEnabled(false);
            add(none);
        }
	}
	
}
