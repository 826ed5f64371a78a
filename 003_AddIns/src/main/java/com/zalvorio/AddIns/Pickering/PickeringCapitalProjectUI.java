/*
 * Builds the setup panel for a capital project request and turns its year, cost center and
 * description fields into a generation parameter object. getProjectSetupPanel must run first,
 * because it creates the combo boxes, the text field and the OK button reference that the other
 * working methods here read, and it seeds the shared genParams with defaults. A StateListener on
 * all three fields calls setComponentStates on each change. That method re-reads the fields into
 * genParams through getProjectGenerateParams and enables the OK button only when every field has a
 * value.
 */
package com.zalvorio.AddIns.Pickering;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Client-side capital project add-in. Supplies the setup panel for a project generation request and
 * collects the parameters the server-side add-in uses to generate the project.
 */
public class PickeringCapitalProjectUI implements AddInCapitalProjectUI {
    /**
     * One instance lives as long as this object and is returned by every getProjectGenerateParams
     * call. Its initialized flag lets a rebuilt panel keep the earlier year and cost center
     * instead of resetting them.
     */
    private PickeringCapitalProjectGenParams genParams = new PickeringCapitalProjectGenParams();
    /**
     * The field components are null until getProjectSetupPanel builds them, so
     * getProjectGenerateParams and setComponentStates must not run before it.
     */
    private JComboBox years;
    private LimitedTextField description;
    private SearchableComboBox costCenterComboBox;
    private JButton okButton;
    private Tree capitalTree;

    // ---------------------------------------------------------------------------------------
    // Described in AddInCapitalProjectUI.
    // ---------------------------------------------------------------------------------------
    public CapitalProjectGenParams getProjectGenerateParams() {
        // An empty year list leaves no selection, so the year stored below is null.
        Year year = (Year) years.getSelectedItem();
        // Surrounding spaces are dropped, so a description of "  Roof " is stored as "Roof".
        String name = description.getText().trim();
        TreeNode costCenter = (TreeNode) costCenterComboBox.getSelectedItem();

        genParams.setYear(year);
        genParams.setProjectName(name);

        // An empty cost center list gives a null selection, so the cost center is replaced by a
        // placeholder and genParams never holds a null one.
        if (costCenter != null)
            genParams.setCostCenter(costCenter);
        else
            genParams.setCostCenter(TreeNode.getPlaceHolder());

        // The shared instance is returned, not a new one, so later field changes also show up in
        // the object the caller holds.
        return genParams;
    }

    // ---------------------------------------------------------------------------------------
    // Described in AddInCapitalProjectUI.
    // ---------------------------------------------------------------------------------------
    public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams genProjectParams) {
        return (null);
    }

    // ---------------------------------------------------------------------------------------
    // Described in AddInCapitalProjectUI.
    // ---------------------------------------------------------------------------------------
    public CapitalProjectUISetupParams getProjectSetupParameters(Application application,
                                                                 CapitalProjectUISetupParams setupParams) {
        return (null);
    }

    // ---------------------------------------------------------------------------------------
    // Builds the panel with the year, cost center and description fields.
    // ---------------------------------------------------------------------------------------
    public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams setupParams,
                                       Element projectElement, Mapping mapping, StdDialog dialog) {
        JPanel setupPanel = new JPanel(new SpringLayout());

        // A null or foreign setup type fails instanceof. The dialog's OK button is disabled and an
        // empty panel is returned, with no fields created.
        if (!(setupParams instanceof PickeringCapitalProjectUISetupParams)) {
            dialog.getOkButton().setEnabled(false);
            return (setupPanel);
        }

        PickeringCapitalProjectUISetupParams sparams = (PickeringCapitalProjectUISetupParams) setupParams;
        // Kept so setComponentStates can toggle the dialog's OK button on each field change.
        okButton = dialog.getOkButton();
        // Only the project element's id is kept, in a new Element.
        genParams.setProjectElement(new Element(projectElement.getElementId()));
        genParams.setProjectName("");

        // Defaults are applied only on the first successful build for this instance. Later builds
        // keep whatever year and cost center the user last chose.
        if (!genParams.isInitialized()) {
            // With no years, the year is left as genParams had it.
            if (sparams.getYears().size() > 0)
                genParams.setYear(Year.getCurrentYear(new Vector<Year>(sparams.getYears())));
            // The first cost center becomes the default. An empty list gives the placeholder node
            // instead.
            if (sparams.getCostCentres().size() > 0)
                genParams.setCostCenter(sparams.getCostCentres().get(0));
            else
                genParams.setCostCenter(TreeNode.placeHolderTreeNode);
            genParams.setInitialized(true);
        }

        // --- Year Setup Panel Components ---
        Vector<Year> yearsV = new Vector<Year>(sparams.getYears());
        // The combo is 70 by 24 pixels and holds a copy of the setup years.
        years = ComponentFactory.createFixedSizeComboBox(70, 24, yearsV);
        setupPanel.add(ComponentFactory.createFixedSizeLabel("Year", 100, 24, 4, false));
        setupPanel.add(ComponentFactory.createLeftBox(years));

        // --- Cost Center Setup Panel Components ---
        costCenterComboBox = ComponentFactory.createFixedSizeComboBox(250, 20, sparams.getCostCentres());
        setupPanel.add(ComponentFactory.createFixedSizeLabel("Cost Center", 100, 20, 4, false));
        setupPanel.add(ComponentFactory.createLeftBox(costCenterComboBox));

        // --- Description Components ---
        description = new LimitedTextField(0);
        // The description accepts at most 250 characters.
        description.setMaxChars(250);
        setupPanel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 20, 4, false));
        setupPanel.add(
                ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 20, description)));
        // The grid has 3 rows of label and field pairs, filled in the order they were added, so a
        // new field needs the row count raised.
        SpringUtilities.makeCompactGrid(setupPanel, 3, 2, 2, 2, 2, 2);

        // --- Final Things ---
        years.setSelectedItem(genParams.getYear());
        costCenterComboBox.setSelectedItem(genParams.getCostCenter());

        StateListener list = new StateListener();
        years.addActionListener(list);
        description.getDocument().addDocumentListener(list);
        costCenterComboBox.addActionListener(list);
        // This runs once explicitly to set the first state. With the description still empty, the
        // OK button starts disabled.
        setComponentStates();

        return (setupPanel);
    }

    // ---------------------------------------------------------------------------------------
    // Gets the cost centers from the passed in tree.
    // ---------------------------------------------------------------------------------------
    private Vector<TreeNode> getCostCenters(Tree tree) {
        // Create a new vector called costCenters
        Vector<TreeNode> costCenters = new Vector<>();

        // If it's null, then just return it.
        if (tree == null)
            return (costCenters);

        // Iterate over the child nodes of the root, keeping nodes whose level uses 4-character node ids.
        for (TreeNodeContainer node : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
            // Child nodes whose level is null are skipped instead of failing.
            TreeLevel treeLevel = node.getTreeNode().getTreeLevel();
            if (treeLevel != null && treeLevel.isNodeId() && treeLevel.getNodeIdMinLength() == 4
                    && treeLevel.getNodeIdMaxLength() == 4)
                costCenters.add(node.getTreeNode());
        }

        return (costCenters);
    }

    // ---------------------------------------------------------------------------------------
    // Refreshes the gen params and enables the components and the OK button as appropriate.
    // ---------------------------------------------------------------------------------------
    private void setComponentStates() {
        // This is called for its side effect of copying the current field values into genParams,
        // so they stay current on every keystroke or selection. The returned value is not used.
        CapitalProjectGenParams dummy = getProjectGenerateParams();

        // Assume things will be OK.
        okButton.setEnabled(true);
        years.setEnabled(true);
        costCenterComboBox.setEnabled(true);

        if (years.getItemCount() == 0) {
            years.setEnabled(false);
            okButton.setEnabled(false);
        }

        // A description of only spaces trims to length 0 and counts as empty.
        if (description.getText().trim().length() == 0)
            okButton.setEnabled(false);

        if (costCenterComboBox.getItemCount() == 0) {
            costCenterComboBox.setEnabled(false);
            okButton.setEnabled(false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Updates the component states whenever a field changes.
    // ---------------------------------------------------------------------------------------
    private class StateListener implements ActionListener, DocumentListener {

        // ---------------------------------------------------------------------------------------
        // Document listener method. Fires when text is removed from the description.
        //
        // ---------------------------------------------------------------------------------------
        public void removeUpdate(DocumentEvent e) {
            // Every keystroke or deletion in the description re-checks all three fields, not only
            // the text.
            setComponentStates();
        }

        // ---------------------------------------------------------------------------------------
        // Document listener method. Fires when text is inserted into the description.
        //
        // ---------------------------------------------------------------------------------------
        public void insertUpdate(DocumentEvent e) {
            setComponentStates();
        }

        // ---------------------------------------------------------------------------------------
        // Document listener method. Fires when an attribute of the description's text changes.
        //
        // ---------------------------------------------------------------------------------------
        public void changedUpdate(DocumentEvent e) {
            setComponentStates();
        }

        // ---------------------------------------------------------------------------------------
        // Action listener method. fires when an action is performed.
        //
        // ---------------------------------------------------------------------------------------
        public void actionPerformed(ActionEvent e) {
            // Fires for selection changes in both the year and cost center combo boxes.
            setComponentStates();
        }

    }

}
