/*
 * Builds a form for copying salary plan data from the data model's selected year and version to
 * another year and version, and turns the user's choices into a CopyYearVersionData object. The
 * constructor lays out the widgets with empty target combos and an empty department list, so
 * setInitPosition must fill them from the data model before the form is of use. A change to either
 * target combo reruns a validity check whose result goes to the ComponentState. The department
 * radio buttons turn the list and the update option on or off, and getCopyYearVersionData reads
 * the final choices.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.SalaryPlanElementItemComboDisplay;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CopyYearVersionData;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 *  user interface panel to specify options to copy data key elements from one version-year to another
 *  Combo select always forces departments selection but chooser can be greyed out by
 *  user option "Select All departments"
 *
 */
public class CopyYearVersionDataPanel extends JPanel implements ActionListener{
    
    private Application application;
    private SalaryPlanDataModel dm;
    private ComponentState componentState;
    
    private JLabel fromYearLabel;
    private JLabel fromVersionLabel;
    private JComboBox toYearCombo;
    private JComboBox toVersionCombo;
    private JRadioButton selectAll;
    private JRadioButton selectSome;
    /**
     * Holds SalaryPlanElementItemComboDisplay rows once setInitPosition has run, and
     * getCopyYearVersionData casts them back to that type.
     */
    private JList deptList;
    private JRadioButton replaceAll;
    private JRadioButton updateAll;
    
    
    /**  create a new centre panel for the copy year / version data operation
     *
     */
    public CopyYearVersionDataPanel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        // The BorderLayout puts the from/to block at the top and gives the departments block the
        // rest of the space.
        super(new BorderLayout());
        this.application = application;
        this.dm = dm;
        this.componentState = componentState;
    
        initialize();
        
    }
    
    private void initialize() {
        
        // From version panel
        JPanel fromVersionPanel = new JPanel(new BorderLayout(4,4));
        fromVersionPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("From Version : "),100,20,JLabel.RIGHT,false), BorderLayout.WEST);
        // The source year and version come from the data model's current selection, so both must
        // be set before the panel is built, or these chained calls throw NullPointerException.
        this.fromVersionLabel = ComponentFactory.createFixedSizeLabel(dm.getSelectedVersion().getVersion().getVersionId(),300,20,JLabel.LEFT,false);
        fromVersionPanel.add(this.fromVersionLabel, BorderLayout.CENTER);
        
        // from year panel
        JPanel fromYearPanel = new JPanel(new BorderLayout(4,4));
        fromYearPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("From Year : "),100,20,JLabel.RIGHT,false), BorderLayout.WEST);
        this.fromYearLabel = ComponentFactory.createFixedSizeLabel(dm.getSelectedYear().getYear().getYear(),100,20,JLabel.LEFT,false);
        fromYearPanel.add(this.fromYearLabel, BorderLayout.CENTER);
        
        // from panel contains year and version
        JPanel fromPanel = new JPanel();
        fromPanel.setLayout(new BoxLayout(fromPanel, BoxLayout.Y_AXIS));
        fromPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("From")));
        fromPanel.add(fromYearPanel);
        fromPanel.add(ComponentFactory.createRA(4,4));
        fromPanel.add(fromVersionPanel);
        
        
        // to version
        JPanel toVersionPanel = new JPanel(new BorderLayout(4,4));
        toVersionPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("To Version : "),100,20,JLabel.RIGHT,false), BorderLayout.WEST);
        // The target combos start empty until setInitPosition gives them models, and this panel
        // listens to them so that each change revalidates the target.
        toVersionCombo = ComponentFactory.createFixedSizeComboBox(250,20);
        toVersionCombo.addActionListener(this);
        toVersionPanel.add(ComponentFactory.createTopLeftPanel(toVersionCombo), BorderLayout.CENTER);
        
        //to year
        JPanel toYearPanel = new JPanel(new BorderLayout(4,4));
        toYearPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("To Year : "),100,20,JLabel.RIGHT,false), BorderLayout.WEST);
        toYearCombo = ComponentFactory.createFixedSizeComboBox(80,20);
        toYearCombo.addActionListener(this);
        toYearPanel.add(ComponentFactory.createTopLeftPanel(toYearCombo), BorderLayout.CENTER);
        
        // to year and version panel
        JPanel toPanel = new JPanel();
        toPanel.setLayout(new BoxLayout(toPanel, BoxLayout.Y_AXIS));
        toPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("To")));
        toPanel.add(toYearPanel);
        toPanel.add(ComponentFactory.createRA(4,4));
        toPanel.add(toVersionPanel);
        
        // from to Panel  contains the two panels above
        JPanel fromToPanel = new JPanel();
        fromToPanel.setLayout(new BoxLayout(fromToPanel, BoxLayout.Y_AXIS));
        fromToPanel.add(fromPanel);
        fromToPanel.add(ComponentFactory.createRA(10,10));
        fromToPanel.add(toPanel);
        
        // select some or all departemnts
        JPanel deptSelOptionsPanel = new JPanel();
        deptSelOptionsPanel.setLayout(new BoxLayout(deptSelOptionsPanel, BoxLayout.X_AXIS));
        
        selectAll = new JRadioButton(application.getLocalName("Select All"));
        selectSome = new JRadioButton(application.getLocalName("Select Department(s)"));
        selectAll.addActionListener(this);
        selectSome.addActionListener(this);
        // The group lets only one of the two department options be selected at a time.
        ButtonGroup grp = new ButtonGroup();
        grp.add(selectAll);
        grp.add(selectSome);
        
        deptSelOptionsPanel.add(ComponentFactory.createRA(4,4));
        deptSelOptionsPanel.add(selectAll);
        deptSelOptionsPanel.add(selectSome);
        
        
        // list of departments to select
        deptList = new JList(new Vector());
        
        
        // use segmented combo renderer as list render
        // null segment mdel for cell widths - since we will always have one or ore departments
        // (where we can always specify a fixed width cell to element items)
        MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, new int[2], null);	// two segments
        deptList.setCellRenderer(comboRenderer);
        
        JScrollPane scrollPane = new JScrollPane(deptList);
        scrollPane.getViewport().setPreferredSize(new Dimension(400,250));
        
        
        // replace / update options
        JPanel replacePanel = new JPanel();
        replacePanel.setLayout(new BoxLayout(replacePanel, BoxLayout.X_AXIS));
        
        replaceAll = new JRadioButton(application.getLocalName("Replace Model"));
        updateAll = new JRadioButton(application.getLocalName("Update Model"));
        
        // add to button group
        ButtonGroup grp1 = new ButtonGroup();
        grp1.add(replaceAll);
        grp1.add(updateAll);
        
        replacePanel.add(ComponentFactory.createRA(4,4));
        replacePanel.add(replaceAll);
        replacePanel.add(updateAll);
        replaceAll.setSelected(true);
        
        
        // panel containing all component - selction of departments , select all , type of fill
        JPanel deptsPanel = new JPanel(new BorderLayout(4,4));
        deptsPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Departments")));
        deptsPanel.add(deptSelOptionsPanel, BorderLayout.NORTH);
        deptsPanel.add(scrollPane, BorderLayout.CENTER);
        deptsPanel.add(replacePanel, BorderLayout.SOUTH);
        
        // doClick fires actionPerformed with selectAll as its source, which disables the list and
        // the update option and forces replace. It must stay after deptList, replaceAll and
        // updateAll are created, or that handler would reach null fields.
        selectAll.doClick();
        
        this.add(fromToPanel, BorderLayout.NORTH);
        this.add(deptsPanel, BorderLayout.CENTER);
    }
    
    
    /**
     *  set the initial display position
     */
    public void setInitPosition() {
        
        // The labels are read again because the model's selected year and version may have changed
        // since the panel was built.
        fromYearLabel.setText(dm.getSelectedYear().getYear().getYear());
        fromVersionLabel.setText(dm.getSelectedVersion().getVersion().getVersionId());
       
        
        // The previous target is applied again to the new model, and a non-editable JComboBox
        // ignores setSelectedItem when no equal item is in the new list. If nothing was chosen
        // yet, the first year is picked when the list is not empty.
        Object selected = toYearCombo.getSelectedItem();
        toYearCombo.setModel(new DefaultComboBoxModel(dm.getYears()));
        if (selected!=null) toYearCombo.setSelectedItem(selected);
        else {
            if (dm.getYears().size() > 0) toYearCombo.setSelectedIndex(0);
        }
        
       
        selected = toVersionCombo.getSelectedItem();
        toVersionCombo.setModel(new DefaultComboBoxModel(dm.getVersions()));
        if (selected!=null) toVersionCombo.setSelectedItem(selected);
        else {
            if (dm.getVersions().size() > 0) toVersionCombo.setSelectedIndex(0);
        }
        
             
        
        // department items
        int selections[] = deptList.getSelectedIndices();
        // One widths array, computed from the department element mapping, is shared by every row
        // so that the segments line up as columns.
        int widths[] = ElementItemComboDisplay.getCellWidthsElementItems(application, dm.getElementMapping().getDepartment());
        Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector<SalaryPlanElementItemComboDisplay>();
        for (SalaryPlanElementItem item : dm.getRangedDepartments(true)) {
            SalaryPlanElementItemComboDisplay cd = new SalaryPlanElementItemComboDisplay(application, item);
            cd.setWidths(widths);
            itemsDisplay.add(cd);
        }
        deptList.setListData(itemsDisplay);
        deptList.setSelectedIndices(selections);
        
        // With no departments, the select-some option is disabled, which leaves select all as the
        // only choice the user can pick.
        if (deptList.getModel().getSize() <= 0) {
            selectSome.setEnabled(false);
        }
        
        // Revalidates because both combo models have just been replaced.
        updateComponentState();
    }
    
    
    public void actionPerformed(ActionEvent e) {
        
        if (e.getSource() == toYearCombo) updateComponentState();
        
        if (e.getSource() == toVersionCombo) updateComponentState();
        
        
        
        /////////////////department options
        if (e.getSource() == selectAll) {
            // Select all means a full replace, so the update option is switched off and replace is
            // selected.
            deptList.setEnabled(false);
            updateAll.setEnabled(false);
            replaceAll.setSelected(true);
            updateAll.setSelected(false);
        }
        if (e.getSource() == selectSome) {
            // Enables the list and the update option; whichever of replace or update is selected
            // stays as it is.
            deptList.setEnabled(true);
            updateAll.setEnabled(true);
        }
        
    }
    
    /**
     *  enabled is OK if a target year and version are selected and they differ from the current ones
     *
     */
    private void updateComponentState() {
        
        // if <year, version> are same as currently selected it is invalid
        boolean state = true;
        // getSelectedIndex is -1 when a combo has no selection, for example when the data model
        // supplied an empty list.
        if (toYearCombo.getSelectedIndex() < 0 || toVersionCombo.getSelectedIndex() < 0) state = false;
        
        // year, version is currently active - ie. from and to year / version are the same
        if (state) {
            // The target is valid when the year or the version differs from the source, and the
            // result goes to componentState.rowObjectChanged. Example: the same year with another
            // version gives false || true = true, and the same year with the same version gives
            // false || false = false.
            state = !(toYearCombo.getSelectedItem().equals(dm.getSelectedYear())) ||
                    !toVersionCombo.getSelectedItem().equals(dm.getSelectedVersion());
        }
        // other validation - currently we alway have OK
        componentState.rowObjectChanged(state);
    }
    
    /** called on execute
     * valid from year, version / to year , version
     */
    public CopyYearVersionData getCopyYearVersionData() {
        // from position already known by datamodel
        // destination
        CopyYearVersionData copyYearVersion = new CopyYearVersionData();
        // The casts rely on the combo models holding SalaryPlanVersion and SalaryPlanYear items as
        // set by setInitPosition; with no selection, null is stored.
        copyYearVersion.setToVersion((SalaryPlanVersion)toVersionCombo.getSelectedItem());
        copyYearVersion.setToYear((SalaryPlanYear)toYearCombo.getSelectedItem());
        
        
        copyYearVersion.setSelectAllDepartments(selectAll.isSelected());
        copyYearVersion.setReplaceModel(replaceAll.isSelected());
        // Each selected row is unwrapped to its SalaryPlanElementItem and added in list order.
        for (Object item : deptList.getSelectedValues()) {
            SalaryPlanElementItemComboDisplay deptItem = (SalaryPlanElementItemComboDisplay)item;
            copyYearVersion.getDeptItems().add(deptItem.getSalaryPlanElementItem());
        }
 
        
        return copyYearVersion;
        
    }
    
}
