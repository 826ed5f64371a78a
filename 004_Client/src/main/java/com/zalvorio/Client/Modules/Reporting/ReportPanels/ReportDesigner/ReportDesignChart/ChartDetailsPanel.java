/*
 * Builds the chart details form: title text and font, width and height, whether series run in rows
 * or columns, use of default series colours, and X and Y axis labels with their format. Each
 * control is registered with the wiring under ids 3801 to 3809. setupPanel must run first, because
 * it creates the controls that setComponentStates later touches. setReportChart stores the chart,
 * pulls its values into the wired controls and then sets which controls are enabled. The axis
 * label fields are enabled only for bar charts, and the whole panel is disabled when there is no
 * chart or chart design is not allowed for the report.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignChart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ChartDetailsPanel extends ReportAbstractDesignSubComponentPanel
     {
     /**
      * The chart being shown; null makes setComponentStates disable the whole panel.
      */
     private ReportChart reportChart;
     private ChartTableModel tableModel;
     private JRadioButton[] seriesRadioButtons;
     private JTextField titleField; 
     private JFontAndColorChooser titleFontAndColor;
     private JSpinner widthSpinner;
     private JSpinner heightSpinner;
     private JCheckBox seriesColorCheckBox;
     private JTextField xLabelField;
     private JTextField yLabelField;
     private JFontAndColorChooser labelFontAndColor;
     
     public ChartDetailsPanel(Application application, ReportDesignWiredDataModel dataModel, ChartTableModel tableModel)
          {
          super(application, dataModel);
          this.tableModel = tableModel;
          }

     public void setReportChart(ReportChart reportChart)
          {
          this.reportChart = reportChart;

          // Controls are refreshed from the model before their enabled state is set.
          updateWiredComponents();
          setComponentStates();
          }

     public void setupPanel()
          {
          setLayout(new BorderLayout());
          // With no constraint given, BorderLayout places the form in its centre.
          add(createDetailPanel());
          }
     
     private JPanel createDetailPanel()
          {
          JPanel titlePanel = new JPanel(new SpringLayout());
          titlePanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Title"), 60, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
          titleField = ComponentFactory.createFixedSizeMaxCharsTextField(185, STD_COMPONENT_HEIGHT, 500);
          titlePanel.add(titleField);
          // makeCompactGrid lays the label and field out as one row of two cells, with 2 px of
          // horizontal padding between them.
          SpringUtilities.makeCompactGrid(titlePanel, 1, 2, 0, 0, 2, 0);

          JPanel titleFormatPanel = new JPanel(new SpringLayout());
          titleFormatPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Format"), 60, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
          titleFontAndColor = new JFontAndColorChooser(getApplication());
          titleFormatPanel.add(titleFontAndColor);
          SpringUtilities.makeCompactGrid(titleFormatPanel, 1, 2, 0, 0, 2, 0);

          JPanel sizePanel = new JPanel(new SpringLayout());
          sizePanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Width"), 60, 20, SwingConstants.RIGHT, false));
          widthSpinner = ComponentFactory.createFixedSizeSpinner(60, 20);
          // Width and height both start at 100 and step by 1 within 100 to 500, so sizes outside
          // that range cannot be chosen here.
          widthSpinner.setModel(new SpinnerNumberModel(100, 100, 500, 1));
          sizePanel.add(widthSpinner);
          sizePanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Height"), 60, 20, SwingConstants.RIGHT, false));
          heightSpinner = ComponentFactory.createFixedSizeSpinner(61, 20);
          heightSpinner.setModel(new SpinnerNumberModel(100, 100, 500, 1));
          sizePanel.add(heightSpinner);
          SpringUtilities.makeCompactGrid(sizePanel, 1, 4, 0, 0, 2, 0);

          JPanel titleAndSizePanel = new JPanel(new SpringLayout());
          titleAndSizePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Title and Size")));
          titleAndSizePanel.add(titlePanel);
          titleAndSizePanel.add(titleFormatPanel);
          // Stacks the title row above the format row, with 3 px between them.
          SpringUtilities.makeCompactGrid(titleAndSizePanel, 2, 1, 0, 0, 0, 3);

          // Index 0 is Rows and index 1 is Columns; the ButtonGroup keeps at most one of them
          // selected.
          seriesRadioButtons = new JRadioButton[2];
          ButtonGroup seriesButtonGroup = new ButtonGroup();
          seriesRadioButtons[0] = new JRadioButton(getApplication().getLocalName("Rows"));
          seriesRadioButtons[1] = new JRadioButton(getApplication().getLocalName("Columns"));
          for(int i = 0; i < seriesRadioButtons.length; i++)
               {
               ComponentFactory.createFixedSizeComponent(150, STD_COMPONENT_HEIGHT, seriesRadioButtons[i]);
               seriesButtonGroup.add(seriesRadioButtons[i]);
               }

          JPanel rowPanel = new JPanel(new SpringLayout());
          JLabel label = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Series in:"), 60, STD_COMPONENT_HEIGHT, SwingConstants.LEFT, false);
          label.setBorder(null);
          rowPanel.add(label);
          rowPanel.add(ComponentFactory.createFixedSizeNoBorderComponent(100, STD_COMPONENT_HEIGHT, seriesRadioButtons[0]));
          SpringUtilities.makeCompactGrid(rowPanel, 1, 2, 0, 0, 2, 0);
          JPanel columnPanel = new JPanel(new SpringLayout());
          // A blank label of the same 60 px width keeps the Columns button aligned under Rows.
          label = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(" "), 60, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false);
          label.setBorder(null);
          columnPanel.add(label);
          columnPanel.add(ComponentFactory.createFixedSizeNoBorderComponent(100, STD_COMPONENT_HEIGHT, seriesRadioButtons[1]));
          SpringUtilities.makeCompactGrid(columnPanel, 1, 2, 0, 0, 2, 0);

          seriesColorCheckBox = ComponentFactory.createFixedSizeCheckBox(174, 30, getApplication().getLocalName("Use default series colors"));

          JPanel seriesPanel = new JPanel(new SpringLayout());
          seriesPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Series")));
          seriesPanel.add(rowPanel);
          seriesPanel.add(columnPanel);
          seriesPanel.add(seriesColorCheckBox);
          // Three stacked rows: the Rows choice, the Columns choice, then the default-colour
          // checkbox.
          SpringUtilities.makeCompactGrid(seriesPanel, 3, 1, 0, 0, 0, 3);

          JPanel sizeAndSeriesPanel = new JPanel(new SpringLayout());
          sizeAndSeriesPanel.add(titleAndSizePanel);
          sizeAndSeriesPanel.add(seriesPanel);
          SpringUtilities.makeCompactGrid(sizeAndSeriesPanel, 1, 2, 0, 0, 0, 0);
          
          JPanel xPanel = new JPanel(new SpringLayout());
          xPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("X Axis Label"), 80, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
          xLabelField = ComponentFactory.createFixedSizeMaxCharsTextField(350, STD_COMPONENT_HEIGHT, 500);
          xPanel.add(xLabelField);
          SpringUtilities.makeCompactGrid(xPanel, 1, 2, 0, 0, 2, 0);

          JPanel yPanel = new JPanel(new SpringLayout());
          yPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Y Axis Label"), 80, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
          yLabelField = ComponentFactory.createFixedSizeMaxCharsTextField(350, STD_COMPONENT_HEIGHT, 500);
          yPanel.add(yLabelField);
          SpringUtilities.makeCompactGrid(yPanel, 1, 2, 0, 0, 2, 0);
          
          JPanel formatPanel = new JPanel(new SpringLayout());
          formatPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Format"), 80, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
          labelFontAndColor = new JFontAndColorChooser(getApplication());
          // setComponentStates applies the same three-flag setting again after enabling the panel.
          labelFontAndColor.setEnabled(true, true, false);
          formatPanel.add(labelFontAndColor);
          SpringUtilities.makeCompactGrid(formatPanel, 1, 2, 0, 0, 2, 0);

          JPanel labelPanel = new JPanel(new SpringLayout());
          labelPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Axis Label")));
          labelPanel.add(xPanel);
          labelPanel.add(yPanel);
          labelPanel.add(formatPanel);
          SpringUtilities.makeCompactGrid(labelPanel, 3, 1, 0, 0, 0, 3);

          JPanel detailPanel = new JPanel(new SpringLayout());
          detailPanel.add(sizeAndSeriesPanel);
          detailPanel.add(labelPanel);
          // The title/size/series block sits above the axis label block, with 3 px between them.
          SpringUtilities.makeCompactGrid(detailPanel, 2, 1, 0, 0, 0, 3);
          
          // Each id is how the wiring addresses that control; the series ButtonGroup is registered
          // as one unit under 3805.
          addWiredComponent(titleField, 3801);
          addWiredComponent(titleFontAndColor, 3802);
          addWiredComponent(widthSpinner, 3803);
          addWiredComponent(heightSpinner, 3804);
          addWiredComponent(seriesButtonGroup, 3805);
          addWiredComponent(seriesColorCheckBox, 3806);
          addWiredComponent(xLabelField, 3807);
          addWiredComponent(yLabelField, 3808);
          addWiredComponent(labelFontAndColor, 3809);

          return ComponentFactory.createLeftPanel(detailPanel);
          }

     public void setComponentStates()
          {
          // Disables everything when no chart is set or the data model does not allow chart design
          // for this report.
          if(reportChart == null || !getWiring().getDataModel().canDesignCharts(getReport()))
               {
               setEnabled(false);
               return;
               }
          
          setEnabled(true);
          // For any chart type other than a bar chart, both axis label fields stay disabled.
          xLabelField.setEnabled(reportChart.isBarChart());
          yLabelField.setEnabled(reportChart.isBarChart());
          // Reapplies the chooser's construction-time flags after the panel-wide setEnabled(true).
          labelFontAndColor.setEnabled(true, true, false);
          }

     public void setComponentLists()
          {
          getWiring().processChange(false);
          }
     }
