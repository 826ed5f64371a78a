/*
 * Builds a one-department spreadsheet of salary charges, one row per employee-position and a total
 * row at the bottom. The constructor stores its inputs and calls setup(), which runs in three
 * passes. The first pass writes the header and one row per unique employee-position, grouped by
 * position, with a blank subtotal row after each group of two or more. The second pass adds each
 * split's FTE and amounts into that row. The last pass writes the totals and subtotals, each as a
 * static number plus a SUM formula, and removes a scratch column.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosition;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class ChargesByPositionReportModel extends SimpleSpreadsheetModel
{
	/**
	 * The translator localizes every header and label, including the split type names.
	 */
	private MessageTranslator translator;
	private String currency;
	/**
	 * Provides both the set of report rows, via getUniqueEmployeePositions, and the amounts summed
	 * into them.
	 */
	private List<EmployeePosStepPayPeriodSplitFacade> deptSplits;
	private SalaryPlanElementItem dept;
	private SalaryPlanDecimals decimals;

	public ChargesByPositionReportModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplitFacade> deptSplits,
		SalaryPlanElementItem dept, SalaryPlanDecimals decimals)
	{
		this.translator = translator;
		this.currency = currency;
		this.deptSplits = deptSplits;
		this.dept = dept;
		this.decimals = decimals;
		// setup() reads every field, so it must run only after all of them are assigned.
		setup();
	}

	private void setup()
	{
		FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
		addSheetHeaderForPrinting(0, translator.getLocalName("Department") + ": " + dept.toString(), fc);
		// Added to model rows when building spreadsheet cell references, since model row 0 sits
		// below the header rows.
		int formulaOffset = 3;
		setCurrentFormatDefault();
		setText(0, -1, 0, translator.getLocalName("Position"));
		setText(0, -1, 1, translator.getLocalName("Employee"));
		setText(0, -1, 2, translator.getLocalName("Home\nDepartment"));
		setText(0, -1, 3, translator.getLocalName("%\nAllocated"));
		setText(0, -1, 4, translator.getLocalName("FTE\nAllocated"));
		setText(0, -1, 5, translator.getLocalName("Comp."));
		setText(0, -1, 6, translator.getLocalName("Benefits"));
		setText(0, -1, 7, translator.getLocalName("Total"));

		// Each split type gets a comp column and a benefits column. With two type names, comp goes
		// in columns 8 and 9, benefits in 10 and 11, and column 12 (8 + 2n) becomes the scratch
		// column that is deleted at the end.
		int sc = 8;
		List<String> typeNames = EmployeePositionSplit.getTypeNames();
		for (String typeName : typeNames)
		{
			setText(0, -1, sc, translator.getLocalName("Comp.") + "\n" + translator.getLocalName(typeName));
			setText(0, -1, sc + typeNames.size(), translator.getLocalName("Benefits") + "\n" + translator.getLocalName(typeName));
			sc++;
		}
		// Row -1 makes the first NEXT_CELL_DOWN write land on row 0.
		setLastLocation(0, -1, 0);
		TreeMap<EmployeePosition, EmployeePosStepPayPeriodSplitFacade> employeePositions = EmployeePosStepPayPeriodSplitFacade
			.getUniqueEmployeePositions(deptSplits);
		List<EmployeePosition> emppos = new ArrayList<EmployeePosition>(employeePositions.keySet());
		Collections.sort(emppos, new EmployeePosition.PositionSort());
		int totalRow = getLastLocation().getRow();
		int employeeCount = 0;
		Position prePosition = null;
		List<Integer> subTotalRows = new ArrayList<Integer>();
		// Rows arrive sorted by position, so equal positions are adjacent. Only the first row of a
		// group shows the position name.
		for (EmployeePosition ep : emppos)
		{
			if (ep.getPosition().equals(prePosition))
			{
				employeeCount++;
				setObject(NEXT_CELL_DOWN, new EmployeePositionWrap(ep, false));
			}
			else
			{
				// A group with a single employee gets no subtotal row.
				if (employeeCount > 1)
				{
					setObject(NEXT_CELL_DOWN, "");
					subTotalRows.add(getLastLocation().getRow());
				}
				prePosition = ep.getPosition();
				employeeCount = 1;
				setObject(NEXT_CELL_DOWN, new EmployeePositionWrap(ep));
			}
			setObject(NEXT_CELL_RIGHT, ep.getEmployee());
			setObject(NEXT_CELL_RIGHT, employeePositions.get(ep).getEmployeeHomeDept());
			fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
			setCurrentFormat(fc, "%", decimals.getReportPercentages(), false, false);
			setNumber(NEXT_CELL_RIGHT, employeePositions.get(ep).getSplitPercentage());
			// Moves the cursor back to column 0 so the next NEXT_CELL_DOWN starts a new row in the
			// position column.
			setLastLocation(0, getLastLocation().getRow(), 0);
			totalRow = getLastLocation().getRow();
		}
		// Closes the last group, which the loop never reaches a position change for.
		if (employeeCount > 1)
		{
			setObject(NEXT_CELL_DOWN, "");
			subTotalRows.add(getLastLocation().getRow());
			totalRow = getLastLocation().getRow();
		}

		String previousEps = "";
		for (EmployeePosStepPayPeriodSplitFacade split : deptSplits)
		{
			// Splits with zero total amount add nothing and are skipped.
			if ((split.getBenefitAmt() + split.getCompAmt()) == 0)
				continue;
			int col = 5;
			// Pay category type 1 counts as benefits (column 6). Everything else counts as
			// compensation (column 5).
			if (split.getPayCategoryType() == 1)
				col = 6;
			EmployeePosition ep = split.getEmployeePosition();
			EmployeePositionWrap epw = new EmployeePositionWrap(ep);
			// The lookup matches on EmployeePosition alone, through EmployeePositionWrap.equals,
			// so it finds the row whether or not the position name is displayed.
			int row = findObjectInCol(epw, 0, 0).getRow();
			if (row < 0)
				continue;
			if (col == 5 && split.getFteAllocated() != 0 )
			{
				// The scratch column stores the pay category recorded for this row. FTE is added
				// when none is recorded yet, when the category matches the recorded one, or when
				// the split's employee-position-step differs from the previous comp split.
				Object pc = getObject(0, row, 8 + typeNames.size()*2); 
				if (pc == null || pc.equals("") || ! (pc instanceof String) || pc.equals(split.getPayCategory()) || ! split.getEmployeePosStep().equals(previousEps) )
				{
					fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
					setCurrentFormat(fc, " ", decimals.getReportFTE(), false, false);
					if (split.isIncludeFTE())
						setNumberAdd(0, row, 4, split.getFteAllocated());
					setObject(0, row, 8 + typeNames.size()*2, split.getPayCategory()); // use column with name of pay category to ensure 1st pay category is recorded
				}
				previousEps = split.getEmployeeId() + "-" + split.getPositionId() + "-" + split.getStep();
			}
			fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
			setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
			// Each amount goes into its comp or benefits column and into the Total column 7.
			setNumberAdd(0, row, col, split.getBenefitAmt() + split.getCompAmt());
			setNumberAdd(0, row, 7, split.getBenefitAmt() + split.getCompAmt());
			// A split type that is not in the type list adds to no per-type column.
			int si = typeNames.indexOf(split.getSplitType());
			if (si >= 0 && col == 5)
				setNumberAdd(0, row, 8 + si, split.getBenefitAmt() + split.getCompAmt());
			if (si >= 0 && col == 6)
				setNumberAdd(0, row, 8 + typeNames.size() + si, split.getBenefitAmt() + split.getCompAmt());
		}
		fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
		setCurrentFormat(fc, "", 0, false, false);
		// totalRow becomes the row just after the last data or subtotal row. With no rows it goes
		// from -1 to 0.
		int startRow = ++totalRow < 1 ? totalRow : 0;
		setText(0, totalRow, 0, translator.getLocalName("Total"));
		setCurrentFormat(fc, " ", decimals.getReportFTE(), false, false);
		// The static total is taken before subtotal rows are filled in, so subtotal cells are
		// still empty and are not counted twice.
		Cell startCell = new Cell(0,0,4);
		Cell endCell = new Cell(0,totalRow -1,4);
		setNumber(0, totalRow, 4, getTotal(startCell, endCell, decimals.getReportFTE()));
		String f = "";
		// The formula sums the ranges between subtotal rows, skipping the subtotal rows
		// themselves. For example, with a subtotal at row 2 and the total at row 5, it sums model
		// rows 0–1 and 3–4, each shifted by formulaOffset.
		for (int subTotalRow : subTotalRows)
		{
			if (f.length() > 0)
				f += "+";
			f += "SUM(" + CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset, 4) + ":"
				+ CommonUtilities.translateToExcelStyleReference(subTotalRow+formulaOffset-1, 4) + ")";
			startRow = subTotalRow + 1;
		}
		if (startRow <= totalRow)
		{
			if (f.length() > 0)
				f += "+";
			f += "SUM(" + CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset, 4) + ":"
				+ CommonUtilities.translateToExcelStyleReference(totalRow+formulaOffset-1, 4) + ")";
		}
		// After the loop, startRow is 0 or one past the last subtotal row, so the formula is
		// written only when at least one row lies before the total.
		if (totalRow > startRow)
			setFormula(0, totalRow, 4, f);

		setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
		// Runs the same range-splitting over every money and per-type column, stopping short of
		// the scratch column.
		for (int col = 5; col < 8 + typeNames.size() * 2; col++)
		{
			f = "SUM(" + CommonUtilities.translateToExcelStyleReference(startRow + formulaOffset, col) + ":"
				+ CommonUtilities.translateToExcelStyleReference(totalRow + formulaOffset - 1, col) + ")";
			startCell = new Cell(0,0,col);
			endCell = new Cell(0,totalRow -1,col);
			setNumber(0, totalRow, col, getTotal(startCell, endCell, decimals.getReportFinancial()));
			f = "";
			startRow = totalRow < 1 ? totalRow : 0;
			for (int subTotalRow : subTotalRows)
			{
				if (f.length() > 0)
					f += "+";
				f += "SUM(" + CommonUtilities.translateToExcelStyleReference(startRow + formulaOffset, col) + ":"
					+ CommonUtilities.translateToExcelStyleReference(subTotalRow + formulaOffset - 1, col) + ")";
				startRow = subTotalRow + 1;
			}
			if (startRow <= totalRow)
			{
				if (f.length() > 0)
					f += "+";
				f += "SUM(" + CommonUtilities.translateToExcelStyleReference(startRow + formulaOffset, col) + ":"
					+ CommonUtilities.translateToExcelStyleReference(totalRow + formulaOffset - 1, col) + ")";
			}
			if (totalRow > startRow)
				setFormula(0, totalRow, col, f);
		}
		// The row above each subtotal row holds the last member of its group.
		for (int subTotalRow : subTotalRows)
		{
			Object o = getObject(0, subTotalRow - 1, 0);
			if (!(o instanceof EmployeePositionWrap))
				continue;
			Position position = ((EmployeePositionWrap) o).getEmployeePosition().getPosition();
			employeeCount = 1;
			// Walks upward while the rows hold the same position, counting the group. For example,
			// members on rows 3–5 with the subtotal on row 6 give a count of 3.
			while (true)
			{
				o = getObject(0, subTotalRow - employeeCount - 1, 0);
				if (!(o instanceof EmployeePositionWrap))
					break;
				Position aboveRowPosition = ((EmployeePositionWrap) o).getEmployeePosition().getPosition();
				if (!aboveRowPosition.equals(position))
					break;
				employeeCount++;
			}
			fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
			for (int col = 4; col < 8 + typeNames.size() * 2; col++)
			{
				if (col == 4)
					setCurrentFormat(fc, "", decimals.getReportFTE(), false, false);
				else
					setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
				setLastLocation(0, subTotalRow, col);
				startRow = subTotalRow - employeeCount;
				// Adds each member's value into the subtotal cell to get the static number. The
				// formula covers the same rows.
				for (int row = startRow; row < subTotalRow; row++)
				{
					setNumberAdd(NEXT_CELL_CURRENT, getNumber(0, row, col));
				}
				f = "SUM(" + CommonUtilities.translateToExcelStyleReference(startRow + formulaOffset, col) + ":"
					+ CommonUtilities.translateToExcelStyleReference(subTotalRow + formulaOffset - 1, col) + ")";
				setFormula(0, subTotalRow, col, f);
			}
		}
		// Removes the scratch pay-category column now that the FTE pass is done.
		deleteCol(0, 8 + typeNames.size() * 2);
		setColumnWidth(0, 0, 180);
		setColumnWidth(0, 1, 140);
		setColumnWidth(0, 2, 180);
		setFixedColumns(0, 3);
		setHeaderHeight(0, 60);
		setShowGrid(0, true);
		setPageMultiSegmentStrings(dept.toStringArray());
	}

	/**
	 * Wraps a row's EmployeePosition in column 0 so that only a group's first row renders the
	 * position name, while every row can still be found by its EmployeePosition.
	 */
	private class EmployeePositionWrap
	{
		private EmployeePosition ep;
		private boolean display;

		EmployeePositionWrap(EmployeePosition ep)
		{
			this(ep, true);
		}

		EmployeePositionWrap(EmployeePosition ep, boolean display)
		{
			this.ep = ep;
			this.display = display;
		}

		/**
		 * Ignores the display flag, so a displayed wrapper and a hidden one for the same
		 * EmployeePosition compare equal.
		 */
		public boolean equals(Object o)
		{
			if (!(o instanceof EmployeePositionWrap))
				return false;
			EmployeePositionWrap in = (EmployeePositionWrap) o;
			return in.getEmployeePosition().equals(ep);
		}

		public String toString()
		{
			return display ? ep.getPosition().toString() : "";
		}

		public EmployeePosition getEmployeePosition()
		{
			return ep;
		}
	}

}
