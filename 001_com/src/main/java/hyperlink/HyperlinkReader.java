package hyperlink;

import app.hyperlink.Hyperlink;
import app.hyperlink.HyperlinkCollection;

import com.mirafen.ss.BiffWorkbookReader;
import com.mirafen.ss.Book;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.SubReader;

/**
 * Reads the hyperlinks of an .xls sheet: the HLINK record (the cells, then the hyperlink object
 * with its URL or file moniker and its location in the document) and the HLINKTOOLTIP record that
 * may follow it.
 */
public class HyperlinkReader implements SubReader
{
	private static final int HLINK = 0x1b8;
	private static final int HLINKTOOLTIP = 0x800;

	private static final int HAS_MONIKER = 0x01;
	private static final int IS_ABSOLUTE = 0x02;
	private static final int HAS_LOCATION = 0x08;
	private static final int HAS_DISPLAY_NAME = 0x10;
	private static final int HAS_GUID = 0x20;
	private static final int HAS_CREATION_TIME = 0x40;
	private static final int HAS_FRAME_NAME = 0x80;
	private static final int MONIKER_AS_STRING = 0x100;

	/** First bytes of the class ids of the URL moniker and of the file moniker. */
	private static final int URL_MONIKER = 0x79eac9e0;
	private static final int FILE_MONIKER = 0x00000303;

	private final Book book;
	private final BiffWorkbookReader reader;

	public HyperlinkReader(Book book, BiffWorkbookReader reader)
	{
		this.book = book;
		this.reader = reader;
	}

	public boolean read(int recordType, Sheet sheet) throws Exception
	{
		if (recordType == HLINK)
		{
			readLink(sheet);
			return true;
		}
		if (recordType == HLINKTOOLTIP)
		{
			readToolTip(sheet);
			return true;
		}
		return false;
	}

	public void onBookFinished()
	{
	}

	private void readLink(Sheet sheet)
	{
		int row1 = reader.getWord();
		int row2 = reader.getWord();
		int col1 = reader.getWord();
		int col2 = reader.getWord();
		reader.skip(16); // class id of the hyperlink object
		reader.skip(4); // stream version
		int flags = reader.getInt();
		if ((flags & HAS_DISPLAY_NAME) != 0)
			readCountedString();
		if ((flags & HAS_FRAME_NAME) != 0)
			readCountedString();
		String target = null;
		int type = 0;
		if ((flags & HAS_MONIKER) != 0)
		{
			if ((flags & MONIKER_AS_STRING) != 0)
			{
				target = readCountedString();
				type = linkType(target, (flags & IS_ABSOLUTE) != 0, false);
			}
			else
			{
				int classId = reader.getInt();
				reader.skip(12);
				if (classId == URL_MONIKER)
				{
					target = readUrlMoniker();
					type = (flags & IS_ABSOLUTE) != 0 || target.indexOf(':') > 0 ? 1 : 2;
				}
				else if (classId == FILE_MONIKER)
				{
					target = readFileMoniker();
					type = linkType(target, (flags & IS_ABSOLUTE) != 0, true);
				}
				else
				{
					// a composite or item moniker: the record is not read further
					return;
				}
			}
		}
		String location = (flags & HAS_LOCATION) != 0 ? readCountedString() : null;
		if ((flags & HAS_GUID) != 0)
			reader.skip(16);
		if ((flags & HAS_CREATION_TIME) != 0)
			reader.skip(8);

		String link;
		if (target == null)
			link = location == null ? "" : location;
		else if (location != null && location.length() > 0)
			link = target + "#" + location;
		else
			link = target;
		sheet.addHyperlink(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2),
				link, type, null);
	}

	/** 3 absolute file, 4 relative file, 5 network path, 1 absolute URL, 2 relative URL. */
	private static int linkType(String target, boolean absolute, boolean file)
	{
		if (target.startsWith("\\\\"))
			return 5;
		boolean drive = target.length() > 1 && target.charAt(1) == ':';
		if (file || drive)
			return (absolute || drive) ? 3 : 4;
		return (absolute || target.indexOf("://") > 0 || target.startsWith("mailto:")) ? 1 : 2;
	}

	private void readToolTip(Sheet sheet)
	{
		reader.skip(2); // the future record's flags (the reader skipped its repeated type)
		int row1 = reader.getWord();
		reader.getWord();
		int col1 = reader.getWord();
		reader.getWord();
		StringBuilder text = new StringBuilder();
		for (int ch = reader.getWord(); ch != 0; ch = reader.getWord())
			text.append((char) ch);
		HyperlinkCollection links = sheet.getHyperlinks(row1, col1, row1, col1);
		if (links == null)
			return;
		for (int i = links.getHyperlinkCount(); --i >= 0;)
		{
			Hyperlink link = links.getHyperlink(i);
			if (link.getBounds().getRow1() == row1 && link.getBounds().getCol1() == col1)
			{
				link.setToolTip(text.toString());
				break;
			}
		}
	}

	/** A string stored as its length in characters (with the closing zero) and UTF-16 text. */
	private String readCountedString()
	{
		int length = reader.getInt();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++)
		{
			char ch = (char) reader.getWord();
			if (ch != 0)
				text.append(ch);
		}
		return text.toString();
	}

	/** The URL of a URL moniker: its byte count, then the zero-ended UTF-16 text (and maybe more). */
	private String readUrlMoniker()
	{
		int bytes = reader.getInt();
		StringBuilder text = new StringBuilder();
		int read = 0;
		while (read + 2 <= bytes)
		{
			char ch = (char) reader.getWord();
			read += 2;
			if (ch == 0)
				break;
			text.append(ch);
		}
		if (read < bytes)
			reader.skip(bytes - read);
		return text.toString();
	}

	/**
	 * The path of a file moniker: the count of parent-folder steps, the 8-bit path, a fixed part,
	 * then optionally the UTF-16 path that replaces the 8-bit one.
	 */
	private String readFileMoniker()
	{
		int parents = reader.getWord();
		int ansiLength = reader.getInt();
		StringBuilder ansi = new StringBuilder();
		for (int i = 0; i < ansiLength; i++)
		{
			int ch = reader.get() & 0xff;
			if (ch != 0)
				ansi.append((char) ch);
		}
		reader.skip(2 + 2 + 16 + 4); // end server, version, reserved
		String path = ansi.toString();
		int unicodeSize = reader.getInt();
		if (unicodeSize > 0)
		{
			int unicodeBytes = reader.getInt();
			reader.skip(2); // key value
			StringBuilder unicode = new StringBuilder();
			for (int i = 0; i < unicodeBytes / 2; i++)
				unicode.append((char) reader.getWord());
			path = unicode.toString();
		}
		StringBuilder prefix = new StringBuilder();
		for (int i = 0; i < parents; i++)
			prefix.append("..\\");
		return prefix + path;
	}
}
