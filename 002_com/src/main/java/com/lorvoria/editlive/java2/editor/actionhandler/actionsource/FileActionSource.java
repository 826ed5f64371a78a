/*
 * Builds the File menu actions by name. Each branch creates a LorvoriaAction with a localized
 * label and an icon and mnemonic where set. New, open, save and save-as also get accelerators.
 * Every branch attaches an EventFiringActionListener that sends its TextEvent type to the
 * handler's delegating listener. Only new and open add the editable filter; the DAV and save
 * branches add no filter. Unknown names return null.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.languages.Languages;

import javax.swing.Action;
import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

/**
 * LorvoriaAction creator for actions on the File menu
 */

public class FileActionSource extends BaseLorvoriaActionSource {

    /**
     * The base constructor supplies the delegating listener, editable filter and modifier key used
     * below.
     */
    public FileActionSource(ActionHandler handler) {
        super(handler);
    }


    /**
     * Compares name case-sensitively against fixed keys and builds a new action on every call. A
     * null name throws at the first equals.
     */
    public LorvoriaAction create(String name) {
        LorvoriaAction action = null;
        if (name.equals("new")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(115));
            action.putValue(Action.SMALL_ICON, getIcon("NewDocument16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, _modifierKey));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.NEW_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);
            
        } else if (name.equals("open")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(201));
            action.putValue(Action.SMALL_ICON, getIcon("OpenDocument16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, _modifierKey));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.OPEN_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);
            
        } else if (name.equals("davopen")) {
            // The DAV open action reuses the open icon but has a different mnemonic and no
            // keyboard accelerator.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1098));
            action.putValue(Action.SMALL_ICON, getIcon("OpenDocument16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.DAV_OPEN_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            
        } else if (name.equals("davsave")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1113));
            action.putValue(Action.SMALL_ICON, getIcon("SaveDocument16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_V));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.DAV_SAVE_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            
        } else if (name.equals("davsaveas")) {
            // The DAV save-as action sets neither a mnemonic nor an accelerator, only a label and
            // the save icon.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1128));
            action.putValue(Action.SMALL_ICON, getIcon("SaveDocument16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.DAV_SAVEAS_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            
        } else if (name.equals("save")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(218));
            action.putValue(Action.SMALL_ICON, getIcon("SaveDocument16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, _modifierKey));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.SAVE_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            
        } else if (name.equals("saveas")) {
            action = new LorvoriaAction();
            // The label is the localized string with "..." appended through a StringBuffer, so the
            // ellipsis is not part of the translated text.
            action.putValue(Action.NAME, new StringBuffer().append(Languages.getString(219)).append("...").toString());
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            // Combines SHIFT_MASK with the handler's modifier so save-as stays distinct from save
            // on the same S key. With SHIFT_MASK 1 and, for example, CTRL_MASK 2, the mask is 3,
            // giving Ctrl+Shift+S while save is Ctrl+S.
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.event.ActionEvent.SHIFT_MASK | _modifierKey));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.SAVE_AS_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
        }

        // Null when name matched none of the seven keys above.
        return action;
    }
}
