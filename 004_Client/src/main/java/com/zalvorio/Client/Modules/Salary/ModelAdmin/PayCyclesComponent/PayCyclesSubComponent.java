/*
 * Builds the pay cycles screen: an upper table of the data model's pay cycles and, in a lower
 * split pane, a periods table for the cycle selected above, topped by a combo box that fills that
 * cycle's periods from a preset schedule. Row selection in the pay cycle table reaches
 * rowObjectChanged through the table model, which points the periods table at the chosen cycle and
 * retitles its border. enter() and every year/version change run setInitPosition, which derives
 * editability from the year-version access level and the module lock and reselects the first row.
 * exit() removes the year/version listener that enter() adds. Edits raise dirty flags on both this
 * component and the data model.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.PayCyclesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SpringLayout;

/**
 * The 'Pay Cycles' subComponent that is used for maintaining
 * pay cycles and their periods.
 */
public class PayCyclesSubComponent extends SalaryPlanSubComponentBase implements ComponentState, ActionListener, YearVersionListener {
    /**
     * Shared with both table models; supplies the pay cycles, the selected year and version, the
     * access level and the organization's year end.
     */
    private SalaryPlanDataModel dm;
    /**
     * Produces the period lists offered in the combo box; setInitPosition re-points it at the
     * current year and year end, because the year can change while this component stays alive.
     */
    private AutoGenPayCyclePeriods autoGenPayCyclePeriods;

    //Pay Cycle table
    private PayCyclesTableModel payCyclesTableModel;
    //Pay Cycle Period table
    private PayCyclePeriodsTableModel payCyclePeriodsTableModel;
    /**
     * Kept as a field so rowObjectChanged can replace its titled border with one naming the
     * selected cycle.
     */
    private JPanel payCyclePeriodsPanel;
    /**
     * Entry 0 is a placeholder that actionPerformed ignores, so resetting the selection to 0 never
     * generates periods.
     */
    private JComboBox autoGenPeriodsCombo;
    private int previousIndex = 0;

    /**
     * Creates the PayCyclesSubComponent
     */
    public PayCyclesSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
        super(application, module);
        // Reads the dm parameter before the field is assigned, so the data model must already have
        // a selected year and an organization when this constructor runs.
        this.autoGenPayCyclePeriods = new AutoGenPayCyclePeriods(application, dm.getSelectedYear().getYear(), dm.getOrganization().getYearEnd());
        this.dm = dm;
        // Runs after this.dm is set, because initialize hands this.dm to both table models.
        this.initialize();
    }

    /**
     * Assembles the widget tree once. The pay cycle table sits on top and the periods panel below,
     * in a vertical split.
     */
    @Override
    public void initialize() {
        JPanel payCyclesPanel = new JPanel(new BorderLayout());
        //=============== The Pay Cycle table begins ==========================
        this.payCyclesTableModel = new PayCyclesTableModel(this.getApplication(), this.dm, this);
        BaseTable payCyclesTable = new BaseTable(this.payCyclesTableModel);
        // Column 0 holds the pay cycle id (see PayCyclesTableModel), so its typed input is capped
        // at 40.
        payCyclesTable.setColumnInputLimit(0, 40);
        payCyclesTable.setRowHeight(20);
        payCyclesTable.setHeaderHeight(40);
        BaseTableAssembly tableAssembly = new BaseTableAssembly(this.getApplication(), payCyclesTable);
        tableAssembly.setMenuManager(this.getModule().getMenuManager());
        payCyclesPanel.add(tableAssembly, BorderLayout.WEST);
        //=============== The Pay Cycle table ends ==========================

        //=============== The Auto-generate periods panel begins ==============
        JPanel autoGenPeriodsPanel = new JPanel(new SpringLayout());
        // Empty and hidden, it exists only so the 1x2 compact grid below has the two components it
        // lays out.
        JLabel autoGenPeriodsLabel = ComponentFactory.createFixedSizeLabel("", 22, 20, JLabel.RIGHT, false);
        autoGenPeriodsLabel.setVisible(false);
        Vector<LocalString> autoGenPeriods = this.autoGenPayCyclePeriods.getAutoGenPayCyclePeriods();
        // The placeholder becomes index 0, so generator entries move up by one and a selection
        // index above 0 is a real schedule.
        autoGenPeriods.insertElementAt(new LocalString("<Auto-Generate Periods>", this.getApplication()), 0);
        this.autoGenPeriodsCombo = ComponentFactory.createFixedSizeComboBox(180, 20, autoGenPeriods);
        // Registered here, so the later setSelectedIndex(0) resets in setInitPosition and
        // rowObjectChanged reach actionPerformed, which returns early on index 0.
        this.autoGenPeriodsCombo.addActionListener(this);
        autoGenPeriodsPanel.add(autoGenPeriodsLabel);
        autoGenPeriodsPanel.add(autoGenPeriodsCombo);
        SpringUtilities.makeCompactGrid(autoGenPeriodsPanel,
                1, 2, //rows, cols
                0, 0, //initX, initY
                2, 2); //xPad, yPad
        //=============== The Auto-generate periods panel ends ================

        //=============== The Pay Cycle Period table begins ===================
        this.payCyclePeriodsTableModel = new PayCyclePeriodsTableModel(this.getApplication(), this.dm, this);
        BaseTable periodsTable = new BaseTable(this.payCyclePeriodsTableModel);
        periodsTable.setColumnInputLimit(0, 40);
        periodsTable.setRowHeight(20);
        periodsTable.setHeaderHeight(40);
        BaseTableAssembly periodsTableAssembly = new BaseTableAssembly(this.getApplication(), periodsTable);
        periodsTableAssembly.setMenuManager(this.getModule().getMenuManager());

        //Put the auto-generate periods component into the main pay cycle periods table
        JPanel periodsTablePanel = new JPanel(new SpringLayout());
        periodsTablePanel.add(autoGenPeriodsPanel);
        periodsTablePanel.add(periodsTableAssembly);
        SpringUtilities.makeCompactGrid(periodsTablePanel,
                2, 1, //rows, cols
                0, 0, //initX, initY
                2, 0); //xPad, yPad

        //Add the periods table panel to the main panel
        this.payCyclePeriodsPanel = new JPanel(new BorderLayout());
        // The initial title has no cycle id; rowObjectChanged rebuilds it once a cycle is
        // selected.
        this.payCyclePeriodsPanel.setBorder(ComponentFactory.createStandardTitledBorder(this.getApplication().getLocalName("Pay Cycle Period")));
        this.payCyclePeriodsPanel.add(periodsTablePanel, BorderLayout.WEST);
        //=============== The Pay Cycle Period table ends =====================

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, payCyclesPanel, this.payCyclePeriodsPanel);
        // Gives the pay cycle table 35% of any extra height and the periods panel the rest.
        splitter.setResizeWeight(.35);
        splitter.setBorder(null);
        this.add(splitter, BorderLayout.CENTER);
    }

    @Override
    public void enter() {
        // The base enter runs first, then this component sets its own state.
        super.enter();
        // Applied on every entry, so the access level and lock are read fresh each time the screen
        // is shown.
        this.setInitPosition();
        //Set the state for year version panel
        ((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(true, true);
        ((SalaryPlanModule)getModule()).getYearVersionPanel().addYearVersionListener(this);
    }

    /**
     * Tables become modifiable at access level 4 or more, but the combo also needs the update
     * lock. For example, access 4 with the lock held enables the combo, while access 3 disables it
     * whatever the lock says.
     */
    private void setInitPosition(){
        //Set the table status
        boolean tableModifiable = this.dm.getSelectedYearVersionAccess() >= 4;
        //Set the pay cycle table status
        this.payCyclesTableModel.setEnabled(tableModifiable);
        this.payCyclePeriodsTableModel.setEnabled(tableModifiable);
        boolean isLockedForUpdate = ((SalaryPlanModule)this.getModule()).isModelComponentLocked();
        this.payCyclesTableModel.setIsLockedForUpdate(isLockedForUpdate);
        this.payCyclePeriodsTableModel.setIsLockedForUpdate(isLockedForUpdate);
        //Set the auto-generate periods component
        this.autoGenPeriodsCombo.setEnabled(tableModifiable && isLockedForUpdate);

        this.payCyclesTableModel.fireTableDataChanged();
        // Clearing first makes the (0,0) selection below a new selection rather than a leftover
        // from the previous year or version.
        this.payCyclesTableModel.getBaseTable().getSelectionModel().clearSelection();
        this.payCyclesTableModel.getBaseTable().setSelectedCell(0, 0);
        // Keeps generated periods aligned with the year and year end now selected, which may
        // differ from the ones given to the constructor.
        this.autoGenPayCyclePeriods.setYear(this.dm.getSelectedYear().getYear());
        this.autoGenPayCyclePeriods.setYearEndMonth(this.dm.getOrganization().getYearEnd());
        this.autoGenPeriodsCombo.setSelectedIndex(0);

    }

    @Override
    public void exit() {
        // enter() adds this listener on every visit, so removing it here keeps the panel from
        // holding one registration per past visit.
        super.exit();
        //Remove the year version listener
        ((SalaryPlanModule)getModule()).getYearVersionPanel().removeYearVersionListener(this);
    }

    @Override
    public boolean save() {
        if(! this.isDirty()){
            return true;
        }

        return true;
    }

    @Override
    public String getDisplayName() {
        return this.getApplication().getLocalName("Pay Cycles");
    }

    @Override
    public String getId(){
        return "Pay Cycles";
    }

    @Override
    public ImageIcon getImageIcon() {
        return this.getApplication().getImage(UIConstants.CALENDAR_SMALL);
    }

    @Override
    public void menuSelected(ActionEvent e, int actionId){
    }

    @Override
    public void endEditing(){
    }

    @Override
    public void setDirty(boolean state){
        // Table models reach this through ComponentState after edits; it forwards to the base
        // dirty flag.
        super.setIsDirty(state);
    }

    @Override
    public void rowObjectChanged(Object o) {
        // o is null when no pay cycle row is selected; the periods table is then cleared and
        // disabled.
        PayCycle payCycle = (PayCycle)o;
        this.payCyclePeriodsTableModel.setPayCycle(payCycle);
        // Period edits need both a selected cycle and access level 4 or more.
        this.payCyclePeriodsTableModel.setEnabled(payCycle != null && this.dm.getSelectedYearVersionAccess() >= 4);
        this.payCyclePeriodsTableModel.fireTableDataChanged();
        // Resets the combo so a schedule chosen for the previous cycle does not stay shown for
        // this one.
        this.autoGenPeriodsCombo.setSelectedIndex(0);

        String title = this.getApplication().getLocalName("Pay Cycle Period");
        // For a cycle with id "PC1", the border reads the localized "Pay Cycle Period" followed by
        // " PC1"; with no cycle only the localized text remains.
        title += (payCycle != null? " " + payCycle.getPayCycleId() : "");
        this.payCyclePeriodsPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
    }

    //Handle the 'auto-generate pay cycle periods' combo box
    @Override
    public void actionPerformed(ActionEvent e){
        // Regenerates the selected cycle's periods from the chosen schedule, replacing any
        // existing ones after the user confirms.
        if(e.getSource() == this.autoGenPeriodsCombo){
            // Targets whichever pay cycle row is selected now, not the one captured in
            // rowObjectChanged.
            PayCycle payCycle = (PayCycle)this.payCyclesTableModel.getRowObject(this.payCyclesTableModel.getSelectedRow());
            int selectedIndex = this.autoGenPeriodsCombo.getSelectedIndex();
            if(payCycle == null || selectedIndex == 0){
                return;//If no pay cycle or '<Auto-Generate Periods>' is selected, do nothing
            }
            this.previousIndex = selectedIndex;
            // The prompt appears only when periods already exist; an empty cycle is filled without
            // asking.
            if(payCycle.getPayCyclePeriods().size() > 0){
                int ret = JOptionPane.showConfirmDialog(this.getApplication().getFrame(),
                        this.getApplication().getLocalName("This will replace the existing definition of the pay cycle periods\nContinue?"),
                        this.getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
                // Choosing No or closing the dialog leaves the periods unchanged.
                if(ret != JOptionPane.YES_OPTION){
                    return;
                }
            }

            //Clear previous periods
            payCycle.getPayCyclePeriods().clear();

            //Auto-generate the pay cycle periods based on the years' current settings
            LocalString period = (LocalString)this.autoGenPeriodsCombo.getSelectedItem();
            // The key of the chosen entry selects the generator. A key that matches none of the
            // four leaves the cleared list empty, and the dirty flags below are still set.
            if(period.getKey() == "Monthly"){
                payCycle.getPayCyclePeriods().addAll(this.autoGenPayCyclePeriods.genMonthly());
            }
            else if(period.getKey() == "Semi-monthly"){
                // The "Semi-monthly" entry is filled by genBiMonthly.
                payCycle.getPayCyclePeriods().addAll(this.autoGenPayCyclePeriods.genBiMonthly());
            }
            else if(period.getKey() == "Bi-weekly"){
                payCycle.getPayCyclePeriods().addAll(this.autoGenPayCyclePeriods.genBiWeekly());
            }
            else if(period.getKey() == "Weekly"){
                payCycle.getPayCyclePeriods().addAll(this.autoGenPayCyclePeriods.genWeekly());
            }

            // Both flags are raised: the component's for its own save state and the data model's
            // for the pay cycle collection.
            this.setDirty(true);
            this.dm.setPayCyclesDirty(true);
            //Mark this pay cycle to be updated to the backend persistence
            payCycle.setPayCyclePeriodsChanged(true);

            //Refresh
            this.payCyclePeriodsTableModel.fireTableDataChanged();
        }
    }

    @Override
    public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version){
        // A new year or version can change the access level and the year used for generation, so
        // the whole initial state is rebuilt.
        this.setInitPosition();
    }

}
