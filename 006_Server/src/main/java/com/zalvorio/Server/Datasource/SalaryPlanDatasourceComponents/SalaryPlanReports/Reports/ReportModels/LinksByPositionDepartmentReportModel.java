/*
 * Builds a one-sheet spreadsheet for a department that lists position steps and the employees
 * assigned to them, with each employee's home department, FTE and start and end dates. The
 * constructor stores its inputs and runs setup, which writes one row per EmployeePositionStep in
 * list order through the model's cursor. Each row starts at column 0 of the current row and moves
 * right. Position and step cells are blanked when they repeat the previous row, so grouping shows
 * only where equal positions and steps are adjacent in the list.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.SPCommonUtilities;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.awt.Color;
import java.util.List;

public class LinksByPositionDepartmentReportModel extends SimpleSpreadsheetModel 
{

    private MessageTranslator translator;
    private String currency;
    private List<EmployeePositionStep> posStepEmps;
    private SalaryPlanElementItem dept;
    private SalaryPlanDecimals decimals;

    public LinksByPositionDepartmentReportModel(
        MessageTranslator t, String currency,  List<EmployeePositionStep> posStepEmps, SalaryPlanElementItem dept, SalaryPlanDecimals decimals) 
    {
        super();
        this.translator = t;
        this.currency = currency;
        this.posStepEmps = posStepEmps;
        this.dept = dept;
        this.decimals = decimals;
        setup();
    }

    private void setup() 
    {
    	FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
        addSheetHeaderForPrinting(0, translator.getLocalName("Department") + ": " + dept.toString(), fc);
        final int formulaOffset = 3;

        setCurrentFormatDefault();
        setText(0, -1, 0, translator.getLocalName("Position"));
        setText(0, -1, 1, translator.getLocalName("Step"));
        setText(0, -1,2, translator.getLocalName("Employee"));
        setText(0, -1, 3, translator.getLocalName("Employee\nDepartment"));
        setText(0, -1, 4, translator.getLocalName("FTE"));
        setText(0, -1, 5, translator.getLocalName("Start\nDate"));
        setText(0, -1, 6, translator.getLocalName("End\nDate"));
        setLastLocation(0, -1, 0); // header row; the next cell down is the first data row

        // Tracks the previous row's position and step to blank out repeats; both start null so the
        // first row prints them.
        Position lastPosition = null;
        PositionStep lastPositionStep = null;
        for (EmployeePositionStep eps : posStepEmps) 
        {
            setLastLocation(0, getLastLocation().getRow(), 0); // back to column 0 of the current row

            // A repeated position still moves down by writing blank text, so every entry gets its
            // own row.
            if(eps.getPositionStep().getPosition().equals(lastPosition)) 
            {
                setText(NEXT_CELL_DOWN, " ");
            }
            else 
            {
                setObject(NEXT_CELL_DOWN, eps.getPositionStep().getPosition());
                lastPosition = eps.getPositionStep().getPosition();
                // Resetting the step ensures the first step under a new position is always
                // printed, even if it equals the previous position's last step.
                lastPositionStep = null;
            }

            if(eps.getPositionStep().equals(lastPositionStep)) 
                setText(NEXT_CELL_RIGHT, " ");
            else 
            {
                setObject(NEXT_CELL_RIGHT, eps.getPositionStep());
                lastPositionStep = eps.getPositionStep();
            }
            setObject(NEXT_CELL_RIGHT, eps.getEmployee());
            setObject(NEXT_CELL_RIGHT, eps.getEmployee().getHomeDept());
            
            fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
            setCurrentFormat(fc, "", decimals.getReportFTE(), false, false);
            // FTE is the full-year figure, or 0 unless both the employee and the position include
            // FTE.
            if(eps.getEmployee().isIncludeFTE() && eps.getPositionStep().getPosition().isIncludeFTE())
                setNumber(NEXT_CELL_RIGHT, eps.getFTEFullYear());
            else
                setNumber(NEXT_CELL_RIGHT, 0.0);
            
            setCurrentFormatDefault();
            // Dates are written as local date strings, so these cells hold text rather than
            // numbers.
            setObject(NEXT_CELL_RIGHT, SPCommonUtilities.getDateAsStringLocal(eps.getStartDate()));
            setObject(NEXT_CELL_RIGHT, SPCommonUtilities.getDateAsStringLocal(eps.getEndDate()));
        }

        // The first three columns stay fixed when scrolling; the 40-high header fits the two-line
        // captions.
        setColumnWidth(0, 0, 160);
        setColumnWidth(0, 1, 90);
        setColumnWidth(0, 2, 140);
        setColumnWidth(0, 3, 140);
        setColumnWidth(0, 4, 50);        
        setFixedColumns(0, 3);
        setHeaderHeight(0, 40);
        setShowGrid(0, true);
        setShowZeroValues(0, true);

        setPageMultiSegmentStrings(dept.toStringArray());
    }
}
