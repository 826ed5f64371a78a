/*
 * Swing panel for editing the security of each element's items for each role. Two single-selection
 * lists, roles and elements, sit above a table backed by RoleElementItemsTableModel. Each list
 * selection change loads the missing data through dm, once per role and element pair, and then
 * points the table at the new role or element. securityDataTracker records which pairs are already
 * loaded; enter() starts a visit and exit() clears the tracker. A toggle button in the table
 * toolbar switches between showing all items and showing only secured ones.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Description: Handles components and functionality for ElementItemsSecurity
 * by Role sub component
 */
public class RoleElementItemsSecuritySubComponent extends SecuritySubComponentBase implements ComponentState, ListSelectionListener
{
    private SecurityAdminDataModel dm;
    private JList roleList;
    private JList elementList;
    private RoleElementItemsTableModel roleElementItemsTableModel;
    private JPanel elementItemsPanel;
    private SecurityUtilities securityUtilities;
    /**
     * For each role, the elements whose item security has already been loaded during this visit;
     * valueChanged checks it so a pair is loaded only once.
     */
    private HashMap<Role, Vector<Element>> securityDataTracker;
    private JToggleButton sourceAllButton;

    public RoleElementItemsSecuritySubComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm)
    {
        super(application, module);
        // dm must be assigned before initialize(), because initialize passes it to the table
        // model.
        this.dm = dm;
        this.securityUtilities = new SecurityUtilities(application);
        this.securityDataTracker = new HashMap<Role, Vector<Element>>();
        initialize();
    }

    public void initialize()
    {
        // Role List
        // 'roleList' is not hands off - not data specific, but data retrieved must match this
        roleList = new JList(new Vector()){
            // Keeps the list at least 150 pixels wide and leaves its height unchanged, e.g. a
            // preferred width of 90 becomes 150.
            public Dimension getPreferredSize()
            {
                Dimension d = super.getPreferredSize();
                if (d.width < 150)
                    return new Dimension(150, d.height);
                return d;
            }
        };
        roleList.setCellRenderer(new ListCellRenderer());
        roleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Both lists report to this same listener, and valueChanged tells them apart by the event
        // source.
        roleList.addListSelectionListener(this);
        JScrollPane scrollPane = new JScrollPane(roleList);
        JPanel rolePanel = new JPanel(new BorderLayout());
        String title = getApplication().getLocalName("Roles");
        TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
        rolePanel.setBorder(titleBorder);
        rolePanel.add(scrollPane, BorderLayout.CENTER);

        // Element List
        // 'elementList' is not hands off - not data specific, but data retrieved must match this
        elementList = new JList(new Vector()){
            public Dimension getPreferredSize()
            {
                Dimension d = super.getPreferredSize();
                if (d.width < 150)
                    return new Dimension(150, d.height);
                return d;
            }
        };
        elementList.setCellRenderer(new ListCellRenderer());
        elementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        elementList.addListSelectionListener(this);
        scrollPane = new JScrollPane(elementList);
        JPanel elementPanel = new JPanel(new BorderLayout());
        title = getApplication().getLocalName("Elements");
        titleBorder = ComponentFactory.createStandardTitledBorder(title);
        elementPanel.setBorder(titleBorder);
        elementPanel.add(scrollPane, BorderLayout.CENTER);

        // role / element Panel assembly on top
        Box roleAndElementPanel = new Box(BoxLayout.X_AXIS);
        roleAndElementPanel.add(rolePanel);
        roleAndElementPanel.add(elementPanel);
        JPanel topPanel = new JPanel(new BorderLayout());
        // WEST keeps the two lists at their preferred widths instead of stretching them across the
        // panel.
        topPanel.add(roleAndElementPanel, BorderLayout.WEST);

        // Component's hands off data
        roleElementItemsTableModel = new RoleElementItemsTableModel(getApplication(), dm, this);
        roleElementItemsTableModel.setObjectType("Element");
        elementItemsPanel = new JPanel(new BorderLayout());
        BaseTableAssembly elementItemsAssembly = createSecurityTableAssembly(roleElementItemsTableModel, true);
        elementItemsPanel.add(elementItemsAssembly, BorderLayout.WEST);
        // The toggle starts selected, which means all items are shown; actionPerformed keeps its
        // icon and tooltip in step with that state.
        sourceAllButton = new JToggleButton(getApplication().getImageManager().getImage(UIConstants.FILTER_OFF), true);
        sourceAllButton.setToolTipText(getApplication().getLocalName("All items displayed"));
        sourceAllButton.addActionListener(this);
        sourceAllButton.setBorderPainted(true);
        sourceAllButton.setRolloverEnabled(true);
        sourceAllButton.setFocusPainted(false);
        sourceAllButton.setFocusable(false);
        elementItemsAssembly.getToolBar().add(sourceAllButton);

        // assemble together in a splitter
        JSplitPane splitter = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT, topPanel, elementItemsPanel);
        // A weight of .5 gives half of any extra height to the lists and half to the table.
        splitter.setResizeWeight(.5);
        add(splitter, BorderLayout.CENTER);
    }

    /**
     * Resets the model's selected row and column to 0 and titles the table panel with the role id
     * and element id, e.g. role "R1" and element "E1" give "R1 - E1". With no role the title is
     * just the element id; with no element it is "R1 - ".
     */
    private void setPanelTitledBorder()
    {
        roleElementItemsTableModel.setSelectedRow(0);
        roleElementItemsTableModel.setSelectedCol(0);
        Role role = (Role)roleList.getSelectedValue();
        String title = role == null ? "" : role.getId() + " - ";
        Element element = (Element)elementList.getSelectedValue();
        title += element == null ? "" : element.getElementId();
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);
        elementItemsPanel.setBorder(border);
    }

    /**
     * Each setSelectedIndex(0) fires valueChanged. Roles are selected first, so that event sees
     * the element list before it is refilled; the element selection that follows then triggers the
     * load for the first pair. If a list is empty, index 0 is out of range and nothing is
     * selected.
     */
    private void setInitialPos()
    {
        // set to 1st pos
        roleList.setListData(dm.getRoleElementItemSet().getRoles());
        roleList.setSelectedIndex(0);
        elementList.setListData(dm.getRoleElementItemSet().getElements());
        elementList.setSelectedIndex(0);
    }

    public void enter()
    {
        // Data is loaded before the lists are filled, because setInitialPos reads the roles and
        // elements from dm's role element item set.
        dm.loadRoleElementItems();
        super.enter();
        setInitialPos();
    }

    public void exit()
    {
        // Dropping pending deletes and the tracker means the next enter() reloads every pair from
        // scratch.
        dm.getRoleElementItemSet().getRoleElementItemDeletes().clear();
        securityDataTracker.clear();
        super.exit();
    }

    public boolean save()
    {
        // A clean component reports success without calling dm.
        if (!isDirty())
            return true;
        boolean ret = dm.saveRoleElementItemsComponent();
        // The dirty flag is cleared only when the save succeeds, so a failed save leaves the
        // changes marked for another try.
        if (ret)
            setDirty(false);
        return ret;
    }

    public String getDisplayName()
    {
        return getApplication().getLocalName("Role / Element Items Security");
    }

    public String getId()
    {
        return "Role / Element Items Security";
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.ELEMENT_SMALL);
    }

    public void menuSelected(ActionEvent e, int actionId)
    {
    }

    public void endEditing()
    {
    }

    public void setDirty(boolean state)
    {
        super.setIsDirty(state);
        // Only true is passed on to dm; setting false does not reset dm's updated flag.
        if (state)
            dm.setRoleElementItemsUpdated(true);
    }

    public void rowObjectChanged(Object o)
    {
    }

    // -- start ListSelectionListener method -------------------------------------------------------------------

    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events from a selection that is still changing are ignored, so loading runs
        // once per final selection.
        if (e.getValueIsAdjusting())
            return;
        // Both selections are read whatever the source, because security is loaded per role and
        // element pair.
        Role role = (Role)roleList.getSelectedValue();
        Element element = (Element)elementList.getSelectedValue();

        if (e.getSource() == elementList)
        {
            // The element becomes null when the selection is cleared, for example after the list
            // data is replaced; the method then returns before refreshing the table.
            if (element == null)
                return;
            // An element's items are loaded before their security is loaded for the selected role.
            if (!element.isItemsLoaded())
                dm.loadElementItems(element);
            // Example: selecting role R1 with element E1 loads (R1,E1); moving to E2 loads
            // (R1,E2); going back to E1 loads nothing.
            if (!isSecurityDataRetrieved(role, element))
            {
                dm.loadElementItemSecurityByUserOrRole(role, element);
                putInSecurityDataTracker(role, element);
            }
            roleElementItemsTableModel.setElement(element);
        }
        
        if (e.getSource() == roleList)
        {
            if (role == null)
                return;
            // If no element is selected yet, isSecurityDataRetrieved returns true, so nothing is
            // loaded and only the role is set.
            if (!isSecurityDataRetrieved(role, element))
            {
            	dm.loadElementItemSecurityByUserOrRole(role, element);
                putInSecurityDataTracker(role, element);
            }
            roleElementItemsTableModel.setRole(role);
        }

        // Both branches reach this point, so the table is refreshed, re-sorted and retitled after
        // either list changes.
        roleElementItemsTableModel.fireTableDataChanged();
        roleElementItemsTableModel.resetSort();
        setPanelTitledBorder();
        // The first cell is selected only when there are rows, since an empty table has no cell
        // 0,0.
        if (roleElementItemsTableModel.getRowCount() > 0)
            roleElementItemsTableModel.getBaseTable().setSelectedCell(0,0);
    }

    // -- end ListSelectionListener method ---------------------------------------------------------------------

    private void putInSecurityDataTracker(Role role, Element element)
    {
        // An incomplete pair is never recorded.
        if (role == null || element == null)
            return;
        if (securityDataTracker.get(role) == null)
        {
            Vector<Element> retrievedElements = new Vector<Element>();
            securityDataTracker.put(role, retrievedElements);
        }
        // Callers get here only after isSecurityDataRetrieved returned false, so each element is
        // added at most once per role.
        securityDataTracker.get(role).add(element);
    }

    private boolean isSecurityDataRetrieved(Role role, Element element)
    {
        // An incomplete pair counts as retrieved, so callers skip loading until both a role and an
        // element are selected.
        if (role == null || element == null)
            return true;
        if (securityDataTracker.get(role) == null)
            return false;
        if (securityDataTracker.get(role).contains(element))
            return true;
        return false;
    }

    /**
     * Override, set or unsets to display items with security only, or all items
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == sourceAllButton)
        {
            // Any pending cell edit is cancelled before the set of displayed rows changes.
            roleElementItemsTableModel.cancelEdit();
            // Selected means all items are listed; unselected means only items with security are
            // listed.
            roleElementItemsTableModel.setSourceAll(sourceAllButton.isSelected());
            roleElementItemsTableModel.fireTableDataChanged();
            roleElementItemsTableModel.resetSort();
            sourceAllButton.setIcon(sourceAllButton.isSelected() ? 
                    getApplication().getImageManager().getImage(UIConstants.FILTER_OFF) : 
                    getApplication().getImageManager().getImage(UIConstants.FILTER_ON));
            sourceAllButton.setToolTipText(sourceAllButton.isSelected() ?
                    getApplication().getLocalName("All items displayed") : 
                    getApplication().getLocalName("Only secured items displayed"));
            elementItemsPanel.repaint();
        }
        else
            super.actionPerformed(e);
    }

    /**
     * Renders both lists with the application's standard font, showing a roles icon for Role
     * values and the element object image for Element values.
     */
    private class ListCellRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // The superclass call sets the text and selection colors; the icon and font are then
            // applied on top of that.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Role)
            {
                setIcon(getApplication().getImageManager().getImage(UIConstants.ROLES_SMALL));
            }
            if (value instanceof Element)
            {
                setIcon(getApplication().getImageManager().getImageForObject("Element", 0));
            }
            setFont(getApplication().getStandardFont());
            return this;
        }
    }


}
