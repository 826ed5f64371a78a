/*
 * A cell editor panel, shown in a dialog, for editing how one PositionStepComp is spread across
 * periods. It places a PeriodSpreadTableModel table under Default and Zero buttons. setData loads
 * the comp previously passed to setPositionStepComp into the table, and updateData writes the
 * table back into that comp and records that the edit was confirmed. A spread that still matches
 * the default clears the comp's spread flag and leaves its period spread list empty; otherwise the
 * edited spreads are copied in.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepCompPeriodSpread;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PeriodSpreadCellEditorPanel extends DialogCellEditorPanel implements ActionListener
{
    /**
     * This must be set before setData, because setData reads this field rather than its argument.
     */
    private PositionStepComp             positionStepComp;
    private JButton                      defaultButton;
    private JButton                      zeroButton;
    private PeriodSpreadTableModel       periodSpreadTableModel;

    /**
     * Reset to false by setData and set to true only at the end of updateData, so a caller can
     * tell whether the current edit was applied.
     */
    private boolean                      okPressed = false;

    public PeriodSpreadCellEditorPanel(Application application)
    {
        super(application);
        setupPanel();
    }

    private void setupPanel()
    {
        defaultButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Default"), null, 100, 20);
        defaultButton.addActionListener(this);
        zeroButton    = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Zero"), null, 100, 20);
        zeroButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(defaultButton);
        buttonPanel.add(zeroButton);

        periodSpreadTableModel = new PeriodSpreadTableModel(getApplication());
        BaseTable periodSpreadTable = new BaseTable(periodSpreadTableModel);
        JScrollPane scrollPane = new JScrollPane(periodSpreadTable);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.NORTH);
        add(scrollPane,  BorderLayout.CENTER);
    }

    /**
     * The data argument is ignored; the table is loaded from the positionStepComp field.
     */
    public void setData(Object data)
    {
        periodSpreadTableModel.setPositionStepComp(positionStepComp);

        // The viewport shows at most 27 rows: 12 rows of height 16 give a height of 192, while 40
        // rows are capped at 27 * 16 = 432 and the rest scroll.
        int shownRows = Math.min(27, periodSpreadTableModel.getRowCount());
        BaseTable periodSpreadTable = periodSpreadTableModel.getBaseTable();
        periodSpreadTable.setPreferredScrollableViewportSize(new Dimension(420, shownRows * periodSpreadTable.getRowHeight()));

        // Reset the ok pressed flag because we are just beginning the edit
        setOkPressed(false);
    }

    public Object getData()
    {
        // The cell displays a localized label instead of the spread values, which are only visible
        // in the dialog.
        return getApplication().getLocalName("Period Spread");
    }

    public void updateData()
    {
        // With no comp set, nothing is written and okPressed stays as it was.
        if (positionStepComp == null)
        {
            return;
        }

        // Make sure the comp belongs to its step's list
        if (positionStepComp.getPositionStep().getPositionStepComp().indexOf(positionStepComp) < 0)
        {
            // The comp is appended only when it is absent, so confirming the dialog more than once
            // adds no duplicates.
            positionStepComp.getPositionStep().getPositionStepComp().add(positionStepComp);
        }

        // Clearing first means the list ends up holding either the table's current spreads or
        // nothing.
        positionStepComp.getPeriodSpreads().clear();

        periodSpreadTableModel.endEdit();

        // A default spread is stored only as a false flag, with no period entries.
        if (periodSpreadTableModel.isPeriodSpreadDefault())
        {
            positionStepComp.setSpreadPeriods(false);
        }
        else
        {
            positionStepComp.setSpreadPeriods(true);
            positionStepComp.getPeriodSpreads().addAll(periodSpreadTableModel.getPeriodSpreads());
        }

        // Mark the edit as confirmed
        setOkPressed(true);
    }

    public void setDialog(StdDialog dlg)
    {
        super.setDialog(dlg);
        // Turns the dialog's window decorations back on.
        dlg.setUndecorated(false);
    }

    public String toString()
    {
        return "";
    }

    /**
     * Shows the comp type id, or an empty tooltip when no comp is set.
     */
    public String getToolTip()
    {
        return positionStepComp != null? positionStepComp.getGroupCompType().getCompType().getCompTypeId() : "";
    }

    public void actionPerformed(ActionEvent e)
    {
        Vector<PositionStepCompPeriodSpread> periodSpreads = periodSpreadTableModel.getPeriodSpreads();

        // With no spread rows, neither button has any effect.
        if (periodSpreads.size() <= 0)
        {
            return;
        }

        // This stays 0 for both buttons; the Default button uses each row's own default percentage
        // instead.
        double percent = 0d;

        if (e.getSource() == zeroButton)
        {
            percent = 0d;
        }

        for (PositionStepCompPeriodSpread ps : periodSpreads)
        {
            ps.setPercentage(e.getSource() == defaultButton ? ps.getDefaultPercentage() : percent);
        }

        // Now balance the list
        periodSpreadTableModel.balanceList(0);
        // Redraws the table so it shows the reset and rebalanced percentages.
        periodSpreadTableModel.fireTableDataChanged();
    }

    public void setPositionStepComp(PositionStepComp positionStepComp)
    {
        this.positionStepComp = positionStepComp;
    }

    public boolean isOkPressed()
    {
        return okPressed;
    }

    public void setOkPressed(boolean okPressed)
    {
        this.okPressed = okPressed;
    }
}
