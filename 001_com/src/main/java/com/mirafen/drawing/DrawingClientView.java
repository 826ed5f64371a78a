package com.mirafen.drawing;

import com.mirafen.mvc.ViewComponent;

/**
 * The sheet view that a drawing view draws over: it knows the panes, the active drawing and the
 * view's controller, and makes the views of form controls.
 */
public interface DrawingClientView extends PaneHolder
{
  ViewComponent getAdapter();

  boolean hasActiveDrawing();

  /**
   * The drawing client of the active sheet, or null.
   */
  DrawingClient getActiveDrawingClient();

  /**
   * The drawing view over the sheet view.
   */
  DrawingView getDrawingView();

  /**
   * The painter that maps shape anchors into the pane.
   */
  ClientPainter getClientPainter(int pane);

  /**
   * The pane under the point, or -1.
   */
  int getPane(int x, int y);

  boolean isVisiblePane(int pane);

  void setActivePane(int pane);

  ClientController getClientController();

  /**
   * The view of a form control shape.
   */
  ShapeView newShapeView(ShapeImpl shape, ViewComponent adapter);
}
