/*
 * Menu entry for the salary plan task pane. Invoking it calls taskMenuSelected on the
 * SalaryPlanModule with a tab index (componentIndex) and the index of a card inside that tab
 * (subComponentIndex).
 */
package com.zalvorio.Client.Modules.Salary;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class SalaryPlanAction extends AbstractAction{
	private int componentIndex;
	private int subComponentIndex;
    private SalaryPlanModule    module;

    public SalaryPlanAction(SalaryPlanModule module, int componentIndex, int subComponentIndex, String text, Icon icon) {
        super(text, icon);
        this.module = module;
        this.componentIndex = componentIndex;
        this.subComponentIndex = subComponentIndex;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        module.taskMenuSelected(componentIndex, subComponentIndex);
    }
}
