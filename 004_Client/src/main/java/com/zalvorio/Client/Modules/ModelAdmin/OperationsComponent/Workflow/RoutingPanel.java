/*
 * Builds the workflow routing editor: a routings table on top and, below it, tabs with the levels,
 * the note, and the routings listed by user for the selected routing. rowObjectChanged(routing)
 * connects them. It retitles the details border, sets whether the note can be edited, reloads the
 * note text, passes the routing to the levels model and forwards it to the workflow sub-component.
 * The "Routings by User" tab reloads whenever the tab selection changes, but only while it is the
 * selected tab. exit drops unfinished cell edits in both tables, while canExit commits them.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RoutingPanel extends JPanel {
    private Application application;
    private ModelAdminDataModel dm;
    private Module module;
    private WorkflowSubComponent workflowSubComponent;
    private JTabbedPane routingTabbedPane;
    private RoutingTableModel routingTableModel;
    private RoutingLevelsTableModel levelsTableModel;
    private BaseTable routingTable;
    private MenuTextArea note;
    /**
     * Connects the note text area to the routing table model, so its text follows the selected
     * routing.
     */
    private WiredTextArea wiredNote;
    private JPanel routingDetailsPanel;
    private UserRoutingLevelsTableModel userRoutingLevelsTableModel;
    private SearchableComboBox usersComboBox;

    public RoutingPanel(Application application, ModelAdminDataModel dm, Module module, WorkflowSubComponent workflowSubComponent) {
        super(new BorderLayout());
        this.application = application;
        this.dm = dm;
        this.module = module;
        this.workflowSubComponent = workflowSubComponent;

        JPanel routingPanel = new JPanel(new BorderLayout());
        routingTableModel = new RoutingTableModel(getApplication(), dm, module, workflowSubComponent, this);
        routingTable = new BaseTable(routingTableModel);
        // Limits input in the routing table's first column to 80 characters.
        getRoutingTable().setColumnInputLimit(0, 80);
        getRoutingTable().setRowHeight(20);
        getRoutingTable().setHeaderHeight(40);
        BaseTableAssembly routingAssembly = new BaseTableAssembly(getApplication(), getRoutingTable());
        routingPanel.add(routingAssembly, BorderLayout.WEST);
        routingAssembly.setMenuManager(module.getMenuManager());

        // The routing model supplies an extra button, which goes on the routing toolbar after a
        // separator.
        JButton subUser = routingTableModel.createSubUserButton();
        JToolBar tb = routingAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(subUser);

        note = new MenuTextArea(module.getMenuManager());
        // The note starts read-only, and rowObjectChanged makes it editable only when a routing is
        // selected and the user has the maintenance permission.
        note.setEditable(false);
        note.setCharLimit(1000);
        note.setFont(new Font("SansSerif", Font.PLAIN, 12));
        wiredNote = new WiredTextArea(note, 600, routingTableModel);
        JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(100, 100, note);

        // This table contains the levels for the routing.
        JPanel levelsPanel = new JPanel(new BorderLayout());
        levelsTableModel = new RoutingLevelsTableModel(getApplication(), dm, module, workflowSubComponent, this);
        BaseTable levelsTable = new BaseTable(levelsTableModel);
        levelsTable.setRowHeight(20);
        levelsTable.setHeaderHeight(40);
        BaseTableAssembly levelsAssembly = new BaseTableAssembly(getApplication(), levelsTable);
        levelsAssembly.setMenuManager(module.getMenuManager());
        levelsPanel.add(levelsAssembly, BorderLayout.WEST);
        // Has to run before the next lines, because getMoveUp and getMoveDown return null until
        // the buttons are created.
        levelsTableModel.createUpDownButtons();
        tb = levelsAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(levelsTableModel.getMoveUp());
        tb.add(levelsTableModel.getMoveDown());
        // Cut and paste are taken off the levels toolbar, leaving the move buttons to reorder
        // rows.
        tb.remove(levelsAssembly.getCutButton());
        tb.remove(levelsAssembly.getPasteButton());

        // This table lists the users and their routing levels.
        JPanel userLevelsPanel = new JPanel(new BorderLayout(2, 2));
        // Starts empty and is filled by refreshUserLevelsPanel when the third tab is shown.
        usersComboBox = ComponentFactory.createFixedSizeComboBox(250, 20, new Vector());
        Box userBox = new Box(BoxLayout.X_AXIS);
        userBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("User"), 100, 20));
        userBox.add(ComponentFactory.createRA(2, 0));
        userBox.add(usersComboBox);
        userLevelsPanel.add(userBox, BorderLayout.NORTH);

        userRoutingLevelsTableModel = new UserRoutingLevelsTableModel(getApplication(), dm);
        BaseTable userRoutingLevelsTable = new BaseTable(userRoutingLevelsTableModel);
        userRoutingLevelsTable.setRowHeight(20);
        userRoutingLevelsTable.setHeaderHeight(40);
        BaseTableAssembly userRoutingLevelsAssembly = new BaseTableAssembly(getApplication(), userRoutingLevelsTable);
        userRoutingLevelsAssembly.removeRowSelectionIndicator();
        userRoutingLevelsAssembly.setMenuManager(module.getMenuManager());
        userLevelsPanel.add(userRoutingLevelsAssembly, BorderLayout.WEST);

        // Passes the chosen user to the user-levels model, or null when nothing is selected.
        usersComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (usersComboBox.getSelectedIndex() < 0)
                    userRoutingLevelsTableModel.setUser(null);
                else
                    userRoutingLevelsTableModel.setUser((User) usersComboBox.getSelectedItem());
            }
        });

        routingDetailsPanel = new JPanel(new BorderLayout());
        routingTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        routingTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        routingTabbedPane.setFont(Application.getStandardFont());
        // The order the tabs are added matters: the icon indexes 0 to 2 follow it, and
        // refreshUserLevelsPanel looks for the user tab at index 2.
        routingTabbedPane.add(getApplication().getLocalName("Levels"), levelsPanel);
        routingTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
        routingTabbedPane.add(getApplication().getLocalName("Routings by User"), userLevelsPanel);
        routingTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.LEVELS));
        routingTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
        routingTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.USERS_SMALL));
        routingDetailsPanel.add(routingTabbedPane, BorderLayout.WEST);

        // We arrange our components first in a split pane.
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, routingPanel, routingDetailsPanel);
        splitter.setResizeWeight(0.5);
        add(splitter, BorderLayout.CENTER);
        // Starts with no routing, which gives the plain "Routing" title, a read-only note and a
        // disabled levels table.
        rowObjectChanged(null);

        // Refresh the user levels tab when selected.
        routingTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshUserLevelsPanel();
            }
        });
    }

    public void refreshUserLevelsPanel() {
        // Skips the reload unless the "Routings by User" tab (index 2) is selected.
        if (routingTabbedPane.getSelectedIndex() != 2) return;
        // The users are the keys of the map that refresh returns.
        Vector<User> users = new Vector<User>(userRoutingLevelsTableModel.refresh().keySet());
        User current = null;
        if (usersComboBox.getSelectedIndex() >= 0)
            current = (User) usersComboBox.getSelectedItem();
        usersComboBox.setVector(users);

        // Keeps the previous user selected if that user is still listed, otherwise picks the first
        // user; when the list is empty nothing is selected and the combo is disabled.
        if(users.contains(current))
            usersComboBox.setSelectedItem(current);

        else if (users.size() > 0)
            usersComboBox.setSelectedIndex(0);
        usersComboBox.setEnabled(!users.isEmpty());

        // Pushes the final selection to the model, because the selection made above may not match
        // what the listener last set.
        if (usersComboBox.getSelectedIndex() >= 0)
            userRoutingLevelsTableModel.setUser((User) usersComboBox.getSelectedItem());
        else
            userRoutingLevelsTableModel.setUser(null);
    }

    public void exit() {
        // Throws away any unfinished cell edit in both tables.
        routingTableModel.cancelEdit();
        levelsTableModel.cancelEdit();
    }

    public boolean canExit() {
        // Commits any unfinished cell edit in both tables, and always allows the exit.
        routingTableModel.endEdit();
        levelsTableModel.endEdit();
        return true;
    }

    public void tabChanged() {
        // Changing tabs discards pending edits instead of committing them.
        exit();
    }

    public void updateLists() {
        if (routingTableModel != null)
            routingTableModel.update();
    }

    public void rowObjectChanged(WorkflowRouting routing) {
        String title;
        if (routing == null)
            title = getApplication().getLocalName("Routing");
        else
            title = getApplication().getLocalName("Routing") + " " + routing.getRoutingId();
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);
        routingDetailsPanel.setBorder(border);
        note.setEditable(false);
        // The note is made read-only first and only turned editable again when a routing is
        // selected and the user may maintain workflows.
        if ((routing != null) && (note != null) && dm.getWorkflowSet().canMaintainWorkflow())
            note.setEditable(true);
        // Reloads the note text from the model for the new routing.
        wiredNote.updateComponentFromModel();
        // Also enables or disables the levels table, depending on whether the routing is null.
        levelsTableModel.setRouting(routing);
        workflowSubComponent.rowObjectChanged(routing);
    }

    public WorkflowRouting getSelectedRouting() {
        // Looks up the routing for whichever row is selected in the routing table.
        return routingTableModel.getRouting(routingTable.getSelectedRow());
    }

    public Application getApplication() {
        return application;
    }

    public BaseTable getRoutingTable() {
        return routingTable;
    }

    public RoutingTableModel getRoutingTableModel() {
        return routingTableModel;
    }
}
