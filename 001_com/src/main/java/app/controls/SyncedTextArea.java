/*
 * Wraps a TextPeer and passes text, font, selection, focus and clipboard calls through to it.
 * Geometry calls go instead to a separate component when one was given. It listens to its own peer
 * and to every input added with addSync. On each notice, update() copies the selection into the
 * peer and the synced inputs and, when auto size is on, runs updateLayout. updateLayout measures
 * the styled text through the peer's device context, fits it between the minimum and maximum
 * sizes, moves the rectangle by alignment, lets an optional sizer adjust it, and then sets the
 * bounds and a top margin.
 */
package app.controls;

import app.graphics.TextPeer;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Rect;
import com.mirafen.paint.StyledText;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.FontRuns;
import com.mirafen.paint.TextFormat;

import java.awt.Dimension;
import java.util.Vector;

/**
 * a TextInput that can sync to other TextInputs and auto size
 */
public class SyncedTextArea implements TextInput, TextAreaListener {


  private TextPeer nativeArea;
  private ViewComponent component;

  private boolean autoSize = false;
  private SizedRect minSize; // minimum auto size width and height
  private SizedRect maxSize; // maximum auto size width and height

  private com.mirafen.mvc.ViewComponent view;
  private TextAreaSizer sizer = null;
  /**
   * Holds the last rectangle given to the sizer, so clipToSizer can skip calls with the same
   * rectangle.
   */
  private SizedRect sizerBounds;

  private int verticalAlignment = 0; // vertical alignment
  /**
   * Inputs this object listens to; it is null until the first addSync and null again after
   * removeAllSyncs.
   */
  private Vector syncedAreas;
  /**
   * A selection from an action 4 notice that did not yet fit inside the target's text; -1 means
   * none is pending. It is one pair shared by the peer and all synced inputs.
   */
  private int pendingStart = -1;
  private int pendingLength = -1;
  /**
   * Set by markFontChanged and cleared when isFontChanged reads it.
   */
  private boolean fontChanged = false;
  /**
   * Makes update return at once while an update pass is already running on this object.
   */
  private boolean updating = false;

  private StyledText styledText; // text layout
  /**
   * Rectangles reused by updateLayout rather than allocated on each pass.
   */
  private SizedRect currentBounds;
  private Rect workRect;
  /**
   * Content size found by the last layout, -1 before the first. updateLayout uses it to tell text
   * that shrank from bounds set elsewhere.
   */
  private int lastWidth = -1;
  private int lastHeight = -1;


  public SyncedTextArea(com.mirafen.mvc.ViewComponent view, TextPeer nativeArea, ViewComponent component) {
    this.view = view;
    this.nativeArea = nativeArea;
    this.component = component;

    // Registering here routes the peer's change notices into update(); removeAllListeners undoes
    // this.
    nativeArea.addListener(this);
  }

  public void getLock() {
    view.getLock();
  }

  public void releaseLock() {
    view.releaseLock();
  }

  public char charAt(int pos) {
    return nativeArea.charAt(pos);
  }

  public void setSizer(TextAreaSizer sizer) {
    this.sizer = sizer;
  }

  public void destroy() {
    nativeArea.destroy();
  }

  public void setScale(int scale) {
    nativeArea.setScale(scale);
  }

  // bounds and sizing

  public void getBounds(SizedRect bounds) {
    // Like the other geometry methods, this goes to the separate component when one exists and
    // otherwise to the peer.
    if (component == null)
      nativeArea.getBounds(bounds);
    else
      component.getBounds(bounds);
  }

  public void setBounds(int x, int y, int width, int height) {
    if (component == null)
      nativeArea.setBounds(x, y, width, height);
    else
      component.setBounds(x, y, width, height);
  }

  /**
   * Returns false without calling the sizer when the rectangle equals the last one given to it.
   * Example: bounds (10,20)-(110,70) are stored as x 10, y 20, width 100, height 50. If the sizer
   * changes the width to 80, bounds become (10,20)-(90,70) and true is returned.
   */
  private boolean clipToSizer(Rect bounds) {
    if (sizer != null) {
      if (sizerBounds == null)
        sizerBounds = new SizedRect();
      else if (bounds.left == sizerBounds.x &&
          bounds.top == sizerBounds.y &&
          bounds.getWidth() == sizerBounds.width &&
          bounds.getHeight() == sizerBounds.height)
        return false; // no change.

      sizerBounds.setBounds(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
      if (sizer.sizeTextArea(sizerBounds)) {
        // sizerBounds now holds the sizer's result, so a later call with this same rectangle
        // returns false at once.
        bounds.set(sizerBounds.x, sizerBounds.y, sizerBounds.x + sizerBounds.width, sizerBounds.y + sizerBounds.height);
        return true;
      }

      // The sizer may have written to sizerBounds even when it returned false, so the input is
      // stored again for the next comparison.
      sizerBounds.setBounds(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
    }
    return false;
  }


  // selection and caret positioning

  public int getSelectionEnd() {
    return nativeArea.getSelectionEnd();
  }

  public int getSelectionStart() {
    return nativeArea.getSelectionStart();
  }

  public void setCaretPosition(int pos) {
    nativeArea.setCaretPosition(pos);
  }

  public Dimension getPreferredSize() {
    if (component != null)
      return component.getPreferredSize();
    else
      return nativeArea.getPreferredSize();
  }

  public void requestFocus() {
    if (component == null)
      nativeArea.requestFocus();
    else
      component.requestFocus();
  }

  // visibility

  public void setVisible(boolean visible) {
    nativeArea.setVisible(visible);
  }

  public boolean isShowing() {
    return nativeArea.isShowing();
  }


  // text selection

  public void select(int start, int end) {
    nativeArea.select(start, end);
  }

  /**
   * The full text is fetched from the peer on each call.
   */
  public int indexOf(char zchar) {
    return getText().indexOf(zchar);
  }

  public boolean isFocus() {
    return nativeArea.isFocus();
  }

  public void replaceSelection(String txt) {
    nativeArea.replaceSelection(txt);
  }


  // layout

  public void setBoundsWithClip(int x, int y, int width, int height,
                                int clipX, int clipY, int clipWidth, int clipHeight) {
    if (component == null)
      nativeArea.setBoundsWithClip(x, y, width, height, clipX, clipY, clipWidth, clipHeight);
    else
      component.setBoundsWithClip(x, y, width, height, clipX, clipY, clipWidth, clipHeight);
  }


  // format & styled text handling

  /**
   * answer true if changes
   */
  public boolean setText(String txt) {
    return nativeArea.setTxt(txt, null);
  }

  /**
   * answer true if changes
   */
  public boolean setFont(Font font, int start, int length) {
    return nativeArea.setFnt(font, start, length);
  }

  public boolean setHorizontalAlignment(int align) {
    return nativeArea.setHorzAlign(align);
  }

  public void setWantsMouseEvents(boolean want) {
    nativeArea.setWantsMouseEvents(want);
  }

  public boolean wantsMouseEvents() {
    return nativeArea.wantsMouseEvents();
  }

  public String getText() {
    return nativeArea.getTxt();
  }

  public void setViewData(Object obj) {
    nativeArea.setViewData(obj);
  }

  public Object getViewData() {
    return nativeArea.getViewData();
  }

  /**
   * return true if changes
   */
  public boolean setVerticalAlignment(int vert) {
    // The layout only does something when auto size is on.
    if (verticalAlignment != vert) {
      verticalAlignment = vert;
      updateLayout();
      return true;
    } else
      return false;
  }

  /**
   * Auto size is turned off so that the alignment setters do not each trigger a layout, and one
   * layout runs at the end if anything changed.
   */
  public boolean set(TextFormat format) {
    // disable autosize while setting runs
    boolean oldAutoSize = autoSize;
    autoSize = false;

    boolean changes = setHorizontalAlignment(format.getHorizontalAlignment());
    if (setVerticalAlignment(format.getVerticalAlignment()))
      changes = true;

    // set runs
    int numRuns = format.getNumFonts();
    for (int i = 0; i < numRuns; i++) {
      // Run i spans from its own font position to the next run's position, and the last run
      // reaches the current text end. Example: positions 0 and 5 with 12 characters give lengths 5
      // and 7, so the text must be set before the format.
      int end = (i >= numRuns - 1) ? getText().length() : format.getFontPos(i + 1);
      int start = format.getFontPos(i);
      if (setFont(format.getFont(i), start, end - start)) {
        changes = true;
      }
    }

    // restore autosize
    autoSize = oldAutoSize;
    if (changes) updateLayout();

    return changes;
  }

  public boolean set(StyledText value) {
    // disable autoSize while setting text and style, then do layout once
    boolean oldAutoSize = autoSize;
    // The nested set(TextFormat) saves and restores false here, so only this outer restore turns
    // auto size back on and runs the single layout.
    autoSize = false;

    // Both text and style are always applied; the result is true if either changed.
    boolean changes = setText(value.getText().toString()) |
        set(value.getStyle());

    // layout
    autoSize = oldAutoSize;
    if (changes) updateLayout();

    return changes;
  }

  public void get(TextFormat format) {
    format.setHorizontalAlignment(nativeArea.getHorzAlign());
    // Vertical alignment comes from this object's field, and the horizontal alignment and runs
    // come from the peer.
    format.setVerticalAlignment(verticalAlignment);
    format.setRuns(nativeArea.getRuns());
  }

  public FontRuns getRuns() {
    return nativeArea.getRuns();
  }

  public void get(StyledText value) {
    value.setText(getText());
    get(value.getStyle());
  }

  /**
   * Skips setText when the text is equal; txt must not be null.
   */
  public void setCheckedText(String txt) {
    if (!txt.equals(getText()))
      setText(txt);
  }


  // synchronization

  public void addSync(TextInput source) {
    if (syncedAreas == null)
      syncedAreas = new Vector();

    // This object registers as a listener before the source is synced to it, and the source is
    // stored so removeAllSyncs can unregister it.
    source.addListener(this);
    source.syncTo(this);
    syncedAreas.addElement(source);
  }

  public void removeAllSyncs() {
    if (syncedAreas != null) {
      for (int i = 0; i < syncedAreas.size(); i++)
        ((TextInput) syncedAreas.elementAt(i)).removeListener(this);

      syncedAreas.removeAllElements();
      syncedAreas = null;
    }
  }

  public void removeAllListeners() {
    removeAllSyncs();
    nativeArea.removeListener(this);
  }

  // Private.

  private void markFontChanged(int start, int end) {
    // The flag is set only while the peer holds more than one font run; otherwise nothing is
    // recorded.
    if (!fontChanged && nativeArea.getRuns().getNumFonts() > 1) {
      fontChanged = true;
    }
  }

  public boolean isFontChanged() {
    // Reading clears the flag, so a second call returns false until it is set again.
    boolean ret = fontChanged;
    fontChanged = false;
    return ret;
  }

  /**
   * For action 4 from another input, the selection is applied if both ends lie within area's text,
   * and otherwise it is kept as pending. Other actions retry the pending selection. Example: with
   * text of length 3, start 2 and length 4 give end 6, so the selection waits. Once the text
   * reaches 6 characters, the next notice selects 2..6.
   */
  private void syncSelection(TextInput source, TextInput area, int action, int start, int length) {
    if (source != area) {
      // synchronize caret and selection
      String txt = area.getText();
      if (action == 4) {
        int tlen = txt.length();
        int end = start + length;
        if (start <= tlen && end <= tlen) {
          pendingStart = -1;
          pendingLength = -1;
          area.select(start, end);
          markFontChanged(start, end);
        } else {
          pendingStart = start;
          pendingLength = length;
        }
      } else if (pendingStart != -1) {
        int tlen = area.getText().length();
        if (pendingStart <= tlen && pendingStart + pendingLength <= tlen) {
          area.select(pendingStart, pendingStart + pendingLength);
          markFontChanged(pendingStart, pendingStart + pendingLength);
          pendingStart = -1;
          pendingLength = -1;
        }
      }
    } else if (syncedAreas == null && action == 4)
      markFontChanged(0, 0);
  }

  public void update(TextInput source, int action, int start, int length) {
    if (!updating) {
      updating = true;

      // The peer is handled first and then each synced input, all with the same source and range.
      syncSelection(source, nativeArea, action, start, length);
      if (syncedAreas != null) {
        for (int i = 0; i < syncedAreas.size(); i++)
          syncSelection(source, (TextInput) syncedAreas.elementAt(i), action, start, length);
      }

      // auto size
      if (autoSize && action != 4)
        updateLayout();

      updating = false;
    }
  }

  private void updateLayout() {
    if (autoSize) {

      // create if necessary
      if (currentBounds == null) {
        currentBounds = new SizedRect();
      }

      // use current position and size
      getBounds(currentBounds);
      // An area with no positive size is left as it is.
      if (currentBounds.width > 0 && currentBounds.height > 0) {
        if (styledText == null)
          styledText = new StyledText();
        get(styledText);
        // Wrapping is on so that text measured against the maximum width breaks into lines instead
        // of growing wider.
        styledText.setWordWrap(true);
        styledText.setCharacterWrap(true);

        // measure the text within the maximum size
        if (workRect == null)
          workRect = new Rect();
        DeviceContext dc = nativeArea.getDC();
        workRect.set(0, 0, maxWidth(), maxHeight());
        // The code reads the measured size back from workRect, and the context is handed back to
        // the view right after.
        dc.drawText(styledText, workRect, 2560L);
        view.release(dc);

        // border margins
        int borderWidth = getBorderMargin().left + getBorderMargin().right;
        int borderHeight = getBorderMargin().top + getBorderMargin().bottom;

        // size needed for the text including the margins
        int WIDTH = workRect.getWidth() + borderWidth;
        int HEIGHT = workRect.getHeight() + borderHeight;

        // compute textarea position and size
        boolean expandedX = false;
        boolean expandedY = false;
        // Each expanded flag is set at most once and the loop repeats only after one of them is
        // newly set, so it ends after three passes at most.
        while (true) {
          // text fits within the minimum size: only adjust the top margin
          if (minWidth() > 0 && WIDTH <= minWidth() &&
              minHeight() > 0 && HEIGHT <= minHeight()) {
            // Text that fits the minimum size keeps the current bounds, and only the top margin
            // changes. Example: minimum height 40 and content height 32 give diff 8. Alignment 1
            // gives a margin of 4, 2 gives 8, and any other value gives 0.
            int diff = minHeight() - HEIGHT;
            switch (verticalAlignment) {
              case 1:
                setTopMargin(diff / 2);
                break;
              case 2:
                setTopMargin(diff);
                break;
              default:
                setTopMargin(0);
                break;
            }

            lastWidth = WIDTH;
            lastHeight = HEIGHT;
            return; // abort
          }

          if (maxWidth() > 0 && WIDTH > maxWidth())
            WIDTH = maxWidth();
          if (maxHeight() > 0 && HEIGHT > maxHeight())
            HEIGHT = maxHeight();

          // nothing to do if the size did not change
          if (WIDTH == currentBounds.width && HEIGHT == currentBounds.height)
            return;

          boolean offsetChangedX = false;
          boolean offsetChangedY = false;
          boolean widthChanged = false;
          boolean heightChanged = false;
          workRect.set(currentBounds.x, currentBounds.y, currentBounds.x + currentBounds.width, currentBounds.y + currentBounds.height);
          // The width is applied when it grows, or when it falls below the last layout's width.
          // Example: current width 100 and WIDTH 140 move left by 20 for alignment 2 and by 40 for
          // alignment 3, keeping the right edge. Alignment 3 counts only as an offset change.
          if (WIDTH > currentBounds.width || WIDTH < lastWidth) {
            // align horizontally
            switch (styledText.getStyle().getHorizontalAlignment()) {
              case 2:
                workRect.left -= (WIDTH - currentBounds.width) / 2;
                offsetChangedX = true;
                widthChanged = true;
                break;
              case 3:
                offsetChangedX = true;
                workRect.left -= WIDTH - currentBounds.width;
                break;
              default:
                widthChanged = true;
                break;
            }
            workRect.right = workRect.left + WIDTH;
          }
          // The height is applied when it differs from both the current height and the last
          // layout's height. Alignment 2 moves only the top edge and keeps the bottom.
          if (HEIGHT != currentBounds.height && HEIGHT != lastHeight) {
            // align vertically
            switch (verticalAlignment) {
              case 1:
                workRect.top -= (HEIGHT - currentBounds.height) / 2;
                workRect.bottom = workRect.top + HEIGHT;
                heightChanged = true;
                offsetChangedY = true;
                break;
              case 2:
                offsetChangedY = true;
                workRect.top -= HEIGHT - currentBounds.height;
                break;
              default:
                workRect.bottom = workRect.top + HEIGHT;
                heightChanged = true;
                break;
            }
          }


          // no maximum bounds to keep within
          if (maxSize == null)
            break;

          // keep within the maximum bounds, or the current bounds if those lie outside
          if (!expandedX && (offsetChangedX || widthChanged)) {
            // The allowed span is the union of the maximum area and the current bounds. Example: a
            // maximum of 0..300 with current bounds 250..350 allows 0..350.
            int left = Math.min(maxX(), currentBounds.x);
            int right = Math.max(maxRight(), currentBounds.x + currentBounds.width);
            // Example: when the left edge reaches -30 against an allowed left of 0 and the right
            // edge of 110 lies within range, left is pinned to 0 and right moves to 80.
            if (offsetChangedX && workRect.left < left) {
              expandedX = true;
              if (widthChanged) {
                if (workRect.right > right)
                  workRect.right = right;
                else
                  workRect.right -= left - workRect.left;
              }
              workRect.left = left;
            } else if (widthChanged && workRect.right > right) {
              expandedX = true;
              if (offsetChangedX)
                workRect.left += workRect.right - right;
              workRect.right = right;
            }
            if (expandedX) {
              // measure the text again at the clipped width
              workRect.set(0, 0, workRect.getWidth() - borderWidth, maxHeight());
              dc = nativeArea.getDC();
              dc.drawText(styledText, workRect, 32768L);
              view.release(dc);
              WIDTH = workRect.getWidth() + borderWidth;
              HEIGHT = workRect.getHeight() + borderHeight;
              continue;
            }
          }

          if (!expandedY && (offsetChangedY || heightChanged)) {
            int top = Math.min(maxY(), currentBounds.y);
            int bottom = Math.max(maxBottom(), currentBounds.y + currentBounds.height);
            if (offsetChangedY && workRect.top < top) {
              expandedY = true;
              if (heightChanged) {
                if (workRect.bottom > bottom)
                  workRect.bottom = bottom;
                else
                  workRect.bottom -= top - workRect.top;
              }
              workRect.top = top;
            } else if (heightChanged && workRect.bottom > bottom) {
              expandedY = true;
              if (offsetChangedY)
                workRect.top += workRect.bottom - bottom;
              workRect.bottom = bottom;
            }

            // don't measure again if the width was already clipped
            if (expandedY && !expandedX) {
              // measure the text again at the clipped height
              workRect.set(0, 0, maxWidth(), workRect.getHeight() - borderHeight);
              dc = nativeArea.getDC();
              dc.drawText(styledText, workRect, 8192L);
              view.release(dc);
              WIDTH = workRect.getWidth() + borderWidth;
              HEIGHT = workRect.getHeight() + borderHeight;
              continue;
            }
          }
          break; // break out of while true
        }

        // let the text area sizer adjust the bounds
        clipToSizer(workRect);

        // maintain vertical alignment if unable to expand
        if (HEIGHT < workRect.getHeight()) {
          int diff = workRect.getHeight() - HEIGHT;
          switch (verticalAlignment) {
            case 1:
              setTopMargin(diff / 2);
              break;
            case 2:
              setTopMargin(diff);
              break;
            default:
              setTopMargin(0);
              break;
          }
        } else
          setTopMargin(0);

        setBounds(workRect.left, workRect.top, workRect.getWidth(), workRect.getHeight());
        lastWidth = WIDTH;
        lastHeight = HEIGHT;
      }
    }
  }

  /**
   * if true then textarea will automatically resize to match text line text
   * height and the width of text box
   */
  public void setAutoSize(boolean autoSize) {
    // Turning auto size on lays out at once; turning it off only stops later layouts.
    this.autoSize = autoSize;
    updateLayout();
  }

  public void setMinSize(int left, int top, int right, int bottom) {
    if (minSize == null)
      minSize = new SizedRect();
    // The corners are stored as width and height, and only those two values limit the minimum
    // size.
    minSize.setBounds(left, top, right - left, bottom - top);
  }

  public void setMaxSize(int left, int top, int right, int bottom) {
    if (maxSize == null)
      maxSize = new SizedRect();
    maxSize.setBounds(left, top, right - left, bottom - top);
  }

  private int minWidth() {
    return minSize != null ? minSize.width : 0;
  }

  private int minHeight() {
    return minSize != null ? minSize.height : 0;
  }

  private int maxWidth() {
    // A missing maximum or a zero width means no limit, which is represented by Integer.MAX_VALUE
    // / 2.
    return maxSize != null && maxSize.width != 0 ? maxSize.width : Integer.MAX_VALUE / 2;
  }

  private int maxHeight() {
    return maxSize != null && maxSize.height != 0 ? maxSize.height : Integer.MAX_VALUE / 2;
  }

  private int maxX() {
    // Without a maximum size the allowed area starts at 0, while its right and bottom edges are
    // effectively unlimited.
    return maxSize != null ? maxSize.x : 0;
  }

  private int maxY() {
    return maxSize != null ? maxSize.y : 0;
  }

  private int maxRight() {
    return maxSize != null && maxSize.width != 0 ? maxSize.x + maxSize.width : Integer.MAX_VALUE / 2;
  }

  private int maxBottom() {
    return maxSize != null && maxSize.height != 0 ? maxSize.y + maxSize.height : Integer.MAX_VALUE / 2;
  }

  public void addListener(TextAreaListener listener) {
    nativeArea.addListener(listener);
  }

  public void removeListener(TextAreaListener listener) {
    nativeArea.removeListener(listener);
  }

  public void cut(Object container) {
    nativeArea.cut(container);
  }

  public void copy(Object container) {
    nativeArea.copy(container);
  }

  public void paste(Object container) {
    nativeArea.paste(container);
  }

  public TextInput getNativeTextArea() {
    return nativeArea;
  }

  public ViewComponent getNativeComponent() {
    // Returns the separate component when there is one, and the peer otherwise.
    return component != null ? component : nativeArea;
  }

  public void setTopMargin(int top) {
    nativeArea.setTopMargin(top);
  }

  public Rect getBorderMargin() {
    return nativeArea.getBorderMargin();
  }

  public void setEmptyBorder() {
    nativeArea.setEmptyBorder();
  }

  public int getNumRows() {
    // Always reports one row.
    return 1;
  }

  public void syncTo(TextInput source) {
    nativeArea.syncTo(source);
  }

  public Object getNativeTextComponent() {
    return nativeArea.getNativeTextComponent();
  }

}
