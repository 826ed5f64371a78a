/*
 * Builds a department charges spreadsheet with one row per unique employee position, showing
 * percentage allocated, FTE, compensation, benefits and total, plus comp and benefit columns for
 * each split type. setup runs from the constructor and makes several passes over the same sheet.
 * It first lays out the header and position rows, inserting a blank subtotal row after each
 * employee who has more than one position. It then adds every split's amounts into its position's
 * row, writes the grand Total row, and finally fills in the subtotal rows. A helper column past
 * the last type column remembers each row's pay category while amounts are added, and it is
 * deleted at the end.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosition;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ChargesReportModel extends SimpleSpreadsheetModel
{
	private com.zalvorio.ClientServer.Interfaces.MessageTranslator translator;
	private String currency;
	private List<EmployeePosStepPayPeriodSplitFacade> deptSplits;
	private SalaryPlanElementItem dept;
	private SalaryPlanDecimals decimals;

	public ChargesReportModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplitFacade> deptSplits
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
		// Added to a sheet row index whenever a cell reference is built, so every formula
		// addresses body row r as r+3; all SUM ranges below depend on it.
		final int formulaOffset = 3;
		setText(0,-1,0,translator.getLocalName("Employee"));
		setText(0,-1,1,translator.getLocalName("Home\nDepartment"));
		setText(0,-1,2,translator.getLocalName("Position"));
		setText(0,-1,3,translator.getLocalName("%\nAllocated"));
		setText(0,-1,4,translator.getLocalName("FTE\nAllocated"));
		setText(0,-1,5,translator.getLocalName("Comp."));
		setText(0,-1,6,translator.getLocalName("Benefits"));
		setText(0,-1,7,translator.getLocalName("Total"));
		// With n type names, comp for type i sits at column 8+i and benefits at 8+n+i; e.g. n=3
		// gives comp in 8–10, benefits in 11–13 and the pay category helper in 14 (8+2n).
		int sc = 8;
		List<String> typeNames = EmployeePositionSplit.getTypeNames();
		for(final String typeName:typeNames)
		{
			setText(0,-1,sc,translator.getLocalName("Comp.")+"\n"+translator.getLocalName(typeName));
			setText(0,-1,sc+typeNames.size(),translator.getLocalName("Benefits")+"\n"+translator.getLocalName(typeName));
			sc++;
		}
		// Starting at row -1 makes the first NEXT_CELL_DOWN write land on row 0.
		setLastLocation(0,-1,0);
		TreeMap<EmployeePosition,EmployeePosStepPayPeriodSplitFacade> employeePositions = EmployeePosStepPayPeriodSplitFacade.getUniqueEmployeePositions(deptSplits);
		// Stays -1 when there are no positions, so the Total row then lands on row 0.
		int totalRow = getLastLocation().getRow();
		int positionCount = 0;
		Employee preEmployee = null;
		List<Integer> subTotalRows = new ArrayList<>();
		// Only consecutive keys are compared, so one employee's positions are grouped only as far
		// as the map's key order places them next to each other.
		for(EmployeePosition ep:employeePositions.keySet())
		{
			if(ep.getEmployee().equals(preEmployee))
			{
				positionCount++;
				// A repeat position of the same employee shows a blank name and a blank home
				// department, yet its wrap still matches by position for the lookups below.
				setObject(NEXT_CELL_DOWN,new EmployeePositionWrap(ep,false));
				setObject(NEXT_CELL_RIGHT,"");
			}
			else
			{
				// Leaving an employee who had two or more positions, an empty row is inserted
				// below them and recorded as that employee's subtotal row.
				if(positionCount > 1)
				{
					setObject(NEXT_CELL_DOWN,"");
					subTotalRows.add(getLastLocation().getRow());
				}
				preEmployee = ep.getEmployee();
				positionCount = 1;
				setObject(NEXT_CELL_DOWN,new EmployeePositionWrap(ep));
				setObject(NEXT_CELL_RIGHT,employeePositions.get(ep).getEmployeeHomeDept());
			}

			setObject(NEXT_CELL_RIGHT,employeePositions.get(ep).getPositionId()+" "+employeePositions.get(ep).getPositionName());
			fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
			setCurrentFormat(fc,"%",decimals.getReportPercentages(),false,false);
			setNumber(NEXT_CELL_RIGHT,employeePositions.get(ep).getSplitPercentage());
			// Back to column 0 so the next NEXT_CELL_DOWN starts a fresh row.
			setLastLocation(0,getLastLocation().getRow(),0);
			totalRow = getLastLocation().getRow();
		}
		// The last employee never reaches the else branch again, so its subtotal row is added here
		// and the Total row moves below it.
		if(positionCount > 1)
		{
			setObject(NEXT_CELL_DOWN,"");
			subTotalRows.add(getLastLocation().getRow());
			totalRow = getLastLocation().getRow();
		}

		String previousEps = "";
		for(EmployeePosStepPayPeriodSplitFacade split:deptSplits)
		{
			// A split whose comp plus benefits is zero adds nothing, not even FTE.
			if((split.getBenefitAmt()+split.getCompAmt()) == 0.0) continue;
			int col = 5;
			// Pay category type 1 goes to Benefits, and any other type goes to Comp.
			if(split.getPayCategoryType() == 1) col = 6;
			EmployeePosition ep = split.getEmployeePosition();
			EmployeePositionWrap epw = new EmployeePositionWrap(ep);
			// Wrap equality ignores display, so hidden repeat rows are found too; a split whose
			// position has no row is skipped.
			int row = findObjectInCol(epw,0,0).getRow();
			if(row < 0) continue;

			if(col == 5 && split.getFteAllocated() != 0)
			{
				Object pc = getObject(0,row,8+typeNames.size()*2);
				// Column 8+2n holds the pay category last recorded for the row. FTE is added when
				// no category is recorded, when the category matches, or when this split's step
				// differs from the previous FTE-bearing comp split; a different category on that
				// same step is not counted again.
				if(pc == null || pc.equals("") || !(pc instanceof String) || pc.equals(split.getPayCategory()) || !split.getEmployeePosStep().equals(previousEps))
				{
					fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
					setCurrentFormat(fc," ",decimals.getReportFTE(),false,false);
					// The pay category is still recorded even when this split's FTE is left out of
					// column 4.
					if(split.isIncludeFTE())
						setNumberAdd(0,row,4,split.getFteAllocated());
					setObject(0,row,8+typeNames.size()*2,split.getPayCategory());
				}
				previousEps = split.getEmployeePosStep();
			}

			fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
			setCurrentFormat(fc,currency,decimals.getReportFinancial(),false,false);
			// The combined amount goes both into the Comp or Benefits column and into the Total
			// column (7).
			setNumberAdd(0,row,col,split.getBenefitAmt()+split.getCompAmt());
			setNumberAdd(0,row,7,split.getBenefitAmt()+split.getCompAmt());

			// A split type not found in typeNames (index -1) updates only the summary columns.
			int si = typeNames.indexOf(split.getSplitType());
			if(si>=0 && col == 5)
			{
				setNumberAdd(0,row,8+si,split.getBenefitAmt()+split.getCompAmt());
			}
			if(si>=0 && col == 6)
			{
				setNumberAdd(0,row,8+typeNames.size()+si,split.getBenefitAmt()+split.getCompAmt());
			}
		}

		fc = new FontAndColor(HEADER3_FONT,Color.white,Color.black);
		setCurrentFormat(fc,"",0,false,false);
		int startRow = totalRow+1<1?totalRow+1:0;
		setText(0,++totalRow,0,translator.getLocalName("Total"));
		setCurrentFormat(fc," ",decimals.getReportFTE(),false,false);
		// The numeric FTE total spans rows 0 to totalRow-1; the subtotal rows are still empty at
		// this point, so only detail rows add up.
		Cell startCell = new Cell(0,0,4);
		Cell endCell = new Cell(0,totalRow-1,4);
		setNumber(0,totalRow,4,getTotal(startCell,endCell,decimals.getReportFTE()));
		String f = "";
		// The formula sums each run of detail rows between subtotal rows and skips the subtotal
		// rows themselves; e.g. a subtotal at row 2 with Total at row 5 gives ranges for rows 0–1
		// and 3–4, each shifted by formulaOffset.
		for(int subTotalRow:subTotalRows)
		{
			if(f.length() > 0)
				f += "+";
			f += "SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset,4)+":"+CommonUtilities.translateToExcelStyleReference(subTotalRow+formulaOffset-1,4)+")";
			startRow = subTotalRow+1;
		}
		if(startRow<=totalRow)
		{
			if(f.length() > 0)
				f += "+";
			f += "SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset,4)+":"+CommonUtilities.translateToExcelStyleReference(totalRow+formulaOffset-1,4)+")";
		}

		// The formula replaces the stored number only when at least one body row precedes the
		// Total row.
		if(totalRow>startRow)
		{
			setFormula(0,totalRow,4,f);
		}
		setCurrentFormat(fc,currency,decimals.getReportFinancial(),false,false);
		// Financial totals cover Comp, Benefits, Total and every per-type column, from 5 through
		// 7+2n.
		for(int col=5;col<8+typeNames.size()*2;col++)
		{
			f = "SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset,col)+":"+CommonUtilities.translateToExcelStyleReference(totalRow+formulaOffset-1,col)+")";
			startCell = new Cell(0,0,col);
			endCell = new Cell(0,totalRow-1,col);
			setNumber(0,totalRow,col,getTotal(startCell,endCell,decimals.getReportFinancial()));
			f = "";
			// startRow is reset for each column because the previous column's range loop left it
			// past the last subtotal row.
			startRow = totalRow<1?totalRow:0;
			for(int subTotalRow:subTotalRows)
			{
				if(f.length() > 0)
					f += "+";
				f += "SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset,col)+":"+CommonUtilities.translateToExcelStyleReference(subTotalRow+formulaOffset-1,col)+")";
				startRow = subTotalRow+1;
			}
			if(startRow<=totalRow)
			{
				if(f.length() > 0)
					f += "+";
				f += "SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset,col)+":"+CommonUtilities.translateToExcelStyleReference(totalRow+formulaOffset-1,col)+")";
			}

			if(totalRow>startRow)
			{
				setFormula(0,totalRow,col,f);
			}
		}

		//put in subtotals for each subtotal row with number of unique EP records
		for(int subTotalRow:subTotalRows)
		{
			// The row just above a subtotal row holds that employee's last position, so the walk
			// moves upward while rows hold wraps of the same employee to count how many positions
			// they have.
			Object o = getObject(0,subTotalRow-1,0);
			if(!(o instanceof EmployeePositionWrap)) continue;
			Employee employee = ((EmployeePositionWrap)o).getEmployeePosition().getEmployee();
			positionCount = 1;
			while(true)
			{
				o = getObject(0,subTotalRow-positionCount-1,0);
				// The walk stops at the header row, at an earlier subtotal row (an empty string)
				// or at a different employee.
				if(!(o instanceof EmployeePositionWrap)) break;
				Employee aboveRowEmployee = ((EmployeePositionWrap)o).getEmployeePosition().getEmployee();
				if(!aboveRowEmployee.equals(employee)) break;
				positionCount++;
			}
			fc = new FontAndColor(HEADER3_FONT,Color.white,Color.black);
			// Column 4 (FTE) uses FTE decimals; columns 5 onward use currency.
			for(int col=4;col<8+typeNames.size()*2;col++)
			{
				if(col == 4)
				{
					setCurrentFormat(fc,"",decimals.getReportFTE(),false,false);
				}
				else
				{
					setCurrentFormat(fc,currency,decimals.getReportFinancial(),false,false);
				}
				setLastLocation(0,subTotalRow,col);
				startRow = subTotalRow-positionCount;
				for(int row=startRow;row<subTotalRow;row++)
					setNumberAdd(NEXT_CELL_CURRENT,getNumber(0,row,col));
				f = "SUM("+CommonUtilities.translateToExcelStyleReference(startRow+formulaOffset,col)+":"+CommonUtilities.translateToExcelStyleReference(subTotalRow+formulaOffset-1,col)+")";
				setFormula(0,subTotalRow,col,f);
			}
		}

		//now clear out the pay category helper column
		deleteCol(0,8+typeNames.size()*2);

		setColumnWidth(0,0,180);
		setColumnWidth(0,1,140);
		setColumnWidth(0,2,180);
		// Freezing the first three columns keeps employee, home department and position in view.
		setFixedColumns(0,3);
		setHeaderHeight(0,60);
		setShowGrid(0,true);
		setPageMultiSegmentStrings(dept.toStringArray());
	}

	/**
	 * Key for column 0: equality compares only the wrapped position, so a display=true wrap built
	 * from a split finds a row written with display=false, whose toString is blank.
	 */
	private class EmployeePositionWrap
	{
		private EmployeePosition ep;
		private boolean display;
		EmployeePositionWrap(EmployeePosition ep)
		{
			this(ep,true);
		}
		EmployeePositionWrap(EmployeePosition ep, boolean display)
		{
			this.ep = ep;
			this.display = display;
		}
		@Override
		public boolean equals(Object o)
		{
			if(!(o instanceof EmployeePositionWrap))
				return false;
			EmployeePositionWrap in = (EmployeePositionWrap)o;
			return in.getEmployeePosition().equals(ep);
		}
		@Override
		public String toString()
		{
			return display?ep.toString():"";
		}
		public EmployeePosition getEmployeePosition()
		{
			return ep;
		}
	}

}
