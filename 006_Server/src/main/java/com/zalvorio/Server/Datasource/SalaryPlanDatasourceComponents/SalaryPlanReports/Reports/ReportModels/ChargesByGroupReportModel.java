/*
 * Builds a spreadsheet that lists a department's pay charges by group, one row per
 * employee-position, with current- and prior-year compensation, variance, benefits and totals. The
 * constructor stores its inputs and calls setup, which writes the headers and the row layout, then
 * fills numbers from the split lists, then writes subtotals. Grouping and sorting of rows come
 * from getGroupedEmployeePositions, and findLastStep fills the step column. The totalGroups list
 * links those passes: the layout pass records each group's total row and sections, and the summing
 * pass reads them back. Most numeric cells get both a computed value and an Excel formula.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosition;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class ChargesByGroupReportModel extends SimpleSpreadsheetModel {

   protected MessageTranslator translator;
   protected String  currency;
   /**
    * Prior-year splits; they supply only column 7 and the variance, and they also decide which
    * rows exist.
    */
   protected List<EmployeePosStepPayPeriodSplit> preYearDeptSplits;
   protected List<EmployeePosStepPayPeriodSplit> deptSplits;
   protected SalaryPlanElementItem dept;
   /**
    * Filled during setup, one entry per group in display order; the totals pass relies on it.
    */
   protected List<TotalGroup> totalGroups = new ArrayList<TotalGroup>();
   protected SalaryPlanDecimals decimals;
   protected SalaryPlanVersion version;
   protected SalaryPlanVersion preVersion;
   protected SalaryPlanYear year;
   protected SalaryPlanYear preYear;

   public ChargesByGroupReportModel(MessageTranslator translator,
                                     String  currency,
                                     List<EmployeePosStepPayPeriodSplit>  preYearDeptSplits,
                                     List<EmployeePosStepPayPeriodSplit>  deptSplits,
                                     SalaryPlanElementItem dept,
                                     SalaryPlanDecimals decimals,
                                     SalaryPlanVersion version,
                                     SalaryPlanVersion preVersion,
                                     SalaryPlanYear year,
                                     SalaryPlanYear preYear) {
      // setup runs from the constructor, so every field it reads must be assigned before the call
      // below.
      super();
      this.translator = translator;
      this.currency = currency;
      this.preYearDeptSplits = preYearDeptSplits;
      this.deptSplits = deptSplits;
      this.dept = dept;
      this.decimals = decimals;
      this.version = version;
      this.preVersion = preVersion;
      this.year = year;
      this.preYear = preYear;
      setup();
   }

   /**
    * Three passes over the sheet: layout of group blocks, then per-split numbers, then subtotal,
    * group and department formulas. The order matters because the later passes find rows by
    * searching column 0 for the EmployeePosition objects the layout wrote. Columns are 0 employee,
    * 1 position, 2 last step, 3 FTE, 4 hourly rate, 5 hours, 6 current comp, 7 prior comp, 8
    * variance, 9 benefits, 10 total.
    */
   protected void setup() {
      com.zalvorio.ClientServer.Data.General.FontAndColor fc;
      StringBuffer preHeader;

      fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER2_FONT, Color.white, new Color(200, 0, 0));
      this.addSheetHeaderForPrinting(0, translator.getLocalName("Department") + ": " + dept.toString(), fc);

      fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER2_FONT, Color.white, Color.blue);
      this.setCurrentFormat(fc, "", 0, false, false);
      this.setText(0, 0, 0, this.translator.getLocalName("Group"));

      this.setCurrentFormatDefault();

      this.setText(0, -1, 0, this.translator.getLocalName("Employee"));
      this.setText(0, -1, 1, this.translator.getLocalName("Position"));
      this.setText(0, -1, 2, this.translator.getLocalName("Last Step"));
      this.setText(0, -1, 3, this.translator.getLocalName("FTE\nAllocated"));
      this.setText(0, -1, 4, this.translator.getLocalName("Pay Rate\n(Per Hour)"));
      this.setText(0, -1, 5, this.translator.getLocalName("Hours"));
      this.setText(0, -1, 6, this.translator.getLocalName("Current Year\nComp."));

      // The default prior label is used when there is no prior year or the prior data is the same
      // version exactly one year earlier. Otherwise it names the prior year and version; for
      // example, year 2024 compared with 2022 shows the 2022 year and its version id.
      preHeader = new StringBuffer("Prior Year\nComp.");

      if (this.preYear != null) {

         if (!this.version.equals(this.preVersion) ||
             this.year.getYear().getOffsetYear(-1).getYearInt() != this.preYear.getYear().getYearInt()) {
            preHeader = new StringBuffer().append(this.preYear.getYear().getYear());
            preHeader.append("\n");
            preHeader.append(this.preVersion.getVersion().getVersionId());
            preHeader.append("\n");
            preHeader.append("Comp");
         }
      }

      this.setText(0, -1, 7, this.translator.getLocalName(preHeader.toString()));
      this.setText(0, -1, 8, this.translator.getLocalName("Variance"));
      this.setText(0, -1, 9, this.translator.getLocalName("Benefits"));
      this.setText(0, -1, 10, this.translator.getLocalName("Total"));

      // Resets the cursor to the "Group" cell so that each group description lands on the next row
      // down.
      this.setLastLocation(0, 0, 0);

      List<EmployeePosStepPayPeriodSplit> allDeptSplits;
      List<EmployeePosition> employeePositions;

      // Uses both years' splits so that an employee-position that only has prior-year charges
      // still gets a row for the prior-year loop to find.
      allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
      allDeptSplits.addAll(this.deptSplits);
      allDeptSplits.addAll(this.preYearDeptSplits);
      employeePositions = EmployeePosStepPayPeriodSplit.getUniqueEmployeePositions(allDeptSplits);
      List<GroupedEmployeePosition> groupedEmployeePositions;
      groupedEmployeePositions = this.getGroupedEmployeePositions(employeePositions);
      int start;
      GroupedEmployeePosition gep;
      EmployeePosition ep;
      PositionStep ps;

      TotalGroup totalGroup;
      String totalGroupString;

      for (GroupedEmployeePosition g:groupedEmployeePositions) {
         fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER2_FONT, Color.white, Color.blue);
         this.setCurrentFormat(fc, "", 0, false, false);
         this.setObject(NEXT_CELL_DOWN, g.group.getGroupDescription());
         gep = g;

         List<RowSection> sections;
         sections = new ArrayList<RowSection>();
         RowSection rowSection;

         // First row of the numeric-id block; each block becomes a RowSection whose subtotal goes
         // in the row after its end row.
         start = this.getLastLocation().getRow() + 1;

         fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         this.setCurrentFormat(fc, "", 0, false, false);

         for (EmployeePosition x:gep.numericEmployeePositions) {
            ep = x;
            this.setObject(NEXT_CELL_DOWN, ep);
            this.setObject(NEXT_CELL_RIGHT, ep.getPosition());
            ps = this.findLastStep(ep);
            if (ps != null) {
               this.setObject(NEXT_CELL_RIGHT, ps);
            }
            // Moves the cursor back to column 0 of this row, so the next NEXT_CELL_DOWN writes the
            // next employee under the previous one.
            this.setLastLocation(0, this.getLastLocation().getRow(), 0);
         }
         // A block with no employees gets no RowSection, so a group with only non-numeric ids has
         // one section.
         if (gep.numericEmployeePositions.size() > 0) {
            fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER3_FONT, Color.white, Color.black);
            this.setCurrentFormat(fc, "", 0, false, false);
            rowSection = new RowSection(start, this.getLastLocation().getRow());
            this.setObject(NEXT_CELL_DOWN, rowSection);
            this.setLastLocation(NEXT_CELL_DOWN);
            sections.add(rowSection);
         }

         start = this.getLastLocation().getRow() + 1;

         fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         this.setCurrentFormat(fc, "", 0, false, false);

         for (EmployeePosition x:gep.stringEmployeePositions) {
            ep = x;
            this.setObject(NEXT_CELL_DOWN, ep);
            this.setObject(NEXT_CELL_RIGHT, ep.getPosition());
            ps = this.findLastStep(ep);
            if (ps != null) {
               this.setObject(NEXT_CELL_RIGHT, ps);
            }
            this.setLastLocation(0, this.getLastLocation().getRow(), 0);
         }
         if (gep.stringEmployeePositions.size() > 0) {
            fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER3_FONT, Color.white, Color.black);
            this.setCurrentFormat(fc, "", 0, false, false);
            rowSection = new RowSection(start, this.getLastLocation().getRow());
            this.setObject(NEXT_CELL_DOWN, rowSection);
            this.setLastLocation(NEXT_CELL_DOWN);
            sections.add(rowSection);
         }

         fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER2_FONT, Color.white, Color.blue);
         this.setCurrentFormat(fc, "", 0, false, false);

         totalGroupString = this.translator.getLocalName("Total") +
            " " + gep.group.getGroupDescription() + " " +
            this.translator.getLocalName("Group") ;

         this.setObject(NEXT_CELL_DOWN, totalGroupString);

         // Records the row of this "Total … Group" label; the totals pass accumulates group sums
         // into it.
         totalGroup = new TotalGroup(this.getLastLocation().getRow(), g.group, sections);
         this.totalGroups.add(totalGroup);

         this.setLastLocation(NEXT_CELL_DOWN);
      }

      fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER2_FONT, Color.white, new Color(200, 0, 0));
      this.setCurrentFormat(fc, "", 0, false, false);
      this.setObject(NEXT_CELL_DOWN, this.translator.getLocalName("TOTAL DEPARTMENT"));
      int totalRow;

      // Department totals row; each group's total is added here later.
      totalRow = this.getLastLocation().getRow();

      // FTE and hours per employee-position, from current-year splits only.
      TreeMap<EmployeePosition, Pair<Double, Double>> afh = EmployeePosStepPayPeriodSplit.fteAndHrsByEmpPos(this.deptSplits);
      int col, row;

      // Excel references are offset by 3 rows from the model rows
      for (EmployeePosStepPayPeriodSplit split : this.deptSplits) {
         // Zero-amount splits are skipped so they neither create numbers nor overwrite FTE, hours
         // or rate cells.
         if ((split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt()) == 0) {
            continue;
         }
         col = 6;
         // Splits whose pay category type is 1 accumulate in column 9, which the header labels
         // Benefits; all others go to column 6, current compensation.
         if (split.getPayCategory().getType() == 1) {
            col = 9;
         }
         ep = new EmployeePosition(split.getEmployeePosStep().getEmployee(), split.getEmployeePosStep().getPositionStep().getPosition());
         // A negative row means the employee-position was not placed in column 0, so the split is
         // ignored.
         row = this.findObjectInCol(ep, 0, 0).getRow();
         if (row < 0) {
            continue;
         }
         fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         this.setCurrentFormat(fc, this.currency, this.decimals.getReportFinancial(), false, false);
         // Uses add rather than set because one employee-position usually has several splits, one
         // per pay period, and their rounded amounts sum in the same cell.
         this.setNumberAdd(0, row, col, CommonUtilities.round((split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt()), this.decimals.getReportFinancial()));
         if (col == 6) {
            // Variance starts as the running current amount; the prior-year loop later recomputes
            // it as current minus prior once column 7 is filled.
            this.setNumber(0, row, col+2, this.getNumber(0, row, col));
            String f = CommonUtilities.translateToExcelStyleReference(row+3, 6) + "-" + CommonUtilities.translateToExcelStyleReference(row+3, 7);
            this.setFormula(0, row, 8, f);
         }

         double fte, hrs;

         fte = afh.get(ep).getFirstEntry();
         hrs = afh.get(ep).getSecondEntry();

         fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         this.setCurrentFormat(fc, " ", this.decimals.getReportFTE(), false, false);
         // FTE is shown only when both the position and the employee are marked to include it;
         // hours and rate are still written.
         if (ep.getPosition().isIncludeFTE() && ep.getEmployee().isIncludeFTE()) {
            this.setNumber(0, row, 3, fte);
         }
         this.setCurrentFormat(fc, " ", 0, false, false);
         // With no recorded hours, hours are derived as standard hours override × FTE; for
         // example, 2080 × 0.5 gives 1040, and the formula keeps both literal numbers.
         if (hrs == 0) {
            String f;

            f = split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride() + "*" + fte;
            this.setNumber(0, row, 5, split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride() * fte);
            this.setFormula(0, row, 5, f);
         } else {
            this.setNumber(0, row, 5, hrs);
         }
         this.setCurrentFormat(fc, this.currency, this.decimals.getReportHourlyRate(), false, false);
         // Recomputed on every split from the running column 6 total, so the rate for the final
         // split reflects the full amount; for example, 52000 / 2080 gives 25.
         this.setNumber(0, row, 4, this.getNumber(0, row, 6)/this.getNumber(0, row, 5));
         String f = CommonUtilities.translateToExcelStyleReference(row+3, 6) + "/" + CommonUtilities.translateToExcelStyleReference(row+3, 5);
         this.setFormula(0, row, 4, f);

         fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         this.setCurrentFormat(fc, this.currency, this.decimals.getReportFinancial(), false, false);
         // Total also accumulates every split, benefits included, while its formula expresses it
         // as current comp plus benefits.
         this.setNumberAdd(0, row, 10, CommonUtilities.round((split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt()), this.decimals.getReportFinancial()));
         f = CommonUtilities.translateToExcelStyleReference(row+3, 6) + "+" + CommonUtilities.translateToExcelStyleReference(row+3, 9);
         this.setFormula(0, row, 10, f);

         this.setCurrentFormatDefault();
      }
      for (EmployeePosStepPayPeriodSplit split : this.preYearDeptSplits) {
         // Only compensation counts for the prior year; pay category type 1 splits (routed to the
         // Benefits column in the current-year loop) are skipped entirely.
         if (split.getSplit().getCompAmt() == 0) {
            continue;
         }
         col = 7;
         if (split.getPayCategory().getType() == 1) {
            continue;
         }
         ep = new EmployeePosition(split.getEmployeePosStep().getEmployee(), split.getEmployeePosStep().getPositionStep().getPosition());
         row = this.findObjectInCol(ep, 0, 0).getRow();
         if (row < 0) {
            continue;
         }
         fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         this.setCurrentFormat(fc, this.currency, this.decimals.getReportFinancial(), false, false);
         this.setNumberAdd(0, row, col, CommonUtilities.round(split.getSplit().getCompAmt(), this.decimals.getReportFinancial()));
         double compDiff;
         // Runs after the current-year loop, so column 6 already holds the final current amount;
         // for example, 1000 current minus 900 prior puts 100 in column 8.
         compDiff = this.getNumber(0, row, col-1) - this.getNumber(0, row, col);
         this.setNumber(0, row, col+1, compDiff);
         String f = CommonUtilities.translateToExcelStyleReference(row+3, 6) + "-" + CommonUtilities.translateToExcelStyleReference(row+3, 7);
         this.setFormula(0, row, 8, f);
         this.setCurrentFormatDefault();
      }

      TotalGroup tg;
      RowSection rs;
      String groupFormula;
      String departmentFormula;
      int noDecimals;
      String currSign;

      // Column 4 (hourly rate) is skipped because summing rates is meaningless; FTE and hours use
      // their own decimals and no currency sign.
      for (col = 3; col < 11; col++) {
         if (col == 4) continue;
         currSign = this.currency;
         if (col == 3 || col == 5) {
            currSign = "";
         }
         noDecimals = col == 3? this.decimals.getReportFTE():col == 5? this.decimals.getReportHrs():this.decimals.getReportFinancial();
         departmentFormula = "";
         for (int i = 0; i < this.totalGroups.size(); i++) {
            tg = this.totalGroups.get(i);
            groupFormula = "";
            for (int j = 0; j< tg.rowSections.size(); j++) {
               rs = tg.rowSections.get(j);
               fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER3_FONT, Color.white, Color.black);
               this.setCurrentFormat(fc, currSign, noDecimals, false, false);
               // Section subtotal formula covering the section's rows, shifted by the same 3-row
               // offset as the per-row formulas.
               String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(rs.getStartRow() + 3, col) + ":" + CommonUtilities.translateToExcelStyleReference(rs.getEndRow() + 3, col) +")";
               Cell startCell, endCell;
               startCell = new Cell(0, rs.getStartRow(), col);
               endCell = new Cell(0, rs.getEndRow(), col);
               double subTotal;
               // The cell value is computed with getTotal alongside the formula, so the model
               // holds numbers even where formulas are not evaluated.
               subTotal = this.getTotal(startCell, endCell, noDecimals);
               this.setNumber(0, rs.getEndRow() + 1, col, subTotal);

               this.setFormula(0, rs.getEndRow() + 1, col, f);

               fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER3_FONT, Color.white, Color.blue);
               this.setCurrentFormat(fc, currSign, noDecimals, false, false);
               // Group total value is the sum of its section subtotals, and its formula
               // concatenates their SUM terms with "+".
               this.setNumberAdd(0, tg.rowIndex, col, subTotal);
               if (groupFormula.length() == 0) {
                  groupFormula = f;
               } else {
                  groupFormula += "+" + f;
               }
            }
            this.setFormula(0, tg.rowIndex, col, groupFormula);

            fc = new com.zalvorio.ClientServer.Data.General.FontAndColor(HEADER3_FONT, Color.white, new Color(200, 0, 0));
            this.setCurrentFormat(fc, currSign, noDecimals, false, false);
            // The department row is the sum of group totals; its formula repeats each group's SUM
            // terms rather than referencing the group rows.
            this.setNumberAdd(0, totalRow, col, this.getNumber(0, tg.rowIndex, col));

            if (departmentFormula.length() == 0) {
               departmentFormula = groupFormula;
            } else {
               departmentFormula += "+" + groupFormula;
            }
         }
         this.setFormula(0, totalRow, col, departmentFormula);
      }

      this.deleteCol(0, 50);
      this.deleteCol(0, 100);
      this.setColumnWidth(0, 0, 220);
      this.setColumnWidth(0, 1, 180);
      this.setColumnWidth(0, 2, 100);

      // The first three columns (employee, position, step) are the fixed columns.
      this.setFixedColumns(0, 3);
      // Tall enough for the two- and three-line headers built with "\n".
      this.setHeaderHeight(0, 60);
      this.setShowGrid(0, true);
      this.setPageMultiSegmentStrings(dept.toStringArray());
   }

   /**
    * Returns the step of this employee's matching position with the latest start date. When the
    * position has a pay cycle override, the search is limited to start dates on or before the last
    * day of its last period; otherwise there is no upper bound. Steps starting before the epoch
    * are ignored, since the search starts at Date(0). On equal start dates the step met later in
    * iteration order wins, because before() is false for equal dates. Returns null when nothing
    * matches, and setup then leaves column 2 empty.
    */
   protected PositionStep findLastStep(EmployeePosition employeePosition) {
      PositionStep lastStep = null;
      Date startDate = new Date(0);
      Date outerDate = new Date(Long.MAX_VALUE);
      PayCycle pc;
      PayCyclePeriod pcp;

      pc = employeePosition.getPosition().getPayCycleOverride();
      if (pc != null) {
         if (!pc.getPayCyclePeriods().isEmpty()) {
            pcp = pc.getPayCyclePeriods().lastElement();
            outerDate = pcp.getLastDay();
         }
      }

      for (EmployeePositionStep eps : employeePosition.getEmployee().getEmployeePositionSteps()) {
         if (!eps.getPositionStep().getPosition().equals(employeePosition.getPosition())) {
            continue;
         }
         if (eps.getStartDate().before(startDate)) {
            continue;
         }
         if (eps.getStartDate().after(outerDate)) {
            continue;
         }
         startDate = eps.getStartDate();
         lastStep = eps.getPositionStep();
      }
      return lastStep;
   }

   /**
    * Buckets employee-positions by the position's home group, matched through
    * GroupedEmployeePosition.equals on the group id via indexOf. Within a group, ids made only of
    * digits go to one list and all others to another; each list is sorted by EmployeePosition's
    * natural order. Groups are then sorted by description.
    */
   protected List<GroupedEmployeePosition> getGroupedEmployeePositions(List<EmployeePosition> employeePositions) {
      List<GroupedEmployeePosition> groupedEmployeePositions;
      groupedEmployeePositions = new ArrayList<GroupedEmployeePosition>();
      Group group;
      GroupedEmployeePosition gep;

      for (EmployeePosition ep : employeePositions) {
         group = ep.getPosition().getHomeGroup();
         gep = new GroupedEmployeePosition(group);
         int i;
         i = groupedEmployeePositions.indexOf(gep);
         if (i >= 0) {
            gep = groupedEmployeePositions.get(i);
         } else {
            groupedEmployeePositions.add(gep);
         }
         if (CommonUtilities.isAllNumerics(ep.getEmployee().getEmployeeId())) {
            gep.numericEmployeePositions.add(ep);
         } else {
            gep.stringEmployeePositions.add(ep);
         }
      }
      for (GroupedEmployeePosition g : groupedEmployeePositions) {
         Collections.sort(g.numericEmployeePositions);
         Collections.sort(g.stringEmployeePositions);
      }
      Collections.sort(groupedEmployeePositions);
      return groupedEmployeePositions;
   }


   /**
    * Links a group to the row of its total label and to the row ranges whose subtotals feed that
    * row.
    */
   public class TotalGroup {
      protected int rowIndex;
      protected Group group;
      protected List<RowSection> rowSections;

      TotalGroup (int rowIndex, Group group, List<RowSection> rowSections) {
         this.rowIndex = rowIndex;
         this.group = group;
         this.rowSections = rowSections;
      }
   }

   /**
    * One group's employee-positions, split by whether the employee id is all digits; setup lists
    * the numeric block first.
    */
   public class GroupedEmployeePosition implements Comparable {

      protected Group group;
      protected List<EmployeePosition> numericEmployeePositions = new ArrayList<EmployeePosition>();
      protected List<EmployeePosition> stringEmployeePositions = new ArrayList<EmployeePosition>();

      GroupedEmployeePosition(Group group) {
         this.group = group;
      }

      /**
       * Orders groups alphabetically by description; a non-matching argument sorts after this one.
       */
      public int compareTo(Object o) {
         if (!(o instanceof GroupedEmployeePosition)) {
            return -1;
         }
         GroupedEmployeePosition in;
         in = (GroupedEmployeePosition)o;

         return this.group.getGroupDescription().compareTo(in.group.getGroupDescription());
      }

      /**
       * Two entries are equal when their groups share an id, which is what lets indexOf merge
       * employee-positions into an existing bucket.
       */
      public boolean equals(Object o) {
         if (!(o instanceof GroupedEmployeePosition)) {
            return false;
         }
         GroupedEmployeePosition in;
         in = (GroupedEmployeePosition)o;

         return this.group.getGroupId().equals(in.group.getGroupId());
      }
   }

}
