package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewCells;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * This panel is used to collect the details for a single view cell
 */
public class ViewCellDetailsPanel extends ViewAbstractPanel
{
//
// member data
//

   private ViewCell viewCell;

   private JPanel containerPanel;
   private JPanel internalContainerPanel;

   private JCheckBox ignoreCalculations;
   private JCheckBox rowCalcsTakePrecedence;
   private JCheckBox locked;

   private JCheckBox conditionalFormatting;
   private JComboBox condition;
   private JTextField value;
   private JFontAndColorChooser fontAndColor;


//------------------------------------------------------------------------------------------------------------------
//
// constructor and setup methods
//
//------------------------------------------------------------------------------------------------------------------
   public ViewCellDetailsPanel(Application app, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel)
   {
      super(app, wiring, dataModel);
   }

//------------------------------------------------------------------------------------------------------------------
   public void setViewCell(ViewCell viewCell)
   {
      // Store the cell before refreshing the wired components and states, since both read it and a
      // null cell disables the whole panel.
      this.viewCell = viewCell;

      updateWiredComponents();
      setComponentStates();

      // Reset to the placeholder title first so a null cell never keeps the previous cell's title.
      internalContainerPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("No Cell Exception")));

      // set the name of the panel to indicate that it is actually displaying data
      if(viewCell != null)
      {
         ClassOutline outline = getDataModel().getClassForViews();

         // generate the column part of the title
         Year selYear = outline.getCurrentYear();
         // The selected year is also passed as the current year, so both year placeholders resolve
         // to the same year in the title.
         Year cYear = selYear;
         ClassColumn cPeriod = outline.getCurrentPeriod();

         String yearString = getApplication().getLocalName("<year>");
         String cYearString = getApplication().getLocalName("<cyear>");
         String cPeriodString = getApplication().getLocalName("<cperiod>");

         // Offset 0 and the localised placeholders give the same text as the column header in the
         // cells table, so the title matches what the user clicked.
         String col = viewCell.getViewColumn().getColumnDescriptionForTable(
          0, selYear, cYear, cPeriod, yearString, cYearString, cPeriodString);
         // get rid of the new lines in the column string
         col = col.replace('\n', ' ');
         // prefix with a space
         col = " " + col;

         // The title joins the row title and the column description, with the column's new lines
         // turned into spaces so the border title stays on one line.
         String title = viewCell.getViewRow().getRowTitle() + col;
         internalContainerPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
      }
   }

//------------------------------------------------------------------------------------------------------------------
   public void setupPanel()
   {

      // Children are added in order and laid out as a single column by makeCompactGrid at the end,
      // so the count of five added items must match the grid rows given there.
      internalContainerPanel = new FocusTraversalPanel(new SpringLayout());
      internalContainerPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("No Cell Exception")));

      containerPanel = ComponentFactory.createTopLeftPanel(internalContainerPanel);
      add(containerPanel, BorderLayout.CENTER);

      // create a check box for the ignore calculations flag
      ignoreCalculations = new JCheckBox(getApplication().getLocalName("Ignore formulas"));
      internalContainerPanel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT - 2, ignoreCalculations));

      // create a checkbox for row calcs take precedence
      rowCalcsTakePrecedence = new JCheckBox(getApplication().getLocalName("Row formulas take precedence"));
      internalContainerPanel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT - 2, rowCalcsTakePrecedence));

      // create a check box to lock the region against updates
      locked = new JCheckBox(getApplication().getLocalName("Lock region against updates"));
      internalContainerPanel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT - 2, locked));

      JPanel conditionalFormatPanel = new JPanel(new SpringLayout());
      // This rigid area is the fourth of the five items in the outer grid, keeping a gap above the
      // conditional formatting group.
      internalContainerPanel.add(ComponentFactory.createRA(7, 7));
      internalContainerPanel.add(conditionalFormatPanel);
      conditionalFormatPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Conditional Formatting")));

      // create a check box to switch on conditional formatting
      conditionalFormatting = new JCheckBox(getApplication().getLocalName("Apply conditional formatting"));
      conditionalFormatPanel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT - 2, conditionalFormatting));

      // create a panel for the condition line
      Box ifPanel = new Box(BoxLayout.X_AXIS);
      conditionalFormatPanel.add(ifPanel);
      ifPanel.add(ComponentFactory.createRA(2, 0));

      JLabel ifLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("If cell value..")
       , 100, 20, SwingConstants.RIGHT, false);
      ifPanel.add(ifLabel);

      // create a combo for the the condition line
      condition = ComponentFactory.createFixedSizeComboBox(100, 20, CommonListsClient.getConditionalFormatsList(getApplication()));
      ifPanel.add(ComponentFactory.createRA(2, 0));
      ifPanel.add(condition);

      // create a decimal field for the condition value
      value = new DecimalField(0d, 0, new DecimalFormat("#,###,###,###,###.0000;(#,###,###,###,###.0000)"));
      ifPanel.add(ComponentFactory.createRA(2, 0));
      ifPanel.add(ComponentFactory.createFixedSizeComponent(80, 20, value));

      // create a panel for the format items
      Box thenPanel = new Box(BoxLayout.X_AXIS);
      conditionalFormatPanel.add(thenPanel);
      thenPanel.add(ComponentFactory.createRA(2, 0));

      JLabel thenLabel = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Then use format.."), 100, 20, SwingConstants.RIGHT, false);
      thenPanel.add(thenLabel);

      // create the font and colour selector
      fontAndColor = new JFontAndColorChooser(getApplication());
      thenPanel.add(ComponentFactory.createRA(2, 0));
      thenPanel.add(fontAndColor);

      // in the conditional panel use a spring layout
      SpringUtilities.makeCompactGrid(conditionalFormatPanel, 3, 1, 0, 0, 2, 3);

//
// set up the wiring
//
      addWiredComponent(ignoreCalculations, 701);
      addWiredComponent(rowCalcsTakePrecedence, 702);
      addWiredComponent(conditionalFormatting, 703);
      addWiredComponent(condition, 704);
      addWiredComponent(value, 705);
      addWiredComponent(fontAndColor, 706);
      addWiredComponent(locked, 707);

      // Five rows: three checkboxes, the spacer and the conditional formatting panel, in the order
      // they were added.
      SpringUtilities.makeCompactGrid(internalContainerPanel, 5, 1, 0, 0, 1, 0);
   }

//------------------------------------------------------------------------------------------------------------------
   public void setComponentLists()
   {
   }

//-------------------------------------------------------------------------------------------------------------------
   public void setComponentStates()
   {
      // With no cell or a read-only wiring the panel is disabled as a whole and the per-field
      // rules below are skipped.
      if(!getWiring().isEditable() || viewCell == null)
      {
         setEnabled(false);
         return;
      }

      setEnabled(true);

      // The checkboxes are always active, but if not conditional formatting is requested
      //  the dependent fields become inactive.
      condition.setEnabled(conditionalFormatting.isSelected());
      value.setEnabled(conditionalFormatting.isSelected());
      fontAndColor.setEnabled(conditionalFormatting.isSelected());

      // Some conditional formatting options do not require an entered value
      //  and in these cases the value should become inactive.
      int id = ((LocalId)condition.getSelectedItem()).getId();
      // The value field is disabled for the condition ids 0 and 5 even when conditional formatting
      // is on.
      if(id == 0 || id == 5)
         value.setEnabled(false);
   }

//-------------------------------------------------------------------------------------------------------------------
   public JPanel getInternalContainerPanel()
   {
      return internalContainerPanel;
   }

}
