/*
 * Abstract toolbar panel offering a searchable project combo (request combo when the module is a
 * RequestModule) and an optional year combo, both registered with the administration wiring.
 * setupPanel builds the toolbar, project combo and search button; the year widgets are appended
 * after the superclass constructor returns, so the toolbar must exist by then. enter registers the
 * panel as a data-model listener once, reloads both combos and their states while wiring change
 * processing is switched off, then switches it back on. exit closes the search dialog and removes
 * the listener, so a later enter adds it again.
 */
package com.zalvorio.Client.Modules.Capital.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Toolbar panel used to select a capital project (or request) and, optionally, a year.
 */
public abstract class ProjectSelectorPanel extends AdministrationAbstractWiredPanel implements DataModelListener {

    private SearchableComboBox projectsComboBox;
    private ListSearcher projectsListSearcher;

    private SearchableComboBox yearsComboBox;

    private JToolBar toolBar;
    private MultiSegmentComboBoxRenderer projectsComboRenderer;
    /**
     * False only for a RequestModule; chooses the icon, label and search tooltip.
     */
    private boolean isCapitalModule;

    /**
     * Stops repeated enter calls from adding this panel as a listener more than once; exit resets
     * it.
     */
    private boolean addedDataModelListener = false;

    public ProjectSelectorPanel(Application application, AdministrationWiredDataModel wiring, Module module) {
        this(application, wiring, module, true);

    }

    public ProjectSelectorPanel(Application application, AdministrationWiredDataModel wiring, Module module, boolean includeYear) {
        super(application, wiring, module);

        // Appends to the toolbar built in setupPanel; without the year combo yearsComboBox stays
        // null.
        if (includeYear) createYearComboBox();
    }

    protected void setupPanel() {
        isCapitalModule = !(getModule() instanceof RequestModule);
        setLayout(new BorderLayout());

        // Starts empty; enter fills it with the project items.
        projectsComboBox = ComponentFactory.createFixedSizeComboBox(400, STD_COMPONENT_HEIGHT + 4, new Vector());
        // Placeholder segment widths, replaced in enter by widths worked out for the capital
        // projects element.
        int[] widths = {50, 100};
        projectsComboRenderer = new MultiSegmentComboBoxRenderer(getApplication(), widths, projectsComboBox);
        projectsComboRenderer.setImage(getApplication().getImage(isCapitalModule ? UIConstants.PROJECT_SMALL : UIConstants.REQUEST_SMALL));
        projectsComboBox.setRenderer(projectsComboRenderer);
        projectsComboBox.setMaximumRowCount(20);
        projectsComboBox.setWidePopup(true);
        projectsComboBox.setPopupWidth(550);

        projectsListSearcher = new ListSearcher(getApplication(), false);
        ComponentFactory.createFixedSizeButton(projectsListSearcher, 24, 24);
        projectsListSearcher.setToolTipText(getApplication().getLocalName(isCapitalModule ? "Project Search" : "Request Search"));
        projectsListSearcher.setSearchableList(projectsComboBox);
        // Picking a project closes any search dialog still open.
        projectsComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                projectsListSearcher.closeDialog();
            }
        });

        toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setOrientation(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);
        toolBar.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(isCapitalModule ? "Project" : "Request"), 55, STD_COMPONENT_HEIGHT + 4, SwingConstants.RIGHT, false));
        toolBar.add(Box.createHorizontalStrut(2));
        toolBar.add(getProjectsComboBox());
        toolBar.add(projectsListSearcher);
        add(toolBar, BorderLayout.NORTH);
        addWiredComponent(getProjectsComboBox(), 99000);
    }

    private void createYearComboBox() {
        yearsComboBox = ComponentFactory.createFixedSizeComboBox(60, STD_COMPONENT_HEIGHT + 4, new Vector());

        toolBar.add(Box.createHorizontalStrut(2));
        toolBar.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year"), 40, STD_COMPONENT_HEIGHT + 4, SwingConstants.RIGHT, false));
        toolBar.add(Box.createHorizontalStrut(2));
        toolBar.add(getYearsComboBox());

        addWiredComponent(getYearsComboBox(), 99100);
    }

    protected void setComponentStates() {
        // A combo is enabled only when it holds items, and the search button follows the project
        // combo's state.
        getProjectsComboBox().setEnabled(getProjectsComboBox().getItemCount() > 0);
        projectsListSearcher.setEnabled(getProjectsComboBox().isEnabled());
        // Null when the panel was built without a year combo.
        if (getYearsComboBox() != null) {
            getYearsComboBox().setEnabled(getYearsComboBox().getItemCount() > 0);
        }
    }

    protected void setComponentLists() {
    }

    public void exit() {
        projectsListSearcher.closeDialog();
        // Removing the listener and clearing the flag lets the next enter register it again.
        getWiring().getDataModel().removeDataModelListener(this);
        addedDataModelListener = false;
    }

    public void enter() {
        if (!addedDataModelListener) {
            getWiring().getDataModel().addDataModelListener(this);
            addedDataModelListener = true;
        }
        // The combos are refilled with change processing and registration switched off, and both
        // are switched back on only after states are set.
        getWiring().processChange(false);
        getWiring().registerChange(false);
        // In both module kinds the widths and items come from the capital projects element.
        int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), getDataModel().getModelDataSet().getCapitalProjects().getElement());
        projectsComboRenderer.setWidths(widths);
        // The combo receives the element's own item vector.
        getProjectsComboBox().setVector(getDataModel().getModelDataSet().getCapitalProjects().getElement().getElementItems());
        if (getYearsComboBox() != null) {
            getYearsComboBox().setVector(getDataModel().getModelDataSet().getYears());
        }
        updateWiredComponents();
        setComponentStates();
        getWiring().processChange(true);
        getWiring().registerChange(true);
    }

    public SearchableComboBox getProjectsComboBox() {
        return projectsComboBox;
    }

    public SearchableComboBox getYearsComboBox() {
        return yearsComboBox;
    }

    public JToolBar getToolBar() {
        return toolBar;
    }
}
