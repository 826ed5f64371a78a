package app.hyperlink;

import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TAreaConst;
import com.mirafen.ss.Cell;
import com.mirafen.util.Array;
import com.mirafen.util.BufferBase;

/**
 * List of hyperlinks.
 */
public class HyperlinkCollection extends BufferBase
{

	private Array hyperlinks = new Array(Hyperlink.class);

	// Only 'non-null' for collections built by getSingleCellLinks.
	private Array cells;


	HyperlinkCollection()
	{}


	/**
	 * Get indexed hyperlink.
	 */
	public Hyperlink getHyperlink(int index)
	{
		return (Hyperlink) hyperlinks.getObject(index);
	}


	public int getHyperlinkCount()
	{
		return hyperlinks.getSize();
	}


	/**
	 * Add a new link to the list, not sorted.
	 */
	void addHyperlink(Hyperlink hyperlink)
	{
		hyperlinks.add(hyperlink);
	}


	/**
	 * Move the link of the given cell.
	 * 
	 * @param cell
	 * @param row
	 * @param col
	 */
	public void moveLinkWithCell(Cell cell, int row, int col)
	{
		if (cell != null)
		{
			// This relies on cells, which is set only by getSingleCellLinks; on other collections
			// it is null.
			int index = cells.find(cell);
			if (index != -1)
			{
				Hyperlink hyperlink = getHyperlink(index);

				// Get and translate the anchor range.
				TArea anchorRange = new TArea(hyperlink.getBounds());
				int nrRows = anchorRange.getNrRows();
				int nrCols = anchorRange.getNrCols();
				anchorRange.setRow1(row);
				anchorRange.setCol1(col);
				// The size stays the same. A 2x3 link moved to row 10, column 4 covers rows 10 to
				// 11 and columns 4 to 6.
				anchorRange.setRow2(row + nrRows - 1);
				anchorRange.setCol2(col + nrCols - 1);

				hyperlink.reposition(anchorRange);
			}
		}
	}


	/**
	 * Only return single cell links that intersect the range and have a cell.
	 */
	public static HyperlinkCollection getSingleCellLinks(Sheet sheet, TArea range)
	{
		HyperlinkCollection links = null;

		// Enumerate each hyperlink.
		int linkCount = sheet.getHyperlinkCount();
		for (int index = 0; index < linkCount; index++)
		{
			Hyperlink hyperlink = sheet.getHyperlink(index);

			// Ensure that link anchor intersects the target range.
			TAreaConst linkRange = hyperlink.getBounds();
			if (range.intersects(linkRange))
			{
				// Is it a one to one link (ie: one cell only in link range)
				if (linkRange.getNrRows() == 1 && linkRange.getNrCols() == 1)
				{
					Cell cell = sheet.getCell(linkRange.getRow1(), linkRange.getCol1());

					if (cell != null)
					{
						// Ok, include link.
						if (links == null)
						{
							links = new HyperlinkCollection();
							links.cells = new Array(Cell.class);
						}

						// Save the cell and it's associated link.
						links.cells.add(cell);
						links.addHyperlink(hyperlink);
					}
				}
			}
		}

		return links;
	}

	/**
	 * Get all hyperlinks for this range.
	 * 
	 */
	public static HyperlinkCollection getHyperlinks(Sheet sheet, int firstRow, int firstCol, int lastRow, int lastCol)
	{
		// Null is returned rather than an empty collection when no link intersects.
		HyperlinkCollection collection = null;

		int linkCount = sheet.getHyperlinkCount();
		for (int index = 0; index < linkCount; index++)
		{
			Hyperlink hyperlink = sheet.getHyperlink(index);
			if (hyperlink.intersectsAnchors(firstRow, firstCol, lastRow, lastCol))
			{
				if (collection == null)
				{
					collection = new HyperlinkCollection();
				}
				collection.addHyperlink(hyperlink);
			}
		}

		return collection;
	}
}
