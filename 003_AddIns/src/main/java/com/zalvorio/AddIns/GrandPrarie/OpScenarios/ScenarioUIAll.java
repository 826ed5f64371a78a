/*
 * Builds one panel where the user picks between creating, changing/promoting or deleting
 * scenarios, each handled by its own ScenarioUI shown as a card. The radio buttons switch both the
 * visible card and the active sub-UI, and on each switch the selected program moves from the old
 * sub-UI to the new one. Run-time parameters come from the sub-UI that matches the selected
 * button, and the dialog goes to all three. createScenarioPanel must run first, because it creates
 * the sub-UIs and the buttons.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ScenarioUIAll extends ScenarioUI
{

    /**
     * The three sub-UIs are null until createScenarioPanel runs, and the null checks further down
     * allow for that.
     */
    private ScenarioCreateUI createUI;
    private ScenarioChangeUI changeUI;
    private ScenarioDeleteUI deleteUI;
    /**
     * One button per action: index 0 is create, 1 is change and 2 is delete. These indexes must
     * match the cases in the listener and in getRunTimeParameters.
     */
    private JRadioButton[] options;
    private ScenarioUI activeUI;
    
    public ScenarioUIAll()
    {
    }

    @Override
    public JPanel createScenarioPanel(Application application, List<Scenario> scenarios, List<ElementItem> programs, List<Version> versions)
    {
        createUI = new ScenarioCreateUI();
        changeUI = new ScenarioChangeUI();
        deleteUI = new ScenarioDeleteUI();
        
        // The card names "create", "change" and "delete" are the keys the button listener passes
        // to cards.show, so they must match exactly.
        final CardLayout cards = new CardLayout();
        final JPanel cardPanel = new JPanel(cards);
        cardPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        cardPanel.add(createUI.createScenarioPanel(application, scenarios, programs, versions), "create");
        cardPanel.add(changeUI.createScenarioPanel(application, scenarios, programs, versions), "change");
        cardPanel.add(deleteUI.createScenarioPanel(application, scenarios, programs, versions), "delete");
        
        cards.show(cardPanel, "create");
        // activeUI is still null on the first call, so no program is carried over and the create
        // UI simply becomes active.
        setActiveUI(createUI);

        JPanel optionsPanel = new JPanel(new BorderLayout(10, 10));
        Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Scenario actions")));

        final List<String> strings = new ArrayList<String>();
        strings.add(application.getLocalName("Create scenario"));
        strings.add(application.getLocalName("Change / promote scenario(s)"));
        strings.add(application.getLocalName("Delete scenario(s)"));
        options = new JRadioButton[strings.size()];

        final ButtonGroup grp = new ButtonGroup();
        for (int i = 0; i <= strings.size() - 1; i++) {
            options[i] = new JRadioButton(strings.get(i));
            box.add(ComponentFactory.createFixedSizeComponent(500, 15, options[i]));
            box.add(ComponentFactory.createRA(10, 10));
            grp.add(options[i]);
            // Every button gets the same listener, which ignores the button that fired and reads
            // the whole group through getSelectedOption. For example, clicking the third button
            // gives 2, which shows the "delete" card and activates deleteUI.
            options[i].addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    String key = "create";
                    switch (getSelectedOption()) {
                        case 1:
                            key = "change";
                            setActiveUI(changeUI);
                            break;
                        case 2:
                            key = "delete";
                            setActiveUI(deleteUI);
                            break;
                        default:
                            key = "create";
                            setActiveUI(createUI);
                            break;
                    }
                    cards.show(cardPanel, key);
                }
            });
        }
        // Calling setSelected fires no action event, which is why the create card and UI are set
        // up explicitly above.
        if (options.length > 0) {
            options[0].setSelected(true);
        }
        optionsPanel.add(box, BorderLayout.CENTER);
        optionsPanel.add(ComponentFactory.createRA(0, 3), BorderLayout.SOUTH);
        optionsPanel.add(ComponentFactory.createRA(3, 0), BorderLayout.WEST);
        optionsPanel.add(ComponentFactory.createRA(3, 0), BorderLayout.EAST);
        optionsPanel.add(ComponentFactory.createRA(0, 3), BorderLayout.NORTH);

        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(optionsPanel, BorderLayout.NORTH);

        panel.add(cardPanel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Returns the index of the first selected button among the first three, or 0 if none is
     * selected. It reads options, so createScenarioPanel must have run before it is called.
     */
    private int getSelectedOption()
    {
        for (int i = 0; i <= 2; i++) {
            if (options[i].isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Delegates to the sub-UI for the selected action and returns null if that sub-UI was never
     * created.
     */
    public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine)
    {
        switch (getSelectedOption()) {
            case 0:return createUI == null ? null : createUI.getRunTimeParameters(application, addInRoutine);
            case 1:return changeUI == null ? null : changeUI.getRunTimeParameters(application, addInRoutine);
            case 2:return deleteUI == null ? null : deleteUI.getRunTimeParameters(application, addInRoutine);
            default: return null;
        }
    }

    /**
     * The composite holds no program of its own, because setActiveUI carries the program between
     * the sub-UIs instead.
     */
    @Override
    public void setSelectedProgram(ElementItem program)
    {
    }

    @Override
    public ElementItem getSelectedProgram()
    {
        return null;
    }

    /**
     * Copies the selected program from the outgoing sub-UI to the incoming one before deactivating
     * the outgoing one, so a program chosen under one action is still chosen after switching to
     * another.
     */
    private void setActiveUI(ScenarioUI ui) {
        if (activeUI != null) {
            ElementItem program = activeUI.getSelectedProgram();
            ui.setSelectedProgram(program);
            activeUI.setActive(false);
        }
        activeUI = ui;
        activeUI.setActive(true);
    }

    /**
     * Passes the dialog to each sub-UI that exists and then to the base class, so whichever card
     * is shown already has it.
     */
    @Override
    public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)
    {
        if (createUI != null) {
            createUI.setRunTimeDialog(application, addInRoutine, dlg);
        }
        if (changeUI != null) {
            changeUI.setRunTimeDialog(application, addInRoutine, dlg);
        }
        if (deleteUI != null) {
            deleteUI.setRunTimeDialog(application, addInRoutine, dlg);
        }
        super.setRunTimeDialog(application, addInRoutine, dlg);
    }
}
