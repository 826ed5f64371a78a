/*
 * Administration screen for attribute templates. A vertical tab pane on the right switches between
 * the attributes table and the attribute groups table, and below a split the user-limits and
 * locking panels show the selected attribute. Both tables and both detail panels are wired to the
 * shared administration wiring under id 90100. rowObjectChanged feeds a selected attribute to both
 * detail panels, while choosing the groups tab hides the detail area behind an empty card. enter
 * reloads project relationship data when needed, refreshes the wired components and applies
 * lock-based enabling, and exit ends any table edit.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.VTextIcon;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

public class AttributesTemplatePanel extends AdministrationAbstractWiredPanel
        implements ComponentState {
    private AttributesTemplateTableModel templateTableModel;
    private AttributesTemplateGroupTableModel groupTableModel;
    private JTabbedPane viewTabbedPane;
    private AttributesTemplateUserLimitsPanel userLimitsPanel;
    private AttributesTemplateLockingPanel lockingPanel;
    private CapitalPlanSubComponentBase subComponent;
    private JPanel detailPanel;
    private JPanel cards;

    /**
     * Project whose element enter compares with the data model's project element; it starts from a
     * placeholder item and is replaced whenever the two elements differ.
     */
    private CapitalProject dummyProject = new CapitalProject(ElementItem.getPlaceHolder());

    public AttributesTemplatePanel(Application a,
            AdministrationWiredDataModel wiring, Module m,
            CapitalPlanSubComponentBase subComponent) {
        super(a, wiring, m);
        this.subComponent = subComponent;
    }

    protected void setupPanel() {
        templateTableModel = new AttributesTemplateTableModel(getApplication(),
                getWiring(), 90100, this);
        BaseTable t1 = new BaseTable(templateTableModel);
        addWiredComponent(templateTableModel, templateTableModel
                .getBaseComponentId());
        t1.setRowHeight(20);
        t1.setHeaderHeight(40);
        t1.setColumnInputLimit(0, 20);
        t1.setColumnInputLimit(1, 200);
        BaseTableAssembly ta = new BaseTableAssembly(getApplication(), t1);
        ta.setMenuManager(getModule().getMenuManager());
        // The move buttons are created before getMoveUp and getMoveDown are added to the toolbar
        // below.
        templateTableModel.createUpDownButtons();
        JToolBar tb = ta.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(templateTableModel.getMoveUp());
        tb.add(templateTableModel.getMoveDown());

        groupTableModel = new AttributesTemplateGroupTableModel(
                getApplication(), getWiring(), 90100);
        BaseTable t2 = new BaseTable(groupTableModel);
        addWiredComponent(groupTableModel, groupTableModel.getBaseComponentId());
        t2.setRowHeight(20);
        t2.setHeaderHeight(20);
        t2.setColumnInputLimit(0, 20);
        t2.setColumnInputLimit(1, 200);

        BaseTableAssembly ta2 = new BaseTableAssembly(getApplication(), t2);
        ta2.setMenuManager(getModule().getMenuManager());
        groupTableModel.createUpDownButtons();
        JToolBar tb2 = ta2.getToolBar();
        tb2.add(new ThinSeparator());
        tb2.add(groupTableModel.getMoveUp());
        tb2.add(groupTableModel.getMoveDown());

        // Saves the current tab look-and-feel defaults so they can be put back once the vertical
        // tab pane exists.
        Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
        Insets tabInsets = UIManager
                .getInsets("TabbedPane.tabInsets");

        // compact tabs for the vertical tab pane only, then restore the defaults
        UIManager.put("TabbedPane.textIconGap", new Integer(0));
        UIManager.put("TabbedPane.tabInsets", new Insets(1, 1, 1, 1));

        // The tab pane takes the compact gap and insets when it is constructed, so the defaults
        // are restored only after this line and the detail tab pane below keeps the normal look.
        viewTabbedPane = new JTabbedPane(JTabbedPane.RIGHT);

        UIManager.put("TabbedPane.textIconGap", textGap);
        UIManager.put("TabbedPane.tabInsets", tabInsets);
        viewTabbedPane.add(ta);
        viewTabbedPane.add(ComponentFactory.createLeftPanel(ta2));
        Font font = new Font( "SansSerif", Font.PLAIN, 11 );
        viewTabbedPane.setFont(font);
        viewTabbedPane.setForeground(Color.black);
        // The tabs show vertically drawn text icons instead of titles, indexed in the order the
        // tables were added: 0 for attributes, 1 for groups.
        VTextIcon definitionsIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Attributes"), 4);
        VTextIcon foldersIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Groups"), 4);
        viewTabbedPane.setIconAt(0, definitionsIcon);
        viewTabbedPane.setIconAt(1, foldersIcon);
        // Tab changes reach this panel's stateChanged, which swaps the detail card.
        viewTabbedPane.addChangeListener(this);

        JPanel tpPanel = new JPanel(new BorderLayout());
        tpPanel.add(viewTabbedPane, BorderLayout.CENTER);

        userLimitsPanel = new AttributesTemplateUserLimitsPanel(getApplication(), getWiring(), 90100);
        lockingPanel = new AttributesTemplateLockingPanel(getApplication(), getWiring(), 90100);
        addWiredComponent(userLimitsPanel, userLimitsPanel.getBaseComponentId());
        addWiredComponent(lockingPanel, lockingPanel.getBaseComponentId());

        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setFont(getApplication().getStandardFont());
        tabbedPane.setTabPlacement(SwingConstants.TOP);
        tabbedPane.add(getApplication().getLocalName("User Limits"), userLimitsPanel);
        tabbedPane.add(getApplication().getLocalName("Locking"), lockingPanel);
        tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.USERS_SMALL));
        tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.CLASS_CONTROLS));

        detailPanel = new JPanel(new BorderLayout());

        detailPanel.add(tabbedPane, BorderLayout.WEST);

        // Card order matters: stateChanged uses first() for the detail card and last() for the
        // empty card.
        cards = new JPanel(new CardLayout());
        cards.add(detailPanel, "detail");
        cards.add(new JPanel(), "empty");

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                tpPanel, cards);
        // Gives extra height evenly to the tables and the detail area.
        splitter.setResizeWeight(0.5);
        splitter.setBorder(null);
        add(splitter, BorderLayout.CENTER);
    }

    protected void setComponentStates() {
        // Editing is allowed only while the sub-component is locked by the current user; otherwise
        // the panel is disabled.
        if (!subComponent.isComponentLockedByMe()) {
            setEnabled(false);
            return;
        }
        setEnabled(true);
    }

    protected void setComponentLists() {
    }

    public void exit() {
        endEditing();
    }

    public void enter() {

        // Reloads relationship data only when the project element has changed since the last
        // check, using the current project if there is one, or else a dummy project on a new item
        // of the project element whose relationship-loaded flag is cleared before loading.
        if (getDataModel().getProjectElement() != dummyProject.getElement()) {
            if (getDataModel().getCurrentProject() != null)
                dummyProject = getDataModel().getCurrentProject();
            else {
                dummyProject = new CapitalProject(new ElementItem(getDataModel().getProjectElement(), "Dummy"));
                getDataModel().getProjectElement().setRelationshipInfoLoaded(false);
            }
            getDataModel().loadProjectRelationshipInfo(dummyProject);
        }

        setComponentLists();
        updateWiredComponents();
        setComponentStates();

        // After the refresh, selects the first row and column of the attributes table.
        templateTableModel.getBaseTable().setSelectedRow(0, 0);
    }

    /**
     * Ends editing in the attributes table: an edit in any column after the first is committed and
     * the method returns without touching the groups table; otherwise any edit on the row is
     * cancelled and the groups table's edit is ended.
     */
    public void endEditing() {
        BaseTable t = templateTableModel.getBaseTable();
        if (t == null)
            return;

        if (t.isEditing()) {
            int col = t.getEditingColumn();
            if (col > 0) {
                t.endEdit();
                return;
            }
        }
        t.cancelEdit(); // cancel any edit taking place on the row
        groupTableModel.endEdit();

    }

    public void setDirty(boolean state) {

    }

    /**
     * The object may be null: the detail border reads "Attribute" followed by id and description,
     * e.g. id 7 with description Region gives "Attribute 7 Region", or just "Attribute" when null.
     */
    public void rowObjectChanged(Object object) {
        Attribute a = (Attribute) object;
        userLimitsPanel.setAttribute(a);
        lockingPanel.setAttribute(a);
        String title = getApplication().getLocalName("Attribute");
        title += (a != null? " " + a.getId() + " " + a.getDescription() : "");
        detailPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));

    }

    public void stateChanged(ChangeEvent e) {
        if (e.getSource().equals(viewTabbedPane)) {
            CardLayout cl = (CardLayout) cards.getLayout();
            // Returning to the attributes tab refreshes its table and shows the detail card; the
            // groups tab shows the empty card.
            if (viewTabbedPane.getSelectedIndex() == 0) {
                templateTableModel.fireTableDataChanged();
                cl.first(cards);
            } else
                cl.last(cards);
        } else
            super.stateChanged(e);

    }
}
