package com.zalvorio.Client.Modules.Operating;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base class for parent Views and Workflows components.
 */
public abstract class OperatingComponentBase extends ModuleComponentBase {
    private CardLayout stack;
    private JPanel stackPanel;
    // the sub components by index
    private HashMap<Integer, OperatingSubComponentBase> ml = new HashMap<Integer, OperatingSubComponentBase>();
    /**
     * -1 means no sub component has been shown yet; enter() uses this to show the first one.
     */
    private int lastDisplayedSubComponentIndex = -1;
    
    /**
     * Inititalize the object
     * @param application a pointer to the Application instance
     * @param module a pointer to the Module
     * @param lm a LayoutManager for the main component
     */
    public OperatingComponentBase(Application application, Module module, LayoutManager lm) {
        super(application, module, lm);
    }

    /**
     * Initialize the component 
     */
    public void initialize() {
        // initialize the stack panel
        stackPanel = new JPanel();
        stack = new CardLayout();
        stackPanel.setLayout(stack);
        add(stackPanel, BorderLayout.CENTER);
    }
    
    /**
     * Adds a new sub component
     * @param comp the sub component
     */
    public void addSubComponent(OperatingSubComponentBase comp) {
        // The card name is the sub component's id, so ids must be unique within this panel.
        stackPanel.add(comp, comp.getId());
        Integer ii = new Integer(ml.size());
        ml.put(ii, comp);
    }
    
    /**
     * Gets a sub component at the specified index
     * @param index the index of the component
     * @return the sub component at the index
     */
    public OperatingSubComponentBase getSubComponent(int index) {
        if (index < 0 || index >= ml.size())
            return null;
        return ml.get(new Integer(index));
    }
    
    public int getSubComponentCount() {
        return ml.size();
    }
    
    /**
     * Diplays a specified sub component
     * @param index the sub component to display
     */
    public void displaySubComponent(int index) {
        // A negative index passes this check but finds no entry and returns without change.
        if (index >= ml.size())
            return;
        if (index == getLastDisplayedSubComponentIndex())
            return;
        OperatingSubComponentBase sc = ml.get(new Integer(index));
        if (sc != null) {
            OperatingSubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
            if (lastComp != null) {
                // The current sub component may veto the switch, for example when the user cancels
                // a save prompt; the view then stays unchanged.
                if (!lastComp.canExit())
                    return;
                lastComp.exit();
            }
            stack.show(stackPanel, sc.getId());
            sc.enter();
            // The index is recorded only after the switch succeeds.
            lastDisplayedSubComponentIndex = index;
        }
    }
    
    /**
     * Get the index of the sub component last displayed
     * @return the index of the last component displayed
     */
    public int getLastDisplayedSubComponentIndex() {
        return lastDisplayedSubComponentIndex;
    }

    /**
     * Enter the module
     */
    public void enter() {
        super.enter();
        // display the first component if necesssary
        if (getLastDisplayedSubComponentIndex() < 0) {
            displaySubComponent(0);
        } else {
            OperatingSubComponentBase sc = getSubComponent(getLastDisplayedSubComponentIndex());
            if (sc != null)
                sc.enter();
        }
    }
    
    /**
     * Exit the module
     */
    public void exit() {
        OperatingSubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
        if (lastComp != null)
            lastComp.exit();
        super.exit();
    }
    
    /**
     * Check if we can exit 
     * @return true if we can exit, else false
     */
    public boolean canExit() {
        // check with base
        if (!super.canExit())
            return false;
        // check with submodule
        OperatingSubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
        // The sub component is checked first, so its own save prompt comes before the module-level
        // one below.
        if (lastComp != null && !lastComp.canExit())
            return false;
        if (!getModule().isDirty())
            return true;
        // the data is dirty - prompt user first
        int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), 
                                                getApplication().getLocalName("Save") + getApplication().getLocalName("?"),
                                                getDisplayName(),
                                                JOptionPane.YES_NO_CANCEL_OPTION, 
                                                JOptionPane.QUESTION_MESSAGE, 
                                                getImageIcon());
        // Repaints at once so the area under the closed dialog does not stay blank while the save
        // or abandon runs.
        getApplication().repaintAppPanelNow();
        if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
            return false;
        } else if (ret == JOptionPane.NO_OPTION) {
            abandon();
            return true;
        }
        // else its yes, save the data
        return getModule().save();
    }
    
    /**
     * Abandons any changes made to the data
     */
    abstract public void abandon();
    
    /**
     * Sets the last sub component displayed
     * @param index the last sub component
     */
    public void setLastDisplayedSubComponentIndex(int index) {
        // Unlike displaySubComponent, this skips the exit and enter calls and canExit; an index
        // with no entry makes sc null and fails at getId().
        lastDisplayedSubComponentIndex = index;
        OperatingSubComponentBase sc = ml.get(new Integer(index));
        getSubComponent(index);
        stack.show(stackPanel, sc.getId());
    }
}
