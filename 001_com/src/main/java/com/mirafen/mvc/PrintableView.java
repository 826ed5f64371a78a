/*
 * Prepares a component view for printing and forwards its clip rectangle, print rectangle and
 * page-count queries to the given page provider.
 */
package com.mirafen.mvc;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;

public abstract class PrintableView extends PrintableDocument {

    protected PrintPageProvider pageProvider;

    public PrintableView(ComponentView view, PrintInfo origInfo,
            boolean isPreview,
            Object context, PrintPageProvider pageProvider) {
        super(view.getAdapter(), view, origInfo, isPreview, context);
        // Every page query dereferences this provider.
        this.pageProvider = pageProvider;
    }

    public Rect getPrintClipRect() {
        return pageProvider.getPrintClipRect();
    }

    public Rect getPrintRect() {
        return pageProvider.getPrintRect();
    }

    public int getNumPages(DeviceContext dc) {
        return pageProvider.getNumPages(dc);
    }
    
}
