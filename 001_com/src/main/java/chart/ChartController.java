package chart;

import com.mirafen.mvc.ViewController;

/**
 * The controller of a chart view.
 */
public class ChartController extends ViewController
{
	private ChartControllerSource controllerSource;

	public ChartController(ChartView view)
	{
		super(view);
	}

	public ChartControllerSource getControllerSource()
	{
		return controllerSource;
	}

	public void setControllerSource(ChartControllerSource source)
	{
		controllerSource = source;
	}
}
