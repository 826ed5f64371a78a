/*
 * Presents the chart columns of the report's current chart as a six-column table: report column,
 * select flag, default-name flag, column name, reverse-sign flag and series colour. Edits are
 * written straight into those ReportChartColumn objects. Each successful edit or reorder is then
 * passed to the wiring through setDirty under this model's component id. Which cells can be
 * edited, and whether a colour is shown, depends on the chart type, its series orientation and the
 * default-series-colour flag. Everything is read-only when the data model refuses chart design for
 * the report. Optional up/down toolbar buttons swap neighbouring columns and renumber their
 * sequence.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignChart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox.JColorComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.IncompatibleLookAndFeelException;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.ColorComboBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ColorCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Chart.ReportChartColumnRenderer;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Rows map by index onto the list returned by getReportChartColumns; rows past the end of that
 * list are blank filler.
 */
public class ChartColumnsTableModel extends BaseTableModelStatic implements WiredComponent, ActionListener
     {
     private ReportDesignChartPanel panel;
     private ReportDesignWiredDataModel wiring;
     /**
      * Component id used both when reading from the wiring and when reporting changed columns to
      * it.
      */
     private int id;
     private JButton moveUp;
     private JButton moveDown;
     private JColorComboBox colorComboBox;
     /**
      * Year, period column and version of the report set, captured once in the constructor;
      * getValueAt uses them to fill run-time selections that are still blank.
      */
     private Year currentYear;
     private ClassColumn currentColumn;
     private Version currentVersion;

     public ChartColumnsTableModel(Application application, ReportDesignChartPanel panel, ReportDesignWiredDataModel wiring, int id)
          {
          super(application);
          this.panel = panel;
          this.wiring = wiring;
          this.id = id;
          currentYear = getWiring().getDataModel().getReportSet().getCurrentYear();
          currentColumn = getWiring().getDataModel().getReportSet().getCurrentPeriod(wiring.getReport());
          currentVersion = getWiring().getDataModel().getReportSet().getCurrentVersion();

          try
               {
               // The same combo box instance is handed to every colour cell editor that
               // getColumnEditor creates for column 5.
               this.colorComboBox = new JColorComboBox(getApplication(), getApplication().getImage(UIConstants.COLOR_FILL));
               }
          catch(IncompatibleLookAndFeelException ilafe)
               {
               }
          }

     public ReportChart getReportChart()
          {
          // May be null when the report has no current chart. Only getReportChartColumns checks
          // for that; the other callers get here only after a row was found, which needs a chart.
          return getWiring().getReport().getReportDefinition().getCurrentChart();
          }

     public List<ReportChartColumn> getReportChartColumns()
          {
          ReportChart reportChart = getReportChart();
          if(reportChart == null)
               return new ArrayList<ReportChartColumn>();
          return reportChart.getReportChartColumns();
          }
  
     /**
      * Left empty because setValueAt already writes each edit into the ReportChartColumn and
      * reports it through setDirty.
      */
     @Override
     public void updateModelFromComponent()
          {
          }

     public void updateComponentFromModel()
          {
          wiring.getObject(getBaseComponentId());
          // Refreshes every row, since the current chart and its whole column list may have
          // changed.
          fireTableDataChanged();
          }

     public WiredDataModel getDataModel()
          {
          return getWiring();
          }
   
     public JComponent getBaseComponent()
          {
          return getBaseTable();
          }

     public int getBaseComponentId()
          {
          return id;
          }
     
     @Override
     public int getColumnCount() 
          {
          // Column indexes 0 to 5 carry the same meaning in every switch of this class, so
          // changing the count means updating each of them.
          return 6;
          }

     @Override
     public String getColumnName(int columnIndex)
          {
          switch(columnIndex)
               {
               case 0: return getApplication().getLocalName("Report Column");
               case 1: return getApplication().getLocalName("Select");
               case 2: return getApplication().getLocalName("Default\nColumn Name");
               case 3: return getApplication().getLocalName("Column Name");
               case 4: return getApplication().getLocalName("Reverse\nSeries Sign");
               case 5: return getApplication().getLocalName("Color");
               }
          return "";
          }

     @Override
     public int getPreferredColumnWidth(int columnIndex)
          {
          switch(columnIndex)
               {
               case 0: return 125;
               case 1: return 45;
               case 2: return 80;
               case 3: return 145;
               case 4: return 70;
               case 5: return 40;
               }
          return 0;
          }
     
     @Override
     public int getRowCount()
          {
          int rows = getPopulatedRowCount();
          // Pads the grid to at least ten rows. With three chart columns the table still shows ten
          // rows, and rows 3 to 9 return null from getValueAt and cannot be edited.
          if(rows < 10)
               return 10;
          return rows;
          }

     @Override
     public int getPopulatedRowCount()
          {
          return getReportChartColumns().size();
          }
     
     @Override
     public TableCellRenderer getColumnRenderer(int columnIndex)
          {
          switch(columnIndex)
               {
               case 0: return null;
               case 1: return new CheckBoxCellRenderer(getApplication());
               case 2: return new CheckBoxCellRenderer(getApplication());
               case 3:
                    return new BaseTextFieldCellRenderer(getApplication())
                         {
                         @Override
                         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
                              {
                              // getValueAt builds this value with token translation off; switching
                              // it on here affects only how the cell is drawn.
                              if(value instanceof ReportChartColumnRenderer)
                                   {
                                   ((ReportChartColumnRenderer)value).setTranslateTokens(true);
                                   }
                              return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                              }
                         };
               case 4: return new CheckBoxCellRenderer(getApplication());
               case 5: return new ColorCellRenderer(getApplication());
               }
          return null;
          }

     @Override
     public TableCellEditor getColumnEditor(int columnIndex)
          {
     	switch(columnIndex)
     		{
     		// Columns 0 and 3 get no custom editor; column 0 is never editable anyway.
     		case 0: return null;
               case 1: return new CheckBoxCellEditor();
          	case 2: return new CheckBoxCellEditor();
          	case 3: return null;
          	case 4: return new CheckBoxCellEditor();
          	case 5: return new ColorComboBoxCellEditor(colorComboBox);
          	}
     	return null;
          }
     
     @Override
     public Object getValueAt(int rowIndex, int columnIndex)
          {
          // Null for filler rows and out-of-range indexes.
          ReportChartColumn reportChartColumn = getReportChartColumn(rowIndex);
          if(reportChartColumn == null)
               return null;

          // Reading a row also fills any run-time year, period or version that is still blank with
          // the values captured at construction, so this getter changes the ReportColumn as a side
          // effect.
          ReportColumn reportColumn = reportChartColumn.getReportColumn();
          // A selected year of "0000" also counts as unset, even though it is not blank.
          if(reportColumn.isRunTimeYear() && (reportColumn.getSelectedYear().getYear().trim().length() == 0 || reportColumn.getSelectedYear().getYear().equals("0000")))
               {
               reportColumn.setSelectedYear(currentYear);
               }
          if(reportColumn.isRunTimePeriod() && reportColumn.getSelectedClassColumn().getColumnId().trim().length() == 0)
               {
               reportColumn.setSelectedClassColumn(currentColumn);
               }
          if(reportColumn.isRunTimeVersion() && reportColumn.getSelectedVersion().getVersionId().trim().length() == 0)
               {
               reportColumn.setSelectedVersion(currentVersion);
               }

          switch(columnIndex)
               {
               case 0: return reportChartColumn.getReportColumn();
               case 1: return reportChartColumn.isColumnSelected();
               case 2: return reportChartColumn.isUseDefaultColumnName();
               case 3:
                    {
                    // A new value object is built on every call, with translation off; the column
                    // 3 renderer turns it on for display.
                    ReportChartColumnRenderer renderer = new ReportChartColumnRenderer(getApplication(), reportChartColumn);
                    renderer.setTranslateTokens(false);
               	return renderer;
                    }
               case 4: return reportChartColumn.isReverseSeriesSign();
               case 5:
                    // With default series colours no colour is shown. A bar chart shows one only
                    // when series are in columns, and a pie chart only when they are not; either
                    // way the row must be selected. Other chart types show none. Example: a pie
                    // chart with series in rows shows the colour of each selected column.
                    if(getReportChart().isUseDefaultSeriesColor())
                         return null;
                    
                    if(getReportChart().isBarChart())
                         return getReportChart().isSeriesInColumn() && reportChartColumn.isColumnSelected() ? reportChartColumn.getSeriesColor() : null;
                    if(getReportChart().isPieChart())
                         return !getReportChart().isSeriesInColumn() && reportChartColumn.isColumnSelected() ? reportChartColumn.getSeriesColor() : null;
               }
          
          return null;
          }

     @Override
     public void setValueAt(Object value, int rowIndex, int columnIndex)
          {
          ReportChartColumn reportChartColumn = getReportChartColumn(rowIndex);
          // Null values and filler rows are ignored, so nothing is marked dirty.
          if(value == null || reportChartColumn == null)
               return;

          switch(columnIndex)
          	{
          	// Column 0 is read-only; returning here also skips setDirty.
          	case 0: return;
               case 1:
                    if(!(value instanceof Boolean))
                         return;
                    reportChartColumn.setColumnSelected((Boolean)value);
                    // The whole row is refreshed because the select flag decides whether the other
                    // cells are editable and whether a colour is shown.
                    fireTableRowsUpdated(rowIndex, rowIndex);
                    break;
          	case 2:
                    if(!(value instanceof Boolean))
               	     return;
          	     reportChartColumn.setUseDefaultColumnName((Boolean)value);
          	     // columnIndex + 1 is column 3, the column name, whose editability depends on this
          	     // flag.
          	     fireTableCellUpdated(rowIndex, columnIndex + 1);
          	     break;
          	case 3:
          	     // Any non-null value is accepted and stored in its string form.
          	     reportChartColumn.setColumnName(value.toString());
          	     break;
          	case 4:
          	     if(!(value instanceof Boolean))
          	          return;
          	     reportChartColumn.setReverseSeriesSign((Boolean)value);
          	     break;
          	case 5:
          	     if(!(value instanceof Color))
          	          return;
          	     reportChartColumn.setSeriesColor((Color)value);
          	     break;
          	}
          // Reached only after a column was actually changed.
          setDirty(reportChartColumn);
          }

     protected void setDirty(ReportChartColumn reportChartColumn)
          {
          wiring.updateObject(getBaseComponentId(), reportChartColumn);
          }

     protected boolean isEditable()
          {
          // Governs both cell editing here and the up/down buttons in setUpDownButtons.
          return getWiring().getDataModel().canDesignCharts(getWiring().getReport());
          }

     @Override
     public boolean isCellEditable(int rowIndex, int columnIndex)
          {
     	if(!isEditable())
     		return false;

          ReportChartColumn reportChartColumn = getReportChartColumn(rowIndex); 
     	// Filler rows and the report column are never editable.
     	if(reportChartColumn == null || columnIndex == 0)
     		return false;
     	// An unselected row allows only its Select checkbox, so ticking that box is the way back
     	// to editing the rest of the row.
     	if(!reportChartColumn.isColumnSelected() && columnIndex != 1)
     	     return false;

     	switch(columnIndex)
     	     {
     	     case 3:
     	          // The name can be typed only when the default name is switched off.
     	          return !reportChartColumn.isUseDefaultColumnName();
     	     case 4:
     	          // Reverse sign applies only with series in columns on a chart that is not a pie.
     	          return getReportChart().isSeriesInColumn() && !getReportChart().isPieChart();
     	     // Colour is blocked under the same conditions in which getValueAt shows none for bar
     	     // and pie charts. Columns 1 and 2 fall through to true.
     	     case 5:
     	          if(getReportChart().isUseDefaultSeriesColor())
     	               return false;
     	          if(getReportChart().isBarChart() && !getReportChart().isSeriesInColumn())
     	               return false;
     	          if(getReportChart().isPieChart() && getReportChart().isSeriesInColumn())
     	               return false;
     	     }
     	return true;
          }

     protected ReportChartColumn getReportChartColumn(int rowIndex)
          {
     	// Bounds come from the populated count, not getRowCount, so padding rows map to null.
     	if(rowIndex < 0 || rowIndex >= getPopulatedRowCount())
     		return null;
     	return getReportChartColumns().get(rowIndex);
          }
     
     @Override
     public Object getRowObject(int rowIndex)
          {
     	return getReportChartColumn(rowIndex);
          }

     public void createUpDownButtons()
          {
          // Needs the base table and its assembly to exist already.
          moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
          moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");
          getMoveUp().addActionListener(this);
          getMoveDown().addActionListener(this);
          // -1 means no selection, so both buttons start disabled.
          setUpDownButtons(-1);
          }

     public void setUpDownButtons(int row)
          {
          // Does nothing until createUpDownButtons has run.
          if(getMoveUp() == null || getMoveDown() == null)
               return;

          boolean up = false;
          boolean down = false;

          // Both buttons stay off when there is no selection or no design permission, when the
          // table is missing or disabled, or while a cell is being edited, appended or inserted.
          if(row < 0 || getBaseTable() == null || !getBaseTable().isEnabled() || !isEditable() || getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting())
               {
               getMoveUp().setEnabled(up);
               getMoveDown().setEnabled(down);
               return;
               }
          
          // With four columns, row 0 enables only Down and row 3 only Up; rows 1 and 2 enable
          // both, and a filler row such as 7 enables neither.
          if(row < getPopulatedRowCount() - 1 && row >= 0)
               down = true;

          if(row <= getPopulatedRowCount() - 1 && row > 0)
               up = true;
          
          getMoveUp().setEnabled(up);
          getMoveDown().setEnabled(down);
          }

     public JButton getMoveUp()
          {
          return moveUp;
          }

     public JButton getMoveDown()
          {
          return moveDown;
          }

     public void actionPerformed(ActionEvent actionEvent)
          {
          // Events from any other source are ignored.
          if(actionEvent.getSource().equals(getMoveUp()))
               reorder(true);
          else if(actionEvent.getSource().equals(getMoveDown()))
               reorder(false);
          }

     protected void reorder(boolean up)
          {
          // A selection outside the populated rows yields a null column, so nothing moves.
          int row = getSelectedRow();
          ReportChartColumn chart = getReportChartColumn(row);
          if(chart == null)
               return;

          int newRow = row;
          if(up)
               newRow = row - 1;
          else
               newRow = row + 1;
          // Moving the first row up or the last row down stops here.
          if(newRow < 0 || newRow >= getPopulatedRowCount())
               return;

          Collections.swap(getReportChartColumns(), row, newRow);

          // Renumbers every column 0, 1, 2 and so on in list order. After rows 1 and 2 of four are
          // swapped, seqNos 0 to 3 again match the list positions.
          int seqNo = 0;
          for(ReportChartColumn column : getReportChartColumns())
               {
               column.setSeqNo(seqNo);
               seqNo++;
               }

          // Reports the moved column to the wiring before the table is refreshed.
          setDirty(chart);
          fireTableDataChanged();
          // Keeps the moved column selected at its new position and returns focus to the table.
          getBaseTable().setSelectedCell(newRow, 0);
          getBaseTable().requestFocusInWindow();
          }

     @Override
     public void rowSelectionChanged(Object rowObject, int row)
          {
          // Button states are refreshed before the base class handles the selection.
          setUpDownButtons(row);        
          super.rowSelectionChanged(rowObject, row);
          }
     
     public ReportDesignWiredDataModel getWiring()
          {
          return wiring;
          }
     }
