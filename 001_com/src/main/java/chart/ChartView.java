package chart;

import com.mirafen.CellException;
import com.mirafen.drawing.DrawingController;
import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.PrintableDocument;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;
import com.mirafen.util.PrintException;

/**
 * The view of a chart: it shows its model (a Chart) through a view component, keeps the chart's
 * selection, and hands the chart's changes to its listeners as chart events.
 */
public class ChartView extends ComponentView implements ChartEvent
{
	/** The device context of the view while it is acquired (acquireContext). */
	public DeviceContext m_dc;

	private ChartViewSource viewSource;
	private final ChartSelection selection = new ChartSelection();
	private ChartFacade facade;
	private ChartPainter painter;

	public ChartView(Chart model, ViewComponent adapter)
	{
		super(model, adapter);
	}

	public Chart getChart()
	{
		return (Chart) getModel();
	}

	/** The facade over the chart that the listeners of the view are given. */
	public ChartFacade getChartModel()
	{
		if (facade == null)
		{
			facade = new ChartFacade(getChart(), getGroup());
			facade.setChartView(this);
		}
		return facade;
	}

	public ChartViewSource getViewSource()
	{
		return viewSource;
	}

	public void setViewSource(ChartViewSource source)
	{
		viewSource = source;
		if (source != null)
			source.setView(this);
	}

	public ChartSelection getSelectionInfo()
	{
		return selection;
	}

	/** The painter that lays the chart out and paints it on this view's devices. */
	public ChartPainter getPainter()
	{
		if (painter == null)
			painter = new ChartPainter(this);
		return painter;
	}

	/** Paints the chart into the area (x, y, width, height) of dc, then the overlays. */
	@Override
	public void paint(DeviceContext dc, int x, int y, int width, int height)
	{
		getPainter().paint(dc, x, y, width, height, selection);
		super.paint(dc, x, y, width, height);
	}

	/**
	 * The drawing API of the shapes drawn on the chart; null while the view has no drawing layer
	 * of its own.
	 */
	public DrawingController getDrawingModel()
	{
		return null;
	}

	/**
	 * Gets the device context of the view into m_dc for measuring; false when the view has no
	 * component to draw on. Each successful call is matched by releaseContext.
	 */
	public boolean acquireContext()
	{
		if (m_dc != null || getAdapter() == null)
			return false;
		m_dc = getDC();
		return m_dc != null;
	}

	public void releaseContext()
	{
		if (m_dc != null)
		{
			release(m_dc);
			m_dc = null;
		}
	}

	/**
	 * Prints the chart on one page of the chart's page setup: a preview, or through the print
	 * job the view's adapter makes for the target (a printer, a PDF, an image). A view that has
	 * no adapter cannot print.
	 */
	public void print(boolean preview, Object target) throws CellException
	{
		if (getAdapter() == null)
			throw new PrintException();
		new ChartDocument(preview, target).filePrint(false, false);
	}

	/**
	 * The chart as a printed document: one page, the chart filling the page inside its margins.
	 */
	private final class ChartDocument extends PrintableDocument
	{
		ChartDocument(boolean preview, Object target)
		{
			super(getAdapter(), ChartView.this, getChart().getPrintInfo(), preview, target);
		}

		/** The area of the page the chart is printed in, in device pixels. */
		private final Rect printRect = new Rect();

		public int getNumPages(DeviceContext dc)
		{
			return 1;
		}

		public Rect getPrintRect()
		{
			return printRect;
		}

		public Rect getPrintClipRect()
		{
			return printRect;
		}

		@Override
		public void print(DeviceContext dc, int pageNo)
		{
			// margins and paper in points, the device in pixels per inch
			double toX = dc.getResolutionX() / 72, toY = dc.getResolutionY() / 72;
			int x = (int) Math.round(getLeftMargin() * toX);
			int y = (int) Math.round(getTopMargin() * toY);
			int width = (int) Math.round((getPaperWidth() - getLeftMargin() - getRightMargin()) * toX);
			int height = (int) Math.round((getPaperHeight() - getTopMargin() - getBottomMargin()) * toY);
			printRect.set(x, y, x + width, y + height);
			ChartView.this.getLock();
			try
			{
				ChartView.this.paint(dc, x, y, width, height);
			}
			finally
			{
				ChartView.this.releaseLock();
			}
			super.print(dc, pageNo);
		}
	}
}
