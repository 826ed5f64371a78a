/*
 * Builds a one-department spreadsheet that compares compensation and benefit charges between two
 * plan years. The constructor stores the split lists and labels, then runs setup, which sums split
 * amounts per pay category into sorted maps holding a current and a prior amount. setup then
 * writes a header row, a Compensation block and a Benefits block, each with value, variance and
 * percent columns and an optional total row, plus a grand total when both blocks have rows. Each
 * computed cell also gets a spreadsheet formula over the same cells, and the department text
 * becomes the page segment string.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;
import java.util.List;
import java.util.TreeMap;

public class ChargesSummaryPYReportModel extends SimpleSpreadsheetModel {

  /**
   * Supplies the localized text for every fixed label and heading written by setup.
   */
  private MessageTranslator translator;

  private String currencyString;
  /**
   * Prior-year splits; their amounts go into the second entry of each pair and appear in column 3.
   */
  private List<EmployeePosStepPayPeriodSplit> preYearDeptSplits;
  /**
   * Current-year splits; their amounts go into the first entry of each pair and appear in column
   * 2.
   */
  private List<EmployeePosStepPayPeriodSplit> deptSplits;
  private SalaryPlanElementItem dept;
  /**
   * The year and version strings are only used as the two-line column headings, current in column
   * 2 and prior in column 3.
   */
  private String year;
  private String pyear;
  private String version;
  private String pversion;
  /**
   * Gives the decimal places for money cells and the rounding of per-row amounts
   * (getReportFinancial) and for percent cells (getReportPercentages).
   */
  private SalaryPlanDecimals decimals;

  public ChargesSummaryPYReportModel(MessageTranslator translator, String currency, String year, String pyear, String version, String pversion,
                                     List<EmployeePosStepPayPeriodSplit> preYearDeptSplits, List<EmployeePosStepPayPeriodSplit> deptSplits,
                                     SalaryPlanElementItem dept, SalaryPlanDecimals decimals) {

    // Every field must be assigned before setup runs, because setup reads all of them; the whole
    // sheet is therefore built during construction, and neither list may be null.
    super();
    this.translator = translator;
    this.currencyString = currency;
    this.preYearDeptSplits = preYearDeptSplits;
    this.deptSplits = deptSplits;
    this.dept = dept;
    this.year = year;
    this.pyear = pyear;
    this.version = version;
    this.pversion = pversion;
    this.decimals = decimals;

    setup();
  }

  /**
   * Fills sheet 0 from the stored fields; runs once, from the constructor.
   */
  private void setup() {
    // TreeMap keys are ordered by the categories' compareTo, which sets the row order in each
    // block; splits whose categories compare equal are merged into one row.
    TreeMap<Benefit, Pair<Double, Double>> benefits = new TreeMap<Benefit, Pair<Double, Double>>();
    TreeMap<PositionStepComp, Pair<Double, Double>> comps = new TreeMap<PositionStepComp, Pair<Double, Double>>();

    // A split counts as a benefit only when its category type is 1 and it is a Benefit, and as
    // compensation only when the type is 0 and it is a PositionStepComp; splits with a zero amount
    // are skipped so no all-zero rows appear.
    for (EmployeePosStepPayPeriodSplit split : deptSplits) {
      if (split.getPayCategory().getType() == 1 && split.getPayCategory() instanceof Benefit &&
              split.getSplit().getBenefitAmt() != 0.0D) {
        Benefit benefit = (Benefit) split.getPayCategory();
        Pair<Double, Double> benefitAmts = benefits.get(benefit);
        if (benefitAmts != null) {
          // Adds to the current-year total already held; for example splits of 500 and 700 for one
          // benefit give a first entry of 1200.
          benefitAmts.setFirstEntry(new Double(
                  new Double(benefitAmts.getFirstEntry()).doubleValue() + split.getSplit().getBenefitAmt()));

        } else {
          // First split for this category: the prior-year side starts at 0 and is filled by the
          // second loop if the category exists there.
          benefits .put(benefit,
                        new Pair<Double, Double>(new Double(split.getSplit().getBenefitAmt()), new Double(0.0D)));
        }
      }
      if (split.getPayCategory().getType() == 0 && split.getPayCategory() instanceof PositionStepComp &&
              split.getSplit().getCompAmt() != 0.0D) {
        PositionStepComp comp = (PositionStepComp) split.getPayCategory();
        Pair<Double, Double> compAmts = comps.get(comp);
        if (compAmts != null) {
          compAmts .setFirstEntry(new Double(
                  new Double(compAmts.getFirstEntry()).doubleValue() + split.getSplit().getCompAmt()));

        } else {
          comps.put(comp, new Pair<Double, Double>(new Double(split.getSplit().getCompAmt()), new Double(0.0D)));
        }
      }
    }
    // Same filtering as the current-year loop, but amounts go into the second entry, so a category
    // found only in the prior year gets a row whose current value is 0.
    for (EmployeePosStepPayPeriodSplit split : preYearDeptSplits) {
      if (split.getPayCategory().getType() == 1 && split.getPayCategory() instanceof Benefit &&
              split.getSplit().getBenefitAmt() != 0.0D) {
        Benefit benefit = (Benefit) split.getPayCategory();
        Pair<Double, Double> benefitAmts = benefits.get(benefit);
        if (benefitAmts != null) {
          benefitAmts .setSecondEntry(new Double(new Double(benefitAmts.getSecondEntry()).
                  doubleValue() + split.getSplit().getBenefitAmt()));

        } else {
          benefits.put(benefit, new Pair<Double, Double>(new Double(0.0D), new Double(split .getSplit().
                  getBenefitAmt())));
        }
      }
      if (split.getPayCategory().getType() == 0 && split.getPayCategory() instanceof PositionStepComp &&
              split.getSplit().getCompAmt() != 0.0D) {
        PositionStepComp comp = (PositionStepComp) split.getPayCategory();
        Pair<Double, Double> compAmts = comps.get(comp);
        if (compAmts != null) {
          compAmts.setSecondEntry(
                  new Double(new Double(compAmts.getSecondEntry()).doubleValue() + split.getSplit().getCompAmt()));
        } else {
          comps .put(comp, new Pair<Double, Double>(new Double(0.0D), new Double(split.getSplit().getCompAmt())));
        }
      }
    }

    FontAndColor fc = new FontAndColor(HEADER1_FONT, Color.white, Color.blue);
    setCurrentFormat(fc, "", 0, false, false);
    addSheetHeaderForPrinting(0, translator.getLocalName("Department") + ": " + dept.toString(), fc);
    setCurrentFormatDefault();
    // Columns 0 and 1 are blanked first so that each NEXT_CELL_RIGHT step moves one column on,
    // putting the year headings in columns 2 and 3 and the variance headings in 4 and 5.
    setText(0, -1, 0, "");
    setText(0, -1, 1, "");
    setText(NEXT_CELL_RIGHT, version + "\n" + year);
    setText(NEXT_CELL_RIGHT, pversion + "\n" + pyear);
    setText(NEXT_CELL_RIGHT, translator.getLocalName("$ Variance"));
    setText(NEXT_CELL_RIGHT, translator.getLocalName("% Variance"));
    setText(NEXT_CELL_RIGHT, " ");
    fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
    setCurrentFormat(fc, "", 0, false, false);
    // The Compensation heading sits in row 0, column 1; the first compensation row is the one just
    // below it.
    setText(0, 0, 1, translator.getLocalName("Compensation"));
    double currentTotal = 0.0D;
    double priorTotal = 0.0D;
    // Remembered so the total row's SUM range can start at the first data row of the block.
    int firstDataRow = getLastLocation().getRow() + 1;
    // Row numbers in every formula are the model's row index plus this offset; changing it shifts
    // all formula references.
    int formulaOffset = 3;
    for (PositionStepComp comp : comps.keySet()) {
      fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
      setCurrentFormat(fc, "", 0, false, false);
      // NEXT_CELL_DOWN places the category label one row below the previous label in column 1, and
      // the following NEXT_CELL_RIGHT calls fill columns 2 to 5 of that row.
      setObject(NEXT_CELL_DOWN, comp);
      fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
      // Amounts are rounded before the variance and the running totals are formed, so totals are
      // sums of rounded values.
      double current = CommonUtilities.round((new Double(comps.get(comp).getFirstEntry())).doubleValue(),
                                             decimals.getReportFinancial());
      double prior = CommonUtilities.round((new Double(comps.get(comp).getSecondEntry())).doubleValue(),
                                           decimals.getReportFinancial());
      double variance = current - prior;
      double percent;
      // With no prior amount the percent is shown as 0 instead of dividing by zero; for example
      // current 1200 and prior 1000 give variance 200 and percent 20.0, while current 300 and
      // prior 0 give variance 300 and percent 0.
      if (prior == 0.0D) {
        percent = 0.0D;
      } else {
        percent = CommonUtilities.round(variance / prior * 100.0D, decimals.getReportPercentages());
      }
      setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false);
      setNumber(NEXT_CELL_RIGHT, current);
      setNumber(NEXT_CELL_RIGHT, prior);
      setNumber(NEXT_CELL_RIGHT, variance);
      String f =
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 2) + "-" +
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 3);
      // The variance cell gets a formula subtracting column 3 from column 2 on the same row,
      // alongside the number just stored.
      setFormula(0, getLastLocation().getRow(), 4, f);
      setCurrentFormat(fc, "%", decimals.getReportPercentages(), false, false);
      setNumber(NEXT_CELL_RIGHT, percent);
      // No ratio formula is written when prior is 0, so that cell keeps the plain value 0.
      if (prior != 0.0D) {
        f =
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 4) + "/" +
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 3);

        setFormula(0, getLastLocation().getRow(), 5, f);
      }
      // Moves the cursor back to column 1 so the next NEXT_CELL_DOWN lands under this row's label.
      setLastLocation(0, getLastLocation().getRow(), 1);
      currentTotal += current;
      priorTotal += prior;
    }
    // The total row is written only when the block has rows; otherwise the block is just its
    // heading.
    if (!comps.isEmpty()) {
      fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
      setCurrentFormat(fc, "", 0, false, false);
      setText(NEXT_CELL_DOWN, "  " + translator.getLocalName("--Total--"));
      setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
      // The SUM range runs from the first data row to the row just above the total row, the
      // current row minus one.
      String f = "SUM(" +
                 CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 2) +
                 ":" +
                 CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset - 1, 2) +
                 ")";
      // Each total cell gets the summed value and then the SUM formula for the same cell.
      setNumber(0, getLastLocation().getRow(), 2, currentTotal);
      setFormula(0, getLastLocation().getRow(), 2, f);
      f = "SUM(" +
          CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 3) +
          ":" +
          CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset - 1, 3) +
          ")";
      setNumber(0, getLastLocation().getRow(), 3, priorTotal);
      setFormula(0, getLastLocation().getRow(), 3, f);
      f = "SUM(" +
          CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 4) +
          ":" +
          CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset - 1, 4) +
          ")";
      setNumber(0, getLastLocation().getRow(), 4, currentTotal - priorTotal);
      setFormula(0, getLastLocation().getRow(), 4, f);
      setCurrentFormat(fc, "%", decimals.getReportPercentages(), true, true);
      // The total percent is computed from the unrounded sums and is not passed through round,
      // unlike the per-row percents.
      setNumber(0, getLastLocation().getRow(), 5, priorTotal == 0.0D ? 0.0D : (currentTotal - priorTotal) / priorTotal * 100.0D);
      if (priorTotal != 0.0D) {
        f =
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 4) + "/" +
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 3);

        setFormula(0, getLastLocation().getRow(), 5, f);
      }
    }
    // Refers to the compensation total row when there were compensation rows, otherwise to the
    // Compensation heading row; the grand total only uses it when the block is non-empty.
    int compsTotalRow = getLastLocation().getRow();
    // The compensation totals are kept here because the same running totals are reset and reused
    // for the benefits block.
    double compCurrentTotal = currentTotal;
    double compPriorTotal = priorTotal;
    currentTotal = 0.0D;
    priorTotal = 0.0D;
    fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
    setCurrentFormat(fc, "", 0, false, false);
    // Starting two rows below the last written row leaves one blank row between the blocks.
    setText(0, getLastLocation().getRow() + 2, 1, translator.getLocalName("Benefits"));
    // For the benefits block this is the row below the Benefits heading.
    firstDataRow = getLastLocation().getRow() + 1;
    // Same row layout, rounding, percent rule and formulas as the compensation loop.
    for (Benefit benefit : benefits.keySet()) {
      fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
      setCurrentFormat(fc, "", 0, false, false);
      setObject(NEXT_CELL_DOWN, benefit);
      fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
      double current = CommonUtilities.round((new Double(benefits.get(benefit).getFirstEntry())).doubleValue(),
                                             decimals.getReportFinancial());
      double prior = CommonUtilities.round((new Double(benefits.get(benefit).getSecondEntry())).doubleValue(),
                                           decimals.getReportFinancial());
      double variance = current - prior;
      double percent;
      if (prior == 0.0D) {
        percent = 0.0D;
      } else {
        percent = CommonUtilities.round(variance / prior * 100.0D, decimals.getReportPercentages());
      }
      setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false);
      setNumber(NEXT_CELL_RIGHT, current);
      setNumber(NEXT_CELL_RIGHT, prior);
      setNumber(NEXT_CELL_RIGHT, variance);
      String f =
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 2) + "-" +
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 3);
      setFormula(0, getLastLocation().getRow(), 4, f);
      setCurrentFormat(fc, "%", decimals.getReportPercentages(), false, false);
      setNumber(NEXT_CELL_RIGHT, percent);
      if (prior != 0.0D) {
        f =
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 4) + "/" +
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 3);

        setFormula(0, getLastLocation().getRow(), 5, f);
      }
      setLastLocation(0, getLastLocation().getRow(), 1);
      currentTotal += current;
      priorTotal += prior;
    }
    // Same total-row layout as the compensation total, with SUM ranges over the benefits rows
    // only.
    if (!benefits.isEmpty()) {
      fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
      setCurrentFormat(fc, "", 0, false, false);
      setText(NEXT_CELL_DOWN, "  " + translator.getLocalName("--Total--"));
      setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
      String f = "SUM(" +
                 CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 2) +
                 ":" +
                 CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset - 1, 2) +
                 ")";
      setNumber(0, getLastLocation().getRow(), 2, currentTotal);
      setFormula(0, getLastLocation().getRow(), 2, f);
      f = "SUM(" +
          CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 3) +
          ":" +
          CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset - 1, 3) +
          ")";
      setNumber(0, getLastLocation().getRow(), 3, priorTotal);
      setFormula(0, getLastLocation().getRow(), 3, f);
      f = "SUM(" +
          CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 4) +
          ":" +
          CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset - 1, 4) +
          ")";
      setNumber(0, getLastLocation().getRow(), 4, currentTotal - priorTotal);
      setFormula(0, getLastLocation().getRow(), 4, f);
      setCurrentFormat(fc, "%", decimals.getReportPercentages(), true, true);
      setNumber(0, getLastLocation().getRow(), 5, priorTotal == 0.0D ? 0.0D : (currentTotal - priorTotal) / priorTotal * 100.0D);
      if (priorTotal != 0.0D) {
        f =
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 4) + "/" +
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 3);

        setFormula(0, getLastLocation().getRow(), 5, f);
      }
    }
    int benefitsTotalRow = getLastLocation().getRow();
    // The grand total appears only when both blocks have rows, so both stored total-row indexes
    // point at real total rows.
    if (!benefits.isEmpty() && !comps.isEmpty()) {
      fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
      setCurrentFormat(fc, "", 0, false, false);
      // Moving down one row before the NEXT_CELL_DOWN step leaves a blank row above the grand
      // total.
      setLastLocation(0, getLastLocation().getRow() + 1, 1);
      setText(NEXT_CELL_DOWN,
              "  " + translator.getLocalName("--Total Compensation and Benefits--"));
      setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
      // Each grand total cell adds the two block total cells of the same column; for example
      // compensation 1200 and benefits 300 give 1500.
      String f =
        CommonUtilities.translateToExcelStyleReference(compsTotalRow + formulaOffset, 2) +
        "+" +
        CommonUtilities.translateToExcelStyleReference(benefitsTotalRow + formulaOffset, 2);
      setNumber(0, getLastLocation().getRow(), 2, currentTotal + compCurrentTotal);
      setFormula(0, getLastLocation().getRow(), 2, f);
      f =
        CommonUtilities.translateToExcelStyleReference(compsTotalRow + formulaOffset, 3) +
        "+" +
        CommonUtilities.translateToExcelStyleReference(benefitsTotalRow + formulaOffset, 3);
      setNumber(0, getLastLocation().getRow(), 3, priorTotal + compPriorTotal);
      setFormula(0, getLastLocation().getRow(), 3, f);
      f =
        CommonUtilities.translateToExcelStyleReference(compsTotalRow + formulaOffset, 4) +
        "+" +
        CommonUtilities.translateToExcelStyleReference(benefitsTotalRow + formulaOffset, 4);
      setNumber(0, getLastLocation().getRow(), 4, currentTotal + compCurrentTotal - priorTotal - compPriorTotal);

      setFormula(0, getLastLocation().getRow(), 4, f);
      setCurrentFormat(fc, "%", decimals.getReportPercentages(), true, true);
      // The percent uses the combined prior totals; a combined prior of 0 yields 0 and no ratio
      // formula.
      setNumber(0, getLastLocation().getRow(), 5, priorTotal + compPriorTotal == 0.0D ? 0.0D :
                                                  (currentTotal + compCurrentTotal - priorTotal - compPriorTotal) /
                                                  (priorTotal + compPriorTotal) * 100.0D);
      if (priorTotal + compPriorTotal != 0.0D) {
        f =
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 4) + "/" +
        CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, 3);

        setFormula(0, getLastLocation().getRow(), 5, f);
      }
    }
    setColumnWidth(0, 0, 110);
    // Column 1 holds the category labels and totals text, so it gets the wider width.
    setColumnWidth(0, 1, 240);
    setFixedColumns(0, 2);

    setPageMultiSegmentStrings();

    setHeaderHeight(0, 40);

  }

  /**
   * Sets a single page segment holding the department text; setup calls it while building the
   * sheet, and it needs dept to be set.
   */
  public void setPageMultiSegmentStrings() {

    String[] pageMultiSegmentStrings = new String[1];
    pageMultiSegmentStrings[0] = dept.toString();

    super.setPageMultiSegmentStrings(pageMultiSegmentStrings);
  }
}
