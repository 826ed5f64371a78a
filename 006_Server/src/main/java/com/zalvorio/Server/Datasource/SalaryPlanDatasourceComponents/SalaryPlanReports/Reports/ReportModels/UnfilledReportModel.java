/*
 * Builds a one-sheet spreadsheet of employees, by default only those whose status is not "Hired",
 * with their id, names, home department, each distinct position and comments. An employee with
 * several positions takes one row per position in the position columns, while the other columns
 * fill only the first of those rows. The cursor is then left on the last of those rows so the next
 * employee starts below. The two protected hooks decide which employees are skipped, and the
 * summary flag decides whether the home department column is hidden.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

public class UnfilledReportModel extends SimpleSpreadsheetModel {
	private MessageTranslator translator;
	private List<Employee> employees;
	private ConvertStringArray stringArray;
    private boolean isSummary;
	
	private JTextArea textArea = new JTextArea();
	
    public UnfilledReportModel(MessageTranslator translator, List<Employee> employees, ConvertStringArray stringArray, boolean summary) {        
		this.translator = translator;
		this.employees = employees;
		this.stringArray = stringArray;
		this.isSummary = summary;
		setup();
    }
    
    /**
     * With these defaults every employee whose status equals "Hired" is skipped; an override with
     * filledOnly true and unfilledOnly false keeps only hired employees, and both true skips
     * everyone.
     */
    protected boolean unfilledOnly() {return true;}
    protected boolean filledOnly()    {return false;}
    
    private void setup() {    	
		FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
		addSheetHeaderForPrinting(0, translator.getLocalName("Department") + ": " + stringArray.toString(), fc);
    	setCurrentFormatDefault();
		// Starting at column -1 makes the first NEXT_CELL_RIGHT write the first label into column
		// 0 of header row -1.
		setLastLocation(0, -1, -1);
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Employee ID"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("First Name"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Last Name"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Home\nDepartment"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Position"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Position\nDescription"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Comments"));
		
		fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
		setCurrentFormat(fc, "", 2, false, false);
		setLastLocation(0, -1, 0);
		
		for (Employee employee : employees) {
			if ((unfilledOnly() && employee.getStatus().equals("Hired")) ||
				(filledOnly()   && !employee.getStatus().equals("Hired"))) {
					continue;
			}
			// This moves the cursor down one row; the cell it fills is written over by the id or
			// first name in the same row, and only its row number is used.
			setObject(NEXT_CELL_DOWN, employee);
			int cr = getLastLocation().getRow();
			setObject(0, cr, 0, employee.getEmployeeId());
			setObject(0, cr, 1, employee.getFirstName());
			setObject(0, cr, 2, employee.getLastName());
			setObject(0, cr, 3, employee.getHomeDept().getMaskedItem() + " " + employee.getHomeDept().getDescription());

			// Positions are deduplicated with List.contains, so steps that share an equal position
			// give one row, and the order in which positions first appear is kept.
			List<Position> positions = new ArrayList<Position>();
			for (EmployeePositionStep eps : employee.getEmployeePositionSteps()) {
				Position position = eps.getPositionStep().getPosition();
				if (positions.contains(position)) continue;
				positions.add(position);
			}
			int r = cr;
			for (Position position : positions) {
				setObject(0, r, 4, position.getPositionId());
				setObject(0, r, 5, position.getPositionDescription());
				r++;
			}
			setObject(0, cr, 6, employee.getComments());
			
			// Leaves the cursor on the last position row: 3 positions starting in row 5 leave it
			// at row 7, so the next employee goes to row 8; with no positions it stays on row cr.
			setLastLocation(0, cr + (positions.isEmpty() ? 0 : positions.size() - 1), 1);
		}

		setColumnWidth(0, 1, 100);
		setColumnWidth(0, 2, 150);
		setColumnWidth(0, 3, 200);
		setColumnWidth(0, 5, 170);
		setColumnWidth(0, 6, 400);
		setFixedColumns(0, 3);
		
		// Column 3, the home department, is hidden unless the summary flag was passed as true.
		if (!isSummary) {
			addHiddenColumn(0, 3);
		}
		
		setShowGrid(0, true);

		// The taller header fits the labels that contain a line break.
		setHeaderHeight(0, 60);

		setPageMultiSegmentStrings(stringArray.toStringArray());
		
		setColumnVariableHeight(0, 6, true);		
	}
}
