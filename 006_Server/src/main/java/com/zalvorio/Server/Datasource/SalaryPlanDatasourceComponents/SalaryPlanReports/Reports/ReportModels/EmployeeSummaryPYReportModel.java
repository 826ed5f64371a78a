/*
 * Builds a one-sheet spreadsheet that compares an employee's compensation and benefits for the
 * current year with the prior year. The constructor stores its inputs and runs setup right away.
 * setup makes sure both Employee objects hold a calculated SPCompensationCalculator, then sums
 * each calculated comp and benefit item across pay cycle periods into current/prior pairs. It then
 * writes one row per item: current amount, prior amount, dollar variance and percent variance,
 * followed by section totals and a grand total. Numeric cells hold both a value computed here and
 * a spreadsheet formula, and the formulas refer to each model row plus a fixed offset of 3.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * All content of this report model is produced during construction; this class has no separate
 * build step.
 */
public class EmployeeSummaryPYReportModel extends SimpleSpreadsheetModel {
	
	private MessageTranslator translator;
	private Employee employee;
	/**
	 * Prior-year counterpart of employee; its calculator runs with pyear, and its amounts fill the
	 * second entry of each pair.
	 */
	private Employee pyemployee;
	private String year;
	private String pyear;
	private String version;
	/**
	 * version and pversion appear above year and pyear in the two amount column headings.
	 */
	private String pversion;
	private String yearEnd;
	/**
	 * Number format passed to setCurrentFormat for every currency cell.
	 */
	private String currencyString;
	private Element department;
	/**
	 * Supplies the rounding places for financial amounts and the places used to format
	 * percentages.
	 */
	private SalaryPlanDecimals decimals;
	
	/**
	 * setup reads every field, so all of them must be assigned before it runs. employee and
	 * pyemployee must be non-null, and setup may replace their calculators.
	 */
	public EmployeeSummaryPYReportModel(MessageTranslator translator, Employee employee, Employee pyemployee, 
		String year, String pyear, String version, String pversion, String yearEnd, String currencyString,
		Element department, SalaryPlanDecimals decimals) {
		
		this.translator = translator;
		this.employee = employee;
		this.pyemployee = pyemployee;
		this.year = year;
		this.pyear = pyear;
		this.version = version;
		this.pversion = pversion;
		this.yearEnd = yearEnd;
		this.currencyString = currencyString;
		this.department = department;
		this.decimals = decimals;
		
		setup();
	}

	/**
	 * Writes the sheet in a fixed order: header row, Compensation section, Benefits section, then
	 * a combined total. Each part starts from the cursor row left by the part before it, so
	 * reordering the steps shifts every row and breaks the formula references.
	 */
	private void setup() {

		// A calculator that is present and already calculated is reused. Otherwise a new one is
		// created for the current year and run, so the pay cycle data read below is filled in.
		if (employee.getCalculator() == null || !employee.getCalculator().isCalculated()) {
			employee.setCalculator(new SPCompensationCalculator(employee, year, yearEnd, department)); 
			employee.getCalculator().calculate();
		}

		// The prior-year employee is handled the same way, built with pyear but with the current
		// yearEnd and department.
		if (pyemployee.getCalculator() == null || !pyemployee.getCalculator().isCalculated()) {
			pyemployee.setCalculator(new SPCompensationCalculator(pyemployee, pyear, yearEnd, department)); 
			pyemployee.getCalculator().calculate();
		}
		
		// first entry: current year amount, second entry: prior year amount
		TreeMap<Benefit, Pair <Double, Double>> benefits = new TreeMap<Benefit, Pair <Double, Double>>();
		TreeMap<PositionStepComp, Pair <Double, Double>> comps = new TreeMap<PositionStepComp, Pair <Double, Double>>();
		
		// The current-year pass adds into the first entry of each pair, and a new pair starts its
		// second entry at 0. Items are matched by the TreeMap's ordering, so items that compare
		// equal across the two years share one row.
		for (EmployeePositionStep eps : employee.getEmployeePositionSteps()) {
			
			// Steps not flagged as carrying comp or benefits contribute nothing.
			if (!eps.isCompOrBenefits())
				continue;
			
			for (PayCyclePeriod pcp : eps.getPayCycleCals().getPayCyclePeriods()) {
				
				for (Benefit benefit : pcp.getCalculatedBenefits()) {
					// Zero amounts are skipped, so an item that is zero in every period of both
					// years gets no row at all.
					if (benefit.getCalculateAmount() == 0)
						continue;
					Pair <Double, Double> benefitAmts = benefits.get(benefit);
					if (benefitAmts != null) {
						benefitAmts.setFirstEntry(benefitAmts.getFirstEntry() + benefit.getCalculateAmount());
					}
					else {
						benefits.put(benefit, new Pair<Double, Double>(benefit.getCalculateAmount(), 0d));
					}
				}
				
				// Group-level and employee-level comps are merged into one list so both feed the
				// same map.
				List<PositionStepComp> positionStepComps = new ArrayList<PositionStepComp>();
				positionStepComps.addAll(pcp.getCalculatedGroupLevelComp());
				positionStepComps.addAll(pcp.getCalculatedEmployeeLevelComp());
				
				for (PositionStepComp comp : positionStepComps) {
					if (comp.getCalculatedComp() == 0) continue;
					Pair <Double, Double> compAmts = comps.get(comp);
					if (compAmts != null) {
						compAmts.setFirstEntry(compAmts.getFirstEntry() + comp.getCalculatedComp());
					}
					else {
						comps.put(comp, new Pair<Double, Double>(comp.getCalculatedComp(), 0d));
					}
				}
			}
		}
		// Mirrors the current-year pass but adds into the second entry; an item seen only in the
		// prior year keeps a current amount of 0.
		for (EmployeePositionStep eps : pyemployee.getEmployeePositionSteps()) {
			
			if (!eps.isCompOrBenefits())
				continue;
			
			for (PayCyclePeriod pcp : eps.getPayCycleCals().getPayCyclePeriods()) {
				
				for (Benefit benefit : pcp.getCalculatedBenefits()) {
					if (benefit.getCalculateAmount() == 0)
						continue;
					Pair <Double, Double> benefitAmts = benefits.get(benefit);
					if (benefitAmts != null) {
						benefitAmts.setSecondEntry(benefitAmts.getSecondEntry() + benefit.getCalculateAmount());
					}
					else {
						benefits.put(benefit, new Pair<Double, Double>(0d, benefit.getCalculateAmount()));
					}
				}
				
				List<PositionStepComp> positionStepComps = new ArrayList<PositionStepComp>();
				positionStepComps.addAll(pcp.getCalculatedGroupLevelComp());
				positionStepComps.addAll(pcp.getCalculatedEmployeeLevelComp());
				
				for (PositionStepComp comp : positionStepComps) {
					if (comp.getCalculatedComp() == 0) continue;
					Pair <Double, Double> compAmts = comps.get(comp);
					if (compAmts != null) {
						compAmts.setSecondEntry(compAmts.getSecondEntry() + comp.getCalculatedComp());
					}
					else {
						comps.put(comp, new Pair<Double, Double>(0d, comp.getCalculatedComp()));
					}
				}
			}
		}

		FontAndColor fc = new FontAndColor(SimpleSpreadsheetModel.HEADER1_FONT, Color.white, Color.blue);
		this.addSheetHeaderForPrinting(0, translator.getLocalName("Employee") + ": " + employee.toString(), fc);

		setCurrentFormatDefault();
		// Model rows are shifted by 3 when turned into spreadsheet references; for example, an
		// item on model row 4 has formulas pointing at row 7.
		int formulaOffset = 3;
		// Columns 0 and 1 of row -1 are blanked. The NEXT_CELL_RIGHT calls that follow then fill
		// columns 2 to 6 with the two year headings, the two variance headings and a spacer.
		this.setText(0, -1, 0, "");
		this.setText(0, -1, 1, "");
		setText(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, version + "\n" + year);
		setText(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, pversion + "\n" + pyear);
		setText(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, translator.getLocalName("$ Variance"));
		setText(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, translator.getLocalName("% Variance"));
		setText(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, " ");

		fc = new FontAndColor(SimpleSpreadsheetModel.HEADER2_FONT, Color.white, Color.blue);
		this.setCurrentFormat(fc, "", 0, false, false);
		// The section heading goes in column 1 of row 0, and firstDataRow is the row after it.
		this.setText(0, 0, 1, translator.getLocalName("Compensation"));
		double currentTotal = 0d;
		double priorTotal = 0d;
		int firstDataRow = this.getLastLocation().getRow() + 1;
		// Rows come out in the TreeMap's key order.
		for (PositionStepComp comp : comps.keySet()) {
			
			fc = new FontAndColor(SimpleSpreadsheetModel.HEADER3_FONT, Color.white, Color.black);
			this.setCurrentFormat(fc, "", 0, false, false);
			// Places the label in column 1 of the next row; this relies on the cursor reset at the
			// end of each iteration.
			this.setObject(SimpleSpreadsheetModel.NEXT_CELL_DOWN, comp);

			fc = new FontAndColor(SimpleSpreadsheetModel.DEFAULT_FONT, Color.white, Color.black);
			// Both amounts are rounded to the financial places before the variance is taken. For
			// example, current 1200 and prior 1000 give a variance of 200 and a percent of 20.0.
			double current = CommonUtilities.round(comps.get(comp).getFirstEntry(), decimals.getReportFinancial());
			double prior = CommonUtilities.round(comps.get(comp).getSecondEntry(), decimals.getReportFinancial());
			double variance = current - prior;
			// A zero prior amount gives a percent of 0 instead of a division by zero.
			double percent = prior == 0 ? 0d : CommonUtilities.round(variance / prior * 100d, 2);
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false);
			setNumber(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, current);
			setNumber(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, prior);	
			setNumber(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, variance);
			
			// The variance cell also gets a formula that subtracts column 3 (prior) from column 2
			// (current) on the same row.
			String f = CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 2) + 
				"-" + CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 3);
			this.setFormula(0, this.getLastLocation().getRow(), 4, f);

			setCurrentFormat(fc, "%", decimals.getReportPercentages(), false, false);			
			setNumber(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, percent);

			// The percent formula, variance over prior, is attached only when the prior amount is
			// nonzero, so no formula divides by zero.
			if (prior != 0) {
				f = CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 4) + 
					"/" + CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 3);
				this.setFormula(0, this.getLastLocation().getRow(), 5, f);
			}

			// Moves the cursor back to column 1 so the next NEXT_CELL_DOWN puts the following
			// label under this one.
			this.setLastLocation(0, this.getLastLocation().getRow(), 1);
			
	    	// The running totals add the rounded amounts, so they match the values shown in the
	    	// columns.
	    	currentTotal += current;
	    	priorTotal += prior;	    	
			
		}
		
		// A totals row is written only when at least one comp row exists.
		if (!comps.isEmpty()) {
			fc = new FontAndColor(SimpleSpreadsheetModel.HEADER3_FONT, Color.white, Color.black);
			this.setCurrentFormat(fc, "", 0, false, false);
			this.setText(SimpleSpreadsheetModel.NEXT_CELL_DOWN, translator.getLocalName("  --Total--"));
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
			// The SUM range covers just the item rows. For example, with firstDataRow 1 and items
			// on rows 1 to 3, the total sits on row 4 and the range runs from 4 to 6 after the
			// offset.
			String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 2) + ":"
					+ CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset - 1, 2) + ")";
			// The value is set before the formula on the same cell, so the cell carries both the
			// computed total and its formula.
			this.setNumber(0, this.getLastLocation().getRow(), 2, currentTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 2, f);
			f = "SUM(" + CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 3) + ":"
					+ CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset - 1, 3) + ")";
			this.setNumber(0, this.getLastLocation().getRow(), 3, priorTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 3, f);
			f = "SUM(" + CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 4) + ":"
					+ CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset - 1, 4) + ")";
			this.setNumber(0, this.getLastLocation().getRow(), 4, currentTotal - priorTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 4, f);
			setCurrentFormat(fc, "%", decimals.getReportPercentages(), true, true);
			// Uses the unrounded totals, and gives 0 when the prior total is 0.
			this.setNumber(0, this.getLastLocation().getRow(), 5, priorTotal == 0 ? 0d : (currentTotal - priorTotal) / priorTotal * 100);
			if (priorTotal != 0) {
				f = CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 4) + 
						"/" + CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 3);
				this.setFormula(0, this.getLastLocation().getRow(), 5, f);
			}
		}
		
		// The comp total row and amounts are kept for the grand total, and the running totals are
		// reset for the benefits section.
		int compsTotalRow = this.getLastLocation().getRow();
		double compCurrentTotal = currentTotal;
		double compPriorTotal = priorTotal;
		currentTotal = 0d;
		priorTotal = 0d;
		
		fc = new FontAndColor(SimpleSpreadsheetModel.HEADER2_FONT, Color.white, Color.blue);
		this.setCurrentFormat(fc, "", 0, false, false);
		// Row + 2 leaves one blank row between the comp section and the Benefits heading.
		this.setText(0, this.getLastLocation().getRow() + 2, 1, translator.getLocalName("Benefits"));
		firstDataRow = this.getLastLocation().getRow() + 1;
		// Benefit rows repeat the comp row layout, with the percent rounded to the configured
		// percentage places.
		for (Benefit benefit : benefits.keySet()) {
			
			fc = new FontAndColor(SimpleSpreadsheetModel.HEADER3_FONT, Color.white, Color.black);
			this.setCurrentFormat(fc, "", 0, false, false);
			this.setObject(SimpleSpreadsheetModel.NEXT_CELL_DOWN, benefit);
			
			fc = new FontAndColor(SimpleSpreadsheetModel.DEFAULT_FONT, Color.white, Color.black);
			double current = CommonUtilities.round(benefits.get(benefit).getFirstEntry(), decimals.getReportFinancial());
			double prior = CommonUtilities.round(benefits.get(benefit).getSecondEntry(), decimals.getReportFinancial());
			double variance = current - prior;
			double percent = prior == 0 ? 0d : CommonUtilities.round(variance / prior * 100d, decimals.getReportPercentages());
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false);
			setNumber(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, current);
			setNumber(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, prior);	
			setNumber(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, variance);
			
			String f = CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 2) + 
				"-" + CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 3);
			this.setFormula(0, this.getLastLocation().getRow(), 4, f);

			setCurrentFormat(fc, "%", decimals.getReportPercentages(), false, false);			
			setNumber(SimpleSpreadsheetModel.NEXT_CELL_RIGHT, percent);

			if (prior != 0) {
				f = CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 4) + 
					"/" + CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 3);
				this.setFormula(0, this.getLastLocation().getRow(), 5, f);
			}

			this.setLastLocation(0, this.getLastLocation().getRow(), 1);
			
	    	currentTotal += current;
	    	priorTotal += prior;	    	
			
		}
		
		// The benefits totals row follows the same SUM-range rule as the comp totals and is
		// written only when benefit rows exist.
		if (!benefits.isEmpty()) {
			fc = new FontAndColor(SimpleSpreadsheetModel.HEADER3_FONT, Color.white, Color.black);
			this.setCurrentFormat(fc, "", 0, false, false);
			this.setText(SimpleSpreadsheetModel.NEXT_CELL_DOWN, translator.getLocalName("  --Total--"));
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
			String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 2) + ":"
					+ CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset - 1, 2) + ")";
			this.setNumber(0, this.getLastLocation().getRow(), 2, currentTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 2, f);
			f = "SUM(" + CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 3) + ":"
					+ CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset - 1, 3) + ")";
			this.setNumber(0, this.getLastLocation().getRow(), 3, priorTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 3, f);
			f = "SUM(" + CommonUtilities.translateToExcelStyleReference(firstDataRow + formulaOffset, 4) + ":"
					+ CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset - 1, 4) + ")";
			this.setNumber(0, this.getLastLocation().getRow(), 4, currentTotal - priorTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 4, f);
			setCurrentFormat(fc, "%", decimals.getReportPercentages(), true, true);
			this.setNumber(0, this.getLastLocation().getRow(), 5, priorTotal == 0 ? 0d : (currentTotal - priorTotal) / priorTotal * 100);
			if (priorTotal != 0) {
				f = CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 4) + 
						"/" + CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 3);
				this.setFormula(0, this.getLastLocation().getRow(), 5, f);
			}
		}
		
		// Kept for the grand-total formulas below.
		int benefitsTotalRow = this.getLastLocation().getRow();
		
		// The grand total appears only when both sections have rows, because its formulas point at
		// both section total rows.
		if (!benefits.isEmpty() && !comps.isEmpty()) {
			fc = new FontAndColor(SimpleSpreadsheetModel.HEADER3_FONT, Color.white, Color.black);
			this.setCurrentFormat(fc, "", 0, false, false);
			// Stepping down one row before NEXT_CELL_DOWN leaves a blank row above the grand
			// total.
			this.setLastLocation(0, this.getLastLocation().getRow() + 1, 1);
			this.setText(SimpleSpreadsheetModel.NEXT_CELL_DOWN, translator.getLocalName("  --Total Compensation and Benefits--"));
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
			// Each column's formula adds the two section total cells, while the value written is
			// the sum of the totals computed here.
			String f = CommonUtilities.translateToExcelStyleReference(compsTotalRow + formulaOffset, 2) + "+"
					+ CommonUtilities.translateToExcelStyleReference(benefitsTotalRow + formulaOffset, 2);
			this.setNumber(0, this.getLastLocation().getRow(), 2, currentTotal + compCurrentTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 2, f);
			f = CommonUtilities.translateToExcelStyleReference(compsTotalRow + formulaOffset, 3) + "+"
					+ CommonUtilities.translateToExcelStyleReference(benefitsTotalRow + formulaOffset, 3);
			this.setNumber(0, this.getLastLocation().getRow(), 3, priorTotal + compPriorTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 3, f);
			f = CommonUtilities.translateToExcelStyleReference(compsTotalRow + formulaOffset, 4) + "+"
					+ CommonUtilities.translateToExcelStyleReference(benefitsTotalRow + formulaOffset, 4);
			this.setNumber(0, this.getLastLocation().getRow(), 4, currentTotal + compCurrentTotal - priorTotal - compPriorTotal);
			this.setFormula(0, this.getLastLocation().getRow(), 4, f);
			setCurrentFormat(fc, "%", decimals.getReportPercentages(), true, true);
			// The percent is measured against the combined prior total and is 0 when that total is
			// 0.
			this.setNumber(0, this.getLastLocation().getRow(), 5, priorTotal + compPriorTotal == 0 ? 0d : 
				(currentTotal + compCurrentTotal - priorTotal - compPriorTotal) / (priorTotal + compPriorTotal) * 100);
			if (priorTotal + compPriorTotal != 0) {
				f = CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 4) + 
						"/" + CommonUtilities.translateToExcelStyleReference(this.getLastLocation().getRow() + formulaOffset, 3);
				this.setFormula(0, this.getLastLocation().getRow(), 5, f);
			}
		}
		
		// The label column 1 is the widest, and the first two columns are set as fixed columns.
		this.setColumnWidth(0, 0, 80);
		this.setColumnWidth(0, 1, 240);
		this.setFixedColumns(0, 2);
		this.setHeaderHeight(0, 40);
		
		// Runs last, after every cell of the sheet has been written.
		setPageMultiSegmentStrings();

	}

	/**
	 * Passes a one-element array holding the employee's text, the same text used in the sheet
	 * header, to the base model.
	 */
	public void setPageMultiSegmentStrings() {
		String[] pageMultiSegmentStrings = new String[1];
		pageMultiSegmentStrings[0] = employee.toString();
		super.setPageMultiSegmentStrings(pageMultiSegmentStrings);
	}

}
