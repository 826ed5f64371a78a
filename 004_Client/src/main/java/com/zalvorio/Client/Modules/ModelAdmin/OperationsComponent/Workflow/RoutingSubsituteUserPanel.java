/*
 * Shows a dialog panel for picking a workflow user to replace and the user to replace them with,
 * plus four scope flags, and hands the choice back as a RoutingSubstituteUser. The constructor
 * gathers two sorted candidate lists for the "from" combo: the users of the given routing, and the
 * users of every routing in the workflow set. The current-routing checkbox switches the combo
 * between them. Each checkbox or combo action, and the later setDialog call, runs
 * setComponentStates. That method re-enables the controls and lets OK be pressed only when both
 * users are chosen and differ.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevelUser;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.SpringLayout;

@SuppressWarnings("serial")
public class RoutingSubsituteUserPanel extends DialogCellEditorPanel implements ActionListener
{
  private ModelAdminDataModel dm;
  private WorkflowRouting selectedRouting;
  /**
   * Every user in the workflow set; the "to" combo lists all of them, and both routing-user lists
   * hold entries taken from it.
   */
  private Vector<User> allUsers;
  /**
   * Users of the routing being edited, sorted; the "from" list while the current-routing checkbox
   * is on.
   */
  private Vector<User> selectedRoutingUsers;
  /**
   * Users of all routings in the workflow set, sorted; the "from" list while the current-routing
   * checkbox is off.
   */
  private Vector<User> allRoutingUsers;

  private SearchableComboBox fromusersCombo;
  private SearchableComboBox tousersCombo;
  private JCheckBox currentOnlyCB;
  private JCheckBox finalOwnerCB;
  private JCheckBox primaryRespCB;
  private JCheckBox participantsCB;

  public RoutingSubsituteUserPanel(Application app, ModelAdminDataModel dm, WorkflowRouting routing)
  {
    super(app);

    this.dm = dm;
    this.selectedRouting = routing;
    setBorder(ComponentFactory.createStandardTitledBorder(app.getLocalName("Substitute user"), Color.blue));
    allUsers = dm.getWorkflowSet().getUsers();
    selectedRoutingUsers = new Vector<User>();
    addUsersForRouting(routing, allUsers, selectedRoutingUsers);
    // Sorting relies on User's natural ordering, so each combo shows its users in that order
    // rather than in routing order.
    Collections.sort(selectedRoutingUsers);
    allRoutingUsers = new Vector<User>();
    for (WorkflowRouting r : dm.getWorkflowSet().getRoutings())
      addUsersForRouting(r, allUsers, allRoutingUsers);
    Collections.sort(allRoutingUsers);

    setLayout(new SpringLayout());

    // The combo starts with the current routing's users because the current-routing checkbox below
    // starts selected; the two must agree.
    fromusersCombo = ComponentFactory.createFixedSizeComboBox(220, 22, selectedRoutingUsers);
    tousersCombo = ComponentFactory.createFixedSizeComboBox(220, 22, allUsers);
    Box b = ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeLabel(app.getLocalName("From user"), 80, 22));
    b.add(ComponentFactory.createRA(2, 0));
    b.add(fromusersCombo);
    add(b);
    b = ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeLabel(app.getLocalName("To user"), 80, 22));
    b.add(ComponentFactory.createRA(2, 0));
    b.add(tousersCombo);
    add(b);

    currentOnlyCB = new JCheckBox(app.getLocalName("Current Routing only (otherwise all routings)"));
    currentOnlyCB.setSelected(true);
    finalOwnerCB = new JCheckBox(app.getLocalName("Final owner"));
    finalOwnerCB.setSelected(true);
    primaryRespCB = new JCheckBox(app.getLocalName("Primary responsibility"));
    primaryRespCB.setSelected(true);
    participantsCB = new JCheckBox(app.getLocalName("Other participants"));
    participantsCB.setSelected(true);

    add(ComponentFactory.createFixedSizeComponent(300, 18, currentOnlyCB));
    add(ComponentFactory.createFixedSizeComponent(300, 18, finalOwnerCB));
    add(ComponentFactory.createFixedSizeComponent(300, 18, primaryRespCB));
    add(ComponentFactory.createFixedSizeComponent(300, 18, participantsCB));

    // Lays the panel out as a single column with one row per component, so it must run after the
    // last add.
    SpringUtilities.makeCompactGrid(this, getComponentCount(), 1, 0, 0, 2, 2);

    fromusersCombo.addActionListener(this);
    tousersCombo.addActionListener(this);
    currentOnlyCB.addActionListener(this);
  }

  // Adds the owner, primary users and participants of the routing (as instances from allUsers) to users, skipping duplicates
  private void addUsersForRouting(WorkflowRouting routing, Vector<User> allUsers, Vector<User> users)
  {
    // indexOf and contains match by equals, so the entry stored is the allUsers instance, not the
    // routing's own object; users absent from allUsers are dropped.
    int i = allUsers.indexOf(routing.getOwner());
    if (i >= 0 && !users.contains(routing.getOwner()))
      users.add(allUsers.get(i));
    for (WorkflowRoutingLevel lvl : routing.getRoutingLevels())
    {
      i = allUsers.indexOf(lvl.getPrimaryUser());
      if (i >= 0 && !users.contains(lvl.getPrimaryUser()))
        users.add(allUsers.get(i));
      for (WorkflowRoutingLevelUser lu : lvl.getParticipants())
      {
        i = allUsers.indexOf(lu.getUser());
        if (i >= 0 && !users.contains(lu.getUser()))
          users.add(allUsers.get(i));
      }
    }
  }

  @Override
  public void setData(Object data)
  {
  }

  @Override
  public RoutingSubstituteUser getData()
  {
    // Builds a fresh snapshot of the current selections on each call; nothing is stored in the
    // panel.
    return new RoutingSubstituteUser((User) fromusersCombo.getSelectedItem(), (User) tousersCombo.getSelectedItem(), currentOnlyCB.isSelected(), finalOwnerCB.isSelected(), primaryRespCB.isSelected(), participantsCB.isSelected());
  }

  @Override
  public void updateData()
  {
  }

  @Override
  public String toString()
  {
    return ("");
  }

  @Override
  public String getToolTip()
  {
    return ("");
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    setComponentStates(e);
  }

  @Override
  public void setDialog(StdDialog dlg)
  {
    super.setDialog(dlg);
    // Recomputes the control states once the dialog exists, because the OK button belongs to the
    // dialog and cannot be set from the constructor.
    setComponentStates(null);
  }

  private void setComponentStates(ActionEvent e)
  {
    // Only a click on the current-routing checkbox swaps the "from" list; other sources just
    // refresh the enabled states below.
    if (e != null && e.getSource().equals(currentOnlyCB))
    {
      User selectedUser = (User) fromusersCombo.getSelectedItem();
      // The current selection is read before the swap because setVector replaces the items the
      // selection came from.
      fromusersCombo.setVector(currentOnlyCB.isSelected() ? selectedRoutingUsers : allRoutingUsers);
      if (fromusersCombo.getItemCount() > 0)
      {
        // Keeps the same user selected if the new list holds them; otherwise it falls back to the
        // first entry. For example, with the current-routing list [A, B], the all-routings list
        // [C, D] and B selected, unticking the box selects C at index 0.
        int i = selectedUser == null ? -1 : fromusersCombo.getVector().indexOf(selectedUser);
        if (i < 0)
          i = 0;
        fromusersCombo.setSelectedIndex(i);
      }
    }

    fromusersCombo.setEnabled(fromusersCombo.getItemCount()>0);
    tousersCombo.setEnabled(tousersCombo.getItemCount()>0);
    // OK stays disabled while either combo is empty or has no selection, or while both name the
    // same user, so a user is never substituted by themselves.
    if (getDialog()!=null && getDialog().getOkButton()!=null)
      getDialog().getOkButton().setEnabled(fromusersCombo.getItemCount() > 0 && tousersCombo.getItemCount() > 0 && fromusersCombo.getSelectedIndex() >= 0 && tousersCombo.getSelectedIndex() >= 0 && !fromusersCombo.getSelectedItem().equals(tousersCombo.getSelectedItem()));
  }
}
