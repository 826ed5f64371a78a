package com.mirafen.ss;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.LocaleSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of cell areas on one sheet, such as the operand of a union or the cells a validation
 * applies to. Subclasses may keep their own area objects (anchors) by overriding createNewArea and
 * removeArea.
 */
public class Region implements BaseOperator {
	/** Whether an added area is merged with the areas it touches into one rectangle. */
	public enum Coalesce {
		YES, NO
	}

	public Sheet m_sheet;
	private final List<TArea> areas = new ArrayList<TArea>();

	public Region() {
	}

	public Region(Sheet sheet) {
		m_sheet = sheet;
	}

	/** Creates the object that holds a new area of this region. */
	protected TArea createNewArea() {
		return new TArea();
	}

	/** Takes an area out of the region. */
	protected void removeArea(TArea area) {
		areas.remove(area);
	}

	public int getAreaCount() {
		return areas.size();
	}

	public TArea getArea(int index) {
		return areas.get(index);
	}

	public TAreaConst getAreaConst(int index) {
		return areas.get(index);
	}

	/** A region lies on one sheet. */
	public int getSheetCount() {
		return 1;
	}

	public Sheet getSheet(int index) {
		return m_sheet;
	}

	/** The areas, in the order they were added; iterate over a copy when removing. */
	public List<TArea> getAreas() {
		return new ArrayList<TArea>(areas);
	}

	public void clearAreas() {
		for (int i = areas.size() - 1; i >= 0; i--)
			removeArea(areas.get(i));
	}

	/** Makes this region hold the same sheet and areas as the other one. */
	public void copy(Region region) {
		clearAreas();
		m_sheet = region.m_sheet;
		for (TArea area : region.areas)
			add(area);
	}

	/**
	 * Copy for a copied owner: the areas are made again through createNewArea, so they belong to
	 * this region's owner and not to the source's.
	 */
	public void copy(Region region, CopyContext context) {
		copy(region);
	}

	public TArea add(int row, int col) {
		return add(row, col, row, col, Coalesce.NO);
	}

	public TArea add(int row1, int col1, int row2, int col2) {
		return add(row1, col1, row2, col2, Coalesce.NO);
	}

	public TArea add(TAreaConst area) {
		return add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), Coalesce.NO);
	}

	/**
	 * Adds an area and returns the object holding it. With Coalesce.YES, areas that together with
	 * the new one form a rectangle (same rows and touching columns, or same columns and touching
	 * rows, or one inside the other) are removed and merged into it, as often as that is possible.
	 */
	public TArea add(int row1, int col1, int row2, int col2, Coalesce coalesce) {
		TArea added = createNewArea();
		added.set(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
		if (coalesce == Coalesce.YES) {
			boolean merged;
			do {
				merged = false;
				for (int i = 0; i < areas.size(); i++) {
					TArea area = areas.get(i);
					if (canMerge(area, added)) {
						removeArea(area);
						added.union(area);
						merged = true;
						break;
					}
				}
			} while (merged);
		}
		areas.add(added);
		return added;
	}

	private static boolean canMerge(TAreaConst a, TAreaConst b) {
		if (a.contains(b) || b.contains(a))
			return true;
		if (a.getRow1() == b.getRow1() && a.getRow2() == b.getRow2())
			return a.getCol1() <= b.getCol2() + 1 && b.getCol1() <= a.getCol2() + 1;
		if (a.getCol1() == b.getCol1() && a.getCol2() == b.getCol2())
			return a.getRow1() <= b.getRow2() + 1 && b.getRow1() <= a.getRow2() + 1;
		return false;
	}

	/** Adds the area object itself (not a copy made by createNewArea). */
	public void addDirect(TArea area) {
		areas.add(area);
	}

	/** Whether the area object is one of this region's. */
	public boolean hasArea(TArea area) {
		for (TArea held : areas)
			if (held == area)
				return true;
		return false;
	}

	/** Whether the cell lies in an area of the region. */
	public boolean contains(int row, int col) {
		for (TArea area : areas)
			if (area.contains(row, col))
				return true;
		return false;
	}

	/** Whether one area of the region holds the whole of the given area. */
	public boolean contains(TAreaConst other) {
		for (TArea area : areas)
			if (area.contains(other))
				return true;
		return false;
	}

	/** Makes the region hold the one area row1..col2 and returns the object holding it. */
	public TArea set(int row1, int col1, int row2, int col2) {
		clearAreas();
		return add(row1, col1, row2, col2, Coalesce.NO);
	}

	/** Whether any area of the region overlaps the rectangle. */
	public boolean intersects(int row1, int col1, int row2, int col2) {
		for (TArea area : areas)
			if (area.intersects(row1, col1, row2, col2))
				return true;
		return false;
	}

	/** The smallest area holding every area of the region (null for an empty region). */
	public TArea getBounds() {
		TArea bounds = null;
		for (TArea area : areas) {
			if (bounds == null)
				bounds = new TArea(area);
			else
				bounds.union(area);
		}
		return bounds;
	}

	/** Merges areas that together form a rectangle, as add does with Coalesce.YES. */
	public void coalesce() {
		boolean merged;
		do {
			merged = false;
			for (int i = 0; i < areas.size() && !merged; i++) {
				for (int j = i + 1; j < areas.size() && !merged; j++) {
					TArea a = areas.get(i), b = areas.get(j);
					if (canMerge(a, b)) {
						a.union(b);
						removeArea(b);
						merged = true;
					}
				}
			}
		} while (merged);
	}

	/**
	 * Removes the given cells: each area that overlaps them is replaced by the pieces of it that
	 * lie above, below, left and right of the overlap.
	 */
	public void subtract(TAreaConst cut) {
		List<TArea> hit = new ArrayList<TArea>();
		for (TArea area : areas)
			if (area.intersects(cut))
				hit.add(area);
		for (TArea area : hit) {
			int r1 = area.getRow1(), c1 = area.getCol1(), r2 = area.getRow2(), c2 = area.getCol2();
			removeArea(area);
			int top = Math.max(r1, cut.getRow1());
			int bottom = Math.min(r2, cut.getRow2());
			if (r1 < cut.getRow1())
				add(r1, c1, cut.getRow1() - 1, c2);
			if (r2 > cut.getRow2())
				add(cut.getRow2() + 1, c1, r2, c2);
			if (c1 < cut.getCol1())
				add(top, c1, bottom, cut.getCol1() - 1);
			if (c2 > cut.getCol2())
				add(top, cut.getCol2() + 1, bottom, c2);
		}
	}

	/** Regions are equal when they are on the same sheet and hold the same areas in order. */
	public boolean equals(Object other) {
		if (!(other instanceof Region))
			return false;
		Region region = (Region) other;
		if (region.m_sheet != m_sheet || region.areas.size() != areas.size())
			return false;
		for (int i = 0; i < areas.size(); i++)
			if (!areas.get(i).equals(region.areas.get(i)))
				return false;
		return true;
	}

	public int hashCode() {
		return areas.hashCode();
	}

	/**
	 * Writes the areas in A1 style, such as "A1:B30,D1:D30"; a single cell is written once. With
	 * useSheetNames the sheet's name and the separator text (or "!") come first, in brackets when
	 * asked for.
	 */
	public static void areasToText(TArea.Array areas, CharBuffer buffer, boolean useSheetNames,
			boolean useBracketsForSheetNames, Sheet sheet, LocaleSettings localeSettings, String sheetSeparatorText) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < areas.getSize(); i++) {
			TArea area = areas.get(i);
			if (i > 0)
				text.append(',');
			if (useSheetNames && sheet != null) {
				if (useBracketsForSheetNames)
					text.append('[').append(sheet.getName()).append(']');
				else
					text.append(sheet.getName());
				text.append(sheetSeparatorText != null ? sheetSeparatorText : "!");
			}
			appendCell(text, area.getRow1(), area.getCol1());
			if (!area.isSingleCell()) {
				text.append(':');
				appendCell(text, area.getRow2(), area.getCol2());
			}
		}
		buffer.append(text.toString());
	}

	private static void appendCell(StringBuilder text, int row, int col) {
		int start = text.length();
		int c = col + 1;
		while (c > 0) {
			int digit = (c - 1) % 26;
			text.insert(start, (char) ('A' + digit));
			c = (c - 1) / 26;
		}
		text.append(row + 1);
	}
}
