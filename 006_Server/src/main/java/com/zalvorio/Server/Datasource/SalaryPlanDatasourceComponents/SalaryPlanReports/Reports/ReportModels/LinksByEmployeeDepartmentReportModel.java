/*
 * Builds a one-sheet spreadsheet for a department that lists each employee with the positions and
 * split departments their accumulated splits fall into. Each line shows percent, FTE and hours
 * shares and compensation, benefit and total amounts. The constructor stores its inputs and calls
 * setup, which writes the whole sheet through the SimpleSpreadsheetModel cursor. Each
 * NEXT_CELL_DOWN, NEXT_CELL_RIGHT or NEXT_CELL_CURRENT write moves from the last location, so the
 * setLastLocation calls between writes decide which row and column a value lands in. Per-employee
 * subtotals and grand totals are built up while rows are written and placed below them.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePositionAccSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.List;

public class LinksByEmployeeDepartmentReportModel extends SimpleSpreadsheetModel 
{


    private MessageTranslator translator;
    private String currency;
    private List<Employee> employees;
    private SalaryPlanElementItem dept;
    private SalaryPlanDecimals decimals;

    /**
     * setup runs at the end of the constructor, so all five fields must be assigned before it, and
     * the model is fully populated once construction returns.
     */
    public LinksByEmployeeDepartmentReportModel(MessageTranslator t, String currency, List<Employee> employees,
            SalaryPlanElementItem dept, SalaryPlanDecimals decimals) 
    {
        super();
        this.translator = t;
        this.currency = currency;
        this.employees = employees;
        this.dept = dept;
        this.decimals = decimals;
        setup();
    }

    private void setup() 
    {
        FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
        setCurrentFormat(fc, "", 0, false, false);
        addSheetHeaderForPrinting(0, translator.getLocalName("Department") + ": " + dept.toString(), fc);
        
        // Spreadsheet reference rows are model rows plus this offset; for an employee starting on
        // model row 5, the subtotal formula's range begins at the reference built from row 8.
        final int formulaOffset = 3;

        setCurrentFormatDefault();
        setText(0, -1, 0, translator.getLocalName("Employee"));
        setText(0, -1, 1, translator.getLocalName("Home\nDepartment"));
        setText(0, -1,2, translator.getLocalName("Position"));
        setText(0, -1, 3, translator.getLocalName("Position\nDepartment"));
        setText(0, -1, 4, translator.getLocalName("Split\nDepartment"));
        setText(0, -1, 5, translator.getLocalName("%\nSplit"));
        setText(0, -1, 6, translator.getLocalName("FTE\nSplit"));
        setText(0, -1, 7, translator.getLocalName("Hours\nSplit"));
        setText(0, -1, 8, translator.getLocalName("Comp."));
        setText(0, -1, 9, translator.getLocalName("Benefits"));
        setText(0, -1, 10, translator.getLocalName("Total"));
        setLastLocation(0, -1, 0); // header row; the next cell down is the first data row
        
        // Grand totals for the last row are summed from values already rounded to the report's
        // decimals, so they match the figures shown in the cells above.
        double fteTotal = 0;
        double compTotal = 0;
        double benTotal = 0;

        for (Employee employee : employees) 
        {
            // Employee and home department go on a new row in columns 0 and 1; employeeRow records
            // that row as the start of this employee's block for the subtotal range.
            setObject(NEXT_CELL_DOWN, employee);
            setObject(NEXT_CELL_RIGHT, employee.getHomeDept());
            int employeeRow = getLastLocation().getRow();

            // Splits are accumulated from the employee calculator's detail splits; one employee
            // may yield several entries for different positions and departments.
            List<EmployeePositionAccSplit> empPosSplits = 
                EmployeePosStepPayPeriodSplit.getAccumulatedEmployeePositionSplits(employee.getCalculator().getDetailSplitsVector());
           
            // These are sentinels for the previous position and split department; the first split
            // compares against them, and the "Dummy" id check below keeps the first position on
            // the employee's own row rather than moving down.
            Position lastPosition = new Position(null, null, "Dummy");
            SalaryPlanElementItem lastSplitDept = new SalaryPlanElementItem(new ElementItem(new Element(" "), " "));
            // Counts split-department rows written for this employee rather than raw splits; more
            // than one triggers a subtotal row.
            int noSplitsForEmployee = 0;

            for (EmployeePositionAccSplit split : empPosSplits) 
            {
                // Skips splits whose percentage is nonzero but within 1e-7 of zero, such as 5e-8
                // or -5e-8; an exact 0 is not skipped and still gets a row.
                if((split.getSplit().getSplitPercentage() < 1e-7) && (split.getSplit().getSplitPercentage() > 0) ||
                    (split.getSplit().getSplitPercentage() > -1e-7) && (split.getSplit().getSplitPercentage() < 0))
                {
                    continue; 
                }
                
                // Returns to column 2 of the current row so a new position is written there and
                // its department to the right in column 3.
                setLastLocation(0, getLastLocation().getRow(), 2);

                Position thisPosition = split.getPosition();
                boolean newpos = false;
                // A position change moves down one row, except for the employee's first position,
                // which shares the employee row.
                if (!lastPosition.equals(thisPosition)) 
                {
                    if (!lastPosition.getPositionId().equals("Dummy")) 
                    {
                        setLastLocation(NEXT_CELL_DOWN);
                    }
                    setObject(NEXT_CELL_CURRENT, thisPosition);
                    setObject(NEXT_CELL_RIGHT, thisPosition.getHomeDept());
                    lastPosition = thisPosition;
                    newpos = true;
                }

                // Column 4 is the split-department column; NEXT_CELL_CURRENT writes there and each
                // following NEXT_CELL_RIGHT fills columns 5, 6 and 7 in turn.
                setLastLocation(0, getLastLocation().getRow(), 4);

                SalaryPlanElementItem thisSplitDept = split.getSplit().getDepartment();
                // A new split-department row starts when the department changes or the position
                // just changed; on a new position the row was already moved down above, so moving
                // again is skipped.
                if (!lastSplitDept.equals(thisSplitDept) || newpos) 
                {
                    if (!newpos) 
                    {
                        setLastLocation(NEXT_CELL_DOWN);
                    }
                    setObject(NEXT_CELL_CURRENT, thisSplitDept);
                    
                    fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
                    setCurrentFormat(fc, "%", decimals.getReportPercentages(), false, false);
                    setNumber(NEXT_CELL_RIGHT, split.getSplit().getSplitPercentage());
                    double fte = 0;
                    // FTE comes from the first of the employee's position steps whose employee and
                    // position match this split; it stays 0 when none matches, giving zero FTE and
                    // hours.
                    for (EmployeePositionStep eps : employee.getEmployeePositionSteps())
                    {
                        if (eps.getEmployee().equals(employee) && eps.getPositionStep().getPosition().equals(thisPosition))
                        {
                            fte = eps.getFTEFullYear();
                            break;
                        }
                    }

                    fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
                    setCurrentFormat(fc, " ", decimals.getReportFTE(), false, false);
                    // FTE share is percent/100 times full-year FTE, e.g. 40% of 0.75 gives 0.3,
                    // and is 0 unless both employee and position include FTE.
                    if(employee.isIncludeFTE() && thisPosition.isIncludeFTE())
                        setNumber(NEXT_CELL_RIGHT, split.getSplit().getSplitPercentage() / 100.0 * fte);
                    else
                        setNumber(NEXT_CELL_RIGHT, 0.0);
                    
                    setCurrentFormat(fc, " ", decimals.getReportHrs(), false, false);
                    // Hours share is the same percent/100 times FTE multiplied by the position's
                    // standard-hours override, e.g. 0.3 * 2080 = 624.
                    setNumber(NEXT_CELL_RIGHT, split.getSplit().getSplitPercentage() / 100.0 * fte * thisPosition.getStdHrsOverride());
                    
                    if(employee.isIncludeFTE() && thisPosition.isIncludeFTE())
                    {
                        // Each FTE share is rounded half-up to the report's FTE decimals before it
                        // is added, so 0.33333 at 2 decimals adds 0.33.
                        fteTotal += 
                            BigDecimal.valueOf(split.getSplit().getSplitPercentage() / 100.0 * fte).setScale(decimals.getReportFTE(), BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                    noSplitsForEmployee++;
                    lastSplitDept = thisSplitDept;
                }

                // Column 7 is chosen so the three NEXT_CELL_RIGHT writes land in columns 8, 9 and
                // 10; this runs for every kept split, including ones that reuse an existing row.
                setLastLocation(0, getLastLocation().getRow(), 7);

                fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
                setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
                // Several splits with the same position and split department reach here on one
                // row, because the row only advances when one of them changes, so amounts are
                // written with setNumberAdd rather than setNumber.
                setNumberAdd(NEXT_CELL_RIGHT, split.getSplit().getCompAmt());
                setNumberAdd(NEXT_CELL_RIGHT, split.getSplit().getBenefitAmt());
                setNumberAdd(NEXT_CELL_RIGHT, split.getSplit().getCompAmt() + split.getSplit().getBenefitAmt());
                setCurrentFormatDefault();
               
                // As with FTE, each amount is rounded half-up to the financial decimals before
                // being added to the grand totals.
                compTotal += 
                    BigDecimal.valueOf(split.getSplit().getCompAmt()).setScale(decimals.getReportFinancial(), BigDecimal.ROUND_HALF_UP).doubleValue();
                benTotal += 
                    BigDecimal.valueOf(split.getSplit().getBenefitAmt()).setScale(decimals.getReportFinancial(), BigDecimal.ROUND_HALF_UP).doubleValue();
            }
            setLastLocation(0, getLastLocation().getRow(), 0);

            // A subtotal row is added below only when the employee spans more than one
            // split-department row.
            if(noSplitsForEmployee > 1) 
            {
                setLastLocation(NEXT_CELL_DOWN);
                fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
                setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);

                // Columns 6 and 8 to 10 get a sum over the employee's rows from employeeRow to the
                // row above; column 7 (hours) is left empty.
                for (int col = 6; col <= 10; col++) 
                {
                    if (col == 6)
                        setCurrentFormat(fc, "", decimals.getReportFTE(), false, false);
                    else 
                        setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);

                    if(col != 7) // hrs
                    {                  
                        // The range covers model rows employeeRow to the current row minus 1,
                        // shifted by formulaOffset; with employeeRow 5 and the subtotal on row 8,
                        // it sums reference rows 8 to 10.
                        String f = "SUM(" +
                            CommonUtilities.translateToExcelStyleReference(employeeRow + formulaOffset, col) +
                            ":" +
                            CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset - 1, col) +
                            ")";
                        
                        // The same range is also totalled in the model with getTotal at the
                        // column's decimals and stored as the cell's number, and the formula is
                        // then set on that same cell.
                        Cell startCell = new Cell(0, employeeRow, col);
                        Cell endCell = new Cell(0, getLastLocation().getRow() - 1, col);
                        setNumber(0, getLastLocation().getRow(), col, getTotal(startCell, endCell, col == 6 ? decimals.getReportFTE() : decimals.getReportFinancial()));
                        setFormula(0, getLastLocation().getRow(), col, f);
                    }
                }
                setCurrentFormatDefault();
            } 

            // Resets to column 0 so the next employee's NEXT_CELL_DOWN starts in the first column
            // of the following row.
            setLastLocation(0, getLastLocation().getRow(), 0);
        }
        
        fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
        // Grand totals go one row below the last employee's rows: FTE in column 6, then
        // compensation, benefits and their sum in columns 8 to 10.
        setLastLocation(NEXT_CELL_DOWN);
        setLastLocation(0, getLastLocation().getRow(), 6);
        setCurrentFormat(fc, " ", decimals.getReportFTE(), true, true);

        setNumber(NEXT_CELL_CURRENT, fteTotal);
        setCurrentFormat(fc, currency, decimals.getReportFinancial(), true, true);
        setLastLocation(0, getLastLocation().getRow(), 8);
        setNumber(NEXT_CELL_CURRENT, compTotal);
        setNumber(NEXT_CELL_RIGHT, benTotal);
        setNumber(NEXT_CELL_RIGHT, compTotal + benTotal);

        // The first three columns stay fixed when scrolling, and the 40-high header fits the
        // two-line captions.
        setColumnWidth(0, 0, 180);
        setColumnWidth(0, 1, 140);
        setColumnWidth(0, 2, 180);
        setColumnWidth(0, 3, 140);
        setColumnWidth(0, 4, 140);
        setFixedColumns(0, 3);
        setHeaderHeight(0, 40);
        setShowGrid(0, true);
        setShowZeroValues(0, true);

        setPageMultiSegmentStrings(dept.toStringArray());
    }
}
