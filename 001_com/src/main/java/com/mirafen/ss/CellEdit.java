package com.mirafen.ss;

import com.mirafen.util.CharBuffer;

/**
 * One cell edit of a sheet view: the cell being edited and the text typed so far. An edit that
 * another view left open is kept as pending, so it is taken up again when its view comes back.
 */
public class CellEdit
{
	private final Controller controller;
	private final CellPosition editCell = new CellPosition(-1, -1);
	private final CharBuffer text = new CharBuffer();
	private Sheet sheet;
	private boolean editing;
	private boolean arrayFormula;

	/** The cell whose edit is taken up again when the view becomes active; null when none. */
	public CellPosition m_pendingEdit;

	CellEdit(Controller controller)
	{
		this.controller = controller;
	}

	/** The view this edit belongs to. */
	public SSView getView()
	{
		return controller.getSSView();
	}

	public boolean isEditing()
	{
		return editing;
	}

	public boolean hasPendingEdit()
	{
		return m_pendingEdit != null;
	}

	/** The cell being edited (row and column -1 when none). */
	public CellPosition getEditCell()
	{
		return editCell;
	}

	public Sheet getSheet()
	{
		return sheet;
	}

	/** The text of the edit, as typed so far. */
	public CharBuffer getText()
	{
		return text;
	}

	public void setText(String value)
	{
		text.init(value == null ? "" : value);
	}

	public boolean isArrayFormula()
	{
		return arrayFormula;
	}

	public void setArrayFormula(boolean arrayFormula)
	{
		this.arrayFormula = arrayFormula;
	}

	void start(Sheet sheet, int row, int col, String value)
	{
		this.sheet = sheet;
		editCell.set(row, col);
		setText(value);
		arrayFormula = false;
		editing = true;
		m_pendingEdit = null;
	}

	void stop()
	{
		editing = false;
		m_pendingEdit = null;
		editCell.set(-1, -1);
	}
}
