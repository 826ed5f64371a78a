/*
 * Builds a capital project's budget figures by category and year, then serves one report row per
 * category to a JasperReports sub-report. The constructor reads the project's cell data once. It
 * adds each numeric cell into two tables: one keyed by category (an account or a job category) and
 * one keyed by summary column group, both split by year. It then builds a compact index of the
 * years that have any non-zero category amount. getFieldValue reads both tables by field name for
 * the current row, which next and moveFirst set. Header, summary and total fields give the same
 * value on every row.
 */
package com.zalvorio.AddIns.Whitby.PlanRequestReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Datasource for the budget section of the Request Details report.
*/

public class WhitbyRequestDetailsBudgetDatasource extends FreeFormReportDatasource {
  
  // *************************************************************************************************************************************************
  //                                               Members
  // *************************************************************************************************************************************************
  
  private ProjectDetailsReportParams params;
  /**
   * The capital project
   */
  private CapitalProject capitalProject;
  /**
   * Category to year to amount, summed over all cell keys that share a category; the row count and
   * row order of the report come from its keys.
   */
  private TreeMap<ElementItem, TreeMap<Year,Double>> categoryAmounts = new TreeMap<ElementItem, TreeMap<Year,Double>>();
  /**
   * Summary group name (Growth, Service, Capital or NRecurring) to year to amount; it gets the
   * same additions as categoryAmounts, so for any year the four groups add up to the category
   * total.
   */
  private TreeMap<String, TreeMap<Year,Double>> summaryAmounts = new TreeMap<String, TreeMap<Year,Double>>();
  /**
   * Maps report year index 0, 1, … to the actual years that carry data, skipping years with none.
   */
  private Map<Integer, Year> yearMapping = new TreeMap<Integer, Year>();
  /**
   * Starts before the first row; getFieldValue returns null until next moves it to 0 or more.
   * moveFirst puts it back before the first row.
   */
  private int index = -1;
  /**
   * Sum of the non-zero amounts found in physical column 4 across all cell keys.
   */
  private double fte = 0.0;
  /**
   * True when the project's PR-Request Type item is "01"; the outer report uses it to choose its
   * titles and the FTE text.
   */
  private boolean positionType = false;

  // *************************************************************************************************************************************************
  //                                               Lifecycle
  // *************************************************************************************************************************************************


  /**
    * Constructor.
    * @param params The project details report parameters
    * @param capitalProject The capital project
  */
  public WhitbyRequestDetailsBudgetDatasource(Application application, Locale locale, ProjectDetailsReportParams params,
                                                                                       CapitalProject capitalProject) {
    // createRows must run before createYearMapping, because the year mapping looks for non-zero
    // data in categoryAmounts.
    super(application, locale);
    this.params = params;
    this.capitalProject = capitalProject;
    try {
      createRows();
      yearMapping = createYearMapping(params.getYear());
    }
    catch (Exception e) {
      // If createRows throws, createYearMapping is skipped and yearMapping stays empty, so headers
      // are blank and per-year lookups give 0.
      getApplication().log(e);
    }
  }

  public boolean isData() {
    // True when at least one category received an amount.
    return categoryAmounts.size() > 0;
  }

  public ProjectDetailsReportParams getParams() {
    return params;
  }

  public CapitalProject getCapitalProject() {
    return capitalProject;
  }
  
  private void createRows() {
    categoryAmounts.clear();
    summaryAmounts.clear();
    // Without a PR-Request View relationship, categories come from the Account segment; any other
    // view item switches them to Job Category.
    String type = "GL";
    for (ElementItem ei : getCapitalProject().getElementItemRelationships()) {
      if (ei.getElement().getElementId().equals("PR-Request View"))
        type = ei.getElementItem();
      if (ei.getElement().getElementId().equals("PR-Request Type")) {
        // If several relationships match, the last one sets the flag.
        positionType = ei.getElementItem().equals("01");
      }
    }
    
    CellData cellData = getCapitalProject().getCapitalProjectInfo().getProjectCellData();
    if (cellData != null && cellData.getCellKeysList() != null) {
      for (CellKey cellKey : cellData.getCellKeysList()) {
        ElementItem category = null;
        if (type.equals("GL"))
          category = cellKey.getKeySegmentItem(new Element("Account"));
        else
          category = cellKey.getKeySegmentItem(new Element("Job Category"));
        
        // Skip keys without a category assigned.
        if (category == null) continue;

        // Get all of the amount in one map - we may have a multi year cell.
        TreeMap<Integer,Double> cellAmounts = new TreeMap<Integer,Double>();
        // Only numeric cells count; each is keyed by its physical column, and a later cell in the
        // same column replaces an earlier one.
        for (Cell cell : cellKey.getCellItemBalance().getCells()) {
          if (cell.getCellType() != Cell.CELL_TYPE_NUMBER)
            continue;
          cellAmounts.put(cell.getPhysicalColNo(), cell.getAmount());
        }
        // Adds the three later non-recurring columns as zeros, so their prior-year reversal is
        // still applied when the key has no cell there.
        for (int colNo : new int[] {13,17,21}) {
          if (!cellAmounts.containsKey(colNo))
            cellAmounts.put(colNo, 0.0d);
        }

        for (Integer integer : cellAmounts.keySet()) {
          int physicalColNo = integer.intValue();
          double cellAmount = cellAmounts.get(physicalColNo).doubleValue();
          double reversal = getNonRecurringReversal(physicalColNo,cellKey);
          // A column is skipped only when both its amount and its reversal are zero. Column 4 adds
          // to fte here and is then dropped, because getYear gives null for it.
          if (cellAmount != 0.0 || reversal != 0.0) {
            if (physicalColNo == 4)
              fte += cellAmount;
          }
          else continue;
          
          // The year comes from the column block. For example, column 15 falls in 14–17, so it is
          // current year + 2.
          Year year = getYear(physicalColNo, params.getYear());
          if (year == null) {
            // year is outside of range we show on this report;
            continue;
          }
          String summary = getSummary(physicalColNo);
          if (summary == null) {
            // this is not a column we call out in summaries
            continue;
          }

          // Creates the category's year map the first time the category gets an amount.
          TreeMap<Year, Double> yearamounts = categoryAmounts.get(category);
          if (yearamounts == null) {
            yearamounts = new TreeMap<Year, Double>();
            categoryAmounts.put(category, yearamounts);
          }
          Double currentYearAmount = yearamounts.get(year);
          if (currentYearAmount == null)
            currentYearAmount = new Double(0.0);
          double cya = currentYearAmount.doubleValue();
          cya += cellAmount;
          // Example: column 13 holds 0 and column 8 holds 500. The reversal is -500, so current
          // year + 1 gets -500 for this category.
          cya += reversal; // include reversal for non-recurring
          
            yearamounts.put(year, cya);
            
            // Reuses yearamounts for the summary group's map and adds the same cell amount and
            // reversal again.
            yearamounts = summaryAmounts.get(summary);
            if (yearamounts == null) {
              yearamounts = new TreeMap<Year, Double>();
              summaryAmounts.put(summary, yearamounts);
            }
            currentYearAmount = yearamounts.get(year);
            if (currentYearAmount == null)
              currentYearAmount = new Double(0.0);
            cya = currentYearAmount.doubleValue();
            cya += cellAmount;
            
          cya += reversal; // include reversal for non-recurring
            yearamounts.put(year, cya);
        }
      }
    }
  }
  
  
  /** Method to get the non recurring reversal amount for the prior year 
  */
  private double getNonRecurringReversal(int physicalColNumber,CellKey cellKey) {
    // Each non-recurring column points to the one before it: 21 to 17, 17 to 13 and 13 to 8. Every
    // other column gets no reversal.
    int priorYearColNumber = -1;
    if(physicalColNumber == 21) {
      priorYearColNumber = 17;
    }
    if(physicalColNumber == 17) {
      priorYearColNumber = 13;
    }
    if(physicalColNumber == 13) {
      priorYearColNumber = 8;
    }
    if(priorYearColNumber == -1)
      return 0.0;
    
    // Uses the first cell in the prior column whatever its cell type, and negates it so the prior
    // year's non-recurring amount is taken back out.
    for (Cell cell : cellKey.getCellItemBalance().getCells()) {
      if (cell.getPhysicalColNo() == priorYearColNumber) {
        return 0-cell.getAmount();
      }
    }
    return 0.0;
  }

  private Map<Integer, Year> createYearMapping(Year currentYear) {
    Map<Integer, Year> list = new TreeMap<Integer, Year>();
    int i = 0;
    // Offsets 0 to 3 match the four column blocks in getYear. For example, if only years +1 and +3
    // have data, index 0 maps to +1 and index 1 maps to +3.
    for (int y =0; y <= 3; y++) {
      if (isDataForYear(currentYear.getOffsetYear(y))) {
        list.put(i, currentYear.getOffsetYear(y));
        i++;
      }
    }
    return list;
  }
  
  private boolean isDataForYear(Year year) {
    for (TreeMap<Year,Double> map : categoryAmounts.values()) {
      if (map.containsKey(year) && map.get(year).doubleValue() != 0.0)
        return true;
    }
    return false;
  }
  
  /**
   * Gives 0 for an index with no year, a group with no map, or a year with no amount.
   */
  private double getSummaryAmountByYear(String summary, int yrIndex) {
    Year year = yearMapping.get(yrIndex);
    if (year == null)
      return 0.0;
    TreeMap<Year,Double> map = summaryAmounts.get(summary);
    if (map == null)
      return 0.0;
    Double v = map.get(year);
    return v == null? 0.0 : v.doubleValue();
  }

  /**
   * Adds the group's amounts over every year it holds, including years that have no header index.
   */
  private double getSummaryAmountTotal(String summary) {
    double v = 0.0d;
    TreeMap<Year,Double> map = summaryAmounts.get(summary);
    if (map == null)
      return 0.0;
    for (Double d : map.values())
      v += d;
    return v;
  }

  private double getCategoryAmountByYear(ElementItem category, int yrIndex) {
    Year year = yearMapping.get(yrIndex);
    if (year == null)
      return 0.0;
    TreeMap<Year,Double> map = categoryAmounts.get(category);
    if (map == null)
      return 0.0;
    Double v = map.get(year);
    return v == null? 0.0 : v.doubleValue();
  }
  
  private double getCategoryAmountTotal(ElementItem category) {
    double v = 0.0d;
    TreeMap<Year,Double> map = categoryAmounts.get(category);
    if (map == null)
      return v;
    for (Double d : map.values())
      v += d;
    return v;
  }

  /**
   * Adds the amount for one indexed year across all categories.
   */
  private double getTotalAmountByYear(int yrIndex) {
    Year year = yearMapping.get(yrIndex);
    if (year == null)
      return 0.0;
    double total = 0.0d;
    for (TreeMap<Year,Double> map : categoryAmounts.values()) {
      Double v = map.get(year);
      total += v == null? 0.0 : v.doubleValue();
    }
    return total;
  }

  /**
   * The grand total of every category over every year.
   */
  private double getTotalAmount() {
    double total = 0.0d;
    for (TreeMap<Year,Double> map : categoryAmounts.values()) {
      for (Double d : map.values())
        total += d;
    }
    return total;
  }

  /**
   * The header is the year followed by the translated word "Impact"; an index that maps to no year
   * gives an empty string.
   */
  public String getColumnHeader(int index) {
    if (yearMapping.containsKey(index))
      return yearMapping.get(index).getYear() + " " + getTranslator().getLocalName("Impact");
    return "";
  }
  
  private Year getYear(int physicalColNo, Year currentYear) {
    // Four blocks of four physical columns: 5–8 is the current year, then 10–13, 14–17 and 18–21
    // are +1, +2 and +3. Column 9 and anything outside the blocks give null.
    if (physicalColNo >= 5 && physicalColNo <=8)
      return currentYear;
    else if (physicalColNo >= 10 && physicalColNo <= 13)
      return currentYear.getOffsetYear(1);
    else if (physicalColNo >= 14 && physicalColNo <= 17)
      return currentYear.getOffsetYear(2);
    else if (physicalColNo >= 18 && physicalColNo <= 21)
      return currentYear.getOffsetYear(3);
    else
      return null;
  }
  
  private String getSummary(int physicalColNo) {
    // Within each block, the first column is Growth, the second Service, the third Capital and the
    // fourth NRecurring.
    List<Integer> list = Arrays.asList(5,10,14,18);
    if (list.contains(physicalColNo))
      return "Growth";
    list = Arrays.asList(6,11,15,19);
    if (list.contains(physicalColNo))
      return "Service";
    list = Arrays.asList(7,12,16,20);
    if (list.contains(physicalColNo))
      return "Capital";
    list = Arrays.asList(8,13,17,21);
    if (list.contains(physicalColNo))
      return "NRecurring";
    return null;
  }

  // *************************************************************************************************************************************************
  //                                               Interface implementation
  // *************************************************************************************************************************************************

  /**
   * Move to the first record.
   * @throws JRException If exception
  */
  public void moveFirst() throws JRException {
    // Puts the cursor back before the first row, so the next call to next lands on row 0.
    index = -1;
  }

  /**
   * Move to the next record.
   * @return true if data available, false if not.
   * @throws JRException If exception
  */
  public boolean next() throws JRException {
    index++;
    // There is one row per category, so a project with no categories gives no rows.
    return index < categoryAmounts.keySet().size();
  }

  /** 
   * Get requested break item.
   * @param field Field information
   * @return requested item break item
   * @throws JRException If report exception found
  */
  @Override
  public Object getFieldValue(JRField field) throws JRException {
    if (index < 0 || index >= categoryAmounts.size()) {
      return null;
    }
    // Takes the category for the current row by its position in the TreeMap's key order. The list
    // of keys is rebuilt on every call.
    ElementItem category = new ArrayList<ElementItem>(categoryAmounts.keySet()).get(index);
    
    // keys[0] names the value; keys[1] holds a year index or "Total" for the fields that need one.
    String[] keys = splitFieldName(field);
    if (keys[0].equalsIgnoreCase("Hdr") && CommonUtilities.isAllNumerics(keys[1])) {
      int yrIndex = Integer.parseInt(keys[1]);
      return getColumnHeader(yrIndex);
    }
    else if (keys[0].equalsIgnoreCase("CatDesc")) {
      return category.getElementItemDescription();
    }
    else if (keys[0].equalsIgnoreCase("CatItem")) {
      return category.getMaskedElementItem();
    }
    else if (keys[0].equalsIgnoreCase("CatItemDesc")) {
      return category.getMaskedElementItem() + " " + category.getDescription();
    }
    else if (keys[0].equalsIgnoreCase("BudCellValue") && CommonUtilities.isAllNumerics(keys[1])) {
      int yrIndex = Integer.parseInt(keys[1]);
      double d = getCategoryAmountByYear(category, yrIndex);
      // A zero gives null, so the report cell is left blank.
      return d == 0.0? null : d;
    }
    else if (keys[0].equalsIgnoreCase("BudCellTotal")) {
      double d = getCategoryAmountTotal(category);
      return d == 0.0? null : d;
    }
    else if ((keys[0].equals("Growth") || keys[0].equals("Service") || keys[0].equals("Capital") || keys[0].equals("NRecurring")) && CommonUtilities.isAllNumerics(keys[1])) {
      int yrIndex = Integer.parseInt(keys[1]);
      double d = getSummaryAmountByYear(keys[0], yrIndex);
      return d == 0.0? null : d;
    }
    else if ((keys[0].equals("Growth") || keys[0].equals("Service") || keys[0].equals("Capital") || keys[0].equals("NRecurring")) && keys[1].equalsIgnoreCase("Total")) {
      double d = getSummaryAmountTotal(keys[0]);
      return d == 0.0? null : d;
    }
    else if (keys[0].equalsIgnoreCase("BudTotal") && CommonUtilities.isAllNumerics(keys[1])) {
      int yrIndex = Integer.parseInt(keys[1]);
      double d = getTotalAmountByYear(yrIndex);
      return d == 0.0? null : d;
    }
    else if (keys[0].equalsIgnoreCase("BudTotalAll")) {
      // Unlike the other amount fields, this returns 0 rather than null when the total is zero.
      return getTotalAmount();
    }
    else {
      // Field names not handled here go to the base datasource.
      return super.getFieldValue(field);
    }
  }

  /**
   * @return the fte
   */
  public double getFte() {
    // Includes column 4 amounts from every cell key, even those without a category, because the
    // category check comes later.
    return fte;
  }

  /**
   * @return the positionType
   */
  public boolean isPositionType() {
    return positionType;
  }

}
