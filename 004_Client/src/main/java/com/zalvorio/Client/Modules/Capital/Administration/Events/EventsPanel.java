/*
 * Shows the events of the current capital-plan project in an editable table, inside a panel that
 * keeps its project selector. setupPanel builds the table model under wiring id 60000 and lays out
 * the table with a toolbar that holds the move and sub-total buttons. Entering the panel,
 * refreshing it or switching project first loads that project's info into the data model, so the
 * wired table then reads the new project's events. Any open cell edit is ended before switching
 * project or leaving.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Events;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.JToolBar;

public class EventsPanel extends ProjectSelectorPanel
{
  private EventsTableModel   tableModel;

  public EventsPanel(Application application, AdministrationWiredDataModel wiring, Module module)
  {
    super(application,wiring,module,false);
  }

  protected void setupPanel()
  {
    super.setupPanel();

    // 60000 is the wiring id under which the model reads and writes its event list;
    // dataModelChanged refreshes the same id.
    tableModel = new EventsTableModel(getApplication(),getWiring(),60000);
    BaseTable table = new BaseTable(tableModel);

    table.setIntercellSpacing(new Dimension(0,0));
    // Registering the model as a wired component lets the wiring push the project's event list
    // into it.
    addWiredComponent(tableModel,tableModel.getBaseComponentId());

    table.setRowHeight(25);
    table.setHeaderHeight(20);
    // The limit of 250 for the description column matches the text-area editor the model installs
    // for that column.
    table.setColumnInputLimit(1,20);
    table.setColumnInputLimit(2,250);

    BaseTableAssembly assembly = new BaseTableAssembly(getApplication(),table);
    assembly.setMenuManager(getModule().getMenuManager());

    // The buttons are made through the table's assembly, so this call comes after the
    // BaseTableAssembly above is built.
    tableModel.createUpDownButtons();
    JToolBar tb = assembly.getToolBar();
    tb.add(new ThinSeparator());
    tb.add(tableModel.getMoveUp());
    tb.add(tableModel.getMoveDown());
    tb.add(tableModel.getAddSubtotal());

    add(assembly,BorderLayout.CENTER);

    // Only columns 0 to 3 get minimum widths; the comments column is last and takes the width left
    // over.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    table.getColumnModel().getColumn(0).setMinWidth(tableModel.getPreferredColumnWidth(0));
    table.getColumnModel().getColumn(1).setMinWidth(tableModel.getPreferredColumnWidth(1));
    table.getColumnModel().getColumn(2).setMinWidth(tableModel.getPreferredColumnWidth(2));
    table.getColumnModel().getColumn(3).setMinWidth(tableModel.getPreferredColumnWidth(3));
  }


    protected void setComponentStates()
    {
    super.setComponentStates();

    // The table is editable only when the user may edit the current project and its details are
    // not locked by an attribute.
    setEnabled(getDataModel().canEditDataCurrentProject()&&!getDataModel().isProjectDetailsLockedByAttribute());

    // The combo is re-enabled after the panel-wide setting so another project can be picked even
    // while the table is locked.
    getProjectsComboBox().setEnabled(true);
  }
  
  public void updateWiredComponents()
  {
    getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
    super.updateWiredComponents();
  }
    
  public void dataModelChanged(ActionEvent e)
  {
    String cmd=e.getActionCommand().toLowerCase();
    if (cmd.equals("current-project"))
    {
      // Closes the open cell edit while the table still holds the old project's rows.
      endEditing();
      
      getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
      // Refreshes only the events table model, after the new project's info is loaded.
      getWiring().updateWiredComponent(60000);
      setComponentStates();
    }
  }



  public void exit()
  {
    endEditing();

    super.exit();
  }

  public void enter()
  {
    getDataModel().loadProjectInfo(getDataModel().getCurrentProject());

    super.enter();
  }

  public void endEditing()
  {
    BaseTable table = tableModel.getBaseTable();
    // With no table attached there is no edit to end.
    if (table==null) return;

    if (table.isEditing())
    {
      table.endEdit();
    }

  }

}
