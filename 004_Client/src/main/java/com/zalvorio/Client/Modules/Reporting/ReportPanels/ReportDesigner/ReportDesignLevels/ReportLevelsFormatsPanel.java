/*
 * Builds the formatting controls for the current report level and places them in a scrollable
 * two-column view. On the left is a font and colour group, and on the right are the decimals,
 * symbol and row-height settings. Each control is passed to addWiredComponent with its own id.
 * setupPanel must run before setComponentStates, because the create methods it calls build the
 * fields that setComponentStates reads. setComponentStates enables or disables the whole panel,
 * and each checked "from column" box disables the manual control it overrides.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Title:        ReportLevelsFormatsPanel<p>
 * Description:  This panel shows formatting for a specific level in the report.
 */
public class ReportLevelsFormatsPanel extends ReportAbstractDesignSubComponentPanel {
  /**
   * When checked, each of these three boxes disables its part of fontAndColor, in the order of the
   * chooser's three setEnabled arguments.
   */
  private JCheckBox          fontFromColumn;
  private JCheckBox          fontColorFromColumn;
  private JCheckBox          backgroundColorFromColumn;
  private JFontAndColorChooser fontAndColor;
  private JCheckBox          noDecimalsFromColumn;
  /**
   * The spinner model allows whole numbers from 0 to 10 in steps of 1, starting at 0.
   */
  private JSpinner           noDecimals;
  private JCheckBox          currSymbolFromColumn;
  private JTextField         currencySymbol;
  /**
   * The row-height spinner allows 0 to 200 in steps of 1.
   */
  private JSpinner           height;

  public ReportLevelsFormatsPanel(Application appl, ReportDesignWiredDataModel wiredDataModel) {
    super(appl, wiredDataModel);
  }

  public void setupPanel() {
    JPanel p = new JPanel(new SpringLayout());
    p.add(createFontColorPanel());
    p.add(createDecimalsPanel());

    // The grid has one row and two columns with no padding, so the font group sits on the left and
    // the decimals group on the right, in the order they were added.
    SpringUtilities.makeCompactGrid(p, 1, 2, 0, 0, 0, 0);
    add(new JScrollPane(p), BorderLayout.CENTER);
  }

  public void setComponentStates() {
    // rl may be null here, which is why the level is checked only after the permission test.
    ReportLevel rl = getWiring().getReport().getReportDefinition().getCurrentLevel();
    if (!getDataModel().canDesignReport(getWiring().getReport()))
      setEnabled(false);
    else if (rl == null || (rl.isPivot() && !rl.isSingleRow()))
      setEnabled(false);
    else {
      setEnabled(true);
      // Each argument is the inverse of its checkbox. For example, with only the text-colour box
      // checked, the call becomes (true, false, true), so only the colour part is disabled.
      fontAndColor.setEnabled(!fontFromColumn.isSelected(), !fontColorFromColumn.isSelected(), !backgroundColorFromColumn.isSelected());
      noDecimals.setEnabled(! noDecimalsFromColumn.isSelected());
      currencySymbol.setEnabled(! currSymbolFromColumn.isSelected());
    }
  }

  public JPanel createFontColorPanel() {
    JPanel p = new JPanel(new SpringLayout());
    p.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Font / Colors")));

    fontFromColumn = new JCheckBox(getApplication().getLocalName("Use column font"));
    p.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, fontFromColumn));
    fontColorFromColumn = new JCheckBox(getApplication().getLocalName("Use column text color"));
    p.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, fontColorFromColumn));
    backgroundColorFromColumn = new JCheckBox(getApplication().getLocalName("Use column background color"));
    p.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, backgroundColorFromColumn));
    fontAndColor = new JFontAndColorChooser(getApplication());
    p.add(fontAndColor);
    // The grid has four rows and one column, matching the three checkboxes followed by the
    // chooser; the counts must change together if a component is added.
    SpringUtilities.makeCompactGrid(p, 4, 1, 0, 0, 1, 1);

    // Each control is registered with a distinct id through addWiredComponent.
    addWiredComponent(fontFromColumn, 3230);
    addWiredComponent(fontColorFromColumn, 3231);
    addWiredComponent(backgroundColorFromColumn, 3232);
    addWiredComponent(fontAndColor, 3233);
    
    return p;
  }

  public JPanel createDecimalsPanel() {
    JPanel p2 = new JPanel(new SpringLayout());
    p2.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Other formatting")));

    noDecimalsFromColumn = new JCheckBox(getApplication().getLocalName("Use decimals from column"));
    noDecimals = ComponentFactory.createFixedSizeSpinner(40, STD_COMPONENT_HEIGHT);
    // The spinner starts at 0 and may range from 0 to 10.
    noDecimals.setModel(new SpinnerNumberModel(0, 0, 10, 1));

    currSymbolFromColumn = new JCheckBox(getApplication().getLocalName("Use currency / percentage symbol from column"));
    currencySymbol = ComponentFactory.createFixedSizeMaxCharsTextField(30, STD_COMPONENT_HEIGHT, 1);

    p2.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, noDecimalsFromColumn));
    p2.add(ComponentFactory.createFixedSizeComponent(290, STD_COMPONENT_HEIGHT, currSymbolFromColumn));

    // The inner panel is added to p2 as its third row before it is filled. It later becomes a 2x2
    // grid of label and control pairs.
    JPanel p = new JPanel(new SpringLayout());
    p2.add(p);
    p.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("No. Decimals"), 100, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
    p.add(noDecimals);
    p.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Symbol"), 100, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
    p.add(currencySymbol);

    // height 
    height = ComponentFactory.createFixedSizeSpinner(40, 18);
    height.setModel(new SpinnerNumberModel(0, 0, 200, 1));
    // The label is 75 wide and is followed by a 1x1 spacer and then the spinner.
    Box hb = ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Row Height"), 75, 18, SwingConstants.RIGHT, false));
    hb.add(ComponentFactory.createRA(1, 1));
    hb.add(height);
    p2.add(hb);

    SpringUtilities.makeCompactGrid(p, 2, 2, 0, 0, 1, 1);
    // The four rows of p2 are, in add order: the two checkboxes, the label grid and the height
    // box.
    SpringUtilities.makeCompactGrid(p2, 4, 1, 0, 0, 0, 0);

    addWiredComponent(noDecimalsFromColumn, 3234);
    addWiredComponent(noDecimals, 3235);
    addWiredComponent(currSymbolFromColumn, 3236);
    addWiredComponent(currencySymbol, 3237);
    // Row height is wired in the same way as the other controls.
    addWiredComponent(height, 3243);
    return p2;
  }
}
