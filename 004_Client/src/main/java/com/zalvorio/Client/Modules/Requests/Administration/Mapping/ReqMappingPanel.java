/*
 * Adapts the shared capital mapping panel to plan requests: it relabels the class, versions and
 * add-in sections and adds a posting add-in combo. setupPanel lays out three stacked rows: the
 * class section, then versions beside the add-in column, then workflow. enter() fills the shared
 * combos, add-in lists and workflow contexts from the wiring's model data set, then pushes wired
 * values and recomputes enabled states. setComponentStates disables the whole panel unless the sub
 * component holds the lock and at least one eligible target class exists. Otherwise each control
 * is enabled according to its checkbox or list size.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Mapping;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Mapping.CapitalClassTableModel;
import com.zalvorio.Client.Modules.Capital.Administration.Mapping.CategoryRangesTableModel;
import com.zalvorio.Client.Modules.Capital.Administration.Mapping.MappingPanel;
import com.zalvorio.Client.Modules.Requests.Administration.RequestAdminWiredDataModel;
import com.zalvorio.Client.Modules.Requests.RequestSubComponentBase;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
   <p>Mapping panel for plan requests: request class, versions, add-ins (including the posting
   add-in) and workflow settings.</p>
 */
public class ReqMappingPanel extends MappingPanel
{
    /**
     * Filled in enter() from the model's posting add-ins and bound to the wiring under id 100.
     */
    protected SearchableComboBox addInPosting;

    public ReqMappingPanel(Application inApp, RequestAdminWiredDataModel inWiring, RequestSubComponentBase inSubComponent)
    {
        super(inApp, inWiring, inSubComponent);
    }

    public RequestAdminWiredDataModel getWiring()
    {
        // The constructor always passes a RequestAdminWiredDataModel to the base class, so this
        // cast holds for the wiring supplied there.
        return (RequestAdminWiredDataModel) super.getWiring();
    }


    protected void setupPanel()
    {

        // The scroll pane wraps this SpringLayout panel, so the rows keep their compact size
        // instead of stretching.
        JPanel topPanel = new FocusTraversalPanel(new SpringLayout());
        add(ComponentFactory.createTopLeftScrollPane(topPanel), BorderLayout.CENTER);

        topPanel.add(createCapitalClassPanel());

        // The middle row puts the versions panel beside a column holding the add-ins, posting
        // add-in and other panels, top to bottom.
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(createCapitalVersionsPanel());

        JPanel vbox = new JPanel(new BorderLayout(0, 5));
        vbox.add(createAddInsPanel(), BorderLayout.NORTH);
        vbox.add(createPostingAddInPanel(), BorderLayout.CENTER);
        vbox.add(createOtherPanel(), BorderLayout.SOUTH);
        box.add(vbox);
        topPanel.add(box);


        topPanel.add(createWorkflowPanel());

        // Make the panels fit their contents
        SpringUtilities.makeCompactGrid(topPanel,
                                        3, 1,                            //rows, columns
                                        0,   0,
                                        0,   0);
    }


    protected JPanel createCapitalClassPanel()
    {
        JPanel outer = new JPanel(new SpringLayout());
        outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Request Class")));

        Box classes = new Box(BoxLayout.X_AXIS);

        classes.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Request Class"),
                                                                                    100, STD_COMPONENT_HEIGHT,
                                                                                  SwingConstants.RIGHT, false));
        classes.add(Box.createHorizontalStrut(2));
        // Starts empty; enter() refills this vector and then asks the combo to reread it.
        capitalClasses = new Vector<ClassOutline>();
        capitalClassesCombo = ComponentFactory.createFixedSizeComboBox(150, STD_COMPONENT_HEIGHT, capitalClasses);
        classes.add(capitalClassesCombo);

        capitalClassTableModel = new CapitalClassTableModel(getApplication(), getWiring());
        BaseTable capitalClassTable = new BaseTable(capitalClassTableModel);
        // Column 1 of the shared capital class table is relabelled for requests.
        capitalClassTable.getColumnModel().getColumn(1).setHeaderValue("Request");
        capitalClassTable.setRowHeight(20);
        capitalClassTable.setHeaderHeight(20);
        capitalClassTable.setPreferredHeight(80);
        capitalClassTable.setFillsViewportHeight(false);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), capitalClassTable);
        assembly.removeToolBar();
        assembly.removeRowSelectionIndicator();
        // When the class table changes, the category ranges are reset; the operating-classes
        // update is a no-op in this class.
        capitalClassTableModel.addActionListener(new ActionListener()
                                                 {
                                                     public void actionPerformed(ActionEvent inAE)
                                                     {
                                                         resetRanges();
                                                         updateOperatingClassesCombo();
                                                     }
                                                 });

        excludeCapitalClassFromOperating =
                new JCheckBox(getApplication().getLocalName("Exclude request class from Operating Plan"));
        ComponentFactory.createFixedSizeComponent(220, STD_COMPONENT_HEIGHT, excludeCapitalClassFromOperating);


        categoryLimited = new JCheckBox(getApplication().getLocalName("Limit Category element by range"));
        ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, categoryLimited);

        categoryRangesTableModel = new CategoryRangesTableModel(getApplication(), getWiring());
        BaseTable categoryRangesTable = new BaseTable(categoryRangesTableModel);
        categoryRangesTable.setRowHeight(20);
        categoryRangesTable.setHeaderHeight(20);
        categoryRangesTable.setPreferredHeight(80);
        BaseTableAssembly cassembly  = new BaseTableAssembly(getApplication(), categoryRangesTable);

        outer.add(classes);
        outer.add(categoryLimited);
        outer.add(assembly);
        outer.add(cassembly);
        outer.add(excludeCapitalClassFromOperating);
        // Empty filler fills the sixth cell, so the 3 by 2 grid reads row by row: combo and range
        // checkbox, class table and ranges table, exclude checkbox and blank.
        outer.add(new JPanel());
        SpringUtilities.makeCompactGrid(outer,
                                        3, 2,                            //rows, columns
                                        0,   0,
                                        4,   2);


        // Each control is registered with a numeric id that pairs it with a value in the wiring,
        // which updateWiredComponents later pushes into it.
        addWiredComponent(capitalClassesCombo, 10100);
        addWiredComponent(capitalClassTableModel, 10101);
        addWiredComponent(excludeCapitalClassFromOperating, 10104);
        addWiredComponent(categoryLimited, 10102);
        addWiredComponent(categoryRangesTableModel, 10103);
        return outer;
    }


    protected JPanel createCapitalVersionsPanel()
    {
        JPanel outer = super.createCapitalVersionsPanel();
        // Reuses the base versions panel and only changes the label of its all-versions checkbox.
        allVersions.setText(getApplication().getLocalName("All versions available to Plan Requests"));
        return outer;
    }

    protected JPanel createAddInsPanel()
    {
        JPanel outer = super.createAddInsPanel();
        outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Add-Ins for Request creation")));
        return outer;
    }

    private JPanel createPostingAddInPanel()
    {
        JPanel addIn = new JPanel();
        addIn.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Add-In for Request Posting")));

        // Starts with an empty list; enter() replaces it with the posting add-ins.
        addInPosting = ComponentFactory.createFixedSizeComboBox(250, STD_COMPONENT_HEIGHT, new Vector());
        addIn.add(addInPosting);
        addWiredComponent(addInPosting, 100);
        return addIn;
    }


    public void enter()
    {
        RequestMapping reqMapping = getWiring().getDataModel().getModelDataSet().getMapping();

        // Change processing and registration are turned off while the controls are refilled, and
        // turned back on only at the end of enter().
        getWiring().processChange(false);
        getWiring().registerChange(false);

        capitalClasses.removeAllElements();

        List<ClassOutline> allClasses = getWiring().getDataModel().getModelDataSet().getClasses();
        // Only classes that the mapping says are eligible targets appear in the combo, out of all
        // classes in the data set.
        capitalClasses.addAll(reqMapping.getEligibleTargetClasses(allClasses));
        capitalClassesCombo.updateForChangesToModel();

        addInUI.setVector(getWiring().getDataModel().getModelDataSet().getAddInsUI());
        addInServer.setVector(getWiring().getDataModel().getModelDataSet().getAddInsServer());
        addInPosting.setVector(getWiring().getDataModel().getModelDataSet().getAddInsForPosting());

        List<WorkflowContext> allContexts = getWiring().getDataModel().getModelDataSet().getWorkflowContexts();
        // Contexts are likewise filtered by the mapping against all classes and contexts before
        // the popup is sized to them.
        contextsTableModel.setContexts(reqMapping.getEligibleWorkflowContexts(allClasses, allContexts));
        sizeContextsPopup();

        // Wired values are pushed after the lists are filled, so a stored selection can be found
        // among the combo items. Ranges are reset and states recomputed from those values.
        updateWiredComponents();
        resetRanges();
        setComponentStates();

        getWiring().processChange(true);
        getWiring().registerChange(true);
    }

    public void exit()
    {
        // Clears the element item list providers each time the panel is left.
        elementItemListProviders.removeAllElements();
    }

    // Intentionally does nothing for plan requests
    protected void updateOperatingClassesCombo()
    {
    }

    protected void setComponentStates()
    {
        RequestMapping reqMapping = getWiring().getDataModel().getModelDataSet().getMapping();
        List<ClassOutline> allClasses = getWiring().getDataModel().getModelDataSet().getClasses();
        List<WorkflowContext> allContexts = getWiring().getDataModel().getModelDataSet().getWorkflowContexts();

        // The panel is disabled when this user does not hold the component lock or no target class
        // is eligible. Returning here skips all the per-control rules below.
        if(!(subComponent.isComponentLockedByMe())|| reqMapping.getEligibleTargetClasses(allClasses).size() == 0)
        {
            setEnabled(false);
            return;
        }

        setEnabled(true);

        categoryRangesTableModel.getBaseTable().setEnabled(categoryLimited.isSelected());
        capitalVersionsTableModel.getBaseTable().setEnabled(!allVersions.isSelected());

        // The UI add-in checkbox is usable only if there are UI add-ins, and the server checkbox
        // also needs the UI one ticked. For example, with zero UI add-ins, addInForUI is disabled,
        // which in turn disables addInUI, addInForServer and addInServer.
        addInForUI.setEnabled(addInUI.getItemCount() > 0);
        addInUI.setEnabled(addInForUI.isEnabled() && addInForUI.isSelected());

        addInForServer.setEnabled(addInForUI.isEnabled() && addInForUI.isSelected() && addInServer.getItemCount() > 0);
        addInServer.setEnabled(addInForServer.isEnabled() && addInForServer.isSelected());

        // The posting combo depends only on having at least one posting add-in.
        addInPosting.setEnabled(addInPosting.getItemCount() > 0);

        // With no eligible workflow contexts, both the lock checkbox and the contexts combo are
        // disabled. Otherwise the combo follows the checkbox.
        if(reqMapping.getEligibleWorkflowContexts(allClasses, allContexts).size() ==0)
        {
            lockForWorkflowContext.setEnabled(false);
            contextsCombo.setEnabled(false);
        }
        else
        {
            contextsCombo.setEnabled(lockForWorkflowContext.isSelected());
        }
    }
}
