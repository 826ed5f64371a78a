package com.lorvoria.editlive.java2.editor.ui;

import java.awt.Container;
import java.awt.Point;

import javax.swing.JToolTip;

/**
 * Utility class to create and display a tool tip which shows the size
 * dimensions of an object as it is being resized.
 * <p>
 * As the object is dragged, call showToolTip with the values of the new size,
 * and hideToolTip when the drag finishes.
 * <p>
 */
public class ResizingToolTipComponent {
  //The actually tool tip created.
  JToolTip _tip;
  //The parent container in which to place the tool tip.
  Container _container;

  /**
   * Constructs the ResizingToolTip component for the given parent container.
   * The tool tip is added to the container when it is first shown.
   *
   * @param container the container in which to place this tool tip.
   */
  public ResizingToolTipComponent(Container container) {
    _container = container;
  }

  /**
   * Displays the tool tip representing the size of a new object.
   *
   * @param showPoint the point in which to point the tool tip (e.g. the mouse position).
   * @param newWidth the new width to show.
   * @param newHeight the new height to show.
   * @param deltaX the distance moved on the x axis.
   * @param deltaY the distance moved on the y axis.
   */
  public void showToolTip(Point showPoint, int newWidth, int newHeight, int deltaX, int deltaY)
  {
    if (_tip == null) {
       _tip = new JToolTip();
      _container.add(_tip);
    }

    _tip.setTipText(getTipText(newWidth, newHeight, deltaX, deltaY));
    // The old tip bounds are repainted before it moves, so no trace is left behind at the previous
    // location.
    _container.repaint(_tip.getX(), _tip.getY(), _tip.getWidth(), _tip.getHeight());

    // The tip is offset 5 px from showPoint so that it does not sit under the cursor.
    _tip.setLocation(showPoint.x + 5, showPoint.y + 5);
    _tip.setSize(_tip.getPreferredSize());
    _tip.repaint();
    _tip.setVisible(true);
  }
  /**
   * Overrideable method for subclasses to change the style of the text displayed
   * in the tool tip.
   *
   * @param newWidth the new width to show.
   * @param newHeight the new height to show.
   * @param deltaX the distance moved on the x axis.
   * @param deltaY the distance moved on the y axis.
   * @return the text shown in this tool tips.
   */
  String getTipText(int newWidth, int newHeight, int deltaX, int deltaY)
  {
    // Example: 200, 100, 5, -3 gives "200 x 100 (5, -3)".
    StringBuffer sb = new StringBuffer();
    sb.append(newWidth);
    sb.append(" x ");
    sb.append(newHeight);
    sb.append(" (");
    sb.append(deltaX);
    sb.append(", ");
    sb.append(deltaY);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Hides the tool tip, when the user finishes dragging.
   */
  public void hideToolTip()
  {
    if (_tip != null) {
      _tip.setVisible(false);
      // The tip is removed and cleared so the next showToolTip adds a fresh tip to the container.
      _container.remove(_tip);
      _tip = null;
    }
  }
}
