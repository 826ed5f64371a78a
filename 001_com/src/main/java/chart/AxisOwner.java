package chart;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.Array;
import com.mirafen.util.UpdateInfo;

/**
 * Base for an axis: it owns the scale, the major and minor ticks and grids, the labels, the title
 * and a growable list of extra axis lines.
 */
public abstract class AxisOwner extends ChartObject
{
	boolean					visible;
	
	// scales:
	
	public AxisModel		m_scale;	// scale
	
	// scale properties:
	
	public AxisTick m_majorTick;
	public AxisTick m_minorTick;
	public SharedChartRef	m_majorGrid;
	public SharedChartRef	m_minorGrid;
	public Label			m_labels;
	public Title			m_title;
	
	private	Array		axisLines;
		
	// links:
	
	AxisGroup	axes;

	/**
	* Returns true if 3-dimensional.
	*/
	public boolean do3Dimensional()
	{
		// Delegates to the plot reached through the owning group, so this fails if the group is
		// not yet set.
		return this.getAxesModel().do3Dimensional();
	}

	/**
	* Returns true if stock options.
	*/
	public boolean doStockOptions()
	{
		return this.axes.hasStockOptions();
	}
	
	/**
	* Returns the extra line object at the specified index(zero-based).
	*/
	public SeriesSource getAxisLine(int iIndex)
	{
		return getAxisLineImpl(iIndex);
	}
	
	/**
	* Returns the extra line object at the specified index(zero-based),
	* growing the list of extra lines if needed.
	*/
	public SeriesSource getAxisLineImpl(int iIndex)
	{
		// Reading past the end grows the list, so reading index 4 from an empty list leaves five
		// lines, not an error.
		if (iIndex >= this.getAxisLineCount())
		{
			this.setAxisLineCount(iIndex + 1);
		}
		return (SeriesSource)this.axisLines.getObject(iIndex);
	}
	
	/**
	* Returns the number of extra lines(Series objects) on the specified axis at this time.
	*/
	public int getAxisLineCount()
	{
		return this.axisLines.getSize();
	}
	
	/**
	* Sets the number of extra lines(Series objects) on the specified axis.
	*/
	public void setAxisLineCount(int iCount)
	{
		int iOld = this.getAxisLineCount();
		if ( iOld != iCount )
		{
			// Only indices from the old size onward get fresh lines. Shrinking drops the tail, and
			// growing back creates new lines rather than restoring the old ones.
			axisLines.setSize(iCount, true);
			for ( int i = iOld; i < iCount; i++ )
			{
				axisLines.setObject(i, this.createAxisLine());
			}
		}
	}
	
	/**
	 * Each new line is reset before use, so it starts from default formatting.
	 */
	private SeriesSource createAxisLine()
	{
		SeriesSource line = new SeriesSource(this);
		line.reset();
		return line;
	}

	public abstract void createDefaultScale();
	public abstract boolean	getDefaultScaleReverseOrder();
	public abstract int		getIndex();
	public Label getLabels()
	{
		return m_labels;
	}

	public int	getLengthRatioForLayout()
	{
		return 1;
	}
	
	public ChartObject getMajorGrid()
	{
		return m_majorGrid;
	}
	
	public ChartObject getMinorGrid()
	{
		return m_minorGrid;
	}
	
	public AxisTick	getMajorTick()
	{
		return m_majorTick;
	}
	
	public AxisTick	getMinorTick()
	{
		return m_minorTick;
	}
	
	public abstract double getValueMax(boolean bAxesModelRequested);

	public abstract double getValueMin(boolean bAxesModelRequested);
	
	public AxisModel getScale()
	{
		return m_scale;
	}
	
	public short getScaleType()
	{
		return m_scale.getType();
	}
	public Distribution getCategoryScaleImpl()
	{
		return (Distribution) m_scale;
	}
	public CategoryAxis	getSeriesScaleImpl()
	{
		return (CategoryAxis) m_scale;
	}
	public DateAxis getTimeScaleImpl()
	{
		return (DateAxis) m_scale;
	}
	public DisplayUnitScale getValueScaleImpl()
	{
		return (DisplayUnitScale) m_scale;
	}

	public Title getTitle()
	{
		return m_title;
	}
	public abstract short getType();

	/**
	* Returns true if this is an unformatted axis line.
	*/
	public boolean isDefaultLineFormat()
	{
		// An axis that is hidden never counts as having default line formatting, even if its line
		// is automatic.
		return this.isVisible() && m_line.isAuto();
	}
	public boolean isShowAdjacentForLayout()
	{
		return true;
	}
	public boolean isCategoryScale()
	{
		// Scale type codes used here: 0 category, 1 value, 2 time, 3 series.
		return this.getScaleType() == 0;
	}
	public boolean isSeriesScale()
	{
		return this.getScaleType() == 3;
	}
	public boolean isTimeScale()
	{
		return this.getScaleType() == 2;
	}
	public boolean isValueScale()
	{
		return this.getScaleType() == 1;
	}
	public abstract boolean	isVertical();
	@Override
	public boolean isVisible()
	{
		return visible;
	}
	@Override
	public void	setVisible(boolean b)
	{
		if ( this.visible != b )
		{
			this.visible = b;
			// Turning the axis back on while its line format is null sets the line to automatic,
			// so the axis line shows again.
			if (b && this.m_line.isNull())
				
				/* You created line formatting that it is null.
				 *  Then you made the axis not visible. Now you turn it
				 * back on. Here we do the trick. Set line format to
				 * auto and the axis formatting shows up again.
				 */

			{
				this.m_line.setAuto();
			}
			// Layout is refreshed synchronously only when visibility actually changes.
			this.refreshLayout(true);
		}
	}
	public void updateScaleType(short sScale)
	{
		if (this.getScaleType() != sScale)
		{
			// Only types 0 to 2 build a new scale. For any other code the current scale is kept,
			// but its defaults are still reloaded.
			switch ( sScale )
			{
			case 0:
				this.m_scale = new Distribution(this);
				break;
			case 1:
				this.m_scale = new DisplayUnitScale(this);
				break;
			case 2:
				this.m_scale = new DateAxis(this);
				break;
			}
			m_scale.loadDefaults();
		}
	}
	
	public int getLengthRatio() throws CellException
	{
		return this.throwInvalidObjectTypeInt();
	}
	public void setLengthRatio(int i) throws CellException
	{
		this.throwInvalidObjectType();
	}
	
	public void setScaleType(short sScale) throws CellException
	{
		if (sScale != getScaleType())
			updateScaleType(sScale);
	}
	
	/**
	 * Adds the source of every extra line to the set, in index order.
	 */
	void applyAxisLines(AxisSet set)
	{
		for (int i = 0, stop = getAxisLineCount(); i < stop; i++)
		{
			SeriesSource series = getAxisLineImpl(i);
			set.addSource(series.source);
		}
	}
	
	void updateLabelsAndTitle(UpdateInfo data)
	{
		m_labels.updateLabels(data);
		m_title.updateTitle(data);
	}
	
	/** Applies the style to this axis. */
	void applyAxisStyle(com.mirafen.util.StyleData style)
	{
		style.applyTo(this);
	}
	
	void refreshLabelsAndTitle()
	{
		m_labels.clear();
		m_title.clear();
	}

	// fetched members:
	
	@Override
	final Chart	getChart()
	{
		return this.getAxesModel().chart;
	}
	final DataSource getChartDataSource()
	{
		return this.getChart().getDataSource();
	}

	final Plot getAxesModel()
	{
		return this.axes.getChart();
	}
	
	// Constructors:
	
	AxisOwner(AxisGroup group)
	{
		this.axes = group;
		// The scale is created first, before the labels and title.
		this.createDefaultScale();
		this.m_labels	= new Label(this.getChart());
		this.m_title		= new Title(this);
		this.m_majorTick = new AxisTick(this);
		this.m_minorTick = new AxisTick(this);
		this.m_majorGrid 	= new SharedChartRef(this);
		this.m_minorGrid = new SharedChartRef(this);
		this.axisLines = new Array(SeriesSource.class);
	}
	/**
	 * The copy constructor sets no members of its own; sharedCopy fills them in.
	 */
	protected AxisOwner(AxisOwner src, CopyContext cc)
	{
		super(src, cc);
	}
	
	@Override
	void	reset()
	{
		this.visible = true;
		// The order follows reset: formats and subobjects first, then a fresh default scale, then
		// its defaults are loaded last.
		this.m_line.setLineAuto(false);
		this.m_labels.init(true,true);
		this.m_labels.m_textStyle.setOrientationAuto(true);
		this.m_majorGrid.reset();
		this.m_minorGrid.reset();
		// as in a new Excel chart: major gridlines on the value axis only, no minor gridlines
		this.m_majorGrid.setVisible(getType() == 1);
		this.m_minorGrid.setVisible(false);
		this.m_majorTick.resetDefaults();
		this.m_minorTick.resetDefaults();
		// All extra axis lines are discarded on reset.
		this.axisLines.setSize(0, true);
		this.m_title.init(true,true);
		this.createDefaultScale();
		this.m_scale.loadDefaults();
	}

	@Override
	void clearLineFormat()
	{
		this.refreshLayout(false);
	}
	
	void	refreshLayout(boolean bSync)
	{
		this.invalidateChart(3, bSync);
	}

	/**
	 * Lays the axis out again after its scale was rebuilt.
	 */
	void	invalidate()
	{
		this.refreshScale(false);
	}

	/**
	 * The base steps an automatic date scale leaves beyond its data at the maximum or minimum end;
	 * no element of the chart asks for such room, so there is none.
	 */
	double	getPadding(boolean maximum)
	{
		return 0.0;
	}

	void	refreshScale(boolean bSync)
	{
		// Same path as refreshLayout but with a different invalidation mask; bSync adds 0x800 in
		// invalidateChart.
		this.invalidateChart(1536, bSync);
	}

	// adds the synchronous flag to the invalidation mask when requested
	void	invalidateChart(int iMask, boolean bSync)
	{
		if ( bSync )
			iMask |= 0x800;
		this.getChart().invalidate(iMask);
	}

	void	endEditing()
	{
		this.m_labels.endEdit();
		this.m_title.endEdit();
	}
	void	startEditing()
	{
		this.m_labels.startEdit();
		this.m_title.startEdit();
	}
		
	@Override
	void readFormats(Format format)
	{
		m_labels.writeFormat(format);
		format.flags.setAllUsed(false);
		// The sample value and value format come from the scale's last value and its first format.
		// They are set after the labels write theirs and the used flags are cleared.
		format.setValueFormatSampleValue(m_scale.getLastValue());
		format.setValueFormat(m_scale.getValueFormatAt(0));
		super.readFormats(format);
	}

	@Override
	void applyFormats(Format format)
	{
		m_labels.readFormat(format);
		super.applyFormats(format);
	}

	void	updateMajorTick(boolean bChart3D)
	{
		// Only charts with 3-D take effect here. A value axis drops a next-to label position, and
		// any other scale drops a high label position.
		if ( bChart3D )
		{
			if ( this.isValueScale() )
			{
				if ( this.m_majorTick.isLabelNextTo() )
					this.m_majorTick.setDefaultLabelPosition();
			}
			else
			{
				if ( this.m_majorTick.isLabelHigh() )
					this.m_majorTick.setDefaultLabelPosition();
			}
		}
	}

	void updateTicksForType(short sOldType, short sType, boolean b3D)
	{
		// Only types 11 and 12 change the ticks: a next-to label position and custom tick styles
		// go back to their defaults.
		switch ( sType )
		{
		case 11:
		case 12:
			if ( this.m_majorTick.isLabelNextTo() )
				this.m_majorTick.setDefaultLabelPosition();
			if (this.m_majorTick.hasCustomStyle())
			{
				this.m_majorTick.setDefaultStyle();
			}
			if (this.m_minorTick.hasCustomStyle())
			{
				this.m_minorTick.setDefaultStyle();
			}
			break;
		}
	}

	public AxisGroup getAxes()
	{
		return this.axes;
	}

	/** Bars run horizontally: the category axis is vertical and the value axis horizontal. */
	boolean horizontal;

	void setHorizontal(boolean horizontal)
	{
		this.horizontal = horizontal;
		this.refreshLayout(false);
	}

	/** Takes the chart type of the series: the ticks follow it. */
	void applySeriesType(short galleryType, short seriesType, boolean stockClose)
	{
		this.updateTicksForType(galleryType, seriesType, this.do3Dimensional());
	}

	/** Takes the font, area and number format of a label for the axis labels. */
	void applyFormat(Label format)
	{
		this.m_labels.applyFormat(format.getFormat());
		this.refreshLayout(false);
	}

	/** Back to the defaults. */
	@Override
	public void clear()
	{
		this.reset();
	}

	/** The scale is worked out again from the data. */
	void resetAxes()
	{
		this.m_scale.setValid(false);
		this.refreshScale(false);
	}

	/** The axis is laid out again. */
	void refreshAxes()
	{
		this.refreshLayout(false);
	}

	/** The labels and title take the chart's fonts again. */
	void resetLabels()
	{
		this.m_labels.resetFont();
		this.m_title.resetFont();
	}

	/**
	 * These setters write the tick fields directly, with no refresh of layout or scale.
	 */
	public void setMajorTickStyle(short s)
	{
		this.m_majorTick.m_sStyle = s;
	}

	public void setMinorTickStyle(short s)
	{
		this.m_minorTick.m_sStyle = s;
	}

	public void setTickLabelPosition(short s)
	{
		this.m_majorTick.m_sLabelPosition = s;
	}

	public Distribution getCategoryScale()
	{
		return this.getCategoryScaleImpl();
	}

	public CategoryAxis	getSeriesScale()
	{
		return this.getSeriesScaleImpl();	
	}

	public DateAxis getTimeScale()
	{
		return this.getTimeScaleImpl();
	}

	public DisplayUnitScale getValueScale()
	{
		return this.getValueScaleImpl();
	}

	@Override
	public void sharedCopy(BufferKey src, CopyContext cc)
	{
		AxisOwner d = (AxisOwner) src;
		
		// Every owned part is cloned through the copy context. The group link is mapped to its
		// copy after the superclass copy, not cloned.
		this.axisLines		= (Array) ChartValidator.clone(d.axisLines, cc);
		this.m_majorTick		= (AxisTick) ChartValidator.clone(d.m_majorTick, cc);
		this.m_minorTick		= (AxisTick) ChartValidator.clone(d.m_minorTick, cc);
		this.m_majorGrid 	= (SharedChartRef) ChartValidator.clone(d.m_majorGrid, cc);
		this.m_minorGrid 	= (SharedChartRef) ChartValidator.clone(d.m_minorGrid, cc);
		this.m_title	 	= (Title) ChartValidator.clone(d.m_title, cc);
		this.m_labels		= (Label) ChartValidator.clone(d.m_labels, cc);
		this.m_scale 		= (AxisModel) ChartValidator.clone(d.m_scale, cc);
		this.visible	 	= d.visible;
		super.sharedCopy(d, cc);
		this.axes = (AxisGroup)ChartValidator.getDstCopy(d.axes,cc);
	}
}
