package com.zalvorio.Client.Modules;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.FocusableOnShow;
import com.zalvorio.Client.UIComponents.TabbedPane.VetoableTabbedPane;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ModuleComponentGroup contains the tabs for the ModuleComponents that belong to a Module
 */
public class ModuleComponentGroup extends VetoableTabbedPane implements ChangeListener, VetoableChangeListener,ComponentListener {
  private Vector<ModuleComponentBase>components;      // List of ModuleComponents that belong to this group for the current Module
  private Application application;            // Application object
  private Module module;                      // Module to which this group belongs
  private ModuleComponentBase currentComponent;       // ModuleComponent currently active for this group
  private boolean isInitialized;              // true if ModuleComponentGroup has been initialized

  /**
   * Constructor
   * @param application - Application object
   * @param module - Module object
   */
  public ModuleComponentGroup(Application application,Module module) {
    components = new Vector<ModuleComponentBase>();
    currentComponent = null;
    isInitialized = false;
    this.application = application;
    this.module = module;
    setFont(new Font("SansSerif",Font.BOLD,14));
    setForeground(Color.blue);
    setFocusable(false);
  }

  /**
   * Get the component that is currently attached to this group
   * @return the current component
   */
  public ModuleComponentBase getCurrentComponent() {
    return currentComponent;
  }

  /**
   * Set the group's current component. This method does not handle the entering or exiting of components
   * @param currentComponent Current component
   */
  public void setCurrentComponent(ModuleComponentBase currentComponent) {
    this.currentComponent = currentComponent;
  }

  /**
   * Attach a ModuleComponent to this group
   * @param component ModuleComponent to attach
   */
  public void add(ModuleComponentBase component) {
    super.add(component.getDisplayName(),component);
    setForeground(Color.blue);
    ImageIcon ii = component.getImageIcon();
    if (ii != null) {
      // The new tab's index equals the count before this component is appended, so tab indices and
      // positions in components stay aligned; stateChanged relies on that alignment.
      setIconAt(components.size(),ii);
    }
    components.addElement(component);
    // Only FocusableOnShow components get this group as a listener, so componentShown fires for
    // nothing else.
    if (component instanceof FocusableOnShow) {
      component.addComponentListener(this);
    }
  }

  /**
   * Initialize the group and its components
   */
  public void initialize() {
    // If no components, just return
    if (components.size()==0) return;
    // Initialize the components
    Enumeration e = components.elements();
    // The bar maximum is one more than the number of components initialized below.
    application.setMessageBarMax(components.size()+1);
    while (e.hasMoreElements()) {
      ModuleComponentBase mc = (ModuleComponentBase)e.nextElement();
      mc.initialize();
    }
    // Make the first enabled tab in the tabbed pane active
    int i;
    // Picks the lowest enabled tab; if every tab is disabled the loop runs out and i equals
    // getTabCount().
    for (i=0;i<getTabCount();i++) {
      if (isEnabledAt(i)) {
        setSelectedIndex(i);
        break;
      }
    }
    // No enabled tab means no selection, which makes stateChanged clear currentComponent.
    if (i == getTabCount()) setSelectedIndex(-1);
    // Notify the component the tab has focus
    stateChanged(new ChangeEvent(this));
    // Add a state change listener
    addChangeListener(this);
    // Add a veto listener
    addVetoableChangeListener(this);
    // Set only when there was at least one component; an empty group returns early and stays
    // uninitialized.
    isInitialized = true;
  }

  /**
   * Returns true if the component has been initialized
   * @return - true if initialized, else false
   */
  public boolean isInitialized() {
    return isInitialized;
  }

  /**
   * Get a ModuleComponent by its id
   * @param id Component id
   * @return ModuleComponent
   */
  public ModuleComponent getById(String id) {
    Enumeration e = components.elements();
    while (e.hasMoreElements()) {
      ModuleComponentBase mc = (ModuleComponentBase)e.nextElement();
      // First match wins if two components share an id; a component whose getId() returns null
      // throws here.
      if (mc.getId().equals(id)) return mc;
    }
    return null;
  }

  /**
   * Call save() for all components in a group
   * @return true if succeeded, else false
   */
  public boolean save() {
    // Pending edits are committed first so save() sees the edited values.
    endEditing();                           // Commit any cell editing

    Enumeration e = components.elements();
    boolean ret = true;
    while (e.hasMoreElements()) {
      ModuleComponentBase mc = (ModuleComponentBase)e.nextElement();
      // Every component is saved even after one fails; the result is false if any failed.
      if (!mc.save()) ret = false;
    }
    return ret;
  }

  /**
   * Stop editing on all components in the group
   */
  public void endEditing() {
    Enumeration e = components.elements();
    while (e.hasMoreElements()) {
      ModuleComponentBase mc = (ModuleComponentBase)e.nextElement();
      mc.endEditing();
    }
  }

  /**
   * Listener that detects a change in tab selection.
   * The new component is entered and its initial focus component, if it exists, is given focus
   * @param e ChangeEvent
   */
  public void stateChanged(ChangeEvent e) {
    // The previous component is exited before the index is read, even when the selection becomes
    // empty.
    if (currentComponent != null) currentComponent.exit();  // Exit current component, if one

    // Attach to new component if there is a one
    int i = getSelectedIndex();
    // An index outside components, including -1 for no selection, leaves no current component.
    if (i < 0 || i >= components.size()) {
      currentComponent = null;
      return;
    }
    // Save the new component, notify and give it focus on initial start
    ModuleComponentBase mc = components.elementAt(i);
    mc.enter();
    currentComponent = mc;
    JComponent fc = mc.getInitialFocusComponent();
    if (fc != null) fc.requestFocusInWindow();
  }

  /**
   * Listener that detects a change in tab selection.
   * If the current component is in such a state that a change should not be allowed, then tab changes are disallowed
   * so the tab does not change.
   * If the current component issues its own error message to indicate why the tab
   * cannot change, that is the components responsibility. This method does not provide any messaging
   * @param propertyChangeEvent - PropertyChangeEvent (not used)
   */
  public void vetoableChange(PropertyChangeEvent propertyChangeEvent) throws PropertyVetoException {
    // Only blocks the change; any message explaining why is up to the component.
    if (currentComponent != null && !currentComponent.canExit()) {
      setAllowTabChange(false);
    }
  }

  /**
   * Give focus to the component if it implements the FocusableOnShow interface
   * @param e - ComponentEvent
   */
  public void componentShown(ComponentEvent e) {
    if (e.getSource() instanceof FocusableOnShow) ((FocusableOnShow)e.getSource()).requestFocusInWindow();
  }

  public void componentResized(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
  }

  /**
   * Get the ModuleComponents in this module
   * @return Vector<ModuleComponentBase>
   */
  public Vector<ModuleComponentBase> getModuleComponents() { return components; }
}
