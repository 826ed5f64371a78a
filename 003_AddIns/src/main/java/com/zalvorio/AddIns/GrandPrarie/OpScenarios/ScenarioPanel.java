/*
 * Base panel that shows a program combo box above a table of the scenarios that belong to the
 * chosen program. Subclasses lay out the panel in initPanel and supply the table model through
 * createTableModel. The combo box and table exist only after createProgramsComboBox and
 * createScenariosPanel have run. A combo action calls setTableData, which filters the full
 * scenario list to the chosen program, sorts it and loads it into the model.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public abstract class ScenarioPanel extends JPanel implements ActionListener {
    private Application application;
    private List<Scenario> scenarios;
    private List<ElementItem> programs;
    private List<Version> postingVersions;
    private SearchableComboBox programsComboBox;
    private ScenarioTableModel tableModel;
    private boolean active = true;

    public ScenarioPanel(Application application, String title, List<Scenario> scenarios, List<ElementItem> programs,
                         List<Version> postingVersions) {
        super();
        setLayout(new SpringLayout());
        setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName(title)));
        this.application = application;
        this.scenarios = scenarios;
        this.programs = programs;
        this.postingVersions = postingVersions;
        // initPanel runs from this constructor after the fields above are set but before any
        // subclass field initializers. Subclass code in it can use the getters here but not its
        // own initialized fields.
        initPanel();
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    protected boolean isActive() {
        return active;
    }

    protected abstract void initPanel();

    protected JPanel createScenariosPanel() {
        // The model is stored here, and getTableModel returns null until this method has run.
        tableModel = createTableModel();
        BaseTable table = new BaseTable(getTableModel());
        table.setPreferredHeight(100);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
        assembly.removeRowSelectionIndicator();
        assembly.removeToolBar();
        JPanel spanel = ComponentFactory.createTopLeftPanel(assembly);
        spanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Scenarios"), Color.black));
        return spanel;
    }

    protected abstract ScenarioTableModel createTableModel();

    protected Box createProgramsComboBox() {
        // Default segment widths, used when there is no program to measure.
        int widths[] = {40, 240};
        if (!programs.isEmpty())
            widths = ElementItemComboDisplay.getCellWidthsElementItems(application, programs.get(0).getElement());
        // The combo box holds a Vector copy of programs in the same order, which
        // getSelectedProgram depends on.
        programsComboBox = ComponentFactory.createFixedSizeComboBox(300, 22, new Vector(programs));
        MultiSegmentComboBoxRenderer renderer = new MultiSegmentComboBoxRenderer(application, widths, getProgramsComboBox());
        renderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        getProgramsComboBox().setRenderer(renderer);
        // The first program is selected before this panel is added as listener below, so this
        // selection does not itself load the table.
        if (!programs.isEmpty())
            getProgramsComboBox().setSelectedIndex(0);
        else
            getProgramsComboBox().setEnabled(false);
        Box box =  ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeLabel(application.getLocalName("Program"), 120, 22, SwingConstants.LEFT, false));
        box.add(ComponentFactory.createRA(5,0))     ;
        box.add(getProgramsComboBox());
        getProgramsComboBox().addActionListener(this);
        return box;
    }

    public void actionPerformed(ActionEvent e) {
        setTableData();
    }

    /**
     * Example: with scenarios A and B for program P and C for program Q, choosing P loads the
     * sorted list A, B. With no selection, the table is emptied.
     */
    protected void setTableData() {
        ElementItem program = getSelectedProgram();
        if (program == null){
            getTableModel().setScenarios(new ArrayList<Scenario>());
            return;
        }
        List<Scenario> pscenarios = new ArrayList<Scenario>();
        for(Scenario s: getScenarios()){
            if (s.getElementItem().equals(program))
                pscenarios.add(s);
        }
        // Uses Scenario's natural ordering.
        Collections.sort(pscenarios);
        getTableModel().setScenarios(pscenarios);
    }

    public ElementItem getSelectedProgram() {
        int i = getProgramsComboBox().getSelectedIndex();
        if (i < 0)
            return null;
        // Maps the combo index straight into the programs list, so the two must stay aligned.
        return getPrograms().get(i);
    }

    public void setSelectedProgram(ElementItem program){
        if (program == null)
            return;
        // Skipping an equal selection avoids a reselect that could reach actionPerformed, reload
        // the table and, in the delete model, clear the ticked rows.
        if (program.equals(getProgramsComboBox().getSelectedItem()))
            return;
        getProgramsComboBox().setSelectedItem(program);
    }

    public List<Scenario> getScenarios() {
        return scenarios;
    }

    public List<ElementItem> getPrograms() {
        return programs;
    }

    public List<Version> getPostingVersions() {
        return postingVersions;
    }

    public SearchableComboBox getProgramsComboBox() {
        return programsComboBox;
    }

    public Application getApplication() {
        return application;
    }

    public ScenarioTableModel getTableModel() {
        return tableModel;
    }

}
