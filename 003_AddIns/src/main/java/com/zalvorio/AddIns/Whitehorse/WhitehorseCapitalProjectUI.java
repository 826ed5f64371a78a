package com.zalvorio.AddIns.Whitehorse;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The capital project AddIn User Interface.
 */
public class WhitehorseCapitalProjectUI implements AddInCapitalProjectUI
{

    /**
     * Static, so one instance is shared by every WhitehorseCapitalProjectUI and keeps its values
     * and initialized flag between dialogs for the life of the class.
     */
    private static WhitehorseCapitalProjectGenParams genParams = new WhitehorseCapitalProjectGenParams();
    private Application application;
    private LimitedTextField description;
    private SearchableComboBox departmentComboBox;
    private SearchableComboBox yearComboBox;
    private SearchableComboBox tcaComboBox;
    private JButton okButton;

    /**
     * Builds the project setup panel.
     * @param application The client application,
     * @param params The client parameters,
     * @param projectElement The element.
     * @param mapping The map,
     * @param dialog The StdDialog.
     * @return JPanel The panel.
     */
    @Override
    public JPanel getProjectSetupPanel(
            Application application,
            CapitalProjectUISetupParams params,
            Element projectElement,
            Mapping mapping,
            StdDialog dialog)
    {
        this.application = application;

        JPanel panel = new JPanel(new SpringLayout());

        //Check for the correct parameter type.
        if (!(params instanceof WhitehorseCapitalProjectUISetupParams))
        {
            // A setup params object of any other type leaves an empty panel with OK disabled, so
            // the dialog cannot be confirmed.
            dialog.getOkButton().setEnabled(false);
            return panel;
        }

        WhitehorseCapitalProjectUISetupParams sparams = (WhitehorseCapitalProjectUISetupParams) params;

        // Kept so that setComponentStates can enable or disable OK as the fields change.
        okButton = dialog.getOkButton();

        //Set the element to generate from.
        genParams.setProjectElement(new Element(projectElement.getElementId()));
        // The name is cleared on every open, but department, year and tca stay from the previous
        // use because genParams is static.
        genParams.setProjectName("");

        //Initialization with parameters.
        if (!genParams.isInitialized())
        {
            // Each default is the first item of its element, and is set only if that element has
            // items; an empty element leaves the previous value in place.
            if (sparams.getDepartment().getElementItems().size() > 0)
            {
                genParams.setDepartment(sparams.getDepartment().getElementItems().get(0));
            }
            if (sparams.getYear().getElementItems().size() > 0)
            {
                genParams.setYear(sparams.getYear().getElementItems().get(0));
            }
            if (sparams.getTca().getElementItems().size() > 0)
            {
                genParams.setTca(sparams.getTca().getElementItems().get(0));
            }

            // After the first call the defaults above are never reapplied, even if later setup
            // params hold different items.
            genParams.setInitialized(true);
        }

        int[] widths = new int[]
        {
            0, 280
        };

        //Department
        Vector<ElementItem> departments = new Vector<ElementItem>(sparams.getDepartment().getElementItems());

        //Adding a select placeholder element
        Element selectElement = new Element("");
        // The placeholder element is shared by all three "<Select>" items below, and each item
        // gets its own ElementItem.
        selectElement.setMaxLength(0);
        ElementItem selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        // The placeholder goes at index 0, so a list with N real items ends up with N+1 entries
        // and is never empty.
        departments.add(0, selectItem);

        // Only the department list is wrapped in ElementItemComboDisplay, so
        // getProjectGenerateParams has to unwrap its selection; year and tca hold raw
        // ElementItems.
        departmentComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, new Vector(ElementItemComboDisplay.wrap(application, departments)));

        departmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, new int[]
        {
            15, 240
        }, departmentComboBox));
        // Starts on "<Select>", and setComponentStates does not accept that as a selection
        // because the index is 0.
        departmentComboBox.setSelectedIndex(0);
        departmentComboBox.setMaximumRowCount(20);

        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Department"), 140, 22, 4, false));

        panel.add(ComponentFactory.createLeftBox(departmentComboBox));

        //Year
        Vector<ElementItem> years = new Vector<ElementItem>(sparams.getYear().getElementItems());

        //Adding a select placeholder element
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        years.add(0, selectItem);
        yearComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, years);

        MultiSegmentComboBoxRenderer yearComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, yearComboBox);
        // Year and tca use the two-segment widths {0, 280} plus image 103, while department uses
        // {15, 240} with no image.
        yearComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        yearComboBox.setRenderer(yearComboBoxRenderer);
        yearComboBox.setSelectedIndex(0);

        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year"), 140, 22, 4, false));
        panel.add(ComponentFactory.createLeftBox(yearComboBox));

        //TCA Related
        Vector<ElementItem> tcas = new Vector<ElementItem>(sparams.getTca().getElementItems());

        //Adding a select placeholder element.
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        tcas.add(0, selectItem);
        tcaComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, tcas);
        MultiSegmentComboBoxRenderer tcaComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, tcaComboBox);
        tcaComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        tcaComboBox.setRenderer(tcaComboBoxRenderer);
        tcaComboBox.setSelectedIndex(0);

        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("TCA Related?"), 140, 22, 4, false));
        panel.add(ComponentFactory.createLeftBox(tcaComboBox));

        //Name (description).
        description = new LimitedTextField(0);
        // The description holds at most 250 characters and becomes the project name in
        // getProjectGenerateParams.
        description.setMaxChars(250);

        panel.add(ComponentFactory.createFixedSizeLabel("Project Name", 140, 22, 4, false));
        panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(400, 22, description)));

        // Every row adds one label and one field, so the component count divided by 2 gives the
        // row count; four rows give an 8-component grid of 4 x 2.
        SpringUtilities.makeCompactGrid(panel, panel.getComponentCount() / 2, 2, 2, 2, 2, 2);
        StateListener list = new StateListener();

        departmentComboBox.addActionListener(list);
        yearComboBox.addActionListener(list);
        tcaComboBox.addActionListener(list);
        // Listeners are added only after every field is built and selected, so the setup itself
        // never calls setComponentStates early.
        description.getDocument().addDocumentListener(list);

        // Runs once so OK starts disabled, because the description is empty at this point.
        setComponentStates();

        return panel;
    }

    /**
     * Return the project generation parameters.
     * @return CapitalProjectGenParams the parameters.
     */
    @Override
    public CapitalProjectGenParams getProjectGenerateParams()
    {
        // Trimmed here, to match the emptiness check in setComponentStates.
        genParams.setProjectName(description.getText().trim());
        // OK stays disabled while "<Select>" is chosen, so these lines store real items.
        genParams.setDepartment(((ElementItemComboDisplay) departmentComboBox.getSelectedItem()).getElementItem());
        genParams.setYear((ElementItem) yearComboBox.getSelectedItem());
        genParams.setTca((ElementItem) tcaComboBox.getSelectedItem());

        return genParams;
    }

    /**
     * Private method to set the state of components.
     */
    private void setComponentStates()
    {
        // OK starts enabled and each failed check below turns it off; no check turns it back on,
        // so the order of the checks does not matter.
        okButton.setEnabled(true);

        // A name of only whitespace counts as empty.
        if (description.getText().trim().length() == 0)
        {
            okButton.setEnabled(false);
        }
        // Thanks to the "<Select>" entry the count is never 0 once the panel is built, so a
        // selected index of 0 ("<Select>") or below turns OK off.
        if (departmentComboBox.getItemCount() == 0 || departmentComboBox.getSelectedIndex() <= 0)
        {
            okButton.setEnabled(false);
        }

        if (yearComboBox.getItemCount() == 0 || yearComboBox.getSelectedIndex() <= 0)
        {
            okButton.setEnabled(false);
        }

        if (tcaComboBox.getItemCount() == 0 || tcaComboBox.getSelectedIndex() <= 0)
        {
            okButton.setEnabled(false);
        }

        // Disabling is one-way; nothing in this class enables a combo box again.
        if (departmentComboBox.getItemCount() == 0)
        {
            departmentComboBox.setEnabled(false);
        }

        if (yearComboBox.getItemCount() == 0)
        {
            yearComboBox.setEnabled(false);
        }

        if (tcaComboBox.getItemCount() == 0)
        {
            tcaComboBox.setEnabled(false);
        }
    }//End setComponentStates()

    /**
     * This method listens to action and document events and causes an update of the dialog state.
     */
    private class StateListener implements ActionListener, DocumentListener
    {

        /**
         * Listener
         * @param e The event.
         */
        @Override
        public void removeUpdate(DocumentEvent e)
        {
            setComponentStates();
        }

        /**
         * Listener
         * @param e The event.
         */
        @Override
        public void insertUpdate(DocumentEvent e)
        {
            setComponentStates();
        }

        /**
         * Listener
         * @param e The event.
         */
        @Override
        public void changedUpdate(DocumentEvent e)
        {
            setComponentStates();
        }

        /**
         * Listener
         * @param e The event.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            setComponentStates();
        }
    }//End Class StateListener

    /**
     * 
     * @param application The application.
     * @param params The parameters.
     * @return null, not implemented.
     */
    @Override
    public CapitalProjectUISetupParams getProjectSetupParameters(
            Application application,
            CapitalProjectUISetupParams params)
    {
        //Method not implemented.
        return null;
    }//Public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params)

    /**
     * 
     * @param application The client application.
     * @param params The parameters,
     * @return null, not implemented.
     */
    @Override
    public ElementItem getProjectElementItem(
            Application application,
            CapitalProjectGenParams params)
    {
        //Method not implemented.
        return null;
    }//Public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params)
}
