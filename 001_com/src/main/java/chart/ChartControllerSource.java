package chart;

/**
 * What the host of a chart gives its controller (ChartController.setControllerSource).
 */
public class ChartControllerSource
{
	public ChartControllerSource()
	{
	}
}
