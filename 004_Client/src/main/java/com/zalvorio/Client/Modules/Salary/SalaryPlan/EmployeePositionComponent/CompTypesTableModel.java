package com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent.PeriodSpreadCellEditorPanel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Component;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table model for displaying and editing employee/position compensation
 * types.
 */
public class CompTypesTableModel extends SalaryPlanTableModel
{
   /** Employee position step selected in table. */
   private EmployeePositionStep employeePositionStep;
   /** Data on sorted compensation types. */
   private Vector<GroupCompType> positionStepCompTypes =
      new Vector<GroupCompType>();
   /** Period spread cell editor panel. */
   private PeriodSpreadCellEditorPanel psPanel;
   /** Number of decimals to display for hourly rate. */
   private int noDecimalsHrlyRate = 2;
   /** Whether comp rates are locked for employees, except for the listed comp types. */
   private boolean lockCompRates = false;   
   /**
    * Comp type ids still editable when lockCompRates is set; filled once in the constructor.
    */
   private List<String> lockCompRatesExceptions = new ArrayList<String>();

   /**
    * Creates an instance of the comp types table model.
    * @param application Application that owns the model.
    * @param dm Data model for data on this component.
    * @param sessionUIComponentState State of this component.
    */
   public CompTypesTableModel(
      Application application,
      SalaryPlanDataModel dm,
      ComponentState sessionUIComponentState )
   {
      super( application, dm, sessionUIComponentState );
      noDecimalsHrlyRate = dm.getNoDecimalsHrlyRate();

      // Locking is on only when the localized setting reads "yes" in any case. The exception list
      // is read only then.
      if(application.getLocalName("SP_EMP_LOCK_COMP_RATES").equalsIgnoreCase("yes")) {
          lockCompRates = true;
          String excs = application.getLocalName("SP_EMP_LOCK_COMP_RATES_EXP");
          // A result equal to the key itself means the setting is absent, so no exceptions are
          // added. Otherwise "A, B,,C" yields A, B and C, with blanks dropped.
          if(!excs.equals("SP_EMP_LOCK_COMP_RATES_EXP")){
              String[] es = excs.split(",");
              for (String s : es){
                  if(s != null && s.trim().length() != 0)
                      lockCompRatesExceptions.add(s.trim());
              }
          }
      }
      
   }

   /**
    * Returns the cell editor for the column index.
    * @param col Column index.
    * @return Cell editor for the column index.
    */
    public TableCellEditor getColumnEditor ( int col )
    {
       BaseTableTextField btftf;
       DecimalField df;
   
       switch ( col )
       {
          case 1:
          case 3:
             // Hourly rate (col 1) gets noDecimalsHrlyRate decimals and annual amount (col 3) gets
             // 2. With 3 decimals the pattern is "#,##0.000;(#,##0.000)", so negatives show in
             // parentheses.
             String pattern = "#,##0.";
         
             for ( int i = 0; i < ( col == 1 ? noDecimalsHrlyRate : 2 ); i++ )
             {
                pattern = pattern + "0";
             }
             pattern = pattern + ";(" + pattern + ")";
             df = new DecimalField( 0D, 15, new DecimalFormat(
                pattern ), -9999999999D, 9999999999D );
             btftf = new BaseTableTextField( getApplication(),
                getBaseTable(), df );
             return new BaseTextFieldCellEditor( getApplication(),
                getBaseTable(), btftf );
             
          case 2:
             // Hours allow whole, non-negative numbers only, up to 999999999.
             df = new DecimalField( 0D, 15, new DecimalFormat(
                "#,##0;" ), 0D,
                999999999D );
             btftf = new BaseTableTextField( getApplication(), getBaseTable(), df );
             return new BaseTextFieldCellEditor( getApplication(), getBaseTable(), btftf );
   
          case 5:
             DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel( getApplication() );
             DialogCellEditor dlg = new DialogCellEditor( getApplication(), panel );
             // The date dialog opens on a double click only.
             dlg.setClickCountToStart( 2 );
             return dlg;
              
          case 6:
             // psPanel is created only here, when column 6's editor is built. rowSelectionChanged
             // and setValueAt use it, so they rely on this having run first.
             psPanel = new PeriodSpreadCellEditorPanel( getApplication() );
             dlg = new DialogCellEditor( getApplication(), psPanel );
             dlg.setInvokeDialogImmediately( true );
             return dlg;
   
          default:
             return null;
       }
    }

   /**
    * Returns the cell renderer to use to render the specified column.
    * @param col Column index whose cell renderer should be returned.
    * @return Renderer for this table column.
    */
   public TableCellRenderer getColumnRenderer ( int col )
   {
      BaseTextFieldCellRenderer cr;
      switch ( col )
      {
         case 1:
         case 3:
         case 4:
            // Columns 1, 3 and 4 prefix the organization currency. The pattern is rebuilt on each
            // render because the renderer's col parameter, not the case label, decides the
            // decimals, and it reads the currency at render time.
            cr = new BaseTextFieldCellRenderer( getApplication() )
            {
               public Component getTableCellRendererComponent (
                  JTable table,
                  Object value, boolean isSelected,
                  boolean hasFocus, int row, int col )
               {
                  String pattern = CompTypesTableModel.this.dm.getOrganization().getCurrency()
                     + "#,##0.";
                  for ( int i = 0; i < ( col == 1 ? noDecimalsHrlyRate : 2 ); i++ )
                  {
                     pattern = pattern + "0";
                  }
                  pattern = pattern + ";(" + pattern + ")";
                  setLabel( new DecimalField( 0D, 15, new DecimalFormat(
                     pattern ), -9999999999D, 9999999999D ) );

                  return super.getTableCellRendererComponent( table, value,
                     isSelected, hasFocus, row, col );
               }
            };
            cr.getLabel().setHorizontalAlignment( SwingConstants.RIGHT );
            return cr;

         case 2:
            DecimalField dl = new DecimalField( 0D, 15, new DecimalFormat(
               "#,##0;" ), 0D,
               999999999D );
            cr = new BaseTextFieldCellRenderer( getApplication(),
               dl );
            cr.getLabel().setHorizontalAlignment( SwingConstants.RIGHT );
            return cr;
            
         case 6:
            ButtonRenderer sr = new ButtonRenderer( getApplication(),
                  getApplication().getLocalName( "~" ));
            return sr;

         default:
            return null;
      }
   }

   /**
    * Returns true if the cell at rowIndex and columnIndex is cellEditable.
    * @param rowIndex Row in the model whose value is requested.
    * @param colIndex Column in the model whose value is requested.
    * @return True if the specified cell can be edited, otherwise false.
    */
   public boolean isCellEditable ( int rowIndex, int colIndex )
   {
      if ( !super.isCellEditable( rowIndex, colIndex ) )
      {
         return false;
      }
      GroupCompType gct = (GroupCompType) getRowObject( rowIndex );
      if ( gct == null || employeePositionStep == null )
      {
         return false;
      }

      // Column 0 (comp type) and column 4 (total) are never editable. The total row also yields
      // null from getRowObject, so it is rejected above.
      if ( colIndex == 0 || colIndex == 4 ) return false; // no changes for comp types or total

      // Only comp types updated at employee level can be edited here. Position-level rows are
      // read-only.
      if ( !gct.getCompType().getUpdateLevel().equals( "Employee" ) &&
           !gct.getCompType().getUpdateLevel().equals( "Employee One-time" ) )
      {
         return false;
      }

      // Under the lock, hourly rate, annual amount and effective date become read-only unless the
      // comp type id is listed. Hours (col 2) and period spread (col 6) stay editable.
      if(lockCompRates && (colIndex == 1 || colIndex == 3 || colIndex == 5)) {
          if(!lockCompRatesExceptions.contains(gct.getCompType().getCompTypeId())) return false;
      }

      return true;
   }

   /**
    * Returns the number of columns in the model.
    * @return Number of columns in the model.
    */
   public int getColumnCount ( )
   {
      // Column 6 is the period spread button. Index 99 in getValueAt is a hidden accessor, not a
      // column.
      return 7;
   }

   /**
    * Returns the preferred width for the specified table column.
    * @param columnIndex Table column index.
    * @return Preferred width for the column.
    */
   public int getPreferredColumnWidth ( int columnIndex )
   {
      switch ( columnIndex )
      {
         case 0: // comp type column
            return 150;

         case 1: // hourly amount
            return 85;

         case 2: // hours
            return 60;

         case 3: // annual amount column
            return 100;
            
         case 4: // total annual column
            return 100;

         case 5: // effective date column
            return 85;

         case 6:
            return 45;

         default:
            return -1;
      }
   }

   /**
    * Returns the name for the specified table column.
    * @param columnIndex Table column index.
    * @return Name for the column.
    */
   public String getColumnName ( int columnIndex )
   {
      switch ( columnIndex )
      {
         case 0:
            return getApplication()
               .getLocalName( "Compensation\nType" );

         case 1:
            return getApplication().getLocalName( "Compensation\nper FTE hour" );

         case 2:
            return getApplication()
               .getLocalName( "# Hours\nper FTE" );

         case 3:
            return getApplication()
               .getLocalName( "Annual Amount\nper FTE" );
            
         case 4:
            return getApplication()
               .getLocalName( "Total Annual\nCompensation" );

         case 5:
            return getApplication()
               .getLocalName( "Effective\nDate" );

         case 6:
            return "";

         default:
            return null;
      }
   }

   /**
    * Returns the number of rows in the grid model.
    * @return Number of grid rows.
    */
   public int getRowCount ( )
   {
      return getPopulatedRowCount();
   }

   /**
    * Returns the number of rows in the model that contain data.
    * @return the number of rows in the model that contain data.
    */
   public int getPopulatedRowCount ( )
   {
      // One extra row for the total when there is at least one comp type; an empty list shows no
      // rows at all, not even the total.
      return ( positionStepCompTypes.size() > 0 ? positionStepCompTypes.size() + 1 : 0 );
   }

   /**
    * Returns the object value for the specified row and column.
    * @param row Relative row.
    * @param col Column number.
    * @return Object value for the specified row and column.
    */
   public Object getValueAt ( int row, int col )
   {
      // The last row (index == size) is the total row. row != 0 keeps an empty list from treating
      // row 0 as the total.
      if ( row != 0 && row == positionStepCompTypes.size() )
      {
         switch ( col )
         {
            case 0: // Total row, only for comp type and total
               return getApplication().getLocalName( "--Total--" );
   
            case 3:
            case 4:
               double t = 0;
               // Sums columns 3 or 4 over all data rows. Cells that are null or not numeric are
               // skipped by the empty catch instead of stopping the sum.
               for ( int r = 0; r < row; r++ )
               {
                  try
                  {
                     t += Double.parseDouble( getValueAt( r, col ).toString() );
                  }
                  catch ( Exception ex ){}
               }
               return Double.toString( t );

            default:
               return null;
         }
      }

      GroupCompType gct = (GroupCompType) getRowObject( row );
      if ( gct == null )
      {
         return null;
      }
      // A probe object used to find the stored comp by equality. Its zero amounts matter only when
      // nothing matches.
      PositionStepComp o = new EmployeePositionStepComp( employeePositionStep, employeePositionStep
         .getPositionStep(), gct, 0, 0 );
      int index;
      
      if(gct.getCompType().getUpdateLevel().equals("Employee") ||
         gct.getCompType().getUpdateLevel().equals("Employee One-time"))
      {
         index = employeePositionStep.getEmployeeLevelComp().indexOf( o );
         if ( index >= 0 )
         {
            o = (PositionStepComp) employeePositionStep.getEmployeeLevelComp().get( index );
         }
         else
         {
            // Reading an employee-level row that has no stored comp adds the zero probe to the
            // step's employee comp list. Rendering therefore changes the model.
            employeePositionStep.getEmployeeLevelComp().add( (EmployeePositionStepComp) o );
         }
      }
      else
      {
         // Position-level comps are only looked up, never added. A missing one shows as the zero
         // probe.
         index = employeePositionStep.getPositionStep().getPositionStepComp()
            .indexOf( o );
         if ( index >= 0 )
         {
            o = employeePositionStep.getPositionStep().getPositionStepComp().get( index );
         }
      }

      switch ( col )
      {
      case 0:
         return gct;
         
      case 1:
         // A stored hourly rate wins. Otherwise the rate comes from annual divided by the
         // position's hours override, e.g. 52000 / 2080 = 25.0. With zero hours it returns Integer
         // 0, not a String.
         if(CommonUtilities.round(o.getHrlyCompPerFTE(), 5) != 0)
            return Double.toString( o.getHrlyCompPerFTE());
      
         double hours = employeePositionStep.getPositionStep().getPosition().getStdHrsOverride();
      
         return hours != 0 ? Double.toString( o.getAnnualCompPerFTE() / hours ) : 0;
         
      case 2:
         // Hours come from annual / hourly when an hourly rate is set, e.g. 52000 / 25 = 2080.
         // Otherwise the position's hours override is used. Rounding to 5 places treats tiny
         // residues as zero.
         if(CommonUtilities.round(o.getHrlyCompPerFTE(), 5) == 0 && CommonUtilities.round(o.getAnnualCompPerFTE(), 5) == 0)
            return Double.valueOf( 0D );
         
         if (CommonUtilities.round(o.getHrlyCompPerFTE(), 5) != 0)
            return Double.toString( o.getAnnualCompPerFTE() / o.getHrlyCompPerFTE() );
         
         return Double.toString( employeePositionStep.getPositionStep().getPosition().getStdHrsOverride() );

      case 3:
         return Double.toString( o.getAnnualCompPerFTE() );
         
      case 4:
         // The total is annual per FTE times the step's full-year FTE, e.g. 50000 * 0.5 = 25000.
         // The null check on column 1 cannot trigger for a data row, since column 1 always returns
         // a value.
         if ( getValueAt( row, 1 ) == null) return null;
         return Double.toString( Double.parseDouble(getValueAt( row, 3 ).toString() ) 
            * employeePositionStep.getFTEFullYear() );

      case 5:
         // effective date override:
         return DateFormat.getDateInstance( DateFormat.MEDIUM,
            getApplication().getLocaleManager().getLocale() ).format( o.getEffectiveDateOverride() );

      case 6:
         return getApplication().getLocalName("Period Spread");
         
      // 99 is not a real column. It hands the row's comp object to rowSelectionChanged.
      case 99: // returns the comp object of the row
         return o;

      default:
         return null;
      }
   }

   /**
    * Sets the value in the specified cell to be the data object.
    * @param aValue New value for the cell.
    * @param row Row number for the data value to set.
    * @param col Column number for the data value to set.
    */
   public void setValueAt ( Object aValue, int row, int col )
   {
      GroupCompType gct = (GroupCompType) getRowObject( row );
      if ( gct == null || employeePositionStep == null )
      {
         return;
      }
      PositionStep ps = employeePositionStep.getPositionStep();
      if ( ps == null || ps.getPosition() == null )
      {
         return;
      }

      double hrs;
      Object o;
      int totalRow = positionStepCompTypes.size();
      // Every edit works on the employee-level comp, adding it when missing. Even position-level
      // rows would get one, but isCellEditable blocks those.
      EmployeePositionStepComp psc = new EmployeePositionStepComp( employeePositionStep, employeePositionStep
         .getPositionStep(), gct, 0, 0 );
      int index = employeePositionStep.getEmployeeLevelComp().indexOf( psc );
      if ( index >= 0 )
      {
         psc = employeePositionStep.getEmployeeLevelComp().get( index );
      }
      else
      {
         employeePositionStep.getEmployeeLevelComp().add( psc );
      }
      
      switch ( col )
      {
         case 1: // hrly rate column
            hrs = 0;
            // Hours are read back from column 2 before the new rate is stored, so annual = hours *
            // new rate, e.g. 2080 * 25 = 52000.
            o = getValueAt( row, 2 );
            if ( o != null )
            {
               hrs = Double.parseDouble( o.toString() );
            }
            double hourRate = Double.parseDouble( aValue.toString().trim() );
            psc.setHrlyCompPerFTE( hourRate );
            psc.setAnnualCompPerFTE( hrs * hourRate );
            fireTableCellUpdated( row, 3 );
            fireTableCellUpdated( row, 4 );
            // The total row is refreshed too, since its sums depend on this row.
            fireTableRowsUpdated( totalRow, totalRow );
            break;

         case 2: // hours column
            hrs = Double.parseDouble( aValue.toString().trim() );
            // Hourly positions, or the EPS_SAL_AS_HRLY setting matching the localized "Yes", keep
            // the rate and recompute annual. Salaried positions keep annual and recompute the
            // rate, which becomes 0 when hours are 0.
            if ( ps.getPosition().getHrlyOrSalary().equals( "Hourly" ) ||
               getApplication().getLocalName( "EPS_SAL_AS_HRLY" )
                  .equalsIgnoreCase( getApplication().getLocalName( "Yes" ) ) )
            {
               double annual = hrs * psc.getHrlyCompPerFTE();
               psc.setAnnualCompPerFTE( annual );
            }
            else 
            {
               if(hrs != 0) {
               double hrly = psc.getAnnualCompPerFTE() / hrs;
               psc.setHrlyCompPerFTE(hrly);
               } else psc.setHrlyCompPerFTE(0d);
            }
            fireTableCellUpdated( row, 3 );
            fireTableCellUpdated( row, 4 );
            fireTableRowsUpdated( totalRow, totalRow );
            break;

         case 3: // annual amount column
            // Hours are taken from the current values, which still hold the old annual. A new
            // annual amount keeps hours fixed and recomputes the rate.
            o = getValueAt( row, 2 );
            hrs = 0;
            if ( o != null )
               hrs = Double.parseDouble( o.toString() );
            double annualRate = Double.parseDouble(aValue.toString().trim());
            psc.setAnnualCompPerFTE(annualRate);
            if(hrs != 0)
               psc.setHrlyCompPerFTE(annualRate/hrs);
            else
               psc.setHrlyCompPerFTE(0D);
            fireTableCellUpdated(row, 1);
            fireTableCellUpdated( row, 4 );
            fireTableRowsUpdated( totalRow, totalRow );
            break;
            
         case 5: // effective date override column
            psc.setEffectiveDateOverride( (Date) aValue );
            // Flags an override only when the chosen date differs from the comp type's own
            // effective date.
            psc.setOverrideEffectiveDate( !psc.getEffectiveDateOverride().equals( gct.getEffectiveDate() ) );
            break;

         case 6:
             // A cancelled period spread dialog leaves nothing marked dirty. The comp may still
             // have been added to the list above.
             if ( !psPanel.isOkPressed() ) return;
             break;
             
         default:
            break;
         
      }
      // Every accepted edit marks the employee, this component and the data model dirty so the
      // change gets saved.
      employeePositionStep.getEmployee().setEmpPosStepsChanged( true );
      componentState.setDirty( true );
      dm.setEmployeesForEmpPosDirty( true );
   }

   /**
    * When row selection changes, passes the comp object of the selected row
    * to the period spread panel.
    * @param ro Selected object; null if no row selected.
    * @param row Selected row.
    */
   public void rowSelectionChanged ( Object ro, int row )
   {
      if ( employeePositionStep == null || !( ro instanceof GroupCompType ) )
      {
         return;
      }
      
      // Column 6's editor must already exist, because psPanel is set in getColumnEditor.
      psPanel.setPositionStepComp( (PositionStepComp) getValueAt( row, 99 ) );
      super.rowSelectionChanged( ro, row );
   }

   /**
    * Returns true if the specified row can have new rows inserted above it.
    * @param row Row number in question.
    * @return True if a new row can be inserted above row number in question.
    */
   public boolean canInsertRowAbove ( int row )
   {
      return false;
   }

   /**
    * Returns true if the specified row can have new rows inserted below it.
    * @param row Row number in question.
    * @return True if a new row can be inserted below row number in question.
    */
   public boolean canInsertRowBelow ( int row )
   {
      return false;
   }

   /**
    * Returns true if the specified row can be deleted.
    * @param row Row number in question.
    * @return True if row number in question can be deleted.
    */
   public boolean canDeleteRow ( int row )
   {
      return false;
   }

   /**
    * Returns true if a row should be appended.
    * @param row Current row.
    * @param col Current column.
    * @return True if a new row should be appended when the current cell
    * is tabbed out of.
    */
   public boolean shouldAppend ( int row, int col )
   {
      return false;
   }

   /**
    * Does nothing; rows cannot be inserted.
    * @param row Row above which the new row would appear.
    */
   public void insertRowAbove ( int row )
   {
   }

   /**
    * Does nothing; rows cannot be inserted.
    * @param row Row below which the new row would appear.
    */
   public void insertRowBelow ( int row )
   {
   }

   /**
    * Does nothing; rows cannot be deleted.
    * @param rowNbr Row number.
    * @param prompt Whether the user would be warned.
    */
   public void deleteRow ( int rowNbr, boolean prompt )
   {
   }

   /**
    * Does nothing; rows cannot be appended.
    * @param row Row from which the new row would be appended.
    */
   public void appendRow ( int row )
   {
   }

   /**
    * Returns the object in the row number specified.
    * @param rowNo Row number whose object is to be returned.
    * @return Object in the row number specified.
    */
   public Object getRowObject ( int rowNo )
   {
      // With no step selected the table is empty, and the total row index returns null.
      if ( employeePositionStep == null || rowNo < 0 || rowNo >= positionStepCompTypes.size() )
      {
         return null;
      }
      return positionStepCompTypes.get( rowNo );
   }

   /**
    * Sets the employee position step whose compensation types are to be
    * displayed in the comp types table.
    * @param employeePositionStep Employee position step whose comp types are
    * to be displayed in the comp types table.
    */
   public void setEmployeePositionStep ( EmployeePositionStep employeePositionStep )
   {
      this.employeePositionStep = employeePositionStep;
      // Rows are rebuilt before the selection is reset, so a null step leaves an empty table.
      sortPositionStepCompTypes();
      getBaseTable().getSelectionModel().clearSelection();
      getBaseTable().setSelectedCell( 0, 0 );
      if ( employeePositionStep == null )
      {
         return;
      }
      // Editing needs the step locked by this session and access level 4 or higher on both the
      // employee's and the position's home department.
      boolean enabled = true;
      if ( !employeePositionStep.isLockedBy( getApplication().getSessionManager().getSession() ) )
      {
         enabled = false;
      }      
      if ( dm.getAccess( employeePositionStep.getEmployee().getHomeDept() ) < 4 )
      {
         enabled = false;
      }
      if ( dm.getAccess( employeePositionStep.getPositionStep().getPosition().getHomeDept() ) < 4 )
      {
         enabled = false;
      }
      setEnabled( enabled );
      // Fired only for a non-null step. Clearing to null returns early without notifying the
      // table.
      fireTableDataChanged();
   }

   /**
    * Sorts the employee and position level comp types into position step
    * comp types.
    */
   private void sortPositionStepCompTypes ( )
   {
      positionStepCompTypes.clear();
      if ( employeePositionStep == null )
      {
         return;
      }
      PositionStep positionStep = employeePositionStep.getPositionStep();
      if ( positionStep == null || positionStep.getPosition() == null
         || positionStep.getPosition().getCurrentGroup() == null )
      {
         return;
      }

      // divide into employee level versus position level comp types:
      Vector<GroupCompType> otherCompTypes = new Vector<GroupCompType>();
      // Employee-level comp types come first and position-level ones after, each group keeping the
      // current group's order.
      for ( GroupCompType groupCompType : positionStep.getPosition().getCurrentGroup().getGroupCompTypes() )
      {
         if ( !groupCompType.getCompType().getUpdateLevel().equals( "Employee" ) &&
              !groupCompType.getCompType().getUpdateLevel().equals( "Employee One-time" ) )
         {
            otherCompTypes.add( groupCompType );
         }
         else
         {
            positionStepCompTypes.add( groupCompType );
         }
      }
      positionStepCompTypes.addAll( otherCompTypes );
   }
}
