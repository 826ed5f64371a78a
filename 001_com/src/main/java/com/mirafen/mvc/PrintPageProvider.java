/*
 * Supplies a page count for a device context, plus a print rectangle and a clip rectangle.
 */
package com.mirafen.mvc;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;

public interface PrintPageProvider {
	
	int getNumPages(DeviceContext dc);


	
	Rect getPrintRect();

	Rect getPrintClipRect();

}
