package com.mirafen.ss;

import com.mirafen.paint.EmuRect;
import com.mirafen.paint.Formula;
import com.mirafen.paint.RTree;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * A rectangular cell area with inclusive corners (row1, col1) to (row2, col2). It is also an item
 * of a sheet's anchor tree, where its rectangle is (row1, col1, row2, col2) as (left, top, right,
 * bottom), the order in which the sheet queries the tree.
 */
public class TArea extends BufferBase implements TAreaConst, RTree.Item {
	public static final int MAX_ROW = 1048575;
	public static final int MAX_COL = 16383;

	/** Kind of a plain area inside an anchor tree. */
	static final RTree.Item.EType eArea = new RTree.Item.EType();

	private int row1;
	private int col1;
	private int row2;
	private int col2;

	/**
	 * A list of areas; copying the list clones each area.
	 */
	public static class Array extends com.mirafen.util.Array {
		public Array() {
			super(TArea.class);
		}

		public TArea get(int index) {
			return (TArea) getObject(index);
		}

		@Override
		public CloneableNode newInstance(CopyContext context) {
			return new Array();
		}
	}

	public TArea() {
	}

	public TArea(int row1, int col1, int row2, int col2) {
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
	}

	public TArea(TAreaConst area) {
		this(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	protected TArea(TArea area, CopyContext context) {
		super(area, context);
		row1 = area.row1;
		col1 = area.col1;
		row2 = area.row2;
		col2 = area.col2;
	}

	public int getRow1() {
		return row1;
	}

	public int getCol1() {
		return col1;
	}

	public int getRow2() {
		return row2;
	}

	public int getCol2() {
		return col2;
	}

	public void setRow1(int row) {
		row1 = row;
	}

	public void setCol1(int col) {
		col1 = col;
	}

	public void setRow2(int row) {
		row2 = row;
	}

	public void setCol2(int col) {
		col2 = col;
	}

	public int getNrRows() {
		return row2 - row1 + 1;
	}

	public int getNrCols() {
		return col2 - col1 + 1;
	}

	/** Sets all four corners; callers pass the top-left corner first. */
	public void set(int row1, int col1, int row2, int col2) {
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
	}

	/** Sets the area to the single cell (row, col). */
	public void set(int row, int col) {
		set(row, col, row, col);
	}

	public void set(CellPosition cell) {
		set(cell.row, cell.col, cell.row, cell.col);
	}

	/** Sets the area spanned by two cells, in whatever order they are given. */
	public void set(CellPosition cell1, CellPosition cell2) {
		set(Math.min(cell1.row, cell2.row), Math.min(cell1.col, cell2.col), Math.max(cell1.row, cell2.row),
				Math.max(cell1.col, cell2.col));
	}

	public void copy(TAreaConst area) {
		set(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public void copy(TArea area) {
		copy((TAreaConst) area);
	}

	@Override
	public void copy(BufferKey source, CopyContext context) {
		super.copy(source, context);
		TArea area = (TArea) source;
		row1 = area.row1;
		col1 = area.col1;
		row2 = area.row2;
		col2 = area.col2;
	}

	/** Orders areas by top row, then left column, bottom row and right column. */
	public int compare(BufferKey key, CopyContext context) {
		TArea area = (TArea) key;
		int d = row1 != area.row1 ? row1 - area.row1 : col1 != area.col1 ? col1 - area.col1
				: row2 != area.row2 ? row2 - area.row2 : col2 - area.col2;
		return d < 0 ? -1 : d > 0 ? 1 : 0;
	}

	public boolean equals(Object other) {
		return other instanceof TArea && compare((TArea) other, (CopyContext) null) == 0;
	}

	public int hashCode() {
		return ((row1 * 31 + col1) * 31 + row2) * 31 + col2;
	}

	/** Moves the area by the given number of rows and columns. */
	public void add(int rowDelta, int colDelta) {
		row1 += rowDelta;
		row2 += rowDelta;
		col1 += colDelta;
		col2 += colDelta;
	}

	/** Orders the corners so that row1 &lt;= row2 and col1 &lt;= col2. */
	public void normalize() {
		if (row1 > row2) {
			int n = row1;
			row1 = row2;
			row2 = n;
		}
		if (col1 > col2) {
			int n = col1;
			col1 = col2;
			col2 = n;
		}
	}

	/** Swaps rows and columns. */
	public void transpose() {
		int n = row1;
		row1 = col1;
		col1 = n;
		n = row2;
		row2 = col2;
		col2 = n;
	}

	/**
	 * Makes this area the overlap of itself and the given one; returns false, leaving the area
	 * inverted, when they do not overlap.
	 */
	public boolean intersect(TAreaConst area) {
		row1 = Math.max(row1, area.getRow1());
		col1 = Math.max(col1, area.getCol1());
		row2 = Math.min(row2, area.getRow2());
		col2 = Math.min(col2, area.getCol2());
		return row1 <= row2 && col1 <= col2;
	}

	/** Grows this area to the bounding box of itself and the given one. */
	public void union(TAreaConst area) {
		union(this, area);
	}

	/** Sets this area to the bounding box of both areas. */
	public void union(TAreaConst area1, TAreaConst area2) {
		set(Math.min(area1.getRow1(), area2.getRow1()), Math.min(area1.getCol1(), area2.getCol1()),
				Math.max(area1.getRow2(), area2.getRow2()), Math.max(area1.getCol2(), area2.getCol2()));
	}

	public boolean isInvalid() {
		return row1 < 0 || col1 < 0 || row1 > row2 || col1 > col2 || row2 > MAX_ROW || col2 > MAX_COL;
	}

	public boolean isSingleCell() {
		return row1 == row2 && col1 == col2;
	}

	public boolean isWholeRows() {
		return col1 == 0 && col2 >= MAX_COL;
	}

	public boolean isWholeCols() {
		return row1 == 0 && row2 >= MAX_ROW;
	}

	public boolean isWholeSheet() {
		return isWholeRows() && isWholeCols();
	}

	public boolean contains(int row, int col) {
		return row >= row1 && row <= row2 && col >= col1 && col <= col2;
	}

	public boolean contains(CellPosition cell) {
		return contains(cell.row, cell.col);
	}

	public boolean contains(TAreaConst area) {
		return area.getRow1() >= row1 && area.getRow2() <= row2 && area.getCol1() >= col1 && area.getCol2() <= col2;
	}

	public boolean intersects(TAreaConst area) {
		return area.getRow1() <= row2 && area.getRow2() >= row1 && area.getCol1() <= col2 && area.getCol2() >= col1;
	}

	public boolean intersects(int row1, int col1, int row2, int col2) {
		return row1 <= this.row2 && row2 >= this.row1 && col1 <= this.col2 && col2 >= this.col1;
	}

	/**
	 * Cuts this area along the edges of the rectangle: the pieces above and below it (full
	 * width), left and right of it, and the part inside it. Together they cover this area; an area
	 * the rectangle does not touch gives one piece, itself.
	 */
	public Array fragment(int row1, int col1, int row2, int col2) {
		Array pieces = new Array();
		if (!intersects(row1, col1, row2, col2)) {
			pieces.add(new TArea(this));
			return pieces;
		}
		int top = Math.max(this.row1, row1);
		int bottom = Math.min(this.row2, row2);
		if (this.row1 < row1)
			pieces.add(new TArea(this.row1, this.col1, row1 - 1, this.col2));
		if (this.row2 > row2)
			pieces.add(new TArea(row2 + 1, this.col1, this.row2, this.col2));
		if (this.col1 < col1)
			pieces.add(new TArea(top, this.col1, bottom, col1 - 1));
		if (this.col2 > col2)
			pieces.add(new TArea(top, col2 + 1, bottom, this.col2));
		pieces.add(new TArea(top, Math.max(this.col1, col1), bottom, Math.min(this.col2, col2)));
		return pieces;
	}

	public void putCellInRange(CellPosition cell) {
		cell.bringInside(this);
	}

	/** Anchors that guard their geometry answer true outside their own mutators. */
	public boolean isReadOnly() {
		return false;
	}

	/** Right edge in the anchor tree: the last column. */
	protected long right() {
		return col2;
	}

	/** Bottom edge in the anchor tree: the last row. */
	protected long bottom() {
		return row2;
	}

	public String toString() {
		return "[" + row1 + "," + col1 + ":" + row2 + "," + col2 + "]";
	}

	// RTree.Item ----------------------------------------------------------------------------

	public void rtOnAdd(RTree tree) {
	}

	public void rtOnRemove(RTree tree) {
	}

	/** An area is a leaf entry, not a node of the tree. */
	public RTree.Node rtGetNode() {
		return null;
	}

	public RTree.Item.EType rtGetType() {
		return eArea;
	}

	public void rtGetRect(EmuRect rect) {
		rect.set(row1, col1, bottom(), right());
	}

	private EmuRect toRect() {
		EmuRect rect = new EmuRect();
		rtGetRect(rect);
		return rect;
	}

	public long rtGetUnionArea(RTree.Item other) {
		EmuRect rect = new EmuRect();
		other.rtGetRect(rect);
		return rtGetUnionArea(rect);
	}

	public long rtGetIntersectionArea(RTree.Item other) {
		EmuRect rect = new EmuRect();
		other.rtGetRect(rect);
		EmuRect own = toRect();
		if (!own.intersects(rect))
			return 0;
		own.intersect(rect);
		return own.getArea();
	}

	public long rtGetArea() {
		return toRect().getArea();
	}

	public long rtGetUnionArea(EmuRect rect) {
		EmuRect own = toRect();
		own.union(rect);
		return own.getArea();
	}

	public void rtUnion(EmuRect rect) {
		rect.union(toRect());
	}

	public boolean rtIntersects(EmuRect rect) {
		return toRect().intersects(rect);
	}

	public boolean rtIsContainedBy(EmuRect rect) {
		return rect.contains(toRect());
	}

	public boolean rtContains(Formula point) {
		return toRect().contains(point);
	}
}
