/*
 * Panel with a single checkbox, selected by default, that asks for export data to be summarized at
 * account, department and period level; isSummary reports the checkbox's current state.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ExportPanel extends JPanel {

    private JCheckBox summaryCheckBox;

    public ExportPanel(Application application) {
        setLayout(new BorderLayout(0, 0));

        summaryCheckBox = new JCheckBox(application.getLocalName("Summarize data at Account / Department/ Period level"));
        summaryCheckBox.setSelected(true);
        Box box = Box.createVerticalBox();
        box.add(ComponentFactory.createRA(20, 20));
        box.add(summaryCheckBox);
        box.add(ComponentFactory.createRA(20, 20));
        add(box, BorderLayout.CENTER);
    }

    /**
     * Read by ExportUI when it builds the export parameters.
     */
    public boolean isSummary() {
        return summaryCheckBox.isSelected();
    }
}
