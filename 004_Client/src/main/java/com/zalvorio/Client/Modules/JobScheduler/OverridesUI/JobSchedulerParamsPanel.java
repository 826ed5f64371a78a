/*
 * Lays out three override check boxes beside a VersionClassYearPanel and wires each one to a
 * numeric id that the data model switches on: 101 is version, 102 is class, 103 is year and 201 is
 * the version/class/year selection. setupPanel runs from the constructor. setComponentStates then
 * enables each check box from the overrides' allow flags. It makes each selector column editable
 * only when its check box is both enabled and ticked.
 */
package com.zalvorio.Client.Modules.JobScheduler.OverridesUI;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class JobSchedulerParamsPanel extends AbstractWiredPanel
{
    private JobSchedulerOverridesCommon overrides;
    private JCheckBox runTimeVersion;
    private JCheckBox runTimeClass;
    private JCheckBox runTimeYear;
    private VersionClassYearPanel vcyPanel;

    public JobSchedulerParamsPanel(Application application, AbstractWiredDataModel dataModel, JobSchedulerOverridesCommon overrides)
    {
        super(application, dataModel);
        // Must be assigned before setupPanel, because createVersionClassYearPanel reads the
        // versions, classes and years from it.
        this.overrides = overrides;
        setupPanel();
    }

    protected void setupPanel()
    {
        // Compound 
        setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        // Get tight layout
        setLayout(new SpringLayout());
        add(createVersionClassYearPanel());

        // Do tight compact grid
        SpringUtilities.makeCompactGrid(this, 1, 1, 0, 0, 0, 0);
    }

    private JPanel createVersionClassYearPanel()
    {
        JPanel panel;
        Box checkBoxes;

        // A one-row, two-column SpringLayout: the check boxes go in the first cell and the
        // selector in the second, compacted by makeCompactGrid(panel, 1, 2, ...).
        panel = new JPanel(new SpringLayout());
        checkBoxes = new Box(BoxLayout.Y_AXIS);
        panel.add(checkBoxes);

        runTimeVersion = ComponentFactory.createFixedSizeCheckBox(120, 20, getApplication().getLocalName("Override Version"));
        runTimeClass = ComponentFactory.createFixedSizeCheckBox(120, 20, getApplication().getLocalName("Override Class"));
        runTimeYear = ComponentFactory.createFixedSizeCheckBox(120, 20, getApplication().getLocalName("Override Year"));
        checkBoxes.add(runTimeVersion);
        checkBoxes.add(runTimeClass);
        checkBoxes.add(runTimeYear);

        // The 201 passed here matches the wiring id given to vcyPanel below, the same id the data
        // model uses for VersionClassYear updates.
        vcyPanel = new VersionClassYearPanel(getApplication(), 201, getWiring());

        vcyPanel.setVersionClassYears(overrides.getVersions(), overrides.getClasses(), overrides.getYears());

        // And add to the panels
        panel.add(vcyPanel);

        // do tight grid
        SpringUtilities.makeCompactGrid(panel, 1, 2, 0, 0, 0, 0);

        // And wired components
        addWiredComponent(runTimeVersion, 101);
        addWiredComponent(runTimeClass, 102);
        addWiredComponent(runTimeYear, 103);
        addWiredComponent(vcyPanel, 201);

        return panel;
    }

    protected void setComponentLists()
    {
    }

    public void setComponentStates()
    {
        setEnabled(true);
        runTimeVersion.setEnabled(overrides.isAllowRunTimeVersion());
        runTimeClass.setEnabled(overrides.isAllowRunTimeClass());
        runTimeYear.setEnabled(overrides.isAllowRunTimeYear());
        // Example: if version is allowed but unticked, the box stays clickable while the versions
        // list stays read-only; if version is not allowed, the list is read-only even when the box
        // is ticked.
        vcyPanel.setVersionsEditable(runTimeVersion.isEnabled() && runTimeVersion.isSelected());
        vcyPanel.setClassesEditable(runTimeClass.isEnabled() && runTimeClass.isSelected());
        vcyPanel.setYearsEditable(runTimeYear.isEnabled() && runTimeYear.isSelected());
    }
}
