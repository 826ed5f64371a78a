/*
 * Builds the client-side dialog panel for creating a request and turns the user's choices into
 * ULethRequestGenParams. getRequestSetupPanel takes the organization tree and years from
 * ULethRequestUISetupParams and lays out organization, year and description inputs in a 3-by-2
 * grid. It also keeps the dialog's OK button. A shared listener re-runs setComponentStates after
 * every input change, so OK is enabled only when a unit, a year and a non-blank description are
 * present. getRequestGenerateParams then copies those values into the one genParams instance held
 * by this object.
 */
package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ULethRequestUI implements AddInPlanRequestUI{
    /**
     * One instance is reused for every panel built by this object; its description is reset to ""
     * at each setup.
     */
    private ULethRequestGenParams genParams = new ULethRequestGenParams();

    private LimitedTextField description;
    private DepartmentSelector unitSelector;
    private JComboBox years;

    private JButton okButton;
    private Application application;

    public ULethRequestUI() {
    }

    public JPanel getRequestSetupPanel(Application application, RequestUISetupParams setupParams, Element capitalPlansElement, Mapping mapping, final StdDialog dialog) {
        this.application = application;
        JPanel mainPanel = new JPanel(new SpringLayout());
        // Any other setup type leaves the dialog with an empty panel and a disabled OK button.
        if(!(setupParams instanceof ULethRequestUISetupParams)){
            dialog.getOkButton().setEnabled(false);
            return mainPanel;
        }
        ULethRequestUISetupParams sParams = (ULethRequestUISetupParams)setupParams;

        // Held so setComponentStates can enable and disable it as inputs change.
        okButton = dialog.getOkButton();

        genParams.setDescription("");
        if(!genParams.isInitialized()){
            genParams.setInitialized(true);
        }

        unitSelector = new DepartmentSelector(application, sParams.getOrganizationTree(), true);
        unitSelector.setAllowedLevelNo(2);

        mainPanel.add(ComponentFactory.createFixedSizeLabel("Organization", 100, 22, SwingConstants.RIGHT, false));
        mainPanel.add(ComponentFactory.createLeftBox(unitSelector.getDepartmentTreeCombo()));


        // Copying into a new Vector lets the "<-->" entry be removed without altering the list
        // held by the setup parameters.
        Vector yearsV = new Vector(sParams.getYears());
        yearsV.remove(new Year("<-->"));
        years = ComponentFactory.createFixedSizeComboBox(70, 24, yearsV);
        // The current year is preselected only when it is present in the list; otherwise the combo
        // keeps its default selection.
        if(Year.getCurrentYear(yearsV) != null){
            years.setSelectedItem(Year.getCurrentYear(yearsV));
        }
        mainPanel.add(ComponentFactory.createFixedSizeLabel("Year", 100, 24, SwingConstants.RIGHT, false));
        mainPanel.add(ComponentFactory.createLeftBox(years));

        description = new LimitedTextField(0);
        description.setMaxChars(250);
        mainPanel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 22, SwingConstants.RIGHT, false));
        mainPanel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));

        // Three rows of two cells match the three label/field pairs added above, in that order.
        SpringUtilities.makeCompactGrid(mainPanel, 3, 2, 2, 2, 2, 2); //rows, cols, initX, initY, xPad, yPad
        // One listener serves the unit combo, the year combo and the description document, so any
        // change recomputes the button states.
        StateListener list = new StateListener();

        unitSelector.getDepartmentTreeCombo().addActionListener(list);
        description.getDocument().addDocumentListener(list);
        years.addActionListener(list);

        // Run once so the initial state is right before any event fires.
        setComponentStates();

        return mainPanel;
    }

    /**
     * Depends on getRequestSetupPanel having built the fields, which happens only for
     * ULethRequestUISetupParams. It is reached through OK, which setComponentStates enables only
     * when a unit is selected and the description is not blank.
     */
    public com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams getRequestGenerateParams() {
        String desc = description.getText().trim();
        unitSelector.getSelectedItem();
        Year year = (Year)years.getSelectedItem();

        genParams.setDescription(desc);
        genParams.setOrganization(unitSelector.getSelectedItem().getTreeNode());
        genParams.setYear(year);

        return genParams;
    }

    /**
     * Starts with everything enabled, then each failing condition disables OK. For example, a tree
     * with rows, two years, a selected unit but a blank description leaves both combos enabled and
     * OK disabled.
     */
    private void setComponentStates(){
        okButton.setEnabled(true);
        years.setEnabled(true);
        unitSelector.getDepartmentTreeCombo().setEnabled(true);

        if(unitSelector.getTreeDiagram().getRowCount() == 0){
            unitSelector.getDepartmentTreeCombo().setEnabled(false);
            okButton.setEnabled(false);
        }

        if(years.getItemCount() == 0){
            years.setEnabled(false);
            okButton.setEnabled(false);
        }

        if(description.getText().trim().length() == 0 || unitSelector.getSelectedItem() == null){
            okButton.setEnabled(false);
        }
    }

    /**
     * Every insert, remove, attribute change or combo action runs the same state check.
     */
    private class StateListener implements ActionListener, DocumentListener{
        public void removeUpdate(DocumentEvent e) {setComponentStates();}
        public void insertUpdate(DocumentEvent e) {setComponentStates();}
        public void changedUpdate(DocumentEvent e) {setComponentStates();}
        public void actionPerformed(ActionEvent e) {setComponentStates();}
    }

    /**
     * The client side supplies no setup parameters or request item here and returns null for both.
     */
    public RequestUISetupParams getRequestSetupParameters(Application application, RequestUISetupParams currentParameters) {
        return null;
    }

    public ElementItem getRequestElementItem(Application application, RequestGenParams reqGenParams) {
        return null;
    }
}
