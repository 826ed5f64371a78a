package chart;

import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.StyleData;

/**
 * Represents a related pair of X and Y axes.  A primary axis group is defined
 * by the plot's X and Y axes.  A secondary axis group consists of another Y axis
 * which is related to the X axis of the primary axis group.
 */
public class AxisGroup extends HintedBase 
{
	/**
	 * Plot this group belongs to.
	 */
	private Plot plot;
	
	/**
	 * Index of this axis group (0 is the primary group).
	 */
	private int index;
	
	/**
	 * Plot groups of this axis group.
	 */
	private Array plotGroups;
	
    /**
     * X axis
     */
    private Axis xAxis;
    
    /**
     * Y axis
     */
    private YAxis yAxis;
    
    /**
     * Z axis
     */
    private ZAxis zAxis;
    
	/**
	 * Location and size.
	 */
	private SizedRect location;
	
	/**
	 * Constructor.
	 * @param plot The plot this axis group belongs to
	 * @param index Index of this axis group (0/1)
	 */
	AxisGroup(Plot plot, int index)
	{
		this.plot = plot;
		this.index = index;
		location = new LayoutBounds();
		plotGroups = new Array(PlotGroup.class);

		// The Y axis is always created; only the primary group owns X and Z axes, while a
		// secondary group borrows them from the plot's axis group 0 through the getters.
		yAxis = new YAxis(this);

		// primary axis?
		if(isPrimary())
		{
			xAxis = new Axis(this);
			zAxis = new ZAxis(this);
		}
	}

	/**
	 * Copy Constructor
	 * @param src
	 * @param si
	 */
	protected AxisGroup(AxisGroup src, CopyContext si)
	{
		super(src, si);
	}

	/**
	 * Returns a new copy of this Axis Group.
	 * @param si
	 */
	@Override
	public CloneableNode sharedNewInstance(CopyContext si)
	{
		return new AxisGroup(this, si);
	}

	/**
	 * Copies data from the source Axis Group.  Handles pointers to other objects
	 * in the document by substituting them with "destination versions" of the other
	 * object.
	 * @param src	Axis Group to copy values from
	 * @param si	keeps track of which objects have been copied
	 */
	@Override
	protected void sharedCopy(BufferKey src, CopyContext si)
	{
		AxisGroup srg = (AxisGroup)src;
		// Plot groups and axes are cloned through the copy context so shared references map to one
		// destination copy; the owning plot is looked up last, after the superclass copy.
		plotGroups = (Array)ChartValidator.clone(srg.plotGroups, si);
		
		yAxis = (YAxis)ChartValidator.clone(srg.yAxis, si);
		xAxis = (Axis)ChartValidator.clone(srg.xAxis, si);
		zAxis = (ZAxis)ChartValidator.clone(srg.zAxis, si);
		
		location = (SizedRect)ChartValidator.clone(srg.location, si);
		
		index = srg.index;
		super.sharedCopy(src,si);
		// The plot is not cloned here but resolved to its destination version, so the copied group
		// points at the copied plot rather than the source plot.
		plot = (Plot)ChartValidator.getDstCopy(srg.plot, si);
	}
	
	/**
	 * Add the series to its plot group
	 * @param ds the series to add
	 * @param seriesType
	 */
	public void addSeriesToPlotGroup(Series ds, short seriesType)
	{
		makePlotGroup(seriesType).addSeries(ds);
	}
	
	/**
	 * Returns true if one of our plot groups show a percent value stack
	 * @return true if one of our plot groups show a percent value stack
	 */	 	
	public boolean doPercent()
	{
		for(int i = 0, s = getPlotGroupCount(); i < s; i++)
			if(getPlotGroupImpl(i).doPercent())
				return true;
		return false;
	}
	
	/**
	 * Returns true if one of our plot groups show a stacked value stack
	 * @return true if one of our plot groups show a stacked value stack
	 */	 	
	public boolean doStack()
	{
		for(int i = 0, s = getPlotGroupCount(); i < s; i++)
			if(getPlotGroupImpl(i).doStack())
				return true;
		return false;
	}
	
	/**
	 * Returns true if our plot group array is empty
	 * @return true if our plot group array is empty
	 */	 	
	public boolean isPlotGroupsEmpty()
	{
		return plotGroups.isEmpty();
	}
	
	/**
	 * Returns our axis index
	 * @return our axis index
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * Returns our location
	 * @return our location
	 */
	public SizedRect getLocation()
	{
		return location;
	}
	
	/**
	 * Returns the number of plot groups this axis set has
	 * @return the number of plot groups this axis set has
	 */
	public int getPlotGroupCount()
	{
		return plotGroups.getSize();
	}
	
	/**
	 * Returns the specified plot group
	 * @param index index of plot group to return
	 * @return the specified plot group
	 */
	public PlotGroup getPlotGroupImpl(int index)
	{
		return (PlotGroup)plotGroups.getObject(index);
	}
	
	/**
	 * Returns the primary plot group
	 * @return the primary plot group
	 */
	public PlotGroup getPrimaryPlotGroup()
	{
		// Assumes at least one plot group exists; an empty array gives no group at index 0.
		return getPlotGroupImpl(0);
	}
	
	/**
	 * Returns our X axis
	 * @return our X axis
	 */
	public Axis getXAxisImpl()
	{
		// A secondary group has a null xAxis field, so callers must go through this getter rather
		// than the field.
		return isPrimary() ? xAxis : plot.getXAxisImpl(0);
	}
	
	/**
	 * Returns our Y axis
	 * @return our Y axis
	 */
	public YAxis getYAxisImpl()
	{
		return yAxis;
	}
	
	/**
	 * Returns our Z axis
	 * @return our Z axis
	 */
	public ZAxis getZAxisImpl()
	{
		// As with the X axis, a secondary group's zAxis field is null and the plot's group 0
		// supplies the Z axis.
		return isPrimary() ? zAxis : plot.getZAxisImpl(0);
	}
	
	/**
	 * Makes a PlotGroup for our gallery type 
	 * @param galleryType the gallery type to represent in the plot group
	 * @return our PlotGroup
	 */
	public PlotGroup makePlotGroup(short galleryType)
	{
		// Type 5 is folded into type 0, so both requests share one plot group.
		if(galleryType == 5)
			galleryType = 0;
		PlotGroup ret = null;
		for(int i = 0, s = getPlotGroupCount(); i < s; i++)
		{
			PlotGroup comp = getPlotGroupImpl(i);
			if(comp.getType() == galleryType)
			{
				ret = comp;
				break;
			}
		}

		// At most one plot group exists per type; a new one is appended and the array re-sorted,
		// so indexes from getPlotGroupImpl may shift after this call.
		if(ret == null)
		{
			ret = new PlotGroup(this);
			ret.initialize();
			ret.setType(galleryType);
			plotGroups.add(ret);
			plotGroups.sort();
		}
		return ret;
	}
	
	/**
	 * Applies the format to our axes
	 * @param format our format
	 */
	void applyFormat(AxisSet format)
	{
		// Only the primary group formats the X axis, since a secondary group holds none of its
		// own.
		if(isPrimary())
			xAxis.applyFormat(format);
		yAxis.applyFormat(format);
	}
	
	/**
	 * Applies the format to our axes
	 * @param style the style to apply
	 */
	void applyAxisStyle(StyleData style)
	{
		yAxis.applyAxisStyle(style);
		if(isPrimary())
		{
			xAxis.applyAxisStyle(style);
			zAxis.applyAxisStyle(style);
		}
	}
	
	/**
	 * Resets our axes
	 */
	void resetAxes()
	{
		yAxis.resetAxes();
		if(isPrimary())
		{
			xAxis.resetAxes();
			zAxis.resetAxes();
		}
	}
	
	/**
	 * Refresh our plot groups
	 */
	void updateAllPlotGroups()
	{
		// Walks from the last index down to 0.
		for(int i = getPlotGroupCount(); i-- > 0;)
		{
			PlotGroup plotGroup = getPlotGroupImpl(i);
			plotGroup.resetAxes();
		}
	}
	
	/**
	 * Refresh our plot groups
	 */
	void refreshPlotGroups()
	{
		for(int i = getPlotGroupCount(); i-- > 0;)
		{
			PlotGroup plotGroup = getPlotGroupImpl(i);
			plotGroup.refreshAxes();
		}
	}
	
	/**
	 * Refresh our axes 
	 */
	void refreshAxes()
	{
		yAxis.refreshAxes();
		if(isPrimary())
		{		
			xAxis.refreshAxes();
			zAxis.refreshAxes();
		}
	}
	
	/**
	 * Returns our chart instance
	 * @return our chart instance
	 */
	final Chart getChartInstance()
	{
		return plot.chart;
	}
	
	/**
	 * Returns our plot instance
	 * @return our plot instance
	 */
	final Plot getChart()
	{
		return plot;
	}
	
	/**
	 * Returns the scale of our X axis
	 * @return the scale of our X axis
	 */
	final AxisModel getXScale()
	{
		return getXAxisImpl().m_scale;
	}
	
	/**
	 * Returns the scale the group's points are placed along: that of the X axis
	 */
	public final AxisModel getModel()
	{
		return getXScale();
	}

	/**
	 * Returns the scale of our Y axis
	 * @return the scale of our Y axis
	 */
	final AxisModel getYScale()
	{
		return getYAxisImpl().m_scale;
	}
	
	/**
	 * Returns the scale of our Z axis
	 * @return the scale of our Z axis
	 */
	final AxisModel getZScale()
	{
		return getZAxisImpl().m_scale;
	}
	
	/**
	 * Returns the min or max of the axes
	 * @param minimum true for minimum
	 * @param ordinal true if using ordinal values
	 * @return the limit
	 */
	double getAxesLimit(boolean minimum, boolean ordinal)
	{
		// Combines the limits of every axis group in the plot, not only this one, so a secondary Y
		// axis shares the range of the primary.
		int s = plot.getAxesCount();
		// Starts from the neutral value for the chosen direction, so with no groups the loop
		// leaves it unchanged for getCheckedLimit to handle.
		double limit = ChartValidator.initLimit(minimum);
		for(int i = 0; i < s; i++)
		{
			double result = plot.getAxesImpl(i).getPlotGroupLimit(minimum, ordinal);
			limit = minimum ? Math.min(result, limit)
				: Math.max(result, limit);
		}
		return ChartValidator.getCheckedLimit(limit);
	}

	/**
	 * Returns the unchecked limit; the caller checks it once after combining all axis groups.
	 */
	private double getPlotGroupLimit(boolean minimum, boolean valueScale)
	{
		double limit = ChartValidator.initLimit(minimum);
		for(int i = 0, s = getPlotGroupCount(); i < s; i++)
		{
			double result = getPlotGroupImpl(i).getPlotLimit(minimum, valueScale);
			limit = minimum ? Math.min(result, limit)
				: Math.max(result, limit);
		}
		return limit;
	}
	
	/**
	 * Returns the min or max of the groups
	 * @param minimum true for minimum
	 * @param valueScale true if using value scale
	 * @return the limit
	 */
	double getGroupLimit(boolean minimum, boolean valueScale)
	{
		double limit = ChartValidator.initLimit(minimum);
		for(int i = 0, s = getPlotGroupCount(); i < s; i++)
		{
			double result = getPlotGroupImpl(i).getGroupLimit(minimum, valueScale);
			limit = minimum ? Math.min(result, limit)
				: Math.max(result, limit);
		}
		return ChartValidator.getCheckedLimit(limit);
	}
	
	/**
	 * Returns the min or max of the groups
	 * @param minimum true for minimum
	 * @return the limit
	 */
	double getDataLimit(boolean minimum)
	{
		double limit = ChartValidator.initLimit(minimum);
		for(int i = 0, s = getPlotGroupCount(); i < s; i++)
		{
			double result = getPlotGroupImpl(i).getDataLimit(minimum);
			limit = minimum ? Math.min(result, limit)
				: Math.max(result, limit);
		}
		return ChartValidator.getCheckedLimit(limit);
	}

	/**
	 * Sets the redraw flag 
	 * @param redraw
	 */
	void setPlotGroupsFlag(boolean redraw)
	{
		for(int i = 0, s = getPlotGroupCount(); i < s; i++)
		{
			PlotGroup plotGroup = getPlotGroupImpl(i);
			plotGroup.setRedraw(redraw);
		}
	}
	
	/**
	 * Clears our axes and groups
	 */
	void clearAxesAndGroups()
	{
		yAxis.clear();
		if(isPrimary())
		{
			xAxis.clear();
			zAxis.clear();
		}

		plotGroups.clear();
	}
	
	/**
	 * Returns true if our title is visible
	 * @return true if our title is visible
	 */
	boolean isTitleVisible()
	{
		// Visible only if every owned axis title is visible; a secondary group checks just its Y
		// axis title.
		boolean ret = yAxis.m_title.m_location.isVisible();
		if(ret && isPrimary())
		{
			ret = xAxis.m_title.m_location.isVisible();
			if(ret)
			{
				ret = zAxis.m_title.m_location.isVisible();
			}
		}
		return ret;
	}
	
	/**
	 * Returns true if we are the primary axis group
	 * @return true if we are the primary axis group
	 */
	public boolean isPrimary()
	{
		return index == 0;
	}
	
	/**
	 * Returns true if x axis is value scale
	 * @return true if x axis is value scale
	 */
	boolean isXValueScale()
	{
		return getXAxisImpl().isValueScale();
	}
	
	/**
	 * Remove groups with no series
	 */
	void removeEmptyGroups()
	{
		// Deletes from the end so removing an entry does not shift the indexes still to be
		// visited; shrink then trims the storage.
		for(int i = getPlotGroupCount(); i-- > 0;)
		{
			PlotGroup plotGroup = getPlotGroupImpl(i);
			if(plotGroup.isSeriesEmpty())
				plotGroups.delete(i, 1);
		}
		plotGroups.shrink();
	}

	/**
	 * Removes the series from our plot group.
	 * @param ds
	 */
	void removeSeriesFromGroups(Series ds)
	{
		// The count is reread each pass, and the loop stops at the first group that reports it
		// removed the series.
		for(int i = 0; i < getPlotGroupCount(); i++)
		{
			PlotGroup plotGroup = getPlotGroupImpl(i);
			if(plotGroup.removeSeries(ds))
				break;
		}
	}
	
    /**
     * Sets the title visibility.
     * @param showit
     */
	void setTitleVisible(boolean showit)
	{
		yAxis.m_title.m_location.setVisible(showit);
		if(isPrimary())
		{
			xAxis.m_title.m_location.setVisible(showit);
			zAxis.m_title.m_location.setVisible(showit);
		}
	}

    /**
     * Reset axis labels.
     */
	void resetLabels()
	{
		yAxis.resetLabels();
		if(isPrimary())
		{
			xAxis.resetLabels();
			zAxis.resetLabels();
		}
	}
	
	/**
	 * Disposes of our axes
	 */
	void disposeAxes()
	{
		// Scales are updated before the titles are disposed.
		updateScales();
		yAxis.m_title.dispose();
		if(isPrimary())
		{
			xAxis.m_title.dispose();
			zAxis.m_title.dispose();
		}
	}
	
	/**
	 * Updates the data of our axis scales
	 */
	private void updateScales()
	{
		updateXScaleData();
		updateZScaleData();
		updateAxisScales();
	}
	
	/**
	 * Updates the X axis' data if we are primary and the X axis is not
	 * a value scale.
	 */
	private void updateXScaleData()
	{
		// Category X scales are updated here, value X scales in updateAxisScales, so each X scale
		// is updated once per updateScales call.
		if(isPrimary() && !isXValueScale())
			getXScale().updateData();
	}

	/**
	 * Updates the z scale data
	 */
	private void updateZScaleData()
	{
		// only need to do this once if using 3D
		if(getChartInstance().usesAxes() && plot.do3Dimensional() && isPrimary())
			getZScale().updateData();
	}

	/**
	 * Updates the X/Y axis' data
	 */
	void updateAxisScales()
	{
		if(getChartInstance().usesAxes())
		{
			getYScale().updateData();
			if(isPrimary() && isXValueScale())
				getXScale().updateData();
		}
	}
	
	/**
	 * Sets the chart layout
	 * @param horizontal true for horizontal
	 */
	void applyLayout(boolean horizontal)
	{
		if(isPrimary())
		{
			xAxis.setHorizontal(horizontal);
			zAxis.setHorizontal(horizontal);
		}
		
		yAxis.setHorizontal(horizontal);
		// Plot groups are reset and then refreshed after the axes change orientation.
		updateAllPlotGroups();
		refreshPlotGroups();
	}

	/**
	 * Sets the series type for our groups
	 * @param galleryType our gallery type
	 * @param seriesType our series type
	 * @param stockClose passed on to the axes
	 * @param removeEmpty removes empty groups if true
	 */
	void applySeriesType(
		short galleryType, short seriesType, boolean stockClose, boolean removeEmpty)
	{
		// init primary axes
		if(isPrimary())
		{
			xAxis.applySeriesType(galleryType, seriesType, stockClose);
			zAxis.applySeriesType(galleryType, seriesType, stockClose);
		}
		yAxis.applySeriesType(galleryType, seriesType, stockClose);

		// update the plot groups
		updateAllPlotGroups();
		refreshPlotGroups();
		for(int i = 0, s = plot.getSeriesCount(); i < s; i++)
		{
			Series ds = plot.getSeriesImpl(i);
			// Only plotted series assigned to this axis group are moved between plot groups.
			if(ds.isPlotted() && ds.getAxesIndex() == index)
			{
				short newType = seriesType;
			    // Type 5 keeps each series' own type when it is a valid combination type,
			    // otherwise falls back to 0.
			    if(newType == 5)
			    {
			    	newType = ds.getType();
			    	if(!ChartValidator.checkValidCombinationType(newType))
			    		newType = 0;
			    }
			    
				// A series is moved only when its type differs, and is removed from its old group
				// before being added to the group for the new type.
				if(ds.getType() != newType)
				{
					removeSeriesFromGroups(ds);
					addSeriesToPlotGroup(ds, newType);
				}
			}
		}

		if(removeEmpty)
			removeEmptyGroups();
	}
	
	/**
	 * Returns true it has any new stock options
	 * @return true it has any new stock options
	 */	
	boolean hasStockOptions()
	{
		for(int i = 0, s = getPlotGroupCount(); i < s; i++)
		{
			if(getPlotGroupImpl(i).doStockOptions())
				return true;
		}
		return false;
	}
	
    /**
     * Gets whether the group uses the Z axis
     * @return true if the group uses the Z axis
     */
    public boolean usesZAxis()
    {
        return getChart().do3Dimensional();
    }

	/**
	 * Add a plot group; a group made here by makePlotGroup is listed already, and is not listed
	 * twice.
	 * @param pg
	 */
	public void addPlotGroup(PlotGroup pg)
	{
		if (!plotGroups.contains(pg))
			plotGroups.add(pg);
	}

	/**
	 * Sets our isPrimary status
	 * @param primary true to make us primary
	 */
	public void setPrimary(boolean primary)
	{
		// Any index other than 0 is secondary; a secondary group drops its own X and Z axes since
		// the getters then borrow the plot's, and a primary group has its own.
		index = (primary) ? 0 : 1;
		if (!primary)
		{
			xAxis = null;
			zAxis = null;
		}
		else if (xAxis == null)
		{
			xAxis = new Axis(this);
			zAxis = new ZAxis(this);
		}
	}
}
