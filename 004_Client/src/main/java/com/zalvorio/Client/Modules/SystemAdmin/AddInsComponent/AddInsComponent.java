/*
 * Shows the add-in list in a table above a tabbed details area, whose three text fields and note
 * area are wired to the table model so they mirror the selected row. rowObjectChanged and
 * updateComponentFromModel pull values from the model back into those fields, and
 * updateComponentState decides which of them can be edited. enter asks the shared data model to
 * load the component and then checks isLocked; if the lock is still not held, a LockedIndicator
 * naming the holder is shown. exit and save release the lock once nothing is left unsaved.
 */
package com.zalvorio.Client.Modules.SystemAdmin.AddInsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextField;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AddInsComponent extends ModuleComponentBase implements FocusListener
{
    /**
     * Data model shared with the other system-administration components; it loads and saves the
     * add-in data and releases the lock.
     */
    private SystemAdminDataModel dm;
    private Module module;
    private AddInsTableModel addInsTableModel;
    private MenuTextArea commentTextArea;
    private JTextField clientObjectField;
    private JTextField serverObjectField;
    private JTextField dataObjectField;
    /**
     * Every field bound to the table model, each tagged with an id (client 100, server 200, data
     * 300, note 400) that updateComponentFromModel matches against.
     */
    private List<WiredComponent> wiredComponents = new ArrayList<WiredComponent>();
    /**
     * True while this component holds the edit lock; set through setLocked and cleared by unLock.
     */
    private boolean isLocked = false;
    /**
     * Name passed to the LockedIndicator when isLocked is still false after loading.
     */
    private String lockedBy = "";
    /**
     * Non-null only between an enter that found no lock and the following exit, which removes it.
     */
    private LockedIndicator lockedLabel = null;
    private JPanel detailsPanel = null;

    public AddInsComponent(Application application, Module module, SystemAdminDataModel dm, LayoutManager lm)
    {
        super(application, module, lm);
        this.dm = dm;
        this.module = module;
    }

    /**
     * Steps are ordered: the wired fields must be registered and detailsPanel assigned before
     * rowObjectChanged(null) runs, since that call sets detailsPanel's border and refreshes every
     * wired component.
     */
    public void initialize()
    {

        JPanel addInsPanel = new JPanel(new BorderLayout());

        // create the add-ins table model, table, and assembly
        addInsTableModel = new AddInsTableModel(getApplication(), dm, this);
        BaseTable addInsTable = new BaseTable(addInsTableModel);
        addInsTable.setColumnInputLimit(0, 80);
        addInsTable.setRowHeight(20);
        addInsTable.setHeaderHeight(40);
        BaseTableAssembly addInsAssembly = new BaseTableAssembly(getApplication(), addInsTable);
        addInsPanel.add(addInsAssembly, BorderLayout.WEST);
        addInsAssembly.setMenuManager(module.getMenuManager());

        // create the comment panel...
        JPanel commentPanel = new JPanel(new BorderLayout());
        // Measured after the table assembly is added, so the note area follows the table's
        // preferred width less 10 pixels; a 600-pixel table gives a 590-pixel note area.
        int taWidth = addInsPanel.getPreferredSize().width - 10;

        commentTextArea = new MenuTextArea(module.getMenuManager());
        commentTextArea.addFocusListener(this);
        commentTextArea.setCharLimit(256);
        // Stays read-only until updateComponentState finds the lock held and a row selected.
        commentTextArea.setEditable(false);
        commentTextArea.setFont(new Font("SansSerif", Font.PLAIN, 12));

        JScrollPane commentScroller = ComponentFactory.createFixedSizeTextArea(taWidth, 150, commentTextArea);
        commentPanel.add(commentScroller, BorderLayout.WEST);

        wiredComponents.add(new WiredTextArea(commentTextArea, 400, addInsTableModel));

        // create the details tabbed pane             
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setFont(Application.getStandardFont());
        tabbedPane.add(getApplication().getLocalName("Details"), createDetailsPanel());
        tabbedPane.add(getApplication().getLocalName("Note"), commentPanel);
        // Icon indices 0 and 1 follow the add order, Details then Note.
        tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
        tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));

        detailsPanel = new JPanel(new BorderLayout());
        detailsPanel.add(tabbedPane, BorderLayout.WEST);
        // With no row yet, this titles the border plain "Add-in", loads the wired fields and
        // leaves every field disabled.
        rowObjectChanged(null);
        
        // split the add-ins table above the details panel
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, addInsPanel, detailsPanel);
        // The table side takes 70% of any extra height when the splitter is resized.
        splitter.setResizeWeight(0.7);

        // add the splitter to the component
        add(splitter, BorderLayout.CENTER);

        addInsTable.setSelectedCell(0, 0);
        addInsTable.requestFocusInWindow();
    }

    /**
     * Labels and fields sit in two vertical boxes with the same 5- and 4-pixel struts and 20-pixel
     * heights, so each label lines up with its field; the three fields are also registered as
     * wired components.
     */
    private JPanel createDetailsPanel()
    {
        Box labelBox = Box.createVerticalBox();
        labelBox.add(Box.createVerticalStrut(5));
        labelBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Client Object (Java Class)"), 160, 20, 4, false));
        labelBox.add(Box.createVerticalStrut(4));
        labelBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Server Object (Java Class)"), 160, 20, 4, false));
        labelBox.add(Box.createVerticalStrut(4));
        labelBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Data Object (Stored Procedure)"), 160, 20, 4, false));

        clientObjectField = ComponentFactory.createFixedSizeTextField(560, 20, 256);
        serverObjectField = ComponentFactory.createFixedSizeTextField(560, 20, 256);
        dataObjectField = ComponentFactory.createFixedSizeTextField(560, 20, 256);

        Box dataBox = Box.createVerticalBox();
        dataBox.add(Box.createVerticalStrut(5));
        dataBox.add(clientObjectField);
        dataBox.add(Box.createVerticalStrut(4));
        dataBox.add(serverObjectField);
        dataBox.add(Box.createVerticalStrut(4));
        dataBox.add(dataObjectField);

        wiredComponents.add(new WiredTextField(clientObjectField, 100, addInsTableModel));
        wiredComponents.add(new WiredTextField(serverObjectField, 200, addInsTableModel));
        wiredComponents.add(new WiredTextField(dataObjectField, 300, addInsTableModel));

        Box detailsBox = Box.createHorizontalBox();
        detailsBox.add(labelBox);
        detailsBox.add(Box.createHorizontalStrut(4));
        detailsBox.add(dataBox);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ComponentFactory.createLeftPanel(detailsBox), BorderLayout.NORTH);

        return panel;
    }

    /**
     * Takes the newly selected add-in, or null for none: retitles the details border with its id
     * (for example "Add-in 7"), reloads every wired field from the model, then reapplies
     * editability.
     */
    public void rowObjectChanged(AddIn addIn)
    {
        String title;
        if (addIn == null)
        {
            title = getApplication().getLocalName("Add-in");
        }
        else
        {
            title = getApplication().getLocalName("Add-in") + " " + addIn.getAddInId();
        }
        TitledBorder commentBorder = ComponentFactory.createStandardTitledBorder(title);
        detailsPanel.setBorder(commentBorder);

        for (WiredComponent wc : wiredComponents)
        {
            wc.updateComponentFromModel();
        }
        updateComponentState(addIn);
    }

    /**
     * Refreshes only the wired components whose id equals the given one, so id 200 updates just
     * the server field; an id that matches no component refreshes nothing.
     */
    public void updateComponentFromModel(int id)
    {
        for (WiredComponent wc : wiredComponents)
        {
            if (wc.getBaseComponentId() != id)
            {
                continue;
            }
            wc.updateComponentFromModel();
        }
    }

    public void updateComponentState(AddIn addIn)
    {
        // Fields are editable only while this component holds the lock and a row is selected.
        boolean editable = isLocked() && addIn != null;
        commentTextArea.setEditable(editable);

        // determine which textboxes are editable
        if (editable)
        {
            // getAllowedTiers gives one flag per tier for the add-in's type, in client, server,
            // data order, and each field is enabled only when its tier is allowed.
            boolean[] allowedTiers = AddIn.getAllowedTiers(addIn.getType());

            clientObjectField.setEnabled(allowedTiers[0]);
            serverObjectField.setEnabled(allowedTiers[1]);
            dataObjectField.setEnabled(allowedTiers[2]);
        }
        else
        {
            clientObjectField.setEnabled(false);
            serverObjectField.setEnabled(false);
            dataObjectField.setEnabled(false);
        }
    }

    /**
     * The lock is requested only if it isn't already held; the second isLocked check then decides
     * whether to show who holds it. The table model learns the lock state before the data-changed
     * event, and a missing selection is reset to the first cell.
     */
    public void enter()
    {
        if (!isLocked())
        {
            dm.loadAddInsComponent(this);
        }
        if (!isLocked())
        {
            lockedLabel = new LockedIndicator(getLockedBy(), getApplication());
            add(lockedLabel, BorderLayout.NORTH);
        }
        super.enter();

        addInsTableModel.resetSort();
        addInsTableModel.setIsLockedForUpdate(isLocked);
        addInsTableModel.fireTableDataChanged();
        
        if ((addInsTableModel.getBaseTable().getSelectedColumn() < 0)
            || (addInsTableModel.getBaseTable().getSelectedRow() < 0))
        {
            addInsTableModel.getBaseTable().setSelectedCell(0, 0);
        }
        addInsTableModel.getBaseTable().requestFocusInWindow();
    }

    /**
     * Uses cancelEdit, whereas exit and focusGained use endEdit.
     */
    public void endEditing()
    {
        addInsTableModel.getBaseTable().cancelEdit();
    }

    /**
     * Ends any table edit before checking isDirty; the lock is released here only when nothing is
     * unsaved, otherwise save releases it after a successful save while the tab is not selected.
     */
    public void exit()
    {
        addInsTableModel.getBaseTable().endEdit();
        if (!isDirty() && isLocked())
        {
            unLock();
        }
        if (lockedLabel != null)
        {
            remove(lockedLabel);
            lockedLabel = null;
        }
        super.exit();
    }

    public String getDisplayName()
    {
        return getApplication().getLocalName("Add-ins");
    }

    public String getId()
    {
        return "AddIns";
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.GEAR);
    }

    public void menuSelected(ActionEvent e, int actionId)
    {
    }


    /**
     * Returns false when the data model save fails; on failure the dirty flag stays set.
     */
    public boolean save()
    {
        // Nothing to save counts as success.
        if (!isDirty())
        {
            return true;
        }

        boolean ret = dm.saveAddInsComponent();

        if (ret)
        {
            setIsDirty(false);
        }

        // Once this tab is no longer selected after a successful save, the lock is released,
        // because exit() kept it while changes were unsaved.
        if (ret && !isSelected())
        {
            unLock();
        }
        return ret;
    }

    /**
     * Only setting the flag is forwarded to the data model's add-ins-updated flag; clearing it
     * here leaves that flag unchanged.
     */
    public void setIsDirty(boolean state)
    {
        super.setIsDirty(state);
        if (state)
        {
            dm.setIsAddInsUpdated(true);
        }
    }

    public void setLockedBy(String lockedBy)
    {
        this.lockedBy = lockedBy;
    }

    public void setLocked(boolean isLocked)
    {
        this.isLocked = isLocked;
    }

    public String getLockedBy()
    {
        return lockedBy;
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    /**
     * Asks the data model to release the lock, then clears the local flag.
     */
    private void unLock()
    {
        dm.unlockAddInsComponent();
        setLocked(false);
    }

    public void focusLost(FocusEvent focusEvent)
    {
    }

    /**
     * Registered on the note area: when it gains focus, a table cell still being edited is ended
     * before the note is changed.
     */
    public void focusGained(FocusEvent focusEvent)
    {
        if (addInsTableModel.getBaseTable().isEditing())
        {
            addInsTableModel.getBaseTable().endEdit();
        }
    }
}
