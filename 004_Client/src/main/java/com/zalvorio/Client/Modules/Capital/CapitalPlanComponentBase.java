/*
 * Base for capital-plan components that pair a task pane of grouped actions with a CardLayout
 * stack of subcomponents. initialize must run first, since it creates the task pane and stack
 * panel that addTaskPaneGroup and addSubComponent fill. Each subcomponent gets an integer index.
 * When a group is given, its action calls displaySubComponent with that index, which exits the
 * previous subcomponent, shows the card and enters the new one. lastDisplayedSubComponentIndex is
 * the shared state that save, exit, canExit and the enable/disable methods use to reach the
 * current subcomponent.
 */
package com.zalvorio.Client.Modules.Capital;

import com.l2fprod.common.swing.JTaskPane;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.UIComponents.Misc.MenuSplitter;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class CapitalPlanComponentBase extends ModuleComponentBase {

  private CapitalPlanModule module;
  private CapitalPlanDataModel dm;

  // task panel
  private JTaskPane taskPane;

  /**
   * Actions per group, used to enable or disable a group's actions together and to collect every
   * action for reselection.
   */
  private TreeMap<JXTaskPaneGroup, List<ShowComponentAction>> actionMap = new TreeMap<JXTaskPaneGroup, List<ShowComponentAction>>();

  // stacked components
  private HashMap<Integer, CapitalPlanSubComponentBase> subComponents = new HashMap<Integer, CapitalPlanSubComponentBase>();

  /**
   * Cards are named by each subcomponent's getId.
   */
  private CardLayout stack;
  private JPanel stackPanel;
  /**
   * Stays -1 until a subcomponent is first displayed; getSubComponent returns null for it.
   */
  private int lastDisplayedSubComponentIndex = -1;


  public CapitalPlanComponentBase(Application application, CapitalPlanModule capitalPlanModule, CapitalPlanDataModel dm, LayoutManager layout) {
    super(application, capitalPlanModule, layout);
    this.module = capitalPlanModule;
    this.dm = dm;
  }

  public CapitalPlanModule getCapitalPlanModule() {
    return module;
  }

  public CapitalPlanModule getModule() {
    return module;
  }

  public CapitalPlanDataModel getDataModel() {
    return dm;
  }

  public void initialize() {
    MenuSplitter menuSplitter = new MenuSplitter(getApplication(), 210);
    menuSplitter.setBorder(null);
    add(menuSplitter, BorderLayout.CENTER);

    // set up the task panel
    taskPane = new JTaskPane();
    menuSplitter.addMenuComponent(new JScrollPane(taskPane));
    stackPanel = new JPanel();
    stack = new CardLayout();
    stackPanel.setLayout(stack);
    // The splitter puts the task pane on the menu side and the card stack on the right.
    menuSplitter.add(stackPanel, "right");
  }


  public JXTaskPaneGroup addTaskPaneGroup(String name, ImageIcon icon) {
    JXTaskPaneGroup group = new JXTaskPaneGroup(name);
    group.setTitle(getApplication().getLocalName(name));
    group.setIcon(icon);
    taskPane.add(group);
    actionMap.put(group, new ArrayList<ShowComponentAction>());
    return group;
  }

  public ShowComponentAction addSubComponent(CapitalPlanSubComponentBase comp, JXTaskPaneGroup group) {
    stackPanel.add(comp, comp.getId());
    //index matches array pos in subComponents
    Integer key = new Integer(subComponents.size());
    subComponents.put(key, comp);

    //caution groups here may be null, use with
    //caution. The item is in the stack with or without
    //the group.. return null if group is null
    if (group == null) return null;

    ShowComponentAction action = new ShowComponentAction(comp.getDisplayName(), comp.getImageIcon(), key);
    group.add(action);

    List<ShowComponentAction> actions = new ArrayList<ShowComponentAction>();
    // Groups made through addTaskPaneGroup already have a list; this branch covers groups added
    // some other way.
    if (!actionMap.containsKey(group)) {
      actionMap.put(group, actions);
    }
    else {
      actions = actionMap.get(group);
    }

    actions.add(action);
    return action;
  }


  protected class ShowComponentAction extends AbstractAction implements Comparable {

    private int index;

    public ShowComponentAction(String name, Icon icon, int componentIndex) {
      super(name, icon);
      this.index = componentIndex;
    }

    public void actionPerformed(ActionEvent actionEvent) {
      displaySubComponent(index);
    }

    public int getIndex() {
      return index;
    }

    /**
     * Orders by ascending subcomponent index; against any other kind of object this action sorts
     * first.
     */
    public int compareTo(Object o) {
      if (!(o instanceof ShowComponentAction)) return -1;
      ShowComponentAction that = (ShowComponentAction)o;
      return this.getIndex() - that.getIndex();
    }

  }


  public void setGroupEnabled(JXTaskPaneGroup group, boolean state) {
    List<ShowComponentAction> actions = actionMap.get(group);
    if (actions == null) return;

    for (ShowComponentAction action : actions) {
      action.setEnabled(state);
    }


    // Disabling may leave the visible subcomponent without an enabled action, so the display may
    // need to move.
    if (!state) {
      shiftDisabledSelection();
    }
  }

  public void setActionEnabled(int componentIndex, boolean state) {
    for (ShowComponentAction action : this.getAllActions()) {
      if (action.getIndex() == componentIndex) action.setEnabled(state);
    }

    if (!state) {
      shiftDisabledSelection();
    }

  }

  public void setActionEnabled(ShowComponentAction selected, boolean state) {
    for (ShowComponentAction action : this.getAllActions()) {
      if (action.getIndex() == selected.getIndex()) action.setEnabled(state);
    }

    if (!state) {
      shiftDisabledSelection();
    }

  }

  private List<ShowComponentAction> getAllActions() {
    List<ShowComponentAction> actions = new ArrayList<ShowComponentAction>();
    for (JXTaskPaneGroup group : actionMap.keySet()) {
      for (ShowComponentAction action : this.actionMap.get(group)) {
        actions.add(action);
      }
    }
    // Sorted by index so shiftDisabledSelection falls back to the lowest enabled index.
    Collections.sort(actions);
    return actions;
  }


  /**
   * Acts only when the displayed subcomponent's action is disabled, and then shows the first
   * enabled action in index order. For example, with index 2 shown and disabled, 0 disabled and 1
   * enabled, it switches to 1. If nothing is enabled the display stays.
   */
  private void shiftDisabledSelection() {
    List<ShowComponentAction> actions = getAllActions();

    boolean currentActionDisabled = false;
    for (ShowComponentAction action : actions) {
      if (action.getIndex() == getLastDisplayedSubComponentIndex() && !action.isEnabled()) {
        currentActionDisabled = true;
        break;
      }
    }

    if (!currentActionDisabled) return;

    for (ShowComponentAction action : actions) {
      if (action.isEnabled()) {
        this.displaySubComponent(action.getIndex());
        break;
      }
    }

  }




  public CapitalPlanSubComponentBase getSubComponent(int index) {
    // Out-of-range indices, including the initial -1, yield null.
    if (index < 0 || index >= subComponents.size()) return null;
    return subComponents.get( new Integer(index) );
  }

  public int getSubComponentCount() {
    return subComponents.size();
  }

  public void displaySubComponent(int index) {
    //see if the component is in range
    if (index < 0 || index >= subComponents.size()) return;

    //check to see if they are just trying to re-display the same stack
    //if so, just ignore them
    if (index == getLastDisplayedSubComponentIndex()) return;

    CapitalPlanSubComponentBase comp = subComponents.get( new Integer(index) );
    if (comp == null) return;

    //the last index starts at -1, so there may be no
    //previous component yet
    CapitalPlanSubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
    if (lastComp != null) {
      // The previous subcomponent can veto the switch, which leaves both the display and the index
      // unchanged.
      if (!lastComp.canExit()) return;
      // exit the previous component
      lastComp.exit();
    }

    // set the cursor to WAIT
    getApplication().setCursorWait();
    setWaitCursorOnGroups(true);

    //show component
    stack.show(stackPanel, comp.getId());

    // enter the new component
    comp.enter();

    // reset the cursor to DEFAULT
    getApplication().setCursorDefault();
    setWaitCursorOnGroups(false);

    // Recorded only after the new subcomponent has entered, so any early return keeps the old
    // index.
    lastDisplayedSubComponentIndex = index;
  }

  public int getLastDisplayedSubComponentIndex() {
    return lastDisplayedSubComponentIndex;
  }


  public void enter() {
    super.enter();

    //display the default component
    if (getLastDisplayedSubComponentIndex() < 0) {
      displaySubComponent(0);
    } else {
      CapitalPlanSubComponentBase comp = getSubComponent( getLastDisplayedSubComponentIndex() );
      if (comp != null) comp.enter();
    }
  }

  public abstract void enterModule();



  /**
   * Delegates to the displayed subcomponent; with none shown there is nothing to save and true is
   * returned.
   */
  public boolean save() {
    CapitalPlanSubComponentBase comp = getSubComponent( getLastDisplayedSubComponentIndex() );
    if (comp != null) return comp.save();
    return true;
  }

  // call exit on the current subcomponent, then super.exit()
  public void exit() {
    CapitalPlanSubComponentBase lastComp = getSubComponent( getLastDisplayedSubComponentIndex() );
    if (lastComp != null) lastComp.exit();

    super.exit();
  }

  public abstract void exitModule();


  /**
   * When a subcomponent is displayed, its answer alone decides; super.canExit is used only when
   * none is displayed.
   */
  public boolean canExit() {
    CapitalPlanSubComponentBase lastComp = getSubComponent( getLastDisplayedSubComponentIndex() );
    if (lastComp != null) return lastComp.canExit();

    return super.canExit();
  }

  /**
   * Switches the card and index without calling exit or enter on either subcomponent. The index
   * must name a registered subcomponent, because its id is needed for the card.
   */
  public void setLastDisplayedSubComponentIndex(int lastDisplayedSubComponentIndex) {
    this.lastDisplayedSubComponentIndex = lastDisplayedSubComponentIndex;
    CapitalPlanSubComponentBase subComp = subComponents.get( new Integer(lastDisplayedSubComponentIndex));
    subComp = getSubComponent(lastDisplayedSubComponentIndex);
    stack.show(stackPanel, subComp.getId());
  }

  /**
   * Applies the wait cursor to every task pane group while a switch is in progress.
   */
  public void setWaitCursorOnGroups(boolean state) {
    for (JXTaskPaneGroup tpGroup : actionMap.keySet()) {
      tpGroup.setWaitCursor(state);
    }
  }

}
