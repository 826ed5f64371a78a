package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.mvc.GroupMember;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.TextSink;

import formula.AreaToken;

/**
 * Data model for the list control.
 *
 *
 */
public class ListControlModel
    extends GroupMember
{

	/** form control to which this model is attached. */
	final private transient ChartSeries formControl;

	/** cells holding the source range of the list items. */
	final private FormulaCell primaryCells;
	/** updated with selected item. */
	private FormulaCell appendCells;
	/** append cells kept for an undo rollback. */
	private FormulaCell clearCells;

	/** number of items in the list. */
	private int numItems = 0;
	/** currently selected item (1 based - 0 denotes nothing selected). */
	private int selectedItem = 0;
	/** temporary buffer for retrieving the item text. */
	private CharBuffer itemTextBuffer = new CharBuffer();
	private String formattedText;
	/** the stream position of the model. */
	private int streamStart;
	/** group passed when writing the selected item text. */
	private int group;
	/** item passed when writing the selected item text. */
	private int itemIndex;
	/** class name of an ActiveX control (from the object's picture formula), or null. */
	private String className;
	/** number of lines a list box shows. */
	private short lineCount;
	/**
	 * Stream position of the model.
	 *
	 * @return stream start.
	 */
	public int getStreamStart()
    {
	    return streamStart;
    }
	public void setStreamStart(int streamStart)
    {
        this.streamStart = streamStart;
    }
	/**
	 * Make a copy of this model.
	 *
	 * @param src
	 *            source to copy from.
	 * @param cc
	 *            copier to use for copying.
	 */
	protected ListControlModel(ListControlModel src, CopyContext cc)
	{
		super(src, cc);

		// Only the form control and primary cells are built here. The other members are filled in
		// later by sharedCopy.
		formControl =
		    (ChartSeries) Helpers.getDstCopy(src.formControl, cc);

		primaryCells =
		    (FormulaCell) Helpers.newInstance(
		        src.primaryCells,
		        cc);
	}

	/**
	 * Construct value from the form control to which this model is attached.
	 *
	 * @param formControl
	 *            form control to which this model is attached.
	 */
	ListControlModel(final ChartSeries formControl)
	{
		this.formControl = formControl;

		primaryCells = new FormulaCell(formControl);
	}

	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new ListControlModel(this, cc);
	}

	/**
	 * Copy all the other members from the source.
	 *
	 * @param src
	 *            source to copy from.
	 * @param cc
	 *            copier to use for copying.
	 */
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		super.sharedCopy(src, cc);

		ListControlModel srcModel = (ListControlModel) src;

		primaryCells.copy(srcModel.primaryCells, cc);

		// Undo save keeps the source's live append cells as the rollback copy, and undo rollback
		// restores them. The block below then rebuilds appendCells from the source's current
		// append cells in either case.
		if (cc.isUndoSave())
        {
			// This is the same reference as the source's appendCells, not a copy of it.
			clearCells = srcModel.appendCells;
		} else if (cc.isUndoRollback())
        {
			appendCells = srcModel.clearCells;
		}

		// A fresh FormulaCell keeps the copy from sharing append cells with the source model. A
		// null source clears the append range here too.
		if (srcModel.appendCells != null)
        {
			appendCells = new FormulaCell(formControl);
			appendCells.copy(srcModel.appendCells, cc);
		} else
        {
			appendCells = null;
		}

		numItems = srcModel.numItems;
		selectedItem = srcModel.selectedItem;
		itemTextBuffer.copy(srcModel.itemTextBuffer);
		className = srcModel.className;
		lineCount = srcModel.lineCount;
	}

	String getClassName()
	{
		return className;
	}

	void setClassName(String className)
	{
		this.className = className;
	}

	short getLineCount()
	{
		return lineCount;
	}

	void setLineCount(short lineCount)
	{
		this.lineCount = lineCount;
	}

	/**
	 * Return the form control to which this model is attached.
	 *
	 * @return form control to which this model is attached.
	 */
	public ChartSeries getFormControl()
    {
		return formControl;
	}

	/**
	 * Retrieves the formula that represents the append range.
	 *
	 * @return the formula that represents the append range.
	 */
	protected Formula getAppendFormula()
	{
		return (appendCells != null)
		    ? appendCells.getFormula()
		    : (Formula) null;
	}

	/**
	 * Retrieves the a buffer with the contents of the item specified by index.
	 * The returned buffer is only valid if used right away. The buffer's
	 * contents are changed with another call to this methods.
	 *
	 * @param item
	 *            index of item.
	 * @param fFormatted
	 *            TRUE if item's contents formatted for display, FALSE if they
	 *            need to be edited.
	 * @return a buffer with the contents of the item specified by index.
	 */
	protected CharBuffer getItemText(
	    int item,
	    boolean fFormatted)
	{
		// The same buffer is reused and returned on every call, so a caller must use the text
		// before calling again.
		itemTextBuffer.clear();

		// Item indexes are 1 based. Index 0, a negative index, or an index past numItems gives an
		// empty buffer rather than an error.
		if ((item > 0) && (item <= getNumItems()))
        {
			CellValue itemDataSource =
			    primaryCells.dataPointsAt(item - 1);

			if (itemDataSource != null)
            {
				TextSink temp = new TextSink();

				itemDataSource.getFormattedText(temp, getGroup());

				if (fFormatted)
                {
					// Remove CR/LFs from the displayed text.
					temp.removeCRLFs();
				}

				itemTextBuffer.append(temp);
			}

		}

		return itemTextBuffer;
	}

	/**
	 * Retrieves the number of items in the list.
	 *
	 * @return the number of items in the list.
	 */
	protected int getNumItems()
    {
		return numItems;
	}

	/**
	 * Retrieves the formula that represents the primary range.
	 *
	 * @return the formula that represents the primary range.
	 */
	protected Formula getPrimaryFormula()
	{
		Formula retVal = (Formula) null;

		if (primaryCells != null)
        {
			retVal = primaryCells.getFormula();
		}

		return retVal;
	}

	/**
	 * Retrieves the currently selected item of the list.
	 *
	 * @return the currently selected item of the list (1 based).
	 */
	protected int getSelection()
    {

		// A number in the append cell takes precedence.
		if ((appendCells != null)
		    && (getSheet().getType(
		        appendCells.getRow1(),
		        appendCells.getCol1()) == 1))
        {
			selectedItem =
			    (int) getSheet().getNumber(
			        appendCells.getRow1(),
			        appendCells.getCol1());
		}

		// Clamp the selection.
		int numItems = getNumItems();
		// Only the upper bound is clamped here. A negative number read from the append cell passes
		// through unchanged.
		if (selectedItem > numItems)
        {
			selectedItem = numItems;
		}

		return selectedItem;
	}

	/**
	 * Get the sheet to which the form control is attached.
	 *
	 * @return sheet to which the form control is attached.
	 */
	private Sheet getSheet()
    {
	    return formControl.getSheet();
    }

	/**
	 * Return TRUE If the list control shades three dimensionally.
	 *
	 * @return <code>true</code> if the list control shades three
	 *         dimensionally; <code>false</code> otherwise.
	 */
	protected boolean isUse3dShading()
    {
		return formControl.m_b3DShading;
	}

	/**
	 * Invalidate the formula cells of the list control.
	 */
	protected void recalc()
    {
		primaryCells.invalidate();
		if (appendCells != null)
        {
			appendCells.invalidate();
		}
	}

	/**
	 * Associates a formula with the append range. If you specify a formula with
	 * an append range, then the selected item value will be inserted into the
	 * append range automatically.
	 *
	 * @param newFormula
	 *            formula with an append range.
	 * @param fRecalc
	 *            TRUE if the selected item should be written to the append
	 *            range.
	 */
	protected void setAppendFormula(
	    Formula newFormula,
	    boolean fRecalc)
	    throws CellException
	{
		if (appendCells == null)
        {
			appendCells = new FormulaCell(formControl);
		}
		appendCells.setFormula(newFormula);
		// Recalc before the write so the append range resolves against the new formula.
		appendCells.recalc();

		// Update the value in the append cells.
		if (fRecalc)
        {
			appendCells.putDataPoint(selectedItem);
		}
	}

	public void setSelValue(int value)
    {
		Formula appendFormula = getAppendFormula();

		TArea insertPos = new TArea();
		// Only the top left cell of the append range receives the value. A formula with no range
		// writes nothing.
		if ((appendFormula != null) && appendFormula.getRange(insertPos))
        {
			int r = insertPos.getRow1();
			int c = insertPos.getCol1();

			Sheet sheet = getSheet();

			try
            {
				// A failed write is dropped silently, so the selection stays set even if the cell
				// is not updated.
				sheet.setNumber(r, c, value);
			} catch (CellException e)
            {
			}
		}
	}

	/**
	 * Sets the number of items in the list.
	 *
	 * @param nItems
	 *            the number of items in the list.
	 */
	protected void setNumItems(int nItems)
    {
		numItems = nItems;
	}

	/**
	 * Associates a formula with the primary range.
	 *
	 * @param newFormula
	 *            formula with a primary range.
	 * @param fRecalc
	 *            TRUE if we should recalc the itemlist size.
	 */
	protected void setPrimaryFormula(
	    Formula newFormula,
	    boolean fRecalc)
	    throws CellException
	{
		// Clear the relative flags of a leading area token.
		formula.Formula srcCopy = (formula.Formula) newFormula;
		// Only a leading AreaToken has its flags cleared. newFormula must be a formula.Formula or
		// the cast throws.
		if (srcCopy.m_firstToken instanceof AreaToken)
        {
			AreaToken range = (AreaToken) srcCopy.m_firstToken;
			range.m_bRow1Relative = range.m_bCol1Relative = range.m_bRow2Relative = range.m_bCol2Relative = false;
		}

		primaryCells.setFormula(newFormula);
		primaryCells.recalc();
		// Without fRecalc, numItems keeps its old count even though the range changed.
		if (fRecalc)
        {
			// Work out the number of items in the list or combo.
			setNumItems(primaryCells.getDataPointCountInRows());
		}

	}

	/**
	 * Sets the currently selected item of the list.
	 *
	 * @param newSelectedItem
	 *            the currently selected item of the list (1 based).
	 * @param fClamp
	 *            If TRUE, then the number will be clamped if its too big.
	 */
	protected void setSelection(
	    int newSelectedItem,
	    boolean fClamp)
	{
		// Clamp the selection to the item range if requested.
		if (fClamp)
        {
			int numItems = getNumItems();
			// With clamping, the result lies between 0 and numItems. Without it, any value is
			// stored as is.
			if (newSelectedItem > numItems)
            {
				newSelectedItem = numItems;
			} else
            {
				if (newSelectedItem < 0)
                {
					newSelectedItem = 0;
				}
			}
		}

		this.selectedItem = newSelectedItem;

		// Both the model's append cells and the sheet cell at the top left of the range are
		// written. On failure the append link is dropped for good.
		if (appendCells != null)
        {
			try
            {
				// Set the selected item cell.
				appendCells.putDataPoint(selectedItem);
				setSelValue(selectedItem);
			} catch (CellException e)
            {
				// Ignore problems - perhaps the user deleted the destination
				// cell.
				this.appendCells =
				    (FormulaCell) null;
			}
		}
	}

	/**
	 * These values are used by the next setSelectedItem call when it writes to the append cell.
	 */
	void setGroupAndItemText(int group, int itemIndex)
	{
		this.group = group;
		this.itemIndex = itemIndex;
	}

	/**
	 * Changes the selected item.
	 *
	 * @param newSelectedItem
	 *            item which we want to make current.
	 * @param fClamp
	 *            If TRUE, then clamp the item if its too big or too small.
	 */
	protected void setSelectedItem(
	    int newSelectedItem,
	    boolean fClamp)
	{
		// Clamp the selection to the item range if requested.
		if (fClamp)
        {
			int numItems = getNumItems();
			if (newSelectedItem > numItems)
            {
				newSelectedItem = numItems;
			} else
            {
				if (newSelectedItem < 0)
                {
					newSelectedItem = 0;
				}
			}
		}

		this.selectedItem = newSelectedItem;

		if (appendCells != null)
        {
			try
            {
				// Write the selected item text to the append cell.
				CharBuffer itemText =
				    getItemText(newSelectedItem, true);
				appendCells.putCellValue(group, itemIndex, itemText);
			} catch (CellException e)
            {
				// Ignore problems - perhaps the user deleted the destination
				// cell.
				this.appendCells =
				    (FormulaCell) null;
			}
		}
	}

	/**
	 * Specifies whether or not the list control will have a 3d appearance.
	 *
	 * @param f
	 *            value can be set to TRUE to show shading on the list control,
	 *            or FALSE to have a black border instead.
	 */
	public void setUse3dShading(boolean f)
    {
		formControl.m_b3DShading = f;
	}

	/**
	 * Get the indexth formula of the model. Caution: This index is the index
	 * within the list of cells that hold a formula.
	 *
	 * @param index
	 *            index of the formula to retrive.
	 * @return formula at the location.
	 */
	protected Formula getFormulaAt(int index)
	{
		int numFormulas = 0;

		// Formula indexes count only cells that hold a formula, primary first. If the primary
		// range has none, index 0 refers to the append range.
		if ((primaryCells != null)
		    && primaryCells.isFormula())
		{
			if (numFormulas++ == index)
            {
				return primaryCells.getFormula();
            }
        }

		if ((appendCells != null)
		    && appendCells.isFormula())
		{
			if (numFormulas++ == index)
            {
				return appendCells.getFormula();
            }
        }

		return (Formula) null;
	}

	/**
	 * Get the indexth formula cell for the list control.
	 *
	 * @param index
	 *            index of the formula cell to retrieve.
	 * @return formula cell or null if the index does not refer to a formula.
	 */
	protected FormulaHolder getFormulaCellAt(int index)
	{
		// This uses the same ordering as getFormulaAt, so an index picks the same cell in both.
		int numFormulas = 0;

		if ((primaryCells != null)
		    && primaryCells.isFormula())
		{
			if (numFormulas++ == index)
            {
				return primaryCells;
            }
		}

		if ((appendCells != null)
		    && appendCells.isFormula())
		{
			if (numFormulas++ == index)
            {
				return appendCells;
            }
		}

		return null;
	}

	/**
	 * The number of formula cells of the model that hold a formula.
	 *
	 * @return number of formula cells holding a formula.
	 */
	protected int getFormulaCount()
	{
		int numFormulas = 0;

		if ((primaryCells != null)
		    && primaryCells.isFormula())
		{
			numFormulas++;
		}

		if ((appendCells != null)
		    && appendCells.isFormula())
		{
			numFormulas++;
		}

		return numFormulas;
	}
	/**
	 * @param formattedText The formattedText to set.
	 */
	protected void setFormattedText(String formattedText)
    {
		this.formattedText = formattedText;
	}

	/**
	 * @return Returns the formattedText.
	 */
	protected String getFormattedTextValue()
    {
		return formattedText;
	}
}
