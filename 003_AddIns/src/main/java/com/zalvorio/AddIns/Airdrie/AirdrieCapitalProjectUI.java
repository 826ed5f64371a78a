/*
 * Builds the client dialog panel for a new capital project and turns its entries into generation
 * parameters for the server. getProjectSetupPanel lays out three lists with a leading "<Select>"
 * entry and two text fields. A shared listener re-runs setComponentStates on every change, so OK
 * stays disabled until each field has a real value. getProjectGenerateParams then copies the
 * entries into the static parameter object. The setup panel must be built first, because the
 * fields are created there.
 */
package com.zalvorio.AddIns.Airdrie;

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

public class AirdrieCapitalProjectUI implements AddInCapitalProjectUI {

    /**
     * Static, so it is shared by every instance; the initialized flag and default choices carry
     * over from one dialog to the next.
     */
    private static AirdrieCapitalProjectGenParams genParams = new AirdrieCapitalProjectGenParams();

    private Application application;

    private LimitedTextField description;
    private LimitedTextField contactPerson;
    private SearchableComboBox departmentComboBox;
    private SearchableComboBox projectStatusComboBox;
    private SearchableComboBox projectPurposeComboBox;
    private JButton okButton;

    public AirdrieCapitalProjectUI() {
    }

    /**
     * Stores the dialog's OK button for later enabling and returns a two-column grid of labels and
     * inputs.
     */
    public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
        this.application = application;

        JPanel panel = new JPanel(new SpringLayout());
        // For any other params type, including null, it returns an empty panel with OK disabled,
        // so nothing can be generated.
        if (!(params instanceof AirdrieCapitalProjectUISetupParams)) {
            dialog.getOkButton().setEnabled(false);
            return panel;
        }

        AirdrieCapitalProjectUISetupParams sparams = (AirdrieCapitalProjectUISetupParams)params;
        okButton = dialog.getOkButton();

        genParams.setProjectElement(new Element(projectElement.getElementId()));
        // Name is cleared on every open, while department and status keep earlier values.
        genParams.setProjectName("");

        // Runs only on first use: it takes the first department and status items as defaults when
        // the lists are not empty. Purpose gets no default.
        if (!genParams.isInitialized()) {
            if (sparams.getDepartment().getElementItems().size() > 0)
                genParams.setDepartment(sparams.getDepartment().getElementItems().get(0));
            if (sparams.getProjectStatus().getElementItems().size() > 0)
                genParams.setProjectStatus(sparams.getProjectStatus().getElementItems().get(0));
            genParams.setInitialized(true);
        }

        // Column widths for the renderer: the first segment is 0 and the second is 200.
        int[] widths = new int[2]; widths[0] = 0; widths[1] = 200;

        Vector<ElementItem> departments = new Vector<ElementItem>(sparams.getDepartment().getElementItems());
        // A blank-coded "<Select>" entry is placed at index 0 and selected. setComponentStates
        // treats index 0 as no choice.
        ElementItem selectItem = new ElementItem(sparams.getDepartment(), "   ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        departments.add(0, selectItem);
        departmentComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, departments);
        departmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, departmentComboBox));
        departmentComboBox.setSelectedIndex(0);

        panel.add(ComponentFactory.createFixedSizeLabel("Department", 140, 22, SwingConstants.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(departmentComboBox));

        contactPerson = new LimitedTextField(0);
        contactPerson.setMaxChars(250);

        panel.add(ComponentFactory.createFixedSizeLabel("Contact Person", 140, 22, SwingConstants.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(250, 22, contactPerson)));

        Vector<ElementItem> managers = new Vector<ElementItem>(sparams.getProjectStatus().getElementItems());
        selectItem = new ElementItem(sparams.getProjectStatus(), "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        managers.add(0, selectItem);
        projectStatusComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, managers);
        projectStatusComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, projectStatusComboBox));
        projectStatusComboBox.setSelectedIndex(0);

        panel.add(ComponentFactory.createFixedSizeLabel("Status of Project", 140, 22, SwingConstants.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(projectStatusComboBox));

        Vector<ElementItem> projectPurposes = new Vector<ElementItem>(sparams.getProjectPurpose().getElementItems());
        selectItem = new ElementItem(sparams.getProjectPurpose(), "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        projectPurposes.add(0, selectItem);
        projectPurposeComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, projectPurposes);
        projectPurposeComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, projectPurposeComboBox));
        projectPurposeComboBox.setSelectedIndex(0);


        panel.add(ComponentFactory.createFixedSizeLabel("Purpose of Project", 140, 22, SwingConstants.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(projectPurposeComboBox));


        description = new LimitedTextField(0);
        description.setMaxChars(250);

        panel.add(ComponentFactory.createFixedSizeLabel("Description", 140, 22, SwingConstants.RIGHT, false));
        panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));

        // Five rows and two columns match the five label and field pairs added above; adding a
        // field means changing the row count.
        SpringUtilities.makeCompactGrid(panel, 5, 2, 2, 2, 2, 2);

        StateListener list = new StateListener();
        departmentComboBox.addActionListener(list);
        projectStatusComboBox.addActionListener(list);
        projectPurposeComboBox.addActionListener(list);
        contactPerson.getDocument().addDocumentListener(list);
        description.getDocument().addDocumentListener(list);

        // Sets the starting state; since both text fields start empty, OK begins disabled.
        setComponentStates();

        return panel;
    }

    /**
     * A single listener for list selections and text edits, each of which re-checks whether OK may
     * be enabled.
     */
    private class StateListener implements ActionListener, DocumentListener {
        public StateListener() {
        }

        public void removeUpdate(DocumentEvent evt) {setComponentStates();}

        public void insertUpdate(DocumentEvent evt) {setComponentStates();}

        public void changedUpdate(DocumentEvent evt) {setComponentStates();}

        public void actionPerformed(ActionEvent evt) {setComponentStates();}
    }


    /**
     * Text is trimmed and the selected list items are copied as they are. The same static object
     * is returned every time, so later calls overwrite what earlier callers hold.
     */
    public CapitalProjectGenParams getProjectGenerateParams() {
        String name = description.getText().trim();
        genParams.setProjectName(name);
        genParams.setContactPerson(contactPerson.getText().trim());
        genParams.setDepartment((ElementItem)departmentComboBox.getSelectedItem());
        genParams.setProjectStatus((ElementItem)projectStatusComboBox.getSelectedItem());
        genParams.setProjectPurpose((ElementItem)projectPurposeComboBox.getSelectedItem());
        return genParams;
    }

    /**
     * OK ends enabled only if no check below disables it. Both texts must be non-blank, and each
     * list must be non-empty with a selection other than index 0. For example, if description is
     * "Road" but contact person is blank, OK stays disabled.
     */
    private void setComponentStates() {
        okButton.setEnabled(true);
        if (description.getText().trim().length() == 0) okButton.setEnabled(false);
        if (contactPerson.getText().trim().length() == 0) okButton.setEnabled(false);

        if (departmentComboBox.getVector().size() == 0 ||
            departmentComboBox.getSelectedItem() == null ||
            departmentComboBox.getSelectedIndex() == 0) okButton.setEnabled(false);

        if (projectStatusComboBox.getVector().size() == 0 ||
            projectStatusComboBox.getSelectedItem() == null ||
            projectStatusComboBox.getSelectedIndex() == 0) okButton.setEnabled(false);

        if (projectPurposeComboBox.getVector().size() == 0 ||
            projectPurposeComboBox.getSelectedItem() == null ||
            projectPurposeComboBox.getSelectedIndex() == 0) okButton.setEnabled(false);
    }

    /**
     * Returns null; this class supplies only the panel and the gathered parameters.
     */
    @Override
    public CapitalProjectUISetupParams getProjectSetupParameters(
            Application application,
            CapitalProjectUISetupParams params) {
        return null;
    }

    @Override
    public ElementItem getProjectElementItem(Application application,
            CapitalProjectGenParams params) {
        return null;
    }
}
