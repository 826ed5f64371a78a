/*
 * Builds a spreadsheet report, in sheet 0, of one group's salary charges, with one section per
 * department and one row per employee and position in it. The constructor stores its inputs and
 * calls setup, which writes the headers, then writes a labelled row for every department, employee
 * and position found in the current or prior-year splits. It then fills the figures by finding
 * each split's row through the DepartmentEmployeePosition stored in column 0. Last come the
 * department subtotals and the group total. Most figures are written both as a computed value and
 * as an Excel-style formula.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.DepartmentEmployeePosition;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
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

/**
 * All content is written into sheet 0 of the inherited spreadsheet model during construction; no
 * public method changes it afterwards.
 */
public class ChargesByDepartmentGroupReportModel extends SimpleSpreadsheetModel
{
   private MessageTranslator translator;
   private String currency;
   /**
    * Prior-year splits supply only the prior-year comp column (7) and the variance it feeds.
    */
   private List<EmployeePosStepPayPeriodSplit> preYearDeptSplits;
   /**
    * Current splits supply FTE, hours, rate, current comp, benefits and total, and are the only
    * source for the FTE and hours lookup.
    */
   private List<EmployeePosStepPayPeriodSplit> deptSplits;
   private Group group;
   /**
    * Filled in department order while rows are laid out, then read by the subtotal pass to find
    * each department's employee rows.
    */
   private List<TotalDepartment> totalDepartments = new ArrayList<TotalDepartment>();
   private SalaryPlanDecimals decimals;
   private SalaryPlanVersion version;
   private SalaryPlanVersion preVersion;
   private SalaryPlanYear year;
   private SalaryPlanYear preYear;



   public ChargesByDepartmentGroupReportModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplit> preYearDeptSplits, List<EmployeePosStepPayPeriodSplit> deptSplits, Group group, SalaryPlanDecimals decimals, SalaryPlanVersion version, SalaryPlanVersion preVersion, SalaryPlanYear year, SalaryPlanYear preYear)
   {
      this.translator = translator;
      this.currency = currency;
      this.preYearDeptSplits = preYearDeptSplits;
      this.deptSplits = deptSplits;
      this.group = group;
      this.decimals = decimals;
      this.version = version;
      this.preVersion=preVersion;
      this.year = year;
      this.preYear=preYear;
      // setup reads every field above, so it must run after all of them are assigned.
      setup();
   }



   private void setup()
   {
      FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, new Color(200,0,0));
      addSheetHeaderForPrinting(0,translator.getLocalName("Group")+": "+group.toString().trim(),fc);

      fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
      setCurrentFormat(fc, "", 0, false, false);

      setText(0,0,0,translator.getLocalName("Department"));
     setCurrentFormatDefault();

      // Formula references name model row r as spreadsheet row r + formulaOffset, so every formula
      // below adds it to the row index.
      int formulaOffset=3;

      setText(0,-1,0,translator.getLocalName("Employee"));
      setText(0,-1,1,translator.getLocalName("Position"));
      setText(0,-1,2,translator.getLocalName("Last Step"));
      setText(0,-1,3,translator.getLocalName("FTE\nAllocated"));
      setText(0,-1,4,translator.getLocalName("Pay Rate\n(Per Hour)"));
      setText(0,-1,5,translator.getLocalName("Hours"));
      setText(0,-1,6,translator.getLocalName("Current Year\nComp."));

      String preHeader="Prior Year\nComp.";
      // The generic prior-year header is replaced when a prior year is given and either its
      // version differs or it is not the year directly before the current one; for a prior year
      // two back, the header shows that year, the prior version id and "Comp".
      if(preYear!=null && (!version.equals(preVersion) || year.getYear().getOffsetYear(-1).getYearInt()!=preYear.getYear().getYearInt()))
         preHeader=preYear.getYear().getYear()+"\n"+preVersion.getVersion().getVersionId()+"\n"+"Comp";

      setText(0,-1,7,translator.getLocalName(preHeader));
      setText(0,-1,8,translator.getLocalName("Variance"));
      setText(0,-1,9,translator.getLocalName("Benefits"));
      setText(0,-1,10,translator.getLocalName("Total"));


      // Resets the cursor so the first NEXT_CELL_DOWN write lands below cell 0,0.
      setLastLocation(0,0,0);
      List<EmployeePosStepPayPeriodSplit> allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
      allDeptSplits.addAll(deptSplits);
      // Rows come from both lists, so an employee who appears only in the prior year still gets a
      // row, filled only in the prior-year and variance columns.
      allDeptSplits.addAll(preYearDeptSplits);


      List<DepartmentEmployeePositionGroup> depgs = getDepartmentEmployeePositions(allDeptSplits);

      for (DepartmentEmployeePositionGroup depg : depgs)
      {
         fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
         setCurrentFormat(fc, "", 0, false, false);
         setObject(NEXT_CELL_DOWN, depg.department.toString());

         // The first employee row is the one right below the department header; end moves with
         // each employee written.
         int start = getLastLocation().getRow()+1;
         int end = start;
         fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         setCurrentFormat(fc, "", 0, false, false);
         for (DepartmentEmployeePosition dep : depg.employeePositions)
         {
            // The DepartmentEmployeePosition object itself is stored in column 0, because the fill
            // passes below locate rows by searching column 0 for an equal object.
            setObject(NEXT_CELL_DOWN, dep);
            setObject(NEXT_CELL_RIGHT, dep.getPosition());
            PositionStep ps = findLastStep(dep.getEmployee(), dep.getPosition());
            if(ps!=null)
               setObject(NEXT_CELL_RIGHT, ps);
            // Moves the cursor back to column 0 of the same row, so the next NEXT_CELL_DOWN starts
            // a fresh row in column 0 and not under the step cell.
            setLastLocation(0, getLastLocation().getRow(), 0);
            end=getLastLocation().getRow();
         }

         fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
         setCurrentFormat(fc, "", 0, false, false);
         String totalGroupString = translator.getLocalName("Total") + " " + depg.department.toString();
         setObject(NEXT_CELL_DOWN, totalGroupString);

         // The total label sits directly below the last employee row, so the subtotal pass can
         // write each department's sums at rowSection end + 1.
         TotalDepartment totalDepartment = new TotalDepartment(getLastLocation().getRow(),depg.department,new RowSection(start,end));
         totalDepartments.add(totalDepartment);
         setLastLocation(NEXT_CELL_DOWN);
      }

      fc = new FontAndColor(HEADER2_FONT, Color.white, new Color(200,0,0));
      setCurrentFormat(fc, "", 0, false, false);
      setObject(NEXT_CELL_DOWN, translator.getLocalName("TOTAL GROUP"));
      int totalRow = getLastLocation().getRow();

      // FTE and hours are taken from the current splits only, keyed by department, employee and
      // position.
      TreeMap<DepartmentEmployeePosition,Pair<Double,Double> > fteAndHrs =EmployeePosStepPayPeriodSplit.fteAndHrsByDeptEmpPos(deptSplits);

      for (EmployeePosStepPayPeriodSplit split : deptSplits)
      {

         // Zero splits are skipped here just as in grouping, so a combination with only zero
         // splits has no row and is never looked up.
         if ( split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt() == 0)
            continue;
         int col=6;
         // Pay categories of type 1 go to the Benefits column (9); any other type goes to current
         // comp (6). Both add benefit plus comp amount.
         if(split.getPayCategory().getType()==1)
            col=9;
         DepartmentEmployeePosition dep = new DepartmentEmployeePosition(split.getSplit().getDepartment(), split.getEmployeePosStep().getEmployee(), split.getEmployeePosStep().getPositionStep().getPosition());

         int row = findObjectInCol(dep, 0, 0).getRow();
         // A negative row means no matching label was found in column 0, so the split is dropped.
         if (row < 0)
            continue;

         //Benefit Comp
         fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
         // setNumberAdd accumulates, so several splits for one row sum into one cell, each rounded
         // before it is added.
         setNumberAdd(0, row, col, CommonUtilities.round(split.getSplit().getBenefitAmt()+ split.getSplit().getCompAmt(),decimals.getReportFinancial()));
         if(col==6)
         {
            // Variance starts equal to current comp, so a row with no prior-year data shows, for
            // example, comp 1000 and variance 1000; the prior-year pass later overwrites it with
            // column 6 minus column 7.
            setNumber(0, row, col + 2, getNumber(0, row, col)); //Seed the variance column with the current year comp
            String f=CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 6)+"-"+CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 7);
            setFormula(0,row,8,f);
         }

         Pair<Double,Double> fhp = fteAndHrs.get(dep);
         double fte = fhp==null ? 0 : fhp.getFirstEntry();
         double hrs = fhp==null ? 0 : fhp.getSecondEntry();

         //FTE
         fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         setCurrentFormat(fc, " ", decimals.getReportFTE(), false, false);

         // FTE is shown only when both the position and the employee include FTE; it is set rather
         // than added, so repeated splits rewrite the same value.
         if(dep.getPosition().isIncludeFTE() && dep.getEmployee().isIncludeFTE())
            setNumber(0,row,3,fte);

         //Hours
         setCurrentFormat(fc, " ", 0, false, false);
         // With no recorded hours, hours are the position's standard-hours override times FTE; for
         // an override of 40 and an FTE of 0.5 this gives 20, with the literal formula "40*0.5".
         if (hrs == 0)
         {
            String f = split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride() + "*" + fte;
            setNumber(0, row, 5, split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride() * fte);
            setFormula(0,row,5,f);
         }
         else
            setNumber(0, row, 5, hrs);

         //Hourly Rate
         setCurrentFormat(fc, currency, decimals.getReportHourlyRate(), false, false);
         // The rate is the row's current comp divided by its hours, recomputed after every split,
         // so the final value uses the fully accumulated comp.
         setNumber(0,row,4,getNumber(0,row,6)/getNumber(0,row,5));
         String f = CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 6)
               +"/"+
                 CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 5);
         setFormula(0,row,4,f);

         //Total
         fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
         // Total accumulates every current split, comp or benefit type, and its formula is column
         // 6 plus column 9.
         setNumberAdd(0, row, 10, CommonUtilities.round(split.getSplit().getBenefitAmt()+ split.getSplit().getCompAmt(),decimals.getReportFinancial()));
         f=CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 6)+"+"+CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 9);
         setFormula(0,row,10,f);

         setCurrentFormatDefault();
      }

      for (EmployeePosStepPayPeriodSplit split : preYearDeptSplits)
      {
         // Only comp amounts count for the prior year; zero amounts and benefit-type splits are
         // skipped, so benefits never enter the prior-year column.
         if ( split.getSplit().getCompAmt() == 0)
            continue;
         int col=7;
         if(split.getPayCategory().getType()==1)
            continue;

         DepartmentEmployeePosition dep = new DepartmentEmployeePosition(split.getSplit().getDepartment(), split.getEmployeePosStep().getEmployee(), split.getEmployeePosStep().getPositionStep().getPosition());

         int row = findObjectInCol(dep, 0, 0).getRow();
         if (row < 0)
            continue;

         //Pre Year Comp
         fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
         setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
         setNumberAdd(0, row, col, CommonUtilities.round(split.getSplit().getCompAmt(),decimals.getReportFinancial()));

         //Pre Year Variance
         double compDiff=getNumber(0,row,col-1)-getNumber(0,row,col);
         setNumber(0,row,col+1,compDiff);
         String f=CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 6)+"-"+CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 7);
         setFormula(0,row,8,f);
         setCurrentFormatDefault();
      }

      // Columns 3 to 10 get department and group sums except column 4, the hourly rate. Column 3
      // uses FTE decimals, column 5 hours decimals, and both have no currency sign; every other
      // column uses financial decimals and the currency.
      for(int col=3;col<11;col++)
      {
         if(col==4)
            continue;

         String currSign=currency;
         if(col==3 || col==5)
            currSign="";
         int noDecimals=col==3 ? decimals.getReportFTE() : col==5 ? decimals.getReportHrs() : decimals.getReportFinancial();
         String groupFormula="";
         for (TotalDepartment totalDepartment : totalDepartments)
         {
            fc = new FontAndColor(HEADER3_FONT, Color.white, Color.blue);
            setCurrentFormat(fc, currSign, noDecimals, false, false);
            RowSection rs=totalDepartment.rowSection;
            String f="SUM("+CommonUtilities.translateToExcelStyleReference(rs.getStartRow()+formulaOffset,col)
                  +":"+CommonUtilities.translateToExcelStyleReference(rs.getEndRow()+formulaOffset,col)+")";
            
            Cell startCell=new Cell(0, rs.getStartRow(),col);
            Cell endCell=new Cell(0, rs.getEndRow(),col);
            // The subtotal value is summed from the model's cells, and a SUM formula over the same
            // range is written beside it.
            double subTotal=getTotal(startCell,endCell,noDecimals);
            setNumber(0,rs.getEndRow()+1,col,subTotal);
            setFormula(0,rs.getEndRow()+1,col,f);
            String stref=CommonUtilities.translateToExcelStyleReference(rs.getEndRow()+1+formulaOffset,col);
            fc = new FontAndColor(HEADER3_FONT, Color.white, new Color(200,0,0));
            setCurrentFormat(fc, currSign, noDecimals, false, false);
            // The group total adds each department subtotal's value, while its formula joins the
            // department total cells with "+", such as two references for two departments.
            setNumberAdd(0, totalRow, col,subTotal);
            if(groupFormula.length()==0)
               groupFormula=stref;
            else
               groupFormula+="+"+stref;
         }
         setFormula(0,totalRow,col,groupFormula);
      }
      deleteCol(0,50);
      deleteCol(0,100);
      setColumnWidth(0,0,320);
      setColumnWidth(0,1,180);
      setColumnWidth(0,2,100);
      // Keeps the three label columns (employee, position, last step) fixed.
      setFixedColumns(0,3);
      setHeaderHeight(0, 60);
      setShowGrid(0,true);
      setPageMultiSegmentStrings(group.toStringArray());
   }

   /**
    * Returns the step of the employee's assignment to this position with the latest start date, or
    * null if there is none. Only strictly earlier dates are skipped, so on equal dates the later
    * entry in the list wins. The search starts from the epoch, so start dates before it are
    * ignored.
    */
   private PositionStep findLastStep(Employee employee, Position position)
   {
      PositionStep lastStep = null;
      Date startDate = new Date(0);
      for (EmployeePositionStep eps : employee.getEmployeePositionSteps())
      {
         if (eps.getPositionStep().getPosition().equals(position))
         {
            if (eps.getStartDate().before(startDate))
               continue;
            startDate = eps.getStartDate();
            lastStep = eps.getPositionStep();
         }
      }
      return lastStep;
   }



   /**
    * Groups the splits by department, skipping zero splits. An existing group is found through
    * indexOf, which uses the department-based equals; each combination is added once, checked with
    * contains. Employees within each group are then sorted, and the groups are sorted by
    * department.
    */
   private List<DepartmentEmployeePositionGroup> getDepartmentEmployeePositions(List<EmployeePosStepPayPeriodSplit> splits)
   {
      List<DepartmentEmployeePositionGroup> departmentEmployeePositionGroups = new ArrayList<DepartmentEmployeePositionGroup>();

      for (EmployeePosStepPayPeriodSplit split : splits)
      {
         if ( split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt() == 0)
            continue;
         DepartmentEmployeePositionGroup depg = new DepartmentEmployeePositionGroup(split.getSplit().getDepartment());

         int i = departmentEmployeePositionGroups.indexOf(depg);
         if (i >= 0)
            depg = departmentEmployeePositionGroups.get(i);
         else
            departmentEmployeePositionGroups.add(depg);

         DepartmentEmployeePosition dep = new DepartmentEmployeePosition(split.getSplit().getDepartment(), split.getEmployeePosStep().getEmployee(), split.getEmployeePosStep().getPositionStep().getPosition());
         if (!depg.employeePositions.contains(dep))
            depg.employeePositions.add(dep);
      }

      for (DepartmentEmployeePositionGroup depg : departmentEmployeePositionGroups)
         Collections.sort(depg.employeePositions);
      Collections.sort(departmentEmployeePositionGroups);
      return departmentEmployeePositionGroups;
   }


   /**
    * Groups compare and test equal only by department, which lets indexOf find the existing group
    * for a split's department.
    */
   private class DepartmentEmployeePositionGroup implements Comparable
   {
      private SalaryPlanElementItem department;
      private List<DepartmentEmployeePosition> employeePositions = new ArrayList<DepartmentEmployeePosition>();

      DepartmentEmployeePositionGroup(SalaryPlanElementItem department)
      {
         this.department = department;
      }

      public int compareTo(Object o)
      {
         // Any object that is not a group compares as -1, so equals is false for it.
         if (!(o instanceof DepartmentEmployeePositionGroup))
            return -1;
         DepartmentEmployeePositionGroup in = (DepartmentEmployeePositionGroup) o;
         return this.department.compareTo(in.department);
      }

      public boolean equals(Object o)
      {
         return this.compareTo(o) == 0;
      }
   }

   /**
    * Holds a department's total row and its employee row span; the subtotal pass reads the span
    * and writes the sums just below it.
    */
   private class TotalDepartment
   {
      private int rowIndex;
      private SalaryPlanElementItem department;
      private RowSection rowSection;

      TotalDepartment(int rowIndex, SalaryPlanElementItem department, RowSection rowSection)
      {
         this.rowIndex = rowIndex;
         this.department = department;
         this.rowSection = rowSection;
      }
   }
}
