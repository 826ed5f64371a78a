/*
 * Swing panel for picking the source year and version of the benefits opening balance operation,
 * laid out as a three-row, two-column grid. The combos are filled from the salary plan data model
 * when setInitPosition is called. Each selection change tells the component state whether the
 * choice differs from the data model's selected year and version, which act as the target. The
 * getters return the selections, or null when nothing is selected.
 */
package com.zalvorio.AddIns.Hunt;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class HuntSPOBalsPanel extends JPanel implements ActionListener {

    private Application application;
    /**
     * Source of the year and version lists and of the selected target year and version.
     */
    private SalaryPlanDataModel dm;
    /**
     * Receives the enabled flag through rowObjectChanged after each check.
     */
    private ComponentState componentState;

    private JComboBox sourceYearCombo;
    private JComboBox sourceVersionCombo;

    public HuntSPOBalsPanel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        super(new SpringLayout());
        this.application = application;
        this.dm = dm;
        this.componentState = componentState;
        initialize();
    }

    /**
     * Adds six components in row order: year label, year combo, version label, version combo and
     * two spacers, matching the 3 rows by 2 columns given to makeCompactGrid. Adding or removing a
     * component requires changing those counts.
     */
    private void initialize() {
        add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Source Year : "), 100, 20, JLabel.RIGHT, false));
        sourceYearCombo = ComponentFactory.createFixedSizeComboBox(80, 20);
        sourceYearCombo.addActionListener(this);
        add(ComponentFactory.createLeftBox(sourceYearCombo));
        add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Source Version : "), 100, 20, JLabel.RIGHT, false),"Center");
        sourceVersionCombo = ComponentFactory.createFixedSizeComboBox(250, 20);
        sourceVersionCombo.addActionListener(this);
        add(sourceVersionCombo);
        add(ComponentFactory.createRA(0,4));
        add(ComponentFactory.createRA(0,4));
        SpringUtilities.makeCompactGrid(this,3,2,4,4,4,4);
    }

    /**
     * The combo models are rebuilt on every call, and a selection made earlier is restored when
     * one exists.
     */
    public void setInitPosition() {
        Object selected = sourceYearCombo.getSelectedItem();
        sourceYearCombo.setModel(new DefaultComboBoxModel(dm.getYears()));
        if (selected != null) {
            sourceYearCombo.setSelectedItem(selected);
        } else {
            // With no prior selection the default source is one year back: with year N selected,
            // N-1 is chosen if it is in the list, otherwise the selected year itself.
            SalaryPlanYear sourceYear = new SalaryPlanYear(dm.getSelectedYear().getYear().getOffsetYear(-1));
            int i = dm.getYears().indexOf(sourceYear);
            if (i >= 0) sourceYearCombo.setSelectedIndex(i);
            else sourceYearCombo.setSelectedItem(dm.getSelectedYear());
        }
        selected = sourceVersionCombo.getSelectedItem();
        sourceVersionCombo.setModel(new DefaultComboBoxModel(dm.getVersions()));
        if (selected != null) {
            sourceVersionCombo.setSelectedItem(selected);
        } else {
            // If the year also fell back to the selected year, this version matches the target and
            // the state check reports false.
            sourceVersionCombo.setSelectedItem(dm.getSelectedVersion());
        }
        // Re-evaluates after the selections are set here.
        updateComponentState();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both combos share this listener.
        if (e.getSource() == sourceYearCombo || e.getSource() == sourceVersionCombo) {
            updateComponentState();
        }
    }

    /**
     * selecting the target year and version as the source year and version is not allowed
     */
    private void updateComponentState() {
        // Reports true unless both the source year and the source version equal the data model's
        // selected year and version; a difference in either one is enough.
        boolean state = true;
        // A combo without a selection does not match the target.
        if (Objects.equals(sourceYearCombo.getSelectedItem(), dm.getSelectedYear())
                && Objects.equals(sourceVersionCombo.getSelectedItem(), dm.getSelectedVersion())) {
            state = false;
        }
        componentState.rowObjectChanged(state);
    }

    public SalaryPlanYear getSourceYear() {
        // A selected index of -1 means nothing is selected, so null is returned instead of a cast.
        if (sourceYearCombo.getSelectedIndex() < 0) return null;
        return ((SalaryPlanYear) sourceYearCombo.getSelectedItem());
    }

    public SalaryPlanVersion getSourceVersion() {
        if (sourceVersionCombo.getSelectedIndex() < 0) return null;
        return ((SalaryPlanVersion) sourceVersionCombo.getSelectedItem());
    }

}
