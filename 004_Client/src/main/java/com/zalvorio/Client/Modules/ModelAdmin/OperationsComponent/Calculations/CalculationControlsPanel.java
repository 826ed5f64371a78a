/*
 * Builds the two-tab editor for a single calculation. The Controls tab holds a source and a target
 * version/class/year panel and a three-choice replace option group. The Source tab holds the
 * calculation lines table and a formula field. Each editable part is registered with the wiring
 * under a component id. setCalculation pushes the calculation into the lines table, synchronizes
 * the wiring, refreshes the wired components and then enables or disables the panel.
 * setComponentLists fills both selector panels from the data model's calculation set.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CalculationControlsPanel extends AbstractWiredPanel {
  private ModelAdminDataModel dataModel;
  
  private Calculation calculation;

  private VersionClassYearPanel sourceVcyPanel;
  private VersionClassYearPanel targetVcyPanel;

  private CalculationLinesPanel calculationLinesPanel;
  
  private JTextField formulaTextField;
  private CalculationWiredDataModel wiring;

  public CalculationControlsPanel(Application application , CalculationWiredDataModel wiring, ModelAdminDataModel dataModel) {
    super(application , wiring);
    this.dataModel = dataModel;
    this.wiring = wiring;
    
    // The wiring gets a reference to this panel before setupPanel runs, so until the constructor
    // finishes, getTargetVcyPanel and getCalculationLinesPanel return null.
    wiring.setCalculationControlsPanel(this);
    setupPanel();
  }

  /**
   * A null calculation is passed on to the table model and to the wiring, and setComponentStates
   * then disables the panel. The lines table is updated first, and the wired components are
   * refreshed only after synchronize, so that refresh sees the wiring already matched to the new
   * calculation.
   */
  public void setCalculation(Calculation calculation) {
    this.calculation = calculation;
    
    calculationLinesPanel.getTableModel().setCalculation(calculation);
    
    wiring.synchronize(calculation);
    updateWiredComponents();

    setComponentStates();
  }

  /**
   * setIconAt uses tab indexes 0 and 1, which follow the order of the add calls above it;
   * reordering the tabs means changing these indexes too.
   */
  protected void setupPanel() {
    JTabbedPane dtp = ComponentFactory.createStandardTabbedPane();
    dtp.setTabPlacement(JTabbedPane.TOP);
    dtp.add(getApplication().getLocalName("Controls"), createControlsPanel());
    dtp.add(getApplication().getLocalName("Source"), createCalculationLinesPanel());
    dtp.setIconAt(0, getApplication().getImage(UIConstants.CLASS_CONTROLS));
    dtp.setIconAt(1, getApplication().getImage(UIConstants.WORKFLOW_PROMOTED));
    add(dtp,BorderLayout.CENTER);
  }

  private JPanel createControlsPanel() {
    // The source panel is wired under the id it reports itself, and it is built with the flag set
    // to true where the target uses false.
    sourceVcyPanel = new VersionClassYearPanel(getApplication(), 101, getWiring(),true);
    sourceVcyPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Source")));
    // The first column is narrowed to 50 and the second widened to 150; the target panel gets the
    // same widths below so the two tables line up.
    sourceVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(50);
    sourceVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(1).setPreferredWidth(150);
    addWiredComponent(sourceVcyPanel, sourceVcyPanel.getBaseComponentId());

    targetVcyPanel = new VersionClassYearPanel(getApplication(), 102, getWiring(),false);
    targetVcyPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Target")));
    targetVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(50);
    targetVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(1).setPreferredWidth(150);
    
    // Only the target panel has its classes locked; the source panel keeps them editable.
    targetVcyPanel.setClassesEditable(false);
    addWiredComponent(targetVcyPanel, targetVcyPanel.getBaseComponentId());

    JPanel replaceOptionPanel = new JPanel();
    replaceOptionPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Replace Option")));
    replaceOptionPanel.setLayout(new BoxLayout(replaceOptionPanel, BoxLayout.Y_AXIS));

    // The three radio buttons share one ButtonGroup, so at most one replace option is selected at
    // a time. The array is local, so after this method the buttons can only be reached through the
    // group.
    ButtonGroup bg = new ButtonGroup();
   
    JRadioButton[] replaceRadioButtons = new JRadioButton[3];
    // The loop runs for i = 0, 1 and 2, and the label is chosen by index: cells, then keys, then
    // clear target.
    for(int i = 0; i <= 2; i++) {
      replaceRadioButtons[i] = new JRadioButton();
      if(i == 0)
        replaceRadioButtons[0].setText(getApplication().getLocalName("Update / Replace cells"));
      if(i == 1)
        replaceRadioButtons[1].setText(getApplication().getLocalName("Update / Replace keys"));
      if(i == 2)
        replaceRadioButtons[2].setText(getApplication().getLocalName("Clear target prior to calculate"));

      replaceOptionPanel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, replaceRadioButtons[i]));
      bg.add(replaceRadioButtons[i]);
    }
    replaceOptionPanel.add(Box.createVerticalGlue());
    
    // The group as a whole is wired under id 103, not the individual buttons.
    addWiredComponent(bg, 103);

    JPanel controlsPanel = new JPanel();
    controlsPanel.setLayout(new BoxLayout(controlsPanel,BoxLayout.X_AXIS));
    
    controlsPanel.add(sourceVcyPanel);
    controlsPanel.add(targetVcyPanel);
    controlsPanel.add(replaceOptionPanel);
    
    return ComponentFactory.createTopLeftPanel(controlsPanel);
  }

  /**
   * This is the only place calculationLinesPanel is assigned, and setCalculation dereferences it,
   * so setupPanel must run before any call to setCalculation.
   */
  private JPanel createCalculationLinesPanel() {
    calculationLinesPanel = new CalculationLinesPanel(getApplication(), 201 , wiring, dataModel);
    calculationLinesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    addWiredComponent(calculationLinesPanel, calculationLinesPanel.getBaseComponentId());

    formulaTextField = ComponentFactory.createFixedSizeMaxCharsTextField(400, STD_COMPONENT_HEIGHT, 500);

    JPanel formulaPanel = new JPanel();
    formulaPanel.setLayout(new BoxLayout(formulaPanel,BoxLayout.X_AXIS));
    formulaPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Formula"), 70, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
    formulaPanel.add(ComponentFactory.createRA(2,2));
    formulaPanel.add(formulaTextField);
    
    formulaPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    // The formula field is wired under id 104, next to 101 to 103 used on the Controls tab.
    addWiredComponent(formulaTextField, 104);

    JPanel sourcePanel = new JPanel();
    sourcePanel.setLayout(new BoxLayout(sourcePanel,BoxLayout.Y_AXIS));
    
    sourcePanel.add(calculationLinesPanel);
    sourcePanel.add(ComponentFactory.createRA(2,2));

    sourcePanel.add(formulaPanel);
    sourcePanel.add(ComponentFactory.createRA(2,2));

    return sourcePanel;
  }

  /**
   * The panel is disabled when there is no calculation or when the data model says the current one
   * may not be edited, and enabled otherwise.
   */
  protected void setComponentStates() {
    if(calculation == null || !dataModel.isCalculationEditable(calculation)){
      setEnabled(false);
      return;
    }
  
    setEnabled(true);
  }

  protected void setComponentLists() {
    // The same version vector is passed to both panels, while classes and years are fetched from
    // the calculation set once for each panel.
    Vector<Version> versions = dataModel.getCalculationSet().getAllVersions();
    
    sourceVcyPanel.setVersionClassYears(versions, dataModel.getCalculationSet().getAllClasses(), dataModel.getCalculationSet().getAllYears());
    targetVcyPanel.setVersionClassYears(versions, dataModel.getCalculationSet().getAllClasses(), dataModel.getCalculationSet().getAllYears());
    
    // The list providers are reset only after both selector panels have received their new lists.
    wiring.getListProviderManager().resetListProviders();
  }

  public void endEditing() {
  }

  public VersionClassYearPanel getTargetVcyPanel() {
    return targetVcyPanel;
  }

  public CalculationLinesPanel getCalculationLinesPanel() {
    return calculationLinesPanel;
  }

}
