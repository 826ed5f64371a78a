package com.zalvorio.ClientServer.Data.Reporting.Views;

import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Formula.FormulaResolver;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/*
 * A single cell of the report data.
 */
public class ReportDataCell implements Serializable, XMLConvert, Comparable {

    private static final long serialVersionUID = 50000L;

    private ReportDataRow reportDataRow;

    // 0 based column number of the cell (not output column as output maybe split into multiple pages).
    private int reportColumn;

    // this is how the cell will get its value
    private int derivedValueType = VALUE_FROM_DATA_CELLS;

    public final static int VALUE_FROM_DATA_CELLS = 0;
    public final static int VALUE_FROM_CHILD_ROWS = 1;
    public final static int VALUE_FROM_LINE_ITEM_ROWS = 2;
    public final static int VALUE_FROM_THIS_CELL = 3;
    public final static int VALUE_NO_VALUE = 4;

    // user defined.
    public final static int VALUE_FROM_COLUMN_CALC = 5;
    public final static int VALUE_FROM_ROW_CALC = 6;

    // the cell stands for its row
    public final static int VALUE_FROM_ROW = 7;
    public final static int VALUE_FROM_STATIC = 8;

    // value for VALUE_FROM_DATA_CELLS.
    private transient TreeMapSet<Cell> cells;
    // value for VALUE_FROM_THIS_CELL
    private transient Cell cell;

    // these last values are for the user defined calculations
    private String formula = null; // the formula
    private int maxColsForFormula = 150; // number of columns to process when working out which columns to iterate through looking for formula variables

    // this controls the recalculation
    private boolean recalc = true;

    //this is our current amount for a cell. Derived from the above.
    private double amount = 0.0;
    private Date date = null;
    private String text = null;

    // rounding for the row
    private int roundingDivisor = 1;
    private int roundingDecimals = 2;

    // the page this cell belongs to.
    private int pageIndex = 0;

    // the row index of this cell
    private int rowIndex = 0;

    public ReportDataCell(ReportDataRow reportDataRow, int reportColumn) {
        this.reportDataRow = reportDataRow;
        this.reportColumn = reportColumn;
    }

    /*
     * Recalculate the value of this cell.
     */
    public void recalc() {
        // if we are not flagged as recalc then skip.
        if (!isRecalc()) {
            return;
        }

        // re-calculate.
        setRecalc(true);

        // Each getter clears the recalc flag when done, so it is set again before each one;
        // without this only the first getter would compute and the rest would return stale values.
        getValue();

        setRecalc(true);

        getText();

        setRecalc(true);

        getDate();

        setRecalc(true);
        getBoolean();

        // Leaves the cell marked as current, so later getters return the cached amount, text and
        // date.
        setRecalc(false);
    }

    /*
     * remove any data cells we have
     */
    public void removeDataCells() {
        if (cells != null) {
            cells.clear();
        }
        cell = null;
    }

    /*
     * holds the resolved cell value after applying any formulas.
     */
    public double getValue() {

        if (!isRecalc()) {
            return amount;
        }

        double val = 0.0;

        // VALUE_FROM_ROW has no case here, so such a cell keeps val at 0.0 and stores that as its
        // amount.
        switch (getDeriveValueType())
        {
            case VALUE_FROM_DATA_CELLS: {
                // aggregate all the values together.
                for (Cell xcell : getCells().values()) {
                    val += xcell.getAmount();
                }
                val = round(val);
                break;
            }
            case VALUE_FROM_CHILD_ROWS: {
                // aggregate all the values together.
                for (ReportDataRow child : getReportDataRow().getChildRows().values()) {
                    // Only child rows of type 1 or 2 are summed; other row types under this row
                    // are ignored.
                    if (child.getRowType() != 2 && child.getRowType() != 1) {
                        continue;
                    }
                    val += child.getValueAt(getReportColumn());
                }
                val = round(val);
                break;
            }
            case VALUE_FROM_LINE_ITEM_ROWS: {
                // aggregate all the values together.
                for (ReportDataRow child : getReportDataRow().getLineItemRows().values()) {
                    // Only line item rows of type 3 add to the total.
                    if (child.getRowType() != 3) {
                        continue;
                    }
                    val += child.getValueAt(getReportColumn());
                }
                val = round(val);
                break;
            }
            case VALUE_FROM_THIS_CELL: {
                // With no cell set, getCell returns a fresh Cell, so the amount comes from that
                // placeholder.
                val = getCell().getAmount();
                val = round(val);
                break;
            }
            case VALUE_NO_VALUE: {
                val = 0.0;
                break;
            }
            case VALUE_FROM_COLUMN_CALC: {
                // perform the formula
                val = calcColFormula();
                // check for rounding.
                val = round(val);
                break;
            }
            case VALUE_FROM_ROW_CALC: {
                // perform the formula
                val = calcRowFormula();
                val = round(val);
                break;
            }
            // A static value is not rounded or derived; it returns whatever setValue stored last.
            case VALUE_FROM_STATIC: {
                val = amount;
                break;
            }
        }

        setRecalc(false);
        amount = val;
        return val;
    }

    private double round(double val) {
        // Formula results are never divided by the rounding divisor, only rounded to the set
        // decimals, since the columns or rows they read are already divided.
        if (getDeriveValueType() != VALUE_FROM_ROW_CALC && getDeriveValueType() != VALUE_FROM_COLUMN_CALC) {
            // A divisor of 1 or 0 means no scaling; for example 12345 with divisor 1000 and 2
            // decimals gives round(12.345, 2).
            if (roundingDivisor != 1 && roundingDivisor != 0) {
                return CommonUtilities.round(val / roundingDivisor, roundingDecimals);
            }
        }
        return CommonUtilities.round(val, roundingDecimals);
    }

    /*
     * Holds the resolved cell date value
     */
    public Date getDate() {
        if (!isRecalc()) {
            return date;
        }

        switch (getDeriveValueType())
        {
            case VALUE_FROM_DATA_CELLS: {
                // take the first date cell that has a date.
                for (Cell xcell : getCells().values()) {
                    // Only cells of type 3 with a date count; the first such cell in the set's
                    // order wins.
                    if (xcell.getCellType() != 3 || xcell.isDateNull()) {
                        continue;
                    }
                    setDate(xcell.getDate());
                    break;
                }
                break;
            }
            // These types carry no date, so the date is cleared instead of kept from a past type.
            case VALUE_FROM_CHILD_ROWS:;
            case VALUE_FROM_LINE_ITEM_ROWS:;
            case VALUE_NO_VALUE:;
            case VALUE_FROM_COLUMN_CALC:;
            case VALUE_FROM_ROW_CALC:;
            case VALUE_FROM_ROW:;
            {
                setDate(null); //set as null
                break;
            }
            case VALUE_FROM_THIS_CELL: {
                // Leaves the previous date in place when the cell has no date or is not of type 3.
                if (getCell().isDateNull() || cell.getCellType() != 3) {
                    break;
                }
                setDate(getCell().getDate());
                break;
            }
        }
        setRecalc(false);
        return date;
    }

    /*
     * Holds the resolved cell text value
     */
    public String getText() {
        if (!isRecalc()) {
            if (text == null) {
                return "";
            }
            return text;
        }

        switch (getDeriveValueType())
        {
            case VALUE_FROM_DATA_CELLS: {
                // Cleared first so that, when no data cell has non-blank text, the result is the
                // empty string.
                setText(null);
                for (Cell xcell : getCells().values()) {
                    if (xcell.getText() == null) {
                        continue;
                    }
                    if (xcell.getText().trim().length() == 0) {
                        continue;
                    }

                    setText(xcell.getText());
                    break;
                }
                break;
            }
            case VALUE_FROM_CHILD_ROWS:;
            case VALUE_FROM_LINE_ITEM_ROWS:;
            case VALUE_NO_VALUE:;
            case VALUE_FROM_COLUMN_CALC:;
            case VALUE_FROM_ROW_CALC:;
            case VALUE_FROM_ROW: {
                setText(""); //set as empty
                break;
            }
            case VALUE_FROM_THIS_CELL: {
                setText(getCell().getText());
                break;
            }
        }
        setRecalc(false);
        if (text == null) {
            return "";
        }
        return text;
    }

    public boolean getBoolean() {
        // use the text value to get the boolean.
        String bt = getText();
        if (bt == null) {
            return false;
        }
        // Only text equal to "Y" after trimming counts as true; the match is case sensitive.
        if (bt.trim().equals("Y")) {
            return true;
        }
        return false;
    }

    /*
     * This routines does the following to an Amount column formatted row.
     * 1. evaluate the column formula
     * 2. replace column helpers with column values
     * 3. process the formula
     */
    private double calcColFormula() {

        String f = getTransformedFormula();

        if (f.length() == 0) {
            return 0.0;
        }

        // get the column variables from the formula
        ArrayList<Integer> colsInFormula = FormulaResolver.extactFormulaSymbolNumbers(f, getMaxColsForFormula(), "c");

        // stop recalculation while reading the other columns.
        setRecalc(false);

        TreeMap<String, Double> symbols = new TreeMap();

        // now get the values for these columns from our report columns
        for (Integer col : colsInFormula) {

            // get our value from the other column - be recursive here!
            double val = getReportDataRow().getValueAt(col);

            // set the variable into the formula                        
            symbols.put("c" + (col + 1), val); // put a offset variable
        }

        // set back our status
        setRecalc(true);

        // resolve the formula and feed back the results.
        return FormulaResolver.getValueS(f, symbols);
    }

    /*
     *  This routines does the following to a Amount column formatted row.
     *  1. evaluate any formula (if the row has one)
     *  2. replace variable with correct row link
     *  3. resolve formula
     */
    private double calcRowFormula() {

        String f = getTransformedFormula();

        if (f.length() == 0) {
            return 0.0;
        }

        // Cleared for the same reason as in the column formula, so row lookups that reach this
        // cell do not recurse.
        setRecalc(false);

        // are we a line item row link
        boolean lineItemST = getReportDataRow().getRowType() == 8;

        // this is for line item sub total.
        List<Integer> allRowGroups = getReportDataRow().getRowGroups(lineItemST);

        // check that there is something to resolve
        if (allRowGroups.isEmpty()) {
            // The flag is restored on this early return too, so the next getValue still computes.
            setRecalc(true);
            return 0.0;
        }

        // how many rows below and including this row in the pivot matrix.
        int noCalcRows = allRowGroups.get(allRowGroups.size() - 1) + 1 + 100; // add a hundred.

        // ok extract the rows that exist in our formula.
        ArrayList<Integer> rowsInFormula = FormulaResolver.extactFormulaSymbolNumbers(f, noCalcRows, "r");

        // tell the row to give us the values for the rows in the formula.
        TreeMap<Integer, Double> groups = getReportDataRow().getRowGroupValues(getReportColumn(), lineItemST, rowsInFormula);

        // ok loop through our rowsInFormula.
        TreeMap<String, Double> symbols = new TreeMap();

        // now get the values for these rows
        for (Integer row : rowsInFormula) {

            // default the value of the symbol to 0.
            double val = 0.0;

            // get the value.
            if (groups.containsKey(row)) {
                val = groups.get(row);
            }

            // set the variable in.
            symbols.put("r" + (row + 1), val); // add an offset to row, as formula is base 1.
        }

        setRecalc(true);
        // resolve the formula and feed back the results.
        return FormulaResolver.getValueS(f, symbols);
    }

    @Override
    public String toString() {
        // A row-type cell shows its row instead of a value, since it has no amount of its own.
        if (getDeriveValueType() == VALUE_FROM_ROW) {
            return getReportColumn() + " " + getReportDataRow().toString();
        }
        return getReportColumn() + " " + getValue() + " " + getText();
    }

    @Override
    public boolean equals(Object o) {
        // Equality matches compareTo, so two cells in the same column count as equal whatever
        // their values, including cells of different rows.
        if (!(o instanceof ReportDataCell)) {
            return false;
        }
        return compareTo(o) == 0;
    }

    public int compareTo(Object o) {
        if (!(o instanceof ReportDataCell)) {
            return -1;
        }

        ReportDataCell in = (ReportDataCell) o;

        // Orders cells by report column only.
        return getReportColumn() - in.getReportColumn();
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xmlString) {
        return false;
    }

    public ReportDataRow getReportDataRow() {
        return reportDataRow;
    }

    public int getReportColumn() {
        return reportColumn;
    }

    /**
     * Created on demand so the transient set, lost on deserialization, comes back empty instead of
     * null.
     */
    private TreeMapSet<Cell> getCells() {
        if (cells == null) {
            cells = new TreeMapSet();
        }
        return cells;
    }

    public void setCells(TreeMapSet<Cell> cells) {
        this.cells = cells;
        setRecalc(true);
    }

    public void addCell(Cell cell) {
        getCells().add(cell);
        setRecalc(true);
    }

    public void addCells(List<Cell> ncells) {
        for (Cell ncell : ncells) {
            addCell(ncell);
        }
    }

    public Cell getCell() {
        if (cell == null) {
            // A missing cell yields a new empty Cell each call, so callers never get null but also
            // cannot keep changes made to it.
            return new Cell();
        }
        return cell;
    }

    public void setCell(Cell cell) {
        this.cell = cell;
        setRecalc(true);
    }

    public int getDeriveValueType() {
        return derivedValueType;
    }

    public void setDerivedValueType(int derivedValueType) {
        this.derivedValueType = derivedValueType;
        setRecalc(true);
    }

    public boolean isRecalc() {
        return recalc;
    }

    public void setRecalc(boolean recalc) {
        this.recalc = recalc;
    }

    public String getFormula() {
        if (formula == null) {
            return "";
        }
        if (formula.trim().length() == 0) {
            return "";
        }
        return formula;
    }

    public String getTransformedFormula() {

        if (getFormula() == null) {
            return "";
        }
        if (getFormula().trim().length() == 0) {
            return "";
        }

        // Keywords are matched in lower case, so the whole formula is lower cased, symbols
        // included.
        String lcFormula = getFormula().toLowerCase();

        // test for parent exists.
        if (getReportDataRow() != null) {
            if (lcFormula.contains("lineitem")) {
                // The keyword becomes a test that is true only on a line item row of type 3.
                String replace = "1=" + ((getReportDataRow().getRowType() == 3) ? "1" : "0"); // turn lineitem into a true or false condition
                lcFormula = lcFormula.replace("lineitem", replace);
            }

            // resolve the rownum inline from the pivot row.
            ReportDataRow pivotRow;
            if (lcFormula.contains("rownum")) {
                pivotRow = getReportDataRow().getPivotRow();
                if (pivotRow != null) {
                    // Only replaced when a pivot row exists; otherwise the keyword stays in the
                    // formula as it is.
                    String replace = Integer.toString(pivotRow.getReportRowNo() + 1);
                    lcFormula = lcFormula.replace("rownum", replace);
                }
            }

            // now substitute column value for report column num.
            if (lcFormula.contains("colnum")) {
                // Numbers are 1 based to match the column and row symbols used in formulas.
                String replace = Integer.toString(reportColumn + 1);
                lcFormula = lcFormula.replace("colnum", replace);
            }

            if (lcFormula.contains("levelnum")) {
                String replace = Integer.toString(getReportDataRow().getReportLevelNo() + 1);
                lcFormula = lcFormula.replace("levelnum", replace);
            }

            // replace seqnum with the row index of the row.
            if (lcFormula.contains("seqnum")) {
                String replace = Integer.toString(getReportDataRow().getRowIndex() + 1);
                lcFormula = lcFormula.replace("seqnum", replace);
            }

        }
        return lcFormula;

    }

    public void setFormula(String formula) {
        this.formula = formula;
        setRecalc(true);
    }

    public int getMaxColsForFormula() {
        return maxColsForFormula;
    }

    public void setMaxColsForFormula(int maxColsForFormula) {
        this.maxColsForFormula = maxColsForFormula;
        setRecalc(true);
    }

    public int getRoundingDivisor() {
        // Values below 1 read as 1, but round still reads the field and treats 0 as no scaling.
        if (roundingDivisor < 1) {
            return 1;
        }
        return roundingDivisor;
    }

    public void setRoundingDivisor(int roundingDivisor) {
        // Values below 1 are ignored and keep the current divisor.
        if (roundingDivisor < 1) {
            return;
        }
        this.roundingDivisor = roundingDivisor;
        setRecalc(true);
    }

    public int getRoundingDecimals() {
        if (roundingDecimals < 0) {
            return 0;
        }
        return roundingDecimals;
    }

    public void setRoundingDecimals(int roundingDecimals) {
        // Negative decimals are ignored and keep the current setting.
        if (roundingDecimals < 0) {
            return;
        }
        this.roundingDecimals = roundingDecimals;
        setRecalc(true);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    // sets the current amount for the cell.
    public void setValue(double amount) {
        this.amount = amount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setText(String text) {
        this.text = text;
    }
}
