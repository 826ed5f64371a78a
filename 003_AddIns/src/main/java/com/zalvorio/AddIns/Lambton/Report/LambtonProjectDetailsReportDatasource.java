/*
 * Feeds a JasperReports project-details report with five years of figures per capital project, on
 * top of the base project-details datasource. Each time next() moves to a project, createRow
 * rebuilds projectInfo with one ProjectListRow per year from the report year onward, filling
 * expenditure and group amounts through allocateAmounts and adding a priority weight.
 * getFieldValue then answers field requests for the current project from that map, from the
 * model's chart and priority lists, or with an ImageGenerator for the description table, and
 * passes any other field to the base class. The rows must be built before fields are read, which
 * next() takes care of.
 */
package com.zalvorio.AddIns.Lambton.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class LambtonProjectDetailsReportDatasource 
        extends ProjectDetailsReportDatasource 
{
    /**
     * Rows for the project that next() last moved to, keyed by Year so the five-year totals in
     * getFieldValue walk them in year order; cleared and refilled on each successful next().
     */
    private TreeMap<Year, ProjectListRow> projectInfo = new TreeMap<Year, ProjectListRow>();

    public LambtonProjectDetailsReportDatasource(
            Application app,
            Locale locale,
            FreeFormReport report)
    {
        super(app, locale, report);
    }

    

    @Override
    public boolean next() throws JRException
    {
        // Rows are rebuilt only when the base class has moved to another project; at the end of
        // the data false is returned and the map keeps the last project's rows.
        boolean exists = super.next();
        if (!exists)
        {
            return exists;
        }
        
        createRow();
        
        return exists;
    }

    
    /**
     * Creates the row values for the currently-running parameters.
     */
    protected void createRow()
    {
        // Clearing first keeps the previous project's rows out of the totals, because
        // getFieldValue sums over every value in the map.
        projectInfo.clear();

        // The count must match the size of whichever list allocateAmounts takes slot indexes from,
        // so the groupPos values it passes to addFundAmount fall within the row's slots.
        int noFundGroups = getParams().getGroup() == 1
                ? getParams().getModelDataSet().getChart().getExpenditures().size()
                : getParams().getModelDataSet().getChart().getFinances().size();

        CapitalProject project = getCurrentProject();

        int yearInt = getParams().getYear().getYearInt();            

        //  One row per year for five years, starting with the report year
        for (int i = 0; i < 5; i++)
        {
            // The year is built from text, so report year Y with i = 2 gives the text of Y + 2;
            // getFieldValue builds its keys the same way, so its lookups hit these entries.
            Year year = new Year(String.valueOf(yearInt + i));    

            // The row has one fund slot per finance chart group, or per expenditure group with group setting 1.
            ProjectListRow plRow = new ProjectListRow(project, noFundGroups);

            projectInfo.put(year, plRow);

            // The loop index is passed as the year number, which allocateAmounts maps to a
            // physical column.
            allocateAmounts(plRow,
                    project.getCapitalProjectInfo().getProjectCellData().getCellKeysList(),
                    i);

            // When priorities are not year-specific, the weight is looked up under the general
            // year while the row stays stored under the real year, so all five rows get the
            // general-year weight.
            if (!getParams().getModelDataSet().getMapping().isPrioritiesYearSpecific())
            {
                year = Year.createGeneralYear();
            }    

            List<Priority> priorities =
                    getParams().getModelDataSet().getPriorities().getPriorities();

            int w = project.getCapitalProjectInfo().getProjectPriorities().
                    getProjectWeight(year, priorities);

            plRow.setPriority(w);
        }
    }



    /**
     * Adds one year's amounts from the project's cell keys into plRow. Each key's category item is
     * tested against the ranges of the expenditure groups and then the finance groups, and the
     * first match decides where the key's numeric cells in that year's column go. With group
     * setting 0, expenditure adds to the total and funding goes negated into its finance slot;
     * with setting 1, funding is taken off the total and expenditure goes into its expenditure
     * slot. Keys with no category or no matching group add nothing.
     */
    private void allocateAmounts(
            ProjectListRow plRow, 
            Collection<CellKey> keys,
            int yearNo)
    {
        List<ChartElement> expGroups = getParams().getModelDataSet().getChart().getExpenditures();
        List<ChartElement> fundGroups = getParams().getModelDataSet().getChart().getFinances();

        //  Sort them, so they are always in the same order
        Collections.sort(expGroups);
        Collections.sort(fundGroups);

        // Expenditure groups come first, so a category that falls in the ranges of both kinds is
        // treated as expenditure.
        List<ChartElement> allGroups = new ArrayList<ChartElement>(expGroups);
        allGroups.addAll(fundGroups);

        //  Work out the physical column number of the year
        int physicalColNo = yearNo > 0 ? 4 + yearNo : yearNo;

        // Cells are matched on physicalColNo, which maps yearNo 0 to column 0 and later years to 4
        // + yearNo: yearNo 1 gives 5 and yearNo 4 gives 8. Cells in any other column are ignored.
        for (CellKey cellKey : keys)
        {
            Element categoryElement = getParams().getModelDataSet().getCategoryElement();
            ElementItem category = cellKey.getSegmentItem(categoryElement);

            //  Skip keys without a category
            if (category == null)
            {
                continue;
            }

            // The item is tied to the model's category element before isElementItemInRange
            // compares it with the group ranges.
            category.setElement(categoryElement);

            //  Is it in some chart group?
            ChartElement rowGroupElement = null;
            // Stays 0 when the matched group is not the kind that has its own slot under the
            // current setting; that amount then goes to the total and groupPos is not used.
            int groupPos = 0;
            for (ChartElement group : allGroups)
            {
                List<Range> groupRanges = group.getElementRanges();

                if (RangeUtilities.isElementItemInRange(category, groupRanges))
                {
                    //  Yes
                    rowGroupElement = group;

                    if ((getParams().getGroup() == 0) &&
                            (group.isExpenditure() == false))
                    {
                        // indexOf runs on the sorted lists, so slot positions follow the groups'
                        // sort order.
                        groupPos = fundGroups.indexOf(group);
                    }                   

                    if ((getParams().getGroup() == 1) &&
                            (group.isExpenditure()))
                    {
                        groupPos = expGroups.indexOf(group);
                    }                   

                    break;
                }
            }

            //  Was group found?
            if (rowGroupElement == null)
            {
                continue;
            }

            for (Cell cell : cellKey.getCellItemBalance().getCells())
            {

                //  Cells of type 1 only
                if (cell.getCellType() != Cell.CELL_TYPE_NUMBER)
                {
                    continue;
                }

                double value = cell.getAmount();


                //  Check they want this year
                if (cell.getPhysicalColNo() != physicalColNo)
                {
                    continue;
                }

                // With setting 0, a funding cell of 100 in the finance group at sorted position 1
                // adds -100 to slot 1, while an expenditure cell of 100 raises the row's
                // expenditure by 100.
                if (getParams().getGroup() == 0)
                {
                    //  Expenditure goes into the total               
                    if (rowGroupElement.isExpenditure())
                    {
                        plRow.addExpenditure(value);
                    }                    
                    else
                    {
                        //  Funding goes into its fund group as a negative amount                        
                        plRow.addFundAmount(groupPos, -value); 
                    }
                }

                // With setting 1, a funding cell of 100 lowers the row's expenditure by 100, while
                // an expenditure cell of 100 in the expenditure group at sorted position 0 adds
                // 100 to slot 0.
                if (getParams().getGroup() == 1)
                {
                    if (rowGroupElement.isExpenditure() == false)
                    {
                        //  Funding is subtracted from the total
                        plRow.addExpenditure(-value);
                    }                    
                    else
                    {
                        //  Expenditure goes into its expenditure group
                        plRow.addFundAmount(groupPos, value); 
                    }
                }

            }
        }
    }
    
    /**
     * Returns null when there is no current project. The first part of the name picks the key; all
     * keys are compared ignoring case except the Priority prefix, which startsWith checks with its
     * exact case.
     */
    @Override
    public Object getFieldValue(JRField field) throws JRException
    {    
        CapitalProject project = getCurrentProject();

        if (project == null)
        {
            return null;
        }
        
        //  Field names hold a key, a year offset and optionally an index
        String [] keys = splitFieldName(field);

        int yearInt = getParams().getYear().getYearInt();    

        int i = 0;

        try
        {
            i = Integer.valueOf(keys[1]);
        }
        catch(Exception ex)
        {
            //  No year offset: use the report year
        }

        // For keys that take a year offset, i also picks the projectInfo row; only offsets 0 to 4
        // match the rows createRow built.
        Year year = new Year(String.valueOf(yearInt + i));    

        // sYear returns the year text for any offset, with no range check.
        if (keys[0].equalsIgnoreCase("sYear"))
        {
            return year.getYear();
        }
        
        if (keys[0].equalsIgnoreCase("Score"))
        {
            // Score accepts offsets 0 to 4 only and returns null for any other offset instead of
            // reading a row that does not exist.
            if (i < 0 || i >= 5)
            {
                return null;
            }

            ProjectListRow plRow = projectInfo.get(year);

            return plRow.getPriority();
        }


        if (keys[0].equalsIgnoreCase("Projected Costs"))
        {
            // Offset 5 returns the five-year total: yearly amounts 10, 0, 5, 0, 0 give 15. A
            // single year with an amount of 0 returns null.
            if (i < 0 || i > 5)
            {
                return null;
            }

            if (i == 5)
            {
                //  Sum by the year
                double total = 0;

                for (ProjectListRow plRow : projectInfo.values())
                {
                    total += plRow.getExpAmt();
                }

                return total;
            }

            ProjectListRow plRow = projectInfo.get(year);

            return plRow.getExpAmt() == 0 ? null : plRow.getExpAmt();
        }

        if (keys[0].equalsIgnoreCase("BudCellValue"))
        {
            // The index comes from the third part of the name, and the result is the description
            // of that finance group, or null when the index is out of range.
            List<ChartElement> chartElements = getParams().getModelDataSet().getChart().getFinances();

            //  Index of the fund group
            int ii = Integer.valueOf(keys[2]);

            if (ii < 0 || ii >= chartElements.size())
            {
                return null;
            }

            return chartElements.get(ii).getDescription();
        }
        
        if (keys[0].equalsIgnoreCase("GrpTot"))
        {
            // Reads fund slot keys[2] of the offset year's row; offset 5 sums that slot across all
            // five rows, and a single year's 0 becomes null.
            if (i < 0 || i > 5)
            {
                return null;
            }

            int column = Integer.valueOf(keys[2]);

            if (i == 5)
            {
                //  Sum by the year
                double total = 0;

                for (ProjectListRow plRow : projectInfo.values())
                {
                    total += plRow.getFundValueAt(column);
                }

                return total;
            }

            ProjectListRow plRow = projectInfo.get(year);

            double value = plRow.getFundValueAt(column);

            return value == 0 ? null : value;
        }

        if (keys[0].equalsIgnoreCase("PriValue"))
        {            
            // Returns the weight the project gives priority keys[2] in the offset year, or null
            // when the index is out of range or the weight is 0.
            List<Priority> priorities = getParams().getModelDataSet().getPriorities().getPriorities();

            //  Index of the priority
            int ii = Integer.valueOf(keys[2]);

            if (ii < 0 || ii >= priorities.size())
            {
                return null;
            }

            Priority priority = priorities.get(ii);

            int weight = project.getCapitalProjectInfo().getProjectPriorities().
                    getProjectPriority(year, 
                            priority.getId(),
                            priorities).getWeight();

            return weight == 0 ? null : weight;
        }

        if (keys[0].startsWith("Priority"))
        {            
            // For these keys the second part is the priority index rather than a year offset, and
            // the report year is always used. Any longer key that starts with Priority returns the
            // project's comment for that priority.
            List<Priority> priorities = getParams().getModelDataSet().getPriorities().getPriorities();

            //  Index of the priority
            int ii = Integer.valueOf(keys[1]);

            if (ii < 0 || ii >= priorities.size())
            {
                return null;
            }

            Priority priority = priorities.get(ii);

            ProjectPriority pp = project.getCapitalProjectInfo().getProjectPriorities().
                    getProjectPriority(getParams().getYear(), 
                            priority.getId(),
                            priorities);

            //  Description for the plain key, comment otherwise
            return keys[0].equalsIgnoreCase("Priority") ? priority.getDescription() : pp.getComment();           
        }

        if (keys[0].equalsIgnoreCase("DescImage"))
        {
            // Returns an ImageGenerator rather than a value. It builds the table image from the
            // offset year's description cells and the project's description template.
            if (i < 0 || i >= 5)
            {
                return null;
            }

            List<TemplateCell> userCells = project.getCapitalProjectInfo().getDescriptionUserCells(year);

            //  Get the template
            String templateId = project.getCapitalProjectInfo().getDescriptionTemplate();

            DescriptionTemplate template =
                    getParams().getModelDataSet().getDescriptionTemplates().getTemplate(templateId);

            //  No template found? Use the default one
            if (template == null)
            {
                template = 
                        getParams().getModelDataSet().getDescriptionTemplates().getDefaultTemplate();
            }

            ImageGenerator generator = new ImageGenerator(template.getTemplateDefinition(), userCells);

            return generator;
        }        

        // Any key not handled above, including names whose first part matched none of them, is
        // answered by the base datasource.
        return super.getFieldValue(field);
    }
}
