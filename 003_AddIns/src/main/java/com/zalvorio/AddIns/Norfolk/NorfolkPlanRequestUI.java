/*
 * Builds the Swing form a user fills in to create a plan request, then turns the chosen values
 * into generation parameters. getRequestSetupPanel must run first: it creates every field, puts a
 * "<Select>" entry at the top of each list-backed combo, and hooks one shared StateListener to the
 * name field and every combo. Each edit then re-runs setComponentStates, which enables the
 * dialog's OK button only when a name is typed and every combo has left its first entry. When the
 * dialog is accepted, getRequestGenerateParams reads the current selections into the shared
 * genParams object.
 */
package com.zalvorio.AddIns.Norfolk;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.TreeNodeComboDisplay;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.DateTime.DatePicker;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Setup panel for creating a plan request; the OK button is enabled only once
 * a name is entered and every combo has a selection.
 */
public class NorfolkPlanRequestUI implements AddInPlanRequestUI {

    /**
     * Shared result object, filled by getRequestGenerateParams; the same instance is returned on
     * every call rather than a new one.
     */
    private NorfolkPlanRequestGenParams genParams = new NorfolkPlanRequestGenParams();

    /**
     * Kept from the setup call for later use; local names and images are resolved through it.
     */
    private Application application;

    private LimitedTextField description;
    private SearchableComboBox departmentComboBox;
    private DepartmentSelector divisions;
    private SearchableComboBox functionComboBox;
    private SearchableComboBox yearComboBox;
    private SearchableComboBox newExistingComboBox;
    private DatePicker startDate;
    private SearchableComboBox endDateComboBox;
    private SearchableComboBox requestTypeComboBox;
    private SearchableComboBox requestNeedComboBox;
    private SearchableComboBox strategicThemeComboBox;
    private SearchableComboBox strategicIssueComboBox;
    private DepartmentSelector strategicGoal;
    private SearchableComboBox businessPlanComboBox;
    /**
     * The dialog's OK button, captured during setup so that setComponentStates can enable or
     * disable it on each change.
     */
    private JButton okButton;
    /**
     * Every combo that must have a real choice before OK is enabled, the two tree combos included;
     * the start date picker is not in this list and so never blocks OK.
     */
    private List<JComboBox> allCombos = new ArrayList<JComboBox>();

    /**
     * Lays out fourteen label/control rows in a two-column SpringLayout grid and wires validation.
     * If params is not the Norfolk setup type, it returns an empty panel with OK disabled and
     * leaves every field unset, so no other method may be called afterwards.
     */
    @Override
    public JPanel getRequestSetupPanel(Application application, RequestUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
        this.application = application;
        JPanel panel = new JPanel(new SpringLayout());
        // Wrong or null params fall into this branch, because instanceof is false for null.
        if (!(params instanceof NorfolkPlanRequestUISetupParams)) {
            dialog.getOkButton().setEnabled(false);
            return panel;
        }
        NorfolkPlanRequestUISetupParams sparams = (NorfolkPlanRequestUISetupParams) params;
        okButton = dialog.getOkButton();
        // Starts the request name out empty until getRequestGenerateParams reads the text field.
        genParams.setRequestName("");


        // Segment widths handed to the renderer of each plain ElementItem combo; Department and
        // Function use {35, 240} instead.
        int widths[] = {0, 280};

        // The text field is used to enter the request/element name.
        description = new LimitedTextField(0);
        description.setMaxChars(250);

        panel.add(ComponentFactory.createFixedSizeLabel("Request Name", 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(400, 22, description)));

        // The option list is copied into a new Vector before "<Select>" is inserted, so the setup
        // params' own item list is not modified.
        Vector<ElementItem> departments = new Vector<ElementItem>(sparams.getDepartments().getElementItems());
        // One throwaway Element with max length 0 backs every "<Select>" item below; it only marks
        // the placeholder row.
        Element selectElement = new Element("");
        selectElement.setMaxLength(0);
        ElementItem selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        // Index 0 is the "<Select>" row, and setComponentStates treats index 0 as "nothing
        // chosen".
        departments.add(0, selectItem);

        // Department items are wrapped in ElementItemComboDisplay, so reading the selection back
        // needs an unwrap (see getRequestGenerateParams).
        departmentComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, new Vector<ElementItemComboDisplay>(ElementItemComboDisplay.wrap(application, departments)));
        departmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, new int[]{35, 240}, departmentComboBox));
        departmentComboBox.setSelectedIndex(0);
        departmentComboBox.setMaximumRowCount(20);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Department"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(departmentComboBox));


        // Tree-based picker for divisions; the third argument and level limit 3 are passed
        // straight to DepartmentSelector, whose rules decide which nodes can be picked.
        divisions = new DepartmentSelector(application, sparams.getDivisions(), true);
        ComponentFactory.createFixedSizeComponent(280, 24, divisions.getDepartmentTreeCombo());
        divisions.getDepartmentTreeCombo().setWidePopup(true);
        divisions.getDepartmentTreeCombo().setPopupWidth(500);
        divisions.setAllowedLevelNo(3);
        panel.add(ComponentFactory.createFixedSizeLabel("Division", 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(divisions.getDepartmentTreeCombo()));

        // An empty tree and a node with id -1 form the "<Select>" row for the Function combo,
        // which lists tree nodes rather than element items.
        Tree tree = new Tree("");
        TreeNode selectNode = new TreeNode(tree, -1);
        selectNode.setNodeDescription("<Select>");

        Vector<TreeNodeContainer> functions = new Vector<TreeNodeContainer>(sparams.getFunctions());
        // Placed at index 0 so that the index-0 check in setComponentStates applies to Function
        // too.
        functions.add(0, new TreeNodeContainer(selectNode));
        functionComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, new Vector<TreeNodeComboDisplay>(TreeNodeComboDisplay.wrapTreeNodeContainers(application, functions, new int[]{35, 240}, null)));
        functionComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, new int[]{35, 240}, functionComboBox));
        // Unlike the other list combos, no setSelectedIndex(0) call follows here, so the starting
        // selection is whatever the combo holds after construction.
        functionComboBox.setMaximumRowCount(20);

        panel.add(ComponentFactory.createFixedSizeLabel("Function", 120, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(functionComboBox));

        // From here on each list combo holds ElementItem objects directly, without a display
        // wrapper, so getRequestGenerateParams can cast the selection straight to ElementItem.
        Vector<ElementItem> years = new Vector<ElementItem>(sparams.getYears().getElementItems());
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        years.add(0, selectItem);

        yearComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, years);
        MultiSegmentComboBoxRenderer yearComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, yearComboBox);
        yearComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        yearComboBox.setRenderer(yearComboBoxRenderer);
        yearComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year Request Initiated"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(yearComboBox));


        Vector<ElementItem> newExisting = new Vector<ElementItem>(sparams.getNewExisting().getElementItems());
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        newExisting.add(0, selectItem);

        newExistingComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, newExisting);
        MultiSegmentComboBoxRenderer newExistingComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, newExistingComboBox);
        newExistingComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        newExistingComboBox.setRenderer(newExistingComboBoxRenderer);
        newExistingComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("New or Existing Program"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(newExistingComboBox));

        // The start date is read in getRequestGenerateParams but takes no part in enabling OK.
        startDate = new DatePicker(application);
        ComponentFactory.createFixedSizeComponent(150, 22, startDate);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Start Date"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(startDate));


        Vector<ElementItem> endDate = new Vector<ElementItem>(sparams.getEndDates().getElementItems());
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        endDate.add(0, selectItem);

        endDateComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, endDate);
        MultiSegmentComboBoxRenderer endDateComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, endDateComboBox);
        endDateComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        endDateComboBox.setRenderer(endDateComboBoxRenderer);
        endDateComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("End Date"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(endDateComboBox));

        Vector<ElementItem> requestType = new Vector<ElementItem>(sparams.getRequestTypes().getElementItems());
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        requestType.add(0, selectItem);

        requestTypeComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, requestType);
        MultiSegmentComboBoxRenderer requestTypeComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, requestTypeComboBox);
        requestTypeComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        requestTypeComboBox.setRenderer(requestTypeComboBoxRenderer);
        requestTypeComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Request Type"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(requestTypeComboBox));


        Vector<ElementItem> requestNeed = new Vector<ElementItem>(sparams.getRequestNeeds().getElementItems());
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        requestNeed.add(0, selectItem);

        requestNeedComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, requestNeed);
        MultiSegmentComboBoxRenderer requestNeedComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, requestNeedComboBox);
        requestNeedComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        requestNeedComboBox.setRenderer(requestNeedComboBoxRenderer);
        requestNeedComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Request Need"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(requestNeedComboBox));


        Vector<ElementItem> stratTheme = new Vector<ElementItem>(sparams.getStrategicThemes().getElementItems());
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        stratTheme.add(0, selectItem);

        strategicThemeComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, stratTheme);
        MultiSegmentComboBoxRenderer strategicThemeComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, strategicThemeComboBox);
        strategicThemeComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        strategicThemeComboBox.setRenderer(strategicThemeComboBoxRenderer);
        strategicThemeComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Strategic Theme"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(strategicThemeComboBox));


        Vector<ElementItem> stratIssue = new Vector<ElementItem>(sparams.getStrategicIssues().getElementItems());
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        stratIssue.add(0, selectItem);

        strategicIssueComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, stratIssue);
        MultiSegmentComboBoxRenderer strategicIssueComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, strategicIssueComboBox);
        strategicIssueComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        strategicIssueComboBox.setRenderer(strategicIssueComboBoxRenderer);
        strategicIssueComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Strategic Direction"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(strategicIssueComboBox));

        // Second tree-based picker, set up the same way as Division but fed from the strategic
        // goals tree.
        strategicGoal = new DepartmentSelector(application, sparams.getStrategicGoals(), true);
        ComponentFactory.createFixedSizeComponent(280, 24, strategicGoal.getDepartmentTreeCombo());
        strategicGoal.getDepartmentTreeCombo().setWidePopup(true);
        strategicGoal.getDepartmentTreeCombo().setPopupWidth(500);
        strategicGoal.setAllowedLevelNo(3);
        panel.add(ComponentFactory.createFixedSizeLabel("Strategic Goal", 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(strategicGoal.getDepartmentTreeCombo()));


        Vector<ElementItem> businessPlan = new Vector<ElementItem>(sparams.getIncludedBusinessPlan().getElementItems());
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        businessPlan.add(0, selectItem);

        businessPlanComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, businessPlan);
        MultiSegmentComboBoxRenderer businessPlanComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, businessPlanComboBox);
        businessPlanComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        businessPlanComboBox.setRenderer(businessPlanComboBoxRenderer);
        businessPlanComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Included in Business Plan"), 140, 22, JLabel.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(businessPlanComboBox));


        // Row count comes from the component count, so each row must add exactly one label and one
        // control: 28 components give 14 rows.
        SpringUtilities.makeCompactGrid(panel, panel.getComponentCount() / 2, 2,    //rows, cols
                2, 2,        //initX, initY
                2, 2);       //xPad, yPad

        // This list only determines which controls are validated; the order does not matter,
        // because setComponentStates stops at the first failure.
        allCombos.add(departmentComboBox);
        allCombos.add(divisions.getDepartmentTreeCombo());
        allCombos.add(functionComboBox);
        allCombos.add(yearComboBox);
        allCombos.add(newExistingComboBox);
        allCombos.add(endDateComboBox);
        allCombos.add(requestTypeComboBox);
        allCombos.add(requestNeedComboBox);
        allCombos.add(strategicThemeComboBox);
        allCombos.add(strategicIssueComboBox);
        allCombos.add(businessPlanComboBox);
        allCombos.add(strategicGoal.getDepartmentTreeCombo());

        // One listener serves both the text document and all combos, so every kind of edit goes
        // through the same validation.
        StateListener list = new StateListener();
        description.getDocument().addDocumentListener(list);
        for (JComboBox combo : allCombos) {
            combo.addActionListener(list);
        }

        // Sets the starting OK state; with an empty name at this point, OK starts disabled.
        setComponentStates();
        return panel;
    }

    /**
     * Copies the current form state into genParams and marks it initialized. The setup panel must
     * have been built from Norfolk params first, since every field read here is assigned only on
     * that path. Department and Function selections are display wrappers and are unwrapped; the
     * other list combos hold ElementItems; the tree pickers report their own selection.
     */
    @Override
    public RequestGenParams getRequestGenerateParams() {
        // Trimmed, so "  Roof repair " is stored as "Roof repair".
        genParams.setRequestName(description.getText().trim());
        genParams.setDepartment(((ElementItemComboDisplay) departmentComboBox.getSelectedItem()).getElementItem());
        genParams.setDivision(divisions.getSelectedItem());
        genParams.setFunction(((TreeNodeComboDisplay) functionComboBox.getSelectedItem()).getTreeNode());
        genParams.setYear((ElementItem) yearComboBox.getSelectedItem());
        genParams.setNewExisting((ElementItem) newExistingComboBox.getSelectedItem());
        genParams.setEndDate((ElementItem) endDateComboBox.getSelectedItem());
        genParams.setStartDate(startDate.getDate());
        genParams.setRequestType((ElementItem) requestTypeComboBox.getSelectedItem());
        genParams.setRequestNeed((ElementItem) requestNeedComboBox.getSelectedItem());
        genParams.setStrategicTheme((ElementItem) strategicThemeComboBox.getSelectedItem());
        genParams.setStrategicIssue((ElementItem) strategicIssueComboBox.getSelectedItem());
        genParams.setIncludedBusinessPlan((ElementItem) businessPlanComboBox.getSelectedItem());
        genParams.setStrategicGoal(strategicGoal.getSelectedItem());

        genParams.setInitialized(true);
        return genParams;
    }


    /**
     * Recomputes whether OK may be pressed: it turns OK on first, then turns it off at the first
     * combo that is empty, has no selection, or still shows index 0, and returns at once. Only
     * when every combo passes does the name check run. Example: all combos chosen but the name "
     * " trims to length 0, so OK ends disabled.
     */
    private void setComponentStates() {
        okButton.setEnabled(true);
        for (JComboBox combo : allCombos) {
            if (combo.getItemCount() == 0) {
                okButton.setEnabled(false);
                return;
            }
            if (combo.getSelectedItem() == null) {
                okButton.setEnabled(false);
                return;
            }
            if (combo.getSelectedIndex() == 0) {
                okButton.setEnabled(false);
                return;
            }
        }

        if (description.getText().trim().length() == 0) {
            okButton.setEnabled(false);
        }
    }

    /**
     * Forwards every text and combo change to setComponentStates; it keeps no state of its own.
     */
    private class StateListener implements ActionListener, DocumentListener {
        @Override
        public void removeUpdate(DocumentEvent e) {
            setComponentStates();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            setComponentStates();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            //Plain text components don't fire these events.
            setComponentStates();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setComponentStates();
        }
    }

    /**
     * This add-in supplies no setup parameters this way; callers get null.
     */
    @Override
    public RequestUISetupParams getRequestSetupParameters(Application application, RequestUISetupParams params) {
        return null;
    }

    /**
     * No element item is produced here; callers get null.
     */
    @Override
    public ElementItem getRequestElementItem(Application application, RequestGenParams params) {
        return null;
    }
}
