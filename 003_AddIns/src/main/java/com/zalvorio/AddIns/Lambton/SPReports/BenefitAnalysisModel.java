/*
 * Builds a one-sheet spreadsheet of each employee position with salary splits in a department.
 * Benefit amounts are spread over columns taken from the rollup tree, with subtotals per employee
 * and a grand total row. The constructor writes the whole sheet through setup: headings first,
 * then one row per position grouped by employee, then the totals, formulas, widths and hidden
 * columns. Writing depends on the model's last location, since NEXT_CELL_DOWN and NEXT_CELL_RIGHT
 * continue from the last cell set. Columns 3 through the total column start hidden and are shown
 * again once a cell in them is written.
 */
package com.zalvorio.AddIns.Lambton.SPReports;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosition;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Spreadsheet model of the benefit analysis of a department.
 */

public class BenefitAnalysisModel extends SimpleSpreadsheetModel
{
	private MessageTranslator translator;
	private String currency;
	private List<EmployeePosStepPayPeriodSplitFacade> deptSplits;
	private SalaryPlanElementItem dept;
	private Tree rollupTree;
	
	/**
	 * Stores the inputs and builds the sheet at once, so the model is complete when the
	 * constructor returns; dept supplies the heading text and the page segment strings.
	 */
	public BenefitAnalysisModel(MessageTranslator translator,
			String currency,
			List<EmployeePosStepPayPeriodSplitFacade> deptSplits,
			SalaryPlanElementItem dept,
			Tree rollupTree)
	{
		this.translator = translator;
		this.currency = currency;
		this.deptSplits = deptSplits;
		this.dept = dept;
		this.rollupTree = rollupTree;
		setup();
	}

	private void setup()
	{
		FontAndColor fc = new FontAndColor(
				HEADER2_FONT, Color.white, Color.blue);
		
		setCurrentFormat(fc, "", 0, false, false);
		// Rows 0 and 1 hold the title and the department in the blue heading format. Row -1 holds
		// the column headings, written in the default format.
		setText(0, 0, 0, translator.getLocalName("Benefit Analysis"));
		setText(0, 1, 0, translator.getLocalName("Department") + ": " + dept.toString());
		
		setCurrentFormatDefault();
		setText(0, -1, 0, translator.getLocalName("Employee"));
		setText(0, -1, 1, translator.getLocalName("Position"));
		setText(0, -1, 2, translator.getLocalName("Home\nDepartment"));
		setText(0, -1, 3, translator.getLocalName("Split\nDepartment"));
		
		// add the columns
		int sc = 4;
		// Heading columns come from the rollup tree with the argument "02". TreeMap order sets
		// their order from left to right, starting at column 4.
		TreeMap<Pair<Integer,String>, List<Pair<String,String>>> columns = 
			LambtonSalaryPlanReportMethods.getColumns(rollupTree, "02");
		
		for (Pair<Integer,String> column : columns.keySet())
		{
			// The first three spaces of a label become line breaks, and each ^ then becomes a
			// space: "Life Ins Employer Paid Share" becomes "Life", "Ins", "Employer" and "Paid
			// Share" on four lines. Amounts later find their column by applying the same change to
			// the label, so both changes must stay the same.
			setText(0, -1, sc, column.getSecondEntry()
				.replaceFirst(" ", "\n")
				.replaceFirst(" ", "\n")
				.replaceFirst(" ", "\n")
					.replace("^", " ")); 
			if (column.getSecondEntry().contains("*F/S"))
				setColumnWidth(0, sc, 45);
			sc += 1;
		}
		
		// After the heading loop the last location is the last heading cell, so the total column
		// comes right after the rollup columns.
		int totalCol = getLastLocation().getCol() + 1;
		setText(0, -1, totalCol, "Total");
		// rows are added below row 2
		// note setLastLocation is exclusive
		setLastLocation(0, 2, 0);
		// initially hide all columns; the ones that get data are shown again
		TreeMapSet<Integer> hiddenColumns = new TreeMapSet<Integer>();
		// Columns 0 to 2 are never hidden; column 3, the split department, through the total
		// column start hidden.
		for (int c = 3; c <= totalCol; c += 1)
		{
			hiddenColumns.add(c);
		}
		
		// one summary split per employee position
		TreeMap<EmployeePosition, EmployeePosStepPayPeriodSplitFacade> employeePositions = 
			EmployeePosStepPayPeriodSplitFacade.getUniqueEmployeePositionSplits(deptSplits);
		// group the positions by employee
		TreeMap<Employee, List<EmployeePosition>> employees = 
			new TreeMap<Employee, List<EmployeePosition>>();
		// Positions are grouped under their employee; the TreeMap sets the order of employees, and
		// each list keeps the order of the position map.
		for (EmployeePosition ep : employeePositions.keySet())
		{
			List<EmployeePosition> list = new ArrayList<EmployeePosition>();
			if (employees.containsKey(ep.getEmployee()))
			{
				list = employees.get(ep.getEmployee());
			}
			else
			{
				employees.put(ep.getEmployee(), list);
			}
			list.add(ep);
		}
		// get the payCategories in a list indexed by employeeposition
		TreeMap<EmployeePosition, List<EmployeePosStepPayPeriodSplitFacade>> eplist = 
			EmployeePosStepPayPeriodSplitFacade.getUniqueEmployeePositionsList(deptSplits);
		// hold onto the stuff for the totals
		TreeMap<Integer, Double> colTotals = new TreeMap<Integer, Double>();
		// start each new total formula
		List<Pair<Integer,Integer>> totalFormulaRows = new ArrayList<Pair<Integer,Integer>>();
		// totalFormulaRows holds runs of consecutive position rows with no employee subtotal
		// between them, and the grand total formula sums each run so that subtotal rows are not
		// counted twice. A one-position employee on row 3 and a two-position employee on rows 4
		// and 5 give the run (3, 5); the subtotal on row 6 ends it, and a next position on row 7
		// starts the run (7, 7).
		boolean startNewTotalFormulaSection = true;
		for (Employee emp : employees.keySet())
		{
			// for each employee, loop through
			TreeMap<Integer, Double> colAmts = new TreeMap<Integer, Double>();
			
			for (EmployeePosition ep : employees.get(emp))
			{
				EmployeePosStepPayPeriodSplitFacade summarysplit =
					employeePositions.get(ep);
				setObject(NEXT_CELL_DOWN, ep);
				setObject(NEXT_CELL_RIGHT, summarysplit.getPositionId() + " " + summarysplit.getPositionName());
				setObject(NEXT_CELL_RIGHT, summarysplit.getEmployeeHomeDept());
				// The split department is written only when it differs from the home department,
				// and only then is column 3 shown.
				if (!summarysplit.getSplitDepartment().equals(summarysplit.getEmployeeHomeDept()))
				{
					setObject(NEXT_CELL_RIGHT, summarysplit.getSplitDepartment());
					hiddenColumns.remove(getLastLocation().getCol());
				}
				else
				{
					setObject(NEXT_CELL_RIGHT, "");
				}
				setCurrentFormatDefault();
				int row = getLastLocation().getRow();
				List<EmployeePosStepPayPeriodSplitFacade> complist = eplist.get(ep);
				if (complist == null) complist = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
				// setNumberAdd adds to the cell, so splits that map to the same column in one row
				// add up: pay categories of 100 and 50 that both land in Other give 150.
				for (EmployeePosStepPayPeriodSplitFacade split : complist)
				{
					// only pay categories of type 1
					if (split.getPayCategoryType() != 1) continue;
					// find the column - if it exists then add row
					String payCategory = split.getPayCategory();
					String columnId = LambtonSalaryPlanReportMethods.getColumnForCompBenefitType(columns, payCategory);
					// Pay categories with no column go to Other. If no heading matches that text
					// either, findObjectInRow gives a negative column and the split is skipped.
					if (columnId.equals("")) columnId = "Other";
					columnId = columnId
						.replaceFirst(" ", "\n")
						.replaceFirst(" ", "\n")
						.replaceFirst(" ", "\n")
							.replace("^", " ");
					int col = findObjectInRow(columnId, 0, -1).getCol();
					if (col < 0) continue;
					
					fc = new FontAndColor(
							DEFAULT_FONT, Color.white, Color.black);
					setCurrentFormat(fc, currency, 2, false, false);
					setNumberAdd(0, row, col, split.getBenefitAmt());
					hiddenColumns.remove(getLastLocation().getCol());
					colAmts.put(col, 
							split.getBenefitAmt() +
							(colAmts.get(col) == null ? 0 : colAmts.get(col)));
					colTotals.put(col, 
							split.getBenefitAmt() + 
							(colTotals.get(col) == null ? 0 : colTotals.get(col)));
					// now compute the flag
					String flag = LambtonSalaryPlanReportMethods.getFlagForCompBenefitType(columns, payCategory);
					// A flag other than N/A goes into the cell just left of the amount, and that
					// column is shown.
					if ( !flag.equals("N/A") &&
						col != 0)
					{
						setText(0, row, col - 1, flag);
						hiddenColumns.remove(getLastLocation().getCol());
					}
				}
				// show the final total as well
				fc = new FontAndColor(
						DEFAULT_FONT, Color.white, Color.black);
				setCurrentFormat(fc, currency, 2, false, false);
				// The total column takes the summary split's benefit amount for the position, not
				// the sum of the cells written on this row.
				setNumber(0, row, totalCol, summarysplit.getBenefitAmt());
				hiddenColumns.remove(getLastLocation().getCol());
				colAmts.put(totalCol, 
						summarysplit.getBenefitAmt() +
						(colAmts.get(totalCol) == null ? 0 : colAmts.get(totalCol)));
				colTotals.put(totalCol, 
						summarysplit.getBenefitAmt() + 
						(colTotals.get(totalCol) == null ? 0 : colTotals.get(totalCol)));
				// new totals section?
				if (startNewTotalFormulaSection)
				{
					totalFormulaRows.add(new Pair<Integer,Integer>(row,row));
					startNewTotalFormulaSection = false;
				}
				else if (totalFormulaRows.size() > 0)
				{
					Pair<Integer,Integer> section = totalFormulaRows.get(totalFormulaRows.size() - 1);
					section.setSecondEntry(row);
				}
				setCurrentFormatDefault();
				// Going back to column 0 on the current row makes the next NEXT_CELL_DOWN start
				// the following row at the left.
				setLastLocation(0, getLastLocation().getRow(), 0);
			}
			// write totals for employee and reset lastlocation to 0
			if (employees.get(emp).size() > 1)
			{
				// Only employees with more than one position get a subtotal row. Each column the
				// employee had amounts in gets the computed sum plus a SUM formula over the range
				// from row minus the position count plus 1 up to row.
				fc = new FontAndColor(
						HEADER3_FONT, Color.white, Color.black);
				setCurrentFormat(fc, "", 0, false, false);
				setObject(NEXT_CELL_DOWN, "Total " + emp.toString());
				int row = getLastLocation().getRow();
				for (int colNo : colAmts.keySet())
				{
					// The precision argument is 4 for column 4, 0 for column 7 and 2 for all other
					// columns; the grand total row makes the same choice.
					setCurrentFormat(fc, "", 
							colNo == 4 ? 4 :
								colNo == 7 ? 0 : 2, false, false);
					setNumber(0, row, colNo, colAmts.get(colNo));
					String f = "SUM(" +
						CommonUtilities.translateToExcelStyleReference(
							row - employees.get(emp).size() + 1,
							colNo) +
						":" +
						CommonUtilities.translateToExcelStyleReference(
							row,
							colNo) +
						")";
					setFormula(0,
							row,
							colNo,
							f);
				}
				// startup a new total formula section
				startNewTotalFormulaSection = true;
				
				setCurrentFormatDefault();
				setLastLocation(0, getLastLocation().getRow(), 0);
			}
		}
		// write totals
		int totalRow = getLastLocation().getRow() + 1;
		fc = new FontAndColor(
				HEADER3_FONT, Color.white, Color.black);
		// The grand total row sits one row below the last row written, and only columns that
		// received amounts get a value.
		setText(0, totalRow, 0, "Total");
				
		for (int colNo : colTotals.keySet())
		{
			setCurrentFormat(fc, "", 
					colNo == 4 ? 4 :
						colNo == 7 ? 0 : 2, false, false);
			setNumber(0, totalRow, colNo, colTotals.get(colNo));
			String f = "";
			// The formula adds one SUM per run, with each row index raised by 1 before conversion,
			// so runs (3, 5) and (7, 7) give two SUM terms joined by +. With no runs no formula is
			// set, and the computed total stays.
			for (Pair<Integer,Integer> section : totalFormulaRows)
			{
				if (f.length() != 0) f += "+";
				int first = section.getFirstEntry() + 1;
				int last = section.getSecondEntry() + 1;
				f +=  "SUM(" +
					CommonUtilities.translateToExcelStyleReference(
						first,
						colNo) +
					":" +
					CommonUtilities.translateToExcelStyleReference(
						last,
						colNo) +
					")";
			}
			if (f.length() > 0)
				setFormula(0,
					totalRow,
					colNo,
					f);
		}
		
		// Widths for the four text columns, the fixed columns, the heading height, the columns
		// still hidden and the grid lines finish sheet 0.
		setColumnWidth(0, 0, 140);
		setColumnWidth(0, 1, 180);
		setColumnWidth(0, 2, 140);
		setColumnWidth(0, 3, 140);
		setFixedColumns(0, 2);
		setHeaderHeight(0, 60);
		for (Integer c : hiddenColumns.values())
			addHiddenColumn(0, c);
		setShowGrid(0, true);
		
		setPageMultiSegmentStrings(dept.toStringArray());
		
	}

}
