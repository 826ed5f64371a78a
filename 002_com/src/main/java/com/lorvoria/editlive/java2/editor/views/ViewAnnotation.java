package com.lorvoria.editlive.java2.editor.views;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.text.View;

/**
 * Represents a view that can paint additional annotations onto its parent/container.
 */
public interface ViewAnnotation {
      /**
       * Annotations draw over the view's allocation and receive the same shape the view was given.
       */
      public void paint(Graphics g, Shape allocation);

      public void setPropertiesFromAttributes(View view);

      /**
       * @return String if this ViewAnnotation wants to specify the mouse tool tip to be used
       */
      public String getToolTipText(Point p, Rectangle allocation);

      /**
       * Returns whatever cursor the ViewAnnotation wants used for the MouseEvent
       *
       * @param me the MouseEvent in question
       * @param dotPos the text position of the mouse
       * @param p the point representing the mouse
       * @param allocation the bounds of the ViewAnnotation
       * @return Cursor the cursor to be used
       */
      public Cursor getCursorFor(MouseEvent me, int dotPos, Point p, Rectangle allocation);
}
