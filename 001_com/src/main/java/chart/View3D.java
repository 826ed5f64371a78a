package chart;

/**
 * How a 3-D chart is viewed: rotation about the vertical axis and elevation (degrees), the
 * perspective (distance, in percent of the default; used only with perspective on), the height
 * and depth of the plot in percent of its width, the gap between series rows in percent of a row,
 * and whether the plot is scaled to fill its area. The values start as the usual 3-D defaults.
 */
public class View3D
{
	private int rotation = 20;
	private int elevation = 15;
	private int distance = 30;
	private int heightRatio = 100;
	private int depthRatio = 100;
	private int zGapRatio = 150;
	private boolean perspective = true;
	private boolean clustered;
	private boolean autoScaling = true;
	private boolean worldFillPlot;

	/** Takes every setting of another view. */
	public void copy(View3D src)
	{
		rotation = src.rotation;
		elevation = src.elevation;
		distance = src.distance;
		heightRatio = src.heightRatio;
		depthRatio = src.depthRatio;
		zGapRatio = src.zGapRatio;
		perspective = src.perspective;
		clustered = src.clustered;
		autoScaling = src.autoScaling;
		worldFillPlot = src.worldFillPlot;
	}

	public int getRotation()
	{
		return rotation;
	}

	public int getElevation()
	{
		return elevation;
	}

	public int getDistance()
	{
		return distance;
	}

	public int getHeightRatio()
	{
		return heightRatio;
	}

	public int getDepthRatio()
	{
		return depthRatio;
	}

	public int getZGapRatio()
	{
		return zGapRatio;
	}

	public boolean doUsePerspective()
	{
		return perspective;
	}

	/**
	 * Whether the series of a 3-D column chart stand side by side in one row instead of one row
	 * per series.
	 */
	public boolean doClustered()
	{
		return clustered;
	}

	/**
	 * Whether the plot's height follows its width (automatic scaling) instead of the height ratio.
	 */
	public boolean doAutoScaling()
	{
		return autoScaling;
	}

	/**
	 * Whether the plot is stretched to fill the plot area.
	 */
	public boolean doWorldFillPlot()
	{
		return worldFillPlot;
	}
}
