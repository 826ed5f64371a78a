/*
 * Builds one department's salary-charge sheet, grouped by group, that compares current-plan splits
 * with prior-year splits for each employee position. setup first writes the headers and then one
 * row per employee position, in up to two sections per group, followed by a group total row and a
 * final department total row. It then fills those rows in two passes, current splits first and
 * prior-year splits second, writing each variance both as a number and as a spreadsheet formula. A
 * last pass builds the subtotal, group and department SUM formulas from the RowSection and
 * TotalGroup records kept while laying out rows. Every formula reference adds formulaOffset to the
 * internal row index.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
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
import java.util.List;
import java.util.TreeMap;

/**
 * Adds hours, pay rate, prior-year and variance columns to the parent grouped charges report. It
 * uses inherited state such as translator, dept, version, preYear, decimals and totalGroups, and
 * the inherited helpers findLastStep and getGroupedEmployeePositions.
 */
public class ChargesByGroupExtendedReportModel extends ChargesByGroupReportModel
{
    public ChargesByGroupExtendedReportModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplit> preYearDeptSplits, List<EmployeePosStepPayPeriodSplit> deptSplits, SalaryPlanElementItem dept, SalaryPlanDecimals decimals, SalaryPlanVersion version, SalaryPlanVersion preVersion, SalaryPlanYear year, SalaryPlanYear preYear)
    {
        // call parent for the basic work
        super(translator, currency, preYearDeptSplits, deptSplits, dept, decimals, version, preVersion, year, preYear);
    }

    /**
     * Column map for sheet 0: 0 employee, 1 position, 2 last step, 3 % allocated, 4 FTE, 5 hourly
     * rate, 6 hours, 7 prior hours, 8 hours variance, 9 comp, 10 prior comp, 11 comp variance, 12
     * benefits, 13 prior benefits, 14 benefits variance, 15 total, 16 prior total, 17 total
     * variance.
     */
    @Override
    protected void setup()
    {
        FontAndColor fc;
        
        fc = new FontAndColor(HEADER2_FONT, Color.white, new Color(200, 0, 0));
        addSheetHeaderForPrinting(0, translator.getLocalName("Department")+": "+dept.toString(), fc);
        
        fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
        setCurrentFormat(fc, "", 0, false, false);
        // Row 0 holds the Group label, while the column headers below use row -1, the header row.
        setText(0, 0, 0, translator.getLocalName("Group"));
        
        setCurrentFormatDefault();
        
        //   how many rows before actual data of the gep's start
        final int formulaOffset = 3;
        
        // header info
        setText(0, -1, 0, translator.getLocalName("Employee"));
        setText(0, -1, 1, translator.getLocalName("Position"));
        setText(0, -1, 2, translator.getLocalName("Last Step"));
        // now the column headers
        setText(0, -1, 3, translator.getLocalName("%\nAllocated"));
        setText(0, -1, 4, translator.getLocalName("FTE\nAllocated"));
        setText(0, -1, 5, translator.getLocalName("Pay Rate\n(Per Hour)"));
        setText(0, -1, 6, translator.getLocalName("Hours"));
        // The default prior-year label stays unless a prior year is set and either the versions
        // differ or it is not the year just before the current one. For example, with 2024 against
        // 2023 in the same version the default stays, but against 2022 the label becomes that
        // year, the prior version id and Hours.
        String preHoursHeader = "Prior Year\nHours."; 
        if (this.preYear != null)
        {
        	if (!version.equals(preVersion) || (year.getYear().getOffsetYear(-1).getYearInt() != preYear.getYear().getYearInt()))
        	{
        		preHoursHeader = preYear.getYear().getYear() + "\n" + preVersion.getVersion().getVersionId() + "\n" + "Hours";
        	}
        }
        setText(0, -1, 7, translator.getLocalName(preHoursHeader));
        setText(0, -1, 8, translator.getLocalName("Hours\nVariance"));
        setText(0, -1, 9, translator.getLocalName("Current Year\nComp."));
        String preHeader = "Prior Year\nComp."; 
        if (this.preYear != null)
        {
        	// Same test as for the hours header, applied to the compensation column label.
        	if (!version.equals(preVersion) || (year.getYear().getOffsetYear(-1).getYearInt() != preYear.getYear().getYearInt()))
        	{
        		preHeader = preYear.getYear().getYear() + "\n" + preVersion.getVersion().getVersionId() + "\n" + "Comp";
        	}
        }        	
        setText(0, -1, 10, translator.getLocalName(preHeader));
        setText(0, -1, 11, translator.getLocalName("Comp.\nVariance"));
        setText(0, -1, 12, translator.getLocalName("Current Year\nBenefits"));
        String preBenHeader = "Prior Year\nBenefits";
        if (this.preYear != null)
        {
        	// Same test again, for the benefits column label.
        	if (!version.equals(preVersion) || (year.getYear().getOffsetYear(-1).getYearInt() != preYear.getYear().getYearInt()))
        	{
        		preBenHeader = preYear.getYear().getYear() + "\n" + preVersion.getVersion().getVersionId() + "\n" + "Benefits";
        	}
        }
        
        setText(0, -1, 13, translator.getLocalName(preBenHeader));
        setText(0, -1, 14, translator.getLocalName("Benefits.\nVariance"));
        setText(0, -1, 15, translator.getLocalName("Total"));
        String preTotHeader = "Prior Year\nTotal."; 
        if (this.preYear != null)
        {
        	// Same test again, for the total column label.
        	if (!version.equals(preVersion) || (year.getYear().getOffsetYear(-1).getYearInt() != preYear.getYear().getYearInt()))
        	{
        		preTotHeader = preYear.getYear().getYear() + "\n" + preVersion.getVersion().getVersionId() + "\n" + "Total";
        	}
        }
        
        setText(0, -1, 16, translator.getLocalName(preTotHeader));
        setText(0, -1, 17, translator.getLocalName("Total\nVariance"));
        
        // Resets the cursor to the Group cell so the first NEXT_CELL_DOWN write lands on row 1.
        setLastLocation(0, 0, 0);
        
        // Current and prior splits are merged so that a position present in only one of the two
        // years still gets a row; a prior-only position then shows only prior figures.
        List<EmployeePosStepPayPeriodSplit> allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
        allDeptSplits.addAll(deptSplits);
        allDeptSplits.addAll(preYearDeptSplits);
        
        List<EmployeePosition> employeePositions = EmployeePosStepPayPeriodSplit.getUniqueEmployeePositions(allDeptSplits);
        // Employee positions are collapsed from all splits and then grouped, so each group yields
        // one block of rows.
        List<GroupedEmployeePosition> groupedEmployeePositions = getGroupedEmployeePositions(employeePositions);
        
        for (GroupedEmployeePosition gep: groupedEmployeePositions)
        {
           	fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
        	setCurrentFormat(fc, "", 0, false, false);
        
        	// The group description takes its own row in column 0, above that group's employee
        	// rows.
        	setObject(NEXT_CELL_DOWN, gep.group.getGroupDescription());
        	
        	// row sections for this group
        	List<RowSection> sections = new ArrayList<RowSection>();
        	
        	// do sub totals?
        	boolean doST = !gep.numericEmployeePositions.isEmpty() && !gep.stringEmployeePositions.isEmpty();
        	
        	// remember where to start
        	int start = getLastLocation().getRow()+1;
        
	        // put out the employee positions
        	fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
        	setCurrentFormat(fc, "", 0, false, false);
	        // Column 0 holds the EmployeePosition object itself, not text, because both value
	        // passes find a split's row with findObjectInCol on an equal EmployeePosition.
	        for (EmployeePosition ep: gep.numericEmployeePositions)
	        {
	        	setObject(NEXT_CELL_DOWN, ep);
	        	setObject(NEXT_CELL_RIGHT, ep.getPosition());
	        	
	        	// find last step for this employee position;
	        	PositionStep ps = findLastStep(ep);
	        	// When no last step is found, column 2 stays empty for that row.
	        	if (ps != null)
	        		setObject(NEXT_CELL_RIGHT, ps);
	        	
	        	// move back to col 0 same row
	        	setLastLocation(0, getLastLocation().getRow(), 0);
	        }
	        
	        // A section covers the rows from start to the last employee row just written; an empty
	        // list adds no section.
	        if (gep.numericEmployeePositions.size() > 0)
	        {
	        	fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
	        	setCurrentFormat(fc, "", 0, false, false);
	        	RowSection rowSection = new RowSection(start, getLastLocation().getRow());
	        	// A subtotal row is written only when the group has both kinds of position, so it
	        	// sits directly under the section's end row. The totals pass fills exactly that
	        	// row (getEndRow()+1), and it does so only when the group has more than one
	        	// section, which is the same condition.
	        	if (doST)
	        		setObject(NEXT_CELL_DOWN, rowSection);
	        	// The cursor then moves one more row down, whether or not a subtotal row was
	        	// written.
	        	setLastLocation(NEXT_CELL_DOWN);
	        	sections.add(rowSection);
	        }
	        
	       // remember where to start
        	start = getLastLocation().getRow()+1;
        
	        // put out the employee positions
        	fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
        	setCurrentFormat(fc, "", 0, false, false);
	        // The second section is laid out exactly like the first, starting below wherever the
	        // first one ended.
	        for (EmployeePosition ep: gep.stringEmployeePositions)
	        {
	        	setObject(NEXT_CELL_DOWN, ep);
	        	setObject(NEXT_CELL_RIGHT, ep.getPosition());
	        	
	        	// find last step for this employee position;
	        	PositionStep ps = findLastStep(ep);
	        	if (ps != null)
	        		setObject(NEXT_CELL_RIGHT, ps);
	        	
	        	// move back to col 0 same row
	        	setLastLocation(0, getLastLocation().getRow(), 0);
	        }
	        
	        if (gep.stringEmployeePositions.size() > 0)
	        {
	        	fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
	        	setCurrentFormat(fc, "", 0, false, false);
	        	RowSection rowSection = new RowSection(start, getLastLocation().getRow());
	        	if (doST)
	        		setObject(NEXT_CELL_DOWN, rowSection);
	        	setLastLocation(NEXT_CELL_DOWN);
	        	sections.add(rowSection);
	        }
	        
	        // group total
	        fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
        	setCurrentFormat(fc, "", 0, false, false);
		
        	// The group total row is labelled here. Its numbers and formula are filled only in the
        	// totals pass, through the row index saved in TotalGroup.
        	String totalGroupString = translator.getLocalName("Total")+" "+gep.group.getGroupDescription()+" "+translator.getLocalName("Group");
        	setObject(NEXT_CELL_DOWN, totalGroupString);
        	
        	// totalGroups is inherited state and keeps growing across groups. The totals pass
        	// reads every entry, so each group must be recorded exactly once.
        	TotalGroup totalGroup = new TotalGroup(getLastLocation().getRow(), gep.group, sections);
        	totalGroups.add(totalGroup);
        	
        	setLastLocation(NEXT_CELL_DOWN);
        }
        
        //format for total department
    	fc = new FontAndColor(HEADER2_FONT, Color.white, new Color(200, 0, 0));
        setCurrentFormat(fc, "", 0, false, false);
       	setObject(NEXT_CELL_DOWN, translator.getLocalName("TOTAL DEPARTMENT"));
       	// The department total row index is kept so the totals pass can add every group total into
       	// it.
       	int totalRow = getLastLocation().getRow();
        
    	// Per-position FTE (first entry) and hours (second entry) are taken from all current
    	// splits, not from the single split being processed.
    	TreeMap<EmployeePosition, Pair<Double, Double>> afh = EmployeePosStepPayPeriodSplit.fteAndHrsByEmpPos(deptSplits);
	    for (EmployeePosStepPayPeriodSplit split: deptSplits)
	    		
        {
        	// A split with zero comp plus benefits is skipped entirely, so it sets no percentage,
        	// FTE or hours for its row.
        	if (split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt() == 0)
	    		continue;

    		// Pay category type 1 goes to the benefits column 12; every other type goes to the
    		// comp column 9.
    		int col = 9;
	    	// look for benefit components
	    	if (split.getPayCategory().getType() == 1)
			{	
    			col = 12;
			}
	    	
    		EmployeePosition ep = new EmployeePosition(split.getEmployeePosStep().getEmployee(), split.getEmployeePosStep().getPositionStep().getPosition());
    		int row = findObjectInCol(ep, 0, 0).getRow();
    		// A negative row means no row in column 0 matched this employee position, so the split
    		// is skipped.
    		if (row < 0)
    			continue;

    		fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
    		setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
    		// Amounts are added, not set, because one position can have several splits. Each
    		// amount is rounded before it is added: two comp splits of 1000.004 and 500.004 at two
    		// decimals give 1000.00 + 500.00 = 1500.00.
    		setNumberAdd(0, row, col, CommonUtilities.round((split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt()), decimals.getReportFinancial()));
    		if (col == 9)
    		{
    			// Comp variance first holds the current comp alone, since the prior column is
    			// filled only in the next loop, which recomputes the difference. The formula
    			// already refers to columns 9 and 10.
    			setNumber(0, row, col+2, getNumber(0, row, col));
         		String f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 9) + "-" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 10);
    			setFormula(0, row, col+2, f); 			
    		}
    		if (col == 12)
    		{
    	        // Recomputed after every benefit split; the prior-year loop recomputes it again
    	        // once column 13 has values.
    	        double benDiff = getNumber(0, row, 12) - getNumber(0, row, 13);
    	        setNumber(0, row, 14, benDiff);
         		String f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 12) + "-" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 13);
    	        setFormula(0, row, 14, f);   			
    		}

    		fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
	    	setCurrentFormat(fc, "%", decimals.getReportPercentages(), false, false);
	    	// setNumber overwrites, so % allocated shows the percentage of the last nonzero split
	    	// processed for that row.
	    	setNumber(0, row, 3, split.getSplit().getSplitPercentage());
	        
	        double fte = afh.get(ep).getFirstEntry();
	        double hrs = afh.get(ep).getSecondEntry();
	        
	        fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
	        setCurrentFormat(fc, " ", decimals.getReportFTE(), false, false);
	        // FTE is shown only when both the position and the employee include FTE, yet the hours
	        // fallback below still uses the FTE value.
	        if(ep.getPosition().isIncludeFTE() && ep.getEmployee().isIncludeFTE())
	        	setNumber(0, row, 4, fte);
	        
	    	setCurrentFormat(fc, " ", 0, false, false);
	        // With no recorded hours, hours become the position's standard-hours override times
	        // FTE, with the literal numbers in the formula. For example, an override of 2080 and
	        // an FTE of 0.5 give 1040 and the formula 2080*0.5.
	        if (hrs == 0)
	        {
	    		String f = split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride() + "*" + fte;
	    		setNumber(0, row, 6, split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride() * fte);
	    		setFormula(0, row, 6, f);
	        }
	        else
	        {
	        	setNumber(0, row, 6, hrs);
	        }
	        
	        // The hours variance uses the prior hours as they stand now; the prior-year loop fills
	        // column 7 and recomputes this.
	        double hrsDiff = getNumber(0, row, 6) - getNumber(0, row, 7);
	        setNumber(0, row, 8, hrsDiff);
   			String f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 6) + "-" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 7);
	        setFormula(0, row, 8, f);
	        	        	        
	    	setCurrentFormat(fc, currency, decimals.getReportHourlyRate(), false, false);
	        // The rate is recomputed after every split, so after the last one it reflects the
	        // accumulated comp divided by hours.
	        setNumber(0, row, 5, getNumber(0, row, 9) / getNumber(0, row, 6));
    		f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 9) + "/" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 6);
	        setFormula(0, row, 5, f);	
	    	
     		// total cost
    		fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
    		setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
    		// The total accumulates the same rounded amounts as column 9 or 12, so it equals their
    		// sum, as the formula states.
    		setNumberAdd(0, row, 15, CommonUtilities.round((split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt()), decimals.getReportFinancial()));
    		f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 9) + "+" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 12);
    		setFormula(0, row, 15, f); 
    		
  		// calc variance
  		double totDiff = getNumber(0, row, 15) - getNumber(0, row, 16);
  		// The total variance is provisional until the prior-year loop adds into column 16 and
  		// recomputes it.
  		setNumber(0, row, 17, totDiff);
  		f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 15) + "-" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 16);
  		setFormula(0, row, 17, f);    	
    		
    		//restore to default formatting
	    	setCurrentFormatDefault();
        }	    	
        
	    // This loop mirrors the current-year pass, using prior comp (10), prior benefits (13),
	    // prior total (16) and prior hours (7).
	    TreeMap<EmployeePosition, Pair<Double, Double>> pyafh = EmployeePosStepPayPeriodSplit.fteAndHrsByEmpPos(preYearDeptSplits);
		for (EmployeePosStepPayPeriodSplit split: preYearDeptSplits)
		{
      		if (split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt() == 0)
	    		continue;

    		int col = 10;
    		// look for the benefit components
    		if (split.getPayCategory().getType() == 1)
			{
				col = 13;
			}
    		
    		EmployeePosition ep = new EmployeePosition(split.getEmployeePosStep().getEmployee(), split.getEmployeePosStep().getPositionStep().getPosition());
    		// Prior-only positions still find a row here, because row layout used the merged split
    		// list.
    		int row = findObjectInCol(ep, 0, 0).getRow();
    		if (row < 0)
    			continue;

    		fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
    		setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
    		
    		setNumberAdd(0, row, col, CommonUtilities.round((split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt()), decimals.getReportFinancial()));
    		// At this point the comp variance compares the fully accumulated current comp with the
    		// prior amount accumulated so far.
    		if (col == 10)
    		{
    			setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
          		// calc variance
        		double compDiff = getNumber(0, row, 9) - getNumber(0, row, 10);
        		setNumber(0, row, 11, compDiff);
        		String f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 9) + "-" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 10);
        		setFormula(0, row, 11, f);
    		}        		
        	if (col == 13)
    		{
    	        double benDiff = getNumber(0, row, 12) - getNumber(0, row, 13);
    	        setNumber(0, row, 14, benDiff);
    	 		String f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 12) + "-" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 13);
    	        setFormula(0, row, 14, f); 		
    		}
     		// total cost
    		setNumberAdd(0, row, 16, CommonUtilities.round((split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt()), decimals.getReportFinancial()));
    		// The prior total formula adds prior comp and prior benefits, matching the amounts
    		// accumulated into column 16.
    		String f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 10) + "+" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 13);
    		setFormula(0, row, 16, f); 
    		
    		// calc variance
    		double totDiff = getNumber(0, row, 15) - getNumber(0, row, 16);
    		setNumber(0, row, 17, totDiff);
    		f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 15) + "-" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 16);
    		setFormula(0, row, 17, f);    		
	    		    		
    		// Prior FTE and hours come from the per-position totals of all prior-year splits.
    		double hrs = pyafh.get(ep).getSecondEntry();
    		double fte = pyafh.get(ep).getFirstEntry();
    		setCurrentFormat(fc, " ", 0, false, false);
        	if(hrs == 0)
        	{
        		f = split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride() + "*" + fte;
        		setNumber(0, row, 7, split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride() * fte);
        		setFormula(0, row, 7, f);
        	}
        	else
        	{
        		setNumber(0, row, 7, hrs);
        	}
        	// This is the final hours variance for the row, since both hours columns are now
        	// filled.
        	double hrsDiff = getNumber(0, row, 6) - getNumber(0, row, 7);
        	setNumber(0, row, 8, hrsDiff);
    		f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 6) + "-" + CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 7);
        	setFormula(0, row, 8, f);  	
        	
    		//restore to default formatting
	    	setCurrentFormatDefault();
		}
	    
	    // formulas for totals
	    String currSign;
	    int noDecimals;
       	// The hourly rate (5) is skipped because summing rates has no meaning. FTE uses FTE
       	// decimals, columns 6 to 8 use hours decimals without a currency sign, and the remaining
       	// columns use financial decimals with currency.
       	for (int col=4; col<=17; col++)
	    {
       		if (col == 5) // don't do for hourly rate
       			continue;
       		
       		currSign = currency;
       		if (col == 4 || col == 6 || col == 7 || col == 8)
       			currSign = "";
       		noDecimals = col == 4 ? decimals.getReportFTE() : ((col == 6 || col == 7 || col == 8) ? decimals.getReportHrs() : decimals.getReportFinancial());

       		// formula for the department
	    	String departmentFormula = "";
       		// For each group, every section becomes a SUM over its rows shifted by formulaOffset,
       		// and the group formula joins them with a plus sign. For example, sections on rows 2
       		// to 4 and 6 to 7 sum spreadsheet rows 5 to 7 plus 9 to 10.
       		for (TotalGroup totalGroup: totalGroups)
       		{
	       		// formula for the group
		    	String groupFormula = "";
		        for (RowSection rs: totalGroup.rowSections)
		        {
		    		String f = "SUM(";
		    		f += CommonUtilities.translateToExcelStyleReference(rs.getStartRow()+formulaOffset, col);
		       		f += ":";
		    		f += CommonUtilities.translateToExcelStyleReference(rs.getEndRow()+formulaOffset, col);
		       		f += ")";
		       		if (groupFormula.length() == 0)
		       			groupFormula = f;
		       		else
		       			groupFormula += "+"+f;
		       		
		       		fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
		       		setCurrentFormat(fc, currSign, noDecimals, false, false);
		       		
		       		Cell startCell = new Cell(0, rs.getStartRow(), col);
		       		Cell endCell = new Cell(0, rs.getEndRow(), col);
		       		// The numeric section total is computed directly from the cells, so the sheet
		       		// shows values even where formulas are not evaluated.
		       		double total = getTotal(startCell, endCell, noDecimals);
		       		if (totalGroup.rowSections.size()>1)
		       		{
			 	       	setNumber(0, rs.getEndRow()+1, col, total);
			       		setFormula(0, rs.getEndRow()+1, col, f);
		       		}
		       		fc = new FontAndColor(HEADER3_FONT, Color.white, Color.blue);
		       		setCurrentFormat(fc, currSign, noDecimals, false, false);
	        		// Section totals are added into the group row, so the group value is the sum
	        		// of its sections, never of its subtotal rows.
	        		setNumberAdd(0, totalGroup.rowIndex, col, total);
		        }
       			setFormula(0, totalGroup.rowIndex, col, groupFormula);
       			
	    		// account for the total total row
	    		fc = new FontAndColor(HEADER3_FONT, Color.white, new Color(200, 0, 0));
	    		setCurrentFormat(fc, currSign, noDecimals, false, false);
	    		// The department row adds each group total, and its formula joins the group
	    		// formulas rather than referring to group rows.
	    		setNumberAdd(0, totalRow, col, getNumber(0, totalGroup.rowIndex, col));
	    		
	    		if (departmentFormula.length() == 0)
	    			departmentFormula = groupFormula;
	    		else
	    			departmentFormula += "+"+groupFormula;
       		}   	
    		setFormula(0, totalRow, col, departmentFormula);
	    }

       	 deleteCol(0, 50);
    
    	 deleteCol(0, 100);
    	 
         // The first three columns (employee, position and last step) are made wider and then
         // fixed, so they stay visible beside the numeric columns.
         setColumnWidth(0, 0, 220);
         setColumnWidth(0, 1, 180);
         setColumnWidth(0, 2, 100);
         for (int c=3; c<=6; c++)
        	 setColumnWidth(0, c, 70);
         setFixedColumns(0,3);
         setHeaderHeight(0, 60);
         setShowGrid(0, true);
		 // The department's string array supplies the multi-segment strings used for printed
		 // pages.
		 this.setPageMultiSegmentStrings(dept.toStringArray());
    }
}
