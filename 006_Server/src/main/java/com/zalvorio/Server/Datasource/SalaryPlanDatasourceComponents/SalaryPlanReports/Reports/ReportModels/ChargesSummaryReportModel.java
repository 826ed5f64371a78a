/*
 * Builds a one-sheet charges summary for a department: a printable department header, a row of
 * column titles, one row per employee-position charge summary, and a closing Total row. Each data
 * row holds allocation, hours and money figures. It also holds an hourly rate derived from those
 * figures, written both as a number and as a spreadsheet formula. The Total row sums the FTE
 * column and every column from Hours onward with SUM formulas. Their row references are shifted by
 * formulaOffset.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeeChargesSummary;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.util.List;

public class ChargesSummaryReportModel extends SimpleSpreadsheetModel{

	private MessageTranslator translator;
	private String currency;
	private List<EmployeeChargesSummary>deptSummary;
	private SalaryPlanElementItem dept;
	private SalaryPlanDecimals decimals;

	public ChargesSummaryReportModel(MessageTranslator translator,String currency,List<EmployeeChargesSummary>deptSummary,
			SalaryPlanElementItem dept,SalaryPlanDecimals decimals){
		this.translator = translator;
		this.currency = currency;
		this.deptSummary = deptSummary;
		this.dept = dept;
		this.decimals = decimals;
		setup();
	}
	
	private void setup(){
		
		FontAndColor fc =new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
		setCurrentFormat(fc,"",0,false,false);
		addSheetHeaderForPrinting(0,translator.getLocalName("Department")+": "+dept.toString(),fc);
		
		setCurrentFormatDefault();
		// rows between the model's row numbers and the exported spreadsheet rows used in formulas
		int formulaOffset =3;
		// Column titles go on row -1, above the first data row.
		setText(0, -1,0, translator.getLocalName("Employee"));
		setText(0, -1,1, translator.getLocalName("Home\nDepartment"));
		setText(0, -1,2, translator.getLocalName("Position"));
		setText(0, -1,3, translator.getLocalName("%\nAllocated"));
		setText(0, -1,4, translator.getLocalName("FTE\nAllocated"));
		setText(0, -1,5, translator.getLocalName("Pay Rate\n(Per Hour)"));
		setText(0, -1,6, translator.getLocalName("Hours"));
		setText(0, -1,7, translator.getLocalName("Comp."));
		setText(0, -1,8, translator.getLocalName("Benefits"));
		setText(0, -1,9, translator.getLocalName("Total"));
		
		int sc = 10;
		// Each split type name gets a Comp. column starting at 10 and a Benefits column offset by
		// the number of types; with 3 types, Comp. titles fill columns 10 to 12 and Benefits
		// titles fill 13 to 15.
		List<String> typeNames = EmployeePositionSplit.getTypeNames();
		for (String stype:typeNames){
			setText(0, -1,sc, translator.getLocalName("Comp.")+"\n"+translator.getLocalName(stype));
			setText(0, -1,(sc+typeNames.size()), translator.getLocalName("Benefits")+"\n"+translator.getLocalName(stype));
			sc++;
		}
		
		// Resetting to row -1, column 0 makes the first NEXT_CELL_DOWN land on row 0, column 0.
		setLastLocation(0, -1, 0);
		
		// If the list is empty this stays at -1, so the Total row below becomes row 0.
		int totalRow = getLastLocation().getRow();
		for (EmployeeChargesSummary ecs:deptSummary){
			setObject(NEXT_CELL_DOWN, ecs.getEmployeePosition());
			
			int row = getLastLocation().getRow();
			setObject(NEXT_CELL_RIGHT, ecs.getEmployeePosition().getEmployee().getHomeDept());
			setObject(NEXT_CELL_RIGHT, ecs.getEmployeePosition().getPosition());
			// Steps to column 3 without writing, so the NEXT_CELL_CURRENT write fills that cell.
			setLastLocation(NEXT_CELL_RIGHT);
			
			setCurrentFormat(fc,"%",decimals.getReportPercentages(),false,false);
			setNumberAdd(NEXT_CELL_CURRENT, ecs.getPercentageAllocated());
			
			fc =new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
			setCurrentFormat(fc," ",decimals.getReportFTE(),false,false);
			// FTE goes into column 4 only when both the employee and the position count toward
			// FTE; otherwise the cell stays empty.
			if (ecs.getEmployeePosition().getEmployee().isIncludeFTE() && ecs.getEmployeePosition().getPosition().isIncludeFTE())
				setNumberAdd(NEXT_CELL_RIGHT, ecs.getFTEAllocated());
			
			setCurrentFormat(fc," ",decimals.getReportHrs(),false,false);
			// From here cells are addressed by explicit row and column rather than by moving from
			// the last location.
			setNumberAdd(0, row, 6, ecs.getHrsAllocated());

			setCurrentFormat(fc,currency,decimals.getReportFinancial(),false,false);
			setNumberAdd(0, row, 7, ecs.getComp());	
			setNumberAdd(0, row, 8, ecs.getBenefits());	
			setNumberAdd(0, row, 9, ecs.getTotal());	

			setCurrentFormat(fc," ",decimals.getReportHourlyRate(),false,false);
			// The rate is comp over hours on the same row; for a data row at model row 2 and an
			// offset of 3, the formula points at exported row 5, column 7 over column 6, and comp
			// 5000 with hours 200 gives a stored value of 25.
			String f=CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 7)+"/"+CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 6);
			setNumber(0, row, 5, getNumber(0,row,7)/getNumber(0,row,6));
			setFormula(0, row, 5,f);
			// Back to column 0, so the next NEXT_CELL_DOWN starts the following row there.
			setLastLocation(0, getLastLocation().getRow(),0);
			
			totalRow = getLastLocation().getRow();
		}	
		
		
		fc =new FontAndColor(HEADER3_FONT, Color.white, Color.black);
		setCurrentFormat(fc,"",0,false,false);
		// The Total row sits directly under the last data row.
		totalRow++;
		setText(0, totalRow, 0, translator.getLocalName("Total"));
		
		setCurrentFormat(fc," ",decimals.getReportFTE(),false,false);
		// The FTE total spans data rows 0 through the row above Total.
		String f="SUM("+CommonUtilities.translateToExcelStyleReference(0+formulaOffset, 4)+":"+CommonUtilities.translateToExcelStyleReference(totalRow-1+formulaOffset, 4)+")";
		Cell startCell =new Cell(0,0,4);
		Cell endCell =new Cell(0,totalRow-1,4);
		setNumber(0, totalRow, 4,getTotal(startCell, endCell, 4));
		setFormula(0, totalRow, 4, f);
		// Hours in column 6 use the hours precision; after its first pass the loop switches to
		// financial precision and the currency for every later column.
		int noDecimals =decimals.getReportHrs();
		setCurrentFormat(fc," ",noDecimals,false,false);
		
		
		// Totals columns 6 through 9 plus twice the type count, so with 3 types the range is 6 to
		// 15; the rate in column 5 and the percentage in column 3 get no total.
		for (int col=6;col<=(9+typeNames.size()*2);col++){
			f="SUM("+CommonUtilities.translateToExcelStyleReference(0+formulaOffset, col)+":"+CommonUtilities.translateToExcelStyleReference(totalRow-1+formulaOffset, col)+")";
			startCell=new Cell(0,0,col);
			endCell=new Cell(0,totalRow-1,col);
			setNumber(0, totalRow, col, getTotal(startCell, endCell, noDecimals));
			// The formula is written only when at least one data row lies above the Total row.
			if (totalRow >0)
				setFormula(0, totalRow, col, f);		
			noDecimals =decimals.getReportFinancial();
			setCurrentFormat(fc,currency,noDecimals,false,false);
		}

		
		
		setColumnWidth(0,0,180);
		setColumnWidth(0,1,180);
		setColumnWidth(0,2,180);

		// Keeps the three text columns fixed.
		setFixedColumns(0,3);
		
		setHeaderHeight(0, 60);
		setShowGrid(0,true);
		setPageMultiSegmentStrings(dept.toStringArray());
		
		
	}
	
}
