package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.EViewUtilities;
import com.lorvoria.editlive.java2.editor.views.HiddenView;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;

/**
 * A table row view that lays its cells out on the owning table's column grid, so cells line up
 * across rows and multi-row cells stretch over later rows.
 */
public class ERowView extends BlockView {
    /**
     * Columns marked as occupied in this row; the clip in setClipToCellBoundsInRow only scans up
     * to this set's length.
     */
    private BitSet filledCols = new BitSet();

    /**
     * Position of this row in the table's logical row grid; it is the first row used when
     * measuring multi-row cells.
     */
    private int rowIndex = 0;
    private int viewIndex = 0;
    private BackgroundPainter _background;
	private boolean _hasMultiRowCells = false;


    /**
     * Constructs a ERowView for the given element.
     *
     * @param el the element that this view is responsible for
     */
    public ERowView(ThreadPool pool, Element el, int axis) {
        super(el, axis);

        _background = new BackgroundPainter(this, pool);

    }




    /**
     * Pushes border updates to every cell in the row, including cells nested inside non-cell
     * children.
     */
    public void updateBorders() {
        updateBorders(this);

        // because this method can be used for performance optimisations, which do not change
        // the size of the table, the return value from preferenceChanged isn't checked
        // and the child views are assumed to generate a repaint.
        super.preferenceChanged(null, true, true);
    }

    /**
     * Walks down through non-cell views, so cells wrapped in other elements still get their
     * borders updated.
     */
    private void updateBorders(final View view) {
        for (int i = 0; i < view.getViewCount(); i++) {
            if (view.getView(i) instanceof ECellView) {
                final ECellView ecv = (ECellView) view.getView(i);
                ecv.updateBorders();
            } else {
                updateBorders(view.getView(i));
            }
        }
    }

    public void setRowIndex(int idx) {
        rowIndex = idx;
    }

    public void setViewIndex(int idx) {
        viewIndex = idx;
    }

    public int getViewIndex() {
        return viewIndex;
    }


    public boolean isColFilled(int index) {
        return filledCols.get(index);
    }


    public void fillCol(int index) {
        filledCols.set(index);
    }


    public void clearFilledColumns() {
        filledCols = new BitSet();
    }


    /**
     * Replaces child views and invalidates the grid of the parent table.
     *
     * @param offset     the offset of the view to start replacing at
     * @param length     the number of child views to remove
     * @param views      the child views to add, replacing the removed views
     */
    public void replace(int offset, int length, View[] views) {
        // Any change to the cells can shift column indexes, so the table's grid has to be rebuilt.
        super.replace(offset, length, views);
        View parent = getParent();
        // Only a direct table parent is told; a row nested under some other view leaves the grid
        // alone.
        if (parent instanceof ETableView) {
            getTableViewParent().invalidateGrid();
        }
    }


    /**
     * Perform layout for the major axis of the box (i.e. the
     * axis that it represents).  Cells are placed at the offsets and
     * spans of the table's columns; custom tags get the summed span
     * of the cells they contain.
     *
     * @param targetSpan the total span given to the view, which
     *  whould be used to layout the children.
     * @param axis the axis being layed out.
     * @param offsets the offsets from the origin of the view for
     *  each of the child views.  This is a return value and is
     *  filled in by the implementation of this method.
     * @param spans the span of each child view.  This is a return
     *  value and is filled in by the implementation of this method.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int ncells = getViewCount();
        int[] columnSpans = getTableViewParent().getColumnSpans();
        int[] columnOffsets = getTableViewParent().getColumnOffsets();
        for (int cell = 0; cell < ncells; cell++) {
            View child = getView(cell);
            if (child instanceof ECellView) {
                ECellView cv = (ECellView) child;
                int col = cv.getColIndex();
                // A child that is neither a cell nor an ETag element keeps whatever offset and
                // span the arrays already hold.
                offsets[cell] = columnOffsets[col];
                spans[cell] = getSpanForCell(columnSpans, columnOffsets, cv);
            } else if (child.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ETag) {
            	// An ETag wrapper gets the total width of the cells inside it, and its offset is
            	// left unchanged.
            	spans[cell] = calculateSpanForCustomTag(child, columnSpans, columnOffsets);
            }
        }
    }

	/**
	 * A cell spanning columns runs from its own column's offset to the far edge of its last
	 * column, so the gaps between columns are included. For example, offsets {0, 50, 110} and
	 * spans {45, 55, 40} give a colspan-2 cell at column 0 a width of 50 + 55 - 0 = 105. If the
	 * span runs past the last column, the width falls back to the single column width.
	 */
	private int getSpanForCell(int[] columnSpans, int[] columnOffsets, ECellView cv) {
		int col = cv.getColIndex();
		int span = columnSpans[col];
		int colSpan = ETableView.getColumnsOccupied(cv);
		if (colSpan > 1) {
		    int n = columnSpans.length;
		    int lastOccupiedColumn = col + colSpan - 1;
		    if (lastOccupiedColumn < n) {
		        span = columnOffsets[lastOccupiedColumn] + columnSpans[lastOccupiedColumn] - columnOffsets[col];
		    }
		}
		return span;
	}
	
	/**
	 * Adds up the spans of the cells under a custom tag. Nested content is only walked when the
	 * outer child's tag is an ETag, because the test looks at child and not subChild.
	 */
	private int calculateSpanForCustomTag(View child, int[] columnSpans, int[] columnOffsets) {
		int currSpan = 0;
		for (int i = 0; i < child.getViewCount(); i++) {
			View subChild = child.getView(i);
			if (subChild instanceof ECellView) {
		         ECellView cv = (ECellView) subChild;
		         currSpan += getSpanForCell(columnSpans, columnOffsets, cv);
			} else if (child.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ETag) {
		         currSpan += calculateSpanForCustomTag(subChild, columnSpans, columnOffsets);
			}
		}
		return currSpan;
	}

    /**
     * Walks up the view tree to the closest ETableView and returns null when there is none.
     * Callers that dereference the result assume the row sits inside a table.
     */
    private ETableView getTableViewParent() {
        View parent = getParent();
        while (parent != null && (parent instanceof ETableView) == false) {
            parent = parent.getParent();
        }
        return (ETableView) parent;
    }


    /**
     * Perform layout for the minor axis of the box (i.e. the
     * axis orthoginal to the axis that it represents).  The results
     * of the layout should be placed in the given arrays which represent
     * the allocations to the children along the minor axis.  The
     * default implementation is to give each child as much as it
     * wants (i.e. it's maximum size).  If the result is larger than
     * the allocated space, the views will be adjusted to fit within
     * the maximum span.
     * The children can be tiled with (or aligned with a baseline
     * depending upon the axis) a preference as specified by their alignment
     * value.
     *
     * @param targetSpan the total span given to the view, which
     *  whould be used to layout the children.
     * @param axis the axis being layed out.
     * @param offsets the offsets from the origin of the view for
     *  each of the child views.  This is a return value and is
     *  filled in by the implementation of this method.
     * @param spans the span of each child view.  This is a return
     *  value and is filled in by the implementation of this method.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        // Starts from the default minor-axis layout, then replaces the height of any multi-row
        // cell.
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        int ncells = getViewCount();
        ETableView parent = getTableViewParent();

        for (int cell = 0; cell < ncells; cell++) {

            View cv = getView(cell);

            // this code from table view to provide multi-row cell support
            int rowSpan = ETableView.getRowsOccupied(cv);
            if (rowSpan > 1) {

                int row0 = rowIndex;
                // The Math.min keeps the end row inside the table. For example, rowIndex 3,
                // rowspan 4 and 5 rows gives row1 = min(6, 4) = 4.
                int row1 = Math.min(rowIndex + rowSpan - 1, parent.getRowCount() - 1);
                spans[cell] = parent.getMultiRowSpan(row0, row1);
            }
        }
    }


    /**
     * On the X axis, when the parent is the table, the minimum span
     * is the table's total minimum column requirement.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @return   the minimum span of the view along the axis
     */
    public float getMinimumSpan(int axis) {
        float value;
        // The table's minimum is used only when the table is the direct parent; otherwise the
        // BlockView minimum applies.
        if (axis == X_AXIS && getParent() instanceof ETableView) {
            ETableView parent = getTableViewParent();
            value = parent.getTotalColumnRequirements().minimum;
        } else {
            value = super.getMinimumSpan(axis);
        }
        return value;
    }


    /**
     * Rows are unbounded along the X axis.
     */
    public float getMaximumSpan(int axis) {
        float value;
        if (axis == X_AXIS) {
            value = Integer.MAX_VALUE;
        } else {
            value = super.getMaximumSpan(axis);
        }
        return value;
    }


    /**
     * On the X axis this returns the table's total preferred column width.
     * @param axis the axis to get the preferred span for
     */
    public float getPreferredSpan(int axis) {
        float value;
        if (axis == X_AXIS) {
            // Unlike getMinimumSpan, this needs an ETableView ancestor somewhere above, or it
            // throws a NullPointerException.
            ETableView parent = getTableViewParent();
            value = parent.getTotalColumnRequirements().preferred;
        } else {
            value = super.getPreferredSpan(axis);
        }
        return value;
    }

    /**
     * Calculates the requirements along the minor axis.  Cells spanning
     * more than one row only contribute to the maximum.
     *
     * @param axis may be either View.X_AXIS or View.Y_AXIS
     * @param r the requirements to fill in, or null to create new ones
     * @return the size requirements
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {

        // Accumulates in long so that cells reporting Integer.MAX_VALUE as their maximum span do
        // not overflow.
        long min = 0, pref = 0, max = 0;
        int n = getViewCount();

        for (int i = 0; i < n; i++) {
            View v = getView(i);
            // A multi-row cell's height is spread over several rows, so it must not raise this
            // row's minimum or preferred height.
            if (ETableView.getRowsOccupied(v) > 1) {
                max = Math.max((int) v.getMaximumSpan(axis), max);
            } else {
                min = Math.max((int) v.getMinimumSpan(axis), min);
                pref = Math.max((int) v.getPreferredSpan(axis), pref);
                max = Math.max((int) v.getMaximumSpan(axis), max);

            }
        }

        if (r == null) {
            r = new SizeRequirements();
            // Alignment is set only when new requirements are created; a caller-supplied r keeps
            // its own alignment.
            r.alignment = 0.5f;
        }

        r.preferred = (int) pref;
        r.minimum = (int) min;
        r.maximum = (int) max;

        return r;
    }

    /**
     * Notification that some portion of this View's information
     * has changed.  If this row has multi-row cells and its height
     * changed, the previous row is told to recalculate its height too,
     * because a change in height for the multirow can affect both.
     */
    public void preferenceChanged(View child, boolean width, boolean height) {
        super.preferenceChanged(child, width, height);
        // A multi-row cell changing height can change the height of the previous row as well.
        if (_hasMultiRowCells && height) {
            ETableView parent = getTableViewParent();
            for (int i = rowIndex-1; i >= 0; i--) {
                // Every pass of the loop reads rowIndex - 1, and the return on the first non-null
                // view ends it, so only the previous row is notified.
                View rv = parent.getView(rowIndex - 1);
                if (rv != null) {
                    if (rv instanceof ERowView) {
                        ((ERowView) rv).preferenceChanged(null, false, true);
                    }
                    return;
                }
            }
        }
    }





    /**
     * Rows are always resizable.
     */
    public int getResizeWeight(int axis) {
        // A weight above zero lets the box layout stretch or shrink rows.
        return 1;
    }


	@Override
	public void paint(final Graphics g, final Shape a) {
		// The clip is saved before the background is clipped to the cell area and restored before
		// the cells are painted.
		final Shape clip = g.getClip();
		setClipToCellBoundsInRow(g, a);
		_background.paint(g, a);
		// Reset back to the original clip before we delegate to super.
		g.setClip(clip);
		// delegate the real painting to BlockView.
		super.paint(g, a);
	}

	private void setClipToCellBoundsInRow(final Graphics g, final Shape a) {
		// Only rows with multi-row cells are clipped. This keeps the row background out of column
		// gaps filled by cells from rows above.
		if (_hasMultiRowCells) {
			final Area clipArea = new Area();
			final BitSet filledColumns = new BitSet();
			
			for (int i = 0; i < getViewCount(); i++) {
				final View view = getView(i);
				if (view instanceof ECellView) {
					ECellView cell = (ECellView) view;
					final int colIndex = cell.getColIndex();
					for (int j = colIndex; j < colIndex + ETableView.getColumnsOccupied(cell); j++) {
						filledColumns.set(j);
					}
				}
			}
			
			final Rectangle rowBounds = ViewUtils.convertToRectangle(a);
			int firstFilledCell = -1;
			
			// Scans runs of consecutive occupied columns, turning each run into one clip
			// rectangle. The scan is bounded by filledCols, not by the local filledColumns.
			for (int i = 0; i < filledCols.length(); i++) {
				if (filledColumns.get(i) && firstFilledCell == -1) {
					firstFilledCell = i;
				} else if (!filledColumns.get(i) && firstFilledCell > -1) {
					final int lastFilledCell = i - 1;
					addAllocationForViews(clipArea, rowBounds, firstFilledCell, lastFilledCell);
					firstFilledCell = -1;
				}
			}
			
			// Closes a run that reaches the end of the scanned range.
			if (firstFilledCell >= 0) {
				addAllocationForViews(clipArea, rowBounds, firstFilledCell, filledCols.length()-1);
			}
			
			final Shape currentClip = g.getClip();
			if (currentClip != null) {
				clipArea.intersect(new Area(currentClip));
			}
			g.setClip(clipArea);
		}
	}

	private void addAllocationForViews(final Area clipArea, 
			final Rectangle rowBounds, final int firstFilledCell, final int lastFilledCell) {
		final ETableView tableView = getTableViewParent();
		final int[] columnOffsets = tableView.getColumnOffsets();
		final int[] columnSpans = tableView.getColumnSpans();
		
		// Column offsets are relative to the row, so the row's x position is added. The rectangle
		// covers the full row height.
		final int startX = columnOffsets[firstFilledCell] + rowBounds.x;
		final int endX = (columnOffsets[lastFilledCell] + columnSpans[lastFilledCell]) + rowBounds.x;

		clipArea.add(new Area(new Rectangle(startX, rowBounds.y, endX - startX, rowBounds.height)));
	}

    /**
     * Finds the child view whose allocation contains the given point,
     * setting alloc to that child's allocation.
     */
    public View findViewAtPoint(int x, int y, Rectangle alloc) {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            // getChildAllocation returns the child's bounds as a new shape; childAllocation then
            // writes those bounds into the caller's alloc.
            if (getChildAllocation(i, alloc).contains(x, y)) {
                childAllocation(i, alloc);
                return getView(i);
            }
        }
        return null;
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet)
            throws BadLocationException {
        return EViewUtilities.getNextVisualPositionFrom(this, pos, b, a, direction, biasRet);
    }


    /**
     * Creates views for the cells of the row.  Cells nested inside other
     * elements are collected and appended after the direct children;
     * elements that contain no cells get a hidden view.
     */
    protected void loadChildren(ViewFactory f) {
        if (f == null) {
            return;
        }
        Element e = getElement();
        int n = e.getElementCount();
        if (n > 0) {
            View[] normalChildren = new View[n];
            List views = new LinkedList();
            // For each element, try to get view for it.
            int pos = 0;
            for (int i = 0; i < e.getElementCount(); i++) {
                Element child = e.getElement(i);
                if (views.size() == 0 && ElementUtils.isATableCell(child) == true) {
                    normalChildren[pos] = f.create(child);
                    pos++;
                } else {
                    boolean added = loadChildren(f, child, views);
                    if (added == false) {
                        // Elements with no cells under them still get a hidden view, so every
                        // element keeps a view.
                        normalChildren[pos] = new HiddenView(child);
                        pos++;
                    }
                }
            }
            // When some element contributed no entry to normalChildren, the array has unused null
            // slots, so a compact array is built.
            if (views.size() > 0 || pos < n) {
                // Append the nested cell views after the direct children.
                View[] added = new View[views.size() + pos];
                System.arraycopy(normalChildren, 0, added, 0, pos);
                Iterator i = views.iterator();
                while (i.hasNext()) {
                    added[pos] = (View) i.next();
                    pos++;
                }
                replace(0, 0, added);
            } else {
                replace(0, 0, normalChildren);
            }
        }
    }

    /**
     * This is a helper method to the modified version of loadChildren on
     * ERowView.
     */
    protected boolean loadChildren(ViewFactory f, Element e, List views) {
        // Returns true if any table cell was found at or under e. Every cell found is appended to
        // views in document order.
        boolean added = false;
        if (ElementUtils.isATableCell(e) == true) {
            views.add(f.create(e));
            return true;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            boolean add = loadChildren(f, child, views);
            added = added || add;
        }
        return added;
    }

    public void setHasMultiRowCells(boolean hasMultiRowCells) {
        _hasMultiRowCells = hasMultiRowCells;
    }

 	protected void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
		_background.update();
	}
	
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        // Assumes the host component is a JTextComponent whose caret is an ECaret; any other caret
        // throws a ClassCastException.
        final ECaret caret = (ECaret) ((JTextComponent) getContainer()).getCaret();
        // The helper's result is used when it is not null; otherwise BlockView does the mapping.
        Shape shape = ViewUtils.modelToViewHelper(caret, pos, a, b, getElement(), getEndOffset());
        if (shape != null) return shape;
        return super.modelToView(pos, a, b);
    }

}
