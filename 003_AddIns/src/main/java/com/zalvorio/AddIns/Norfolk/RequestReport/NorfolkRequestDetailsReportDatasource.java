/*
 * Feeds a Jasper request details report one capital project at a time and computes that project's
 * budget figures. next() advances the inherited index and calls getBudgetDetails, which runs an
 * anonymous RequestDetailsBudgetDatasource. That datasource's createDetailRows sums each cell
 * key's numeric amounts into BudgetRows by summary, chart group and category. getFieldValue reads
 * the resulting rows to answer title, amount and total fields, builds one of two split description
 * images for DescImage fields, and hands any other field to the superclass. rows describes the
 * project at the current index only after next() has returned true; moveFirst puts the cursor back
 * before the first project.
 */
package com.zalvorio.AddIns.Norfolk.RequestReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsBudgetDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasource;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class NorfolkRequestDetailsReportDatasource extends RequestDetailsReportDatasource
{
  /**
   * Group rows for the project at the current index; replaced on each successful next() and read
   * by the amount and total branches of getFieldValue.
   */
  private List<BudgetRow> rows;

  public NorfolkRequestDetailsReportDatasource(Application application, Locale locale, FreeFormReport report)
  {
    super(application, locale, report);
  }

  /**
   * Creates budget details for the current active project.  The method will
   * iterate all capital request detailed cell items cells and create budget
   * rows for these items in order to display the capital request budget details
   * into a report.
   *
   */
  private void getBudgetDetails()
  {
    // Rebuilt for each project, because next() calls this after moving the index.
    RequestDetailsBudgetDatasource ds = new RequestDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), 2, 1, true)
    {
      protected void createDetailRows()
      {
        // Cleared first so that a repeated build starts from an empty list instead of adding to
        // earlier rows.
        getDetailedRows().clear();
        CellData cellData = getCapitalProject().getCapitalProjectInfo().getProjectCellData();

        List<ChartElement> groups = new ArrayList<ChartElement>();
        groups.addAll(getParams().getModelDataSet().getChart().getExpenditures());
        // Expenditure groups are listed before finance groups, and the first matching group wins,
        // so a category inside both kinds of range is treated as expenditure.
        groups.addAll(getParams().getModelDataSet().getChart().getFinances());
        // With no cell data or no cell keys the detail rows stay empty.
        if(cellData != null && cellData.getCellKeysList() != null)
        {
          for(CellKey cellKey : cellData.getCellKeysList())
          {
            Element categoryElement = getParams().getModelDataSet().getCategoryElement();
            ElementItem category = cellKey.getSegmentItem(categoryElement);
            // Cell keys without a category segment are skipped and add to no row.
            if(category == null)
              continue;
            category.setElement(categoryElement);

            ChartElement rowGroupElement = null;
            for(ChartElement group : groups)
            {
              List<Range> groupRanges = group.getElementRanges();
              if(RangeUtilities.isElementItemInRange(category, groupRanges))
              {
                rowGroupElement = group;
                break;
              }
            }
            // A category outside every group's ranges goes into a new group with sequence number
            // 999 and description Unknown.
            if(rowGroupElement == null)
            {
              //category outside all chart groups
              rowGroupElement = new ChartElement(categoryElement, 999);
              rowGroupElement.setDescription("Unknown");
            }
            // Non-expenditure amounts are stored negated: a finance cell of 500 adds -500 to its
            // row, while an expenditure cell of 500 adds 500.
            double rev = -1;
            if(rowGroupElement.isExpenditure())
              rev = 1;
            // The summary is (0, EXP) for expenditure groups and (1, FND) otherwise; the totals in
            // getFieldValue filter rows on this first entry.
            Pair<Integer, String> summary = new Pair<Integer, String>(rowGroupElement.isExpenditure() ? 0 : 1, rowGroupElement.isExpenditure() ? "EXP" : "FND");
            Pair<Integer, String> group = new Pair<Integer, String>(rowGroupElement.getSeqNo(), rowGroupElement.getDescription());
            BudgetRow budgetRow = new BudgetRow(summary, group, category, 3);
            // Cell keys that produce an equal BudgetRow accumulate into the row already in the
            // list instead of adding a second one.
            int i = getDetailedRows().indexOf(budgetRow);
            if(i >= 0)
              budgetRow = getDetailedRows().get(i);
            else
              getDetailedRows().add(budgetRow);
            for(Cell cell : cellKey.getCellItemBalance().getCells())
            {
            	// gi selects the value slot: columns up to 5 go to slot 0 and columns above 5 to
            	// slot 1. FTES category cells go to slot 2 for columns up to 5 only. For example,
            	// a normal category at column 7 adds to slot 1, while FTES at column 7 is dropped.
            	int gi=0;
              // Text and other non-number cells never reach a value slot.
              if(cell.getCellType() != Cell.CELL_TYPE_NUMBER)
                continue;
              if(cell.getPhysicalColNo() > 5)
              	gi = 1;
              if(category.getElementItem().equalsIgnoreCase("FTES"))
            	 gi = 2;
              if(gi == 2 && cell.getPhysicalColNo() > 5)
            	continue;
              double value = cell.getAmount() * rev;
              budgetRow.setIncrementValueAt(gi, value);
            }
          }
          // remove zero rows
          for (BudgetRow remove : new ArrayList<BudgetRow>(getDetailedRows()))
          {
            // The loop walks a copy of the list, so removing entries from getDetailedRows does not
            // disturb the iteration.
            if (remove.isZeroRow())
              getDetailedRows().remove(remove);
          }
          // Sorting happens only after zero rows are removed, so the order covers just the
          // remaining rows.
          Collections.sort(getDetailedRows());
        }
      }
    };
    // rows takes the group rows of this per-project datasource and replaces those of the previous
    // project.
    rows = ds.getGroupRows();
  }

  /**
   * Moves datasource iterator to next project.
   *
   * @return boolean
   * @throws JRException
   */
  public boolean next() throws JRException
  {
    // After moveFirst the index is -1, so the first next() moves to project 0. Budget rows are
    // rebuilt only when the new index is in range; on false, rows still holds the last project's
    // rows.
    index++;
    if(index < getParams().getProjects().size())
    {
      getBudgetDetails();
      return true;
    }
    return false;
  }

  /**
   * Moves data source index to the first project.
   *
   * @throws JRException
   */
  public void moveFirst() throws JRException
  {
    // -1 puts the cursor before the first project so that the next next() lands on index 0.
    index = -1;
  }

  /**
   * Gets current field value.
   *
   * @param field JRField
   * @return Object
   * @throws JRException
   */
  public Object getFieldValue(JRField field) throws JRException
  {
    // don't try to resolve field value if current project is null
    CapitalProject project = getCurrentProject();
    if(project == null) return null;

    // split the field name
    String[] keys = splitFieldName(field);

    // check if asking for description image
    if(keys[0].equalsIgnoreCase("DescImage"))
    {
      String templateId = project.getCapitalProjectInfo().getDescriptionTemplate();
      DescriptionTemplate template = getParams().getModelDataSet().getDescriptionTemplates().getTemplate(templateId);

      // no template is associated with the project
      if(template == null)
        template = getParams().getModelDataSet().getDescriptionTemplates().getDefaultTemplate();
      Year year = project.getCapitalProjectInfo().getProjectDescriptionInfo().getFirstDescription(getParams().getYear());
      List<TemplateCell> userCells = project.getCapitalProjectInfo().getDescriptionUserCells(year);
      List<Integer> mrn = new ArrayList<Integer>();
      // keys[1] must exist here. A value of 0 gives template rows 0 and 1 drawn at 730x56; a value
      // of 1 gives rows 2 and 3 at 364x314. Any other value passes null rows and sets no designer
      // size.
      if(keys[1].equals("0"))
      {
        mrn.add(0);
        mrn.add(1);
      }
      if(keys[1].equals("1"))
      {
        mrn.add(2);
        mrn.add(3);
      }

      DescriptionImageGenerator g = new DescriptionImageGenerator(template.getTemplateDefinition(), userCells, mrn.size() > 0 ? mrn : null);
      if(keys[1].equals("0"))
        g.setDesignerDimensions(new Dimension(730, 56));
      if(keys[1].equals("1"))
        g.setDesignerDimensions(new Dimension(364, 314));
      return g;
    }

    // get the current row number
    int rowNo = extractRowNo(keys[1]);

    // group chart elements
    List<ChartElement> ces = new ArrayList<ChartElement>(getParams().getModelDataSet().getChart().getExpenditures());
    // The same expenditure-then-finance order as in createDetailRows; title lookups return the
    // first group whose sequence number matches.
    ces.addAll(getParams().getModelDataSet().getChart().getFinances());

    // EXPTITLE or FNDTITLE
    if(keys[0].equalsIgnoreCase("EXPTITLE") || keys[0].equalsIgnoreCase("FNDTITLE"))
    {
      // EXPTITLE and FNDTITLE behave the same. A non-numeric suffix becomes -1, matches no group,
      // and yields a single space.
      for(ChartElement ce : ces)
      {
        if(ce.getSeqNo() == rowNo)
          return ce.getDescription();
      }
      return " ";
    }
      
    // EXPAMT or FNDAMT
    if(keys[0].equalsIgnoreCase("EXPAMT") || keys[0].equalsIgnoreCase("FNDAMT"))
    {
      // Returns slot 0 of the first row in the matching group only; later categories of the same
      // group are not added. An amount that rounds to 0, such as 0.3, is returned as null.
      for(BudgetRow row : rows)
      {
        if(row.getGroup().getFirstEntry().equals(rowNo))
        {
          double amt = row.getValueAt(0);
          if(CommonUtilities.round(amt, 0) == 0) return null;
          return amt;
        }
      }
      return null;
    }

    // EXPTOT
    if(keys[0].equalsIgnoreCase("EXPTOT"))
    {
      double t = 0;
      for(BudgetRow row : rows)
      {
        // Sums slot 0 over expenditure rows only.
        if(row.getSummary().getFirstEntry().intValue() != 0) continue;
        t += row.getValueAt(0);
      }
      return t;
    }

    // FNDTOT
    if(keys[0].equalsIgnoreCase("FNDTOT"))
    {
      double t = 0;
      for(BudgetRow row : rows)
      {
        // Finance rows hold negated amounts, so finance cells totalling 500 give an FNDTOT of
        // -500.
        if(row.getSummary().getFirstEntry().intValue() != 1) continue;
        t += row.getValueAt(0);
      }
      return t;
    }

    // NETTOT
    if(keys[0].equalsIgnoreCase("NETTOT"))
    {
      double t = 0;
      for(BudgetRow row : rows)
      {
        // Subtracting the negated finance values adds their size: expenditure 1000 and finance
        // cells of 400 (stored as -400) give 1000 - (-400) = 1400.
        if(row.getSummary().getFirstEntry().intValue() == 0)
          t += row.getValueAt(0);
        if(row.getSummary().getFirstEntry().intValue() == 1)
          t -= row.getValueAt(0);
      }
      return t;
    }

    // ADJ
    if(keys[0].equalsIgnoreCase("ADJ"))
    {
      double t = 0;
      for(BudgetRow row : rows)
      {
        // The same signed rule as NETTOT, applied to slot 1, which holds columns above 5.
        if(row.getSummary().getFirstEntry().intValue() == 0)
          t += row.getValueAt(1);
        if(row.getSummary().getFirstEntry().intValue() == 1)
          t -= row.getValueAt(1);
      }
      return t;
    }

    // NETLEVY
    if(keys[0].equalsIgnoreCase("NETLEVY"))
    {
      double t = 0;
      for(BudgetRow row : rows)
      {
        // Combines slots 0 and 1 under the same signed rule, so NETLEVY equals NETTOT plus ADJ.
        if(row.getSummary().getFirstEntry().intValue() == 0)
          t += row.getValueAt(0) + row.getValueAt(1);
        if(row.getSummary().getFirstEntry().intValue() == 1)
          t -= row.getValueAt(0) + row.getValueAt(1);
      }
      return t;
    }

    // FTE
    if(keys[0].equalsIgnoreCase("FTE"))
    {
      double t = 0;
      for(BudgetRow row : rows)
      {
        // Slot 2 is filled only by FTES category cells in columns up to 5, so other categories add
        // 0 here.
        if(row.getSummary().getFirstEntry().intValue() == 0)
          t += row.getValueAt(2);
        if(row.getSummary().getFirstEntry().intValue() == 1)
          t -= row.getValueAt(2);
      }
      return t;
    }
    // Any unmatched field name goes to the superclass.
    return super.getFieldValue(field);
  }

  /**
   * Parses the row number from the given id. Returns -1 if the id is empty or not a number.
   *
   * @return int
   */
private int extractRowNo(String id)
  {
    // Only the empty check trims; parseInt itself rejects padding, so " 3" falls into the catch
    // and yields -1.
    if(id == null || id.trim().equals("")) return -1;
    try
    {
      return Integer.parseInt(id);
    }
    catch(NumberFormatException e)
    {
      return -1;
    }
  }
}
