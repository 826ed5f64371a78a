package com.mirafen.ss;

import com.mirafen.drawing.Drawing;
import com.mirafen.util.CopyContext;

/**
 * Copy parameters for copies of sheets and books.
 */
public class SheetCopyInfo
    extends CopyInfo
{
	/** true if local names are handled. */
	private boolean localName;
	private boolean fromDrawingClient;
	/**
	 * true if a copy of the entire book is being made. Otherwise, false.
	 */
	private boolean copyEntireBook;
	private boolean clientCopy = true;
	/**
	 * Undoable area associated with the undo.
	 */
	private MultiAreaRange undoRegion;
	/** the last handle given out by newSourceHandle */
	private static int sourceHandles;

	/**
	 * A new handle under which a kind of object records itself as the source of a copy
	 * (CopyContext.setSourceObject).
	 */
	public static synchronized int newSourceHandle()
	{
		return sourceHandles++;
	}

	/**
	 * @return True if this was a copy between books with different calculation
	 *         engines, otherwise false.
	 */
	public boolean isCopyBetweenCalcEngines()
	{
		// This is true only when the copy crosses books and each book has its own calc engine
		// instance. The instances are compared by reference.
		return isCopyBetweenBooks()
		    && (getSrcBook().m_cache.calcEngine != getDstBook().m_cache.calcEngine);
	}

	/**
	 * Constructor.
	 */
	public SheetCopyInfo()
	{
		this((CopyContext) null);
	}

	/**
	 * Constructor.
	 */
	protected SheetCopyInfo(CopyContext si)
	{
		super(si);

		// Only contexts wrapped by getCopyInfo go through here, so this flag marks them.
		this.fromDrawingClient = true;
	}

	public SheetCopyInfo(Book srcBook, Book dstBook)
	{
		super(srcBook, dstBook);
	}

	public SheetCopyInfo(Sheet srcSheet, Sheet dstSheet)
	{
		super(srcSheet, dstSheet);
	}

	/**
	 * Indicate that copy parameters are for the copy of entire book only.
	 */
	public void setCopyEntireBook()
	{
		this.copyEntireBook = true;
	}

	/**
	 * @return true if copy parameters are for the copy of entire book only.
	 */
	public boolean isCopyEntireBook()
	{
		return copyEntireBook;
	}

	/**
	 * Set the region associated with the undo.
	 */
	public void setUndoInfo(MultiAreaRange region)
	{
		this.undoRegion = region;
	}

	/**
	 * @return true if this copy info is for a range of modified cells.
	 */
	public boolean isUndoRegion()
	{
		// The low 14 bits hold the copy kind, and the high bits carry the undo markers set in
		// getCopyInfo.
		return ((this.getCopyType() & 0x3fff) == 2);
	}

	/**
	 * @return true if this copy info is for non-cell related items.
	 */
	public boolean isUndoNonCell()
	{
		return ((this.getCopyType() & 0x3fff) == 3);
	}

	/**
	 * @return true if this copy info is using local names.
	 */
	public boolean isLocalName()
	{
		return localName;
	}

	/**
	 * Set the flag to indicate if local names need to be handled.
	 */
	public boolean setIsLocalName(boolean f)
	{
		return (localName = f);
	}

	/**
	 * @return region associated with the undo.
	 */
	public MultiAreaRange getUndoRegion()
	{
		return undoRegion;
	}

	/**
	 * Returns copy parameters for the given clone context.
	 *
	 * @param cloneContext
	 *            clone context.
	 * @return copy parameters for the drawing tools.
	 */
	public static SheetCopyInfo getCopyInfo(
	    CopyContext cloneContext,
	    Drawing drawInfo)
	{
		// An existing SheetCopyInfo is returned itself, not wrapped, so changes to it affect the
		// caller's context.
		if (cloneContext instanceof SheetCopyInfo)
		{
			return (SheetCopyInfo) cloneContext;
		} else
		{
			// Wrap a context that is not a SheetCopyInfo.
			SheetCopyInfo lsi =
			    new SheetCopyInfo(
			        cloneContext);

			// The source and destination sheets are set only when the drawing's copy lives in
			// another client. Note the argument order: destination sheet first, then source.
			if ((drawInfo != null)
			    && (drawInfo.getClient() != ((Drawing) drawInfo
			        .getDstCopy(cloneContext)).getClient()))
			{
				lsi.initSheets(
				    Sheet
				        .fromDrawingClient(((Drawing) drawInfo
				            .getDstCopy(cloneContext)).getClient()),
				    Sheet.fromDrawingClient(drawInfo.getClient()));
			}

			// Undo save sets the top bit (short -32768) and rollback sets 16384. Both lie outside
			// the 0x3fff mask used by isUndoRegion and isUndoNonCell.
			lsi.setCopyType(
			    cloneContext.isUndoSave()
			        ? (short) -32768
			        : (short) (cloneContext.isUndoRollback()
			            ? 16384
			            : 0));

			return lsi;
		}
	}

	/**
	 * @return True if the dstBook calcEngine is in the process of resolving
	 *         references to data sources, false otherwise.
	 */
	public boolean isResolvingDataExtensions()
	{
		// This is false when there is no destination book or no calc engine.
		Book dstBook = getDstBook();
		if (dstBook != null)
		{
			FormulaEvaluator calcEngine = dstBook.getCalcEngine();
			if (calcEngine != null)
			{
				return calcEngine.isResolvingDataExtensions();
			}
		}
		return false;
	}

}
