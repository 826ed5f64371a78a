package com.mirafen.mvc;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Palette;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.TextLayoutInfo;
import com.mirafen.util.ArrayUtil;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.ObjectUtil;
import com.mirafen.util.ThreadLocale;

/**
 * Base of the views: a view shows a model (a lockable member of a thread group) through a platform
 * adapter, is driven by a controller, and may carry overlay views (by index) that are painted and
 * printed over it. Locking goes through the model's group; drawing goes through the adapter.
 */
public abstract class ComponentView extends HintedBase {
	private LockableGroupMember model;
	private ViewComponent adapter;
	protected ViewController viewController;
	/** Set when the layout must be recomputed before the next paint. */
	protected boolean layoutInvalid = true;
	/** Overlay views by index; null entries are free. */
	private ComponentView[] overlays = new ComponentView[0];
	private int[] textLayoutCache;
	private Palette palette;

	public ComponentView(LockableGroupMember model, ViewComponent adapter) {
		this.model = model;
		this.adapter = createAdapter(adapter);
	}

	protected ComponentView(ComponentView source, CopyContext context) {
		super(source, context);
		model = (LockableGroupMember) ArrayUtil.getDstCopy(source.model, context);
		adapter = source.adapter;
		layoutInvalid = true;
	}

	/**
	 * Makes the adapter this view draws through from the one it was given; subclasses may put
	 * their own platform panel in between.
	 */
	protected ViewComponent createAdapter(ViewComponent factory) {
		if (factory == null)
			return wrapAdapter(createAdapterStub());
		// an adapter not yet bound to a view shows this one from the start (its owner binds it
		// again with the controller)
		if (factory.getView() == null)
			factory.init(this, null);
		return wrapAdapter(factory);
	}

	/**
	 * The adapter of a view made without one (a view that is never shown, as a book's model
	 * view): it answers every query with zero, false or null.
	 */
	protected NullViewAdapter createAdapterStub() {
		NullViewAdapter stub = new NullViewAdapter();
		stub.init(this, null);
		return stub;
	}

	protected ViewComponent wrapAdapter(ViewComponent adapter) {
		return adapter;
	}

	public ViewComponent getAdapter() {
		return adapter;
	}

	public LockableGroupMember getModel() {
		return model;
	}

	public void setModel(LockableGroupMember newModel) {
		model = newModel;
		invalidateLayout();
	}

	public ThreadLocale getGroup() {
		return model.getGroup();
	}

	public void getLock() {
		model.getLock();
	}

	public void releaseLock() {
		model.releaseLock();
	}

	public boolean hasLock() {
		return model.hasLock();
	}

	public int unwindLock() {
		return model.unwindLock();
	}

	public void rewindLock(int count) {
		model.rewindLock(count);
	}

	public ViewController getController() {
		return viewController;
	}

	public void setController(ViewController controller) {
		viewController = controller;
	}

	public DeviceContext getDC() {
		return adapter.getDC();
	}

	public void release(DeviceContext dc) {
		adapter.release(dc);
	}

	public boolean isActive() {
		return adapter != null && adapter.isActive();
	}

	public boolean isShowing() {
		return adapter != null && adapter.isShowing();
	}

	public boolean isRepaint() {
		return adapter.isRepaint();
	}

	public void setRepaint(boolean repaint) {
		adapter.setRepaint(repaint);
	}

	/**
	 * The area this view covers in its adapter's coordinates.
	 */
	public void getClientRect(SizedRect client) {
		adapter.getBounds(client);
		client.setLocation(0, 0);
	}

	public void invalidate() {
		SizedRect bounds = new SizedRect();
		getClientRect(bounds);
		invalidate(bounds);
	}

	public void invalidate(Rect rect) {
		invalidate(rect.left, rect.top, rect.getWidth(), rect.getHeight());
	}

	public void invalidate(SizedRect rect) {
		invalidate(rect.x, rect.y, rect.width, rect.height);
	}

	public void invalidate(int x, int y, int width, int height) {
		if (adapter != null && width > 0 && height > 0) {
			adapter.invalidate(x, y, width, height, false);
		}
	}

	/**
	 * Marks the layout stale and repaints; the layout is redone on the next checkLayout.
	 */
	public void invalidateLayout() {
		layoutInvalid = true;
		invalidate();
	}

	/**
	 * Redoes the layout if it was invalidated since the last one.
	 */
	public void checkLayout() {
		if (layoutInvalid) {
			layoutInvalid = false;
			layoutView();
		}
	}

	/**
	 * Lays out the view's parts; the base lays out the overlays over the whole view.
	 */
	public void layoutView() {
		for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
			overlays[i].layoutView();
		}
	}

	/**
	 * Paints the overlays over the clip area; subclasses paint their own content first.
	 */
	public void paint(DeviceContext dc, int x, int y, int width, int height) {
		for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
			overlays[i].paint(dc, x, y, width, height);
		}
	}

	public void updateView() {
		checkLayout();
		adapter.updateView();
	}

	/**
	 * Brings the platform view up to date now: layout first, then the overlays.
	 */
	public void updateGUI() {
		checkLayout();
		for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
			overlays[i].updateGUI();
		}
	}

	public void updateGUILater() {
		adapter.updateGUILater();
	}

	public void onResize() {
		invalidateLayout();
	}

	public void onMove() {
		invalidate();
	}

	/**
	 * Adds a platform component (a scrollbar, a text area, a child view) to this view's adapter.
	 */
	public void add(Object component, boolean firePropertyChange) {
		add(component, firePropertyChange, -1);
	}

	/**
	 * Adds a platform component at a z-order index (-1 for on top).
	 */
	public void add(Object component, boolean firePropertyChange, int index) {
		adapter.add(component, firePropertyChange, index);
	}

	public void requestFocus() {
		adapter.requestFocus();
	}

	public void remove(Object component, boolean firePropertyChange) {
		adapter.remove(component, firePropertyChange);
	}

	/**
	 * The colors the view paints with: the workbook's default palette unless a subclass shows a
	 * model with its own.
	 */
	public Palette getPalette() {
		if (palette == null) {
			palette = new Palette();
		}
		return palette;
	}

	/**
	 * The layout flags of each character of text, from the text layout rules of the view's locale.
	 */
	public int[] getTextLayoutInfo(CharBuffer text) {
		textLayoutCache = TextLayoutInfo.getTextLayoutInfo(getGroup()).getTextLayoutInfo(textLayoutCache, text);
		return textLayoutCache;
	}

	public void addOverlay(int index, ComponentView overlay) {
		if (index >= overlays.length) {
			ComponentView[] grown = new ComponentView[index + 1];
			System.arraycopy(overlays, 0, grown, 0, overlays.length);
			overlays = grown;
		}
		overlays[index] = overlay;
		invalidateLayout();
	}

	public void removeOverlay(int index) {
		if (index < overlays.length && overlays[index] != null) {
			overlays[index] = null;
			invalidate();
		}
	}

	public ComponentView getOverlay(int index) {
		return index >= 0 && index < overlays.length ? overlays[index] : null;
	}

	/**
	 * @return the index of the first overlay, or -1 when there is none.
	 */
	public int overlayIter() {
		return overlayIter(-1);
	}

	/**
	 * @return the index of the next overlay after index, or -1 when there is none.
	 */
	public int overlayIter(int index) {
		for (int i = index + 1; i < overlays.length; i++) {
			if (overlays[i] != null) {
				return i;
			}
		}
		return -1;
	}

	public void invalidateOverlays() {
		for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
			overlays[i].invalidate();
		}
	}

	/**
	 * Prepares the overlays that take part in printing; the base has them already.
	 */
	public void createOverlaysForPrinter() {
		checkLayout();
	}

	/**
	 * The printed form of this view as an overlay of a printed document, or null when it prints
	 * nothing of its own.
	 */
	public PrintableView createPrinter(PrintInfo info, boolean isPreview, Object context, PrintPageProvider provider) {
		return null;
	}

	public void destroy() {
		for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
			overlays[i].destroy();
		}
		overlays = new ComponentView[0];
	}

	protected void throwSXException(short code) throws CellException {
		ObjectUtil.throwSXException(code);
	}
}
