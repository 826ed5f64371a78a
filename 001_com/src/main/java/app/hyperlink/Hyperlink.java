package app.hyperlink;

import com.mirafen.CellException;
import com.mirafen.paint.RTree;
import com.mirafen.ss.Helpers;
import com.mirafen.ss.HyperlinkInfo;
import com.mirafen.ss.SheetAnchor;
import com.mirafen.ss.Region;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TAreaConst;
import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferKey;
import com.mirafen.util.HintedBase;
import com.mirafen.util.KeywordTable;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * A generic hyperlink.
 */
public class Hyperlink extends HintedBase
{

	private final TArea	scratchArea	= new TArea();

	private final Sheet		sheet;

	private final AnchorRegion	anchorRegion;	// range of positions of underlying cells

	private int				type;

	private String				linkString;		// link string

	private String				toolTip;			// label

	/**
	 * Creates a link without anchors.
	 */
	protected Hyperlink(Sheet sheet)
	{
		this.sheet = sheet;

		// Create a new range for the anchors of this link.
		anchorRegion = new AnchorRegion();
	}

	/**
	 * Constructor, also adds the anchor of the link to the sheet.
	 */
	public Hyperlink(Sheet sheet, int firstRow, int firstCol, int lastRow, int lastCol, int type, String linkString, String toolTip)
	{
		this(sheet);
		addAnchor(firstRow, firstCol, lastRow, lastCol);
		this.type = type;
		this.linkString = linkString;
		this.toolTip = toolTip;

		setDefaultCellText();
	}


	@Override
	public CloneableNode sharedNewInstance(CopyContext ci)
	{
		SheetCopyInfo copyInfo = (SheetCopyInfo) ci;
		Sheet newSheet;
		if (copyInfo.isUndo() || copyInfo.isCopyBetweenSheets()) {
			newSheet = copyInfo.getDstSheet();
		} else {
			newSheet = getSheet();
		}
		
		return new Hyperlink(newSheet);
	}


	/**
	 * Copy link data.
	 * 
	 */
	@Override
	public void sharedCopy(BufferKey src, CopyContext ci)
	{	
		Hyperlink srcLink = (Hyperlink) src;
		type = srcLink.type;
		linkString = srcLink.linkString;
		toolTip = srcLink.toolTip;

		anchorRegion.copy(srcLink.anchorRegion, ci);
		super.sharedCopy(src, ci);
	}


	/**
	 * Test for hyperlink equality.
	 * 
	 */
	@Override
	public boolean equals(BufferKey src)
	{
		Hyperlink otherLink = (Hyperlink) src;
		return (type == otherLink.type && java.util.Objects.equals(linkString, otherLink.linkString) && java.util.Objects.equals(toolTip, otherLink.toolTip));
	}

	/**
	 * Get the sheet.
	 */
	public Sheet getSheet()
	{
		return sheet;
	}

	//-----------------------------------------------------------------------------------------------------------------------
	//----------------------- Anchor methods --------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------------------------



	private final int getAnchorCount()
	{
		return anchorRegion.getAreaCount();
	}


	private TArea getAnchorArea(int index)
	{
		return anchorRegion.getArea(index);
	}



	protected boolean intersectsAnchors(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		return anchorRegion.intersects(firstRow, firstCol, lastRow, lastCol);
	}


	/**
	 * Returns the first anchor of the link.
	 */
	public Anchor getAnchor()
	{
		return (Anchor) getAnchorArea(0);
	}


	/**
	 * Returns the bounds of the link's range.
	 */
	public TAreaConst getBounds()
	{
		return anchorRegion.getBounds();
	}



	/**
	 * Moves the link to the given range and re-adds it to the sheet.
	 */
	protected void reposition(TAreaConst range)
	{
		// The old bounds are removed before the new range is added, so anchors from both positions
		// never merge.
		remove(getBounds());
		add(range);

		// The link is registered on its sheet again after moving.
		getSheet().addHyperlink(this);
	}


	/**
	 * Extracts the subaddress from a linkString, if possible.
	 */
	protected static String getSubAddress(String linkString)
	{
		// The last "#" marks the subaddress. "book.xls#Sheet1!A1" gives "Sheet1!A1"; a trailing
		// "#" gives null.
		int lastIndex = linkString.lastIndexOf("#");
		if (lastIndex < 0)
		{
			return null;
		}

		String ret = linkString.substring(lastIndex + 1);
		if (ret.length() >= 1)
		{
			return ret;
		} else
		{
			return null;
		}
	}

	/**
	 * Returns the text stored in a linkString within square brackets (ie. "[]").
	 * If there is no square brackets then null is returned.
	 */
	protected static String getBracketedText(String linkString)
	{
		int oBracketIndex = linkString.indexOf("[");
		if (oBracketIndex < 0)
		{
			return null;
		}

		int cBracketIndex = linkString.indexOf("]");
		// Both brackets must be present with at least one character between them; "[]" gives null.
		// A "]" before the "[" also gives null.
		if (cBracketIndex >= 0 && cBracketIndex - oBracketIndex > 1)
		{
			return linkString.substring(oBracketIndex + 1, cBracketIndex);
		} else
		{
			return null;
		}
	}

	/**
	 * Returns the link string after the bracketed text (ie. "[]"), or the whole
	 * link string if there is none.
	 */
	private static String getTargetAfterBracket(String linkString)
	{
		if (getBracketedText(linkString) != null)
		{
			int cBracketIndex = linkString.indexOf("]");
			return linkString.substring(cBracketIndex + 1);
		} else
		{
			return linkString;
		}
	}

	/**
	 * Extracts the filename from a linkString, if possible.
	 */
	public static String getFileName(String linkString)
	{
		// With no "#" the whole string counts as the file name; a string starting with "#" gives
		// null.
		int lastIndex = linkString.lastIndexOf("#");
		if (lastIndex < 0)
		{
			return linkString;
		}

		String ret = linkString.substring(0, lastIndex);
		if (ret.length() >= 1)
		{
			return ret;
		} else
		{
			return null;
		}
	}

	/**
	 * Replace all occurrences of string s1 with string s2 in string s.
	 */
	protected static String replaceAll(String s, String s1, String s2)
	{
		// Equal search and replacement strings return the input unchanged, since replacing them
		// would never end. Each pass searches again from the start, so a replacement containing s1
		// would also loop forever.
		if (!s1.equals(s2))
		{
			int index = s.indexOf(s1);
			int l = s1.length();
			while (index >= 0)
			{
				s = s.substring(0, index) + s2 + s.substring(index + l);
				index = s.indexOf(s1);
			}
		}
		return s;
	}


	private static String joinPath(String parent, String child, String seperator)
	{
		int l = seperator.length();
		// This tests whether the parent ends with the separator. Joining "a/" and "b" gives "a/b",
		// and joining "a/" and "/b" also gives "a/b".
		boolean has = parent.length() - l == parent.lastIndexOf(seperator);
		boolean chas = child.indexOf(seperator) == 0;
		if (has != chas)
		{
			// Exactly one side already has the seperator.
			return parent + child;
		} else if (!has)
		{
			// Only add a seperator if both absent.
			return parent + seperator + child;
		} else
		{
			// Both have one, drop the child's.
			return parent + child.substring(l);
		}
	}

	/**
	 * Returns the filePath of a linkString, based on the associated Sheet's
	 * hyperlink base and workbook name properties. Returns null there is an error.
	 */
	private static String resolveFilePath(Sheet sheet, String linkString)
	{
		String subAddress = getSubAddress(linkString);
		String subAddressString = "";
		if (subAddress != null)
		{
			subAddressString = "#" + subAddress;
			linkString = getFileName(linkString);
		}
		// Both slash kinds become the platform separator before joining, so mixed input resolves
		// the same way.
		linkString = replaceAll(linkString, "\\", File.separator);
		linkString = replaceAll(linkString, "/", File.separator);
		String hyperlinkBase = sheet.getBook().getHyperlinkBase();

		if (hyperlinkBase != null)
		{
			hyperlinkBase = replaceAll(hyperlinkBase, "\\", File.separator);
			hyperlinkBase = replaceAll(hyperlinkBase, "/", File.separator);

			// Convert hyperlink base to a local file location.
			try
			{
				File f = new File(joinPath(hyperlinkBase, linkString, File.separator));
				// A path from the hyperlink base is used when the file exists, or when the
				// workbook has no name to fall back on.
				if (f.exists() || sheet.getBook().getName() == null)
				{
					// Return the hyperlink base if file exists or if the workbook
					// name is undefined
					return f.getAbsolutePath() + subAddressString;
				}
			} catch (Exception ignore)
			{}
		}

		String name = sheet.getBook().getName();
		if (name != null)
		{
			name = replaceAll(name, "\\", File.separator);
			name = replaceAll(name, "/", File.separator);
			int lastSeperator = name.lastIndexOf(File.separator);
			// With a workbook name, the link resolves against the folder that holds the workbook;
			// a bare name without a folder gives null.
			if (lastSeperator >= 0)
			{
				// Use the folder containing file 
				try
				{
					String parentFolder = name.substring(0, lastSeperator);
					File f = new File(joinPath(parentFolder, linkString, File.separator));
					return f.getAbsolutePath() + subAddressString;
				} catch (Exception e)
				{
					return null;
				}
			}
		}
		return null;
	}


	/**
	 * Tests whether the file path resolved from a linkString exists.
	 */
	protected static boolean fileExists(Sheet sheet, String linkString)
	{
		String filePath = resolveFilePath(sheet, linkString);
		if (filePath == null)
		{
			return false;
		}
		try
		{
			// Does a file exist.
			File f = new File(filePath);
			if (f != null)
			{
				if (f.exists())
				{
					return true;
				}
			}
		} catch (Exception e)
		{
			return false;
		}

		return false;
	}

	/**
	 * Returns the url of a linkString, based on the associated Sheet's hyperlink
	 * base and workbook name properties.
	 */
	private static String resolveUrl(Sheet sheet, String linkString)
	{
		String subAddress = getSubAddress(linkString);
		String subAddressString = "";
		if (subAddress != null)
		{
			subAddressString = "#" + subAddress;
			linkString = getFileName(linkString);
		}

		// URLs use forward slashes.
		linkString = replaceAll(linkString, "\\", "/");
		linkString = replaceAll(linkString, File.separator, "/");

		// Is the hyperlink base a URL?

		String hyperlinkBase = sheet.getBook().getHyperlinkBase();
		if (hyperlinkBase != null)
		{
			// use forward slashes.
			hyperlinkBase = replaceAll(hyperlinkBase, "\\", "/");
			hyperlinkBase = replaceAll(hyperlinkBase, File.separator, "/");
			String url = joinPath(hyperlinkBase, linkString, "/");
			String name = sheet.getBook().getName();
			// An unsaved workbook uses the joined base URL directly; otherwise the base is
			// accepted only if a stream can be opened to it.
			if (name == null)
			{
				return url + subAddressString;
			}

			try
			{
				URL r = new URL(url);
				if (r != null)
				{
					InputStream is = r.openStream();
					if (is != null)
					{
						is.close();
						return url + subAddressString;
					}
				}
			} catch (Exception e)
			{
				/* ignore */}
		}

		// Is the workbook saved?
		String name = sheet.getBook().getName();
		if (name != null)
		{
			name = replaceAll(name, "\\", "/");
			name = replaceAll(name, File.separator, "/");
			int lastSeperator = name.lastIndexOf("/");
			if (lastSeperator >= 0)
			{
				// Use this path.
				String folder = name.substring(0, lastSeperator);
				return joinPath(folder, linkString, "/") + subAddressString;
			}
		}

		// With no base and no folder, the link is returned with slashes normalised and relative.
		return linkString + subAddressString;
	}


	/**
	 * Returns the type qualified with the link location. ie: Intradocument,
	 * URL, File or Network link.
	 * 
	 */
	public int getQualifiedType()
	{
		switch (type)
		{
			case 0 : // intradocument
				return 0;

			case 1 : // absolute URL
			case 2 : // relative URL
				return 1;

			case 3 : // absolute file path
			case 4 : // relative file path
				return 2;

			case 5 : // network file path
				return 3;
		}
		return -1; // invalid
	}

	/**
	 * Returns the location of this hyperlink qualified by the type of hyperlink.
	 */
	public String getQualifiedLink()
	{
		switch (type)
		{
			case 0 : //Intradocument
				
				String intraDocumentFile = getBracketedText(linkString);
				if (intraDocumentFile != null)
				{
					// Open up intradocument file and then display sheet.xls
					if (fileExists(getSheet(), intraDocumentFile))
					{
						String topicInSheet = getTargetAfterBracket(linkString);
						return "[" + resolveFilePath(getSheet(), intraDocumentFile) + "]" + topicInSheet;
					} else
					{
						String ret = linkString;
						ret = replaceAll(ret, "\\", File.separator);
						ret = replaceAll(ret, "/", File.separator);
						return ret;
					}
				} else
				{
					return linkString;
				}

			case 1 : // absolute URL
				String ret = linkString;
				ret = replaceAll(ret, File.separator, "/");
				ret = replaceAll(ret, "\\", "/");
				return ret;

			case 2 : // relative URL
				return resolveUrl(getSheet(), linkString);

			case 3 : // absolute file path
				String ret1 = linkString;
				ret1 = replaceAll(ret1, "\\", File.separator);
				ret1 = replaceAll(ret1, "/", File.separator);
				return ret1;

			case 4 : // relative file path
				String filePath = resolveFilePath(getSheet(), linkString);
				// Falls back to the raw link string when no path can be resolved.
				return filePath != null ? filePath : linkString;
		}
		return linkString;
	}


	/**
	 * Get tool tip string.
	 */
	public String getToolTipText()
	{
		// With no tool tip set, the resolved link is shown in its place.
		return toolTip != null ? toolTip : getQualifiedLink();
	}



	/**
	 * Change tool tip string.
	 */
	public void setToolTip(String newToolTip)
	{
		toolTip = newToolTip;
	}


	public void setType(int newType)
	{
		type = newType;
	}

	public void setLinkString(String newLinkString)
	{
		linkString = newLinkString;
	}

	/**
	 * Puts the link string into the first cell if that cell has no text.
	 */
	private void setDefaultCellText()
	{
		try
		{
			Sheet sheet = getSheet();
			if (sheet != null)
			{
				TAreaConst range = getBounds();
				String cellText = sheet.getText(range.getRow1(), range.getCol1());
				// Text already in the first anchor cell is kept. Failures are ignored so
				// construction still completes.
				if (cellText == null || cellText.length() < 1)
				{
					sheet.setText(range.getRow1(), range.getCol1(), linkString);
				}
			}
		} catch (Exception e)
		{
		}
	}


	/**
	 * To String.
	 */
	@Override
	public String toString()
	{
		return super.toString();
	}

	//-----------------------------------------------------------------------------------------------------------------------
	//----------------------- LinkCollection Interface ----------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------------------------



	/**
	 * Add a new range to the link.
	 */
	private TArea addArea(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		return anchorRegion.add(firstRow, firstCol, lastRow, lastCol);
	}


	/**
	 * Return a region of the anchors of this link that intersect the range.
	 * 
	 *		- an empty region is returned if no anchors are found.
	 */
	private Region findAnchors(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		// The region to return.
		AnchorRegion region = new AnchorRegion();

		// Enumerate each hyperlink anchor.
		AnchorIterator iterator = new AnchorIterator();
		while (iterator.hasNext())
		{
			Anchor anchor = iterator.next();

			// Areas must overlap.
			if (anchor.intersects(firstRow, firstCol, lastRow, lastCol))
			{
				region.addDirect(anchor);
			}
		}

		// The sheet iterator has to be released once enumeration is done.
		iterator.release();

		return region;
	}



	/**
	 * Add a replace the range for this link.
	 */
	private void addRange(int firstRow, int firstCol, int lastRow, int lastCol, boolean coalesce)
	{
		// region of 'range' to add.
		Region addRegion = null;

		// See if an intersection of the newRange and an old anchor exists.
		if (coalesce && getAnchorCount() > 0)
		{
			// don't enlarge the top or bottom if it is already at the appropriate boundary
			addRegion = findAnchors(firstRow == 0 ? 0 : firstRow - 1, firstCol == 0 ? 0 : firstCol - 1, lastRow == 1048575
					? 1048575 : lastRow + 1, lastCol == 16383 ? 16383 : lastCol + 1);
		}
		// With no neighbour found the range becomes one new anchor; otherwise the touching anchors
		// are removed, merged with the range, and each merged area is added back without
		// coalescing again, which ends the recursion.
		if (addRegion == null || addRegion.getAreaCount() == 0)
		{
			// Add completely
			Anchor na = (Anchor) addArea(firstRow, firstCol, lastRow, lastCol);
			na.insertAnchor(sheet, true);
		} else
		{
			// Remove the found anchor area from this link.
			deleteRegion(addRegion);

			// Rebuild using 'add' function which will insert new areas.
			addRegion.add(firstRow, firstCol, lastRow, lastCol, Region.Coalesce.YES);

			// Update anchors
			addRegion(addRegion, false);
		}
	}



	/**
	 * For use by other classes, handles coalescing.
	 */
	protected void addAnchor(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		addRange(firstRow, firstCol, lastRow, lastCol, true);
	}

	/**
	 * Add a range to the link.
	 */
	public void add(TAreaConst range)
	{
		addAnchor(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	/**
	 * Remove a range from the link.
	 */
	public void remove(TAreaConst range)
	{
		deleteAnchor(range, false);
	}



	/**
	 * Add a region of anchors.
	 */
	private void addRegion(Region region, boolean addEntireRange)
	{
		java.util.Iterator iterator = region.getAreas().iterator();
		while (iterator.hasNext())
		{
			TArea range = (TArea) iterator.next();
			addRange(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), addEntireRange);
		}
	}



	/**
	 * Delete the anchor at the specified address.
	 */
	protected void deleteAnchor(TAreaConst range, boolean deleteAnchorFromSheet)
	{
		// See if the range is exactly equal to the anchor for failing that
		// for simplicity of implementation the region of the anchors is
		// updated and re-added to the range.
		Anchor anchor = findAnchorExact(range);
		if (anchor != null)
		{
			// Delete anchor
			if (anchor.isOnSheet() && deleteAnchorFromSheet)
			{
				anchor.deleteAnchor(getSheet(), deleteAnchorFromSheet);
			}
			anchorRegion.removeArea(anchor);
		} else
		{
			// Find anchors in target column
			Region intersectedAnchors = findAnchors(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());

			// Replace with subregion
			deleteRegion(intersectedAnchors);
			intersectedAnchors.subtract(range);
			addRegion(intersectedAnchors, false);
		}
	}


	private void deleteRegion(Region intersectedAnchors)
	{
		// Enumerate each intersected range subtracting the target.
		java.util.Iterator intersectIterator = intersectedAnchors.getAreas().iterator();
		while (intersectIterator.hasNext())
		{
			TAreaConst aRange = (TAreaConst) intersectIterator.next();
			// Called with true, so each anchor is taken off the sheet and removed from this link
			// before the merged or reduced region is re-added.
			deleteAnchor(aRange, true);
		}
	}


	//-----------------------------------------------------------------------------------
	//----------------------- Set / Get methods ---------------------------------------
	//-----------------------------------------------------------------------------------


	/**
	 * Get the link type.
	 */
	public int getType()
	{
		return type;
	}



	/**
	 * Returns the hyperlink string.
	 */
	public String getLinkString()
	{
		return linkString;
	}

	public String getToolTipString()
	{
		return toolTip;
	}

	/**
	 * Returns a string specifying the applicable sheet, rows and columns that this
	 * hyperlink refers to.
	 */
	public String getRange()
	{
		CharBuffer range = new CharBuffer();
		range.clear();
		TAreaConst bounds = getBounds();
		Helpers.formatArea(getSheet(), bounds.getRow1(), bounds.getCol1(), bounds.getRow2(), bounds.getCol2(), true, true, true, true, false, range);
		return range.toString();
	}


	/**
	 * Return the exact range.
	 * 
	 *      -- <code>null</code> will be returned is no anchor exactly matches
	 *      'range'.
	 */
	private Anchor findAnchorExact(TAreaConst range)
	{
		int count = getAnchorCount();
		for (int index = 0; index < count; index++)
		{
			Anchor anchor = (Anchor) getAnchorArea(index);
			if (anchor.getRangeDirect().equals(range))
			{
				return anchor;
			}
		}
		return null;
	}


	/**
	 * Find the anchor that completely contains 'range'.
	 */
	private Anchor findContaining(TAreaConst range)
	{
		int count = getAnchorCount();
		for (int index = 0; index < count; index++)
		{
			Anchor anchor = (Anchor) getAnchorArea(index);
			if (anchor.getRangeDirect().contains(range))
			{
				return anchor;
			}
		}
		return null;
	}

	//-----------------------------------------------------------------------------------------------------------------------
	//------------------------------- Anchor Code ---------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------------------------

	private Anchor newAnchor(int row1, int col1, int row2, int col2)
	{
		return new Anchor(getSheet(), row1, col1, row2, col2);
	}


	/**
	 * Create an empty anchor.
	 * 
	 *      - other functions will change the size of anchor as necessary.
	 */
	private Anchor createEmptyAnchor()
	{
		return newAnchor(0, 0, 0, 0);
	}

	/**
	 * Region whose areas are the anchors of this link.
	 */
	private class AnchorRegion extends Region
	{

		/**
		 * Create a new anchor.
		 */
		@Override
		protected TArea createNewArea()
		{
			return createEmptyAnchor();
		}


		/**
		 * Remove an item.
		 */
		@Override
		protected void removeArea(TArea anchor)
		{
			super.removeArea(anchor);
			Anchor linkAnchor = (Anchor) anchor;
			// Removing an area from the region also detaches its anchor from the sheet when it is
			// on it, so region and sheet stay in step.
			if (linkAnchor.isOnSheet())
			{
				linkAnchor.deleteAnchor(Hyperlink.this.getSheet(), false);
			}
		}
	}


	/**
	 * Anchor enumeration.
	 */
	private class AnchorIterator
	{
		private final RTree.Iterator	iterator;
		private Anchor					nextAnchor;


		private Anchor findNext()
		{
			while (iterator.next())
			{
				Anchor anchor = (Anchor) iterator.get();
				// The sheet iterator yields hyperlink anchors of every link; only those owned by
				// this link are kept.
				if (anchor.getOwner() == Hyperlink.this)
				{
					return anchor;
				}
			}
			return null; // no more areas.
		}


		protected boolean hasNext()
		{
			return nextAnchor != null;
		}


		protected Anchor next()
		{
			Anchor anchor = nextAnchor;
			// The iterator reads one anchor ahead, so hasNext reports whether that prefetched
			// anchor exists.
			nextAnchor = findNext();
			return anchor;
		}

		/**
		 * Release the iterator
		 */
		protected void release()
		{
			iterator.release();
		}


		AnchorIterator()
		{
			iterator = sheet.m_anchors.getIterator(SheetAnchor.eHyperlink);
			nextAnchor = findNext();
		}
	}

	/**
	 * Anchor Class.
	 */
	public class Anchor extends SheetAnchor
	{

		private Hyperlink getOwner()
		{
			return Hyperlink.this;
		}


		/**
		 * Virtual method.
		 */
		@Override
		protected BufferKey _clone(CopyContext copyInfo)
		{
			SheetCopyInfo xcopyInfo = (SheetCopyInfo) copyInfo;
			Sheet newSheet;
			if (xcopyInfo.isUndo() || xcopyInfo.isCopyBetweenSheets()) {
				newSheet = xcopyInfo.getDstSheet();
			} else {
				newSheet = getOwner().getSheet();
			}
			
			// A copy within the same sheet makes a new link, registers it on the sheet and returns
			// an anchor. A copy to another sheet returns null.
			if (newSheet == getOwner().getSheet())
			{
				Hyperlink link = new Hyperlink(newSheet);
				link.copy(getOwner(), copyInfo);
				newSheet.addHyperlink(link);
				return link.getAnchor();
			} else
			{
				return null;
			}
		}


		@Override
		public com.mirafen.ss.Anchor cloneAtOffset(CopyContext copyInfo, int rowOffset, int colOffset)
		{
			SheetCopyInfo xcopyInfo = (SheetCopyInfo) copyInfo;
			Sheet newSheet;
			if (xcopyInfo.isUndo() || xcopyInfo.isCopyBetweenSheets()) {
				newSheet = xcopyInfo.getDstSheet();
			} else {
				newSheet = getOwner().getSheet();
			}

			if (newSheet == getOwner().getSheet())
			{
				Hyperlink link = new Hyperlink(newSheet);
				
				
				link.copy(getOwner(), copyInfo);
				link.getAnchor().offset(rowOffset, colOffset);
				newSheet.addHyperlink(link);
				return link.getAnchor();
			} else
			{
				// Create a new link on the target sheet at the offset range.
				try {
					// A link moved to another sheet is rebuilt there at the offset range, then its
					// anchor is detached from that sheet and returned for the caller to place. A
					// range of rows 2 to 3 with a row offset of 5 gives rows 7 to 8.
					scratchArea.copy(getRangeDirect());
					scratchArea.add(rowOffset, colOffset);
					// a range moved off the sheet gives no link
					Helpers.checkRows(scratchArea.getRow1(), scratchArea.getRow2());
					Helpers.checkCols(scratchArea.getCol1(), scratchArea.getCol2());
					Hyperlink link = newSheet.addHyperlink(scratchArea.getRow1(), scratchArea.getCol1(), scratchArea.getRow2(), scratchArea.getCol2(), Hyperlink.this.linkString, Hyperlink.this.type, Hyperlink.this.toolTip);
					Anchor anchor = link.getAnchor();
					anchor.deleteAnchor(newSheet,true);
					return anchor;
				} catch (CellException ex) {}
			}
			return null;

		}

		@Override
		public com.mirafen.ss.Anchor getClonedAnchor(CopyContext copyInfo)
		{
			SheetCopyInfo xcopyInfo = (SheetCopyInfo) copyInfo;
			TArea range = getRangeDirect();
			Sheet newSheet = xcopyInfo.getDstSheet();
			// This expects the destination sheet to already hold a link over the same range, and
			// takes the first anchor of the first such link.
			Hyperlink link = newSheet.getHyperlinks(range).getHyperlink(0);
			return (Anchor)link.getAnchorArea(0);
		}

		/**
		  * Does this anchor copy with the cell it is anchored to (regardless of whether the cells were
		  * copied from this sheet to the dest sheet or from a source sheet to this sheet)?
		  */
		@Override
		public boolean copiesWithCells(short copyRelatedCells)
		{
			// Flag bit 4 must be set as well as the base rule for the anchor to be copied with its
			// cells.
			return super.copiesWithCells(copyRelatedCells) && (copyRelatedCells & 4) != 0;
		}

		/**
		  * Is this anchor equal or contained with a deleted cell (regardless of whether the cells were
		  * copied from this sheet to the dest sheet or from a source sheet to this sheet)?
		  */
		@Override
		public boolean diesWithCells(short copyRelatedCells)
		{
			// Flag bit 1 must be set as well as the base rule for the anchor to be deleted with
			// its cells.
			return super.diesWithCells(copyRelatedCells) && (copyRelatedCells & 1) != 0;
		}

		@Override
		protected void beforeDelete()
		{	
			// Remove ourself from the range
			if (anchorRegion.hasArea(this))
				anchorRegion.removeArea(this);
			// Remove ourself from the sheet's hyperlink list, if needed
			getOwner().getSheet().removeHyperlink(getOwner());
		}


		@Override
		protected TArea.Array splitArea(int firstRow, int firstCol, int lastRow, int lastCol)
		{
			// The old range is split around the given rectangle and each fragment becomes a new
			// anchor of the same link; the old range is first subtracted from the anchor region so
			// fragments do not overlap it.
			TArea.Array fragments = getRangeDirect().fragment(firstRow, firstCol, lastRow, lastCol);

			// Update the region of anchors.
			anchorRegion.subtract(getRangeDirect());

			Hyperlink parent = getOwner();
			int count = fragments.getSize();
			TArea.Array fragmentAnchors = new TArea.Array();
			for (int index = 0; index < count; index++)
			{
				TArea fragment = fragments.get(index);
				TArea newAnchor = parent.addArea(fragment.getRow1(), fragment.getCol1(), fragment.getRow2(), fragment.getCol2());

				fragmentAnchors.add(newAnchor);
			}
			return fragmentAnchors;
		}


		@Override
		protected com.mirafen.ss.Anchor getMergedAnchor()
		{
			// Remember our range.
			scratchArea.copy(getRangeDirect());

			// Extract a possible coallesce anchor.
			anchorRegion.coalesce();

			// A valid coallesce will result in just one Anchor.
			int count = getAnchorCount();
			if (count > 1)
				return null; // not valid.

			// See if we are completely contained by an anchor.
			Anchor anchor = findContaining(scratchArea);

			return anchor;
		}

		private Anchor(Sheet sheet, int row1, int col1, int row2, int col2)
		{
			// The value 272 is passed to the base anchor as given.
			super(sheet, row1, col1, row2, col2, SheetAnchor.eHyperlink, 272);
		}

	}


	static Class	cachedClass;

	/**
	 * Loads a class by name, or returns null if it is not found.
	 */
	static Class loadClass(String classname)
	{
		try
		{
			return Class.forName(classname);
		} catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Array of hyperlinks.
	 */
	public static class Array extends com.mirafen.util.Array
	{
		private Hyperlink[]	items;

		@Override
		public CloneableNode newInstance(CopyContext copyInfo)
		{
			return new Array();
		}


		@Override
		protected void setArray(Object[] objs)
		{
			super.setArray(objs);
			items = (Hyperlink[]) objs;
		}

		public Array()
		{
			// The element class is kept in a static field shared by every array.
			super(cachedClass != null ? cachedClass : (cachedClass = Hyperlink.class));
		}

	}


	private transient API	api;


	public class API  implements HyperlinkInfo
	{

		public final void getLock()
		{
			getSheet().getLock();
		}

		public final void releaseLock()
		{
			getSheet().releaseLock();
		}

		private Hyperlink getHyperlink()
		{
			return Hyperlink.this;
		}


		public int getType()
		{
			// Each accessor holds the sheet lock only for the one read it makes.
			getLock();
			int result = getHyperlink().getType();
			releaseLock();
			return result;
		}


		public String getLinkString()
		{
			getLock();
			String result = getHyperlink().getLinkString();
			releaseLock();
			return result;
		}


		public String getToolTipString()
		{
			getLock();
			String result = getHyperlink().getToolTipString();
			releaseLock();
			return result;
		}


		public String getRange()
		{
			getLock();
			String result = getHyperlink().getRange();
			releaseLock();
			return result;
		}

		protected API()
		{}
	}


	public HyperlinkInfo getAPI()
	{
		// The API wrapper is made on first use and then reused.
		if (api == null)
		{
			api = new API();
		}
		return api;
	}

	public static Hyperlink fromAPI(HyperlinkInfo api)
	{
		// Only works with objects from getAPI; any other HyperlinkInfo implementation fails the cast.
		final API iAPI = (API) api;
		return iAPI.getHyperlink();
	}

	/**
	 * Map link IDs.
	 */
	public static final class HyperlinkTypeMap  extends KeywordTable
	{

		@Override
		public int invalidValue()
		{
			return -1;
		}

		/**
	  	 * Is the map case sensitive.
	  	 *
	  	 * @return Is map case sensitive?
	  	 */
		@Override
		public boolean isCaseSensitive()
		{
			return false;
		}


		private static final HyperlinkTypeMap INSTANCE = new HyperlinkTypeMap();

		private HyperlinkTypeMap()
		{
			// Names match without regard to case and map to the type codes used by
			// getQualifiedType; an unknown name gives -1.
			addKeyword("absoluteurl", 1);
			addKeyword("relativeurl", 2);
			addKeyword("absolutefilepath", 3);
			addKeyword("relativefilepath", 4);
			addKeyword("networkfilepath", 5);
			addKeyword("intradocument", 0);
		}
	}
}
