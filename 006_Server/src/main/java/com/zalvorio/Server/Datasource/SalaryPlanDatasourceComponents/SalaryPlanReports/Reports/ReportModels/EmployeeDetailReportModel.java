/*
 * Builds a one-sheet spreadsheet for one employee that shows compensation and benefits per pay
 * period, with a Total column, and row and column totals stored both as numbers and as SUM
 * formulas. All the work runs from the constructor. It makes sure the employee's calculator has
 * run, writes a header row of pay periods, then one block per position step that pays compensation
 * or benefits. Next come an optional cross-step compensation summary, a benefits block and a final
 * grand-total row. A moving cursor (last location) and the running firstRowOfGroup/lastRowOfGroup
 * values tie the blocks together, so the order of writes matters.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePayCyclePeriodBenefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePayCyclePeriodComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

public class EmployeeDetailReportModel extends SimpleSpreadsheetModel
{
	/**
	 * Supplies the localised labels written into the sheet.
	 */
	private MessageTranslator translator;
	private Employee employee;
	/**
	 * Start and end of the period passed to the calculator when one has to be built.
	 */
	private String year;
	private String yearEnd;
	/**
	 * Currency string used in the cell format of every money cell.
	 */
	private String currencyString;
	private Element department;
	private SalaryPlanDecimals decimals;
	/**
	 * When true, the pay-period columns are hidden, leaving the label columns and the Total
	 * column.
	 */
	private boolean showTotalColumnsOnly;
	
	/**
	 * The whole report is built here, so it can replace and run the employee's calculator as a
	 * side effect.
	 */
	public EmployeeDetailReportModel(MessageTranslator translator, Employee employee,
									String year, String yearEnd,
									String currencyString,
									Element department,
									SalaryPlanDecimals decimals,
									boolean showTotalColumnsOnly)
	{
		this.translator = translator;
		this.employee = employee;
		this.year = year;
		this.yearEnd = yearEnd;
		this.currencyString = currencyString;
		this.department = department;
		this.decimals = decimals;
		this.showTotalColumnsOnly = showTotalColumnsOnly;
		setup();
	}
	
	private void setup()
	{
		Vector<EmployeePayCyclePeriodComp> compSummary = new Vector<EmployeePayCyclePeriodComp>();
		Vector<EmployeePayCyclePeriodBenefit> benefitSummary = new Vector<EmployeePayCyclePeriodBenefit>();
		// An existing calculator is reused only if it has already been calculated. Otherwise a new
		// one is built for the year range and department and then run, because every later step
		// reads its pay periods.
		if(employee.getCalculator() == null || ! employee.getCalculator().isCalculated())
		{
			employee.setCalculator(new SPCompensationCalculator(employee, year, yearEnd, department));
			employee.getCalculator().calculate();
		}
		
		FontAndColor fc = new FontAndColor(HEADER1_FONT, Color.white, Color.blue);
		addSheetHeaderForPrinting(0, translator.getLocalName("Employee") + ": " + employee.toString(), fc);

		//offset between the model rows and the spreadsheet rows used in formula references
		int formulaOffset = 3;
		
		setCurrentFormatDefault();
		// Row -1 is the header row that findObjectInRow searches later. Columns 0 and 1 are kept
		// blank for labels, so the first pay period lands in column 2.
		setText(0, -1, 0, "");
		//Some headings have 2 lines. so put it in the second line by adding an extra blank line
		setText(0, -1, 1, "");
		Vector<EmployeePayCyclePeriod> v  = employee.getCalculator().getPayPeriods();
		for(EmployeePayCyclePeriod epcp  : v)
		{
			setObject(NEXT_CELL_RIGHT,epcp);
		}
		setText(NEXT_CELL_RIGHT,translator.getLocalName("Total"));
		// totalCol is the Total column, so pay periods fill columns 2 to totalCol - 1. For
		// example, 12 periods give totalCol = 14.
		int totalCol = getLastLocation().getCol();
		//set up the header
		
		fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
		setCurrentFormat(fc, "", 0, false, false); 
		setText(0,0,0,translator.getLocalName("Compensation"));
		// Holds the grand total for each column, indexed directly by column number. Only the
		// per-step totals and the benefit totals add into it.
		double [] totalCompBenefit =new double [totalCol + 1];
		int noPositionSteps = 0;
		// Position-step blocks start at row 3, below the Compensation heading.
		setLastLocation(0,3,0);
		int firstRowOfGroup = 0, lastRowOfGroup = 0;
		
		for(EmployeePositionStep eps :  employee.getEmployeePositionSteps())
		{
			// Steps without compensation or benefits get no block and are not counted toward the
			// summary.
			if(! eps.isCompOrBenefits())
			{
				continue;
			}
			noPositionSteps++;
			fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
			setCurrentFormat(fc, "", 0, false, false);
			setText(NEXT_CELL_CURRENT,"  " + eps.getPositionStep().getPosition().toString() + " " +eps.getPositionStep().toString());  
			
			// With getReportFTE() of 2, the pattern becomes "#0.00". A value of 0 or 1 keeps "#0",
			// showing whole numbers.
			String fteFormat = "#0";
			if(decimals.getReportFTE() > 1)
			{
				fteFormat += ".";
				fteFormat += CommonUtilities.repeat("0", decimals.getReportFTE());
			}
			
			
			if(employee.isIncludeFTE() && eps.getPositionStep().getPosition().isIncludeFTE())
			{
				setText(NEXT_CELL_DOWN,"  ( " + translator.getLocalName("FTE") + " " +new DecimalFormat(fteFormat).format( eps.getFTEFullYear()) + " )");
			}

			setText(NEXT_CELL_RIGHT, translator.getLocalName("  # Work Days in Period"));
			setText(NEXT_CELL_DOWN, translator.getLocalName("  # Work Days Planned Paid"));
			// firstRowOfGroup is the "Work Days in Period" row, one above "Planned Paid". That is
			// the step-name row, or the FTE row when the FTE line is written. lastRowOfGroup
			// starts two below it, on the blank separator row, and grows as compensation rows are
			// appended.
			firstRowOfGroup = getLastLocation().getRow() - 1;
			lastRowOfGroup = firstRowOfGroup + 2;
			setLastLocation(NEXT_CELL_RIGHT);
			//move cursor up to the comp group name row
			setLastLocation(NEXT_CELL_UP,2);

			setCurrentFormatDefault();
			
			// add to the position step report only the compensation element types that were
			// actually paid in this pay cycle
			TreeMapSet<PositionStepComp> includedCompTypes = new TreeMapSet<PositionStepComp>();

			// First pass over the periods: gathers each compensation type with a nonzero amount in
			// any period, at group or employee level. A type paid in only some periods still gets
			// a row, while a type that is zero in every period gets none.
			for(PayCyclePeriod pcp  : eps.getPayCycleCals().getPayCyclePeriods())
			{
				for(PositionStepComp comp : pcp.getCalculatedGroupLevelComp())
				{
					if(comp.getCalculatedComp() == 0.0)
					{
						continue;
					}
					if(includedCompTypes.contains(comp))
					{
						continue;
					}
					includedCompTypes.add(comp);
				}
			
				for(Object o : pcp.getCalculatedEmployeeLevelComp())
				{
					// Employee-level entries come back untyped and are cast to
					// EmployeePositionStepComp.
					PositionStepComp comp = (EmployeePositionStepComp) o;
					if(comp.getCalculatedComp() == 0.0)
					{
						continue;
					}
					if(includedCompTypes.contains(comp))
					{
						continue;
					}
					includedCompTypes.add(comp);
				}
			}

			
			for(PayCyclePeriod pcp  : eps.getPayCycleCals().getPayCyclePeriods())
			{
				// This object is the key used to find the period's column in the header row and to
				// group summary entries.
				EmployeePayCyclePeriod emppcp  = new EmployeePayCyclePeriod(eps.getPositionStep().getPosition().getPayCycleOverride(), pcp);
				for(Benefit benefit : pcp.getCalculatedBenefits())
				{
					// The summary works on the object from clone(), and its amount is set
					// explicitly. A matching entry found by indexOf (equals) has this amount added
					// to it instead of being appended.
					EmployeePayCyclePeriodBenefit epb = new EmployeePayCyclePeriodBenefit(emppcp, (Benefit)benefit.clone());
					if(benefit.getCalculateAmount() == 0.0)
					{
						//no need to summarise elements paid zero
						continue;
					}
					epb.getBenefit().setCalculateAmount(benefit.getCalculateAmount());
					int i = benefitSummary.indexOf(epb);
					if(i < 0)
					{
						benefitSummary.addElement(epb);
					}
					else
					{
						epb = benefitSummary.get(i);
						epb.getBenefit().increaseCalculateAmount(benefit.getCalculateAmount());
					}
				}
				// Benefits are added to the summary before this check. A period with no header
				// column still adds to them, but it gets no compensation cells here.
				int col = this.findObjectInRow(emppcp, 0, -1).getCol();
			
				if(col < 0) continue;
				
				setLastLocation(0,firstRowOfGroup, col);
				//-- Write no. work days for non-comp cell
				fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
				setCurrentFormat(fc, "", 0, false, false); 
				// Writes the period's work days and days worked into the two day-count rows of
				// this column.
				setNumber(NEXT_CELL_CURRENT,pcp.getNoWorkDays());
				setNumber(NEXT_CELL_DOWN,pcp.getNoDaysWorked());
				//move cursor down for next write
				setLastLocation(NEXT_CELL_DOWN,2);
				
				//the comp is sorted by groups so display in a similar way.
				
				Vector<PositionStepComp> positionStepComps = new Vector<PositionStepComp>();
				positionStepComps.addAll(pcp.getCalculatedGroupLevelComp());
				
				Collections.sort(pcp.getCalculatedGroupLevelComp());
				
				positionStepComps.addAll(pcp.getCalculatedEmployeeLevelComp());
				
				Collections.sort(pcp.getCalculatedEmployeeLevelComp());

				// Only types found in the first pass are written, so zero-paid types never add
				// rows.
				for(PositionStepComp comp : positionStepComps)
				{
					// only add this comp element type if it was paid in the pay cycle
					if(!includedCompTypes.contains(comp))
					{
						continue;
					}
					EmployeePayCyclePeriodComp pcpc = new EmployeePayCyclePeriodComp(emppcp,(PositionStepComp) comp.clone());
					pcpc.getComp().setCalculatedComp(comp.getCalculatedComp());
					
					//sumarise across the pay cycle
					int i = compSummary.indexOf(pcpc);
					if(i < 0)
					{
						compSummary.add(pcpc);
					}
					else
					{
						pcpc = compSummary.get(i);
						pcpc.getComp().increaseCalculatedComp(comp.getCalculatedComp());
					}
					
					fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
					setCurrentFormat(fc, "", decimals.getReportFinancial(), false, false); 
					//find the comp we wish to write and if it doesn't exist add a new row.
					int compRow = this.findObjectInBlock(comp,0, firstRowOfGroup,1, lastRowOfGroup,1).getRow();
					if(compRow < 0)
					{
						lastRowOfGroup++;
						setObject(0,lastRowOfGroup, 1, comp);
						setLastLocation(0,lastRowOfGroup, col);
					}
					else
					{
						setLastLocation(0,compRow, col);
					}
					fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
					setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false); 
					setNumber(NEXT_CELL_CURRENT, comp.getCalculatedComp());
				}
			}
			fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false); 
			// Row totals go in the Total column. The blank row firstRowOfGroup + 2 is skipped, and
			// the two day-count rows are formatted as plain numbers rather than currency.
			for(int row = firstRowOfGroup; row <= lastRowOfGroup; row ++)
			{
				if(row == firstRowOfGroup + 2)
				{
					//blank row between the work days and the compensation rows
					continue;
				}
				if(row <= firstRowOfGroup + 1)
				{
					//plain text
					setCurrentFormat(fc, "", 0, false, false); 
				}
				else
				{
					//financial numbers	
					setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false); 
				}
					
				//sum the pay cycle columns
				String f = "SUM(";
				// Model row r maps to sheet row r + formulaOffset. For example, model row 4 gives
				// a SUM over sheet row 7, columns 2 to totalCol - 1.
				f += CommonUtilities.translateToExcelStyleReference(row + formulaOffset,2);
				f += ":";
				f += CommonUtilities.translateToExcelStyleReference(row + formulaOffset,totalCol - 1);
				f += ")";
				Cell startCell = new Cell(0, row ,2);
				Cell endCell = new Cell(0, row ,totalCol - 1);
				// A computed number is stored along with the formula, so the cell has a value even
				// where the formula is not evaluated.
				setNumber(0, row,totalCol,getTotal(startCell, endCell, decimals.getReportFinancial()));
				setFormula(0,row,totalCol, f);
			}		
			//The last row of the group shows the total compensation
			setCurrentFormat(fc, "", 0, false, false); 
			setText(0,lastRowOfGroup + 1,1,translator.getLocalName("  --Total--"));
			
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
			// Column totals cover only the compensation rows, firstRowOfGroup + 3 to
			// lastRowOfGroup, and skip the day counts. The loop includes the Total column, and
			// every total also feeds the grand total.
			for(int col = 2; col <= totalCol ; col++)
			{
				{
				//sum the rows
					String f = "SUM(";
					f += CommonUtilities.translateToExcelStyleReference(firstRowOfGroup + 3 + formulaOffset,col);
					f += ":";
					f += CommonUtilities.translateToExcelStyleReference(lastRowOfGroup + formulaOffset,col);
					f += ")";
					Cell startCell = new Cell(0, firstRowOfGroup + 3 ,col);
					Cell endCell = new Cell(0, lastRowOfGroup ,col);
					double total = getTotal(startCell, endCell, decimals.getReportFinancial());
					totalCompBenefit[col] += total;
					setNumber(0, lastRowOfGroup + 1,col, total);
					setFormula(0,lastRowOfGroup + 1,col, f);
				}
			}
			setCurrentFormatDefault();
			//add two blank lines between position/steps
			setLastLocation(0, lastRowOfGroup + 3,0);
			
		}
		
		// The summary is only a regrouping of amounts already counted per step, so its totals are
		// not added to totalCompBenefit. Adding them would double-count.
		if(noPositionSteps > 1)
		{
			//If more than one PositionStep then add a summary
			setLastLocation(0, lastRowOfGroup + 3,0);
			
			fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
			setCurrentFormat(fc, "", 0, false, false);
			setText(NEXT_CELL_CURRENT, translator.getLocalName("  --Compensation Summary--"));
			// Here firstRowOfGroup is the heading row, and data rows start one below it.
			firstRowOfGroup = getLastLocation().getRow();
			lastRowOfGroup = firstRowOfGroup;
			for(EmployeePayCyclePeriodComp sc  : compSummary)
			{
				// Each summary entry is placed in the column of its pay period and in the row of
				// its compensation, appending rows as in the per-step blocks.
				int col = this.findObjectInRow(sc.getPayCyclePeriod(), 0, -1).getCol();
			
				if(col < 0) continue;
				
				fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
				setCurrentFormat(fc, "", 0, false, false); 
				//find the comp we wish to write and if it doesn't exist add a new row.
				int compRow = this.findObjectInBlock(sc.getComp(),0, firstRowOfGroup,1, lastRowOfGroup,1).getRow();
				if(compRow < 0)
				{
					lastRowOfGroup++;
					setObject(0,lastRowOfGroup, 1, sc.getComp());
					setLastLocation(0,lastRowOfGroup, col);
				}
				else
				{
					setLastLocation(0,compRow, col);
				}
				fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
				setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false); 
				setNumber(NEXT_CELL_CURRENT, sc.getComp().getCalculatedComp());	
			}
			fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false); 
			// Adds the same row and column SUMs as the per-step blocks, over rows firstRowOfGroup
			// + 1 to lastRowOfGroup.
			for(int row = firstRowOfGroup + 1; row <= lastRowOfGroup; row ++)
			{	
				//sum the pay cycle columns
				String f = "SUM(";
				f += CommonUtilities.translateToExcelStyleReference(row + formulaOffset,2);
				f += ":";
				f += CommonUtilities.translateToExcelStyleReference(row + formulaOffset,totalCol - 1);
				f += ")";
				Cell startCell = new Cell(0, row ,2);
				Cell endCell = new Cell(0, row ,totalCol - 1);
				setNumber(0, row,totalCol,getTotal(startCell, endCell, decimals.getReportFinancial()));
				setFormula(0,row,totalCol, f);
			}		
			//The last row of the group shows the total compensation
			setText(0,lastRowOfGroup + 1,1,translator.getLocalName("  --Total--"));

			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
			for(int col = 2; col <= totalCol ; col++)
			{
					String f = "SUM(";
					f += CommonUtilities.translateToExcelStyleReference(firstRowOfGroup + 1 + formulaOffset,col);
					f += ":";
					f += CommonUtilities.translateToExcelStyleReference(lastRowOfGroup + formulaOffset,col);
					f += ")";
					Cell startCell = new Cell(0, firstRowOfGroup + 1 ,col);
					Cell endCell = new Cell(0, lastRowOfGroup ,col);
					setNumber(0, lastRowOfGroup + 1,col, this.getTotal(startCell, endCell, decimals.getReportFinancial()));
					setFormula(0,lastRowOfGroup + 1,col, f);
			}
			setLastLocation(0, lastRowOfGroup + 3,0);
		
		}
		
		//-- Write benefits in a separate block
		if(benefitSummary.size() > 0)
		{
			// Sorted so the benefit rows are created in the order that compareTo defines.
			Collections.sort(benefitSummary);
			setLastLocation(0, lastRowOfGroup + 3,0);
			fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
			setCurrentFormat(fc, "", 0, false, false);
			setText(NEXT_CELL_CURRENT, translator.getLocalName("Benefits"));
			firstRowOfGroup = getLastLocation().getRow();
			lastRowOfGroup = firstRowOfGroup;
			for(EmployeePayCyclePeriodBenefit sc  : benefitSummary)
			{
				int col = this.findObjectInRow(sc.getPayCyclePeriod(), 0, -1).getCol();
				
				if(col < 0) continue;
				
				//find the benefit we wish to write and if it doesn't exist add a new row.
				int compRow = this.findObjectInBlock(sc.getBenefit(),0, firstRowOfGroup,1, lastRowOfGroup,1).getRow();
				if(compRow < 0)
				{					
					lastRowOfGroup++;
					fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
					setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false); 
							
					setObject(0,lastRowOfGroup, 1, sc.getBenefit());
					setLastLocation(0,lastRowOfGroup, col);
				}
				else
				{
					setLastLocation(0,compRow, col);
				}
				fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
				setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false);
				setNumber(NEXT_CELL_CURRENT, sc.getBenefit().getCalculateAmount());
				
			}
			fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false);
			// Adds the same row and column SUMs as the compensation blocks. Column totals add into
			// totalCompBenefit alongside the compensation totals.
			for(int row = firstRowOfGroup + 1; row <= lastRowOfGroup; row ++)
			{	
				//sum the pay cycle columns
				String f = "SUM(";
				f += CommonUtilities.translateToExcelStyleReference(row + formulaOffset,2);
				f += ":";
				f += CommonUtilities.translateToExcelStyleReference(row + formulaOffset,totalCol - 1);
				f += ")";
				Cell startCell = new Cell(0, row ,2);
				Cell endCell = new Cell(0, row ,totalCol - 1);
				setNumber(0, row,totalCol,getTotal(startCell, endCell, decimals.getReportFinancial()));
				setFormula(0,row,totalCol, f);
			}	
			
			setText(0,lastRowOfGroup + 1,1, translator.getLocalName("  --Total--"));
			setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
			for(int col = 2; col <= totalCol ; col++)
			{
					String f = "SUM(";
					f += CommonUtilities.translateToExcelStyleReference(firstRowOfGroup + 1 + formulaOffset,col);
					f += ":";
					f += CommonUtilities.translateToExcelStyleReference(lastRowOfGroup + formulaOffset,col);
					f += ")";
					Cell startCell = new Cell(0, firstRowOfGroup + 1 ,col);
					Cell endCell = new Cell(0, lastRowOfGroup ,col);
		
					double total = getTotal(startCell, endCell, decimals.getReportFinancial());
					totalCompBenefit[col] += total;
					setNumber(0, lastRowOfGroup + 1,col, total);
					setFormula(0,lastRowOfGroup + 1,col, f);
			}
			setLastLocation(0, lastRowOfGroup + 3,0);
		}
		
		fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
		setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), false, false);
		// From the cursor left at column 0, the label goes into column 1. The values that follow
		// fill columns 2 through totalCol from the accumulated totals, as plain numbers with no
		// formulas.
		setText(NEXT_CELL_RIGHT, translator.getLocalName("  --Total Compensation and Benefits--"));
		
		setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), true, true);
		for(int col = 2; col <= totalCol ; col++)
		{
			setNumber(NEXT_CELL_RIGHT,totalCompBenefit[col]);
		}
		
		// Writes an empty cell three rows below the grand total, which leaves trailing space at
		// the end of the sheet.
		setLastLocation(0, this.getLastLocation().getRow() + 3,0);
		setCurrentFormatDefault();
		setText(NEXT_CELL_CURRENT,"");
		setColumnWidth(0,0,150);
		setColumnWidth(0,1,220);
		// Freezes the two label columns so they stay visible while the pay-period columns scroll.
		setFixedColumns(0,2);
		
		if(showTotalColumnsOnly)
		{
			// Hides every pay-period column, from 2 up to but not including totalCol.
			for(int c = 2; c < totalCol ; c++)
			{
				addHiddenColumn(0, c);
			}
		}
		
		setPageMultiSegmentStrings();
	}

	/**
	 * Uses the employee's name as the single segment string for printed pages. setup calls this
	 * once, as its last step.
	 */
	public void setPageMultiSegmentStrings()
	{
		String [] pageMultiSegmentStrings = new String [1];
		pageMultiSegmentStrings[0] = employee.toString();
		super.setPageMultiSegmentStrings(pageMultiSegmentStrings);
	}
	
}
