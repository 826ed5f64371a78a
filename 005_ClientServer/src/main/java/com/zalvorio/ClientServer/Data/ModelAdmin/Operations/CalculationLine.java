package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: CalculationLine</p>
 * <p>Description: One line of a Calculation.</p>
 * <p>Lines specify the locational criteria via TreeNodeSelection and
 * ElementRanges, a list of CalculationKeyTransformations for the keys,
 * and the selected columns, which can be consolidated into one output
 * column.</p>
 */

		
public class CalculationLine implements Serializable, XMLConvert, Comparable, Cloneable {
	
	private static final long serialVersionUID = 50000L;
	private Calculation calculation; //parent
	private int seqNo = 0;
	private VersionClassYear versionClassYear = new VersionClassYear();
	private TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
	private List<ClassElementRange> ranges = new ArrayList<ClassElementRange>();	
		//set of ranges that can limit the selection
	private List<CalculationKeyTransformation> keyTransforms = new ArrayList<CalculationKeyTransformation>();


	private boolean consolidateColumns = false;  //consolidate the selected columns into outputClassColumn
	private ClassColumn outputClassColumn = new ClassColumn(new ClassOutline(""), "", 0); //column receiving
		//the consolidated amount
	private List<ClassColumn> selectedColumns = new ArrayList<ClassColumn>();; //only cells in selected columns are kept
		//if consolidateColumns is set all selected columns are
		//aggregated to outputClassColumn
			
	/**
	 * <p>Constructor for CalculationLine</p>
	 * @param calculation
	 * @param seqNo
	 */
	
	public CalculationLine(Calculation calculation, int seqNo) {
		super();
		
		this.calculation = calculation;
		this.seqNo = seqNo;
	}
	
	/** clone copies the line for a new parent calculation
	* @see java.lang.Object#clone()
	*/
	public CalculationLine clone(Calculation ncalculation) throws CloneNotSupportedException {

		
		CalculationLine line = (CalculationLine)super.clone();
		
		// The copy belongs to the new calculation given by the caller, not to the original's
		// parent.
		line.setCalculation(ncalculation);
		// The VersionClassYear, tree selection, ranges and key transforms are deep-copied, so
		// edits to the copy leave the original alone.
		line.setVersionClassYear(this.getVersionClassYear().clone());
		line.setTreeNodeSelection(this.getTreeNodeSelection().clone());
		line.setRanges(new ArrayList<ClassElementRange>());
		for (ClassElementRange range : this.getRanges()) {
			line.getRanges().add(range.clone());
		}
		//cloneKeyTransformations
		line.setKeyTransforms(new ArrayList<CalculationKeyTransformation>());
		for (CalculationKeyTransformation kt : this.getKeyTransforms()) {
			line.getKeyTransforms().add(kt.clone());
		}
		//output and selected columns are shared, not cloned
		line.setOutputClassColumn(this.getOutputClassColumn());
		line.setSelectedColumns(new ArrayList<ClassColumn>());
		for (ClassColumn cc : this.getSelectedColumns()) {
			line.getSelectedColumns().add(cc);
		}

		return line;
	}

	
	
	//compare by calculation, then by seqNo
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof CalculationLine)) {
			return -1;
		}
		CalculationLine in = (CalculationLine)o;
		
		// The parent calculation orders first, by its seqNo and then its ID. Both lines must have
		// a parent set.
		int i = this.getCalculation().compareTo(in.getCalculation());
		
		if ( i != 0) {
			return i;
		}
		else {
			// Within one calculation, the line seqNo orders. For example, 2 against 4 gives -2.
			return this.getSeqNo() - in.getSeqNo();
		}
	}

	/**
	* @return   boolean true = equal
	* @see  java.lang.Object#equals(Object)
	*/
	@Override
	public boolean equals(Object o) {
		// Two lines are equal when their parents compare equal and their seqNos match. Other
		// fields are ignored.
		return(this.compareTo(o) == 0);
	}


    /**
     * <p>toXML is not implemented.</p>
     * @return String empty string
     */
    @Override
    public String toXML () {
    
		String out = "";
		return out;
	}

    /**
     * <p>fromXML loads object from XML input.</p><p>NOT IMPLEMENTED
     * @return boolean true = valid input, false=invalid input
     */
    @Override
    public boolean fromXML (String xml) {
     	return false;
    }



	public Calculation getCalculation() {
		return calculation;
	}

	/**
	 * @param calculation
	 */
	public void setCalculation(Calculation calculation) {
		this.calculation = calculation;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int i) {
		seqNo = i;
	}
	
	/**
	 * @return true if the tree selection is used or if there are
	 * limiting ranges.
	 */
	public boolean isLimited () {
		// A line is limited if either the tree selection is used or at least one limiting range
		// remains after getLimitRanges filters.
		if (this.getTreeNodeSelection().isTreeSelectionUsed()) {
			return true;
		}
        if (getLimitRanges().size() > 0 ) {
        	return true;
        }
		return false;
	}

	public TreeNodeSelection getTreeNodeSelection() {
		return treeNodeSelection;
	}

	public void setTreeNodeSelection(TreeNodeSelection selection) {
		treeNodeSelection = selection;
	}

	public List<ClassElementRange> getRanges() {
		return ranges;
	}

	public void setRanges(List<ClassElementRange> list) {
		ranges = list;
	}
	
	/**
	 * getLimitRanges returns only those filtered non-ALL ranges
	 * that have specified a non-blank FROM/TO value
	 * @return List<ClassElementRange> to limit dimensions
	 */
	public List<ClassElementRange> getLimitRanges() {
		List<ClassElementRange> validRanges = new ArrayList<ClassElementRange>();
		for (ClassElementRange range : this.getRanges()) {
			// Ranges covering ALL never limit the selection.
			if (range.isAll()) {
				continue;
			}
			// A range with a blank from or to value is skipped. For example, from "100" and to "
			// " is left out.
			if (range.getRange().getFromRange().trim().length() == 0 || range.getRange().getToRange().trim().length() == 0) {
				continue;
			}
			validRanges.add(range);
		}
		return validRanges;
	}

	public List<CalculationKeyTransformation> getKeyTransforms() {
		return keyTransforms;
	}

	public void setKeyTransforms(List<CalculationKeyTransformation> list) {
		keyTransforms = list;
	}

	public boolean isConsolidateColumns() {
		return consolidateColumns;
	}

	public void setConsolidateColumns(boolean b) {
		consolidateColumns = b;
	}


	/**
	 * @return the outputClassColumn
	 */
	public ClassColumn getOutputClassColumn() {
		return outputClassColumn;
	}

	/**
	 * @param outputClassColumn the outputClassColumn to set
	 */
	public void setOutputClassColumn(ClassColumn outputClassColumn) {
		this.outputClassColumn = outputClassColumn;
	}

	/**
	 * @return the selectedColumns
	 */
	public List<ClassColumn> getSelectedColumns() {
		return selectedColumns;
	}

	/**
	 * @param selectedColumns the selectedColumns to set
	 */
	public void setSelectedColumns(List<ClassColumn> selectedColumns) {
		this.selectedColumns = selectedColumns;
	}

	/**
	 * @return the versionClassYear
	 */
	public VersionClassYear getVersionClassYear() {
		return versionClassYear;
	}

	/**
	 * @param versionClassYear the versionClassYear to set
	 */
	public void setVersionClassYear(VersionClassYear versionClassYear) {
		this.versionClassYear = versionClassYear;
	}
	
	/**
	* Get a list of Integers with physical column numbers selected
	* @return List<Integer> of included columns
	*/
	private List<Integer> getSelectedColumnNumbers() {
		List<Integer> selected = new ArrayList<Integer>();
		for (ClassColumn cc : this.getSelectedColumns()) {
			selected.add(cc.getPhysicalColNo());
		}
		return selected;
	}

	/**
	 * Apply the line's parameters to this list of cells to determine
	 * which cells to output.
	 * Logic: 
	 * 1. cull the cells that don't have a matching selected column
	 * 2. Consolidate in one column
     * @param cellItem
	 * @param cells - list of input cells
	 * @return list of cells
	 */
	public List<Cell> consolidateCells (CellItem cellItem, List<Cell> cells) {
   		List<Cell> outCells = new ArrayList<Cell>();
	
		//    	 cull and consolidate
    	double consolAmt = 0d;
		// Cells are matched on physical column number. With no selected columns, nothing is kept.
		List<Integer> included = this.getSelectedColumnNumbers();
		for (Cell cell : cells) {
			if (!included.contains(cell.getPhysicalColNo())) { //not in selected columns
				continue;
			}
			//Cell valid, consolidate
			outCells.add(cell);
			// The sum covers only the kept cells, from the selected columns.
			consolAmt += cell.getAmount();
		}
    				
		//output
		if (this.isConsolidateColumns()) {
			// With consolidation on, a single cell in the output column replaces all kept cells.
			// For example, cells of 10 and 5 become one cell of 15. An empty input still yields
			// one cell, with amount 0.
			Cell consolCell = new Cell (cellItem, this.getOutputClassColumn().getPhysicalColNo());
			consolCell.setAmount(consolAmt);
			outCells.clear();
			outCells.add(consolCell);
		}
    	return outCells;
	}
	
	/**
	 * isLookup indicates whether the line's VersionClassYear's ClassOutline differs
	 * from the ClassOutline of the calculation's source VersionClassYear.
	 * @return true if the ClassOutlines differ
	 */
	public boolean isLookup() {
		// The ClassOutlines are compared with equals. The line must have a parent calculation set.
		return !this.getVersionClassYear().getClassOutline().equals(this.getCalculation().getSourceVersionClassYear().getClassOutline());
	}

}
