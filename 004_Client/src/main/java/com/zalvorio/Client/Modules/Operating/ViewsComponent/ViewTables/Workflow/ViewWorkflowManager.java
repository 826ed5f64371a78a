package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Submits the keys of the rows selected in a workflow view to the workflow: promoted to the next
 * routing level or demoted to the one before, with a comment. The keys are listed for the user to
 * confirm first; the view is reloaded afterwards, since the submission changes what is locked.
 */
public class ViewWorkflowManager
{
    private Application application;
    private ViewBalanceTableModel tableModel;
    private OperatingDataModel dataModel;

    public ViewWorkflowManager(Application application, ViewBalanceTableModel tableModel, OperatingDataModel dataModel)
    {
        this.application = application;
        this.tableModel = tableModel;
        this.dataModel = dataModel;
    }

    private CellData getCellData()
    {
        return dataModel.getData(tableModel.getVersion()).getCellData();
    }

    /**
     * The data is a workflow view's and the user may submit some of its keys
     */
    public boolean canSubmitWorkflow()
    {
        if (!tableModel.isDataLoaded() || !getCellData().isWorkflow())
            return false;
        for (CellKey key : getCellData().getCellKeysList())
            if (key.isAllowWorkflowUpdate())
                return true;
        return false;
    }

    /**
     * The keys the user may submit, of the balance rows in and under the rows from top to bottom
     */
    private Vector<CellKey> getKeys(int topRow, int bottomRow)
    {
        Vector<CellKey> keys = new Vector<CellKey>();
        for (int r = topRow; r <= bottomRow; r++)
        {
            ViewDataRow row = tableModel.getViewDataRowAt(r);
            if (row == null)
                continue;
            List<ViewDataRow> rows = new ArrayList<ViewDataRow>(row.getAllChildBalanceRows());
            rows.add(row);
            for (ViewDataRow balanceRow : rows)
            {
                if (!balanceRow.isCellItem() || balanceRow.getRowType() != ViewDataRow.ROW_TYPE_BALANCE)
                    continue;
                CellKey key = balanceRow.getCellItem().getCellKey();
                if (key.isAllowWorkflowUpdate() && !keys.contains(key))
                    keys.add(key);
            }
        }
        return keys;
    }

    public void submitWorkflow(int topRow, int bottomRow)
    {
        Vector<CellKey> keys = getKeys(topRow, bottomRow);
        if (keys.isEmpty())
        {
            application.Msg("No rows in the selection can be submitted");
            return;
        }

        Year year = tableModel.getSelectedYear();
        CellData cellData = new CellData(tableModel.getVersion(), tableModel.getView().getClassOutline(), year);
        cellData.setWorkflow(true);
        cellData.setWorkflowElement(getCellData().getWorkflowElement());
        cellData.addCellKeys(keys);

        // The keys to submit, and the action and comment
        final ViewWorkflowKeysTableModel keysModel = new ViewWorkflowKeysTableModel(application, cellData);
        BaseTable keysTable = new BaseTable(keysModel);
        keysTable.setRowHeight(18);
        JScrollPane keysPane = new JScrollPane(keysTable);
        keysPane.setPreferredSize(new Dimension(600, 200));

        final JRadioButton promote = new JRadioButton(application.getLocalName("Promote"), true);
        final JRadioButton demote = new JRadioButton(application.getLocalName("Demote"));
        ButtonGroup group = new ButtonGroup();
        group.add(promote);
        group.add(demote);
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Keys at the first level can't be demoted: they are shown greyed
                keysModel.setAction(demote.isSelected() ? 1 : 0);
            }
        };
        promote.addActionListener(actionListener);
        demote.addActionListener(actionListener);
        JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
        actions.add(promote);
        actions.add(demote);

        JTextArea comment = new JTextArea(4, 40);
        comment.setLineWrap(true);
        comment.setWrapStyleWord(true);
        JPanel commentPanel = new JPanel(new BorderLayout());
        commentPanel.add(new JLabel(application.getLocalName("Comment")), BorderLayout.NORTH);
        commentPanel.add(new JScrollPane(comment), BorderLayout.CENTER);

        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.add(actions, BorderLayout.NORTH);
        panel.add(keysPane, BorderLayout.CENTER);
        panel.add(commentPanel, BorderLayout.SOUTH);

        int ret = JOptionPane.showConfirmDialog(application.getFrame(), panel, application.getLocalName("Workflow submit"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, application.getImage(UIConstants.WORKFLOW));
        if (ret != JOptionPane.OK_OPTION)
            return;

        WorkflowSubmission submission = new WorkflowSubmission(new VersionClassYear(tableModel.getVersion(), tableModel.getView().getClassOutline(), year), CommonUtilities.round(Math.random()*1000000, 0));
        submission.setSubmissionAction(demote.isSelected() ? WorkflowSubmission.DEMOTE : WorkflowSubmission.PROMOTE);
        submission.setComment(comment.getText());
        submission.setSubmitter(application.getSessionManager().getUser());
        submission.setKeys(keys);
        submission.setNoRowsAvailable(getCellData().getKeyCount());
        submission.setNoRowsSubmitted(keys.size());
        submission.setAllAvailableRowsSelected(keys.size() == getCellData().getKeyCount());

        application.setCursorWait();
        Vector<CellKey> updatedKeys = dataModel.submitWorkflow(submission);
        application.setCursorDefault();
        application.Msg(updatedKeys.size() + " " + application.getLocalName("key(s) submitted"));

        // What is locked for the workflow has changed
        tableModel.getViewTableFactory().getViewPanel().reloadData();
    }
}
