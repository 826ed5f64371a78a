/*
 * Builds a one-sheet spreadsheet describing positions. Each position gets a block with its id and
 * description, group, pay type, classification and status, then its steps with allocated FTE and
 * each compensation type's annual amount and hourly rate per FTE. The constructor stores its
 * inputs and runs setup, which writes through the model's cursor: labels go down column 0, values
 * down column 1, and step details run across columns 2 to 5. setLastLocation calls return the
 * cursor to saved rows (tr for a position, sr for a step) so labels and values line up.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.awt.Color;
import java.util.List;

public class PositionReportModel extends SimpleSpreadsheetModel 
{

    private MessageTranslator translator;
    private List<Position> positions;
    private String currency;
    /**
     * Supplies both the printed department header text and the page segment strings.
     */
    private ConvertStringArray stringArray;
    private SalaryPlanDecimals decimals;

    public PositionReportModel(
        MessageTranslator translator, List<Position> positions, String currency, ConvertStringArray stringArray, SalaryPlanDecimals decimals) 
    {
        this.translator = translator;
        this.positions = positions;
        this.currency = currency;
        this.stringArray = stringArray;
        this.decimals = decimals;
        setup();
    }

    private void setup() 
    {
        FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
        addSheetHeaderForPrinting(0, translator.getLocalName("Department") + ": " + stringArray.toString(), fc);
        setCurrentFormatDefault();
        // Columns 0 and 1 get empty captions because they hold row labels and values rather than
        // one kind of data.
        for(int col=0;col<=1;col++)
        	setText(0, 	-1, col, "");
        setText(0, -1, 2, translator.getLocalName("Alloc.\nFTE"));
        setText(0, -1, 3, translator.getLocalName("Comp. Type"));
        setText(0, -1, 4, translator.getLocalName("Annual Amount\nPer FTE"));
        setText(0, -1, 5, translator.getLocalName("Comp.\nPer FTE Hour"));
        // Starting at row 0, the first NEXT_CELL_DOWN places the first position on row 1.
        setLastLocation(0, 0, 0);

        for (Position position : positions) 
        {
        	fc = new FontAndColor(HEADER3_FONT, Color.white, Color.blue);
        	setCurrentFormat(fc, "", 0, false, false);
        	setText(NEXT_CELL_DOWN, position.getPositionId());
        	// tr remembers the position's row so the values column can be filled beside the labels
        	// written below it.
        	int tr = this.getLastLocation().getRow();
        	fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
        	setCurrentFormat(fc, "", 0, false, false);
        	setText(NEXT_CELL_DOWN, translator.getLocalName("Group"));
        	setText(NEXT_CELL_DOWN, translator.getLocalName("Pay Type"));
        	setText(NEXT_CELL_DOWN, translator.getLocalName("Classification"));
        	setText(NEXT_CELL_DOWN, translator.getLocalName("Status"));
            if (position.getPositionSteps().size() > 0) 
            {
            	setText(NEXT_CELL_DOWN, translator.getLocalName("Steps"));
            }
            
            // Back on the id row, NEXT_CELL_RIGHT puts the description in column 1, and the
            // downward writes that follow put each value beside its label.
            this.setLastLocation(0, tr, 0);
        	fc = new FontAndColor(HEADER3_FONT, Color.white, Color.blue);
        	setCurrentFormat(fc, "", 0, false, false);
        	setText(NEXT_CELL_RIGHT, position.getPositionDescription());
        	
        	setCurrentFormatDefault();        	
        	setText(NEXT_CELL_DOWN, position.getCurrentGroup().toString());
        	setText(NEXT_CELL_DOWN, position.getHrlyOrSalary().toString());
        	setText(NEXT_CELL_DOWN, position.getClassification().toString());
        	setText(NEXT_CELL_DOWN, position.getStatus().toString());

            for (PositionStep positionStep : position.getPositionSteps()) 
            {
            	setText(NEXT_CELL_DOWN, positionStep.toString());
                // sr is the step's row; each compensation type takes one row starting here.
                int sr = getLastLocation().getRow();
                fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
                setCurrentFormat(fc, "", decimals.getReportFTE(), false, false);
                // Without include-FTE the FTE cell is left blank and the comp type is still
                // written into column 3.
                if(positionStep.getPosition().isIncludeFTE())
                    setNumber(NEXT_CELL_RIGHT, positionStep.getMaxFTE());
                else
                    setLastLocation(0, sr, 2);
                
                
                // Each compensation type writes its name in column 3, annual amount in 4 and
                // hourly rate in 5; sr then moves down one and the cursor returns to column 2 so
                // the next type starts in column 3 again.
                for (PositionStepComp positionStepComp : positionStep.getPositionStepCompView()) 
                {
                	setText(NEXT_CELL_RIGHT, positionStepComp.toString());

                	setCurrentFormat(fc, currency, decimals.getReportFinancial(), false, false);
                	setNumber(NEXT_CELL_RIGHT, positionStepComp.getAnnualCompPerFTE());                
                	// Unless the position's pay type equals "Hourly", the hourly rate is the
                	// annual amount divided by the standard-hours override, e.g. 52000 / 2080 =
                	// 25; a zero override keeps the stored hourly rate.
                	double hrlyCompPerFTE = positionStepComp.getHrlyCompPerFTE();
                	if(!position.getHrlyOrSalary().equals("Hourly") && position.getStdHrsOverride() != 0)
                		hrlyCompPerFTE = positionStepComp.getAnnualCompPerFTE() / position.getStdHrsOverride();
                		
                	setCurrentFormat(fc, currency, decimals.getReportHourlyRate(), false, false);
                	setNumber(NEXT_CELL_RIGHT, hrlyCompPerFTE);
                	
                	setCurrentFormatDefault();
                	
                    sr++;
                    setLastLocation(0, sr, 2);
                }
                // Column 1 at row sr lets the next step's NEXT_CELL_DOWN write below the rows used
                // by this step's compensation types.
                setLastLocation(0, sr, 1);
            }
            
            // Moves below the block and back to column 0, so the next position's NEXT_CELL_DOWN
            // leaves at least one empty row between blocks.
            this.setLastLocation(NEXT_CELL_DOWN);
            this.setLastLocation(0, this.getLastLocation().getRow(), 0);
        }

        // The label and value columns stay fixed when scrolling; the 40-high header fits the
        // two-line captions.
        setColumnWidth(0, 0, 160);
        setColumnWidth(0, 1, 200);        
        setFixedColumns(0, 2);
        setHeaderHeight(0, 40);
        setShowGrid(0, true);
        setShowZeroValues(0, true);

        setPageMultiSegmentStrings(stringArray.toStringArray());
    }
}
