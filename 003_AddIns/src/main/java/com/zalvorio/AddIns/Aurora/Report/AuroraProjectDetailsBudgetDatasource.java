/*
 * Budget subreport data source that adds a computed "TotOver" field and passes every other field
 * to the base class. The TotOver value is a sum over the summary rows, taken either from each
 * row's total or from one column position. Some rows are added with their sign reversed, and the
 * final sum is negated.
 */
package com.zalvorio.AddIns.Aurora.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsBudgetDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class AuroraProjectDetailsBudgetDatasource extends ProjectDetailsBudgetDatasource
{
    public AuroraProjectDetailsBudgetDatasource(Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject project, int type, int level, boolean displaySection)
    {
        super(application, locale, params, project, type, level, displaySection);
    }
    
    /**
     * Returns true only when getType() is 1.
     */
    public Boolean isPrintFundBudget()
    {
        return getType() == 1;
    }

    
    @Override
    public Object getFieldValue(JRField field) throws JRException
    {
        CapitalProject project = getCapitalProject();
        // With no current project, every field is null, including TotOver.
        if (project == null)
            return null;
        
        // keys[2] is the third segment of the split field name, and for TotOver it chooses the
        // position to sum.
        String[] keys = splitFieldName(field);
        
        if (keys[0].equalsIgnoreCase("TotOver"))
        {
            double netTot = getTotalOverFund(keys[2]);
            // A zero total is returned as null instead of 0.0.
            return (netTot == 0.0) ? null : netTot;
        }
        else
            return super.getFieldValue(field);
    }
    
    
    /**
     * Position 0 sums each row's total, position n sums the value at index n-1, and a non-numeric
     * position gives 0.0. For example, rows with totals 100 (summary entry 1) and 40 sum to -100 +
     * 40 = -60, which is returned as 60.
     */
    private double getTotalOverFund(String position)
    {
        int pos = 0;
        try
        {
            pos = Integer.valueOf(position);
        }
        catch (NumberFormatException nfe)
        {
            return 0.0;
        }
        
        double total = 0.0;
        for (BudgetRow summaryRow : getSummaryRows())
        {
            // Rows whose summary type is 1 are counted with reversed sign
            int rev = summaryRow.getSummary().getFirstEntry() == 1 ? -1 : +1;
            if (pos == 0)
                total = total + (summaryRow.getTotal() * (double)rev);
            else
                total = total + (summaryRow.getValueAt(pos - 1) * (double)rev);
        }
        return -total;
    }
    
}
