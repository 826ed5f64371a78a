/*
 * Builds the Swing form for the Max Adjust operation and keeps a MaxAdjust object in step with it,
 * covering source version, source year, factor, the group, hourly/salary, classification and
 * status filters, and the chosen departments. Each input is registered with a wired wrapper under
 * a numeric id from 100 to 107. The panel is their WiredDataModel, so updateObject writes an edit
 * into the MaxAdjust by id and getObject reads it back by the same id. The constructor only lays
 * out the form and creates an empty MaxAdjust. setInitPosition must then run to fill the year,
 * version, group and department choices from the data model and copy the current defaults into the
 * model.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.SalaryPlanElementItemComboDisplay;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.UIComponents.Wiring.WiredComboBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredList;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextField;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MaxAdjust;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * UI panel to get user input for Max Adjust operation
 * 
 */
@SuppressWarnings("serial")
public class MaxAdjustPanel extends JPanel implements WiredDataModel {
    private Application application;
    private SalaryPlanDataModel dm;
    private ComponentState componentState;
    /**
     * Holds the user's choices; created once in initialize and handed out by reference from
     * getMaxAdjustModel, so later edits keep changing the same object the caller holds.
     */
    private MaxAdjust maxAdjust;
    private JComboBox sourceYearCombo;
    private JComboBox sourceVersionCombo;
    private DecimalField factorField;
    private JComboBox groupCombo;
    private JComboBox hourlySalaryCombo;
    private JComboBox classCombo;
    private JComboBox statusCombo;
    /**
     * Multi-selection list whose cells are SalaryPlanElementItemComboDisplay wrappers built in
     * setInitPosition; updateObject case 107 unwraps them back to SalaryPlanElementItem.
     */
    private JList deptList;

    /**
     * Construct the panel
     * 
     * @param application
     * @param dm
     * @param componentState
     */
    public MaxAdjustPanel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        // BorderLayout lets initialize put the source section at NORTH and the selections and
        // departments block in CENTER.
        super(new BorderLayout());
        this.application = application;
        this.dm = dm;
        this.componentState = componentState;
        initialize();
    }

    /**
     * Initialize structure
     */
    private void initialize() {
        // Created before any wired component is registered against this panel, so updateObject and
        // getObject always have a model to act on.
        maxAdjust = new MaxAdjust();

        final JPanel sourcePanel = new JPanel();
        sourcePanel.setLayout(new BoxLayout(sourcePanel, BoxLayout.Y_AXIS));
        sourcePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Calculation source")));

        final JPanel sourceVersionPanel = new JPanel(new BorderLayout(4, 4));
        sourceVersionPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Source Version : "), 100, 20, SwingConstants.RIGHT, false),
                BorderLayout.WEST);
        sourceVersionCombo = ComponentFactory.createFixedSizeComboBox(250, 20);
        // Id 100 ties this combo to the source version; the ids passed to each wrapper must match
        // the cases in updateObject and getObject. The combo stays empty until setInitPosition
        // installs the versions.
        new WiredComboBox(sourceVersionCombo, 100, this);
        sourceVersionPanel.add(ComponentFactory.createTopLeftPanel(sourceVersionCombo), BorderLayout.CENTER);

        final JPanel sourceYearPanel = new JPanel(new BorderLayout(4, 4));
        sourceYearPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Source Year : "), 100, 20, SwingConstants.RIGHT, false), BorderLayout.WEST);
        sourceYearCombo = ComponentFactory.createFixedSizeComboBox(80, 20);
        new WiredComboBox(sourceYearCombo, 101, this);
        sourceYearPanel.add(ComponentFactory.createTopLeftPanel(sourceYearCombo), BorderLayout.CENTER);

        // Factor label and text field
        final JPanel factorCT = new JPanel(new BorderLayout(2, 2));
        final JLabel factorLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Factor % (Source max x factor % = new max) : "), 250, 20, SwingConstants.RIGHT, false);
        // Starts at 100.00, is limited to -999.99999 through 999.99999, and shows five decimals.
        // Per the label, the new max is the source max times the factor percent: with a factor of
        // 110, a source max of 50 gives 55.
        factorField = new DecimalField(100.00d, 9, new DecimalFormat("#,##0.00000;"), -999.99999d, 999.99999d);
        ComponentFactory.createFixedSizeTextField(50, 20, factorField);
        // For id 102, updateObject reads factorField.getValue() directly instead of using the
        // object the wrapper passes in.
        new WiredTextField(factorField, 102, this);
        factorCT.add(factorLabel, BorderLayout.WEST);
        final JPanel fp = new JPanel(new BorderLayout());
        fp.add(factorField, BorderLayout.WEST);
        factorCT.add(fp, BorderLayout.CENTER);

        sourcePanel.add(ComponentFactory.createRA(2, 2));
        sourcePanel.add(sourceVersionPanel);
        sourcePanel.add(ComponentFactory.createRA(2, 2));
        sourcePanel.add(sourceYearPanel);
        sourcePanel.add(ComponentFactory.createRA(2, 2));
        sourcePanel.add(factorCT);

        // select source data
        final JPanel groupPanel = new JPanel(new BorderLayout(2, 2));
        groupPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Group : "), 110, 20), BorderLayout.WEST);
        // Starts with an empty Vector; setInitPosition replaces the model with <All> followed by
        // the data model's groups.
        groupCombo = ComponentFactory.createFixedSizeComboBox(210, 20, new Vector());
        new WiredComboBox(groupCombo, 103, this);
        groupPanel.add(groupCombo, BorderLayout.CENTER);

        // if hourly or salary
        final LocalString allString = new LocalString("<All>", application);
        final Vector hsv = new Vector();
        hsv.add(allString);
        hsv.addAll(dm.getHourlySalaryList());
        final JPanel hsPanel = new JPanel(new BorderLayout(2, 2));
        hsPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Hourly / Salary : "), 110, 20), BorderLayout.WEST);
        hourlySalaryCombo = ComponentFactory.createFixedSizeComboBox(110, 20, hsv);
        new WiredComboBox(hourlySalaryCombo, 104, this);
        hsPanel.add(hourlySalaryCombo, BorderLayout.CENTER);
        hsPanel.add(ComponentFactory.createRA(330, 20), BorderLayout.EAST);

        // Classification
        final Vector classifications = new Vector();
        classifications.add(allString);
        classifications.addAll(dm.getClassificationList());
        final JPanel classPanel = new JPanel(new BorderLayout(2, 2));
        classPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Classification : "), 110, 20), BorderLayout.WEST);
        classCombo = ComponentFactory.createFixedSizeComboBox(110, 20, classifications);
        new WiredComboBox(classCombo, 105, this);
        classPanel.add(classCombo, BorderLayout.CENTER);
        classPanel.add(ComponentFactory.createRA(330, 20), BorderLayout.EAST);

        // Status
        final Vector statusList = new Vector();
        statusList.add(allString);
        statusList.addAll(dm.getStatusList());
        final JPanel statusPanel = new JPanel(new BorderLayout(2, 2));
        statusPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Status : "), 110, 20), BorderLayout.WEST);
        statusCombo = ComponentFactory.createFixedSizeComboBox(110, 20, statusList);
        new WiredComboBox(statusCombo, 106, this);
        statusPanel.add(statusCombo, BorderLayout.CENTER);
        statusPanel.add(ComponentFactory.createRA(330, 20), BorderLayout.EAST);

        // Select panel
        final JPanel selectionsPanel = new JPanel();
        selectionsPanel.setLayout(new BoxLayout(selectionsPanel, BoxLayout.Y_AXIS));
        selectionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Selections")));
        selectionsPanel.add(ComponentFactory.createRA(2, 2));
        selectionsPanel.add(groupPanel);
        selectionsPanel.add(ComponentFactory.createRA(2, 2));
        selectionsPanel.add(hsPanel);
        selectionsPanel.add(ComponentFactory.createRA(2, 2));
        selectionsPanel.add(classPanel);
        selectionsPanel.add(ComponentFactory.createRA(2, 2));
        selectionsPanel.add(statusPanel);

        final JPanel dataPanel = new JPanel(new BorderLayout(2, 2));
        dataPanel.add(selectionsPanel, BorderLayout.NORTH);

        // Department list
        deptList = new JList(new Vector());
        final MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, new int[2], null);
        deptList.setCellRenderer(comboRenderer);
        // Id 107; updateObject acts on the value only when the wrapper passes a List of the
        // selected cells.
        new WiredList(deptList, 107, this);
        final JPanel deptPanel = new JPanel(new BorderLayout(2, 2));
        deptPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Departments")));
        final JScrollPane scrollPane = new JScrollPane(deptList);
        scrollPane.getViewport().setPreferredSize(new Dimension(500, 250));
        deptPanel.add(scrollPane, BorderLayout.WEST);
        dataPanel.add(deptPanel, BorderLayout.CENTER);
        // select first department by default if there is one
        if (deptList.getModel().getSize() > 0) {
            deptList.setSelectedIndex(0);
        }

        // Pull the panels together
        add(sourcePanel, BorderLayout.NORTH);
        add(dataPanel, BorderLayout.CENTER);
    }

    /**
     * Set initial display
     */
    public void setInitPosition() {
        // Copies the current factor and filter selections into the model, so the defaults (100 and
        // <All>) are recorded even if the user never touches those fields.
        maxAdjust.setFactor(factorField.getValue());
        maxAdjust.setHourOrSalary(((LocalString)hourlySalaryCombo.getSelectedItem()).getKey());
        maxAdjust.setClassification(((LocalString)classCombo.getSelectedItem()).getKey());
        maxAdjust.setStatus(((LocalString)statusCombo.getSelectedItem()).getKey());

        // Remembers the selection before swapping in a fresh model, so a repeated call tries to
        // keep the user's year. On the first call nothing is selected, and the first year is
        // picked if there are any.
        Object selected = sourceYearCombo.getSelectedItem();
        sourceYearCombo.setModel(new DefaultComboBoxModel(dm.getYears()));
        if (selected != null) {
            sourceYearCombo.setSelectedItem(selected);
        } else {
            if (dm.getYears().size() > 0) {
                sourceYearCombo.setSelectedIndex(0);
            }
        }
        // Same keep-or-default steps as for the year, applied to the versions.
        selected = sourceVersionCombo.getSelectedItem();
        sourceVersionCombo.setModel(new DefaultComboBoxModel(dm.getVersions()));
        if (selected != null) {
            sourceVersionCombo.setSelectedItem(selected);
        } else {
            if (dm.getVersions().size() > 0) {
                sourceVersionCombo.setSelectedIndex(0);
            }
        }
        selected = groupCombo.getSelectedItem();

        // set up group combo with <all> then list
        final LocalString allString = new LocalString("<All>", application);
        final List groupList = new ArrayList();
        groupList.add(allString);
        groupList.addAll(dm.getGroups());
        groupCombo.setModel(new DefaultComboBoxModel(new Vector(groupList)));
        if (selected != null) {
            groupCombo.setSelectedItem(selected);
        } else {
            // The fallback to index 0 depends on the data model's group count and not on the
            // combo's size, so with no groups <All> is listed but nothing is selected.
            if (dm.getGroups().size() > 0) {
                groupCombo.setSelectedIndex(0);
            }
        }

        // Refresh department selection list
        final int[] selections = deptList.getSelectedIndices();
        // The widths come once from the department element mapping and are set on every display
        // item, so all cells share the same segment widths.
        final int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(application, dm.getElementMapping().getDepartment());
        // build list model
        final Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector<SalaryPlanElementItemComboDisplay>();
        for (final SalaryPlanElementItem item : dm.getRangedDepartmentsWithAccess(true, 4)) {
            final SalaryPlanElementItemComboDisplay cd = new SalaryPlanElementItemComboDisplay(application, item);
            cd.setWidths(widths);
            itemsDisplay.add(cd);
        }
        deptList.setListData(itemsDisplay);
        deptList.setSelectedIndices(selections);
        // Tells componentState whether the data model has any comp types.
        componentState.rowObjectChanged(dm.getCompTypes().size() > 0);

    }

    /**
     * Return MaxAdjust model
     * 
     * @return
     */
    public MaxAdjust getMaxAdjustModel() {
        // Returns the live model and not a copy, so MaxAdjustUI sees every edit made through the
        // panel up to the moment it reads it.
        return maxAdjust;
    }

    /**
     * Model updates
     */
    public void updateObject(final int objectId, final Object newObject) {
        // Ids not listed in this switch are ignored and leave the model unchanged.
        switch (objectId) {
            case 101:
                maxAdjust.setSourceYear((SalaryPlanYear)newObject);
                break;
            case 100:
                maxAdjust.setSourceVersion((SalaryPlanVersion)newObject);
                break;
            case 102:
                maxAdjust.setFactor(factorField.getValue());
                break;
            case 103:
                // A LocalString (<All>) becomes a placeholder Group built from its key. A Group is
                // stored as it is, and any other value, including null, stores a null group.
                Group group = null;
                if (newObject instanceof LocalString) { // <All>
                    group = new Group(null, null, ((LocalString)newObject).getKey(), "", null, 0.0);
                } else if (newObject instanceof Group) { // from combo
                    group = (Group)newObject;
                }
                maxAdjust.setGroup(group);
                break;
            case 104:
                // A value that is not a LocalString throws ClassCastException here, and the same
                // holds for cases 105 and 106.
                maxAdjust.setHourOrSalary(((LocalString)newObject).getKey());
                break;
            case 105:
                maxAdjust.setClassification(((LocalString)newObject).getKey());
                break;
            case 106:
                maxAdjust.setStatus(((LocalString)newObject).getKey());
                break;
            case 107:
                // Non-list values leave the department selection unchanged. Inside the list,
                // entries that are not display wrappers are skipped, so an empty selection stores
                // an empty list, which MaxAdjustUI later rejects.
                if (!(newObject instanceof List)) {
                    return;
                }
                final List<SalaryPlanElementItem> selections = new ArrayList<SalaryPlanElementItem>();
                for (final Object o : (List)newObject) {
                    if (!(o instanceof SalaryPlanElementItemComboDisplay)) {
                        continue;
                    }
                    selections.add(((SalaryPlanElementItemComboDisplay)o).getSalaryPlanElementItem());
                }
                maxAdjust.setDeptItems(selections);
                break;
        }
    }

    /**
     * Model inquiries
     */
    public Object getObject(final int objectId) {
        // Mirrors updateObject by id and returns null for an unknown id. For 103 it returns the
        // stored Group, which may be the placeholder built for <All>.
        switch (objectId) {
            case 101:
                return maxAdjust.getSourceYear();
            case 100:
                return maxAdjust.getSourceVersion();
            case 102:
                return maxAdjust.getFactor();
            case 103:
                return maxAdjust.getGroup();
            case 104:
                return maxAdjust.getHourOrSalary();
            case 105:
                return maxAdjust.getClassification();
            case 106:
                return maxAdjust.getStatus();
            case 107:
                return maxAdjust.getDeptItems();
        }
        return null;
    }

    /**
     * Register change, not used here
     */
    public void registerChange(final boolean status) {
    // nothing
    }
}
