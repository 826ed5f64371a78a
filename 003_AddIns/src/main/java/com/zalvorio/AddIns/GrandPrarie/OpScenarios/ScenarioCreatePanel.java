/*
 * Lays out the create-scenario panel as three stacked rows: the program chooser, a description
 * field of at most 250 characters, and the table of existing scenarios. Once refDialogButtons
 * hands over the dialog's OK button, that button follows the description: while the panel is
 * active, OK is enabled only when the trimmed text is non-empty. When the panel is inactive, OK is
 * simply enabled.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ScenarioCreatePanel extends ScenarioPanel
{
    private JTextField description;

    public ScenarioCreatePanel(Application application, List<Scenario> scenarios, List<ElementItem> programs, List<Version> postingVersions)
    {
        super(application, "Create new scenario", scenarios, programs, postingVersions);
    }

    @Override
    public void initPanel()
    {
        add(createProgramsComboBox());

        // Limits the description to 250 characters in a field 300 by 22.
        description = ComponentFactory.createFixedSizeMaxCharsTextField(300, 22, 250);
        Box box = ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Scenario description"), 120, 22, SwingConstants.LEFT, false));
        box.add(ComponentFactory.createRA(5, 0));
        box.add(description);
        add(box);

        add(createScenariosPanel());

        // Three rows by one column, matching the three components added above.
        SpringUtilities.makeCompactGrid(this, 3, 1, 0, 0, 10, 10);

        setTableData();
    }

    public String getDescription()
    {
        // Leading and trailing spaces are removed, so a description of only spaces comes back
        // empty.
        return description.getText().trim();
    }

    @Override
    protected ScenarioTableModel createTableModel()
    {
        return new ScenarioCreateTableModel(getApplication());
    }

    /**
     * Stays null until refDialogButtons runs, and setActive skips the button until then.
     */
    private JButton ok;

    @Override
    public void setActive(boolean active)
    {
        super.setActive(active);

        if(ok == null) return;

        // Only while active does a blank description keep OK disabled, since an inactive panel
        // places no limit on it.
        if(isActive())
            ok.setEnabled(description.getText().trim().length() > 0);
        else
            ok.setEnabled(true);
    }

    public void refDialogButtons(JButton ok, JButton cancel)
    {
        this.ok = ok;
        // OK starts disabled whatever the field holds, and each call attaches one more listener to
        // the description document.
        ok.setEnabled(false);
        description.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { setButtonState(); }
            public void removeUpdate(DocumentEvent e) { setButtonState(); }
            public void changedUpdate(DocumentEvent e) { setButtonState(); }
        });
    }

    private void setButtonState()
    {
        // Any insert, removal or attribute change re-checks the trimmed text, but only while the
        // panel is active.
        if(isActive()) ok.setEnabled(description.getText().trim().length() > 0);
    }
}
