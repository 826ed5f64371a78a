/*
 * Builds a department charges spreadsheet like the plain charges report, but without per-employee
 * subtotals and with extra Pay Rate (per hour) and Hours columns. Because of those extra columns,
 * Comp, Benefits and Total move to columns 7–9 and the per-type columns start at 10. setup, run
 * from the constructor, writes one row per unique employee position, then adds each split into its
 * row. Along the way it derives hours from FTE and the rate from comp divided by hours, and it
 * finishes with a Total row. The pay category helper past maxCol and column 100 (accumulated FTE)
 * serve only while amounts are added and are deleted at the end.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosition;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.util.List;
import java.util.TreeMap;

public class ChargesReportWithExtraInfoModel extends SimpleSpreadsheetModel
{
	private com.zalvorio.ClientServer.Interfaces.MessageTranslator translator;
	private String currency;
	private List<EmployeePosStepPayPeriodSplitFacade> deptSplits;
	private SalaryPlanElementItem dept;
	private SalaryPlanDecimals decimals;

	public ChargesReportWithExtraInfoModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplitFacade> deptSplits
			, SalaryPlanElementItem dept, SalaryPlanDecimals decimals)
	{
		super();
		this.translator = translator;
		this.currency = currency;
		this.deptSplits = deptSplits;
		this.dept = dept;
		this.decimals = decimals;
		setup();
	}

	private void setup()
	{
		FontAndColor fc = new FontAndColor(HEADER2_FONT,Color.white,Color.blue);
		setCurrentFormat(fc,"",0,false,false);
		addSheetHeaderForPrinting(0,translator.getLocalName("Department")+": "+dept.toString(),fc);
		setCurrentFormatDefault();
		final int formulaOffset = 3;
		setText(0,-1,0,translator.getLocalName("Employee"));
		setText(0,-1,1,translator.getLocalName("Home\nDepartment"));
		setText(0,-1,2,translator.getLocalName("Position"));
		setText(0,-1,3,translator.getLocalName("%\nAllocated"));
		setText(0,-1,4,translator.getLocalName("FTE\nAllocated"));
		setText(0,-1,5,translator.getLocalName("Pay Rate\n(Per Hour)"));
		setText(0,-1,6,translator.getLocalName("Hours"));
		setText(0,-1,7,translator.getLocalName("Comp."));
		setText(0,-1,8,translator.getLocalName("Benefits"));
		setText(0,-1,9,translator.getLocalName("Total"));
		// maxCol ends at 9+2n, the last benefits-per-type column; e.g. n=3 gives 15, with the pay
		// category helper at 16, and with no types it stays 9.
		int maxCol = 9;
		int sc = 10;
		List<String> typeNames = EmployeePositionSplit.getTypeNames();
		for(final String stype:typeNames)
		{
			setText(0,-1,sc,translator.getLocalName("Comp.")+"\n"+translator.getLocalName(stype));
			setText(0,-1,sc+typeNames.size(),translator.getLocalName("Benefits")+"\n"+translator.getLocalName(stype));
			maxCol = sc+typeNames.size();
			sc++;
		}
		// Row -1 is the header row, so the first NEXT_CELL_DOWN writes to row 0.
		setLastLocation(0,-1,0);
		TreeMap<EmployeePosition,EmployeePosStepPayPeriodSplitFacade> employeePositions = EmployeePosStepPayPeriodSplitFacade.getUniqueEmployeePositions(deptSplits);
		int totalRow = getLastLocation().getRow();
		for(EmployeePosition ep:employeePositions.keySet())
		{
			// The position itself is the column 0 key that findObjectInCol matches below.
			setObject(NEXT_CELL_DOWN,ep);
			setObject(NEXT_CELL_RIGHT,employeePositions.get(ep).getEmployeeHomeDept());
			setObject(NEXT_CELL_RIGHT,employeePositions.get(ep).getPositionId()+" "+employeePositions.get(ep).getPositionName());
			fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
			setCurrentFormat(fc,"%",decimals.getReportPercentages(),false,false);
			setNumber(NEXT_CELL_RIGHT,employeePositions.get(ep).getSplitPercentage());
			// Back to column 0 so the next position starts a new row.
			setLastLocation(0,getLastLocation().getRow(),0);
			totalRow = getLastLocation().getRow();
		}

		String previousEps = "";
		for(EmployeePosStepPayPeriodSplitFacade split:deptSplits)
		{
			// Zero-amount splits are skipped entirely.
			if((split.getBenefitAmt()+split.getCompAmt()) == 0.0) continue;
			int col = 7;
			// Pay category type 1 goes to Benefits (8), and any other type goes to Comp (7).
			if(split.getPayCategoryType() == 1) col = 8;
			EmployeePosition ep = split.getEmployeePosition();
			int row = findObjectInCol(ep,0,0).getRow();
			if(row < 0) continue;

			fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
			setCurrentFormat(fc,currency,decimals.getReportFinancial(),false,false);
			setNumberAdd(0,row,col,split.getBenefitAmt()+split.getCompAmt());

			//FTE and hours; column 100 accumulates the FTE used for the hours formula
			if(col == 7 && split.getFteAllocated() != 0)
			{
				// FTE is counted when no category is recorded, when the category matches, or when
				// the step differs from the previous FTE-bearing comp split.
				Object pc = getObject(0,row,10+typeNames.size()*2);
				if(pc == null || pc.equals("") || !(pc instanceof String) || pc.equals(split.getPayCategory()) || !split.getEmployeePosStep().equals(previousEps))
				{
					fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
					setCurrentFormat(fc," ",decimals.getReportFTE(),false,false);
					if(split.isIncludeFTE())
						setNumberAdd(0,row,4,split.getFteAllocated());
					// Column 100 collects FTE whether or not isIncludeFTE is set, so the hours
					// reflect all counted FTE.
					setNumberAdd(0,row,100,split.getFteAllocated());
					setObject(0,row,10+typeNames.size()*2,split.getPayCategory());
					double accFTE = getNumber(0,row,100);
					String f = ""+split.getStdHrsOverride()+"*"+accFTE;
					setCurrentFormat(fc," ",decimals.getReportHrs(),false,false);
					// Without allocated hours, Hours is overwritten with standard hours times the
					// accumulated FTE, and its formula holds those two values as constants; e.g.
					// 2080 and 0.5 give 1040. Allocated hours are added to the cell instead.
					if(split.getHrsAllocated() == 0.0)
					{
						setNumber(0,row,6,split.getStdHrsOverride()*accFTE);
						setFormula(0,row,6,f);
					}
					else
					{
						setNumberAdd(0,row,6,split.getHrsAllocated());
					}
				}
				previousEps = split.getEmployeePosStep();
			}
			{
				setCurrentFormat(fc," ",decimals.getReportHourlyRate(),false,false);
				setNumber(0,row,5,getNumber(0,row,7)/getNumber(0,row,6));
				String f = CommonUtilities.translateToExcelStyleReference(row+formulaOffset,7)+"/"+CommonUtilities.translateToExcelStyleReference(row+formulaOffset,6);
				setFormula(0,row,5,f);
			}
			fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
			setCurrentFormat(fc," ",decimals.getReportFinancial(),false,false);
			// Column 9 is the row total of comp and benefits.
			setNumberAdd(0,row,9,split.getBenefitAmt()+split.getCompAmt());

			int si = typeNames.indexOf(split.getSplitType());
			// Comp per type lands at 7+3+si = 10+si and benefits at 8+2+n+si = 10+n+si, matching
			// the header columns.
			if(si>=0 && col == 7)
			{
				setNumberAdd(0,row,col+3+si,split.getBenefitAmt()+split.getCompAmt());
			}
			if(si>=0 && col == 8)
			{
				setNumberAdd(0,row,col+2+typeNames.size()+si,split.getBenefitAmt()+split.getCompAmt());
			}
		}

		fc = new FontAndColor(HEADER3_FONT,Color.white,Color.black);
		setCurrentFormat(fc,"",0,false,false);
		int startRow = totalRow+1<1?totalRow+1:0;
		setText(0,++totalRow,0,translator.getLocalName("Total"));
		setCurrentFormat(fc," ",decimals.getReportFTE(),false,false);
		// Body rows 0 to totalRow-1 are summed and shifted by formulaOffset for the formula; the
		// formula replaces the number only when at least one body row exists.
		String f = "SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset,4)+":"+CommonUtilities.translateToExcelStyleReference(totalRow+formulaOffset-1,4)+")";
		Cell startCell = new Cell(0,0,4);
		Cell endCell = new Cell(0,totalRow-1,4);
		setNumber(0,totalRow,4,getTotal(startCell,endCell,decimals.getReportFTE()));
		if(totalRow>startRow)
		{
			setFormula(0,totalRow,4,f);
		}
		// Column 5 (rate) gets no total. Hours, the first column in the loop, keeps a plain
		// format, and the format switches to currency after it for Comp onward.
		setCurrentFormat(fc," ",0,false,false);
		for(int col=6;col<=9+typeNames.size()*2;col++)
		{
			f = "SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset,col)+":"+CommonUtilities.translateToExcelStyleReference(totalRow+formulaOffset-1,col)+")";
			startCell = new Cell(0,0,col);
			endCell = new Cell(0,totalRow-1,col);
			setNumber(0,totalRow,col,getTotal(startCell,endCell,decimals.getReportFinancial()));
			if(totalRow>startRow)
			{
				setFormula(0,totalRow,col,f);
			}
			setCurrentFormat(fc,currency,decimals.getReportFinancial(),false,false);
		}

		//now clear out the pay category and FTE helper columns
		deleteCol(0,maxCol+1);
		deleteCol(0,100);

		setColumnWidth(0,0,180);
		setColumnWidth(0,1,140);
		setColumnWidth(0,2,180);
		setFixedColumns(0,3);
		setHeaderHeight(0,60);
		setShowGrid(0,true);
		setPageMultiSegmentStrings(dept.toStringArray());
	}
}
