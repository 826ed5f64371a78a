package com.zalvorio.AddIns.Lambton.SPReports;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class WageAnalysisModel extends SimpleSpreadsheetModel
{
	private MessageTranslator translator;
	private String currency;
	private List<EmployeePosStepPayPeriodSplitFacade> deptSplits;
	private SalaryPlanElementItem dept;
	private Tree rollupTree; 
	
	public WageAnalysisModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplitFacade> deptSplits,
					SalaryPlanElementItem dept, Tree rollupTree)
	{
		super();
		
		this.translator = translator;
		this.currency = currency;
		this.deptSplits = deptSplits;
		this.dept = dept;
		this.rollupTree = rollupTree;
		
		setup();
	}

	private void setup()
	{
		// format and write the first line of the title
		// Setup the default format and write the report title and the department they are looking at at the top of the report.
		FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
		setCurrentFormat(fc, "", 0, false, false);
		setText(0, 0, 0, translator.getLocalName("Wage Analysis"));
		setText(0, 1, 0, translator.getLocalName("Department") + ": " + dept.toString());
		setCurrentFormatDefault();
		
		// Now write the column headers and use them to determine the columns for our data.
		setText(0, -1, 0, translator.getLocalName("Employee"));
		setText(0, -1, 1, translator.getLocalName("Position"));
		setText(0, -1, 2, translator.getLocalName("Home\nDepartment"));
		setText(0, -1, 3, translator.getLocalName("Split\nDepartment"));
		setText(0, -1, 4, translator.getLocalName("FTE\nAllocated"));
		setText(0, -1, 5, translator.getLocalName("Step"));
		setText(0, -1, 6, translator.getLocalName("Rate"));
		setText(0, -1, 7, translator.getLocalName("Hours"));
		// Rollup headers start at column 8, right after the eight fixed headers written above.
		int sc = 8;
		TreeMap<Pair<Integer, String>, List<Pair<String, String>>> columns = LambtonSalaryPlanReportMethods.getColumns(rollupTree, "01");
		for (Pair<Integer, String> column : columns.keySet())
		{
			// Up to the first three spaces become line breaks so long headers wrap over several
			// lines, then '^' becomes a space. The same rewrite is applied to the lookup key in
			// the comp loop, so both must change together.
			setText(0, -1, sc, column.getSecondEntry().replaceFirst(" ", "\n").replaceFirst(" ", "\n").replaceFirst(" ", "\n").replace("^", " "));
			sc++;
		}
		// Total sits one column right of the last rollup header, so its index depends on how many
		// columns getColumns returns; the Rate formula in column 6 also points at it.
		int totalCol = getLastLocation().getCol() + 1;
		setText(0, -1, totalCol, "Total");		
		setLastLocation(0, 2, 0);
		
		// Initially set all columns other then the first 3 to hidden. We will unhide any that actually have information as we go
		TreeMapSet<Integer> hiddenColumns = new TreeMapSet<Integer>();
		// Column 3 is hidden too, despite the comment above, so only columns 0 to 2 start visible;
		// Split Department is shown only once a split differs from its home department.
		for (int c = 3; c <= totalCol; c++)
			hiddenColumns.add(c);
		
		// Now we set up our indexes. First get the unique employee position steps from all the selected departments
		TreeMap<EmployeePositionStep, EmployeePosStepPayPeriodSplitFacade> employeePositionSteps = 
					EmployeePosStepPayPeriodSplitFacade.getUniqueEmployeePositionSteps(deptSplits);
		
		// Then break those down by employee
		TreeMap<Employee, List<EmployeePositionStep>> employees = new TreeMap<Employee, List<EmployeePositionStep>>();
		for (EmployeePositionStep eps : employeePositionSteps.keySet())
		{
			List<EmployeePositionStep> list = new ArrayList<EmployeePositionStep>();
			// Reuses the list already mapped for this employee so each employee gets one list of
			// all their position steps, in EmployeePositionStep order.
			if (employees.containsKey(eps.getEmployee()))
				list = employees.get(eps.getEmployee());
			else
				employees.put(eps.getEmployee(), list);
			list.add(eps);
		}

		// Then finally get a list of all the unique employee position steps by compensation lines
		TreeMap<EmployeePositionStep, List<EmployeePosStepPayPeriodSplitFacade>> epslist = 
					EmployeePosStepPayPeriodSplitFacade.getUniqueEmployeePositionStepsList(deptSplits);
		
		// OK, now run through all the employees
		// NOTE: We add formulas to calculate the totals per employee and for the whole report
		TreeMap<Integer, Double> colTotals = new TreeMap<Integer, Double>();
		List<Pair<Integer, Integer>> totalFormulaRows = new ArrayList<Pair<Integer, Integer>>();
		boolean startNewTotalFormulaSection = true;
		// A run of consecutive detail rows forms one SUM section in totalFormulaRows; an employee
		// subtotal row closes the section so the grand total never counts those rows twice.
		for (Employee emp : employees.keySet())
		{
			// Keep track of the totals by employee
			TreeMap<Integer, Double> colAmts = new TreeMap<Integer, Double>();
			
			// Run through the employee position steps the employee has
			for (EmployeePositionStep eps : employees.get(emp))
			{
				EmployeePosStepPayPeriodSplitFacade summarysplit = employeePositionSteps.get(eps);
				setObject(NEXT_CELL_DOWN, eps);
				setObject(NEXT_CELL_RIGHT, summarysplit.getPositionId() + " " + summarysplit.getPositionName());
				setObject(NEXT_CELL_RIGHT, summarysplit.getEmployeeHomeDept());
				// Only display the split dept if it is different from the home Dept
				if(!summarysplit.getSplitDepartment().equals(summarysplit.getEmployeeHomeDept()))
				{
					setObject(NEXT_CELL_RIGHT, summarysplit.getSplitDepartment());
					hiddenColumns.remove(getLastLocation().getCol());
				}
				else
					setObject(NEXT_CELL_RIGHT, "");
				// Leave the FTE column blank for now, it is filled in below
				setObject(NEXT_CELL_RIGHT, "");
				setCurrentFormatDefault();
				Cell c = setObject(NEXT_CELL_RIGHT, summarysplit.getStep());
				hiddenColumns.remove(getLastLocation().getCol());
				c.getCellFormt().setAlignment(0);

				setCurrentFormatDefault();
				// Row index of the detail line just started; the numeric cells below are written
				// by absolute row and column, not by cursor moves.
				int row = getLastLocation().getRow();
				// Only put FTE/Hours in if their is something, avoids "0" lines
				if(summarysplit.getFteAllocated() != 0d)
				{
					fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
					setCurrentFormat(fc, " ", 4, false, false);
					if (summarysplit.isIncludeFTE())
					{
						setNumber(0, row, 4, summarysplit.getFteAllocated());
						hiddenColumns.remove(getLastLocation().getCol());
						
						colAmts.put(4, summarysplit.getFteAllocated() + (colAmts.get(4) == null ? 0.0 : colAmts.get(4)));
						colTotals.put(4, summarysplit.getFteAllocated() + (colTotals.get(4) == null ? 0.0 : colTotals.get(4)));
					}
					// Hours stays a live formula, e.g. standard hours 35 times FTE 0.5 gives 17.5,
					// so the sheet recalculates if either value is edited.
					String f = summarysplit.getStdHrsOverride() + "*" + summarysplit.getFteAllocated();
					setCurrentFormat(fc, " ", 0, false, false);
					setNumber(0, row, 7, summarysplit.getStdHrsOverride() * summarysplit.getFteAllocated());
					hiddenColumns.remove(getLastLocation().getCol());
					
					colAmts.put(7, summarysplit.getStdHrsOverride() * summarysplit.getFteAllocated() + (colAmts.get(7) == null ? 0.0 : colAmts.get(7)));
					colTotals.put(7, summarysplit.getStdHrsOverride() * summarysplit.getFteAllocated() + (colTotals.get(7) == null ? 0.0: colTotals.get(7)));
					
					setFormula(0, row, 7, f);
					setCurrentFormatDefault();
					setCurrentFormat(fc, " ", 2, false, false);
					setNumber(0, row, 6, summarysplit.getCompAmt() / (summarysplit.getStdHrsOverride() * summarysplit.getFteAllocated()));
					hiddenColumns.remove(getLastLocation().getCol());
					// Rate is the row total over hours; references are one-based, hence row+1.
					// With a total of 700 and 17.5 hours, Rate shows 40.
					f = CommonUtilities.translateToExcelStyleReference(row+1, totalCol) + "/" +
						CommonUtilities.translateToExcelStyleReference(row+1, 7);
					setFormula(0, row, 6, f);
				}

				// Get the rest of the comp and benefit information in the right columns under the right headers
				List<EmployeePosStepPayPeriodSplitFacade> complist = epslist.get(eps);
				if (complist == null)
					complist = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();

				// Run through the compensation information
				for (EmployeePosStepPayPeriodSplitFacade split : complist)
				{
					// Skip pay category type 1
					if (split.getPayCategoryType() == 1)
						continue;

					// Let's put the value in the right column, first get the right header
					String payCategory = split.getPayCategory();
					String columnId = LambtonSalaryPlanReportMethods.getColumnForCompBenefitType(columns, payCategory);
					// A pay category with no mapped rollup column goes under "Other". If no header
					// matches, findObjectInRow returns a negative column and the amount is dropped
					// from the columns while still counted in the row total.
					if (columnId.equals(""))
						columnId = "Other";
					columnId = columnId.replaceFirst(" ", "\n").replaceFirst(" ", "\n").replaceFirst(" ", "\n").replace("^", " ");
					int col = findObjectInRow(columnId, 0, -1).getCol();
					if (col < 0)
						continue;
					
					// Add the value to the column, could have multiple benefits of the same type
					fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
					setCurrentFormat(fc, currency, 2, false, false);
					// Adds to the cell instead of overwriting it, because several benefits can map
					// to the same column on one row.
					setNumberAdd(0,row, col, split.getCompAmt());
					hiddenColumns.remove(getLastLocation().getCol());
					
					// Put that value in the column totals for the employee and for the whole schedule
					colAmts.put(col, split.getCompAmt() + (colAmts.get(col) == null ? 0.0 : colAmts.get(col)));
					colTotals.put(col, split.getCompAmt() + (colTotals.get(col) == null ? 0.0 : colTotals.get(col)));
					
				}
				
				// Always put a total on the row
				fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
				setCurrentFormat(fc, currency, 2, false, false);
				setNumber(0, row, totalCol, summarysplit.getCompAmt());
				hiddenColumns.remove(getLastLocation().getCol());
				
				// Put that value in the column totals for the employee and for the whole schedule
				colAmts.put(totalCol, summarysplit.getCompAmt() + (colAmts.get(totalCol) == null ? 0.0 : colAmts.get(totalCol)));
				colTotals.put(totalCol, summarysplit.getCompAmt() + (colTotals.get(totalCol) == null ? 0.0 : colTotals.get(totalCol)));				

				// The first detail row after a section break opens a new range; later rows only
				// stretch its end row.
				if (startNewTotalFormulaSection)
				{
					totalFormulaRows.add(new Pair<Integer, Integer>(row, row));
					startNewTotalFormulaSection = false;
				}
				else
				{
					if (totalFormulaRows.size() > 0)
					{
						Pair<Integer, Integer> section = totalFormulaRows.get(totalFormulaRows.size()-1);
						section.setSecondEntry(row);
					}
				}
				
				setCurrentFormatDefault();
				setLastLocation(0, getLastLocation().getRow(), 0);
			}

			// A subtotal row is written only for employees with more than one position step.
			// Single-step employees keep adding to the open section.
			if (employees.get(emp).size() > 1)
			{				
				fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
				setCurrentFormat(fc, "", 0, false, false);
				setObject(NEXT_CELL_DOWN, "Total " + emp.toString());
				int row = getLastLocation().getRow();
				for (int colNo : colAmts.keySet())
				{
					// Format precision follows the column: 4 decimals for FTE, 0 for Hours, 2 for
					// money columns.
					setCurrentFormat(fc, "", (colNo == 4 ? 4 : (colNo == 7 ? 0 : 2)), false, false);
					setNumber(0, row, colNo, colAmts.get(colNo));
					// The subtotal sums the rows just above it, one per position step. Here row is
					// used without +1 while other formulas add one, so any change to row numbering
					// must keep both conventions consistent.
					String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(row - employees.get(emp).size() + 1, colNo) 
						+ ":" + CommonUtilities.translateToExcelStyleReference(row, colNo) + ")";
					setFormula(0, row, colNo, f);
				}
				startNewTotalFormulaSection = true;

				setCurrentFormatDefault();
				setLastLocation(0, getLastLocation().getRow(), 0);
			}			
		}
		
		// Grand total goes on the row after the last detail or subtotal row.
		int totalRow = getLastLocation().getRow() + 1;

		// Write the totals for each column
		fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
		// Only columns that received a value get a total; the cached sum is kept when no formula
		// sections exist.
		setText(0, totalRow, 0, "Total");
		for (int colNo : colTotals.keySet())
		{
			setCurrentFormat(fc, "", (colNo == 4 ? 4 : (colNo == 7 ? 0 : 2)), false, false);
			setNumber(0, totalRow, colNo, colTotals.get(colNo));
			String f = "";
			for (Pair<Integer, Integer> section : totalFormulaRows)
			{
				if (f.length() != 0)
					f += "+";
				// Add one to the rows as we ignore the header row
				int first = section.getFirstEntry() + 1;
				int last = section.getSecondEntry() + 1;
				f += "SUM(" + CommonUtilities.translateToExcelStyleReference(first, colNo) + ":" +  
						CommonUtilities.translateToExcelStyleReference(last, colNo) + ")";
			}
			// Only set the formula if there were rows to sum, otherwise keep the calculated total
			if (f.length() > 0)
				setFormula(0, totalRow, colNo, f);
		}

		// Adjust the column widths and fix the first three columns so they always show
	    setColumnWidth(0, 0, 140);
	    setColumnWidth(0, 1, 180);
	    setColumnWidth(0, 2, 140);
	    setColumnWidth(0, 3, 140);
	    setColumnWidth(0, 4, 50);
	    setColumnWidth(0, 5, 40);
	    setColumnWidth(0, 6, 50);
	    setColumnWidth(0, 7, 50);
		// The first three columns stay fixed while the rest scroll horizontally.
		setFixedColumns(0, 3);
		// Our headers are taller since we use 3-4 lines for some
		setHeaderHeight(0, 60);
		// Put a grid down
		setShowGrid(0, true);
		// Hide all the colaumns we didn't write anything in
		for(Integer c : hiddenColumns.values())
			addHiddenColumn(0, c);
		// Pages are segmented by the department's string parts.
		setPageMultiSegmentStrings(dept.toStringArray());

	}
}
