/*
 * Builds ComponentView behaviour on a SplitView, handing palette requests and deferred GUI updates
 * to it. The copy constructor maps the source's SplitView through the CopyContext. createPrinter
 * returns null, so PrintableDocument stores no overlay printer for such a view. wrapAdapter
 * returns the adapter unchanged, and destroy and draw do nothing.
 */
package com.mirafen.mvc;

import com.mirafen.drawing.ClientPainter;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Palette;
import com.mirafen.paint.Rect;
import com.mirafen.util.ArrayUtil;
import com.mirafen.util.CopyContext;

public abstract class ViewBase extends ComponentView {
	protected final SplitView view;
	
	public ViewBase(LockableGroupMember pController, SplitView pView) {
		// The adapter is taken from pView before the field is set, so pView must be non-null.
		super(pController,pView.getAdapter());
		view = pView;
		}

	protected ViewBase(ViewBase pSrc, CopyContext pCC) {
		super(pSrc,pCC);
		view = (SplitView)ArrayUtil.getDstCopy(pSrc.view,pCC);
	}

	public PrintableView createPrinter(PrintInfo pInfo, boolean pbIsPreview, Object pPdp, PrintPageProvider ppp) {
		return null;
		}

	@Override
	protected ViewComponent wrapAdapter(ViewComponent pAdapter) {
		return pAdapter;
		}
	
	public void invalidateOverlay() {
	}
	@Override
	public void invalidateOverlays() {
		// The local hook runs before the base class invalidates its overlays.
		invalidateOverlay();
		super.invalidateOverlays();
	}

	@Override
	public void destroy() {
	}
	
	@Override
	public Palette getPalette() {
		return view.getPalette();
		}
	
	@Override
	public void setController(ViewController pController) {
		super.setController(pController);
	}
		
	/*
	 * Update the GUI at some future time.
	 */
	@Override
	public void updateGUILater() {
		view.updateGUILater();
	}
	
    public void draw(DeviceContext dc, ClientPainter painter, Rect rect)
    {
    }
	
}
