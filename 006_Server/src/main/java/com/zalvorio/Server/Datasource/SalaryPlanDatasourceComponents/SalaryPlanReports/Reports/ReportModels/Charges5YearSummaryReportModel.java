/*
 * Builds a one-sheet spreadsheet that compares charges per pay category across a base year and the
 * four years after it, with a percentage-change column after each later year. The constructor
 * stores its inputs and calls setup. setup writes the header row and turns the nested map into
 * nine-value rows, with amounts at indices 0, 1, 3, 5 and 7 and changes at 2, 4, 6 and 8. It also
 * adds up compensation, benefit and overall totals, then passes the rows to fillSection, which
 * writes a titled block per type through fillNextRow and closes it with a total row. A grand total
 * row that adds the two section totals follows only when both sections have rows.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCategory;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class Charges5YearSummaryReportModel extends SimpleSpreadsheetModel {

    //Injected references
    private MessageTranslator translator;
    //Member variables
    private String currencyString;
    private String version;
    private Year year;
    private SalaryPlanDecimals decimals;
    /**
     * Amounts keyed by pay category, then by plan year; setup reads a null amount as zero.
     */
    private TreeMap<PayCategory, TreeMap<SalaryPlanYear, Double>> data;

    public Charges5YearSummaryReportModel(MessageTranslator translator,
            String currencyString, Year year, String version, TreeMap<PayCategory, TreeMap<SalaryPlanYear, Double>> data,
            SalaryPlanDecimals decimals) {

        //Save the injected references
        this.translator = translator;
        //Save the member variables
        this.currencyString = currencyString;
        this.data = data;
        this.year = year;
        this.version = version;
        this.decimals = decimals;

        //Set up the class
        setup();
    }

    /**
     * Fills each change slot from the two amount slots before it in year order, as (later -
     * earlier) / earlier * 100, rounded to the report percentage decimals. For example, 200 then
     * 230 gives 15.0 at index 2. An earlier amount of zero yields 0 rather than a division by
     * zero.
     */
    private void calcPercentages(double[] amts) {

        amts[2] = (amts[0] == 0.00 ? 0.00 : CommonUtilities.round((amts[1] - amts[0]) / amts[0] * 100.00, decimals.getReportPercentages()));
        amts[4] = (amts[1] == 0.00 ? 0.00 : CommonUtilities.round((amts[3] - amts[1]) / amts[1] * 100.00, decimals.getReportPercentages()));
        amts[6] = (amts[3] == 0.00 ? 0.00 : CommonUtilities.round((amts[5] - amts[3]) / amts[3] * 100.00, decimals.getReportPercentages()));
        amts[8] = (amts[5] == 0.00 ? 0.00 : CommonUtilities.round((amts[7] - amts[5]) / amts[5] * 100.00, decimals.getReportPercentages()));
    }

    /**
     * Keeps the nine values in order, so a list position equals the amts index that fillNextRow
     * uses to choose currency or percentage format.
     */
    private List<Double> listFromArray(double[] amts) {

        List<Double> cv = new ArrayList<Double>();

        for (double d : amts) {
            cv.add(d);
        }
        return cv;
    }

    /**
     * Writes the label in column 0 of the next row, then each list value one column further right,
     * so list index c lands in sheet column c + 1. When total is true, the header font is used and
     * true is passed for both flags of setCurrentFormat on every value cell.
     */
    private void fillNextRow(PayCategory pc, TreeMap<PayCategory, List<Double>> rows, int formulaOffset, boolean total) {

        FontAndColor fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);

        setCurrentFormat(fc, "", 0, false, false);
        setObject(NEXT_CELL_DOWN, pc.getIdentifier());

        int c = 0;

        for (Double d : rows.get(pc)) {
            double d1 = d;

            fc = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
            if (total == true) {
                fc = new FontAndColor(HEADER3_FONT, Color.white, Color.black);
            }
            // Indices 0, 1, 3, 5 and 7 hold amounts; the rest hold changes.
            if (c == 0 || c == 1 || c == 3 || c == 5 || c == 7) {
                setCurrentFormat(fc, currencyString, decimals.getReportFinancial(), total, total);
                setNumber(NEXT_CELL_RIGHT, d1);
            } else {
                setCurrentFormat(fc, "%", decimals.getReportPercentages(), total, total);
                setNumber(NEXT_CELL_RIGHT, d1);
                int c1 = -1;
                int c2 = -1;
                // c1 and c2 are the sheet columns of the earlier and later amounts being compared.
                // For c = 2 they are column 1 (base year) and column 2 (first later year). For c =
                // 4 they are columns 2 and 4, because amounts at indices 1 and 3 sit in those
                // columns, which is why the default case uses c - 2 and c.
                switch (c) {
                    case 2: {
                        c1 = 1;
                        c2 = 2;
                        break;
                    }
                    default: {
                        c1 = c - 2;
                        c2 = c;
                        break;
                    }
                }
                String f = "((" + CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, c2)
                        + " - " + CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, c1)
                        + ") / " + CommonUtilities.translateToExcelStyleReference(getLastLocation().getRow() + formulaOffset, c1)
                        + ")";
                // Puts a formula into the change cell just written, using references on the same
                // row shifted by formulaOffset, so the sheet recomputes the change from its own
                // amount cells.
                setFormula(0, getLastLocation().getRow(), getLastLocation().getCol(), f);

            }
            c++;
        }
        // Moves the cursor back to column 0 of the row just filled, so the next NEXT_CELL_DOWN
        // starts a fresh row at the label column.
        setLastLocation(0, getLastLocation().getRow(), 0);
    }

    /**
     * type 0 writes the compensation block and 1 the benefits block; any other value, -1 in setup,
     * writes only the total row. firstRow and lastRow record the first and last category rows
     * written.
     */
    private void fillSection(int type, TreeMap<PayCategory, List<Double>> rows, double[] totals, int formulaOffset,
            String totalLabel) {

        int firstRow = -1;
        int lastRow = -1;

        if (type == 0 || type == 1) {
            FontAndColor fc = new FontAndColor(HEADER2_FONT, Color.white, Color.blue);
            setCurrentFormat(fc, "", 0, false, false);
            setText(NEXT_CELL_DOWN, translator.getLocalName((type == 0) ? "Compensation" : "Benefits"));

            // rows holds categories of every type in key order, so each section skips the ones
            // that are not its own.
            for (PayCategory pc : rows.keySet()) {

                if (pc.getType() != type) {
                    continue;
                }

                fillNextRow(pc, rows, formulaOffset, false);
                if (firstRow == -1) {
                    firstRow = getLastLocation().getRow();
                }
                lastRow = getLastLocation().getRow();

            }
        }

        //Create an artificial row for report total
        TreeMap<PayCategory, List<Double>> trows = new TreeMap<PayCategory, List<Double>>();
        // The total row goes through fillNextRow in a one-entry map, so it gets the same layout
        // and change formulas as a category row.
        PayCategory tpc = createPayCategoryForTotal(totalLabel, type);
        trows.put(tpc, listFromArray(totals));
        fillNextRow(tpc, trows, formulaOffset, true);

        // If the section wrote at least one category row, each amount cell of the total row gets a
        // SUM formula over that column from firstRow to lastRow. The grand total section writes no
        // category rows, so it skips this step.
        if (firstRow >= 0 && lastRow >= firstRow) {
            for (Integer c : Arrays.asList(0, 1, 3, 5, 7)) {
                String f = "SUM(" + CommonUtilities.translateToExcelStyleReference(firstRow + formulaOffset, c + 1) + ":"
                        + CommonUtilities.translateToExcelStyleReference(lastRow + formulaOffset, c + 1) + ")";
                setFormula(0, getLastLocation().getRow(), c + 1, f);
            }
        }
        // Leaves the cursor one row below the total row; callers find the total row at
        // getLastLocation().getRow() - 1.
        setLastLocation(0, getLastLocation().getRow() + 1, 0);
    }

    private PayCategory createPayCategoryForTotal(String label, int type) {
        // getType returns type + 99, so for the types setup passes this row never equals type 0 or
        // 1. The label gets a leading space, and compareTo always returns 0, while the map it is
        // stored in holds only this one key.
        return new PayCategory() {

            @Override
            public SalaryPlanElementItem getAccount() {
                return null;
            }

            @Override
            public int getType() {
                return type + 99;
            }

            @Override
            public String getIdentifier() {
                return " " + translator.getLocalName(label);
            }

            public Date getStartDate() {
                return null;
            }

            public int compareTo(Object o) {
                return 0;
            }
        };
    }

    private void setup() {

        //Add header information
        FontAndColor fc = new FontAndColor(HEADER1_FONT, Color.white, Color.blue);
        setCurrentFormat(fc, "", 0, false, false);
        addSheetHeaderForPrinting(0, translator.getLocalName("All departments"), fc);
        setCurrentFormatDefault();

        //Row offset used when building spreadsheet formula references
        int formulaOffset = 3;

        //Load the budget year header values
        setText(0, -1, 0, "");
        // Base year with the version, then four pairs of a later year and a change column,
        // matching the nine data columns after the label column.
        setText(NEXT_CELL_RIGHT, year + "\n" + version);
        for (int i = 1; i <= 4; i++) {

            Year pyear = year.getOffsetYear(i);
            setText(NEXT_CELL_RIGHT, pyear.toString());
            setText(NEXT_CELL_RIGHT, translator.getLocalName("%\nChange"));
        }
        // Moves the cursor back to column 0 so the first section title goes below the header row.
        setLastLocation(0, getLastLocation().getRow(), 0);

        //Initialize the column totals
        double[] ctotals = new double[9];
        // Three running totals: one for type 0 (compensation), one for type 1 (benefits) and one
        // for all categories whatever their type.
        Arrays.fill(ctotals, 0.0);
        double[] btotals = new double[9];
        Arrays.fill(btotals, 0.0);
        double[] totals = new double[9];
        Arrays.fill(totals, 0.0);

        //Read the pay categories and their data
        TreeMap<PayCategory, List<Double>> rows = new TreeMap<PayCategory, List<Double>>();
        boolean isComp = false;
        boolean isBenefits = false;
        for (PayCategory pc : data.keySet()) {

            //Initialize the amounts for this pay category
            double[] amts = new double[9];
            Arrays.fill(amts, 0.0);

            //Store the details and add to column totals as we go
            for (SalaryPlanYear spYear : data.get(pc).keySet()) {

                //Figure out what column this data falls under
                int i = 0;
                // A plan year equal to offset 1, 2, 3 or 4 goes to index 1, 3, 5 or 7. Any other
                // year, including the base year, goes to index 0.
                if (spYear.getYear().equals(year.getOffsetYear(1))) {
                    i = 1;
                }
                if (spYear.getYear().equals(year.getOffsetYear(2))) {
                    i = 3;
                }
                if (spYear.getYear().equals(year.getOffsetYear(3))) {
                    i = 5;
                }
                if (spYear.getYear().equals(year.getOffsetYear(4))) {
                    i = 7;
                }

                //Load the amount
                Double d = data.get(pc).get(spYear);
                // Amounts are rounded to the financial decimals before they are added, so totals
                // are sums of rounded values.
                amts[i] = CommonUtilities.round((d == null ? 0.0 : d), decimals.getReportFinancial());

                //Add to column totals
                if (pc.getType() == 0) {
                    ctotals[i] += amts[i];
                }
                if (pc.getType() == 1) {
                    btotals[i] += amts[i];
                }
                // Every category adds to this total, whatever its type.
                totals[i] += amts[i];
            }

            //Add this pay category's information to the list. Skip rows that consist of all zeros.
            if ((amts[0] != 0.0) || (amts[1] != 0.0) || (amts[3] != 0.0) || (amts[5] != 0.0) || (amts[7] != 0.0)) {
                // Rows whose five amounts are all zero are left out. Only rows that are kept set
                // isComp or isBenefits, so a type with no nonzero row gets no section at all.
                if (pc.getType() == 0) {
                    isComp = true;
                }
                if (pc.getType() == 1) {
                    isBenefits = true;
                }
                // Changes are worked out only after every year of this category has been loaded.
                calcPercentages(amts);
                List<Double> cv = listFromArray(amts);
                rows.put(pc, cv);
            }
        }
        // Section and overall totals get their changes from their summed amounts, not from the
        // rows' own changes.
        calcPercentages(ctotals);
        calcPercentages(btotals);
        calcPercentages(totals);

        //Put out the sections
        int compTotalRow = -1;
        int benefitTotalRow = -1;
        if (isComp) {
            //Compensation section
            fillSection(0, rows, ctotals, formulaOffset, "--Total--");
            // Saves the compensation total row, found one row above the cursor that fillSection
            // leaves, for the grand total formulas.
            compTotalRow = getLastLocation().getRow() - 1;
        }
        if (isBenefits) {
            //Benefits section
            fillSection(1, rows, btotals, formulaOffset, "--Total--");
            benefitTotalRow = getLastLocation().getRow() - 1;
        }
        if (isBenefits && isComp) {
            //Fill in totals for compensation and benefits
            fillSection(-1, rows, totals, formulaOffset, "--Total Compensation and Benefits--");
            // The grand total row sits one above the cursor. Each of its amount cells gets a
            // formula that adds the compensation and benefit total cells in the same column.
            int r = getLastLocation().getRow() - 1;
            for (Integer c : Arrays.asList(0, 1, 3, 5, 7)) {
                String f = CommonUtilities.translateToExcelStyleReference(compTotalRow + formulaOffset, c + 1)
                        + "+" + CommonUtilities.translateToExcelStyleReference(benefitTotalRow + formulaOffset, c + 1);
                setFormula(0, r, c + 1, f);
            }
        }

        //Size column widths
        setColumnWidths(0, 110);
        // Every column is set to 110 first; then the label column is widened to 240.
        setColumnWidth(0, 0, 240);

        //Freeze the descriptour columns
        setFixedColumns(0, 2);

        //Set the segment strings for printing labels
        setPageMultiSegmentStrings();

        //Set the header height
        setHeaderHeight(0, 40);
    }

    /**
     * Passes one translated "Summary" segment to the base class for the printed page labels.
     */
    public void setPageMultiSegmentStrings() {

        //Set the string
        String[] pageMultiSegmentStrings = new String[1];
        pageMultiSegmentStrings[0] = translator.getLocalName("Summary");

        //Call base class to do the heavy lifting
        super.setPageMultiSegmentStrings(pageMultiSegmentStrings);
    }
}
