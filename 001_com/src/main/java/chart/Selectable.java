package chart;

import com.mirafen.CellException;
import com.mirafen.paint.RectRegion;

/**
 * A chart item that can be selected: it tells what it is (its selection type and the indexes
 * that name it), gives its format, its handles for painting the selection and, when it can be
 * dragged, the object that drags it.
 */
public interface Selectable
{
	/** The selection type of the item (see ChartSelection). */
	short getSelectedType();

	/**
	 * Writes the indexes that name the item for its type into params[0] and params[1].
	 */
	void getAPISelectionParams(int[] params);

	Object getSelectedItem();

	String getSelectedTip();

	Format getSelectedFormat() throws CellException;

	void setSelectedFormat(Format format) throws CellException;

	/** Adds the handles of the selected item to the region. */
	void getSelectionRgn(RectRegion rgn);

	boolean isSelectionPaintable();

	boolean isSelectionDraggable();

	DragTarget createSelectionDraggable(DragContext context);

	/** Deletes the item from the chart. */
	void delete();
}
