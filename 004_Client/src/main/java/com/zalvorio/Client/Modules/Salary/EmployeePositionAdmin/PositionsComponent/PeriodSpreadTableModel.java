/*
 * Keeps a four-column table that splits a position step compensation across the periods of its pay
 * cycle, with one row per period and a closing totals row. setPositionStepComp rebuilds the rows
 * through generatePeriodSpreads, which gives every period an even share, overlays saved
 * percentages and rebalances. Edits to the percent or hours column go through setValueAt, which
 * turns hours back into a percentage and then calls balanceList so the shares keep summing to 100.
 * Shown and entered hours both use one annual-hours figure: annual compensation over hourly
 * compensation, or the position's standard hours when the hourly figure is zero.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepCompPeriodSpread;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PeriodSpreadTableModel extends BaseTableModel
{
    /**
     * The compensation being spread; while it is null, getValueAt returns null for every cell.
     */
    private PositionStepComp     positionStepComp;
    /**
     * Working rows in pay-cycle period order; list index equals table row, and the totals row sits
     * just past the end.
     */
    private Vector<PositionStepCompPeriodSpread> periodSpreads = new Vector<PositionStepCompPeriodSpread>();
	
    public PeriodSpreadTableModel(Application application)
    {
        super(application);
    }

    public TableCellEditor getColumnEditor(int col)
    {
        DecimalField df;
        BaseTableTextField btftf;

        switch(col)
        {
            case 0:
                break;

            case 1:
                // The percent editor passes bounds of -999.9999 to 999.9999 and four decimal
                // places; the hours editor below passes wider bounds and shows two places.
                df = new DecimalField(0, 15, new DecimalFormat("###0.0000;"), -999.9999, 999.9999);
                btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
       
            case 2:
                df = new DecimalField(0, 15, new DecimalFormat("####0.00;"), -99999.9999, 99999.9999);
                btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);

            case 3:
                break;

            default:break;
        }

        return null;
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        DecimalField dl;
        BaseTextFieldCellRenderer cr;

        switch(col)
        {
            case 0:
                break;

            case 1:
                dl = new DecimalField(0, 15, new DecimalFormat("###0.0000;"), 0, 9999.99);
                cr = new BaseTextFieldCellRenderer(getApplication(), dl);
                cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
                return cr;
            case 2:
                dl = new DecimalField(0, 15, new DecimalFormat("####0.00;"), 0, 99999.99);
                cr = new BaseTextFieldCellRenderer(getApplication(), dl);
                cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
                return cr;

            case 3:
                break;

            default:break;
        }

        return null;
    }

    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        PositionStepCompPeriodSpread ps;
       
        // The totals row and out-of-range rows have no row object, so they are never editable.
        ps = (PositionStepCompPeriodSpread)getRowObject(rowIndex);
        if(ps == null)
            return false;
        
        if(colIndex == 0)
            return false;
        if(colIndex == 3)
            return false;
        // Hours cannot be edited when annual hours are zero, because converting hours back to a
        // percentage would divide by zero.
        if(colIndex == 2 && (ps.getPositionStepComp().getHrlyCompPerFTE() != 0
                ? ps.getPositionStepComp().getAnnualCompPerFTE()/ps.getPositionStepComp().getHrlyCompPerFTE()
                : ps.getPositionStepComp().getPositionStep().getPosition().getStdHrsOverride()) == 0)
            return false;
        
        return true;
    }

    public int getColumnCount()
    {
        return 4;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return 100;
            case 1:
                return 70;
            case 2:
                return 70;
            case 3:
                return 90;
        }

        return -1;
    }

    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return getApplication().getLocalName("Period");
            case 1:
                return getApplication().getLocalName("%");
            case 2:
                return getApplication().getLocalName("Hours");
            case 3:
                return getApplication().getLocalName("Budget Period");
        }

        return null;
    }

    public int getRowCount()
    {
    	return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
    	// one extra row for the totals
    	return periodSpreads.size() + 1;
    }

    public Object getValueAt(int row, int col)
    {
    	if(positionStepComp == null)
    		return null;

    	// On the totals row the percent is the constant 100.0 rather than a sum, relying on
    	// balanceList to keep the rows at 100. The hours total is the full annual-hours figure,
    	// returned as a String when it comes from the hourly rate.
    	if(row ==(getRowCount() - 1))
    	{
        	if(col == 0)
        		return getApplication().getLocalName("--Total--");
        	
        	if(col == 1)
        		return 100.0;
        	
        	if(col == 2)
        	{
        		if(positionStepComp.getHrlyCompPerFTE() != 0)
        			return Double.toString(positionStepComp.getAnnualCompPerFTE()/positionStepComp.getHrlyCompPerFTE());
        		return positionStepComp.getPositionStep().getPosition().getStdHrsOverride();
        	}
        	
        	return null;
    	}

    	PositionStepCompPeriodSpread ps = (PositionStepCompPeriodSpread)getRowObject(row);
        if(ps == null)
            return null;

        switch(col)
        {
        	case 0:
        		return ps;
        	case 1:
        		return ps.getPercentage();
        	case 2:
        		double hours; 
        		if(positionStepComp.getHrlyCompPerFTE() != 0)
        			hours = positionStepComp.getAnnualCompPerFTE()/positionStepComp.getHrlyCompPerFTE();
        		else
        			hours = positionStepComp.getPositionStep().getPosition().getStdHrsOverride(); 
        		// Example: annual 52000 and hourly 25 give 2080 hours, so a row at 8.3333% shows
        		// 8.3333 * 2080 / 100, about 173.33 hours.
        		return ps.getPercentage() * hours /100.0;
        	case 3:
        		return ps.getPayCyclePeriod().getBudgetPeriod();
        	default:
        		return null;
        }
    }

    public void setValueAt(Object aValue, int row, int col)
    {
    	PositionStepCompPeriodSpread ps = (PositionStepCompPeriodSpread)getRowObject(row);
        if(ps == null || aValue == null)
            return;

        switch(col)
        {
        	case 1:
        	case 2:
        		break;

        	default:return;
        }
        
        // Parsing goes through toString, so the editor may return a number or its text;
        // non-numeric text throws NumberFormatException.
        if(col == 1)
        	ps.setPercentage(Double.parseDouble(aValue.toString()));
        if(col == 2)
        {
    		double hours; 
    		if(positionStepComp.getHrlyCompPerFTE() != 0)
    			hours = positionStepComp.getAnnualCompPerFTE()/positionStepComp.getHrlyCompPerFTE();
    		else
    			hours = positionStepComp.getPositionStep().getPosition().getStdHrsOverride(); 
    		// Hours become a percentage rounded half-up to four places: 200 hours against 2080
    		// gives 9.615384..., stored as 9.6154.
    		ps.setPercentage(BigDecimal.valueOf(Double.parseDouble(aValue.toString())/hours* 100.0).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
        
        // Rebalancing after each accepted edit moves the gap from 100 onto another row; a table
        // change fires only when an adjustment was needed.
        balanceList(row);
    }

    /**
     * Rows mirror the pay cycle's periods, so none can be inserted, deleted or appended, and the
     * matching mutators below do nothing.
     */
    public boolean canInsertRowAbove(int row)
    {
    	return false;
    }

    public boolean canInsertRowBelow(int row)
    {
    	return false;
    }

    public boolean canDeleteRow(int row)
    {
    	return false;
    }

    public boolean shouldAppend(int row, int col)
    {
    	return false;
    }

    public void insertRowAbove(int row)
    {
    }

    public void insertRowBelow(int row)
    {
    }

    public void deleteRow(int row, boolean warning)
    {
    }

    public void appendRow(int row)
    {
    }

    public Object getRowObject(int rowNo)
    {
        if(rowNo >= 0 && rowNo < periodSpreads.size())
        	return periodSpreads.get(rowNo);
        return null;
    }

    /**
     * Unsaved edits in the working rows are lost, because generatePeriodSpreads clears and
     * rebuilds the list.
     */
    public void setPositionStepComp(PositionStepComp positionStepComp)
    {
    	this.positionStepComp = positionStepComp;
    	generatePeriodSpreads();
    }

    /**
     * Returns the model's own list, so a caller's changes reach the table without any change
     * event.
     */
    public Vector<PositionStepCompPeriodSpread> getPeriodSpreads()
    {
    	return periodSpreads;
    }

    private void generatePeriodSpreads()
    {
    	periodSpreads.clear();
    	if(positionStepComp == null || positionStepComp.getPositionStep() == null ||  positionStepComp.getPositionStep().getPosition() == null)
    		return;
    	
    	PayCycle pc = positionStepComp.getPositionStep().getPosition().getPayCycleOverride();
    	int noPeriods = pc.getPayCyclePeriods().size();
    	
    	// Each period gets 100/n rounded to four places, and the last period absorbs the rounding:
    	// with 12 periods each gets 8.3333 and the last gets 100 - 8.3333 * 11, about 8.3337.
    	double periodPercent = BigDecimal.valueOf(100.0/noPeriods).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
    	double lastPeriodPercent = 100.0 - (periodPercent * (noPeriods - 1));

    	for(PayCyclePeriod pcp : pc.getPayCyclePeriods())
    	{
    		PositionStepCompPeriodSpread pscps = new PositionStepCompPeriodSpread(positionStepComp, pc, pcp, periodPercent);
    		pscps.setDefaultPercentage(periodPercent);
    		periodSpreads.add(pscps);
    	}
    	
    	
    	periodSpreads.get(noPeriods - 1).setPercentage(lastPeriodPercent);
    	periodSpreads.get(noPeriods - 1).setDefaultPercentage(lastPeriodPercent);
    	
    	if(positionStepComp.isSpreadPeriods() && positionStepComp.getPeriodSpreads().size() > 0)
    	{
    		for(PositionStepCompPeriodSpread pscps : positionStepComp.getPeriodSpreads())
    		{
    			// Saved spreads are matched to the new rows with indexOf, so matching depends on
    			// PositionStepCompPeriodSpread.equals; saved entries that match no period are
    			// skipped.
    			int index = periodSpreads.indexOf(pscps);
    			if(index < 0)
    				continue;
    			
    			periodSpreads.get(index).setPercentage(pscps.getPercentage());
    		}

    		balanceList(0);
    	}
    }

    
    /**
     * Restores a total of 100 by adding the whole difference to one row: the last row, or the
     * first when the edited row is the last. Example with four rows at 25: setting row 0 to 30
     * makes the total 105 and the adjustment -5, so the last row drops to 20. The adjustment is
     * rounded to four places first, so a gap under 0.00005 is left alone. An empty list or an
     * out-of-range row does nothing.
     */
    public void balanceList(int row)
    {
    	if(periodSpreads.size() == 0)
    		return;
    	
    	if(row < 0 || row >= periodSpreads.size())
    		return;
    	
    	double tot = 0.0;
    	for(PositionStepCompPeriodSpread pscps: periodSpreads)
    		tot += pscps.getPercentage();
    	
    	double adj = 100.0 - tot;
    	adj = BigDecimal.valueOf(adj).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
    	if(adj == 0)
    		return;
    	PositionStepCompPeriodSpread adjPS;
    	if(row < periodSpreads.size() - 1)
    		adjPS = periodSpreads.get(periodSpreads.size() - 1);
    	else
    		adjPS = periodSpreads.get(0);
    	adjPS.setPercentage(adjPS.getPercentage() + adj);
    	
    	fireTableDataChanged();
    			  
    }

    /**
     * Each percentage is compared to its default by exact double equality, so a share edited and
     * then typed back to its default still counts as default; an empty list counts as default.
     */
    public boolean isPeriodSpreadDefault()
    {
    	for(PositionStepCompPeriodSpread ps : periodSpreads)
    		if(ps.getPercentage() != ps.getDefaultPercentage())
    			return false;
    	
    	return true;
    }
}
