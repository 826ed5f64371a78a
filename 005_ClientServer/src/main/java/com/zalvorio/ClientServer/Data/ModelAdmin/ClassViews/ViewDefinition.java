/*
 * Holds the layout of one view: its columns, its hierarchy of levels, the cells tying rows to
 * columns, plus control and selection settings and the user's current column, level, row and cell.
 * The constructor derives a default layout from the view's class outline, with one column per
 * class column and one level per class key, and makes the last key the pivot. Level queries
 * compare each level's seqNo with the pivot's, where a larger seqNo means a lower level.
 * clone(View) rebuilds the whole structure for another view and reconnects each cell to the cloned
 * column and row.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ViewDefinition implements Serializable, XMLConvert, Comparable, Cloneable {
    private static final long serialVersionUID = 50000L;

    private View view;
	private ViewControl viewControl;
	private ViewSelection viewSelection;
	/**
	 * Columns in display order; the constructor gives each one a seqNo equal to its position.
	 */
	private Vector<ViewColumn> viewColumns;
	private Vector<ViewLevel> viewLevels;
	/**
	 * Each cell links one row and one column; lookups find a cell through indexOf with a probe
	 * cell.
	 */
	private Vector<ViewCell> viewCells;

	// Current selection state
	private ViewColumn currentViewColumn;
	private ViewLevel currentViewLevel;
	private ViewCell currentViewCell;
	/**
	 * Cleared by setCurrentViewLevel, so a row should be set after its level.
	 */
	private ViewRow currentViewRow;
	
	public ViewDefinition(View view) {
		setView(view);
		setViewControl(new ViewControl(view));
		setViewSelection(new ViewSelection(view));
		setViewColumns(new Vector<ViewColumn>());
		setViewLevels(new Vector<ViewLevel>());
		setViewCells(new Vector<ViewCell>());
		
		// Create columns and levels from the outline information automatically 
		ClassOutline classOutline = view.getClassOutline();
		// Without an outline the definition keeps empty column and level vectors.
		if (classOutline == null) return;
		int i=0;
		for (ClassColumn classColumn : classOutline.getClassColumns()) {
			ViewColumn vc = new ViewColumn(view);
			vc.setColumnId(classColumn.getColumnId());
			vc.setColumnType(0);
			vc.setSeqNo(i);
			
			vc.setClassColumn(classColumn);
			
			ViewColumnDescriptor descriptor = new ViewColumnDescriptor(vc);
			descriptor.setDescription(classColumn.getColumnId());
			// Each column gets three descriptors, one for each header row 0 to 2 read by
			// isHeaderDescription; only the first is given the column id as its description.
			ViewColumnDescriptor[] descriptors = {descriptor, 
					new ViewColumnDescriptor(vc),
					new ViewColumnDescriptor(vc)};
			vc.setColumnDescriptors(descriptors);
			
			getViewColumns().addElement(vc);
			i++;
		}
		i=0;
		for (ClassKey classKey : classOutline.getClassKeys()) {
			Element element = classKey.getElement();
			ViewLevel viewLevel = new ViewLevel(view);
			viewLevel.setElement(element);
			viewLevel.setSeqNo(i);
			// Levels above the pivot summarise with level elements and subtotals.
			viewLevel.setSummaryType(ViewLevel.VIEW_LEVEL_SUMMARY_LEVEL_ELEMENTS_AND_ST);
			// The first element is the default selection
			if (i==0) getViewSelection().setElement(element);
			// With three keys, seqNo 2 becomes the pivot; with one key only, that level is both
			// the default selection and the pivot.
			if (i==classOutline.getClassKeys().size()-1) {
				// The last element is the pivot
				viewLevel.setPivot(true);
				viewLevel.setSingleRow(true);
				viewLevel.setSummaryType(ViewLevel.VIEW_LEVEL_SUMMARY_NA);
			}
			getViewLevels().addElement(viewLevel);
			i++;
		}
	}

	/*
	 * XMLConvert implementation
	 */
	public boolean fromXML(String xmlData) {
		return false;
	}

	public String toXML() {
		return "";
	}

	/*
	 * Comparable implementation
	 */
	public int compareTo(Object o) {
		return 0;
	}

	public String toString() {
		return "";
	}
	
	public boolean equals(Object o) {
		return this == o;
	}

	/*
	 * Accessors
	 */
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	public ViewControl getViewControl() {
		return viewControl;
	}
	public void setViewControl(ViewControl viewControl) {
		this.viewControl = viewControl;
	}
	public ViewSelection getViewSelection() {
		return viewSelection;
	}
	public void setViewSelection(ViewSelection viewSelection) {
		this.viewSelection = viewSelection;
	}
	public Vector<ViewColumn> getViewColumns() {
		return viewColumns;
	}
	
	/* Returns a vector of cloned ViewColumns.
	 * Uses a new local view as parent object, but does not fill it with columns or levels,
	 * so the ViewDefinition itself does not need to be cloned.
	 */
	public Vector<ViewColumn> getViewColumnsCloned() {
		// Needs a class outline on the view; the columns are bound to a view built over a stripped
		// copy of it.
		View clonedView = new View(getView().getClassOutline().cloneStripped(), getView().getViewId());
		Vector<ViewColumn> clones = new Vector<ViewColumn>();
		for (ViewColumn vc : getViewColumns()) {
			try {
				clones.add(vc.clone(clonedView));
			} 
			catch (Exception ex) {
				// A column that cannot be cloned is left out
			}
		}
		// May hold fewer columns than the original when some fail to clone.
		return clones;
	}
	
	public void setViewColumns(Vector<ViewColumn> viewColumns) {
		this.viewColumns = viewColumns;
	}
	public Vector<ViewLevel> getViewLevels() {
		return viewLevels;
	}
	public void setViewLevels(Vector<ViewLevel> viewLevels) {
		this.viewLevels = viewLevels;
	}
	public Vector<ViewCell> getViewCells() {
		return viewCells;
	}
	public void setViewCells(Vector<ViewCell> viewCells) {
		this.viewCells = viewCells;
	}
	
	public ViewDefinition clone(View vw) throws CloneNotSupportedException {
		// Object.clone copies fields shallowly; the lines below replace each shared part with a
		// copy bound to vw, while the current column, level, row and cell still refer to the
		// original objects.
		ViewDefinition vd = (ViewDefinition) this.clone();
		vd.setView(vw);
		vd.setViewControl(this.getViewControl().clone(vw));
		vd.setViewSelection(this.getViewSelection().clone(vw));

		Vector<ViewColumn> clonedColumns = new Vector<ViewColumn>();
		for (ViewColumn vc : this.getViewColumns()) {
			clonedColumns.addElement(vc.clone(vw));
		}
		vd.setViewColumns(clonedColumns);

		Vector<ViewLevel> clonedLevels = new Vector<ViewLevel>();
		for (ViewLevel vl : this.getViewLevels()) {
			clonedLevels.addElement(vl.clone(vw));
		}
		vd.setViewLevels(clonedLevels);

		// Cells are rebuilt last because they must point at the cloned columns and rows made
		// above.
		Vector<ViewCell> clonedCells = new Vector<ViewCell>();
		for (ViewCell viewCell : this.getViewCells()) {
			
			// Get the column from the cloned structure
			ViewColumn column = viewCell.getViewColumn();
			// Temporarily point the column at the new view so that indexOf can match it via equals
			View originalView = column.getView();
			column.setView(vw);
			int index = vd.getViewColumns().indexOf(column);
			column.setView(originalView);
			if (index>=0) column = vd.getViewColumns().elementAt(index);
			// Retrieve row and level from cloned structure
			ViewRow row = viewCell.getViewRow();
			ViewLevel level = viewCell.getViewRow().getViewLevel();
			// ViewLevel.equals matches on element or seqNo, so the cloned level is found even
			// though it is a separate object.
			index = vd.getViewLevels().indexOf(level);
			if (index>=0) {
				level = vd.getViewLevels().elementAt(index);
				index = level.getRows().indexOf(row);
				if (index>=0) row = level.getRows().elementAt(index);
			}
			
			// If a column, level or row has no match in the cloned structure, the cell keeps the
			// original object.
			clonedCells.addElement(viewCell.clone(row, column));
		}
		vd.setViewCells(clonedCells);

		return vd;
	}

	/*
	 * Misc. methods
	 */
	public ViewColumn getCurrentViewColumn() {
		return currentViewColumn;
	}
	public void setCurrentViewColumn(ViewColumn viewColumn) {
		currentViewColumn = viewColumn;
	}
	public ViewLevel getCurrentViewLevel() {
		return currentViewLevel;
	}
	public void setCurrentViewLevel(ViewLevel viewLevel) {
		this.currentViewLevel = viewLevel;
		// A row belongs to one level, so changing the level drops the selected row.
		this.currentViewRow = null;
	}
	public ViewCell getCurrentViewCell() {
		return currentViewCell;
	}
	public void setCurrentViewCell(ViewCell cell) {
		currentViewCell = cell;
	}
	public ViewRow getCurrentViewRow() {
		return currentViewRow;
	}
	public void setCurrentViewRow(ViewRow viewRow) {
		currentViewRow = viewRow;
	}

	public ViewLevel getViewLevel(int lvl) {
		if (getViewLevels() == null) return null;
		// lvl is a position in the vector, 0 for the top level; a position out of range gives
		// null.
		if (lvl>=0 && lvl<getViewLevels().size()) return getViewLevels().elementAt(lvl);
		return null;
	}
	public ViewLevel getPivot() {
		// Returns the first level flagged as pivot, else the last level, else null when there are
		// no levels.
		for (ViewLevel vl : getViewLevels()) {
			if (vl.isPivot()) return vl;
		}
		// If no pivot is set, return the lowest level
		if (getViewLevels().size()>0) return getViewLevels().lastElement();
		return null;
	}
	public ViewLevel getLowestLevel() {
		if (getViewLevels().isEmpty()) return null;
		return getViewLevels().lastElement();
	}
	public ViewLevel getViewLevelForElement(Element element) {
		for (ViewLevel viewLevel : getViewLevels()) {
			if (viewLevel.getElement().equals(element)) return viewLevel;
		}
		return null;
	}
	public boolean isPivotOrBelow(ViewLevel vl) {
		ViewLevel pivot = getPivot();
		if (pivot==null) return false;
		// A larger seqNo means a lower level: with the pivot at seqNo 2, levels 2 and 3 count as
		// pivot or below.
		if (vl.getSeqNo() >= pivot.getSeqNo()) return true;
		return false;
	}
	public boolean isPivotOrAbove(ViewLevel vl) {
		ViewLevel pivot = getPivot();
		// With the pivot at seqNo 2, levels 0 to 2 qualify.
		if (vl.getSeqNo() <= pivot.getSeqNo()) return true;
		return false;
	}
	public boolean isBelowPivot(ViewLevel vl) {
		ViewLevel pivot = getPivot();
		if (pivot==null) return false;
		if (vl.getSeqNo() > pivot.getSeqNo()) return true;
		return false;
	}
	public boolean isAbovePivot(ViewLevel vl) {
		ViewLevel pivot = getPivot();
		if (vl.getSeqNo() < pivot.getSeqNo()) return true;
		return false;
	}
	public boolean isLowestLevel(ViewLevel vl) {
		// Compared with ViewLevel.equals, so a level sharing the last level's element or seqNo
		// also counts as lowest.
		if (vl.equals(getViewLevels().lastElement())) return true;
		return false;
	}
	public boolean isLowestVisibleLevel(ViewLevel vl) {
		int index = getViewLevels().size()-1;
		// Walks up from the last level, and the first visible level decides. With levels 0 to 3
		// and only 3 hidden, only level 2 returns true; if all are hidden, none does.
		while (index>=0) {
			ViewLevel viewLevel = getViewLevels().elementAt(index);
			if (!viewLevel.isHidden()) {
				if (viewLevel.equals(vl)) return true;
				else return false;
			}
			index--;
		}
		return false;
	}
	public boolean canHideLevel(ViewLevel vl) {
		// Levels below the pivot can always be hidden and the pivot never can; a level above the
		// pivot can be hidden only when the selection type is 0 and its element is the selected
		// element.
		if (isBelowPivot(vl)) return true;
		if (vl.isPivot()) return false;
		if (getViewSelection().getSelectionType() != 0) return false;
		if (vl.getElement().equals(getViewSelection().getElement())) return true;
		return false;
	}
	public int getDisplayedHeaderColumnCount() {
		// Starts from all columns and subtracts those hidden on balance rows; the line-item count
		// below does the same with the line flag.
		int i=getViewColumns().size();
		for (ViewColumn viewColumn : getViewColumns()) {
			if (viewColumn.isColumnHideForBalance()) i--;
		}
		return i;
	}
	public int getDisplayedLineItemColumnCount() {
		int i=getViewColumns().size();
		for (ViewColumn viewColumn : getViewColumns()) {
			if (viewColumn.isColumnHideForLine()) i--;
		}
		return i;
	}
	public int[] getHeaderPositions() {
		// Scans header rows 2 down to 0: noRows counts the rows where any column has a non-blank
		// description, and start ends at the topmost such row. Descriptions in rows 1 and 2 give
		// {2, 1}; no descriptions give {0, 2}.
		int start = 2;
		int noRows = 0;
		for (int r=2; r>=0; r--) {
			if (isHeaderDescription(r)) {
				start = r;
				noRows++;
			}
		}
		if (start < 0) start = 0;
		if (noRows < 0) noRows = 0;
		int[] result = {noRows, start};
		return result;
	}
	private boolean isHeaderDescription(int r) {
		if (r<0 || r>2) return false;
		boolean b = false;
		for (ViewColumn viewColumn : getViewColumns()) {
			// One non-blank description in any column is enough to count the row.
			if (viewColumn.getColumnDescriptor(r).getDescription().trim().length()>0) {
				b = true;
				break;
			}
		}
		return b;
	}
	public Vector<ViewLevel> getDisplayedViewLevels() {
		Vector<ViewLevel> displayedLevels = new Vector<ViewLevel>();
		for (ViewLevel vl:getViewLevels()) {
			if (!vl.isHidden()) displayedLevels.add(vl);
		}
		return displayedLevels;
	}
	/**
	 * Returns the elements of the hidden levels below the pivot.
	 */
	public List<Element> getHiddenElements() {
		List<Element> hidden = new ArrayList<Element>();
		for (ViewLevel viewLevel : getViewLevels()) {
			if (viewLevel.isHidden()) {
				// Asks the level's own view definition; only hidden levels below the pivot are
				// collected, and hidden levels at or above it are skipped.
				if (!viewLevel.getView().getViewDefinition().isBelowPivot(viewLevel)) continue;
				hidden.add(viewLevel.getElement());
			}
		}
		return hidden;
	}
	public ViewCell getViewCell(ViewRow viewRow, ViewColumn viewColumn) {
		if (viewRow==null || viewColumn==null) return null;
		// A null row or column returns null before probing; otherwise a probe cell is matched with
		// indexOf, so the lookup depends on ViewCell.equals.
		ViewCell viewCell = new ViewCell(viewRow, viewColumn);
		int i = getViewCells().indexOf(viewCell);
		if (i<0) return null;
		else return getViewCells().elementAt(i);
	}
	public ViewColumn getViewColumnAt(int seqNo) {
		// A probe column carrying only the seqNo is matched with indexOf, so what counts as a
		// match depends on ViewColumn.equals.
		ViewColumn vc = new ViewColumn(getView());
		vc.setSeqNo(seqNo);
		int i = getViewColumns().indexOf(vc);
		if (i<0) return null;
		else return getViewColumns().get(i);
	}
	public boolean isDependentRows() {
		ViewLevel pivot = getPivot();
		if (pivot==null) return false;
		// Only the pivot's rows are examined; rows at other levels are ignored.
		for (ViewRow viewRow : pivot.getRows()) {
			if (viewRow.getDependentRows().size()>0) return true;
		}
		return false;
	}
	public boolean isCalculatedColumnFromLineItems() {
		for (ViewColumn vc : getViewColumns()) {
			if (!vc.isCalculatedColumn()) continue;
			// Only calculated columns count; the carry-forward flag on a plain column is ignored.
			if (vc.isCfwdTotalsFromLineToBalance()) return true;
		}
		return false;
	}
	public boolean isLineItems() {
		// Line items depend on the lowest level alone; a view with no levels gives false.
		if (getLowestLevel()==null) return false;
		return getLowestLevel().isShowLineItems();
	}
}
