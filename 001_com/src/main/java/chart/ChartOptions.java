package chart;

/**
 * Class encapsulating optional states used to generate the picture for
 * the charts.
 */
public class ChartOptions
{
    /** Allow text to intersect or overlap */
    private boolean allowTextIntersect;

    /** Allow true interpolation */
    private boolean allowTrueInterpolation;
    
    /** Allow negative values in stacked 2-D areas */
    private boolean allowNegativeStacked2DAreaValues;
    
    /** Allow automatic rotation of axis labels in 3-D charts */
    private boolean allowAutoRotateAxisLabels3D;

    /** Allow dual Y axes to overlap */
    private boolean allowDualYAxesOverlap;
    
    /** Draw multi-column legends for vertical legends? */
    private boolean allowMultiColVerticalLegend;
    
    /** Allow the data point legend type for a single series? */
    private boolean allowLegendTypeDataPointSingleSeries;
    
    /** Allow extra spacing */
    private boolean allowExtraSpacing;
    
    /** Show an indicator for missing text? */
    private boolean showMissingTextIndicator;

    /** Show a label when there is no data? */
    private boolean showNoDataLabel;

    /** World coordinates fill plot area. */
    private boolean world3DFillsPlot; 

    /** The set degree increment in 3-D charts for auto orientation (default 45) */
    private int autoAxisOrientationIncrement;

    /**
     * Constructor
     */
	public ChartOptions()
	{
		//empty
	}
	
	/**
	 * Copies the data from the source object.
	 * @param src The source object.
	 */
	public void copy(ChartOptions src)
    {
        // Every option is copied, including the orientation increment, so the copy matches the
        // source fully.
        this.allowTextIntersect = src.allowTextIntersect;
        this.allowTrueInterpolation = src.allowTrueInterpolation;
        this.allowNegativeStacked2DAreaValues = src.allowNegativeStacked2DAreaValues;
        this.allowAutoRotateAxisLabels3D = src.allowAutoRotateAxisLabels3D;
        this.allowDualYAxesOverlap = src.allowDualYAxesOverlap;
        this.allowMultiColVerticalLegend = src.allowMultiColVerticalLegend;
        this.allowLegendTypeDataPointSingleSeries = src.allowLegendTypeDataPointSingleSeries;
        this.allowExtraSpacing = src.allowExtraSpacing;
        this.showMissingTextIndicator = src.showMissingTextIndicator; 
        this.showNoDataLabel = src.showNoDataLabel; 
        this.world3DFillsPlot = src.world3DFillsPlot;
        this.autoAxisOrientationIncrement = src.autoAxisOrientationIncrement;
    }

	/**
	 * Clears the chart state information.
	 */
	public void init()
    {
        // Fields start false or 0 until init runs; the constructor leaves the increment at 0, not
        // 45.
        this.allowTextIntersect = true;
        this.allowTrueInterpolation = false;
        this.allowNegativeStacked2DAreaValues = true;
        this.allowAutoRotateAxisLabels3D = false;
        this.allowDualYAxesOverlap = true;
        this.allowMultiColVerticalLegend = false;
        this.allowLegendTypeDataPointSingleSeries = true;
        this.allowExtraSpacing = false;
        this.showMissingTextIndicator = false; 
        this.showNoDataLabel = false; 
        this.world3DFillsPlot = false;
        // The 3D auto orientation increment defaults to 45 degrees.
        this.autoAxisOrientationIncrement = 45;
    }

	/**
	 * The set degree increment in 3-D charts for auto orientation (default 45)
	 * @return the autoAxisOrientationIncrement
	 */
	public int getAutoAxisOrientationIncrement()
	{
		return autoAxisOrientationIncrement;
	}

	/**
	 * Returns true if world coordinates fill plot area.
	 * @return the world3DFillsPlot
	 */
	public boolean is3DWorldFillsPlot()
	{
		return world3DFillsPlot;
	}

	/**
	 * Returns true if axis labels in 3-D charts may be rotated automatically.
	 * @return the allowAutoRotateAxisLabels3D
	 */
	public boolean isAllowAutoRotateAxisLabels3D()
	{
		return allowAutoRotateAxisLabels3D;
	}

	/**
	 * @return the allowDualYAxesOverlap
	 */
	public boolean isAllowDualYAxesOverlap()
	{
		return allowDualYAxesOverlap;
	}

	/**
	 * @return the allowExtraSpacing
	 */
	public boolean isAllowExtraSpacing()
	{
		return allowExtraSpacing;
	}

	/**
	 * Returns true if the data point legend type is allowed for a single series.
	 * @return the allowLegendTypeDataPointSingleSeries
	 */
	public boolean isAllowLegendTypeDataPointSingleSeries()
	{
		return allowLegendTypeDataPointSingleSeries;
	}

	/**
	 * Returns true if multi-column legends are allowed for vertical legends.
	 * @return the allowMultiColVerticalLegend
	 */
	public boolean isAllowMultiColVerticalLegend()
	{
		return allowMultiColVerticalLegend;
	}

	/**
	 * @return the allowNegativeStacked2DAreaValues
	 */
	public boolean isAllowNegativeStacked2DAreaValues()
	{
		return allowNegativeStacked2DAreaValues;
	}

	/**
	 * @return the allowTextIntersect
	 */
	public boolean isAllowTextIntersect()
	{
		return allowTextIntersect;
	}

	/**
	 * @return the allowTrueInterpolation
	 */
	public boolean isAllowTrueInterpolation()
	{
		return allowTrueInterpolation;
	}

	/**
	 * @return the showMissingTextIndicator
	 */
	public boolean isShowMissingTextIndicator()
	{
		return showMissingTextIndicator;
	}

	/**
	 * @return the showNoDataLabel
	 */
	public boolean isShowNoDataLabel()
	{
		return showNoDataLabel;
	}    
}
