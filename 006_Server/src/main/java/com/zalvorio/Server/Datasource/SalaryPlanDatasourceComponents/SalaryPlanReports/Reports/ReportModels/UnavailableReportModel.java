/*
 * Builds a one-sheet spreadsheet of days unavailable per employee. It writes a header row of
 * absence categories, then one row per employee with the days placed under the matching category,
 * then a Total column for each row and a Total row for each column. Each total cell holds both a
 * computed number and an equivalent SUM formula. All of it is built once, in the constructor,
 * through the inherited cursor calls, where NEXT_CELL_RIGHT and NEXT_CELL_DOWN move from the last
 * location written.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.DaysUnavailable;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.util.List;

public class UnavailableReportModel extends SimpleSpreadsheetModel {
	private MessageTranslator translator;
	private List<Employee> employees;
	private ConvertStringArray stringArray;

    public UnavailableReportModel(MessageTranslator translator, List<Employee> employees, ConvertStringArray stringArray) {        
		this.translator = translator;
		this.employees = employees;
		this.stringArray = stringArray;
		// setup reads all three fields, so they must be assigned before this call; the model is
		// complete once the constructor returns.
		setup();
    }
    
    private void setup() {
    	int totalCol = 0;
    	int totalRow = 0;
		FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
		addSheetHeaderForPrinting(0, translator.getLocalName("Department") + ": " + stringArray.toString(), fc);
    	// Formula references use the model row plus 3, so model row 0 appears as row 3 in a SUM
    	// formula, while the numeric totals below use the unshifted model rows.
    	int formulaOffset = 3;
    	setCurrentFormatDefault();
    	// Row -1 holds the labels: column 2 is the Total column and columns 3 to 9 are the absence
    	// categories that the employee loop and both total loops cover.
    	setText(0, -1, 0, "");
    	setText(NEXT_CELL_RIGHT, translator.getLocalName("Home Department"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Total"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Vacation"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Sick"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Training"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Stat. Holiday"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Compassion"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Unavailable 1"));
		setText(NEXT_CELL_RIGHT, translator.getLocalName("Unavailable 2"));
		totalCol = 2;

		fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
		setCurrentFormat(fc, "", 2, false, false);
		// Moves the cursor above column 0 so the first NEXT_CELL_DOWN puts the first employee in
		// row 0.
		setLastLocation(0, -1, 0);
		boolean subtotals = false;
		int startOfSection = 0;
		Object prevObject = null;
		
		for (Employee employee : employees) {
			setObject(NEXT_CELL_DOWN, employee);
			int cr = getLastLocation().getRow();
			setObject(0, cr, 1, employee.getHomeDept());
			for (DaysUnavailable du : employee.getDaysUnavailable()) {
				String type = translator.getLocalName(du.getType());
				// The column is found by matching the translated type against the labels in row
				// -1, so each type must translate to one of the category labels written above.
				int cc = findObjectInRow(type, 0, -1).getCol();
				setNumber(0, cr, cc, du.getDays());
			}
			// Puts the cursor back on column 0 of this row so the next employee goes one row down.
			setLastLocation(0, cr, 0);
		}

		fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
		setCurrentFormat(fc, "", 0, false, false);
		setText(NEXT_CELL_DOWN, translator.getLocalName("Total"));
		// totalRow equals the number of employees: with 3 employees in rows 0 to 2 the Total label
		// lands in row 3, and with none it lands in row 0 and the row-total loop does nothing.
		totalRow = getLastLocation().getRow();
		setCurrentFormat(fc, " ", 2, false, false);
		// For each employee row, column 2 gets the total of columns 3 to 9; for row 0 the formula
		// sums row 3, columns 3 to 9.
		for (int row = 0; row < totalRow; row++) {
			String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 3) + ":" +
							CommonUtilities.translateToExcelStyleReference(row + formulaOffset, 9) + ")";
			Cell startCell = new Cell(0, row, 3);
			Cell endCell = new Cell(0, row, 9);
			setNumber(0, row, totalCol, getTotal(startCell, endCell));
			setFormula(0, row, totalCol, f);
		}
		setCurrentFormat(fc, " ", 2, true, true);
		// Rewrites the Total label in the newer format and blanks column 1 of the total row.
		setObject(0, totalRow, 0, translator.getLocalName("Total"));
		setObject(NEXT_CELL_RIGHT, translator.getLocalName(" "));
		// Columns 2 to 9, the Total column included, each get the sum of model rows 0 to totalRow
		// - 1; with totalRow 3 the formula covers rows 3 to 5.
		for (int col = 2; col <= 9; col++) {
			String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(0 + formulaOffset, col) + ":" +
						CommonUtilities.translateToExcelStyleReference(totalRow + formulaOffset - 1, col) + ")";
			Cell startCell = new Cell(0, 0, col);
			Cell endCell = new Cell(0, totalRow - 1, col);
			setNumber(0, totalRow, col, getTotal(startCell, endCell));
			setFormula(0, totalRow, col, f);
		}

		
		setColumnWidth(0, 0, 200);
		setColumnWidth(0, 1, 200);
		setFixedColumns(0, 1);
		
		setShowGrid(0, true);

		setPageMultiSegmentStrings(stringArray.toStringArray());
	}

}
