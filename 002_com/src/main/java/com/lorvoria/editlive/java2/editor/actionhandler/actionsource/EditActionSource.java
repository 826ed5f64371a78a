/*
 * Builds the Edit menu actions by name. Each branch makes a new LorvoriaAction, sets its label
 * from Languages, its icon, mnemonic and accelerator where present, attaches an
 * EventFiringActionListener that fires the matching TextEvent type to one of the handler's event
 * listeners, and may add enabled filters. Undo, redo and find send their events to the main-only
 * listener taken in the base constructor. Cut, copy, paste, paste-special and select-all use the
 * delegating listener.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.actionhandler.GenericEnabledFilter;
import com.lorvoria.editlive.languages.Languages;

import javax.swing.Action;
import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

/**
 * LorvoriaAction creator for actions on the Edit menu
 */

public class EditActionSource extends BaseLorvoriaActionSource {

    /**
     * The base constructor copies the handler's listeners, filters and modifier key into fields.
     * create reads those copies, so they hold whatever the handler returned when this object was
     * built.
     */
    public EditActionSource(ActionHandler handler) {
        super(handler);
    }


    /**
     * Matches name with equals against fixed lowercase keys, so the match is case-sensitive and
     * "Undo" returns null. A null name throws NullPointerException at the first equals. Every call
     * builds a fresh action, so two calls for the same name give two separate objects with their
     * own listeners.
     */
    public LorvoriaAction create(String name) {
        LorvoriaAction action = null;

        if (name.equals("undo")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(250));
            action.putValue(Action.SMALL_ICON, getIcon("Undo16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
            // The accelerator pairs the key with the handler's modifier mask. If that mask were
            // ActionEvent.CTRL_MASK (2), undo would be Ctrl+Z. Every accelerator in this method
            // uses this same mask alone.
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, _modifierKey));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.UNDO_ACTION, null,-1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            
            // A new GenericEnabledFilter is registered with the handler as an editor event
            // listener and then attached to the action. The filter that governs this action's
            // enabling is therefore one that the handler feeds editor events to. Each
            // create("undo") call registers one more filter.
            GenericEnabledFilter filter = new GenericEnabledFilter(1,"true",1,"false",false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            
        } else if (name.equals("redo")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(211));
            action.putValue(Action.SMALL_ICON, getIcon("Redo16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, _modifierKey));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.REDO_ACTION, null,-1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);

            // Redo gets its own filter, built the same way as undo's but with different
            // constructor arguments. The two actions therefore have separate filter objects.
            GenericEnabledFilter filter = new GenericEnabledFilter(0,"true",0,"false",false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            
        } else if (name.equals("cut")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(50));
            action.putValue(Action.SMALL_ICON, getIcon("Cut16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, _modifierKey));
            // "showwhendisabled" is stored as an action value under a custom key. Swing itself
            // does not read it, so it matters only to code that looks that key up.
            action.putValue("showwhendisabled", Boolean.TRUE);
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.CUT_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            // Cut carries two filters, editable and text-selected. Copy below carries only the
            // text-selected one, and paste only the editable one.
            action.addEnabledFilter(_editableEnabledFilter);
            action.addEnabledFilter(_textSelectedEnabledFilter);
            
        } else if (name.equals("copy")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(48));
            action.putValue(Action.SMALL_ICON, getIcon("Copy16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, _modifierKey));
            action.putValue("showwhendisabled", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.COPY_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addEnabledFilter(_textSelectedEnabledFilter);
            action.addActionListener(firer);
            
        } else if (name.equals("paste")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(206));
            action.putValue(Action.SMALL_ICON, getIcon("Paste16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, _modifierKey));
            action.putValue("showwhendisabled", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.PASTE_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);
            
        } else if (name.equals("pastespecial")) {
            // Paste-special has a mnemonic but no icon or accelerator. It adds the design-view
            // filter on top of the editable filter.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1158));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.PASTE_SPECIAL_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_designViewFilter);
            action.addEnabledFilter(_editableEnabledFilter);

        } else if (name.equals("selectall")) {
            // No enabled filter is added to select-all here.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(223));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, _modifierKey));
            action.putValue("showwhendisabled", Boolean.TRUE);
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.SELECT_ALL_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            
        } else if (name.equals("find")) {
            // Find, like undo and redo, fires to the main-only listener. It has no enabled filter
            // added.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(70));
            action.putValue(Action.SMALL_ICON, getIcon("Find16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, _modifierKey));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.FIND_ACTION, null, -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
        }
        // Null here means no branch matched the name.
        return action;
    }



}
