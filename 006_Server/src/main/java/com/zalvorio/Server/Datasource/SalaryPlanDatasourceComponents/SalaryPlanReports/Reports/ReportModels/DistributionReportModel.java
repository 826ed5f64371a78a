/*
 * Builds a month-by-month distribution of split amounts for a department or group across three
 * sheets: compensation, benefits, and both combined. Every sheet gets the same layout: ordered
 * months across the header row plus a Total column. It also gets one row per unique account,
 * department, pay category or employee, chosen by type. Row and column positions recorded while
 * laying out sheet 0 place each split's amount on its own sheet and on the combined sheet.
 * Subtotal rows, row totals, a grand Total row with SUM formulas and hidden zero rows follow, and
 * for pay-category rows only the combined sheet is kept.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Sheet;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.CalcCal;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.SPCommonUtilities;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DistributionReportModel extends SimpleSpreadsheetModel{
	
	private MessageTranslator translator;
	private YearEndCurrency yearEndCurrency;
	private List<EmployeePosStepPayPeriodSplit> deptSplits;
	private ConvertStringArray stringArray;
	/**
	 * Chooses the row objects: 5 for accounts, 1 for split departments, 6 for pay categories,
	 * anything else for employees.
	 */
	private int type;
	/**
	 * Holds both month period to column and row object to row positions, recorded only while sheet
	 * 0 is laid out; sheets 1 and 2 share that layout.
	 */
	private HashMap<Object,Integer>objectRowColumnMap = new HashMap<Object,Integer>();
	private SalaryPlanDecimals decimals;
	/**
	 * When true, every month column is hidden, leaving only the Total column visible.
	 */
	private boolean showTotalColumnOnly;

	public DistributionReportModel(MessageTranslator translator,YearEndCurrency yearEndCurrency,List<EmployeePosStepPayPeriodSplit>deptSplits
			,ConvertStringArray stringArray,int type,SalaryPlanDecimals decimals,boolean showTotalColumnOnly){
		this.translator = translator;
		this.yearEndCurrency = yearEndCurrency;
		this.deptSplits =deptSplits;
		this.stringArray = stringArray;
		this.type = type;
		this.decimals = decimals;
		this.showTotalColumnOnly = showTotalColumnOnly;
		setup();
	}
	
	private void setup(){
		int totalCol = 0;
		int totalRow = 0;
		// Sheet 2 receives its amounts during the passes for sheets 0 and 1, so its own pass must
		// come last, where its subtotals and totals are computed from them.
		for (int s=0; s<=2;s++){
			FontAndColor fc =new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
			setCurrentFormat(fc,"",0,false,false);
			String title ="Department";
			// A Group gets the Group title; anything else gets Department.
			if (stringArray instanceof Group)
				title ="Group";
			addSheetHeaderForPrinting(s,translator.getLocalName(title)+": "+stringArray.toString(),fc);
			// rows between the model's row numbers and the exported spreadsheet rows used in formulas
			int formulaOffset =3;
			if (s==0)
				setText(s,0, 0, translator.getLocalName("Compensation"));
			if (s==1)
				setText(s,0, 0, translator.getLocalName("Benefits"));
			if (s==2)
				setText(s,0, 0, translator.getLocalName("Comp. and Benefits"));
			
			setCurrentFormatDefault();
			// Starting the header row at column 0 puts each month one column further right; with
			// 12 periods, months fill columns 1 to 12 and Total lands in column 13.
			setText(s,-1, 0, "");
			for (CalcCal cc:SPCommonUtilities.getOrderedMonths(yearEndCurrency.getYear(), yearEndCurrency.getYearEnd())){
				setObject(NEXT_CELL_RIGHT, cc.getPeriod());
				if (s==0)
					objectRowColumnMap.put(cc.getPeriod(), getLastLocation().getCol());
			}
			setText(NEXT_CELL_RIGHT, translator.getLocalName("Total"));
			totalCol = getLastLocation().getCol();
			
			setCurrentFormatDefault();
			// Resetting to row 0 puts the first row object on row 1, under the sheet title in row
			// 0.
			setLastLocation(s, 0, 0);
			
			List objects;
			if (type==5)
				objects = EmployeePosStepPayPeriodSplit.getUniqueSplitAccounts(deptSplits);
			else if (type == 1)
					objects = EmployeePosStepPayPeriodSplit.getUniqueSplitDepartments(deptSplits);
			else if (type == 6) 
				objects = EmployeePosStepPayPeriodSplit.getUniqueSplitPayCategory(deptSplits);
			else
				objects = EmployeePosStepPayPeriodSplit.getUniqueSplitEmployees(deptSplits);
			
			boolean subtotals=false;
			int startOfSection =getLastLocation().getRow()+1;
			Object prevObject =null;
			for (Object o:objects){
				// A subtotal row is inserted when the object class changes to one unrelated by
				// inheritance; for A1, A2, B1 of two unrelated classes, a RowSection for rows 1 to
				// 2 goes on row 3, B1 on row 4, and a closing RowSection for row 4 on row 5.
				if (prevObject !=null && (!prevObject.getClass().equals(o.getClass()) && !prevObject.getClass().isInstance(o) && !o.getClass().isInstance(prevObject))){
					subtotals=true;
					RowSection rs =new RowSection(startOfSection, getLastLocation().getRow());
					fc =new FontAndColor(HEADER3_FONT, Color.WHITE, Color.BLACK);
					setCurrentFormat(fc,yearEndCurrency.getCurrency(),decimals.getReportFinancial(),false,false);
					setObject(NEXT_CELL_DOWN, rs);
					fc =new FontAndColor(DEFAULT_FONT, Color.WHITE, Color.BLACK);
					setCurrentFormat(fc,yearEndCurrency.getCurrency(),decimals.getReportFinancial(),false,false);
					startOfSection =getLastLocation().getRow()+1;
				}	
				setObject(NEXT_CELL_DOWN, o);
				if (s==0)
					objectRowColumnMap.put(o, getLastLocation().getRow());
				
				prevObject =o;
			}
			
			if (subtotals){
				fc =new FontAndColor(HEADER3_FONT, Color.WHITE, Color.BLACK);
				setCurrentFormat(fc,yearEndCurrency.getCurrency(),decimals.getReportFinancial(),false,false);
				RowSection rs =new RowSection(startOfSection, getLastLocation().getRow());
				setObject(NEXT_CELL_DOWN, rs);
			}
			
			// This is the last object or subtotal row; the Total row goes one below it.
			totalRow = getLastLocation().getRow();

			fc =new FontAndColor(DEFAULT_FONT, Color.WHITE, Color.BLACK);
			setCurrentFormat(fc,yearEndCurrency.getCurrency(),decimals.getReportFinancial(),false,false);
			Iterator<EmployeePosStepPayPeriodSplit> it= deptSplits.iterator();
			while (it.hasNext()){
				EmployeePosStepPayPeriodSplit split = it.next();
				int row;
				if (split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt() == 0d)
					continue;
				
				// Sheet 0 takes only pay-category type 0 and sheet 1 only type 1; each amount is
				// comp plus benefit and goes to its own sheet and to sheet 2.
				if (s ==0 && split.getPayCategory().getType() != 0)
					continue;
				
				if (s ==1 && split.getPayCategory().getType() != 1)
					continue;
				
				// the combined sheet is filled while the compensation and benefits sheets are built
				if (s ==2)
					continue;

				// The lookup key is the same kind of object used to build the rows for this type,
				// so it matches a row recorded on sheet 0.
				if (type==5)
					row = objectRowColumnMap.get(split.getPayCategory().getAccount());
				else if (type == 1)
					row = objectRowColumnMap.get(split.getSplit().getDepartment());
				else if (type == 6) 
					row = objectRowColumnMap.get(split.getPayCategory());
				else 
					row = objectRowColumnMap.get(split.getEmployeePosStep().getEmployee());

				if (row<0)
					continue;
				// The split's budget period picks the month column recorded from sheet 0's header.
				int col = objectRowColumnMap.get(split.getPayCyclePeriod().getBudgetPeriod());
				if (col<0)
					continue;
				setNumberAdd(s,row, col, split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt());
				setNumberAdd(2,row, col, split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt());
			}
				
			if (subtotals){
				// Scans every data row from row 1 for subtotal rows.
				for (int row=1;row<=totalRow;row++){
					if (getObject(s,row,0) instanceof RowSection){
						fc =new FontAndColor(HEADER3_FONT, Color.WHITE, Color.BLACK);
						setCurrentFormat(fc,yearEndCurrency.getCurrency(),decimals.getReportFinancial(),false,false);
						RowSection rx =(RowSection)getObject(s,row,0);
						for (int col =1; col<=totalCol; col++){
							// Each subtotal sums its section's rows in every column up to Total,
							// with references shifted by formulaOffset; a section on rows 1 to 2
							// spans exported rows 4 to 5.
							String f="SUM("+CommonUtilities.translateToExcelStyleReference(rx.getStartRow()+formulaOffset, col)+":"+CommonUtilities.translateToExcelStyleReference(rx.getEndRow()+formulaOffset, col)+")";
							Cell startCell =new Cell(s,rx.getStartRow(),col);
							Cell endCell =new Cell(s,rx.getEndRow(),col);
							setNumber(s,row, col, getTotal(startCell, endCell,decimals.getReportFinancial()));
							setFormula(s,row,col,f);
							
						}
					}
				}
			}
			fc =new FontAndColor(HEADER3_FONT, Color.WHITE, Color.BLACK);
			setCurrentFormat(fc,"",0,false,false);
			// Writing the label moves the last location, so totalRow then names the Total row
			// itself.
			setText(s,totalRow+1,0, translator.getLocalName("Total"));
			totalRow = getLastLocation().getRow();
			setCurrentFormat(fc,yearEndCurrency.getCurrency(),decimals.getReportFinancial(),false,false);
			
			// with subtotal rows every amount is counted twice in the column sums
			int div =1;
			if (subtotals)
				div =2;
			// Every row from 1 up to the one above Total, subtotal rows included, gets a total of
			// its month columns in totalCol.
			for (int row=1;row<totalRow;row++){
				String f="SUM("+CommonUtilities.translateToExcelStyleReference(row+formulaOffset, 1)+":"+CommonUtilities.translateToExcelStyleReference(row+formulaOffset, totalCol-1)+")";
				Cell startCell =new Cell(s,row,1);
				Cell endCell =new Cell(s,row,totalCol-1);
				setNumber(s,row, totalCol, getTotal(startCell, endCell,decimals.getReportFinancial()));
				setFormula(s,row,totalCol,f);
			}
			
			fc =new FontAndColor(HEADER3_FONT, Color.WHITE, Color.BLACK);
			setCurrentFormat(fc,yearEndCurrency.getCurrency(),decimals.getReportFinancial(),true,true);
			setObject(s,totalRow, 0, translator.getLocalName("Total"));

			// With no row objects, Total sits on row 1, so startRow equals totalRow and only the
			// stored value is set, with no formula.
			int startRow =totalRow<2?totalRow:1;
			for (int col =1; col<=totalCol; col++){
				// With subtotals, a single section holding 100 sums to 100 plus its subtotal of
				// 100, and dividing by 2 gives 100.
				String f="SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset, col)+":"+CommonUtilities.translateToExcelStyleReference(totalRow+formulaOffset-1, col)+")/"+div;
				Cell startCell =new Cell(s,1,col);
				Cell endCell =new Cell(s,totalRow-1,col);
				setNumber(s,totalRow, col, getTotal(startCell, endCell,decimals.getReportFinancial())/div);
				if (totalRow>startRow)
					setFormula(s,totalRow,col,f);
			}

			// Rows whose row total is zero are hidden, including subtotal rows of empty sections.
			for (int row=1;row<totalRow;row++){
				if (getNumber(s,row,totalCol)==0 )
					addHiddenRow(s, row);
			}

		}
		
		setSheetName(0, translator.getLocalName("Compensation"));
		setSheetName(1, translator.getLocalName("Benefits"));
		setSheetName(2, translator.getLocalName("Comp. and Benefits"));
		
		// totalCol comes from the last sheet built, and every sheet has the same month columns.
		for (int s=0; s<=2;s++){
			setColumnWidth(s,0,240);
			setFixedColumns(s,1);
			setShowGrid(s,true);
			setPageMultiSegmentStrings();
			if (showTotalColumnOnly){
				for (int c=1; c<totalCol; c++)
					addHiddenColumn(s, c);
			}
			
		}
		// For pay-category rows only the combined sheet is kept: sheets 0 and 1 are looked up and
		// removed, and the one left is renumbered 0 with a blank name.
		if (type==6){
			setSheetName(2, "");
			
			for (int i=0;i<2;i++){
				Sheet sheet = Sheet.findSheet(getSheets(),i);
				getSheets().remove(sheet);
			}
			getSheets().get(0).setSheetNo(0);
			
		}
			
		
	}
	
	/**
	 * Passes the department or group's string array to the inherited page segment setup; setup
	 * calls it once per sheet.
	 */
	public void setPageMultiSegmentStrings(){
		
		super.setPageMultiSegmentStrings(stringArray.toStringArray());
	}

}
