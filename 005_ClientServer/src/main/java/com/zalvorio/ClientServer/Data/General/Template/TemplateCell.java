/*
 * Models one cell of a template grid: its position, cell and data type, font and colours, borders,
 * alignment, and a text or date value. The text can be stored either as a plain string or as
 * deflated UTF-8 bytes, and getText inflates it again on each read. Equality, ordering and hashing
 * all use only the current row and column, so cells sort in row-major order whatever their
 * contents. The cell is also its own Transferable for a single DataFlavor, and clone gives the
 * copy its own FontAndColor and Date.
 */
package com.zalvorio.ClientServer.Data.General.Template;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.SwingConstants;

/**
 * Defines the attributes of an individual cell inside a document template
 * 
 */
public class TemplateCell implements Serializable, XMLConvert,
		Comparable, Transferable, Cloneable {

	private static final long serialVersionUID = 50000L;

	public static final int CELL_TYPE_TEMPLATE = 0;
	public static final int CELL_TYPE_USER = 1;
	public static final int CELL_DATA_TEXT = 0;
	public static final int CELL_DATA_DATE = 1;

	public static final Font DEFAULT_FONT = CommonUtilities.standardFont;

	/**
	 * The initial indices are set only by the constructor and have no setters; row and column
	 * moves change only the current indices, which compareTo and hashCode read.
	 */
	private int initRowIndex;
	private int initColIndex;
	private int currRowIndex;
	private int currColIndex;
	private int cellType = CELL_TYPE_TEMPLATE; // whether it's a standard cell or user-defined
	private int cellDataType = CELL_DATA_TEXT; // Text or date
	private FontAndColor fontAndColor;
	private boolean topBorder = true;
	private boolean leftBorder = true;
	private boolean bottomBorder = true;
	private boolean rightBorder = true;
	private int horzAlignment = SwingConstants.LEFT; // SwingContants.LEFT, RIGHT, CENTER
	private int vertAlignment = SwingConstants.CENTER; // SwingConstants.TOP, BOTTOM, CENTER
	private boolean suppressBorders = false;

	private String text = "";
	/**
	 * getText consults these bytes only while compressed is true, so clearing that flag is enough
	 * to make the plain text field authoritative again.
	 */
	private byte[] compressedText = null; // if and when text is compressed
	private boolean compressed = false;
	private Date date; // if it's a date cell

	private boolean changed = false; // indicates whether it's been changed

	/**
	 * The only flavor this cell offers or accepts for transfer.
	 */
	public static DataFlavor dataFlavor = new DataFlavor(TemplateCell.class, "Cell");

	/**
	 * Creates a cell at the given position
	 * 
	 * @param rowIndex
	 *            number for this specific instance
	 * @param colIndex
	 *            number for this specific instance
	 */
	public TemplateCell(int rowIndex, int colIndex) {
		// Initial and current positions start equal, so a new cell counts as unmoved.
		this.initRowIndex = rowIndex;
		this.initColIndex = colIndex;
		this.currRowIndex = rowIndex;
		this.currColIndex = colIndex;
		fontAndColor = new FontAndColor(DEFAULT_FONT, Color.white, Color.black);
	}

	public int getInitRowIndex() {
		return initRowIndex;
	}

	public int getInitColIndex() {
		return initColIndex;
	}

	public int getCurrRowIndex() {
		return currRowIndex;
	}

	public void setCurrRowIndex(int currRowIndex) {
		this.currRowIndex = currRowIndex;
	}

	public int getCurrColIndex() {
		return currColIndex;
	}

	public void setCurrColIndex(int currColIndex) {
		this.currColIndex = currColIndex;
	}

	public int getCellType() {
		return cellType;
	}

	public void setCellType(int cellType) {
		this.cellType = cellType;
	}

	public int getCellDataType() {
		return cellDataType;
	}

	public void setCellDataType(int cellDataType) {
		this.cellDataType = cellDataType;
	}

	public FontAndColor getFontAndColor() {
		return (fontAndColor);
	}

	public void setFontAndColor(FontAndColor fontAndColor) {
		this.fontAndColor = fontAndColor;
	}

	public boolean isTopBorder() {
		return topBorder;
	}

	public void setTopBorder(boolean topBorder) {
		this.topBorder = topBorder;
	}

	public boolean isLeftBorder() {
		return leftBorder;
	}

	public void setLeftBorder(boolean leftBorder) {
		this.leftBorder = leftBorder;
	}

	public boolean isBottomBorder() {
		return bottomBorder;
	}

	public void setBottomBorder(boolean bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public boolean isRightBorder() {
		return rightBorder;
	}

	public void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
	}

	public String getText() {
		// Nothing is cached, so each call inflates the bytes again; if inflation throws, the
		// fallback is the text field, which setTextCompressed has already set to "".
		if (compressed && compressedText != null) { // decompress
			try {
				Inflater inf = new Inflater();
				ByteArrayInputStream bais = new ByteArrayInputStream(compressedText);
				InflaterInputStream inp = new InflaterInputStream(bais, inf);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int cnt;
				byte[] buff = new byte[4 * 1024];
				// read returns -1 at end of stream, and the bytes are copied to the output in 4 KB
				// chunks until then.
				while ((cnt = inp.read(buff, 0, buff.length)) >= 0) {
					baos.write(buff, 0, cnt);
				}
				String txt = new String(baos.toByteArray(), "UTF-8");
				baos.close();
				inf.end();
				return txt;
			} catch (Exception ex) {
				return (text);
			}
		}

		return (text);
	}

	public String getPlainText() {
		// Date cells show the date (or "" when unset), template cells return their raw text, and
		// user cells have their HTML reduced to plain text.
		if (cellDataType == CELL_DATA_DATE) {
			return (date == null ? "" : date.toString());
		}
		if (cellType == CELL_TYPE_TEMPLATE) {
			return (getText());
		}

		return (CommonUtilities.getPlainTextForHTML(getText(), false));
	}

	public void setText(String text) {
		compressed = false;
		this.text = text;
	}

	public void setTextCompressed(String text) {
		// Null, empty or whitespace-only input is stored uncompressed as "", so "   " becomes "".
		if (text == null || text.trim().length() == 0) {
			setText("");
			return;
		}

		try { // to compress
			byte[] input = text.getBytes("UTF-8");

			// finish() marks the end of the input; without it, finished() would never turn true
			// and the deflate loop would not end.
			Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);
			compressor.setInput(input);
			compressor.finish();

			// Create an expandable byte array to hold the compressed data.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

			// Compress the data

			byte[] buf = new byte[4 * 1024];
			while (!compressor.finished()) {
				int count = compressor.deflate(buf);
				bos.write(buf, 0, count);
			}
			bos.close();
			compressor.end();
			compressedText = bos.toByteArray();
			// Only the compressed copy is kept. For example, setTextCompressed("abc") leaves text
			// as "" and getText inflates the bytes back to "abc".
			this.text = "";
			compressed = true;
		} catch (Exception ex) { // plain text then
			// Any failure while compressing falls back to storing the text uncompressed.
			setText(text);
		}
	}

	public Date getDate() {
		return (date);
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Tells whether the contents of cell is more than just formatting information
	 * 
	 * @return flag whether cell contents exist
	 */
	public boolean isPopulated() {
		// Text made up only of formatting markup has a plain length of 0 and counts as empty.
		return (CommonUtilities.getPlainTextLengthForHTML(getText()) > 0);
	}

	/**
	 * Tells whether the given text has content that is more than just formatting information
	 * 
	 * @param txt
	 *            to be tested
	 * @return flag whether cell contents exist
	 */
	public static boolean isPopulated(String txt) {
		return (CommonUtilities.getPlainTextLengthForHTML(txt) > 0);
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean equals(Object o) {
		// Equality follows compareTo, so two cells at the same current row and column are equal
		// whatever their contents; hashCode is based on the same row and column.
		if (compareTo(o) == 0) {
			return true;
		}

		return false;
	}

	public int hashCode() {
		// Equal cells share the same row and column, so they also share a hash; for example, row
		// 2, column 3 gives 31 * 2 + 3 = 65.
		return (31 * getCurrRowIndex() + getCurrColIndex());
	}

	public int compareTo(Object o) {
		int ret;
		// Anything that is not a TemplateCell, null included, compares as -1, and equals then
		// reports false.
		if (!(o instanceof TemplateCell)) {
			return -1;
		}

		TemplateCell in = (TemplateCell) o;
		// Rows are compared first, then columns. For example, (1,5) sorts before (2,0) because 1 -
		// 2 = -1.
		ret = getCurrRowIndex() - in.getCurrRowIndex();
		if (ret != 0) {
			return (ret);
		}

		ret = getCurrColIndex() - in.getCurrColIndex();
		return (ret);
	}

	public int getHorizontalAlignment() {
		return horzAlignment;
	}

	public void setHorizontalAlignment(int horzAlignment) {
		this.horzAlignment = horzAlignment;
	}

	public int getVerticalAlignment() {
		return vertAlignment;
	}

	public void setVerticalAlignment(int vertAlignment) {
		this.vertAlignment = vertAlignment;
	}

	public boolean isSuppressBorders() {
		return suppressBorders;
	}

	public void setSuppressBorders(boolean suppressBorders) {
		this.suppressBorders = suppressBorders;
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields shallowly, so the FontAndColor and Date are replaced with
		// copies; edits to them on the clone then leave the original untouched.
		TemplateCell cell = (TemplateCell) super.clone();
		cell.setFontAndColor(getFontAndColor().cloneFontAndColor());
		if (getDate() != null) {
			cell.setDate(new Date(getDate().getTime()));
		}
		return cell;
	}

	public TemplateCell cloneCell() {
		try {
			TemplateCell tc = (TemplateCell) clone();
			return (tc);
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			// Callers always get a non-null cell: if cloning fails, the stack trace is printed and
			// a fresh default cell at (-1, -1) is returned.
			return (new TemplateCell(-1, -1));
		}
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Only the static dataFlavor is accepted; every other flavor gets false.
		if (flavor.equals(dataFlavor)) {
			return (true);
		} else {
			return (false);
		}
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		if (flavor.equals(dataFlavor)) {
			// The cell itself is handed over, so the receiver shares this instance rather than
			// getting a copy.
			return (this);
		}

		return ("");
	}

	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] df = new DataFlavor[1];
		df[0] = dataFlavor;
		return (df);
	}

	public String toString() {
		// Unlike getPlainText, user cells are returned with their HTML left in place.
		if (cellDataType == CELL_DATA_DATE) {
			return (date == null ? "" : date.toString());
		}

		return (getText());
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

}
