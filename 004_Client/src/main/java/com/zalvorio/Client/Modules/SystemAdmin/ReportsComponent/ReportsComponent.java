/*
 * Builds the system-admin screen for editing custom reports, with a reports table on top and a
 * tabbed lower panel holding two detail text fields and a templates table for the selected report.
 * Selecting a row calls rowObjectChanged, which retitles the lower panel, hands the report to the
 * templates model and reloads the wired detail fields from the reports table model. Editing
 * depends on the isLocked flag. enter() passes this component to the data model's load call, and
 * the lock state read after that call decides whether a locked-by indicator is shown. save() and
 * exit() release the lock through the data model once no unsaved changes remain. initialize() must
 * run before enter(), because enter() uses the table models that initialize() creates.
 */
package com.zalvorio.Client.Modules.SystemAdmin.ReportsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextField;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Also acts as a FocusListener, so that focus arriving here commits any edit still open in the
 * reports table.
 */
public class ReportsComponent extends ModuleComponentBase implements FocusListener {
    private SystemAdminDataModel dm;
    private Module module;               // The module
    private ReportsTableModel reportsTableModel;
    private ReportTemplatesTableModel reportTemplatesTableModel;

    private JTextField dataSourceFactoryField;
    private JTextField uiManagerField;
    /**
     * Filled by createDetailsPanel. Each entry binds a text field to an object id (100 or 200),
     * and ReportsTableModel.getObject/updateObject map that id to a field of the selected report.
     */
    private List<WiredComponent> wiredComponents = new ArrayList<>();

    /**
     * True while this client holds the edit lock. The detail fields are enabled only while it is
     * true, and both table models receive it as their locked-for-update state in enter().
     */
    private boolean isLocked = false;   //is component currently locked
    private String lockedBy = "";  //who currently has this on lock
    private LockedIndicator lockedLabel = null;

    /**
     * Created in initialize before the first rowObjectChanged call. rowObjectChanged sets its
     * border, so it must exist before any selection event.
     */
    private JPanel reportDetailsPanel = null;

    public ReportsComponent(Application application, Module module, SystemAdminDataModel dm, LayoutManager lm) {
        super(application, module, lm);
        this.dm = dm;
        this.module = module;
    }

    public void initialize() {
        JPanel ReportsPanel = new JPanel(new BorderLayout());
        // The reports model is created before createDetailsPanel runs at the Details tab, because
        // the wired text fields take it as their data model.
        reportsTableModel = new ReportsTableModel(getApplication(), dm, this);
        BaseTable reportsTable = new BaseTable(reportsTableModel);
        // Input limits for the first two columns are 40 characters for the id and 250 for the
        // description.
        reportsTable.setColumnInputLimit(0, 40);
        reportsTable.setColumnInputLimit(1, 250);
        reportsTable.setRowHeight(20);
        BaseTableAssembly reportsAssembly = new BaseTableAssembly(getApplication(), reportsTable);
        ReportsPanel.add(reportsAssembly, BorderLayout.WEST);
        reportsAssembly.setMenuManager(module.getMenuManager());
        // The buttons are built through the table's assembly, so this call must come after the
        // BaseTableAssembly above has been constructed.
        reportsTableModel.createUpDownButtons();
        reportsAssembly.getToolBar().add(reportsTableModel.getMoveUp());
        reportsAssembly.getToolBar().add(reportsTableModel.getMoveDown());

        JPanel modifiersPanel = new JPanel(new BorderLayout());
        // Must exist before rowObjectChanged(null) below, which calls setReport on it.
        reportTemplatesTableModel = new ReportTemplatesTableModel(getApplication(), this);
        BaseTable modifiersTable = new BaseTable(reportTemplatesTableModel);
        modifiersTable.setColumnInputLimit(0, 40);
        modifiersTable.setRowHeight(20);
        BaseTableAssembly modifiersAssembly = new BaseTableAssembly(getApplication(), modifiersTable);
        modifiersPanel.add(modifiersAssembly, BorderLayout.WEST);
        modifiersAssembly.setMenuManager(module.getMenuManager());

        JTabbedPane tabs = new JTabbedPane(SwingConstants.TOP);
        tabs.setFont(getApplication().getStandardFont());
        tabs.add(getApplication().getLocalName("Details"), createDetailsPanel());
        tabs.add(getApplication().getLocalName("Templates"), modifiersPanel);
        tabs.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
        tabs.setIconAt(1, getApplication().getImage(UIConstants.SQL_LOCAL));

        reportDetailsPanel = new JPanel(new BorderLayout());
        reportDetailsPanel.add(tabs, BorderLayout.WEST);
        // With no report selected yet, this sets the plain "Report" title, clears the templates
        // model and leaves the detail fields disabled, since isLocked starts false.
        rowObjectChanged(null);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, ReportsPanel, reportDetailsPanel);
        // A weight of 0.6 gives the reports table 60% of any extra height and the details panel
        // 40%.
        splitter.setResizeWeight(0.6);
        add(splitter, BorderLayout.CENTER);
        reportsTable.setSelectedCell(0, 0);
        reportsTable.requestFocusInWindow();
    }

    private JPanel createDetailsPanel() {
        Box labelBox = Box.createVerticalBox();
        labelBox.add(Box.createVerticalStrut(5));
        // Each label is 20 high and is separated by struts of 5 and 4, matching the text-field
        // column so that each label lines up with its field.
        labelBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Data Source Factory"), 120, 20, SwingConstants.RIGHT, false));
        labelBox.add(Box.createVerticalStrut(4));
        labelBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("UI Manager"), 120, 20, SwingConstants.RIGHT, false));

        dataSourceFactoryField = ComponentFactory.createFixedSizeTextField(560, 20, 500);
        uiManagerField = ComponentFactory.createFixedSizeTextField(560, 20, 500);

        Box dataBox = Box.createVerticalBox();
        dataBox.add(Box.createVerticalStrut(5));
        dataBox.add(dataSourceFactoryField);
        dataBox.add(Box.createVerticalStrut(4));
        dataBox.add(uiManagerField);

        // Ids 100 and 200 must match the constants tested in ReportsTableModel.getObject and
        // updateObject, or the fields read and write nothing.
        wiredComponents.add(new WiredTextField(dataSourceFactoryField, 100, reportsTableModel));
        wiredComponents.add(new WiredTextField(uiManagerField, 200, reportsTableModel));

        Box boxes = Box.createHorizontalBox();
        boxes.add(labelBox);
        boxes.add(Box.createHorizontalStrut(4));
        boxes.add(dataBox);
        JPanel detailsPanel = new JPanel(new BorderLayout());
        detailsPanel.add(ComponentFactory.createLeftPanel(boxes), BorderLayout.NORTH);
        return (detailsPanel);
    }

    /**
     * When the user selects a report, its details and templates are displayed.
     * @param report The item the user has selected.
     */
    public void rowObjectChanged(FreeFormReport report) {
        String title;
        // A null report, as on startup or when a padding row is selected, gets the generic title.
        // Otherwise the report id is appended.
        if (report == null) {
            title = getApplication().getLocalName("Report");
        } else {
            title = getApplication().getLocalName("Report ") + " " + report.getId();
        }
        reportDetailsPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
        reportTemplatesTableModel.setReport(report);
        for (final WiredComponent wc : wiredComponents) {
            wc.updateComponentFromModel();
            // Each field is first refreshed from the currently selected row and then enabled only
            // if the lock is held.
            wc.getBaseComponent().setEnabled(isLocked());
        }
    }

    @Override
    public void enter() {
        // Loads only when the lock is not already held, so re-entering while holding the lock
        // keeps unsaved edits in memory.
        if (!isLocked()) {
            dm.loadReportsComponent(this);
        }
        // The flag is checked again after the load. If it is still not locked, the indicator
        // naming the holder from getLockedBy is added at the top and kept in lockedLabel so exit()
        // can remove it.
        if (!isLocked()) {
            lockedLabel = new LockedIndicator(getLockedBy(), getApplication());
            add(lockedLabel, BorderLayout.NORTH);
        }
        super.enter();
        // Both models gate insert, delete, append and the up/down buttons on this flag.
        reportsTableModel.setIsLockedForUpdate(isLocked);
        reportTemplatesTableModel.setIsLockedForUpdate(isLocked);
        reportsTableModel.fireTableDataChanged();
        reportsTableModel.getBaseTable().setSelectedCell(0, 0);
        reportsTableModel.getBaseTable().requestFocusInWindow();
    }

    @Override
    public void endEditing() {
        reportsTableModel.getBaseTable().cancelEdit();
        reportTemplatesTableModel.getBaseTable().cancelEdit();
    }

    @Override
    public void exit() {
        // Commits any open cell edits before the dirty check, so that a pending edit counts as a
        // change.
        reportsTableModel.getBaseTable().endEdit();
        reportTemplatesTableModel.getBaseTable().endEdit();
        // The lock is released only when nothing is unsaved. A dirty component keeps the lock so
        // that a later save() can write the changes and then unlock.
        if (!isDirty() && isLocked()) {
            unLock();
        }
        if (lockedLabel != null) {
            remove(lockedLabel);
            lockedLabel = null;
        }
        super.exit();
    }

    /**
     * @return component name for menu manager
     */

    @Override
    public String getDisplayName() {
        return getApplication().getLocalName("Custom Reports");
    }

    @Override
    public String getId() {
        return "Custom Reports";
    }

    /**
     * @return The image to be used on menu manager.
     */

    @Override
    public ImageIcon getImageIcon() {

        return getApplication().getImage(UIConstants.REPORT);
    }

    /**
     * Handles menu selections.
     * @param actionEvent event
     * @param i           command being processed
     */

    @Override
    public void menuSelected(final ActionEvent actionEvent, final int i) {
    }

    @Override
    public boolean save() {
        // With nothing dirty, this reports success without calling the data model.
        if (!isDirty()) {
            return (true);
        }
        boolean ret = dm.saveReportsComponent();
        if (ret) {
            setIsDirty(false);
        }
        // After a successful save, the lock is released only if this component is no longer
        // selected. While it is still on screen, the lock is kept for further editing.
        if (ret && !isSelected()) {
            unLock();
        }

        return (ret);
    }

    @Override
    public void setIsDirty(boolean state) {
        super.setIsDirty(state);
        // Only a true state is forwarded to the data model. Clearing the dirty flag leaves the
        // data model's reports-updated flag as it was.
        if (state) {
            dm.setReportsUpdated(true);
        }
    }

    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public String getLockedBy() {
        return (lockedBy);
    }

    public boolean isLocked() {
        return (isLocked);
    }

    /**
     * Unlocks the current component.
     */

    private void unLock() {
        // The lock is released in the data model first, then cleared locally.
        dm.unlockReportsComponent();
        setLocked(false);
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        // If the user has clicked to the reports table while the table is in edit mode
        // then the table should be committed.
        //
        if (reportsTableModel.getBaseTable().isEditing()) {
            // endEdit commits the editor value rather than discarding it, unlike the cancelEdit
            // used in endEditing().
            reportsTableModel.getBaseTable().endEdit();
        }
    }
}
