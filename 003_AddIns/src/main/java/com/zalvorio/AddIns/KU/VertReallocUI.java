package com.zalvorio.AddIns.KU;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPageSelection.ReportPageSelectionPanel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Run-time parameter UI for the vertical reallocation routine: the user picks nodes from the
 * "University" tree or ticks "Allocate all", plus whether to delete existing allocations.
 */
public class VertReallocUI implements AddInRoutineUI
{
    // variables
    private ReportPageSelectionPanel nodeSelectionPanel;
    private JCheckBox allCheckbox;
    private JCheckBox deleteCheckbox;
    private StdDialog dlg;

    /**
     * True if run time params required
     * @param addInRoutine
     * @return
     */
    public boolean isRunTimeParameters(AddInRoutine addInRoutine)
    {
        return true;
    }

    /** Get the dialog panel for run-time parameters. Some
     * add in routine can be configured to take additional
     * parameters from the user. The add in routine UI needs
     * to provide a JPanel that will be inserted into the
     * standard processing dialog
     * @param application
     * @param addInRoutine
     */
    public JPanel getRunTimeDialogPanel(Application application, AddInRoutine addInRoutine)
    {
        // show cursor wait
        application.getAppFrame().getGlassPane().setVisible(true);
        application.setCursorWait();

        // create default params
        VertReallocRunTimeParams params = new VertReallocRunTimeParams();

        // set up params from existing run time params if available
        if (addInRoutine.getRunTimeParams() != null &&
            addInRoutine.getRunTimeParams() instanceof VertReallocRunTimeParams)
        {
            // set up the params object
            params = (VertReallocRunTimeParams) addInRoutine.getRunTimeParams();
        }

        // create tree selector list
        ModelAdminTransactions mat = new ModelAdminTransactions(application);
        TreeSet treeSet = mat.getTrees(application.getMainPipe());
        Tree tree = new Tree("University");
        // The lookup works through indexOf, so it depends on Tree equality matching by id; if no
        // tree is found, the bare Tree built here is used as is.
        int i = treeSet.getTrees().indexOf(tree);
        if (i >= 0)
        {
            tree = treeSet.getTrees().get(i);
        }

         // set the tree selector initial and additional params
        ReportPageSelection selection = new ReportPageSelection(null);
        selection.setTree(tree);
        // These settings limit the selector to nodes at level 3 of the tree, shown one level at a
        // time, and only nodes the user may view.
        selection.setSelectionType(2);
        selection.setInitialExpandState(1);
        selection.setShowOneLevelOnly(true);
        selection.setShowOnlyViewableNodes(true);
        selection.setShowTreeLevelOnly(new TreeLevel(tree, 3));
        selection.setShowOnlyNodes(true);
        selection.setTreeElement(new Element("Cost Center"));

        // create the selection panel
        nodeSelectionPanel =
            new ReportPageSelectionPanel(application, selection);
        nodeSelectionPanel.setSelectionListType(0);
        // Items are loaded before the earlier node selections are restored and before the view
        // filtering below trims the tree; enter() is only called after both.
        nodeSelectionPanel.loadSelectionItems(new ReportingDataModel(application, null));
        nodeSelectionPanel.setPreferredSize(new Dimension(400,400));
        nodeSelectionPanel.setBorder(ComponentFactory.createStandardTitledBorder(tree.getTreeId()));

        // select the node (if available)
        selection.setRunTimeTreeNodeSelections(params.getSelectedNodes());

        // if from within view then remove all nodes from tree that
        // are not represented in view
        if (addInRoutine.isFromWithinView())
        {
            // get the cost centers in the view
            List<ElementItem> costCentersInView = new ArrayList<ElementItem>();
            // Key ids are split on "-" and the second segment is taken as the cost center id, for
            // example "A-1200-B" gives "1200"; keys with fewer than two segments are skipped.
            for (CellKey key : addInRoutine.getKeysFromView().getCellKeysList())
            {
                String[] segments = key.getKeyId().split("-");
                if (segments.length < 2) continue;
                ElementItem ei = new ElementItem(selection.getTreeElement(),segments[1]);
                // Each cost center is kept only once, so the later contains() checks each run over
                // a list with no duplicates.
                if (!costCentersInView.contains(ei))
                {
                    costCentersInView.add(ei);
                }
            }

            // get the nodes that are in the view as well
            List<TreeNode> validNodes = new ArrayList<TreeNode>();
            // A node is kept when at least one of its element children is a cost center in the
            // view; the break stops it from being added twice.
            for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(selection.getTree().getRoot()))
            {
                Vector<TreeNodeContainer> childElementItems = tnc.getElementChildren();
                if (childElementItems.isEmpty()) continue;
                for (TreeNodeContainer tncei : childElementItems)
                {
                    if (costCentersInView.contains(tncei.getTreeNode().getElementItem()))
                    {
                        validNodes.add(tnc.getTreeNode());
                        break;
                    }
                }
            }

            // retain only the valid nodes
            selection.getTree().getOneLevelNodes().retainAll(validNodes);
        }

        // enter the selection panel
        nodeSelectionPanel.enter();

        // create the all nodes check box panel
        allCheckbox = ComponentFactory.createFixedSizeCheckBox(200,20,
            application.getLocalName("Allocate all"));
        // Starts unticked; if the routine is run from a view, the box is never shown, stays false
        // and so never counts as selected.
        allCheckbox.setSelected(false);

        // create the delete existing check box panel
        deleteCheckbox = ComponentFactory.createFixedSizeCheckBox(200,20,
            application.getLocalName("Delete allocation"));
        // The delete setting is restored from the previous run, while the "all" setting is only
        // restored when that box is shown.
        deleteCheckbox.setSelected(params.isDelete());

        // create the panel
        JPanel panel = new JPanel(new BorderLayout(4,4));
        panel.add(nodeSelectionPanel, BorderLayout.CENTER);
        Box delbox = new Box(BoxLayout.X_AXIS);
        delbox.setBorder(ComponentFactory.createStandardTitledBorder(""));
        delbox.add(deleteCheckbox);
        panel.add(delbox, BorderLayout.SOUTH);

        // add the all node options as well if not from within a view
        if (!addInRoutine.isFromWithinView())
        {
            Box allbox = new Box(BoxLayout.X_AXIS);
            allbox.setBorder(ComponentFactory.createStandardTitledBorder(""));
            allbox.add(allCheckbox);
            panel.add(allbox, BorderLayout.NORTH);
            // The earlier choice is restored before the listener is attached, so restoring it does
            // not fire a button update; the final setDlgButtonState call below brings the button
            // in line.
            allCheckbox.setSelected(params.isAll());
            allCheckbox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setDlgButtonState();
                }
            });
        }

        nodeSelectionPanel.getTreeNodesList().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                setDlgButtonState();
            }
        });
        // Usually dlg is still null here, because setRunTimeDialog is called later, so this call
        // returns early until then.
        setDlgButtonState();

        // restore default cursor
        application.setCursorDefault();
        application.getAppFrame().getGlassPane().setVisible(false);

        // return the panel
        return panel;
    }

    /** Get the run-time parameters. Return the run time params
     * as an object
     * @param application
     * @param addInRoutine
     */
    public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine)
    {
        VertReallocRunTimeParams params = new VertReallocRunTimeParams();
        // A fresh params object is returned each time instead of changing the one read in when the
        // panel was built.
        params.setSelectedNodes(nodeSelectionPanel.getReportPageSelection().getRunTimeTreeNodeSelections());
        params.setAll(allCheckbox.isSelected());
        params.setDelete(deleteCheckbox.isSelected());
        return params;
    }

    /** Set the dialog so we can enable/disable buttons */
    public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)
    {
        // This keeps the dialog so later checkbox and list events can turn the OK button on or
        // off.
        this.dlg = dlg;
        setDlgButtonState();
    }

    // local method to set button state
    private void setDlgButtonState()
    {
        // Until the dialog is supplied there is no button to update.
        if (dlg == null) return;

        // set the ok button
        if (nodeSelectionPanel == null ||
            (nodeSelectionPanel.getReportPageSelection().getRunTimeTreeNodeSelections().isEmpty() &&
             !allCheckbox.isSelected()))
        {
            // OK needs at least one selected node or "Allocate all" to be ticked.
            dlg.getOkButton().setEnabled(false);
        }
        else
        {
            dlg.getOkButton().setEnabled(true);
        }

        // handle all state
        if (nodeSelectionPanel != null)
        {
            // When "Allocate all" is ticked, node picking is turned off, since every node is
            // included.
            nodeSelectionPanel.setEnabled(!allCheckbox.isSelected());
        }
    }

    /** Set the dialog so we can enable/disable buttons */
    public void setStaticDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)
    {
    }

    /**
     * Return true if processing dialog to be invoked
     * @param addInRoutine
     */
    public boolean isStaticParameters(AddInRoutine addInRoutine)
    {
        // The routine only takes parameters at run time; there is no design-time configuration.
        return false;
    }

    /** Get the dialog for configuring parameters */
    public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine addInRoutine)
    {
        return null;
    }

    /** Get the dialog panel for static parameters. Some
     * add in routine can be configured to take additional
     * parameters from the view configuration. The add in routine UI needs
     * to provide a JPanel that will be inserted into the
     * dialog during add in routine design.
     * @param application
     * @param addInRoutine
     */
    public JPanel getStaticDialogPanel(Application application, AddInRoutine addInRoutine)
    {
        return null;
    }

    /**
     * Process
     * @param application
     * @param addInRoutine
     */
    public void processPostAddInRoutine(Application application, AddInRoutine addInRoutine)
    {
    }
}
