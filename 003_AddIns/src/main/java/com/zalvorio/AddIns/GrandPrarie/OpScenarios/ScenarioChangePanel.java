/*
 * Lays out the change-scenarios panel as three stacked rows: the program chooser, the scenario
 * table backed by ScenarioChangeTableModel, and a check box with a combo box for promoting the
 * current scenario to a posting version. getChanges gathers the pending transactions that the
 * table model recorded from user edits, putting the current-scenario change first and the
 * description changes after it. The promotion target is found by the combo box index in the
 * posting-version list, so the two must stay in the same order.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ComboBoxIconRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class ScenarioChangePanel extends ScenarioPanel
{
    /**
     * When ticked, the current scenario is also promoted to the version chosen in promoteVersions.
     */
    private JCheckBox promote;
    private JComboBox promoteVersions;

    public ScenarioChangePanel(Application application, List<Scenario> scenarios, List<ElementItem> programs, List<Version> postingVersions)
    {
        super(application, "Change scenarios", scenarios, programs, postingVersions);
    }

    @Override
    public void initPanel()
    {
        add(createProgramsComboBox());
        add(createScenariosPanel());

        promote = ComponentFactory.createFixedSizeCheckBox(200, 22, getApplication().getLocalName("Promote current scenario to version"));
        // The combo box is filled from a copy of the posting versions in list order, which is what
        // lets getPromoteVersion map its index back to the list.
        promoteVersions = ComponentFactory.createFixedSizeComboBox(300, 22, new Vector<Version>(getPostingVersions()));
        ComboBoxIconRenderer renderer = new ComboBoxIconRenderer(getApplication(), promoteVersions);
        renderer.setIcon(getApplication().getImageManager().getImage(UIConstants.VERSION_SMALL));
        promoteVersions.setRenderer(renderer);
        Box box = ComponentFactory.createLeftBox(promote);
        box.add(ComponentFactory.createRA(3, 0));
        box.add(promoteVersions);
        add(box);
        // The version choice stays disabled until promotion is ticked, and with no posting
        // versions the check box itself is disabled.
        promoteVersions.setEnabled(false);
        if(promoteVersions.getItemCount() > 0)
            promoteVersions.setSelectedIndex(0);
        else
            promote.setEnabled(false);
        // Ticking or clearing promotion enables or disables the version choice to match.
        promote.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                promoteVersions.setEnabled(promote.isSelected());
            }
        });

        // The grid is three rows by one column, which must match the three components added above.
        SpringUtilities.makeCompactGrid(this, 3, 1, 0, 0, 10, 10);

        // The table data is loaded only after createScenariosPanel has created the table.
        setTableData();
    }

    @Override
    protected ScenarioChangeTableModel createTableModel()
    {
        return new ScenarioChangeTableModel(getApplication());
    }

    public List<Scenario> getChanges()
    {
        ScenarioChangeTableModel tableModel = (ScenarioChangeTableModel)getTableModel();
        ArrayList<Scenario> txns = new ArrayList<Scenario>();
        // The current-scenario change, when there is one, comes before the description changes.
        if(tableModel.getChangeCurrent() != null) txns.add(tableModel.getChangeCurrent());
        txns.addAll(tableModel.getChangeDescriptions());
        return txns;
    }

    public boolean isPromote()
    {
        return promote.isSelected();
    }

    public Version getPromoteVersion()
    {
        // With nothing selected the index is -1, and a placeholder version is returned in place of
        // a list entry.
        int i = promoteVersions.getSelectedIndex();
        if(i < 0) return Version.placeHolderVersion;
        return getPostingVersions().get(i);
    }

    public ElementItem getPromotedProgram()
    {
        // The promoted program is whatever the program chooser currently shows.
        return getSelectedProgram();
    }

}
