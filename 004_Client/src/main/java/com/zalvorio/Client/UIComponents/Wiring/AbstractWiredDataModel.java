/*
 * Base for a data model that binds Swing controls to values keyed by integer ids.
 * addWiredComponent wraps each supported control in a matching Wired adapter that refers back to
 * this model. updateWiredComponents pushes model values into the controls with processChange
 * switched off while it runs, and updateWiredModel pulls control values back. Subclasses supply
 * the values through getObject and updateObject. Updates can be queued with addDelayedUpdate, then
 * replayed in order by flushDelayedUpdates or dropped by cancelDelayedUpdates.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree.ElementTreeLevelTree;
import com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree.WiredElementTreeLevelTree;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public abstract class AbstractWiredDataModel implements WiredDataModel {

    /**
     * This class only stores registerChange; processChange is switched off by
     * updateWiredComponents while it fills the controls.
     */
    private boolean registerChange = true;
    private boolean processChange = true;
    private Vector<WiredComponent> wiredComponents = new Vector<WiredComponent>();
    private boolean editable = true;

    private boolean delayUpdates = false;
    /**
     * Queued id and value pairs kept in insertion order until flushed or cancelled.
     */
    private List<UpdateTransaction> delayedUpdates = new ArrayList<>();

    public WiredComponent addWiredComponent(Object component,int objectId) {
        // The first matching test wins, so where one type extends another the more specific one
        // must come first, as DecimalField does before JTextField. A control that is itself a
        // WiredComponent is taken as-is only when none of the listed types match.
        if (component instanceof JCheckBox)
            wiredComponents.addElement(new WiredCheckBox((JCheckBox) component, objectId,this));
        else if (component instanceof JComboBox)
            wiredComponents.addElement(new WiredComboBox((JComboBox) component, objectId,this));
        else if (component instanceof JSpinner)
            wiredComponents.addElement(new WiredSpinner((JSpinner) component, objectId,this));
        else if (component instanceof JTextArea)
            wiredComponents.addElement(new WiredTextArea((JTextArea) component, objectId,this));
        else if (component instanceof DecimalField)
            wiredComponents.addElement(new WiredDecimalField((DecimalField) component, objectId,this));
        else if (component instanceof JTextField)
            wiredComponents.addElement(new WiredTextField((JTextField) component, objectId,this));
        else if (component instanceof JList)
            wiredComponents.addElement(new WiredList((JList) component, objectId,this));
        else if (component instanceof ButtonGroup)
            wiredComponents.addElement(new WiredButtonGroup((ButtonGroup) component, objectId,this));
        else if (component instanceof JFontAndColorChooser)
            wiredComponents.addElement(new WiredFontAndColorChooser((JFontAndColorChooser) component, objectId,this));
        else if (component instanceof TreeNodeSelectorPanel)
            wiredComponents.addElement(new WiredTreeNodeSelector((TreeNodeSelectorPanel) component, objectId,this));
        else if (component instanceof ElementTreeLevelTree)
            wiredComponents.addElement(new WiredElementTreeLevelTree((ElementTreeLevelTree) component, objectId,this));
        else if (component instanceof WiredComponent) // want to use this as last alternative in case there is another editor wired component that should be explicitly wired
            wiredComponents.addElement((WiredComponent) component);
        else
            return null;
        // Returns the wrapper just added; unsupported types return null and add nothing.
        return wiredComponents.lastElement();

    }

    public void updateWiredComponents(int fromId, int toId) {
        // The previous processChange value is saved and restored afterwards, so a call made while
        // it is already off leaves it off.
        boolean currentProcessChange = isProcessChange();
        processChange(false);
        for (WiredComponent wc : wiredComponents) {
            int id = wc.getBaseComponentId();
            // && binds tighter than ||. Both ids -1 means every wrapper; otherwise the range is
            // inclusive, so (3, 5) updates ids 3, 4 and 5.
            if (fromId == -1 && toId == -1 || id >= fromId && id <= toId)
                wc.updateComponentFromModel();
        }
        this.processChange(currentProcessChange);
    }

    public void updateWiredComponent(int id) {
        updateWiredComponents(id, id);
    }

    public void updateWiredComponents() {
        updateWiredComponents(-1, -1);
    }

    /**
     * Unlike updateWiredComponents, this leaves processChange as it is.
     */
    public void updateWiredModel(int fromId, int toId) {
        for (WiredComponent wc : wiredComponents) {
            int id = wc.getBaseComponentId();
            if (fromId == -1 && toId == -1 || id >= fromId && id <= toId) {
                wc.updateModelFromComponent();
            }
        }
    }

    public void updateWiredModel(int id) {
        updateWiredModel(id, id);
    }

    public void registerChange(boolean state) {
        this.registerChange = state;
    }

    public void processChange(boolean state) {
        this.processChange = state;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isProcessChange() {
        return processChange;
    }

    abstract public void updateObject(int id, Object object);

    abstract public Object getObject(int id);

    public boolean isRegisterChange() {
        return registerChange;
    }

    /**
     * One queued update: the target id and the value to pass to updateObject.
     */
    private class UpdateTransaction {
        private int id;
        private Object o;

        public UpdateTransaction(int id, Object o) {
            this.setId(id);
            this.setObject(o);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getObject() {
            return o;
        }

        public void setObject(Object o) {
            this.o = o;
        }
    }

    public boolean isDelayUpdates() {
        return delayUpdates;
    }

    public void setDelayUpdates(boolean delayUpdates) {
        this.delayUpdates = delayUpdates;
    }

    public void flushDelayedUpdates() {
        // Delay mode is switched off before the replay, so updateObject sees it off. Every queued
        // entry is applied in the order it was added, including repeats for one id.
        this.setDelayUpdates(false);
        for (UpdateTransaction txn : delayedUpdates)
            updateObject(txn.getId(), txn.getObject());
        delayedUpdates.clear();
    }

    public void cancelDelayedUpdates() {
        delayedUpdates.clear();
        this.setDelayUpdates(false);
    }

    /**
     * Queues regardless of delayUpdates; the flag is not checked here.
     */
    public void addDelayedUpdate(int id, Object o) {
        UpdateTransaction txn = new UpdateTransaction(id, o);
        delayedUpdates.add(txn);
    }

    /**
     * Returns the most recently queued value for the id. null means either nothing queued for it
     * or a null value was queued.
     */
    public Object getObjectFromDelayedUpdates(int objectId)
    {
        if (delayedUpdates.isEmpty())
            return null;
        // Search backwards to find the latest updates first
        for (int i=delayedUpdates.size()-1;i>=0;i--)
        {
            UpdateTransaction txn = delayedUpdates.get(i);
            if (txn.getId() == objectId)
                return txn.getObject();
        }

        return null;
    }
}
