package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Chart;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;

/**
 * 
 * Creates a new chart panel. Created so we can customize the drag interface.
 *  
 */

public class ViewChartPanel extends ChartPanel {

	private boolean dragging = false;
	private ViewChart viewChart;
	private int startVPos = 0;
	private ViewColumn dragColumn;

	// constructor
	public ViewChartPanel(JFreeChart chart, ViewChart viewChart) {
		super(chart, 500, 240, 200, 100, 800, 400, true, false, false, false,
				false, true);
		this.viewChart = viewChart;
	}

	/** Handles a 'mouse pressed' event. */
	public void mousePressed(MouseEvent e) {
		// Ends any drag still open before starting a new one, so endDrag fires for it first.
		release(e);

		// where did they click?
		ChartEntity cd = getEntityForPoint(e.getX(), e.getY());
		if (cd == null)
			return;
		if (!(cd instanceof CategoryItemEntity))
			return;

		// which column?
		CategoryItemEntity cie = (CategoryItemEntity) cd;
		if (!(cie.getCategory() instanceof ViewColumn))
			return;
		ViewColumn viewColumn = (ViewColumn) cie.getCategory();

		// if they can't drag it, don't start the drag
		if (!viewChart.canDrag(viewColumn))
			return;

		// start drag
		startVPos = e.getY();
		dragColumn = viewColumn;
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		dragging = true;
		viewChart.startDrag(viewColumn);
	}

	/**
	 * Handles a 'mouse released' event; ends any drag in progress.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mouseReleased(MouseEvent e) {
		release(e);
	}

	/**
	 * Handles a 'mouse dragged' event.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mouseDragged(MouseEvent e) {

		if (!dragging)
			return;

		// Screen Y grows downward, so the sign is flipped to make an upward drag positive.
		int vdrag = -(e.getY() - startVPos);
		double ratio = getPixelToValueRatio();
		// With 200 value units over 100 pixels the ratio is 2, so a 15 pixel upward drag gives 30.
		double draggedValue = vdrag * ratio;

		// tell model
		viewChart.drag(dragColumn, draggedValue);
	}
	
	/**
     * Special case: when the mouse exits, release as if the button was released.
     */
    public void mouseExited(MouseEvent e) {
		release(e);
	}
    
    private void release(MouseEvent e) {
    	if (dragging) {
			// Computed before the fields are reset, since it needs startVPos.
			double value = getDragValueAdjustment(e);
			viewChart.endDrag(dragColumn, value);
    	}
    	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	dragging = false;
    	startVPos = 0;
    	dragColumn = null;
	}

    /** Get the drag value adjustment based on current mouse position. */
    private double getDragValueAdjustment(MouseEvent e) {
		int vdrag = -(e.getY() - startVPos);
		double ratio = getPixelToValueRatio();
		double draggedValue = vdrag * ratio;
		return draggedValue;
	}
    
    /** Get Ratio of pixels to value */
    private double getPixelToValueRatio() {
    	// what's the total value currently ranged?
		CategoryPlot plot = getChart().getCategoryPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// The ratio follows the axis range as currently shown, so zooming changes the value per
		// pixel.
		double lower = rangeAxis.getRange().getLowerBound();
		double upper = rangeAxis.getRange().getUpperBound();
		double totalValue = upper - lower;

		// what's the total pixels in height?
		double heightInPixels = getScreenDataArea().getBounds2D().getMaxY()
				- getScreenDataArea().getBounds2D().getMinY();
		// Returns 0 when the data area has no height, so no value is derived from a zero-height
		// area.
		if (heightInPixels == 0)
			return 0;

		// how much tick per pixel?
			double ratio = totalValue / heightInPixels;
			return ratio;
    }
    
}
