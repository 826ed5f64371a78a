/*
 * Keeps a six-column table of a position's steps and reads and writes the Position's own step
 * list, so every edit lands on the position itself. Max annual and max hourly are linked through
 * the position's standard hours. Allotted hours are recomputed from standard hours times FTE each
 * time that cell is read. Each accepted value edit marks the position changed and sets the data
 * model's positions-dirty flag and the component state's dirty flag. Row insertion, deletion and
 * appending all share one permission gate. With no position set, getPopulatedRowCount is zero and
 * no row has an object.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PositionStepsTableModel extends SalaryPlanTableModel 
{
    /**
     * Null until setPosition is called; most methods then return false or null, or do nothing.
     */
    private Position position;
    /**
     * Decimal places for the hourly-rate column, read once from the data model in the constructor,
     * which replaces the default of 2.
     */
    private int noDecimalsHrlyRate = 2;

    public PositionStepsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
    {
        super(application, dm, componentState);
        noDecimalsHrlyRate = dm.getNoDecimalsHrlyRate();
    }

    public void setPosition(Position position)
    {
    	this.position = position;
    }

    public TableCellEditor getColumnEditor(int col)
    {
        DecimalField df;
        BaseTableTextField bttf;

        switch(col)
        {
            case 2:
                df = new DecimalField(0, 15, new DecimalFormat("###0.0000;"), 0, 999999999.0);
                bttf = new BaseTableTextField(getApplication(), getBaseTable(), df);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);

            case 3:
                df = new DecimalField(0, 15, new DecimalFormat("#,##0;"), 0, 9999.9999);
                bttf = new BaseTableTextField(getApplication(), getBaseTable(), df);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);

            case 4:
            case 5:
                // hourly rate uses the configured number of decimals
                String pattern = "#,##0.";
                // Example: with noDecimalsHrlyRate of 3, column 5 gets "#,##0.000;(#,##0.000)",
                // while column 4 always gets two places, "#,##0.00;(#,##0.00)". The part after the
                // semicolon shows negative values in parentheses.
                for(int i = 0; i < (col == 5 ? noDecimalsHrlyRate : 2); i++)
                    pattern += "0";
                pattern += ";(" + pattern + ")";
                df = new DecimalField(0, 15, new DecimalFormat(pattern), 0, 9999999999.0);
                bttf = new BaseTableTextField(getApplication(), getBaseTable(), df);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);

            default:break;
        }

        return null;
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        DecimalField df;
        BaseTextFieldCellRenderer cr;

        switch(col)
        {
            case 2:
                df = new DecimalField(0, 15, new DecimalFormat("###0.0000;"), 0, 99999);
                cr = new BaseTextFieldCellRenderer(getApplication(), df);
                cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
                return cr;

            case 3:
                df = new DecimalField(0, 15, new DecimalFormat("#,##0;"), 0, 999999999.0);
                cr = new BaseTextFieldCellRenderer(getApplication(), df);
                cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
                return cr;

            case 4:
            case 5:
                // The pattern is rebuilt on every render, with the organization's current currency
                // before both the positive and negative parts, so a currency change shows on the
                // next repaint. The col checked here is the column passed to this call.
                cr = new BaseTextFieldCellRenderer(getApplication())
                {
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
                    {
                    	String pattern = dm.getOrganization().getCurrency() + "#,##0.";
		                for(int i = 0; i < (col == 5 ? noDecimalsHrlyRate : 2); i++)
		                    pattern += "0";
		                pattern += ";(" + pattern + ")";
		                DecimalField df = new DecimalField(0, 15, new DecimalFormat(pattern), 0, 9999999999.0);
                        setLabel(df);
                        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    }
                };
                cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
                return cr;

            default:break;
        }

        return null;
    }

    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        boolean sret;

        // FTE and allotted hours are never editable here; allotted hours are derived in
        // getValueAt.
        if(colIndex == 2)
            return false;
        
        if(colIndex == 3)
            return false;

        if(position == null)
            return false;

        sret = super.isCellEditable(rowIndex, colIndex);

        // When the superclass allows editing, only the amount matching the position's pay type
        // stays editable: max annual for "Salary" and max hourly for "Hourly". Any other value of
        // getHrlyOrSalary blocks both columns.
        if(colIndex == 4 && sret)
        	return position.getHrlyOrSalary().equals("Salary");
        if(colIndex == 5 && sret)
        	return position.getHrlyOrSalary().equals("Hourly");
        
        return sret;
    }

    public int getColumnCount()
    {
        return 6;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return 80;
            case 1:
                return 120;
            case 2:
                return 60;
            case 3:
                return 70;
            case 4:
            case 5:
                return 70;
        }

        return -1;
    }

    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return getApplication().getLocalName("Step");
            case 1:
                return getApplication().getLocalName("Description");
            case 2:
                return getApplication().getLocalName("Alloc. FTE");
            case 3:
                return getApplication().getLocalName("Alloc. Hours");
            case 4:
                return getApplication().getLocalName("Max Annual");
            case 5:
                return getApplication().getLocalName("Max Hourly");
        }

        return null;
    }

    public int getPopulatedRowCount()
    {
    	return position != null ? position.getPositionSteps().size() : 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        PositionStep positionStep = (PositionStep)getRowObject(rowIndex);
        if(positionStep == null)
            return null;

        switch(columnIndex)
        {
            case 0:
                return positionStep.getStepId();

            case 1:
                return positionStep.getStepDescription();

            case 2:
            	// FTE is reported only for positions that include it; otherwise the cell value is
            	// null.
            	if(!position.isIncludeFTE())
            		return null;
            	return positionStep.getMaxFTE();
            	
            case 3:
                // keep the allotted hours in line with standard hours times FTE
                double ah = BigDecimal.valueOf(positionStep.getAllottedHrs()).setScale(12, BigDecimal.ROUND_HALF_UP).doubleValue();
                double cah = BigDecimal.valueOf(position.getStdHrsOverride() * positionStep.getMaxFTE()).setScale(12, BigDecimal.ROUND_HALF_UP).doubleValue();
                // Both sides are rounded to 12 places so floating-point noise does not count as a
                // change. A real mismatch, such as a stored 2000 where 2080 standard hours at 0.5
                // FTE gives 1040, is written back and sets all three change flags. Merely
                // displaying the table can therefore mark data as changed.
                if(ah != cah)
                {
                	positionStep.setAllottedHrs(cah);
	        		position.setChanged(true);
               		dm.setPositionsDirty(true);
                	componentState.setDirty(true);
                }
                return positionStep.getAllottedHrs();
            
            case 4:
                return positionStep.getMaxAnnual();
            
            case 5:
                return positionStep.getMaxHourly();

            default:
                return null;
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        PositionStep positionStep = (PositionStep)getRowObject(rowIndex);
        // A null value or a missing row is ignored. Numeric text is trimmed before parsing, and
        // non-numeric text throws NumberFormatException.
        if(positionStep == null || aValue == null)
            return;

        switch(columnIndex)
        {
            case 0:
                positionStep.setStepId(aValue.toString());
                // After the step id changes, the selection is cleared and set back to the edited
                // cell.
                getBaseTable().clearSelection();
                getBaseTable().setSelectedCell(rowIndex, columnIndex);
                break;

            case 1:
                positionStep.setStepDescription(aValue.toString());
                break;

            case 4:
            	double maxAnnual =  Double.parseDouble(aValue.toString().trim());
            	positionStep.setMaxAnnual(maxAnnual);
            	// The paired maximum is derived from the standard hours of the step's own
            	// position. For example, 52000 annual over 2080 hours gives 25 hourly, and 25
            	// hourly times 2080 gives 52000 annual. With zero standard hours the hourly figure
            	// becomes infinite or NaN.
            	positionStep.setMaxHourly(maxAnnual/positionStep.getPosition().getStdHrsOverride());
            	break;
            case 5:
            	double maxHourly =  Double.parseDouble(aValue.toString().trim());
            	positionStep.setMaxHourly(maxHourly);
            	positionStep.setMaxAnnual(maxHourly * positionStep.getPosition().getStdHrsOverride());
            	break;
            
            default:break;
        }

        // Every column that reaches this point sets the dirty flags, including columns whose
        // values are not written.
        fireTableRowsUpdated(rowIndex, rowIndex);

        position.setChanged(true);
        dm.setPositionsDirty(true);
        componentState.setDirty(true);
    }

    public boolean canInsertRowAbove(int row)
    {
    	// A structural change needs four things: the table is locked for update, a position is
    	// set, the data model's access level for the position's home department is above 4, and
    	// the superclass rule agrees. The other three gates repeat this.
    	if(!isLockedForUpdate())
    		return false;
    	
    	if(position == null)
            return false;
    	
    	if(dm.getAccess(position.getHomeDept()) <= 4)
    		return false;
    	
    	return super.canInsertRowAbove(row);
    }

    public boolean canInsertRowBelow(int row)
    {
    	if(!isLockedForUpdate())
    		return false;
    	
    	if(position == null)
            return false;
    	
    	if(dm.getAccess(position.getHomeDept()) <= 4)
    		return false;
    	
    	return super.canInsertRowBelow(row);
    }

    public boolean canDeleteRow(int row)
    {
    	if(!isLockedForUpdate())
    		return false;
    	
        if(position == null)
            return false;
        
    	if(dm.getAccess(position.getHomeDept()) <= 4)
    		return false;
        
        return super.canDeleteRow(row);
    }

    public boolean shouldAppend(int row, int col)
    {
    	if(!isLockedForUpdate())
    		return false;
    	
    	if(position == null)
            return false;
    	
    	if(dm.getAccess(position.getHomeDept()) <= 4)
    		return false;
    	
    	return super.shouldAppend(row, col);
    }

    public void insertRowAbove(int row)
    {
        if(position == null)
            return;

        // The new step goes in at the given index and pushes later steps down. Only the component
        // state is marked dirty, not the position or the data model.
        position.getPositionSteps().insertElementAt(createPositionStep(), row);
        componentState.setDirty(true);
        fireTableDataChanged();
    }

    public void insertRowBelow(int row)
    {
        // Inserting below is done by inserting above the next index.
        insertRowAbove(row + 1);
    }

    public void deleteRow(int row, boolean warning)
    {
        PositionStep positionStep = (PositionStep)getRowObject(row);
        if(positionStep == null || position == null)
            return;

        // Removing from the position's own list takes the step off the position itself; all three
        // change flags are then set.
        position.getPositionSteps().removeElementAt(row);
        position.setChanged(true);
        dm.setPositionsDirty(true);
        componentState.setDirty(true);
        fireTableDataChanged();
    }

    public void appendRow(int row)
    {
        if(position == null)
            return;

        // The step is added to the end without firing a table change event.
        position.getPositionSteps().addElement(createPositionStep());
        componentState.setDirty(true);
    }

    public Object getRowObject(int rowNo)
    {
        if(rowNo >= 0 && position != null && rowNo < position.getPositionSteps().size())
            return position.getPositionSteps().get(rowNo);
        return null;
    }

    private PositionStep createPositionStep()
    {
        // A new step gets a blank id and description, the value 1 and the current group's default
        // standard hours. The position and its current group must both be non-null.
        PositionStep positionStep = new PositionStep(position, "", "", 1, position.getCurrentGroup().getDefaultStdHrs());
        return positionStep;
    }
}
