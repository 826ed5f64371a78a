/*
 * Lays out a vertical block whose content is framed by a start label above and an end label below,
 * both built and drawn by a LabelViewDelegate. Vertical size requirements grow by both label
 * heights, while the horizontal ones widen only to fit the wider label. Layout gives children the
 * height left after the labels and shifts them down past the start label, and paint draws the
 * labels after the block itself. Mouse clicks go to the delegate, which gets a command handler
 * from the enclosing EPane once the view has a parent.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.editlive.common.ViewMouseListener;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class LabelBlockView extends EBlockView implements ViewMouseListener, CursorChangeView
{

    private LabelViewDelegate _delegate;

    public LabelBlockView(Element e, Object data)
    {
      super(e, View.Y_AXIS, null);
      _delegate = new LabelViewDelegate(this, data);

    }

    public void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();	
	    // Labels are rebuilt each time attributes are refreshed, after the superclass has applied
	    // them, using the current hosting container.
	    _delegate.createLabels(getContainer());
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r)
    {
        r = super.calculateMajorAxisRequirements(axis, r);
        return adjustRequirements(axis, r);
    }


    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
    {
        r = super.calculateMinorAxisRequirements(axis, r);
        return adjustRequirements(axis, r);
    }


    private SizeRequirements adjustRequirements(int axis, SizeRequirements r)
    {
      // Example: labels 12 and 10 pixels high turn a preferred height of 100 into 122, and the
      // minimum and maximum grow by the same 22.
      if(axis == Y_AXIS)
      {
        int extraHeight = _delegate.getStartLabelHeight() + _delegate.getEndLabelHeight();
        r.minimum += extraHeight;
        r.preferred += extraHeight;
        r.maximum += extraHeight;
      } else
      {
        // Width only rises to the wider label; labels 80 and 50 wide raise a 60 minimum to 80 but
        // leave a 200 preferred width unchanged.
        int width  = Math.max(_delegate.getStartLabelWidth(), _delegate.getEndLabelWidth());
        r.minimum = Math.max(r.minimum, width);
        r.preferred = Math.max(r.preferred, width);
        r.maximum = Math.max(r.maximum, width);
      }
      return r;
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
    {

        if(axis == Y_AXIS)
        {
            int extraHeight = _delegate.getStartLabelHeight() + _delegate.getEndLabelHeight();
            // With a target of 122 and labels 12 and 10 high, children share 100 and every offset
            // is then moved down by 12.
            int superTargetSpan = targetSpan - extraHeight;
            super.layoutMajorAxis(superTargetSpan, axis, offsets, spans);
            for(int i = 0; i < offsets.length; i++)
            {
              offsets[i] += _delegate.getStartLabelHeight();
            }
        }
        else
        {
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        }
    }


    /**
     * Renders using the given rendering surface and area
     * on that surface.  The view may need to do layout and
     * create child views to enable itself to render into
     * the given allocation.
     *
     * @see View#paint
     *
     * @param g the rendering surface to use
     * @param a the allocated region to render into
     */
	public void paint(Graphics g, Shape a)
	{
		super.paint(g, a);
    Rectangle rect = ViewUtils.convertToRectangle(a);
    _delegate.paintStartLabel(getContainer(), g, rect.x, rect.y);
    // The end label's top sits its own height above the bottom edge of the allocation.
    int imageTop = rect.y + rect.height - _delegate.getEndLabelHeight();
    _delegate.paintEndLabel(getContainer(), g, rect.x, imageTop);
  }

  public void setParent(View parent)
  {
    super.setParent(parent);
    // The cast assumes the hosting container is a JTextPane whenever one is present.
    JTextPane htmlPane = (JTextPane) getContainer();
    if (htmlPane != null)
    {
      Container c;
      // Walks up the Swing component parents to the first EPane; if none is found the delegate's
      // command handler is left as it was.
      for (c = htmlPane.getParent();
	   (c != null && !(c instanceof EPane)); c = c.getParent())
	;
      if (c != null){
	EPane pane = (EPane)c;
	_delegate.setCommandHandler(pane.getEditorCommandHandler());
      }
    }
  }

  public void mouseClicked(MouseEvent e)
  {
   _delegate.mouseClicked(e);
  }

  public void mouseEntered(MouseEvent e)
  {

  }

  public void mouseExited(MouseEvent e)
  {

  }

  public void mousePressed(MouseEvent e)
  {

  }

  public void mouseReleased(MouseEvent e)
  {

  }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
    {
        int iRetVal = super.viewToModel(x, y, a, bias);
          return iRetVal;
    }

  public Cursor getCursorForView()
  {
    return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  }
}
