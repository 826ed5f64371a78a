/*
 * Edits a working copy of a cell link in a modal dialog and writes it into the capital plan
 * mapping only when the dialog ends with OK. setCellLink clones the given link, stamps the copy
 * with the current version and year, and refreshes the wired components. The inner wiring model
 * then moves values by numeric id between the components and that copy. On OK, updateCellLink
 * swaps the copy into the mapping's cell link collection and notifies the administration wiring.
 * The Audit button fetches the link's value for the current version and year and lists its ranges
 * in an audit table.
 */
package com.zalvorio.Client.Modules.Capital.Operations.FundManager;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassElementRangePanel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassOutlineRanges;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLinkRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class CellLinkPanel extends AbstractWiredPanel
{
    private Module module;
    private AdministrationWiredDataModel adminWiring;
    private CellLink cellLink;
    /**
     * Working copy that receives every edit; the original in cellLink is left untouched, so
     * cancelling the dialog discards nothing but this copy.
     */
    private CellLink clonedCellLink;
    private JButton auditButton;
    private CellLinkRangesTableModel linkRangesTableModel;
    private ClassElementRangePanel classElementRangePanel;
    /**
     * Created by showDialog; wiring updates for ids 100, 200 and 400 and the audit action use it,
     * so they expect showDialog to have run.
     */
    private StdDialog dlg;

    public CellLinkPanel(Application application, Module module, AdministrationWiredDataModel adminWiring)
    {
        // The wiring is passed as null here because the inner wiring class needs this instance and
        // cannot be built before the super call.
        super(application, null);

        this.module = module;
        this.adminWiring = adminWiring;

        // Must come before setupPanel, which hands getWiring() to the table model and the range
        // panel.
        setWiring(new CellLinkWiredDataModel());

        setupPanel();
    }

    public void setupPanel()
    {
        setLayout(new BorderLayout(5, 5));

        // Components...
        JCheckBox allYearVersionsCheckBox = new JCheckBox(getApplication().getLocalName("Apply to all years / versions"));
        // Id 100 reads and writes the copy's all-years/versions flag through the wiring model.
        addWiredComponent(allYearVersionsCheckBox, 100);

        MenuTextArea textArea = new MenuTextArea(module.getMenuManager());
        // Comments are capped at 256 characters; the text area is wired under id 200 to the copy's
        // comment.
        textArea.setCharLimit(256);
        JScrollPane commentsSP = ComponentFactory.createFixedSizeTextArea(410, 50, textArea);
        JPanel commentPanel = new JPanel(new BorderLayout());
        commentPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Comment"), Color.black));
        commentPanel.add(commentsSP, BorderLayout.WEST);
        addWiredComponent(textArea, 200);

        // Panels...
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(ComponentFactory.createLeftPanel(allYearVersionsCheckBox), BorderLayout.NORTH);
        topPanel.add(commentPanel, BorderLayout.WEST);

        // Cell Link Ranges Table...
        linkRangesTableModel = new CellLinkRangesTableModel(getApplication(), getDataModel(), cellLink, getWiring(), 300);
        BaseTable linkRangesTable = new BaseTable(linkRangesTableModel);
        linkRangesTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        linkRangesTable.setHeaderHeight(22);
        linkRangesTable.setPreferredHeight(110);
        linkRangesTable.setRowHeight(22);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), linkRangesTable);
        addWiredComponent(linkRangesTableModel, 300);

        // Class Element Range panel...
        classElementRangePanel = new ClassElementRangePanel(getApplication(), 400, getWiring(), getDataModel().getModelAdminDataModel());
        classElementRangePanel.setBorder(ComponentFactory.createStandardTitledBorder(
            getApplication().getLocalName("Class Element Ranges"), Color.black));
        // Widths are set only when the panel's base component is a BaseTable; otherwise its
        // default layout is kept.
        if (classElementRangePanel.getBaseComponent() instanceof BaseTable)
        {
            // Column widths of the element range table...
            BaseTable elementRangeTable = (BaseTable) classElementRangePanel.getBaseComponent();
            elementRangeTable.getColumnModel().getColumn(0).setWidth(120);
            elementRangeTable.getColumnModel().getColumn(1).setWidth(40);
            elementRangeTable.getColumnModel().getColumn(2).setWidth(120);
            elementRangeTable.getColumnModel().getColumn(3).setWidth(120);
            elementRangeTable.setPreferredWidth(400);
        }

        // Buttons...
        auditButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Audit"), null, 65, 27);
        // Two listeners are registered: this panel's actionPerformed runs the audit, and the
        // anonymous one commits pending edits.
        auditButton.addActionListener(this);

        auditButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                endEdit();
            }
        });

        // Cell Link Ranges panel...
        JPanel linkRangesPanel = new JPanel(new BorderLayout());
        linkRangesPanel.setBorder(ComponentFactory.createStandardTitledBorder(
            getApplication().getLocalName("Cell Link Ranges"), Color.black));
        linkRangesPanel.add(assembly);
        linkRangesPanel.add(ComponentFactory.createLeftPanel(classElementRangePanel), BorderLayout.SOUTH);

        // Add components to this panel...
        add(topPanel, BorderLayout.NORTH);
        add(linkRangesPanel);
    }

    public void endEdit()
    {
        // Commits in-progress edits in both tables so typed values reach the copy before it is
        // read.
        linkRangesTableModel.endEdit();
        classElementRangePanel.endEditing();
    }

    public void reset()
    {
        this.linkRangesTableModel.resetLists();
    }

    public void setCellLink(CellLink cellLink)
    {
        this.cellLink = cellLink;
        // The copy is tied to the year and version currently shown, not those of the original
        // link.
        this.clonedCellLink = cellLink.clone();
        this.clonedCellLink.setCellVersion(getDataModel().getCurrentVersion());
        this.clonedCellLink.setCellYear(getDataModel().getCurrentYear());

        updateWiredComponents();
        // Id 600 enables Audit only if the ranges table has a populated row; with zero such rows
        // it stays disabled.
        getWiring().updateObject(600, auditButton);
    }

    private CapitalPlanDataModel getDataModel()
    {
        return this.adminWiring.getDataModel();
    }

    public boolean showDialog()
    {
        this.dlg = new StdDialog(getApplication().getAppFrame(), getApplication(),
            getApplication().getLocalName("Cell Link"), true)
        {
            public boolean canClose()
            {
                // Ending edits before closing makes sure a value still being typed in a table cell
                // is kept when OK is pressed.
                CellLinkPanel.this.endEdit();
                return super.canClose();
            }
        };

        try
        {
            dlg.setupWindow();
            // The dialog's default content is replaced by this panel with the button panel below
            // it, and Audit joins the standard buttons.
            dlg.getTopPanel().removeAll();
            dlg.getTopPanel().add(this);
            dlg.getTopPanel().add(dlg.getButtonPanel(), BorderLayout.SOUTH);
            dlg.getButtonPanel().add(auditButton, null);

            // OK starts disabled; the first wiring update for ids 100, 200 or 400 enables it,
            // while ids 500 and 600 return before reaching it.
            dlg.getOkButton().setEnabled(false);
            linkRangesTableModel.getBaseTable().setSelectedCell(0, 0);
            dlg.setFocusComponentOnOpen(linkRangesTableModel.getBaseTable());

            dlg.pack();
            dlg.centerDialog();
            // The dialog is modal, so this call blocks until it closes and the status below is
            // then final.
            dlg.setVisible(true);

            // Any result other than OK leaves the mapping untouched and the copy unused.
            if (dlg.getStatus().getCode() != StdDialog.ST_OK)
                return false;

            updateCellLink();
            getApplication().repaintAppPanelNow();
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    private void updateCellLink()
    {
        // Without a prior setCellLink there is nothing to commit.
        if (this.cellLink == null || this.clonedCellLink == null)
            return;

        linkRangesTableModel.endEdit();

        // When the copy is flagged for all years/versions, the flag is cleared for one removal and
        // restored for the next, so an equal entry is removed whether it was stored with or
        // without the flag; otherwise the copy is removed only if the collection already contains
        // it.
        if (clonedCellLink.isAllYearsVersions() || getDataModel().getMapping().getCellLinks().contains(clonedCellLink))
        {
            if (clonedCellLink.isAllYearsVersions())
            {
                clonedCellLink.setAllYearsVersions(false);
                getDataModel().getMapping().getCellLinks().remove(clonedCellLink);
                clonedCellLink.setAllYearsVersions(true);
            }

            // Remove and add (using hashcode/equals) will update themselves fully.
            getDataModel().getMapping().getCellLinks().remove(clonedCellLink);
        }

        // Because any equal entry was removed first, this adds the copy in its place instead of
        // keeping the old entry.
        getDataModel().getMapping().getCellLinks().add(clonedCellLink);
        this.clonedCellLink.setChanged(true);
        setDirty();
    }

    public void setDirty()
    {
        // Id 11700 tells the administration wiring that the mapping now holds this changed link.
        this.adminWiring.updateObject(11700, clonedCellLink);
    }

    /**
     * No component states depend on the data here, so this hook is empty.
     */
    protected void setComponentStates()
    {
    }

    protected void setComponentLists()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(auditButton))
        {

            // The value fetch runs synchronously on the event thread, so wait cursors are shown on
            // the dialog and the button until the audit table appears.
            dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            auditButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            getApplication().setMessageBarMessage("Retrieve cell link value...");

            getDataModel().getCellLinkValue(clonedCellLink, getDataModel().getCurrentVersion(),
                getDataModel().getCurrentYear());

            getApplication().setMessageBarMessage("");

            // The audit table is built from the copy's link ranges after the fetch for the current
            // version and year.
            AuditTableModel auditTableModel = new AuditTableModel(getApplication(), clonedCellLink.getLinkRanges());
            auditTableModel.showDialog();

            auditButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            dlg.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        else
        {
            super.actionPerformed(e);
        }
    }

    private class CellLinkWiredDataModel extends AbstractWiredDataModel
    {
        public void updateObject(int id, Object obj)
        {
            // Updates that arrive before setCellLink has created a copy are ignored, and the OK
            // button is not touched.
            if (clonedCellLink == null)
                return;

            switch (id)
            {
                case 100:
                    clonedCellLink.setAllYearsVersions((Boolean) obj);
                    break;
                case 200:
                    clonedCellLink.setComment(obj.toString());
                    break;
                case 400:
                    // Column 6 of the selected link range row is redrawn to show the element
                    // ranges just edited.
                    linkRangesTableModel.fireTableCellUpdated(linkRangesTableModel.getBaseTable().getSelectedRow(),
                        6);
                    break;
                case 500:
                    classElementRangePanel.updateComponentFromModel();
                    return; // This is with the ClassElementPanel...No change made here.
                case 600:
                    auditButton.setEnabled(linkRangesTableModel.getPopulatedRowCount() > 0);
                    return;
            }

            // Reached for ids 100, 200 and 400 and for any unmatched id, marking the dialog as
            // having changes to save.
            dlg.getOkButton().setEnabled(true);
        }

        public Object getObject(int id)
        {
            // Before setCellLink every id reads as null.
            if (clonedCellLink == null)
                return null;

            switch (id)
            {
                case 100:
                    return clonedCellLink.isAllYearsVersions();
                case 200:
                    return clonedCellLink.getComment();
                case 300:
                    return clonedCellLink;
                case 400:
                    CellLinkRange cellLinkRange = linkRangesTableModel.getCellLinkRange(
                        linkRangesTableModel.getBaseTable().getSelectedRow());

                    // No range exists at the selected row, so the element range panel gets nothing
                    // to show.
                    if (cellLinkRange == null)
                        return null;

                    ClassOutline co = cellLinkRange.getClassOutline();
                    if (co.equals(getDataModel().getFundManagerClass()) ||
                        co.equals(getDataModel().getCapitalClass()) ||
                        co.equals(getDataModel().getOperatingImpactClass()))
                    {
                        co = co.cloneStripped(); // CMN Lines are not held by the link target...
                        // We would get 'Invalid Company' or whatever the ClassOutline's label is.
                    }

                    // Other class outlines are passed unchanged; the result pairs the outline with
                    // the range's element ranges.
                    return new ClassOutlineRanges(co, cellLinkRange.getRanges());
            }

            // Ids 500 and 600, like any unknown id, have no value to read.
            return null;
        }
    }
}
