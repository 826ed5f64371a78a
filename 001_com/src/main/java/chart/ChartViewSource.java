package chart;

/**
 * Carries out, for a chart view, the changes its painters ask for (deleting the title).
 */
public class ChartViewSource
{
	private ChartView view;

	public ChartViewSource()
	{
	}

	void setView(ChartView view)
	{
		this.view = view;
	}

	/** Deletes the chart's title: its text, font and place are dropped. */
	public void deleteTitle()
	{
		view.getLock();
		try
		{
			view.getChart().m_title.dispose();
		}
		finally
		{
			view.releaseLock();
		}
	}
}
