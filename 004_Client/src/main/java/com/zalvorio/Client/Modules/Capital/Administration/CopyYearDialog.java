/*
 * Shows a small undecorated dialog where the user picks a source year whose data is to be
 * duplicated into the data model's current year. The constructor builds the content, sizes the
 * buttons, centres the dialog on the button that opened it and makes it visible; getSourceYear
 * then reads the choice. Every model year except the current one is offered, and the year before
 * it is preselected when present.
 */
package com.zalvorio.Client.Modules.Capital.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class CopyYearDialog extends StdDialog {

    private JComboBox sourcesCombo;
    private CapitalPlanDataModel dataModel;

    public CopyYearDialog(Frame frame, Application application, JButton copyButton, CapitalPlanDataModel dataModel) throws Exception {
        super(frame, application, true);
        this.dataModel = dataModel;
        setupWindow();
        setUndecorated(true);
        setDraggable(true);
        // Removing the tab pane leaves the copy panel alone in the centre of the top panel.
        getTopPanel().remove(getTabbedPane());
        getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));


        Dimension bsize = getOkButton().getMinimumSize();
        // Both buttons get one fixed size: three quarters of the OK button's minimum height and
        // one and a half times its width, so 80 wide by 20 high becomes 120 by 15.
        bsize.height = (int) (bsize.height * .75f);
        bsize.width = (int) (bsize.width * 1.5);
        getOkButton().setMinimumSize(bsize);
        getOkButton().setMaximumSize(bsize);
        getOkButton().setPreferredSize(bsize);
        getCancelButton().setMinimumSize(bsize);
        getCancelButton().setMaximumSize(bsize);
        getCancelButton().setPreferredSize(bsize);

        getOkButton().setText(getApplication().getLocalName("Duplicate"));
        getTopPanel().add(createCopyPanel(), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(copyButton, SwingConstants.CENTER);
        setVisible(true);
    }

    public JPanel createCopyPanel() {
        Year targetYear = dataModel.getCurrentYear();
        Vector<Year> sourceYears = new Vector<Year>();
        sourceYears.addAll(dataModel.getModelDataSet().getYears());
        // The target year is removed so it can never be chosen as its own source.
        sourceYears.remove(targetYear);

        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(3, 3, 3, 3),
                BorderFactory.createBevelBorder(BevelBorder.RAISED)));
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Source Year"), 80, 24, SwingConstants.RIGHT, false));

        sourcesCombo = ComponentFactory.createFixedSizeComboBox(150, 24, sourceYears);
        // Defaults to the year before the target; when that year is not in the list, indexOf gives
        // -1 and the first entry is selected.
        Year sourceYear = targetYear.getOffsetYear(-1);
        int i = sourceYears.indexOf(sourceYear);
        if (i < 0) i = 0;
        sourcesCombo.setSelectedIndex(i);
        panel.add(sourcesCombo);
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Target Year"), 80, 24, SwingConstants.RIGHT, false));
        panel.add(ComponentFactory.createFixedSizeLabel(targetYear.getYear(), 150, 24, SwingConstants.LEFT, false));

        //Lay out the panel.
        SpringUtilities.makeCompactGrid(panel,
                2, 2,        //rows, cols
                0, 0,        //initX, initY
                2, 2);       //xPad, yPad
        return panel;
    }

    public Year getSourceYear() {
        // Returns the chosen Year; the cast holds because the combo is filled only with Year
        // objects.
        return (Year) sourcesCombo.getSelectedItem();
    }

}
