package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class LabelCollapsableView extends AView
{

  protected String getDisplayText()
  {
    return _text;
  }

  private FontMetrics _metrics;

  private int _prefSpan = -1;

  private String _text;

  public LabelCollapsableView(Element el, Object text)
  {
    super(el, null);
    _text = (String)text;
  }

  public void paint(Graphics g, Shape a)
  {
    g.setColor(Color.blue);
    Rectangle bounds = ViewUtils.convertToRectangle(a);
    // _metrics is set only in setPropertiesFromAttributes, so that must run before paint or the
    // span methods.
    int baseLine = bounds.y + _metrics.getMaxAscent();
    g.setFont(getFont());
    g.drawString(getDisplayText(), bounds.x, baseLine);

    int d = _metrics.getDescent();
    int y = (bounds.y + bounds.height) - d;
    // Underline is drawn one pixel below the descent line, across the full width.
    g.drawLine(bounds.x, ++y, bounds.x + bounds.width, y);
  }

  protected void setPropertiesFromAttributes()
  {
    super.setPropertiesFromAttributes();
    Font f = getFont();

    // Metrics are refetched only when the font changes; the preferred width is recomputed each
    // time.
    if (_metrics == null || !f.equals(_metrics.getFont()))
    {
      Component c = getContainer();
      Toolkit kit;
      if (c != null)
      {
        kit = c.getToolkit();
      }
      else
      {
        kit = Toolkit.getDefaultToolkit();
      }
      _metrics = kit.getFontMetrics(f);
    }

    _prefSpan = SwingUtilities.computeStringWidth(_metrics, getDisplayText());
  }

  /**
   * Determines the preferred span for this view along an
   * axis.
   *
   * @param axis may be either X_AXIS or Y_AXIS
   * @return the span the view would like to be rendered into;
   *         typically the view is told to render into the span
   *         that is returned, although there is no guarantee;
   *         the parent may choose to resize or break the view
   * @see View#getPreferredSpan
   */
  public float getPreferredSpan(int axis)
  {
    if (axis == View.X_AXIS)
    {
      return _prefSpan;
    }
    else
    {
      return _metrics.getMaxAscent() + _metrics.getMaxDescent();
    }
  }

  /**
   * The minimum span is the same as the preferred span.
   */
  public float getMinimumSpan(int axis)
  {
    return getPreferredSpan(axis);
  }

  public float getMaximumSpan(int axis)
  {
    return getPreferredSpan(axis);
  }


  public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn)
  {
    Rectangle bounds = ViewUtils.convertToRectangle(a);
    // A click on the left half maps to the start offset, on the right half to the end.
    if (x - bounds.x < bounds.width / 2)
    {
      return getStartOffset();
    }
    return getEndOffset();
  }
}
