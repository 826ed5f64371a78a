package com.zalvorio.AddIns.Ajax;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * AjaxEmployeesChargedToDepartmentByPosModel
 * 
 * Model for Summary AjaxEmployeesChargedToDepartment report broken out by position.
 * Operates on a list of facade objects for the department split and employee position information.
 */
public class AjaxEmployeesChargedToDepartmentByPosModel extends SimpleSpreadsheetModel {

	private MessageTranslator translator;
	private String currency;
	private List<EmployeePosStepPayPeriodSplitFacade> deptSplits;
	private SalaryPlanElementItem dept;
	private SalaryPlanDecimals decimals;
	
	/**
	 * Constructor
	 * @param translator to translate the object for local use
	 * @param currency associated with the model
	 * @param deptSplits list of department splits
	 * @param dept associated with this model
	 * @param decimals object to control the decimal places in the output
	 */
	public AjaxEmployeesChargedToDepartmentByPosModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplitFacade> deptSplits, SalaryPlanElementItem dept, SalaryPlanDecimals decimals) {
		this.translator = translator;
		this.currency = currency;
		this.deptSplits = deptSplits;
		this.dept = dept;
		this.decimals = decimals;
		// setup runs inside the constructor and calls overridable methods, so a subclass must not
		// depend on its own fields in getSorter or the ID and header methods.
		setup();
	}
	
	/**
	 * Sets the model up for the report
	 */
	private void setup() {

		FontAndColor fc = new FontAndColor(HEADER2_FONT,Color.white,Color.blue);
		setCurrentFormat(fc,"",0,false,false);
		addSheetHeaderForPrinting(0,translator.getLocalName("Department") + ": " + dept.toString(),fc);
		
		setCurrentFormatDefault();
		
		// Row indexes are converted to spreadsheet rows by adding 3, which accounts for the rows
		// above the data.
		int formulaOffset = 3; //add to account for a variety of objects above
		
		//These methods fill out the various headers and strings
		setText(0,-1,0,translator.getLocalName(getPrimaryHeader()));
		setText(0,-1,1,translator.getLocalName(getSecondaryHeader()));
		setText(0,-1,2,translator.getLocalName("Step"));
		setText(0,-1,3,translator.getLocalName("Annual\nHours"));
		
		setText(0,-1,4,translator.getLocalName("Comp."));
		setText(0,-1,5,translator.getLocalName("Benefits"));
		setText(0,-1,6,translator.getLocalName("Total"));
		// Sends the cursor back to column 0 of the header row so the first NEXT_CELL_DOWN writes
		// the first data row.
		setLastLocation(0,getLastLocation().getRow(),0);
		
		//getemployee by position list from splits
		TreeMap<EmployeePositionStep,EmployeePosStepPayPeriodSplitFacade> employeePositionSteps = EmployeePosStepPayPeriodSplitFacade.getUniqueEmployeePositionSteps(deptSplits);
		
		
		String lastID = null;
		double[] total = new double[2];
		java.util.Arrays.fill(total,0.0);
		int firstRow = -1;
		int lastRow = -1;
		List<EmployeePositionStep> epss = new ArrayList<EmployeePositionStep>(employeePositionSteps.keySet());
		// Rows are sorted by getSorter rather than the map's own order, so each subclass chooses
		// its grouping.
		Collections.sort(epss,getSorter());
		for (EmployeePositionStep eps : epss) {
			EmployeePosStepPayPeriodSplitFacade facade = employeePositionSteps.get(eps);
			
			// Repeated primary IDs are blanked, which only groups correctly when the sorter keeps
			// equal IDs adjacent.
			if (getPrimaryID(eps).equals(lastID))
				setObject(NEXT_CELL_DOWN,"");
			else
				setObject(NEXT_CELL_DOWN,getPrimaryID(eps));
			lastID = getPrimaryID(eps);
			
			setObject(NEXT_CELL_RIGHT,getSecondaryID(eps));
			setObject(NEXT_CELL_RIGHT,facade.getStep() + " " + facade.getStepDescription());
			
			// The first and last data rows are taken after the step cell is written, and together
			// they bound the total formulas.
			if (firstRow == -1) firstRow = getLastLocation().getRow();
			lastRow = getLastLocation().getRow();
			
			fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
			setCurrentFormat(fc,"",0,false,false);
			
			setNumber(NEXT_CELL_RIGHT,employeePositionSteps.get(eps).getStdHrsOverride());
			
			// Amounts are rounded before summing, so the totals add the displayed values, e.g.
			// 10.004 and 10.004 at 2 decimals total 20.00.
			double comp = CommonUtilities.round(facade.getCompAmt(),decimals.getReportFinancial());
			double benefits  = CommonUtilities.round(facade.getBenefitAmt(),decimals.getReportFinancial());
			
			fc = new FontAndColor(DEFAULT_FONT,Color.white,Color.black);
			setCurrentFormat(fc,currency,decimals.getReportFinancial(),false,false);
			
			setNumber(NEXT_CELL_RIGHT,comp);
			setNumber(NEXT_CELL_RIGHT,benefits);
			setNumber(NEXT_CELL_RIGHT,comp + benefits);
			
			// The row total sums columns 4 and 5; this formula replaces the static comp + benefits
			// number in column 6.
			String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset,4) + ":" + CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset,5) + ")";
			setFormula(0,getLastLocation().getRow(),6,f);
			
			total[0] += comp;
			total[1] += benefits;
			
			// Returns to column 0 so the next NEXT_CELL_DOWN starts the following row.
			setLastLocation(0,getLastLocation().getRow(),0);
		}
		
		fc = new FontAndColor(HEADER3_FONT,Color.white,Color.black);
		setCurrentFormat(fc,"",0,false,false); 
		setText(NEXT_CELL_DOWN,translator.getLocalName("Total"));

		setCurrentFormat(fc,currency,decimals.getReportFinancial(),true,true);
		// Static totals are written first; if there are rows, SUM formulas over firstRow to
		// lastRow replace them.
		setNumber(0,getLastLocation().getRow(),4,total[0]);
		setNumber(0,getLastLocation().getRow(),5,total[1]);
		setNumber(0,getLastLocation().getRow(),6,total[0] + total[1]);
		// With no data rows, the total row keeps the static zero values.
		if (firstRow >= 0 && lastRow >= firstRow) {
			for (int c = 4; c <= 6; c++) {
				String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(firstRow + formulaOffset,c) + ":" + CommonUtilities.translateToExcelStyleReference(lastRow + formulaOffset,c) + ")";
				setFormula(0,getLastLocation().getRow(),c,f);
			}
		}
		
		//set column info 
		setColumnWidths(0,100);
		setColumnWidth(0,0,190);
		setColumnWidth(0,1,190);
		setColumnWidth(0,2,130);
		setColumnWidth(0,3,60);
		

		//setup freeze location and freeze panes
		setFixedColumns(0,2);
		setHeaderHeight(0,60);
		setShowGrid(0,true);
		
		// The department's segments head the printed pages; the summary item supplies an empty
		// first segment.
		setPageMultiSegmentStrings(dept.toStringArray());
	}
	
	/**
	 * Overridable function which returns the object used to sort the entries when displaying
	 */
	protected Comparator getSorter() {
		return new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				if (! (o1 instanceof EmployeePositionStep)) return 0;
				if (! (o2 instanceof EmployeePositionStep)) return 0;
				EmployeePositionStep s1 = (EmployeePositionStep)o1;
				EmployeePositionStep s2 = (EmployeePositionStep)o2;
				// Position is compared first, then employee, then step, matching getPrimaryID for
				// this model.
				int c = s1.getPositionStep().getPosition().compareTo(s2.getPositionStep().getPosition());
				if (c != 0) return c;
				c = s1.getEmployee().compareTo(s2.getEmployee());
				if (c != 0) return c;
				return s1.getPositionStep().compareTo(s2.getPositionStep());
				
			}
		};
	}
	
	/**
	 * Overridable function which returns the primary header info for this spreadsheet
	 */
	protected String getPrimaryHeader() {
		return "Position";
	}

	/**
	 * Overridable function which returns the secondary header info for this spreadsheet
	 */
	protected String getSecondaryHeader() {
		return "Employee";
	}

	/**
	 * Overridable function which returns the string id of the report info for the row
	 * @param eps which is used to represent the given row
	 */	
	protected String getPrimaryID(EmployeePositionStep eps) {
		// Must agree with the first key of getSorter for the blanking of repeated IDs to work.
		return eps.getPositionStep().getPosition().toString();
	}

	/**
	 * Overridable function which returns the string id of the report info for the row
	 * @param eps which is used to represent the given row
	 */	
	protected String getSecondaryID(EmployeePositionStep eps) {
		return eps.getEmployee().toString();
	}	

}
