/*
 * Shows a label image in place of an element by reusing the image view: loadImage has the
 * LabelViewDelegate build its labels and takes the start label as the image. Clicks go to the
 * delegate, which gets its command handler from the nearest enclosing EPane once the view is
 * parented.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ViewMouseListener;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.View;

public class LabelEmptyView extends LorvoriaImageView implements ViewMouseListener, CursorChangeView
{

    private LabelViewDelegate _delegate;

    public LabelEmptyView(Element elem, Object data)
    {
    super(null, elem); 
    _delegate = new LabelViewDelegate(this, data);
    }


  public void setParent(View parent)
  {
    super.setParent(parent);
    JTextPane htmlPane = (JTextPane) getContainer();
    if (htmlPane != null)
    {
      Container c;
      // Stops at the first EPane ancestor; without one, the delegate keeps whatever handler it
      // had.
      for (c = htmlPane.getParent();
	   (c != null && !(c instanceof EPane)); c = c.getParent())
	;
      if (c != null)
      {
        EditorEventBroadcaster edCommand = ((EPane)c).getEditorCommandHandler();
        _delegate.setCommandHandler(edCommand);
      }
    }
  }

  public void loadImage()
  {
    // No image is fetched here; the picture comes straight from the delegate, so the loaded and
    // failed flags are set directly.
    _delegate.createLabels(getContainer());
    image = _delegate.getStartLabel();
    imgLoaded = true;
    failed = false;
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

  public Cursor getCursorForView()
  {
    return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  }
}
