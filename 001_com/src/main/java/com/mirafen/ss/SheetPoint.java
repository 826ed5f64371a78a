package com.mirafen.ss;

/**
 * The cell of a sheet view under the mouse of a tool, found anew at each call from the tool's
 * last mouse position: its pane, its row and column, and the column with the part of its width
 * that lies left of the mouse (getColEx). Row and column are -1 where the mouse is in no pane.
 */
public class SheetPoint
{
	private final SSInteractor tool;
	private final CellPosition cell = new CellPosition();

	public SheetPoint(SSInteractor tool)
	{
		this.tool = tool;
	}

	/** The pane under the mouse, or -1. */
	public int getPane()
	{
		return tool.getSSView().getPane(tool.getX(), tool.getY());
	}

	public int getRow()
	{
		locate();
		return cell.getRow();
	}

	public int getCol()
	{
		locate();
		return cell.getCol();
	}

	/** The column under the mouse plus the fraction of its width left of the mouse (3.25 a quarter into column 3). */
	public double getColEx()
	{
		PanePainter painter = locate();
		int col = cell.getCol();
		if (painter == null || col < 0)
			return col;
		ViewLayout cols = painter.m_colList;
		cols.calcPos(col, col, cols.m_frozenCount == 0 || col >= cols.getFirst());
		long start = cols.getPosStart();
		long width = cols.getPosEnd() - start + 1;
		double part = width > 0 ? (tool.getX() - start) / (double) width : 0;
		return col + Math.max(0, Math.min(part, 1));
	}

	/** Finds the cell under the mouse; returns the painter of its pane, or null. */
	private PanePainter locate()
	{
		SSView view = tool.getSSView();
		int x = tool.getX(), y = tool.getY();
		int pane = view.getPane(x, y);
		if (pane < 0)
		{
			cell.set(-1, -1);
			return null;
		}
		PanePainter painter = view.getPainter(pane, 127);
		if (!painter.pixelsToRC(x, y, cell, false, false))
			cell.set(-1, -1);
		return painter;
	}
}
