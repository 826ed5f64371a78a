/*
 * Swing action that executes the add-in routine selected in a navigator tree diagram.
 * actionPerformed ignores selections that are not add-in routines and lets the data model collect
 * run-time parameters, using the triggering component. It then saves the module if routines or the
 * folder structure have unsaved changes, and finally asks the data model to run the routine on its
 * own thread. The diagram is not a constructor argument, so setFoldersDiagram must be called
 * before the action fires.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDiagram;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

public class AddInRoutineTreeExecutionAction extends AbstractAction
{
  private Application application;
  private ModelAdminDataModel dm;
  private NavigatorTreeDiagram foldersDiagram;
  private Module module;

  public AddInRoutineTreeExecutionAction(Application application, ModelAdminDataModel dm, Module module)
  {
    putValue(Action.NAME, application.getLocalName("Execute"));
    putValue(Action.SMALL_ICON, application.getImage(UIConstants.PROGRESS_1));
    putValue(Action.SHORT_DESCRIPTION, application.getLocalName("Execute"));
    this.application = application;
    this.dm = dm;
    this.module = module;
  }

  public void actionPerformed(ActionEvent e)
  {
    NavigatorTreeNode treeNode = foldersDiagram.getSelectedTreeNode();
    if ((treeNode == null) || (!treeNode.isNavigatorObject())) { return; }
    if (!(treeNode.getNavigatorObject() instanceof AddInRoutine)) { return; }
    AddInRoutine addInRoutine = (AddInRoutine) treeNode.getNavigatorObject();
    JComponent trigger = null;
    if (e.getSource() instanceof JComponent) { trigger = (JComponent) e.getSource(); }

    // A false result from parameter processing cancels the run before anything is saved or
    // executed.
    if (!dm.processAddInRoutineRunTimeParameters(addInRoutine, trigger)) { return; }

    // Save pending changes before executing
    if (dm.isAddInRoutinesDirty() || dm.getAddInRoutineSet().getNavigatorTree().isFolderStructureChanged())
    {
      module.save();
    }
    // Saving comes first, so the routine executes against the stored state rather than pending
    // edits.
    dm.executeAddInRoutineThread(addInRoutine);
  }

  public NavigatorTreeDiagram getFoldersDiagram() {
    return foldersDiagram;
  }

  public void setFoldersDiagram(NavigatorTreeDiagram foldersDiagram) {
    this.foldersDiagram = foldersDiagram;
  }
}
