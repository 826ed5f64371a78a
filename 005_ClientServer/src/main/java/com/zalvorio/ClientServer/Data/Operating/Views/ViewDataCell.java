/*
 * Computes a view cell's number lazily and caches it. getValue returns the cached currentValue
 * until the recalc flag is set. It then evaluates the cell's formula, or derives the value from
 * the row type: a stored amount, a sum of linked child cells, a subtotal of siblings or line
 * items, or a natural-account total. Formula evaluation maps c<n> and r<n> symbols to other
 * columns of the row or to sibling subtotals, then passes them to FormulaResolver. setValue writes
 * through to the backing Cell, and setRelatedCellsToRecalc marks ancestor, derived and formula
 * cells so the next getValue recomputes them.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.Formula.FormulaResolver;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ViewDataCell
	implements Serializable, XMLConvert, Comparable
{
    private static final long serialVersionUID = 50000L;

	private ViewDataRow viewRow;
	private int viewColumn;
	private Cell dataCell;
	/**
	 * Cells summed for row type 0. Created lazily by getChildCells.
	 */
	private TreeMapSet<ViewDataCell> childCells;
	private double currentValue = 0.0d;
	/**
	 * New cells start dirty, so the first getValue call computes a value instead of returning the
	 * initial 0.0.
	 */
	private boolean recalc = true;
	
	public static final int FORMULA_NONE = 0;
	public static final int FORMULA_COL = 1;
	public static final int FORMULA_ROW = 2;
	public static final int FORMULA_PLACEHOLDER = 3;
	public static final int FORMULA_ROLLUP_LINES = 4;
	public static final int FORMULA_COL_ROW = 5;
	
	private String formula;
	/**
	 * Transient, so after deserialization it is false again and getFormula repeats placeholder
	 * substitution on the stored text.
	 */
	private transient boolean formulaTransformed = false;
	
	/**
	 * Any type other than FORMULA_NONE takes precedence over the row type in getValue.
	 */
	private int formulaType = FORMULA_NONE; // 0->none 1->column 2->row 3-> ...
	private boolean editable = true;
	/**
	 * Symbol indexes parsed from the formula on first use and reused. setFormula clears them.
	 */
	private transient ArrayList<Integer> colsInFormula = null;
	private transient ArrayList<Integer> rowsInFormula = null;
	
	public ViewDataCell(ViewDataRow viewRow, int viewColumn)
	{
		this.viewRow = viewRow;
		this.viewColumn = viewColumn;
	}
	
	public double getValue()
	{
		if (! isRecalc()) return currentValue;

		if (getFormulaType() != FORMULA_NONE) {
			switch (getFormulaType()) {
			case FORMULA_COL:
				currentValue = calcColFormula();
				break;
			case FORMULA_ROW:
				currentValue = calcRowFormula();
				break;
			case FORMULA_ROLLUP_LINES:
				currentValue = subTotalLineItems(getViewRow());
				break;
			// Besides caching, this branch writes the result into the backing Cell, so the stored
			// amount matches the computed one.
			case FORMULA_COL_ROW:
				currentValue = calcColRowFormula();
				Cell dc = getDataCell();
				if (dc != null) dc.setAmount(currentValue);
				break;
			}
			// Clearing the flag keeps the result cached until something calls setRecalc(true).
			setRecalc(false);
			return currentValue;
		}
		
		switch (viewRow.getRowType()) {
		case 0:
			currentValue = subTotalLinkedCells();
			break;
		case 1:
		case 2:
		case 14:
			if (dataCell != null)
				currentValue = dataCell.getAmount();
			else
				currentValue = 0.0;
			break;
		// Returns without changing currentValue or the recalc flag.
		case 4:
		case 5:
			// these rows carry no value of their own
			return 0.0;
		case 6:
			currentValue = subTotalSiblings();
			break;
		case 7:
			currentValue = subTotalByNaturalAccount("Revenue");
			break;
		case 8:
			currentValue = subTotalByNaturalAccount("Expense");
			break;
		case 9:
			currentValue = subTotalByNaturalAccount("Equity");
			break;
		case 10:
			currentValue = subTotalByNaturalAccount("Asset");
			break;
		case 11:
			currentValue = subTotalByNaturalAccount("Liability");
			break;
		case 12:
			currentValue = subTotalByNaturalAccount("Income");
			break;
		case 13:
			currentValue = subTotalLineItems();
			break;
		// Parent cell value minus the type-2 line items of the parent row. For example, a parent
		// of 1000 with line items of 300 and 200 gives 500.
		case 15:
			double balValue = getParentCellValue();
			double rolledValue = subTotalLineItems();
			currentValue = balValue - rolledValue;
			break;
		}
		setRecalc(false);
		return currentValue;
	}
	
	/**
	 * Sums every child cell's value, except children whose row is type 0 or 1 and whose element
	 * item is a statistical natural account.
	 */
	private double subTotalLinkedCells()
	{
		double value = 0.0d;
		for(ViewDataCell viewCell: getChildCells().values()) {
			ViewDataRow childRow = viewCell.getViewRow();
			if (childRow != null) {
				if (childRow.getRowType() == 1 || childRow.getRowType() == 0) {
					ElementItem ei = childRow.getElementItem();
					if (ei != null && ei.isNaturalAccountStatistical()) continue;
				}
			}
			value += viewCell.getValue();	
		}
		return value;
	}
	
	private double subTotalSiblings() {
		return subTotalSiblings(-1);
	}

	/**
	 * Only siblings whose row type falls outside 4 to 15 are summed, so a type 6 row leaves itself
	 * out. A levelRowNo of -1 takes every such sibling; otherwise only siblings whose level row
	 * number matches are taken.
	 */
	private double subTotalSiblings(int levelRowNo)
	{
		double value = 0.0d;

		ViewDataRow parent = viewRow.getParentRow();
		if (parent == null) return 0.0d;
		
		for(ViewDataRow sibling: parent.getChildRows().values()) {
			if (! (sibling.getRowType() == 6
				|| sibling.getRowType() == 13
				|| sibling.getRowType() == 14
			    || sibling.getRowType() == 15
			    || sibling.getRowType() == 7
			    || sibling.getRowType() == 8
			    || sibling.getRowType() == 12
			    || sibling.getRowType() == 10
			    || sibling.getRowType() == 11
			    || sibling.getRowType() == 9
			    || sibling.getRowType() == 5
			    || sibling.getRowType() == 4)) {
				if (levelRowNo >= 0) {
					if (sibling.getLevelRowNo() != levelRowNo) continue;
				}
				ViewDataCell cell = sibling.getViewCell(viewColumn);
				if (cell == null) continue;
				value += cell.getValue();
			}
		}
		return value;
	}

	private double subTotalLineItems() {
		ViewDataRow parent = viewRow.getParentRow();
		return subTotalLineItems(parent);
	}
	
	/**
	 * Counts only line-item rows of type 2 that have a cell in this column. A null parent gives 0.
	 */
	private double subTotalLineItems(ViewDataRow parent)
	{
		double value = 0.0d;
		
		if (parent == null) return 0.0d;
		
		for(ViewDataRow lineItem: parent.getLineItemRows()) {
			if (lineItem.getRowType() != 2) continue;
			ViewDataCell cell = lineItem.getViewCell(viewColumn);
			if (cell == null) continue;
			value += cell.getValue();	
		}
		return value;
	}

	/**
	 * Walks the parent's getAllChildRows, keeping type 0 or 1 rows with natural-account elements.
	 * Matching is case-insensitive, and for "Income", Revenue and Expense rows are added as well.
	 */
	private double subTotalByNaturalAccount(String natAcctType)
	{
		double value = 0.0d;

		ViewDataRow parent = viewRow.getParentRow();
		if (parent == null) return 0.0d;

		for (ViewDataRow child : parent.getAllChildRows()) {
			if (child.getRowType() == 1
					|| child.getRowType() == 0) {
				ElementItem ei = child.getElementItem();
				if (ei == null) continue;
				if (!ei.getElement().isNaturalAccount()) continue;
				String itemNatAcctType = ei.getNatAccountType();
				ViewDataCell cell = child.getViewCell(viewColumn);
				if (cell == null) continue;
				if (natAcctType.equalsIgnoreCase(itemNatAcctType))
					value += cell.getValue();
				if (natAcctType.equalsIgnoreCase("Income")) {
					if ("Revenue".equalsIgnoreCase(itemNatAcctType)
							|| "Expense".equalsIgnoreCase(itemNatAcctType))
						value += cell.getValue();
				}
			}
		}
		// These four types are returned negated. For example, "Income" with Revenue 500 and
		// Expense -200 sums to 300 and returns -300.
		if (natAcctType.equals("Equity") || natAcctType.equals("Revenue")
				|| natAcctType.equals("Income")
				|| natAcctType.equals("Liability")) {
			return -value;
		}
		return value;
	}
	
	/**
	 * Each parsed column index n is bound to symbol "c(n+1)" with the row's value in column n, so
	 * index 2 becomes "c3".
	 */
	private double calcColFormula()
	{
		String f = getFormula();
		
		if (colsInFormula == null) {
			colsInFormula = FormulaResolver.extactFormulaSymbolNumbers(f, getViewRow().getNoColumns(), "c");
		}

		// With recalc off, any lookup that reaches this cell again gets its cached currentValue
		// instead of re-entering the formula. The flag is restored before returning so getValue
		// can clear it.
		setRecalc(false);
		TreeMap<String, Double> symbols = new TreeMap<String, Double>();
		for(Integer col: colsInFormula) {
			double val = getViewRow().getValueAt(col.intValue());
			symbols.put("c" + (col.intValue() + 1), val);
		}
		setRecalc(true);
		
		return FormulaResolver.getValueS(f, symbols);
	}
	
	/**
	 * Symbol "r(n+1)" gets the sum of this column across the siblings whose level row number is n.
	 */
	private double calcRowFormula()
	{
		String f = getFormula();
		
		if (rowsInFormula == null) {
			rowsInFormula = FormulaResolver.extactFormulaSymbolNumbers(f, getViewRow().getNoLevelRows(), "r");
		}

		setRecalc(false);
		TreeMap<String, Double> symbols = new TreeMap<String, Double>();
		for(Integer row: rowsInFormula) {
			double val = subTotalSiblings(row);
			symbols.put("r" + (row + 1), val);
		}
		setRecalc(true);
		
		return FormulaResolver.getValueS(f, symbols);
	}

	/**
	 * Binds both column symbols and level-row symbols before evaluating, using the same rules as
	 * the two single-kind methods.
	 */
	private double calcColRowFormula()
	{
		String f = getFormula();

		if (colsInFormula == null) {
			colsInFormula = FormulaResolver.extactFormulaSymbolNumbers(f, getViewRow().getNoColumns(), "c");
		}
		if (rowsInFormula == null) {
			rowsInFormula = FormulaResolver.extactFormulaSymbolNumbers(f, getViewRow().getNoLevelRows(), "r");
		}
		setRecalc(false);
		TreeMap<String, Double> symbols = new TreeMap<String, Double>();
		for(Integer col: colsInFormula) {
			double val = getViewRow().getValueAt(col.intValue());
			symbols.put("c" + (col.intValue() + 1), val);
		}
		for(Integer row: rowsInFormula) {
			double val = subTotalSiblings(row);
			symbols.put("r" + (row + 1), val);
		}
		setRecalc(true);
		
		return FormulaResolver.getValueS(f, symbols);
	}
	
	/**
	 * Creates the backing Cell if needed. Returns false when the row has no CellItem or the amount
	 * is exactly equal already; otherwise stores the value, caches it and returns true.
	 */
	public boolean setValue(double value, int physicalClassCol)
	{
		getDataCell(physicalClassCol);
		if (dataCell == null) return false;
		if (dataCell.getAmount() == value) return false;
		dataCell.setAmount(value);
		currentValue = value;
		setRecalc(false);
				
		return true;
	}

	/**
	 * Returns an empty list for FORMULA_COL_ROW cells. Otherwise it marks column ancestors and
	 * every formula cell in this row, collects the FORMULA_COL_ROW cells found, then marks
	 * FORMULA_COL cells in each collected cell's row. The list may hold the same cell more than
	 * once.
	 */
	public List<ViewDataCell> setRelatedCellsToRecalc()
	{
		List<ViewDataCell> colrowFormulas = new ArrayList<ViewDataCell>();
		if (getFormulaType() == FORMULA_COL_ROW) {
			return colrowFormulas;
		}
		
		colrowFormulas.addAll(setColumnAncestorsToRecalc());
		
		// Set siblings
		for(ViewDataCell cell: getViewRow().getViewCells().values()) {
			if (cell.getFormulaType() != FORMULA_NONE) {
				cell.setRecalc(true);
				if (cell.getFormulaType() == FORMULA_COL_ROW)
					colrowFormulas.add(cell);
				colrowFormulas.addAll(cell.setColumnAncestorsToRecalc());
			}
		}
		
		// Set col formulas for each column had colrow formula above
		for(ViewDataCell crc: colrowFormulas) {
			for(ViewDataCell cell: crc.getViewRow().getViewCells().values()) {
				if (cell.getFormulaType() == FORMULA_COL)
					cell.setRecalc(true);
			}
		}
		return colrowFormulas;
	}
	
	// *** May also need to make colrow formulas which use cells of this recalc
	private List<ViewDataCell> setColumnAncestorsToRecalc()
	{
		List<ViewDataCell> colrowFormulas = new ArrayList<ViewDataCell>();
		ViewDataRow parent = getViewRow().getParentRow();
		while(parent != null) {
			ViewDataCell parentViewCell = parent.getViewCell(getViewColumn());
			if (parentViewCell != null) {
				parentViewCell.setRecalc(true);
				if (parentViewCell.getFormulaType() == FORMULA_COL_ROW
					&& ! parentViewCell.equals(this))
					
					colrowFormulas.add(parentViewCell);
			}
			for(ViewDataRow child: parent.getChildRows().values()) {
				ViewDataCell childViewCell = child.getViewCell(getViewColumn());
				if (childViewCell == null) continue;
				if (child.isDerivedTypeRow() || childViewCell.getFormulaType() == FORMULA_COL_ROW) {
					childViewCell.setRecalc(true);
					if (childViewCell.getFormulaType() == FORMULA_COL_ROW
						&& ! childViewCell.equals(this))
						
						colrowFormulas.add(childViewCell);

				}
			}
			parent = parent.getParentRow();
		}
		
		return colrowFormulas;
	}
	
	/**
	 * Identity is row plus column, matching compareTo, so two cells at one position are equal
	 * whatever their values.
	 */
	public boolean equals(Object o)
	{
		if (! (o instanceof ViewDataCell)) return false;
		ViewDataCell in = (ViewDataCell)o;
		if (! in.getViewRow().equals(getViewRow())) return false;
		if (in.getViewColumn() != getViewColumn()) return false;
		return true;
	}
	
	public int compareTo(Object o) {
		if (! (o instanceof ViewDataCell)) return -1;
		ViewDataCell in = (ViewDataCell)o;
		
		int i = getViewRow().compareTo(in.getViewRow());
		if (i != 0) return i;
		
		// Orders by row first, then by ascending column index.
		return new Integer(getViewColumn()).compareTo(new Integer(in.getViewColumn()));
	}

	public String toXML()
	{
		return "";
	}

	public String toString()
	{
		// Calls getValue, so printing a dirty cell recalculates it and clears its recalc flag.
		return viewRow.toString() + " " + viewColumn + " " + getValue();
	}

	public boolean fromXML(String xml)
	{
		return false;
	}
	
	public ViewDataRow getViewRow()
	{
		return viewRow;
	}

	public int getViewColumn()
	{
		return viewColumn;
	}

	public Cell getDataCell()
	{
		return dataCell;
	}
	
	/**
	 * The column argument matters only on first creation, when the new Cell is also registered
	 * with the row's CellItem. Returns null if the row has no CellItem.
	 */
	public Cell getDataCell(int physicalClassCol)
	{
		if (dataCell == null) {
			CellItem cellItem = getViewRow().getCellItem();
			if (cellItem == null) return null;
			dataCell = new Cell(cellItem,physicalClassCol);
			cellItem.addCell(dataCell);
		}
		return getDataCell();
	}

	public void setDataCell(Cell dataCell)
	{
		this.dataCell = dataCell;
	}
	
	public ViewDataCell getParentCell()
	{
		if (getViewRow() == null) return null;
		
		if (getViewRow().getParentRow() == null) return null;
		
		return getViewRow().getParentRow().getViewCell(getViewColumn());
	}
	
	/**
	 * Returns 0 when there is no parent cell or the parent row resolves to this same cell, which
	 * stops a cell from reading itself.
	 */
	public double getParentCellValue()
	{
		ViewDataCell parentCell = getParentCell();
		if (parentCell == null) return 0.0d;
		if (parentCell.equals(this)) return 0.0d;
		
		return parentCell.getValue();
	}

	public TreeMapSet<ViewDataCell> getChildCells()
	{
		if (childCells == null) childCells = new TreeMapSet<ViewDataCell>();
		
		return childCells;
	}
	
	public void addChildCell(ViewDataCell childCell)
	{
		if (getChildCells().contains(childCell)) return;
		getChildCells().add(childCell);
	}
	
	public void removeChildCell(ViewDataCell childCell)
	{
		if (! getChildCells().contains(childCell)) return;
		getChildCells().remove(childCell);
	}

	/**
	 * Returns "" for null or blank text. On first call it replaces colnum with column+1, rownum
	 * with the pivot row's level row number+1, levelnum with level+1, and currentval with the
	 * stored amount (FORMULA_COL_ROW only). The result is stored back, so column 2 turns
	 * "c1*colnum" into "c1*3" for good.
	 */
	public String getFormula()
	{
		if (formula == null || formula.trim().length() == 0) return "";
		if (formulaTransformed) return formula;
		formulaTransformed = true;
		String lcFormula = formula.toLowerCase();
		// placeholders: colnum, rownum, levelnum, currentval (col/row formulas only)
		boolean colnum = lcFormula.contains("colnum");
		boolean rownum = lcFormula.contains("rownum");
		boolean levelnum = lcFormula.contains("levelnum");
		boolean currentval = (lcFormula.contains("currentval") && (getFormulaType() == FORMULA_COL_ROW));
		if (colnum || rownum || levelnum || currentval)
		{
			if (colnum) {
				String replace = Integer.toString(viewColumn + 1);
				lcFormula = lcFormula.replace("colnum", replace);
			}
			if (getViewRow() != null) {
				if (rownum) {
					ViewDataRow pivot = getViewRow().getPivotRow();
					if (pivot != null) {
						String replace = Integer.toString(pivot.getLevelRowNo() + 1);
						lcFormula = lcFormula.replace("rownum", replace);
					}
				}
				if (levelnum) {
					String replace = Integer.toString(getViewRow().getLevelNo() + 1);
					lcFormula = lcFormula.replace("levelnum", replace);
				}
			}
			if (currentval) {
				String replace = getDataCell() == null ? "0.0" : Double.toString(getDataCell().getAmount());
				lcFormula = lcFormula.replace("currentval", replace);
			}
			formula = lcFormula;
			return lcFormula;
		}
		else
			return formula;
	}

	/**
	 * Lowercases the text and resets the parsed symbols and the substitution flag, so the next
	 * evaluation re-parses.
	 */
	public void setFormula(String formula)
	{
		colsInFormula = null;
		rowsInFormula = null;
		formulaTransformed = false;
		if (formula == null) {
			this.formula = null;
			return;
		}
		this.formula = formula.toLowerCase();
	}

	public double getCurrentValue()
	{
		return currentValue;
	}

	public void setCurrentValue(double currentValue)
	{
		this.currentValue = currentValue;
	}

	public boolean isRecalc()
	{
		return recalc;
	}

	public void setRecalc(boolean recalc)
	{
		this.recalc = recalc;
	}

	public int getFormulaType()
	{
		return formulaType;
	}

    public void setFormulaType(int formulaType)
    {
        this.formulaType = formulaType;
    }

    /**
     * The copy shares the same Cell object and takes this cell's value through getValue, which may
     * recompute it. It also takes the formula text as stored, possibly already substituted. Child
     * cells are not carried over.
     */
    public ViewDataCell clone(ViewDataRow row)
	{
		ViewDataCell viewDataCell = new ViewDataCell(row, viewColumn);
		viewDataCell.setDataCell(getDataCell());
		viewDataCell.setCurrentValue(getValue());
		viewDataCell.setFormula(formula);
        viewDataCell.setFormulaType(getFormulaType());
		return viewDataCell;
	}

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }
}
