/*
 * Turns a capital project's operating-impact cell data into report rows, one per item of a chosen
 * row element, and serves them to a JasperReports report through a cursor. The constructor reads
 * the operating-impact class from the params and then builds and sorts every row, so the row list
 * is fixed before next() is first called. Field names are split into parts that select a column
 * header, a row title, a single cell, a run of cells summed to the last column, or a row total.
 * Column headers replace the year token with the params year.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectDetailsOpImpactDatasource extends FreeFormReportDatasource
{
    private ProjectDetailsReportParams params;
    private CapitalProject capitalProject;
    private List<BudgetRow> rows;
    private ClassOutline opImpactClass;
    /**
     * Cursor into rows; it stays at -1 until the first next().
     */
    private int index = -1;

    public ProjectDetailsOpImpactDatasource(Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject capitalProject)
    {
        super(application, locale);
        rows = new ArrayList<BudgetRow>();
        this.params = params;
        this.capitalProject = capitalProject;
        opImpactClass = params.getModelDataSet().getOperatingImpactClass();
		// This call must come after opImpactClass is set, because building rows reads that class's
		// key elements and column count.
		createRows();
    }

    /**
     * Returns Element.placeHolderElement when there is no operating-impact class or the class has
     * no key elements.
     */
    protected Element getRowElement()
    {
        // Prefer the natural account element, otherwise the first key element
        if(getOpImpactClass() == null || getOpImpactClass().getKeyElements().isEmpty())
            return Element.placeHolderElement;
        
        for(Element element : getOpImpactClass().getKeyElements())
            if(element.isNaturalAccount())
                return element;
        return getOpImpactClass().getKeyElements().get(0);
    }

    protected void createRows()
    {
        BudgetRow budgetRow;
        Element rowElement = getRowElement();
        // Each cell key is mapped to a row by its item of the row element. Keys that have no such
        // item are skipped.
        for(CellKey cellKey : getCapitalProject().getCapitalProjectInfo().getOpImpactCellData().getCellKeysList())
        {
            budgetRow = createRow(cellKey, rowElement);
            if(budgetRow == null)
                continue;
            // A cell key whose row equals one already in the list reuses that existing row, so the
            // amounts of both keys go into the same row and no duplicate is added.
            int i = getRows().indexOf(budgetRow);
            if(i >= 0)
                budgetRow = getRows().get(i);
            else
                getRows().add(budgetRow);
            for(Cell cell : cellKey.getCellItemBalance().getCells())
            {
                // Only cells of type 1 contribute. Each amount is passed to the row at the cell's
                // physical column number.
                if(cell.getCellType() != 1)
                    continue;
                budgetRow.setIncrementValueAt(cell.getPhysicalColNo(), cell.getAmount());
            }
        }
        // Sorting uses BudgetRow's own ordering and runs only after every amount has been added.
        Collections.sort(getRows());
    }

    protected BudgetRow createRow(CellKey cellKey, Element rowElement)
    {
        ElementItem elementItem = cellKey.getSegmentItem(rowElement);
        if(elementItem == null)
            return null;
        // Both pairs are blank placeholders, and the row is sized to the number of class columns.
        BudgetRow budgetRow = new BudgetRow(new Pair<Integer, String>(0, ""), new Pair<Integer, String>(0, ""), elementItem, getOpImpactClass().getClassColumns().size());
        return budgetRow;
    }

    /**
     * With columns A, B and C at physical numbers 0, 1 and 2, columnIndex 1 returns "B". With plus
     * "+" it returns "B-C". For columnIndex 2 with "+" it returns just "C", because low and high
     * are the same column.
     */
    protected String getColumnHeaderByPos(int columnIndex, String plus)
    {
        if(columnIndex < 0 || columnIndex >= getOpImpactClass().getClassColumns().size() || getOpImpactClass().getClassColumns().isEmpty())
            return "";
        String low = "";
        String high = "";
        int max = -1;
        Year year = getParams().getYear();
        String yearToken = getLocalName("<year>");
        String columnName;
        for(ClassColumn cc : getOpImpactClass().getClassColumns())
        {
            columnName = cc.getColumnId();
            columnName = CommonUtilities.replaceYearToken(year.getYear(), yearToken, columnName);
            if(cc.getPhysicalColNo() == columnIndex)
            {
                low = columnName;
                // Without "+" the first matching column ends the search. With "+" the loop
                // continues until it has found the column with the highest physical number.
                if(!plus.equals("+"))
                    return columnName;
            }
            if(cc.getPhysicalColNo() > max)
            {
                max = cc.getPhysicalColNo();
                high = columnName;
            }
        }
        if(plus.equals("+") && !low.equals(high))
            return low + "-" + high;
        return low;
    }

    protected String getColumnHeaderByName(String columnName, String plus)
    {
        for(ClassColumn cc : getOpImpactClass().getClassColumns())
            if(cc.getColumnId().equalsIgnoreCase(columnName))
                return getColumnHeaderByPos(cc.getPhysicalColNo(), plus);
        return "";
    }

    protected String getColumnHeader(String type, String id, String plus)
    {
        if(type.equalsIgnoreCase("Pos"))
        {
            try
            {
                // Pos ids are 1-based, which is why 1 is subtracted. A non-numeric id gives an
                // empty header.
                return getColumnHeaderByPos(Integer.parseInt(id) - 1, plus);
            }
            catch(NumberFormatException ex)
            {
                return "";
            }
        }
        else if(type.equalsIgnoreCase("Id"))
        {
            return getColumnHeaderByName(id, plus);
        }
        else
        {
            return "";
        }
    }

    /**
     * For Pos, id "3" reads index 2, and with "+" it sums indexes 2 through getColumnCount()-1.
     * For Id, the method finds the named column's physical number and, with "+", sums from there
     * through the highest physical column number inclusive. Unparseable positions, unknown ids and
     * unknown types all give 0.0.
     */
    protected double getCellValue(BudgetRow budgetRow, String type, String id, String plus)
    {
        if(type.equalsIgnoreCase("Pos"))
        {
            try
            {
                int i = Integer.parseInt(id) - 1;
                if(plus.equals("+"))
                {
                    double v = 0;
                    for(int ii = i; ii < budgetRow.getColumnCount(); ii++)
                        v += budgetRow.getValueAt(ii);
                    return v;
                }
                return budgetRow.getValueAt(i);
            }
            catch(NumberFormatException ex)
            {
                return 0.0;
            }
        }
        else if(type.equalsIgnoreCase("Id"))
        {
            if(getOpImpactClass().getClassColumns().isEmpty())
                return 0.0;
            int min = -1;
            int max = -1;
            for(ClassColumn cc : getOpImpactClass().getClassColumns())
            {
                // If several columns share the id, the last one in the list sets min.
                if(cc.getColumnId().equalsIgnoreCase(id))
                    min = cc.getPhysicalColNo();
                if(cc.getPhysicalColNo() > max)
                    max = cc.getPhysicalColNo();
            }
            // min stays -1 when no column id matches.
            if(min < 0 || max < 0)
                return 0.0;
            if(plus.equals("+"))
            {
                double v = 0;
                for(int i = min; i <= max; i++)
                    v += budgetRow.getValueAt(i);
                return v;
            }
            return budgetRow.getValueAt(min);
        }
        else
        {
            return 0.0;
        }
    }

    public BudgetRow getCurrentRow()
    {
        if(index >= 0 && index < getRows().size())
            return getRows().get(index);
        return null;
    }

    public boolean next() throws JRException
    {
        index++;
        return index < getRows().size();
    }

    /**
     * Rewinds to -1, so the next call to next() starts at the first row.
     */
    public void moveFirst() throws JRException
    {
        index = -1;
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException
    {
        String[] keys = super.splitFieldName(field);

        // Headers do not depend on the current row, so they are answered before the row check and
        // still resolve when no row is current.
        if(keys[0].equalsIgnoreCase("ColHdr"))
            return getColumnHeader(keys[1], keys[2], keys[3]);

        BudgetRow budgetRow = getCurrentRow();
        // When there is no valid current row, every remaining field is left to the superclass.
        if(budgetRow == null)
            return super.getFieldValue(field);
        if(keys[0].equalsIgnoreCase("RowTitle"))
        {
            return budgetRow.getCategoryString();
        }
        else if(keys[0].equalsIgnoreCase("RowItemTitle"))
        {
            return budgetRow.getCategoryItemAndDesc();
        }
        else if(keys[0].equalsIgnoreCase("CellValue"))
        {
            double cv = getCellValue(budgetRow, keys[1], keys[2], keys[3]);
            // A zero cell value is returned as null, and a zero row total below is treated the
            // same way.
            return (cv == 0 ? null : (Double)cv);
        }
        else if(keys[0].equalsIgnoreCase("RowTotal"))
        {
            double tot = budgetRow.getTotal();
            return (tot == 0 ? null : tot);
        }
        return super.getFieldValue(field);
    }

    public CapitalProject getCapitalProject()
    {
        return capitalProject;
    }

    public List<BudgetRow> getRows()
    {
        return rows;
    }

    public ClassOutline getOpImpactClass()
    {
        return opImpactClass;
    }

    public ProjectDetailsReportParams getParams()
    {
        return params;
    }
}
