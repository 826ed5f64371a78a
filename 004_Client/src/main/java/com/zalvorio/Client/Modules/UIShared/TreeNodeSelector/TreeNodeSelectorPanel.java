/*
 * Places a check box above a three-row selector table and passes most work to
 * TreeNodeSelectorTableModel, which keeps the selection in the shared WiredDataModel. Ticking the
 * box switches the selection's tree-limiting flag in that model. setTrees hands the available
 * trees down and disables the box when there are none. Listeners added here are registered with
 * the table model's listener manager, which fires when the stored element or tree node changes.
 * updateComponentFromModel refreshes the box from the model first, then the table.
 */
package com.zalvorio.Client.Modules.UIShared.TreeNodeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

public class TreeNodeSelectorPanel extends JPanel implements WiredComponent {

    private TreeNodeSelectorTableModel tableModel;
    private JCheckBox checkBox;

    public TreeNodeSelectorPanel(Application app, int id, WiredDataModel dataModel, TreeNodeLoader treeNodeLoader) {
        super();

        setLayout(new SpringLayout());

        checkBox = ComponentFactory.createFixedSizeCheckBox(150, 20, app.getLocalName("Limit data by tree node"));
        add(getCheckBox());
        getCheckBox().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // tableModel is assigned further down the constructor, but this only runs on a
                // click, after construction has finished.
                tableModel.setTreeSelectionUsed(getCheckBox().isSelected());
            }

        });

        tableModel = new TreeNodeSelectorTableModel(app, id, dataModel, treeNodeLoader);
        BaseTable table = new BaseTable(tableModel);
        table.setIntercellSpacing(new Dimension(2, 2));
        table.setShowGrid(false);
        table.setOpaque(false);
        table.setRowHeight(22);
        // Scroll bars are switched off below, so all three rows must fit this height: 22 + 22 + 27
        // for the taller tree node row is 71 of the 75 pixels.
        table.setPreferredHeight(75);
        // A zero header height hides the header, whose column names are empty anyway.
        table.setHeaderHeight(0);
        JScrollPane sp = new JScrollPane(table);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setBorder(new EmptyBorder(0, 0, 0, 0));
        add(sp);

        // Two rows and one column, the check box above the table, with 2-pixel gaps.
        SpringUtilities.makeCompactGrid(this, 2, 1, 0, 0, 2, 2);
    }

    // **************
    // Tree nodes.
    public void setTrees(Vector<Tree> trees) {
        tableModel.setTrees(trees);
        // With no trees, limiting by tree node can't apply, so the flag is cleared in the data
        // model too.
        if (trees.isEmpty())
            tableModel.setTreeSelectionUsed(false);

        // The box is enabled only when there is a tree to choose and the table itself is enabled.
        checkBox.setEnabled(trees.size() > 0 && tableModel.getBaseTable().isEnabled());
    }

    public void addActionListener(ActionListener list) {
        tableModel.getListenerManager().addActionListener(list);
    }

    public void removeActionListener(ActionListener list) {
        tableModel.getListenerManager().removeActionListener(list);
    }

    // **************
    // Wired component.
    public void updateModelFromComponent() {
    }

    /**
     * The check box is set from the stored flag before the table rebuilds its combos from the same
     * selection.
     */
    public void updateComponentFromModel() {
        // Populate with data.
        getCheckBox().setSelected(tableModel.isTreeSelectionUsed());
        tableModel.updateComponentFromModel();
    }

    public WiredDataModel getDataModel() {
        return tableModel.getDataModel();
    }

    public int getBaseComponentId() {
        return tableModel.getBaseComponentId();
    }

    public JComponent getBaseComponent() {
        return tableModel.getBaseComponent();
    }

    // **************
    // Get methods.
    public TreeNodeSelectorTableModel getTreeNodeSelectorTableModel() {
        return tableModel;
    }

    // **************
    // Set methods.
    public void setEnabled(boolean state) {
        // Unlike setTrees, this enables the box whether or not any trees are loaded.
        getCheckBox().setEnabled(state);
        tableModel.getBaseTable().setEnabled(state);
    }

    public void setTreesEditable(boolean state) {
        tableModel.setTreesEditable(state);
    }

    public void setElementsEditable(boolean state) {
        tableModel.setElementsEditable(state);
    }

    public void setTreeNodesEditable(boolean state) {
        tableModel.setTreeNodesEditable(state);
    }

    // **************
    // UI components.
    public JCheckBox getCheckBox() {
        return checkBox;
    }

}
