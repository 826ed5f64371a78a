package com.zalvorio.ClientServer.Data.General.SimpleReport;

import java.io.Serializable;

/**
 * <p>
 * Define an individual cell
 * </p>
 */
public class Cell
		implements Serializable{

	private static final long serialVersionUID = 0x0000c350;

	//Cell types
	/**
	 * Plain Object, will print as it is
	 */
	public static int CELL_TYPE_OBJECT = 0;
	/**
	 * Numeric, will print according to formt
	 */
	public static int CELL_TYPE_NUMBER = 1;
	/**
	 * Address
	 */
	private int sheet;
	private int row;
	private int col;
	/**
	 * Various values
	 */
	private transient Object o = null;
	/**
	 * Kept alongside o because o is transient; after serialization only this string survives, and
	 * getObject falls back to it.
	 */
	private String s = "";//For quick convert, string of above
	private double number = 0;//For numerical compares
	/**
	 * One of the CELL_TYPE constants
	 */
	private int cellType = 0;
	/**
	 * Format for numerics
	 */
	private CellFormat cellFormt;
	private String formula = "";

	public Cell(int sheet, int row, int col) {
		this.sheet=sheet;
		this.row=row;
		this.col=col;
	}

	public String toString(){
		// Object cells print the cached string; number cells print the raw double, not the
		// CellFormat.
		if(cellType == CELL_TYPE_OBJECT && s != null){
			return s;
		}else if(cellType == CELL_TYPE_NUMBER){
			return Double.toString(number);
		}
		return "";
	}

	public boolean equals(Object o){
		if(!(o instanceof Cell)){
			return false;
		}
		Cell c = (Cell)o;
		// Identity is the address only; cells with the same sheet, row and column are equal
		// whatever they hold.
		if(c.sheet == this.sheet && c.row == this.row && c.col ==this.col){
			return true;
		}
		return false;
	}

	public int getSheet() {
		return sheet;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public Object getObject() {
		if(o == null){
			return s;
		}
		return o;
	}

	public double getNumber(){
		return number;
	}

	public int getCellType() {
		return cellType;
	}

	/**
	 * Format for a numeric field
	 */
	public CellFormat getCellFormt() {
		return cellFormt;
	}

	public void setObject(Object o){
		this.o = o;
		if(o == null){
			s = "";
		}else{
			// The string is captured at set time, so later changes to the object are not reflected
			// in s.
			s = o.toString();
		}
	}

	public void setNumber(double number){
		this.number = number;
	}

	/**
	 * Sets the cellType
	 *@param cellType
	 */
	public void setCellType(int cellType) {
		this.cellType = cellType;
	}

	/**
	 * Sets the cellFormt
	 *@param cellFormt
	 */
	public void setCellFormt(CellFormat cellFormt) {
		this.cellFormt = cellFormt;
	}

	/**
	 * Gets the formula
	 *@return String
	 */
	public String getFormula() {
		return formula;
	}

	/**
	 * Sets the formula
	 *@param formula
	 */
	public void setFormula(String formula) {
		this.formula = formula;
	}

}//END CELL
