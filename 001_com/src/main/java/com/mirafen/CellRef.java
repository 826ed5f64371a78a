package com.mirafen;

/**
 * A cell position returned by View (the active cell, or the cell under a point): the pane it was
 * found in, its row and its column.
 */
public class CellRef
{
  private final int pane;
  private final int row;
  private final int col;

  public CellRef(int pane, int row, int col)
  {
    this.pane = pane;
    this.row = row;
    this.col = col;
  }
}
