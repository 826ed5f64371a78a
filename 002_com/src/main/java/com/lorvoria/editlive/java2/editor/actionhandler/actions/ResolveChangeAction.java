/*
 * Accept or reject action for tracked changes. Its name joins a fixed accept or reject string with
 * a string for the kind of change at the caret. raiseEvent handles IN_CHANGE_UPDATE and
 * NOT_IN_CHANGE_UPDATE, picks the change-kind string from the operations carried by the event, and
 * fires a NAME property change. getValue builds the name on demand, and actionPerformed sends
 * command 300 for accept or 301 for reject to every registered listener before the superclass
 * handling.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.ChangeListItemIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertOperation;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.java2.editor.operation.SetListTypeOperation;
import com.lorvoria.editlive.java2.editor.operation.SetPropertiesOperation;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An action which will accept or reject tracked changes.
 */
public class ResolveChangeAction extends LorvoriaAction implements EventListener {

    /**
     * The language number used to indicate a generic change will be accepted/rejected.
     */
    private static final int GENERIC_CHANGE_LANGNUM = 1523;
    
    private int _primaryLangNum;
    /**
     * Language number for the change-kind text; it starts generic and is replaced on each change
     * update.
     */
    private int _extraLangNum = GENERIC_CHANGE_LANGNUM;
    /**
     * Listeners are notified in registration order, with no duplicate check, so a listener added
     * twice receives each event twice.
     */
    private List _eventListeners = new ArrayList();
    private boolean _isAccept;

    /**
     * The ResolveChangeAction.
     * @param isAccept true if this is an accept the change action; false if this
     * is a reject the change action.
     */
    public ResolveChangeAction(boolean isAccept) {
        super();
        _isAccept = isAccept;
        if (_isAccept) {
            _primaryLangNum = 1512;
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        } else {
            _primaryLangNum = 1513;
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
        }
    }

    /**
     * "Name" is the value of Action.NAME; it is built on each call rather than stored, so it
     * always reflects the current change kind.
     */
    public Object getValue(String key) {
        if ("Name".equals(key)) {
            return getActionName();
        }
        return super.getValue(key);
    }

    public void addEventListener(EventListener listener) {
        _eventListeners.add(listener);
    }

    public void actionPerformed(ActionEvent e) {
        int actionCommand;
        if (_isAccept) {
            actionCommand = 300;
        } else {
            actionCommand = 301;
        }
        TextEvent evt = new TextEvent(this, actionCommand, null, -1);
        for (Iterator i = _eventListeners.iterator(); i.hasNext();) {
            EventListener el = (EventListener) i.next();
            el.raiseEvent(evt);
        }
        // Registered listeners run before the superclass handling.
        super.actionPerformed(e);
    }

    public void raiseEvent(TextEvent e) {
        if (e.getActionCommand() == TextEvent.IN_CHANGE_UPDATE || e.getActionCommand() == TextEvent.NOT_IN_CHANGE_UPDATE) {
            String oldName = getActionName();
            // Any extra that is not a Collection, null included, resets the text to the generic
            // change string.
            if (e.getExtraObject() instanceof Collection) {
                updateName((Collection)e.getExtraObject());
            } else {
                _extraLangNum = GENERIC_CHANGE_LANGNUM;
            }
            // The old name is taken before the update and the new one after, so listeners receive
            // both.
            firePropertyChange(NAME, oldName, getActionName());
        }
    }

    /**
     * @param c the operations making up the current change.
     */
    private void updateName(Collection c) {
        // first check if we have multiple operations.
        if (c.size() > 1) {
            // More than one operation selects the text for multiple changes.
            _extraLangNum = 1514;
        } else {
            // A single operation selects text by its class, tested in the order below, so the
            // first test that matches wins. An empty collection reaches next() and throws
            // NoSuchElementException.
            Object op = c.iterator().next();
            if (op instanceof InsertOperation) {
                _extraLangNum = 1485;
            } else if (op instanceof RemoveOperation) {
                _extraLangNum = 1484;
            } else if (op instanceof SetPropertiesOperation) {
                _extraLangNum = 1501;
            } else if (op instanceof ChangeListItemIndentOperation) {
                _extraLangNum = 1522;
            } else if (op instanceof SetListTypeOperation) {
                _extraLangNum = 1521;
            } else {
                _extraLangNum = GENERIC_CHANGE_LANGNUM;
            }
        }
    }

    /**
     * Get the action's name.
     * @return the name of the action.
     */
    private String getActionName() {
        // The change-kind text is looked up first and passed as the argument to the primary
        // string.
        String extraText = Languages.getString(_extraLangNum);
        return Languages.getString(_primaryLangNum, extraText);
    }
}
