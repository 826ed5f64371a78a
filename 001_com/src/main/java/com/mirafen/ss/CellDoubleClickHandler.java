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
		
		SSView view = (SSView)getView();
		Controller controller = (Controller)view.getController();
		SheetViewInfo info = view.getSheetViewInfo();
		
		int x = getX(), y = getY();
		int paneIndex = view.getPane(x, y);
		if (paneIndex >= 0)
		{
			PanePainter p = view.getPainter(paneIndex, 127);
			Sheet sheet = view.getSheet();  
	
	    // Fills newPos with the cell or header under the click point.
	    p.setPosRange(x, y, newPos, false, false);
	    boolean isTopLeft = x <= p.m_colList.m_limit && 
	                                y <= p.m_rowList.m_limit;
			boolean isCol     = x >= p.m_colList.m_start &&
			              				  x <  p.m_colList.m_end;
			boolean isRow     = y >= p.m_rowList.m_start && 
			                        y <  p.m_rowList.m_end;
			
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
			else if (info.checkAllowInCellEditing() && isTopLeft && !isCol && !isRow)
				controller.startCellEdit(false, true, false, 0, null); 
		}
		return true;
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
		catch (CellException e)
		{
			getView().showError(e);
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
