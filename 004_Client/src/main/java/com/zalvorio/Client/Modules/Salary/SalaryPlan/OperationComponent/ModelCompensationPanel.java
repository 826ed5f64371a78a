/*
 * Swing panel that edits one CompModel: a base and a target compensation type, a factor percent, a
 * group filter, hourly/salary, classification and status filters, and a department selection. Each
 * input widget is wired with its own id from 100 to 107, and this panel answers for all of them.
 * updateObject writes a widget's value into compModel by that id, and getObject reads it back. The
 * constructor builds the layout with the group and department lists still empty. setInitPosition
 * must then run to fill those lists from the data model, keep earlier selections and copy the
 * current filter values into compModel.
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
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CompModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;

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

public class ModelCompensationPanel extends JPanel implements WiredDataModel {
    
    private Application application;
    /**
     * Supplies every list shown here: compensation types, groups, filter values and departments.
     */
    private SalaryPlanDataModel dm;
    /**
     * Told by setInitPosition whether any compensation types exist.
     */
    private ComponentState componentState;
    
    /**
     * Written by updateObject and setInitPosition, and handed out by getCompModel as the result of
     * this panel.
     */
    private CompModel compModel;

    private JComboBox baseCombo;
    private JComboBox targetCombo;
    private DecimalField factorField;
    private JComboBox groupCombo;
    private JComboBox hourlySalaryCombo;
    private JComboBox classCombo;
    private JComboBox statusCombo;
    private JList deptList;

    public ModelCompensationPanel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        super(new BorderLayout());
        this.application = application;
        this.dm = dm;
        this.componentState = componentState;
        
        initialize();
    }
    
    // ============ Private methods ===================================================================
    
    private void initialize() {
        // Created before any widget is wired so that updateObject always has a model to write
        // into.
        compModel = new CompModel();

        // compensation panel
        JPanel compPanel = new JPanel();
        compPanel.setLayout(new BoxLayout(compPanel, BoxLayout.Y_AXIS));
        compPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Calculation")));
        
        // base comp type panel
        JPanel baseCT = new JPanel(new BorderLayout(2, 2));
        JLabel baseCompLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Base Comp. Type : "), 210, 20, SwingConstants.RIGHT, false);
        baseCombo = ComponentFactory.createFixedSizeComboBox(150, 20, dm.getCompTypes());
        // Ids 100 to 107 passed to the Wired* wrappers are the same numbers that updateObject and
        // getObject switch on, so an id must not change on one side only.
        new WiredComboBox(baseCombo, 100, this);
        baseCT.add(baseCompLabel, BorderLayout.WEST);
        baseCT.add(baseCombo, BorderLayout.CENTER);
        
        // target comp type panel
        JPanel targetCT = new JPanel(new BorderLayout(2, 2));
        JLabel targetCompLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Target Comp. Type : "), 210, 20, SwingConstants.RIGHT, false);
        // Base and target are filled from the same list, so the same type can be picked for both.
        targetCombo = ComponentFactory.createFixedSizeComboBox(150, 20, dm.getCompTypes());
        new WiredComboBox(targetCombo, 101, this);
        targetCT.add(targetCompLabel, BorderLayout.WEST);
        targetCT.add(targetCombo, BorderLayout.CENTER);
        
        // factor panel
        JPanel factorCT = new JPanel(new BorderLayout(2, 2));
        JLabel factorLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Factor % (Base x factor % = target) : "), 210, 20, SwingConstants.RIGHT, false);
        // Starts at 100.0 and is limited to -999.99999 to 999.99999, shown with five decimals; per
        // the label, a factor of 105 on a base of 2000 gives a target of 2100.
        factorField = new DecimalField(100.0, 9, new DecimalFormat("#,##0.00000;"), -999.99999, 999.99999);
        ComponentFactory.createFixedSizeTextField(50, 20, factorField);
        new WiredTextField(factorField, 102, this);
        factorCT.add(factorLabel, BorderLayout.WEST);
        JPanel fp = new JPanel(new BorderLayout());
        fp.add(factorField, BorderLayout.WEST);
        factorCT.add(fp, BorderLayout.CENTER);
        
        compPanel.add(ComponentFactory.createRA(2, 2));
        compPanel.add(baseCT);
        
        compPanel.add(ComponentFactory.createRA(2, 2));
        compPanel.add(targetCT);
        
        compPanel.add(ComponentFactory.createRA(2, 2));
        compPanel.add(factorCT);


        // selections panel
        // group panel
        JPanel groupPanel = new JPanel(new BorderLayout(2, 2));
        groupPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Group : "),110, 20), BorderLayout.WEST);
        // Starts empty; setInitPosition fills it with "<All>" followed by the data model's groups.
        groupCombo = ComponentFactory.createFixedSizeComboBox(210, 20, new Vector());
        new WiredComboBox(groupCombo, 103, this);
        groupPanel.add(groupCombo, BorderLayout.CENTER);
        
        // hour or salary panel
        LocalString allString = new LocalString("<All>", application);
        Vector hsv = new Vector();
        hsv.add(allString);
        hsv.addAll(dm.getHourlySalaryList());
        JPanel hsPanel = new JPanel(new BorderLayout(2, 2));
        hsPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Hourly / Salary : "), 110, 20), BorderLayout.WEST);
        hourlySalaryCombo = ComponentFactory.createFixedSizeComboBox(110, 20, hsv);
        new WiredComboBox(hourlySalaryCombo, 104, this);
        hsPanel.add(hourlySalaryCombo, BorderLayout.CENTER);
        hsPanel.add(ComponentFactory.createRA(330, 20), BorderLayout.EAST);
        
        // classification panel
        Vector classifications = new Vector();
        classifications.add(allString);
        classifications.addAll(dm.getClassificationList());
        JPanel classPanel = new JPanel(new BorderLayout(2, 2));
        classPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Classification : "), 110, 20), BorderLayout.WEST);
        classCombo = ComponentFactory.createFixedSizeComboBox(110, 20, classifications);
        new WiredComboBox(classCombo, 105, this);
        classPanel.add(classCombo, BorderLayout.CENTER);
        classPanel.add(ComponentFactory.createRA(330, 20), BorderLayout.EAST);
        
        // status panel
        Vector statusList = new Vector();
        statusList.add(allString);
        statusList.addAll(dm.getStatusList());
        JPanel statusPanel = new JPanel(new BorderLayout(2, 2));
        statusPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Status : "), 110, 20), BorderLayout.WEST);
        statusCombo = ComponentFactory.createFixedSizeComboBox(110, 20, statusList);
        new WiredComboBox(statusCombo, 106, this);
        statusPanel.add(statusCombo, BorderLayout.CENTER);
        statusPanel.add(ComponentFactory.createRA(330, 20), BorderLayout.EAST);
        
        // assemble the selections panel
        JPanel selectionsPanel = new JPanel();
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

        // assemble the data panel
        JPanel dataPanel = new JPanel(new BorderLayout(2, 2));
        dataPanel.add(selectionsPanel, BorderLayout.NORTH);
        
        // department panel
        deptList = new JList(new Vector());
        // Column widths start as two zeros; setInitPosition sets real widths on every department
        // display item instead.
        MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, new int[2], null);
        deptList.setCellRenderer(comboRenderer);
        // Selecting departments reports id 107, which updateObject turns into
        // SalaryPlanElementItems.
        new WiredList(deptList, 107, this);
        JPanel deptPanel = new JPanel(new BorderLayout(2, 2));
        deptPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Departments")));
        JScrollPane scrollPane = new JScrollPane(deptList);
        scrollPane.getViewport().setPreferredSize(new Dimension(500, 250));
        deptPanel.add(scrollPane, BorderLayout.WEST);
        dataPanel.add(deptPanel, BorderLayout.CENTER);
        
        if (deptList.getModel().getSize() > 0) {
            deptList.setSelectedIndex(0);
        }
        
        // compModel main panel
        add(compPanel, BorderLayout.NORTH);
        add(dataPanel, BorderLayout.CENTER);
    }
    
    /**
     * Refreshes every list from the data model while keeping what the user had picked. The factor
     * and the three filter keys are first copied straight from the widgets, so compModel matches
     * the screen even if no change was reported for them.
     */
    public void setInitPosition() {
        // update comp model
        compModel.setFactor(factorField.getValue());
        // Every item in these three combos must be a LocalString and one must be selected, or this
        // cast or getKey call throws.
        compModel.setHourOrSalary(((LocalString) hourlySalaryCombo.getSelectedItem()).getKey());
        compModel.setClassification(((LocalString) classCombo.getSelectedItem()).getKey());
        compModel.setStatus(((LocalString) statusCombo.getSelectedItem()).getKey());

        // update components
        Object selected = baseCombo.getSelectedItem();
        baseCombo.setModel(this.new MyComboBoxModel(dm.getCompTypes()));
        if (selected != null) {
            baseCombo.setSelectedItem(selected);
        }
        else if (dm.getCompTypes().size() > 0) {
            baseCombo.setSelectedIndex(0);
        }
        
        selected = targetCombo.getSelectedItem();
        targetCombo.setModel(this.new MyComboBoxModel(dm.getCompTypes()));
        if (selected != null) {
            targetCombo.setSelectedItem(selected);
        }
        else if (dm.getCompTypes().size() > 0) {
            targetCombo.setSelectedIndex(0);
        }
        
        selected = groupCombo.getSelectedItem();
        LocalString allString = new LocalString("<All>", application);
        // The group list always begins with "<All>", which updateObject case 103 turns into a
        // placeholder Group.
        List groupList = new ArrayList();
        groupList.add(allString);
        groupList.addAll(dm.getGroups());
        groupCombo.setModel(this.new MyComboBoxModel(groupList));
        if (selected != null) {
            groupCombo.setSelectedItem(selected);
        }
        else if (dm.getGroups().size() > 0) {
            groupCombo.setSelectedIndex(0);
        }

        // Department selections are kept by index, not by item, so if the data model returns
        // departments in a different order or number, the same rows stay selected even though they
        // now hold other departments.
        int [] selections = deptList.getSelectedIndices();
        // One width array, worked out from the department element mapping, is shared by every
        // display item so their columns line up.
        int [] widths = ElementItemComboDisplay.getCellWidthsElementItems(application, dm.getElementMapping().getDepartment());
        Vector itemsDisplay = new Vector();
        SalaryPlanElementItemComboDisplay cd;
        for (SalaryPlanElementItem item : dm.getRangedDepartmentsWithAccess(true, 4)) {
            cd = new SalaryPlanElementItemComboDisplay(application, item);
            cd.setWidths(widths);
            itemsDisplay.add(cd);
        }
        deptList.setListData(itemsDisplay);
        deptList.setSelectedIndices(selections);
        // Reports true only when at least one compensation type exists.
        componentState.rowObjectChanged(dm.getCompTypes().size() > 0);
    }
    
    // ============ Public methods ====================================================================
    
    /**
     * Returns the compensation model.
     */
    public CompModel getCompModel() {
        return compModel;
    }
    
    // ============ Implementation of WiredDataModel ==================================================
    
    public void updateObject(int objectId, Object newObject) {
        // Maps a widget id to the matching compModel setter. Ids not in the switch are ignored.
        switch (objectId) {
            case 100: compModel.setBaseCompType((CompensationType) newObject);
                      break;
            case 101: compModel.setTargetCompType((CompensationType) newObject);
                      break;
            // Reads the field itself and ignores newObject, so compModel gets the field's parsed
            // double value.
            case 102: compModel.setFactor(factorField.getValue());
                      break;
            case 103: Group group = null;
                      // "<All>" selection is turned into a placeholder group carrying its key
                      if (newObject instanceof LocalString) {
                          // The placeholder has only its key set and a 0.0 value. Any object that
                          // is neither a LocalString nor a Group leaves the group set to null.
                          group = new Group(null , null, ((LocalString) newObject).getKey(), "",  null, 0.0);
                      }
                      else if (newObject instanceof Group) {
                          group = (Group) newObject;
                      }
                      compModel.setGroup(group);
                      break;
            case 104: compModel.setHourOrSalary(((LocalString) newObject).getKey());
                      break;
            case 105: compModel.setClassification(((LocalString) newObject).getKey());
                      break;
            case 106: compModel.setStatus(((LocalString) newObject).getKey());
                      break;
            // A non-list value is ignored and leaves the previous department items in place.
            case 107: if (!(newObject instanceof List)) {
                          return;
                      }
                      List<SalaryPlanElementItem> selections = new ArrayList<SalaryPlanElementItem>();
                      for (Object o : (List) newObject) {
                          // Entries of any other type are skipped, so the stored list holds only
                          // the items behind the display wrappers, in list order.
                          if (!(o instanceof SalaryPlanElementItemComboDisplay)) {
                              continue;
                          }
                          selections.add(((SalaryPlanElementItemComboDisplay) o).getSalaryPlanElementItem());
                      }
                      compModel.setDeptItems(selections);
                      break;
            default: return;
        }
    }

    /**
     * Mirrors updateObject id for id, returning the stored compModel values rather than the
     * widgets' current state.
     */
    public Object getObject(int objectId) {
        switch (objectId) {
            case 100: return compModel.getBaseCompType();
            case 101: return compModel.getTargetCompType();
            case 102: return compModel.getFactor();
            case 103: return compModel.getGroup();
            case 104: return compModel.getHourOrSalary();
            case 105: return compModel.getClassification();
            case 106: return compModel.getStatus();
            case 107: return compModel.getDeptItems();
            default: return null;
        }
    }

    /**
     * Change notifications from the wired widgets need no action here.
     */
    public void registerChange(boolean changeOccured) {
    }
    
    // ============ Private classes ===================================================================

    private class MyComboBoxModel extends DefaultComboBoxModel {
        public MyComboBoxModel(List dataList) {
            for ( Object o : dataList ) {
                addElement(o);
            }
        }
    }
}
