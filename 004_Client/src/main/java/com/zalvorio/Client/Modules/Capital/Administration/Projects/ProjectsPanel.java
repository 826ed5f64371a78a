/*
 * Lays out the project administration screen: a project table sits above a tabbed pair of security
 * tables (roles and users) for the selected project, with an add/delete/copy/renumber toolbar on
 * top. Selection changes arrive in rowObjectChanged, which retitles the details border, loads
 * relationship data on demand, hands the item to both security models, passes it to the wiring and
 * re-evaluates which toolbar actions are enabled from the current user's rights. enter() and
 * exit() add and remove the same six menu responders. menuSelected dispatches them to reload,
 * find, repeat find, print, page setup and spreadsheet export.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Projects;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemNotesPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemSecurityRolesTableModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemSecurityUsersTableModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemsTableModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemsTableModelParent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Find.FindDialog;
import com.zalvorio.Client.UIComponents.Find.FindStatus;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ProjectsPanel extends AdministrationAbstractWiredPanel implements
                                                                                     ElementItemsTableModelParent,
                                                                                    MenuResponder {

    /**
     * Created in createProjectsPanel. createProjectsActionManager reads it, so the table panel
     * must be built before the button panel.
     */
    protected ProjectsTableModel projectsTableModel;
    /**
     * Holds the search state shared by the find (129) and repeat-find (131) menu branches. It is
     * replaced with a fresh instance on every enter(), so a repeat search never carries over from
     * an earlier visit.
     */
    protected FindStatus findStatus;
    protected ElementItemSecurityRolesTableModel securityRolesTableModel;
    protected ElementItemSecurityUsersTableModel securityUsersTableModel;
    /**
     * Lower half of the splitter. rowObjectChanged replaces its titled border on each selection
     * change.
     */
    protected JPanel projectDetailsPanel;
    protected ProjectsActionManager projectsActionManager;

    public ProjectsPanel(Application application,
                            AdministrationWiredDataModel wiring,
                            Module module) {
            super(application, wiring, module);
    }

    /**
     * Order matters here: createProjectsPanel creates projectsTableModel and the security models,
     * and createButtonPanel then builds the action manager from that table model. The closing
     * rowObjectChanged(null) needs both to set the default title and the button states.
     */
    protected void setupPanel() {
        // Setup the panel.
        this.setLayout(new BorderLayout(2,2));
        add(createProjectsPanel(), BorderLayout.CENTER);
        add(createButtonPanel(),
               BorderLayout.NORTH);
        rowObjectChanged(null);
    }

    protected JToolBar createButtonPanel() {
        projectsActionManager = createProjectsActionManager();

        JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setOrientation(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);

        // Built from the data model's projects title, and the whole string is localized as one
        // key.
        String label = "Add / Delete / Copy " + getWiring().getDataModel().getProjectsTitle(true);
        JLabel projectLabel = ComponentFactory.createFixedSizeLabel(
                getApplication().getLocalName(label), 150, 24, SwingConstants.RIGHT, false);
        toolBar.add(projectLabel);

        toolBar.add(projectsActionManager.getAddProject());
        toolBar.add(projectsActionManager.getDeleteProject());
        toolBar.add(projectsActionManager.getCopyProject());
        toolBar.add(projectsActionManager.getRenumberProject());

        return toolBar;
    }

    protected JPanel createProjectsPanel() {
        JPanel projectsPanel = new JPanel(new BorderLayout());

        // Must come first, because the table, the wiring registration and the up/down buttons
        // below all use this model.
        projectsTableModel = createProjectsTableModel();

        BaseTable projectsTable  = new BaseTable(projectsTableModel);
        addWiredComponent(projectsTableModel,
                projectsTableModel.getBaseComponentId());
        projectsTable.setRowHeight(20);
        projectsTable.setHeaderHeight(40);

        // Caps input in column 1, the column that isCurrentElementItemEditable tests, at 256.
        projectsTable.setColumnInputLimit(1, 256);

        // Hide the three view columns that follow the name column
        projectsTable.removeColumn(projectsTable.getColumnModel().getColumn(2));
        // Each removal shifts the later view columns left, so removing index 2 three times drops
        // what were view columns 2, 3 and 4. After the first call the old column 3 sits at index
        // 2, and so on.
        projectsTable.removeColumn(projectsTable.getColumnModel().getColumn(2));
        projectsTable.removeColumn(projectsTable.getColumnModel().getColumn(2));

        // Turned off after the removals so that a later change in the model's structure does not
        // rebuild the column model and bring the hidden columns back.
        projectsTable.setAutoCreateColumnsFromModel(false);
        // canDelete and the edit checks use getSelectedRow, which gives the first row of this
        // single interval, or -1 when nothing is selected.
        projectsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);


        BaseTableAssembly projectsAssembly = new BaseTableAssembly(getApplication(),projectsTable);
        projectsPanel.add(projectsAssembly, BorderLayout.WEST);

        // Gives the table assembly the module's menu manager, the same one that enter() and exit()
        // register responders with.
        projectsAssembly.setMenuManager(getModule().getMenuManager());

        // The up/down buttons must be created before they are fetched and appended after a thin
        // separator on the assembly toolbar.
        projectsTableModel.createUpDownButtons();
        JToolBar tb = projectsAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(projectsTableModel.getMoveUp());
        tb.add(projectsTableModel.getMoveDown());
        // The assembly's own delete-row button is taken off its toolbar. Deletion is offered
        // through the action manager's delete button in the top toolbar instead.
        projectsTableModel.getBaseTable().getAssembly().getToolBar().
                remove(projectsTableModel.getBaseTable().getAssembly().getDeleteRowButton());

        // Both security models take this panel as their parent, and rowObjectChanged passes them
        // the selected item through setElementItem.
        securityRolesTableModel = new ElementItemSecurityRolesTableModel(
                getApplication(), getDataModel().getModelAdminDataModel(),
                getModule(), this);
          BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
          securityRolesTable.setRowHeight(20);
          securityRolesTable.setHeaderHeight(40);
          BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(),securityRolesTable);
          JPanel securityRolesPanel = new JPanel(new BorderLayout());
          securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);

          securityUsersTableModel = new ElementItemSecurityUsersTableModel(
                  getApplication(), getDataModel().getModelAdminDataModel(),
                  getModule(), this);
          BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
          securityUsersTable.setRowHeight(20);
          securityUsersTable.setHeaderHeight(40);
          BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(),securityUsersTable);
          JPanel securityUsersPanel = new JPanel(new BorderLayout());
          securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);

          JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
          stp.setTabPlacement(SwingConstants.TOP);
          stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
          stp.add(getApplication().getLocalName("Users"), securityUsersPanel);
          // Tab indices 0 and 1 follow the add order above: roles, then users.
          stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
          stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));


        projectDetailsPanel = new JPanel(new BorderLayout());
        projectDetailsPanel.add(stp, BorderLayout.WEST);

        // The projects table goes on top and the security tabs below. A resize weight of 0.5 gives
        // each side half of any extra height.
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, projectsPanel, projectDetailsPanel);
        splitter.setResizeWeight(0.5);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(splitter, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Overridable factory. The model gets this panel as its ElementItemsTableModelParent, along
     * with the same wiring object the rest of the panel uses.
     */
    protected ProjectsTableModel createProjectsTableModel() {
        return new ProjectsTableModel(getApplication(),
                                      getWiring().getDataModel(),
                                      getModule(),
                                      this, 40000, getWiring());
    }
    /**
     * Reads projectsTableModel, so it only yields a working manager once createProjectsPanel has
     * run; setupPanel keeps that order.
     */
    protected ProjectsActionManager createProjectsActionManager() {
        return new ProjectsActionManager(getApplication(),
                                        projectsTableModel,
                                        getDataModel());
    }
    /**
     * Removes the same six responder ids that enter() adds, then ends any table edit through
     * endEditing().
     */
    public void exit() {

        getModule().getMenuManager().removeMenuItemResponder(126);
        getModule().getMenuManager().removeMenuItemResponder(129);
        getModule().getMenuManager().removeMenuItemResponder(131);
        getModule().getMenuManager().removeMenuItemResponder(47);
       getModule().getMenuManager().removeMenuItemResponder(38);
       getModule().getMenuManager().removeMenuItemResponder(133);

        endEditing();
    }

    /**
     * Wired components and button states are refreshed before the menus are taken, so the toolbar
     * reflects current data as soon as the panel is shown.
     */
    public void enter() {

        updateWiredComponents();
        setComponentStates();

        getModule().getMenuManager().addMenuItemResponder(126, this,true);
        getModule().getMenuManager().addMenuItemResponder(129, this,true);
        // Id 131 is the only one registered with false. The find branches of menuSelected switch
        // its state on only after a search finds a row.
        getModule().getMenuManager().addMenuItemResponder(131, this,false );
        getModule().getMenuManager().addMenuItemResponder(47, this,true);
        getModule().getMenuManager().addMenuItemResponder(38,this,true);
        getModule().getMenuManager().addMenuItemResponder(133,this,true);

        findStatus = new FindStatus();

        // With nothing selected (row -1), the first cell is selected so that the table has a
        // current row when focus arrives.
        int r = projectsTableModel.getBaseTable().getSelectedRow();
        if (r < 0) {
            projectsTableModel.getBaseTable().setSelectedCell(0, 0);
        }
        projectsTableModel.getBaseTable().requestFocusInWindow();
        projectsActionManager.enter();


    }
    /**
     * Column 1 is the column given the 256-character input limit. A missing model or current item
     * counts as not editable.
     */
    public boolean isCurrentElementItemEditable() {
        if (projectsTableModel == null) {
            return false;
        }

        ElementItem ei = projectsTableModel.getElementItem();
        if (ei == null) {
            return false;
        }

        return projectsTableModel.isCellEditable(projectsTableModel.getBaseTable().getSelectedRow(), 1);
    }
    public ElementItemsTableModel getElementItemsTableModel() {
        return projectsTableModel;
    }
    /**
     * This panel has no notes panel, so callers get null.
     */
    public ElementItemNotesPanel getElementItemNotesPanel() {
        return null;
    }
    /**
     * The projects element from the data set. loadRelationshipInfo and the spreadsheet export both
     * go through this method.
     */
    public Element getElement() {
        return getWiring().getDataModel().getModelDataSet().getCapitalProjects().getElement();
    }
    public void rowObjectChangedDependencies(ElementItem ei) {

    }
    /**
     * Called with null from setupPanel before any selection, which gives the bare title. For a
     * selected item, a masked number "P-12" and a description "Roof" give the title followed by "
     * P-12 Roof".
     */
    public void rowObjectChanged(ElementItem ei) {
        String title;
        if (ei == null) {
            title = getDataModel().getProjectsTitle(true, true);
        }
        else {
            title = getDataModel().getProjectsTitle(true, true) + " " + ei.getMaskedElementItem() + " " + ei.getDescription();
        }
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1),
                                               title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);
        projectDetailsPanel.setBorder(border);

        // The cast accepts null, and loadRelationshipInfo returns at once for null, so no
        // relationship data is fetched when nothing is selected.
        loadRelationshipInfo((CapitalProject) ei);

        securityRolesTableModel.setElementItem(ei);
        securityUsersTableModel.setElementItem(ei);

        projectsTableModel.getBaseTable().requestFocusInWindow();

        // Passes the selection, which may be null, to the wiring under id 99000 before the button
        // states are recomputed.
        getWiring().updateObject(99000, (CapitalProject) ei);

        setComponentStates();
    }

    /**
     * Three gates apply in order. First, the data model must allow adding through the UI. Second,
     * a user outside standard security needs the add-projects right. Third, a user under standard
     * security needs the projects element to allow creating items. For example, a
     * standard-security user whose add-projects flag is false still passes the second test and is
     * decided by the element alone.
     */
    protected boolean canAdd() {
                                                                                                                                               if (!getDataModel().isUIAddInForProject()) {
                                                                                                                                                         return false;
                                                                                                                                              }
                                                                                                  CapitalPlanUser capitalPlanUser = getDataModel().getModelDataSet().getUsers().getCurrentUser();
                                                                                                  if (!capitalPlanUser.isUseStandardSecurity() &&
                                                                                                          !capitalPlanUser.isCanAddProjects()) {
                                                                                                                                                      return false;
                                                                                                  }
                                                                                                  if (capitalPlanUser.isUseStandardSecurity()) {
                                                                                                                                                      Element element = getDataModel().getModelDataSet().getCapitalProjects().getElement();
                                                                                                                      if (!element.canCreateItems()) {
                                                                                                                                                          return false;
                                                                                                       }
                                                                                                  }
       return true;
    }
    /**
     * Delegates to the table model for the selected row, which is -1 when no row is selected.
     */
    protected boolean canDelete() {
       return projectsTableModel.canDeleteRow(projectsTableModel.getBaseTable().getSelectedRow());
    }
    /**
     * Needs a current item and the user's copy-projects right. Unlike canAdd, standard security is
     * not consulted.
     */
    protected boolean canCopy() {
        if (projectsTableModel == null) {
            return false;
        }

        ElementItem ei = projectsTableModel.getElementItem();
        if (ei == null) {
            return false;
        }

        CapitalPlanUser capitalPlanUser = getDataModel().getModelDataSet().getUsers().getCurrentUser();
        if (!capitalPlanUser.isCanCopyProjects()) {
            return false;
         }

        return true;
    }
    /**
     * Requires plan user type 0 and all of the following: adding, copying and deleting. If
     * canAdd() is false, an editable first cell on the row just past the populated rows stands in
     * for adding. With 5 populated rows, that fallback checks cell (5, 0).
     */
    protected boolean canRenumber() {
        CapitalPlanUser capitalPlanUser = getDataModel().getModelDataSet().getUsers().getCurrentUser();
        if (capitalPlanUser.getPlanUserType() != 0) {
            return false;
        }
        if (!canAdd() &&
            !projectsTableModel.isCellEditable(projectsTableModel.getPopulatedRowCount(), 0)) {
            return false;
        }
        if (!canCopy()) {
            return false;
        }
        if (!canDelete()) {
            return false;
        }
        return true;
    }
    protected void setComponentLists() {

    }
    /**
     * Runs from setupPanel, enter() and every rowObjectChanged, so the four toolbar actions track
     * the selection and the user's rights.
     */
    protected void setComponentStates() {                                                                                                             projectsActionManager.getAddProject().setEnabled(canAdd());
                                                                                                                                             projectsActionManager.getDeleteProject().setEnabled(canDelete());
                                                                                                                                             projectsActionManager.getCopyProject().setEnabled(canCopy());
                                                                                                                                             projectsActionManager.getRenumberProject().setEnabled(canRenumber());
    }
    /**
     * Returns false on Cancel or a closed prompt. Yes saves; No drops the pending changes by clearing both the
     * changed flag and the dirty flag.
     */
    protected boolean canReload() {
        // Unchanged projects reload without a prompt.
        if (!getDataModel().getModelDataSet().getCapitalProjects().isChanged()) {
            return true;
        }
        int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), getApplication().getLocalName("Save") + getApplication().getLocalName("?"),
                                                getDataModel().getProjectsTitle(false, true),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,getDataModel().getProjectsImage());
        // Repaints the application panel straight after the modal dialog closes, before the save
        // or reload that may follow.
        getApplication().repaintAppPanelNow();
        if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
            return false;
        }
        if (ret == JOptionPane.YES_OPTION) {
            getDataModel().save();
            return true;
        }
        getDataModel().getModelDataSet().getCapitalProjects().setChanged(false);
        getDataModel().resetDirtyFlag();
        return true;
    }
    /**
     * Dispatches by menu id. Ids not listed here fall through and do nothing.
     */
    public void menuSelected(ActionEvent e,int id) {
       switch (id) {
               case 126 :
                     // Stops when the user cancels or closes the save prompt. Otherwise, unsaved
                     // changes have been saved or discarded by the time loadProjects runs.
                     if (!canReload()) {
                         return;
                  }
                         getApplication().setMessageBarMessage("Reloading items...");
                         getApplication().setCursorWait();
                         getDataModel().loadProjects();
                         // After the reload, the default item is marked and the table is refreshed
                         // from the model. The first row is then selected, scrolled into view and
                         // focused.
                         projectsTableModel.markDefaultElementItem();
                         projectsTableModel.updateComponentFromModel();
                         projectsTableModel.getBaseTable().setSelectedCell(0, 0);
                         projectsTableModel.getBaseTable().setRowVisible(0);
                         projectsTableModel.getBaseTable().requestFocusInWindow();
                         getApplication().setCursorDefault();
                         getApplication().setMessageBarReset();

                     break;
              case 129 :
                  FindDialog dlg = new FindDialog(getApplication().getAppFrame(),
                                                      getApplication(),
                                                      projectsTableModel.getBaseTable().getAssembly(),
                                                      findStatus);
                           dlg.setVisible(true);
                           if (dlg.getStatus().getCode() == StdDialog.ST_OK) {
                               // Repeat-find (131) is disabled before searching and re-enabled
                               // only when lastRowFound is 0 or more, so it stays off after a
                               // miss.
                               getModule().getMenuManager().setMenuItemState(131, false);

                             projectsTableModel.find(findStatus);
                              if (findStatus.getLastRowFound() >= 0) {
                                   getModule().getMenuManager().setMenuItemState(131, true);
                              }
                           }
                           break;
              case 131 :
                       getModule().getMenuManager().setMenuItemState(131, false);

                      // Searches again with the state left by the last find. A miss disables this
                      // item until a later hit.
                      projectsTableModel.find(findStatus);
                      if (findStatus.getLastRowFound() >= 0) {
                          getModule().getMenuManager().setMenuItemState(131, true);
                      }

                   break;
               case 38 :
                   try {
                       // The wait cursor is reset on both success and failure, and a failure is
                       // also reported to the user.
                       projectsTableModel.print();
                       getApplication().setCursorDefault();
                   }
                   catch (Exception ex) {
                       getApplication().setCursorDefault();
                       ex.printStackTrace();
                       getApplication().Msg("Printing failed");
                   }
                   break;
               case 47 :
                   try {
                       PrinterJob.getPrinterJob();
                       // Shows the page dialog on the model's printer attribute set, which the
                       // dialog updates in place when the user confirms.
                       PrinterJob.getPrinterJob().pageDialog(projectsTableModel.getPrinterAttr());
                       getApplication().setCursorDefault();
                   }
                   catch (Exception ex) {
                       ex.printStackTrace();
                   }
                   break;
              case 133 :
                  try {
                      // Exports using the projects element's id. Any failure resets the cursor and
                      // shows a message pointing at the file possibly being open elsewhere.
                      projectsTableModel.toExcel(getElement().getElementId());
                  }
                  catch (Exception ex) {
                      getApplication().setCursorDefault();
                      ex.printStackTrace();
                      getApplication().Msg(
                              "Output to Excel failed - check file is not already opened in Excel");
                  }
                  break;
           }
    }
    /**
     * A null table returns at once. An edit in any column after the first is committed; an edit in
     * column 0, or no edit at all, goes through cancelEdit instead. For example, editing column 1
     * commits, while editing column 0 is discarded.
     */
    public void endEditing() {
        BaseTable table = projectsTableModel.getBaseTable();
        if (table == null) {
            return;
        }
         if (table.isEditing()) {
            int col = table.getEditingColumn();
            if (col > 0) {
                table.endEdit();
                return;
            }
        }
        table.cancelEdit();
    }

    /**
     * Skips the load when both the element and the item already report their relationship info as
     * loaded. If either does not, it loads data for this item and then calls
     * rowObjectChangedDependencies, which does nothing in this class.
     */
    public void loadRelationshipInfo(CapitalProject elementItem) {
        if (elementItem == null || getElement() == null) {
            return;
        }

        if (getElement().isRelationshipInfoLoaded() && elementItem.isRelationshipInfoLoaded()) {
            return;
        }

        getApplication().setMessageBarMessage("Loading relationship information...");
        getApplication().setCursorWait();

        getDataModel().loadProjectRelationshipInfo(elementItem);
        rowObjectChangedDependencies(elementItem);

        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();

    }
}
