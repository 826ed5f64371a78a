/*
 * Presents a series' data labels as one selection: format, deletion and the selected item go to
 * the data label of the attached SeriesInfo's series, while API tags and paintability come from
 * the SeriesInfo itself. setSeries must be called before any Selectable method, since each one
 * reads series.
 */
package chart;

import com.mirafen.CellException;
import com.mirafen.paint.RectRegion;
import com.mirafen.util.Array;

class SeriesSelection
	implements Selectable
{
	SeriesInfo series;
	/**
	 * DataPointLabelInfo entries whose regions together form the highlight of this selection.
	 */
	private Array items			 = new Array(DataPointLabelInfo.class);


	// -------------------------------------------------
	//	int getItemCount()

	int getItemCount()
	{
		return items.getSize();
	}


	// -------------------------------------------------
	//	Array getItems()

	Array getItems()
	{
		return items;
	}


	// -------------------------------------------------
	//	DataPointLabelInfo getItem(int)

	DataPointLabelInfo getItem(int index)
	{
		return (DataPointLabelInfo) items.getObject(index);
	}

	// -------------------------------------------------
	//	void setSeries(SeriesInfo)

	void setSeries(SeriesInfo series)
	{
		this.series = series;
	}


	// -------------------------------------------------
	//	private DataLabel getDataLabel()

	private DataLabel getDataLabel()
	{
		return series.m_series.getDataLabel();
	}
	
	// Selectable
	
	public DragTarget createSelectionDraggable(DragContext dc)
	{
		return null;
	}
	
	public void delete()
	{
		getDataLabel().delete();
	}
	
	public void getAPISelectionParams(int[] aiTags)
	{
		series.getAPISelectionParams(aiTags);
	}
	
	public void getSelectionRgn(RectRegion rgn)
	{
		int iNum = getItemCount();
		// Walks items from last to first; with no items nothing is added to the region.
		while (iNum-- > 0)
			ChartSelection.addItemRegion(rgn, getItem(iNum));
	}
	
	public Format getSelectedFormat()
	{
		return getDataLabel().getFormat();
	}
	
	public Object getSelectedItem()
	{
		return getDataLabel();
	}
	
	public String getSelectedTip()
	{
		return null;
	}
	
	public short getSelectedType()
	{
		return 10;
	}
	
	public boolean isSelectionDraggable()
	{
		return false;
	}

	public boolean isSelectionPaintable()
	{
		// Paintable only when the series reports at least one paintable element.
		return series.getPaintableCount() > 0;
	}
	
	/**
	 * Applies the format to the data label, not to the series' backdrop or marker.
	 */
	public void setSelectedFormat(Format format)		throws CellException
	{
		getDataLabel().setFormat(format);
	}
}
