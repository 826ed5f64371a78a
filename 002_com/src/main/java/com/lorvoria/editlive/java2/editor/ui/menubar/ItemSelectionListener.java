/*
 * Keeps a menu item's selected state tied to its LorvoriaAction: after any item state change, the
 * button model is reset to the action's isSelected value.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JMenuItem;

public class ItemSelectionListener implements ItemListener {

    JMenuItem _menu;

    public ItemSelectionListener(JMenuItem menu) {
        // In testing mode no listener is registered, so the model's own selection changes stand.
        _menu = menu;
        if (UIUtils._testingMode == false)
            _menu.addItemListener(this);
    }

    public void itemStateChanged(ItemEvent e) {
        Action action = _menu.getAction();
        if (action instanceof LorvoriaAction) {
            LorvoriaAction lorvoriaAction = (LorvoriaAction)action;
            ButtonModel model = _menu.getModel();
            boolean actionSelected = lorvoriaAction.isSelected();
            // A click that toggles the model is undone unless the action changed too. Comparing
            // first also ends the nested event that setSelected fires, because on the second pass
            // the values match.
            if (actionSelected != model.isSelected())
                model.setSelected(actionSelected);
        }
    }                     

}
