/*
 * Prints one page of shapes by pointing a PaneView at the print device and repainting it inside
 * the page's print clip, all under the view's lock.
 */
package com.mirafen.drawing;

import com.mirafen.mvc.PrintInfo;
import com.mirafen.mvc.PrintPageProvider;
import com.mirafen.mvc.PrintableView;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;

/**
 * contains all printing routines
 */
public class ShapePrinter extends PrintableView {

	/**
	 * the view used to display the shapes.
	 */
	private PaneView painter;

	/**
	 * constructs a <code>ShapePrinter</code> from a drawing context.
	 */
	public ShapePrinter(DrawingContext dc, PrintInfo printInfo, boolean selectedDeviceMetrics, Object printBuffer,
			PrintPageProvider ppp) {

		super(dc, printInfo, selectedDeviceMetrics, printBuffer, ppp);

		painter = new PaneView(dc, ((ViewContext) ppp).getClientPainter());
	}

	@Override
	public void print(DeviceContext painter, int nPageNumber) {

		getLock();

		// The parameter painter is the device, while this.painter is the PaneView, which receives
		// that device cast to PenFillGraphics.
		this.painter.setPainter((PenFillGraphics) painter);

		Rect rcDoc = getPrintRect();

		// The device's clip is saved before being narrowed to the print clip and restored after
		// painting.
		painter.saveClip();
		painter.clip(getPrintClipRect());

		this.painter.refreshAndRepaint();

		this.painter.invalidateRect(rcDoc.left, rcDoc.top, rcDoc.getWidth(), rcDoc.getHeight());

		painter.restoreClip();

		this.painter.clearPainter();

		releaseLock();
	}
}
