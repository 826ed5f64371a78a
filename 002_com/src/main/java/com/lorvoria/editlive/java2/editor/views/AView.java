package com.lorvoria.editlive.java2.editor.views;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.bookmark.BookmarkUtils;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Segment;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.InlineView;

/**
 * Inline view for an A element that also draws a dashed underline under bookmarks and paints CSS
 * borders through a BorderPainter.
 */
public class AView extends InlineView {
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.AView");

  private Element element;
  boolean bookmark = false;
  private BorderPainter _borderPainter;

  private boolean impliedCR;

  public AView(Element e, ThreadPool tp) {
    super(e);
    element = e;
    _borderPainter = new BorderPainter(element, this);
    checkImpliedCR();
  }

  // If an A tag holds only a newline and its parent has
  // multiple elements, we can assume it is
  // in fact implied; just as with an implied P
  // So we will make it return a preferred size of 0
  private void checkImpliedCR() {
    // Cleared first so a later edit that removes the lone newline makes the view size normally
    // again.
    impliedCR = false;
    
    // The check is only made on Java 1.4; on any other version impliedCR stays false and the view
    // keeps its normal size.
    if (VersionUtils.isJava4()) {
      final Segment segText = getText(getStartOffset(), getEndOffset());
      final Element parent = element.getParentElement();
      if ((segText.count == 1) && (segText.first() == '\n') &&
          (parent != null) && (parent.getElementCount() > 1)) {
        impliedCR = true;
      }
    }
  }

  protected void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    // The super constructor can call this before the painter field has been assigned, so the
    // painter may still be null here.
    if (_borderPainter != null) {
      _borderPainter.update();
    }

    // Read on every attribute refresh, so a view that gains or loses bookmark attributes changes
    // its underline on the next paint.
    bookmark = BookmarkUtils.isBookmark(element.getAttributes());
  }

  public float getPreferredSpan(int axis) {
    if (impliedCR) {
      // Zero on both axes, so an implied newline anchor takes up no room in the row.
      return 0;
    } else {
      return super.getPreferredSpan(axis);
    }
  }
  
  public void setGlyphPainter(GlyphView.GlyphPainter painter) {
    // Every painter the view is given is wrapped, so track-changes drawing applies whatever
    // painter Swing picks.
    super.setGlyphPainter(new TrackChangesDelegatingGlyphPainter((LorvoriaStyleSheet)getStyleSheet(), painter));
  }

  public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    // The text may now be or no longer be a lone newline, so this is re-checked before the
    // superclass updates layout.
    checkImpliedCR();
    super.insertUpdate(e, a, f);
  }

  public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    checkImpliedCR();
    super.removeUpdate(e, a, f);
  }

  public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    checkImpliedCR();
    super.changedUpdate(e, a, f);
  }

  public void paint(Graphics g, Shape a) {
    Rectangle alloc = ViewUtils.convertToRectangle(a);
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

    // The fractional metrics hint is switched off just before the text is drawn, so the underline
    // spans below are measured without fractional metrics.
    super.paint(g, alloc);

    if (bookmark) {

      int start = getStartOffset();
      int end = getEndOffset();
      View parent = getParent();
      // Trailing whitespace is trimmed only when this view ends where its parent ends, so the
      // underline stops at the last visible glyph of the line.
      if (parent != null && parent.getEndOffset() == end) {
        // remove white space from bookmark underline
        Segment s = getText(start, end);
        // Walks back from the end of the segment; an all-whitespace run ends with count 0 and end
        // == start, giving a zero-length line.
        while (s.count > 0 && Character.isWhitespace(s.array[s.count - 1])) {
          end--;
          s.count--;
        }
      }

      int x0 = alloc.x;
      int pos = getStartOffset();
      // pos and start both come from getStartOffset, so with the code as shown this offset is
      // never added.
      if (pos != start) {
        x0 += (int) getGlyphPainter().getSpan(this, pos, start, getTabExpander(), x0);
      }

      int x1 = x0 + (int) getGlyphPainter().getSpan(this, start, end, getTabExpander(), x0);
      int y = alloc.y + alloc.height - (int) getGlyphPainter().getDescent(this); // This causes the line to be just under the baseline
      // The line sits one pixel under the descent line. For example, with alloc.y 10, height 16
      // and descent 4, y is 22 before this step and 23 after.
      y++; // move the line one pixel further down

      Graphics2D g2 = ((Graphics2D) g);
      Stroke currStroke = g2.getStroke();
      float[] dashArray = {3f, 3f}; // NOTE stroke size is in the context of the zoom
      g2.setColor(Color.blue);
      // A 1-unit dashed stroke, 3 units on and 3 off; the caller's stroke is put back afterwards
      // so later painting is not dashed.
      g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, dashArray, 0));
      g2.drawLine(x0, y, x1, y);
      g2.setStroke(currStroke);
    }

    if (_borderPainter != null) {
      _borderPainter.paint(g, alloc);
    }

  }

  public int getBreakWeight(int axis, float pos, float len) {
    // Only a no-wrap anchor inside an EParagraphRow can force a break here.
    if (getParent() instanceof EParagraphRow  && ViewUtils.hasNoWrap(this)) {
      // If the AnchorView is larger than the parent
      // Allow the EParagraphView to break before this
      if (pos == 0f) {
        EParagraphRow row = (EParagraphRow)getParent();
        EParagraphView paragraph = (EParagraphView) row.getParent();
        float flowSpan = paragraph.getFlowSpan(ViewUtils.getOffsetInParent(row));
        // An anchor at the start of the row that asks for exactly the full flow span is moved to a
        // fresh line instead of breaking inside it.
        if (len == flowSpan) {
          return ForcedBreakWeight; // Want the paragraph to put this on a new line
        }
      }
    }

    try {
      // Both error handlers turn one known failure into BadBreakWeight; any other error or message
      // is rethrown unchanged.
      return super.getBreakWeight(axis, pos, len);
    } catch (Error e) {
      // An Error was seen to be thrown on an elements with only a whitespace character
      // javax.swing.text.StateInvariantError: bad position: 0 start: 0 end: 2
      // If it is the right error will just assume Bad Break and trudge on
      if ("javax.swing.text.StateInvariantError".equals(e.getClass().getName())) {
        log.debug("State Invariant Error thrown looking up break weight, will return a bad break weight.");
        return BadBreakWeight;
      } else {
        throw e;
      }
    } catch (IllegalArgumentException e) {
      // Matched by exact message text, so a different wording is rethrown.
      if ("offset out of bounds".equals(e.getMessage())) {
        return BadBreakWeight;
      } else {
        throw e;
      }
    }
  }
}
