/*
 * Base for the widget that hosts a component view and its controller. init binds both and marks
 * the component for repaint, and work such as layout, locking and teardown is passed through to
 * that view. Platform-specific behaviour such as mouse state, painting, cursors, focus and bounds
 * is left abstract, while optional features like scrollbars, text areas, printing and clipboard
 * access default to returning null or doing nothing. It also keeps a lazily created list of UI
 * action listeners that fireUIEvent notifies in registration order, and it answers tooltip queries
 * from the controller's current mouser.
 */
package com.mirafen.mvc;

import app.controls.ActionEvent;
import app.controls.ActionListener;
import app.controls.ModelSource;
import app.controls.ModelView;
import app.controls.RangeModel;
import app.controls.Scrollbar;
import app.controls.SyncedTextArea;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.FallbackMeasure;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.Transform2D;
import com.mirafen.util.HintedBase;
import com.mirafen.util.LocalizedResources;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ThreadLocale;

import java.awt.Dialog;
import java.awt.Dimension;

public abstract class ViewComponent extends HintedBase {
    protected transient ComponentView view;
    protected transient ViewController controller;
    protected transient boolean needsRepaint;
    /**
     * Guards destroy so the view is destroyed only once.
     */
    protected transient boolean destroyed;
    protected transient int boundsX;
    protected transient int boundsY;
    protected transient int boundsWidth;
    protected transient int boundsHeight;
    protected transient boolean enabled = true;
    /**
     * Registered ActionListeners in order; null whenever no listener is registered.
     */
    private java.util.Vector uiListeners;

    /**
     * Sets the flag before destroying the view so repeat calls do nothing; init must have run
     * first, since the view is dereferenced.
     */
    public void destroy() {
        if (!destroyed) {
            destroyed = true;
            view.destroy();
        }
    }

    public ComponentView getView() {
        return view;
    }

    public ViewController getController() {
        return controller;
    }

    public boolean hasClient() {
        return false;
    }

    public ViewComponent getClient() {
        return null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Must be called before any method that reaches the view or controller, as both stay null
     * until here; a freshly bound component starts out needing a repaint.
     */
    public void init(ComponentView view, ViewController controller) {
        this.view = view;
        this.controller = controller;
        needsRepaint = true;
    }

    public boolean isRepaint() {
        return needsRepaint;
    }

    public void setRepaint(boolean value) {
        needsRepaint = value;
    }

    /**
     * The delay argument is not consulted at this level; the rectangle goes straight to repaint.
     */
    public void invalidate(int x, int y, int width, int height, boolean delay) {
        repaint(x,y,width, height);
   }

    public void invalidateLayout() {
        view.invalidateLayout();
    }

    /**
     * Repaints the whole area held in the bounds fields, which are all zero until something
     * assigns them.
     */
    public void invalidate() {
        repaint(boundsX,boundsY,boundsWidth, boundsHeight);
    }

    public ThreadLocale getGroup() {
        return view.getModel().getGroup();
    }

    public void getLock() {
        view.getLock();
    }

    /**
     * Release goes through the model's group returned by getGroup, while acquiring goes through
     * the view.
     */
    public void releaseLock() {
        getGroup().releaseLock();
    }

    public void rewindLock(int locks) {
        view.rewindLock(locks);
    }

    public void updateView() {
    }

    // implemented by subclasses to create a usable client view.

    public abstract void getBounds(SizedRect bounds);

    public abstract Dimension getPreferredSize();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract java.awt.Component getMouseComponent();

    public abstract int getMouseButton();

    public abstract int getMouseX();

    public abstract int getMouseY();

    public abstract int getScreenMouseX();

    public abstract int getScreenMouseY();

    public abstract boolean isMouseClick();

    public abstract boolean isAltDown();

    public abstract boolean isControlDown();

    public abstract boolean isScrollLock();

    public abstract boolean isShiftDown();

    public abstract boolean isMouseDown();

    public abstract boolean isFocus();

    public abstract boolean isActive();

    public abstract boolean isDisplayable();

    public abstract DeviceContext getDC();

    public abstract Transform2D createTransform();

    public abstract boolean isShowing();

    public abstract void release(DeviceContext dc);

    public abstract void repaint(int x, int y,
            int width, int height);

    public abstract void requestFocus();

    public abstract void setBounds(int x, int y,
            int width, int height);
    
    public abstract void doModal(Dialog dialog);

    public abstract void add(Object component, boolean firePropertyChange, int i);

    public abstract void remove(Object component, boolean firePropertyChange);

    public abstract void addListeners(Object client);

    public abstract void removeListeners(Object client);

    public abstract void childIsActive();

    public abstract ModelView getPanel();

    public abstract short setCursor(short id);

    public abstract short createCursor(
            LocalizedResources sc, int cursorId);

    public abstract void deleteCursor(short h);

    public abstract com.mirafen.paint.Icon createImageIcon(
            LocalizedResources sc, int i,
            int r);

    public abstract boolean isInvertOnDrag();

    public abstract void updateGUILater();


    // sets visible/hidden.
    public abstract void setVisible(boolean b);

    public abstract int getUILocale();

    public abstract LocaleSettings getBasicLocaleInfo();

    public abstract boolean isPopupTrigger();

    public abstract void beginDrag(Mouser mouser);

    public abstract int getTextHeight(Font systemFont);

    public void setTimer() {
    }

    public void killTimer() {
    }

    /**
     * Wraps the range model in a source whose changed notification does nothing, so the model is
     * exposed without any change handling.
     */
    public ModelSource createBoundedRangeAdapter(final RangeModel model) {
        return new ModelSource() {

            public RangeModel getModel() {
                return model;
            }

            public void changed() {
            }
        };
    }

    public void setAllowChangeSelection(boolean tracking) {
    }

    public void drawScrollAnchor(int pixelX, int pixelY) {
    }

    public void setAnchor(int x, int y, short cursorId) {
    }

    public boolean userClick() {
        return false;
    }

    public void userMove() {
    }

    /**
     * Asks the controller to re-evaluate its mouser; the controller must already be set by init.
     */
    public void checkController() {

        controller.checkMouser();
    }

    /**
     * The base offers no scrollbar and returns null; callers must handle that unless a subclass
     * overrides this.
     */
    public Scrollbar createScrollbar(boolean vertical) {
        return null;
    }

    public ModelView createPanel(ComponentView view,
            ViewController controller) {
        return null;
    }

    public SyncedTextArea createMultiFontTextArea(
            NumberValue cellData, int longestLine, boolean horizScrollable) {
        return null;
    }

    public FallbackMeasure createTextLayout() {
        return null;
    }

    public PrintJob createPreviewJob(PrintSettings printSettings) {
        return null;
    }

    public PrintJob createPrintJob(PrintSettings jobAttributes, Object page) {
        return null;
    }

    public String editText(String text, String task, 
			  int ox, int oy, int index, 
			  int length) {
	return null;
    }

    public ClipboardAccess getClipboardAdapter() {
        return null;
    }

     /**
      * Tooltip text comes from whichever mouser the controller currently holds, for example the
      * new-tab mouser's controller-supplied text; null when there is no controller or no mouser.
      */
     public String getToolTipText() {
        if (controller != null) {
            Mouser mouser = controller.getMouser();
            if (mouser != null) {
                return mouser.getToolTipText();
            }
        }
        return null;
     }

    public int messageBox(String msgText,
            String dialogName,
            short flags) {
        return 0;
    }

    /**
     * The list is created on first registration; duplicates are kept, so a listener added twice is
     * notified twice.
     */
    public void addUIListener(ActionListener client) {
        if (uiListeners == null) {
            uiListeners = new java.util.Vector();
        }
        uiListeners.addElement(client);
    }

    /*
     * do nothing, unless needed.
     */
    public void convertUIEventSource(
            ActionEvent event) {
    }

    /**
     * The listener count is read once before the loop, and the event source is converted only when
     * at least one listener will receive it.
     */
    public void fireUIEvent(ActionEvent event) {
        int size = getUIListenerCount();
        if (size > 0) {
            this.convertUIEventSource(event);
        }
        for (int i = 0; i < size; i++) {
            ActionListener client = getUIListener(i);
            client.actionPerformed(event);
        }
    }

    public ActionListener getUIListener(int i) {
        return (ActionListener) uiListeners.elementAt(i);
    }

    /**
     * A null list counts as zero listeners.
     */
    public int getUIListenerCount() {
        return uiListeners != null ? uiListeners.size() : 0;
    }

    /**
     * Removes only the first matching entry, and drops the list once it is empty so the count
     * returns to zero and the next add starts a fresh list.
     */
    public void removeUIListener(ActionListener client) {
        if (uiListeners != null) {
            uiListeners.removeElement(client);
            if (uiListeners.size() < 1) {
                uiListeners = null;
            }
        }
    }

    public boolean wantsUIEvents() {
        return uiListeners != null && uiListeners.size() > 0;
    }
}
