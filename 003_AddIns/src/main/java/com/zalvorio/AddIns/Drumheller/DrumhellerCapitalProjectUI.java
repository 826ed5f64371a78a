/*
 * Builds the client-side project setup panel: a division tree combo, department and
 * year-of-initiation combos each led by a "<Select>" entry, and a description field. It then
 * gathers the choices into a DrumhellerCapitalProjectGenParams for the server.
 * getProjectSetupPanel must run before getProjectGenerateParams or any state check, because it
 * creates the components and captures the dialog's OK button. One StateListener rechecks every
 * input on each change and enables OK only when all four inputs hold real choices. The gen params
 * object is static, so all instances share it and it persists between dialogs.
 */
package com.zalvorio.AddIns.Drumheller;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DrumhellerCapitalProjectUI implements AddInCapitalProjectUI {
    /**
     * Static: every UI instance fills and returns this one object, so a later dialog overwrites
     * the values from an earlier one.
     */
    private static DrumhellerCapitalProjectGenParams genParams = new DrumhellerCapitalProjectGenParams();

    private Application application;
    private LimitedTextField description;
    private DepartmentSelector divisionSelector;
    private SearchableComboBox departmentComboBox;
    private SearchableComboBox initYearComboBox;
    
    private JButton okButton;
    

    public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
        this.application = application;
                  
        JPanel panel = new JPanel(new SpringLayout());
        
        // For null or another add-in's params, the panel is returned empty with OK disabled,
        // before any component field or listener is set up.
        if ( ! (params instanceof DrumhellerCapitalProjectUISetupParams)) {
            dialog.getOkButton().setEnabled(false);
            return panel;
        }
        DrumhellerCapitalProjectUISetupParams sparams = (DrumhellerCapitalProjectUISetupParams) params;
        okButton = dialog.getOkButton();
        
        // Store proposed element Id as we don't want to be adding a construct into the element until we know we want to
        genParams.setProjectElement(new Element(projectElement.getElementId()));
        // Initialize the model
        genParams.setProjectName("");
        
        // Defaults the department and year to the first loaded item only on the first dialog.
        // Later dialogs keep whatever the static object last held.
        if ( ! genParams.isInitialized()) {
            if (sparams.getDepartment().getElementItems().size() > 0) {
                genParams.setDepartment( sparams.getDepartment().getElementItems().get(0));
            }
            if (sparams.getInitYear().getElementItems().size() > 0) {
                genParams.setInitYear( sparams.getInitYear().getElementItems().get(0));
            }
            genParams.setInitialized(true);
        }
        ///// done the model setup

        divisionSelector = new DepartmentSelector(application, sparams.getTree());
        // Only level-1 nodes can be chosen, the same level the server requires.
        divisionSelector.setAllowedLevelNo(1);
        panel.add(ComponentFactory.createFixedSizeLabel("Division", 100, 22, SwingConstants.RIGHT, false));    
        panel.add(ComponentFactory.createLeftBox(divisionSelector.getDepartmentTreeCombo()));
        
        int widths[] = new int[2];
        // Two segment widths for the renderer: 40 px for the code and 200 px for the description.
        // The year combo later uses 0 for the first segment.
        widths[0] = 40; widths[1] = 200;
        Vector<ElementItem> departments = new Vector<ElementItem>(sparams.getDepartment().getElementItems());
        // A made-up item with a blank code is placed at index 0. setComponentStates treats index 0
        // as no choice, so OK stays disabled while it is selected.
        ElementItem selectItem = new ElementItem(sparams.getDepartment(), "    ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        departments.add(0, selectItem);
        departmentComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, departments);
        departmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, departmentComboBox));
        departmentComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel("Department", 100, 22, SwingConstants.RIGHT, false));    
        panel.add(ComponentFactory.createLeftBox(departmentComboBox));
        
        widths = new int[2];
        widths[0] = 0; widths[1] = 200;
        Vector<ElementItem> initYears = new Vector<ElementItem>(sparams.getInitYear().getElementItems());
        // The year's "<Select>" entry uses code "AA" instead of blanks and, like the department
        // entry, sits at index 0.
        selectItem = new ElementItem(sparams.getInitYear(), "AA");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        initYears.add(0, selectItem);
        initYearComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, initYears);
        initYearComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, initYearComboBox));
        initYearComboBox.setSelectedIndex(0);
        panel.add(ComponentFactory.createFixedSizeLabel("Year of Initiation", 100, 22, SwingConstants.RIGHT, false));    
        panel.add(ComponentFactory.createLeftBox(initYearComboBox));

        description = new LimitedTextField(0);
        description.setMaxChars(250);
        panel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 22, SwingConstants.RIGHT, false));    
        panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350,22, description)));
        
        // Lays the eight components out as 4 rows of label and field, with 2 px initial offsets
        // and 2 px padding.
        SpringUtilities.makeCompactGrid(panel, 4, 2, 2, 2, 2, 2);
 
        StateListener list = new StateListener();
        divisionSelector.getDepartmentTreeCombo().addActionListener(list);
        departmentComboBox.addActionListener(list);
        initYearComboBox.addActionListener(list);
        description.getDocument().addDocumentListener(list);

        // Sets the initial OK state. With an empty description and the "<Select>" entries chosen,
        // OK starts disabled.
        setComponentStates();

        return panel;
    }

    
    public CapitalProjectGenParams getProjectGenerateParams() {
        // The trim here matches the one in setComponentStates, so OK can only have been enabled
        // for non-blank text, and surrounding spaces never reach the project name.
        String name = description.getText().trim();
        TreeNodeContainer division = divisionSelector.getSelectedItem();

        genParams.setProjectName(name);
        genParams.setDivision(division);
        // setComponentStates disables OK while index 0 is chosen, so a selection submitted through
        // OK is a loaded item rather than the "<Select>" entry.
        genParams.setDepartment( (ElementItem) departmentComboBox.getSelectedItem());
        genParams.setInitYear( (ElementItem) initYearComboBox.getSelectedItem());
        return genParams;
    }

    
    /**
     * Sends combo actions and every kind of description edit to setComponentStates, so OK follows
     * each change.
     */
    private class StateListener implements ActionListener, DocumentListener {
        public void actionPerformed(ActionEvent e) {
            setComponentStates();
        }

        public void removeUpdate(DocumentEvent e) {
            setComponentStates();            
        }
        public void insertUpdate(DocumentEvent e) {
            setComponentStates();            
        }
        public void changedUpdate(DocumentEvent e) {
            setComponentStates();            
        }
    }

    /**
     * Enables OK first, then disables it on any failed check: an empty division tree (which also
     * disables the division combo), a blank description, no division, or an empty, unselected or
     * index-0 department or year. Each check can only turn OK off, so their order does not matter.
     */
    private void setComponentStates() {
        okButton.setEnabled(true);
        if (divisionSelector.getTreeDiagram().getRowCount() == 0) {
            divisionSelector.getDepartmentTreeCombo().setEnabled(false);
            okButton.setEnabled(false);
        }
        if (description.getText().trim().length() == 0 || divisionSelector.getSelectedItem() == null) {
            okButton.setEnabled(false);
        }
        if (departmentComboBox.getVector().size() == 0 || departmentComboBox.getSelectedItem() == null || departmentComboBox.getSelectedIndex() == 0) {
            okButton.setEnabled(false);
        }
        if (initYearComboBox.getVector().size() == 0 || initYearComboBox.getSelectedItem() == null || initYearComboBox.getSelectedIndex() == 0) {
            okButton.setEnabled(false);
        }
    }

    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
        // Not applicable for client-side AddIn
        return null;
    }

    public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) { 
        // Not applicable for client-side AddIn
        return null;
    }

}
