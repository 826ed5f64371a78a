package com.mirafen.ss;

import com.mirafen.CellException;

class CellDoubleClickHandler extends SSInteractor
{
	
	/** call method corresponding to double click action */
	@Override
	public boolean dblClk()
	{
		// -1 for row or column marks a header; both -1 is the top-left corner cell.
		CellPosition newPos = new CellPosition(-1,-1); // top-left cell
		
		SSView view = getView();
		Controller controller = (Controller)view.getController();
		SheetViewInfo info = view.getSheetViewInfo();
		
		int x = getX(), y = getY();
		int paneIndex = view.getPane(x, y);
		if (paneIndex >= 0)
		{
			PanePainter p = view.getPainter(paneIndex, 127);
			Sheet sheet = view.getSheet();  
	
	    // Fills newPos with the cell or header under the click point.
	    p.pixelsToRC(x, y, newPos, false, false);
	    boolean isTopLeft = x <= p.m_colList.m_limit && 
	                                y <= p.m_rowList.m_limit;
			boolean isCol     = x >= p.m_colList.m_lineStart &&
			              				  x <= p.m_colList.m_lineEnd;
			boolean isRow     = y >= p.m_rowList.m_lineStart && 
			                        y <= p.m_rowList.m_lineEnd;
			
			if (isTopLeft)
				view.setActivePane(paneIndex);
			if (info.isAllowEditHeaders() && (isCol|isRow) && isTopLeft)
			{
				// Editing a row header needs permission 16, a column header permission 8;
				// otherwise a sheet-protected error is shown.
				if (!sheet.isAllowed(isRow ? 16 : 8))
					view.showError(new ProtectionException(ProtectionException.eSheetIsProtected));
				else
				{
					try
					{
						SpreadsheetResources resources = SpreadsheetResources.getResources(view.getGroup(), view.getAdapter().getUILocale());
						String text = view.getAdapter().editText(
							resources.getString(1073741886),
							newPos.getCol() <= -1
								? newPos.getRow() <= -1 ? sheet.getTopLeftText() : sheet.getRowText(newPos.getRow())
								: sheet.getColText(newPos.getCol()),
										 4,
										 50, -1, -1);
							
						if (text != null)  
						{
							// An empty entry is stored as null so that the header text is removed;
							// cancelling returns null and changes nothing.
							if (text.length() == 0)
								text = null;
							Action action = controller.getAction(); 
							// The column takes priority, then the row, then the top-left corner,
							// matching the text shown in the editor.
							if (newPos.getCol() > -1) 
								action.setColText(newPos.getCol(), text);
							else if (newPos.getRow() > -1) 
								action.setRowText(newPos.getRow(), text);
							else  
								action.setTopLeftText(text);
						}
					}
					catch (CellException e) {
						view.showError(e);
					}
				}
			}
			else if (info.isAllowInCellEditing() && isTopLeft && !isCol && !isRow)
				controller.startCellEdit(false, true, false, 0, null); 
		}
		return true;
	}

	/** the pane the selection is made in and the cell it started at */
	private int pane = -1;
	private final CellPosition anchor = new CellPosition();

	/** Over the cells or headers of a pane. */
	@Override
	public boolean hit()
	{
		SSView view = getView();
		return view.getSheet() != null && view.getPane(getX(), getY()) >= 0;
	}

	/**
	 * Selects the cell under the mouse (a whole row or column on its header, the sheet on the
	 * corner); an open cell edit is entered first.
	 */
	@Override
	public boolean down()
	{
		super.down();
		SSView view = getView();
		Controller ctl = (Controller)controller;
		if (ctl.isEditing() && !ctl.endEdit(true, false))
			return true;
		pane = view.getPane(getX(), getY());
		if (pane < 0)
			return false;
		view.setActivePane(pane);
		PanePainter p = view.getPainter(pane, 127);
		anchor.set(-1, -1);
		p.pixelsToRC(getX(), getY(), anchor, false, false);
		select(view, anchor.getRow(), anchor.getCol());
		return true;
	}

	/** Widens the selection from where it started to the cell under the mouse, scrolling to it. */
	@Override
	public boolean move()
	{
		if (pane < 0)
			return true;
		SSView view = getView();
		CellPosition current = new CellPosition(anchor.getRow(), anchor.getCol());
		view.getPainter(pane, 127).pixelsToRC(getX(), getY(), current, true, true);
		select(view, current.getRow(), current.getCol());
		view.showCell(pane, Math.max(0, current.getRow()), Math.max(0, current.getCol()));
		return true;
	}

	/** Selects from the anchor to row, col; -1 for a row or column stands for all of them. */
	private void select(SSView view, int row, int col)
	{
		int r1 = anchor.getRow(), c1 = anchor.getCol();
		int row1 = Math.min(r1, row), row2 = Math.max(r1, row);
		int col1 = Math.min(c1, col), col2 = Math.max(c1, col);
		if (r1 < 0 || row < 0)
		{
			row1 = 0;
			row2 = TArea.MAX_ROW;
		}
		if (c1 < 0 || col < 0)
		{
			col1 = 0;
			col2 = TArea.MAX_COL;
		}
		Selection selection = view.getSelection();
		selection.setSelection(row1, col1, row2, col2, Math.max(0, r1), Math.max(0, c1), 0, 0);
		view.invalidateSelection();
		view.fireSelectionChanged();
	}

	@Override
	public boolean up()
	{
		try
		{
			((Controller)controller).endTracking(true);
			return true;
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory while tracking is shown as an error code instead of ending the
			// program.
			getView().showError(new CellException((short)3));
			return false;
		}
	}

	CellDoubleClickHandler(Controller control, boolean bDrag)
	{
		this(control, (short)0, bDrag);
	}
	
	CellDoubleClickHandler(Controller control, short delay, boolean bDrag)
	{
		super(control, delay, bDrag);
	}
}
