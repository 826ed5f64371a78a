package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.ClassUtil;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.OwnerContext;
import com.mirafen.util.TextSink;

import java.io.IOException;

/**
 * <B><I>This class is used internally.</I></B><I>
 * User will not need to use it.</I>
 **/public class DVRecord extends BufferBase implements FormulaHolder {
	
	/**
		* Constants corresponding to
	  * {@link #getType data types} in
	  * {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eAny = 0;

	/**
		* Constants corresponding to
	  * {@link #getType data types} in
	  * {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eInteger = 1;

	/**
		* Constants corresponding to
	  * {@link #getType data types} in
	  * {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eDecimal = 2;

	/**
		* Constants corresponding to
	  * {@link #getType data types} in
	  * {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eUser = 3;

	/**
		* Constants corresponding to
	  * {@link #getType data types} in
	  * {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eDate = 4;

	/**
		* Constants corresponding to
	  * {@link #getType data types} in
	  * {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eTime = 5;

	/**
		* Constants corresponding to
	  * {@link #getType data types} in
	  * {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eTextLength = 6;

	/**
		* Constants corresponding to
	  * {@link #getType data types} in
	  * {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eFormula = 7;

	/**
		* Specifies the error message style. {@link #eStop},<br>
		* {@link #eWarning}, and {@link #eInfo} are
	  * valid values.
	 **/
	public static int eStop = 0;

	/**
		* Specifies the error message style. {@link #eStop},<br>
		* {@link #eWarning}, and {@link #eInfo} are
	  * valid values.
	 **/
	public static int eWarning = 1;

	/**
		* Specifies the error message style. {@link #eStop},<br>
		* {@link #eWarning}, and {@link #eInfo} are
	  * valid values.
	 **/
	public static int eInfo = 2;

	/**
		* Constant corresponding to the operator in the.<br>
		* {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eBetween = 0;

	/**
		* Constant corresponding to the operator in the.<br>
		* {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eNotBetween = 1;

	/**
		* Constant corresponding to the operator in the.<br>
		* {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eEqual = 2;

	/**
		* Constant corresponding to the operator in the.<br>
		* {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eNotEqual = 3;

	/**
		* Constant corresponding to the operator in the.<br>
		* {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eGreater = 4;

	/**
		* Constant corresponding to the operator in the.<br>
		* {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eLess = 5;

	/**
		* Constant corresponding to the operator in the.<br>
		* {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eGreaterOrEqual = 6;

	/**
		* Constant corresponding to the operator in the.<br>
		* {@link com.mirafen.ss.DVRecord DVRecord} class.
	 **/
	public static int eLessOrEqual = 7;

	public int ErrorStyleBitMask;

	public int ErrorStyleStartBit;

	public Formula m_FirstFormula;

	public Formula m_SecondFormula;

	private String promptBoxTitle;

	private String errorBoxTitle;

	private String promptBoxText;

	private String errorBoxText;

	private int flags;

	public String StringEmpty;

	private Sheet sheet;

	private int type;

	private int operator;

	private int errorStyle;

	private AnchorRegion anchors;

	private final transient TArea copy;

	static Class dvRecordClass;
	

	
	/**
	 * Constructs a new DVRecord object belonging to the given sheet.
	 */
	public DVRecord(Sheet sheet) {
		this();
		this.sheet = sheet;
	}
	
	/**
	 * Constructor; for internal use only.
	 */
	public DVRecord() {
		this.ErrorStyleBitMask = 112;
		this.ErrorStyleStartBit = 4;
		this.StringEmpty = "\u0000";
		this.anchors = new AnchorRegion();
		this.copy = new TArea();
		this.promptBoxTitle = "";
		this.errorBoxTitle = "";
		this.promptBoxText = "";
		this.errorBoxText = "";
	}

	@Override
	public CloneableNode newInstance(CopyContext context) {
		SheetCopyInfo sheetCopyInfo = SheetCopyInfo.getCopyInfo(
				context, null);
		Sheet targetSheet = (sheetCopyInfo.isUndo())
				|| (sheetCopyInfo.isCopyBetweenSheets()) ? sheetCopyInfo
				.getDstSheet() : getSheet();
				return new DVRecord(targetSheet);
	}

	public BufferKey duplicate(CopyContext context) {
		SheetCopyInfo sheetCopyInfo = (SheetCopyInfo) context;
		DVRecord record = new DVRecord(sheetCopyInfo.getDstSheet());
		record.copy(this, context);
		return record;
	}

	@Override
	public void copy(BufferKey source, CopyContext context) {
		super.copy(source, context);
		DVRecord record = (DVRecord) source;
		SheetCopyInfo sheetCopyInfo = (SheetCopyInfo) context;
		this.m_FirstFormula = (record.m_FirstFormula == null ? null
				: record.m_FirstFormula.clone(sheetCopyInfo));
		this.m_SecondFormula = (record.m_SecondFormula == null ? null
				: record.m_SecondFormula.clone(sheetCopyInfo));
		this.errorBoxText = record.errorBoxText;
		this.errorBoxTitle = record.errorBoxTitle;
		this.promptBoxText = record.promptBoxText;
		this.promptBoxTitle = record.promptBoxTitle;
		this.type = record.type;
		this.operator = record.operator;
		this.errorStyle = record.errorStyle;
		this.anchors.copy(record.anchors, context);
	}

	/**
		* Fills in the internal data of the BIFF record.
		* Nothing is written when the record has no areas.
		*
		*@exception  Exception  if fails
	 **/
	public void InfillInternalData(BiffWriter biffWriter)
			throws Exception {
		if (this.flags == 0) {
			if (isStringToken()) {
				this.flags = 786816;
			} else {
				this.flags = 786688;
			}
		}
		this.flags = (this.flags & ~0xF) | (this.type & 0xF);
		this.flags = (this.flags & ~this.ErrorStyleBitMask) | ((this.errorStyle << this.ErrorStyleStartBit) & this.ErrorStyleBitMask);
		this.flags = (this.flags & ~0xF00000) | ((this.operator & 0xF) << 20);
		short s = (short) this.anchors.getAreaCount();
		if (s < 1) {
			return;
		}
		biffWriter.start(446);
		biffWriter.putInt(this.flags);
		biffWriter.writeString(ensureNonEmpty(this.promptBoxTitle));
		biffWriter.writeString(ensureNonEmpty(this.errorBoxTitle));
		biffWriter.writeString(ensureNonEmpty(this.promptBoxText));
		biffWriter.writeString(ensureNonEmpty(this.errorBoxText));
		biffWriter.putShort((short) biffWriter.prepareFormula(
				this.m_FirstFormula, 0, 0, 0));
		biffWriter.putShort((short) 0);
		biffWriter.writeFormula();
		biffWriter.putShort((short) biffWriter.prepareFormula(
				this.m_SecondFormula, 0, 0, 0));
		biffWriter.putShort((short) 0);
		biffWriter.writeFormula();
		biffWriter.putShort(s);

		for (int i = 0; i < s; i++) {
			TArea area = this.anchors.getArea(i);
			biffWriter.writeRow(area.getRow1());
			biffWriter.writeRow(area.getRow2());
			biffWriter.writeCol(area.getCol1());
			biffWriter.writeCol(area.getCol2());
		}
		biffWriter.write();
	}

	/**
		* Returns true if token contained in first formula
		*             is a string token.
	 **/
	public boolean isStringToken() {
		if (this.m_FirstFormula != null) {
			formula.Token token = ((formula.Formula) this.m_FirstFormula).m_firstToken;
			if ((token != null) && ((token instanceof formula.tokens.StringToken))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces a null or empty string by the "\0" marker.
	 */
	private String ensureNonEmpty(String text) {
		if ((text == null) || (text.length() == 0)) {
			text = "\u0000";
		}
		return text;
	}

	private String treatMarkerAsEmpty(String text) {
		if ((text != null)
				&& (text.equalsIgnoreCase("\u0000"))) {
			text = "";
		}
		return text;
	}

	/**
		* Parses structural information for the BIFF element and
		*             sets it to the internal class variables.
		*
		*@exception  Exception  if fails.
	 **/
	public void ParseStructure(BiffWorkbookReader biffWorkbookReader)
			throws Exception, CellException {
		this.flags = biffWorkbookReader.getInt();
		this.promptBoxTitle = treatMarkerAsEmpty(biffWorkbookReader
				.readString());
		this.errorBoxTitle = treatMarkerAsEmpty(biffWorkbookReader
				.readString());
		this.promptBoxText = treatMarkerAsEmpty(biffWorkbookReader
				.readString());
		this.errorBoxText = treatMarkerAsEmpty(biffWorkbookReader
				.readString());
		this.type = (this.flags & 0xF);
		this.errorStyle = ((this.flags & 0x70) >> 4);
		this.operator = ((this.flags & 0xF00000) >> 20);

		short s = biffWorkbookReader.getShort();
		short i = biffWorkbookReader.getShort();
		this.m_FirstFormula = biffWorkbookReader.readFormula(this.sheet, 0,
				0, biffWorkbookReader.recordOffset, s, s, 0);
		biffWorkbookReader.recordOffset += s;

		s = biffWorkbookReader.getShort();
		i = biffWorkbookReader.getShort();
		this.m_SecondFormula = biffWorkbookReader.readFormula(this.sheet, 0,
				0, biffWorkbookReader.recordOffset, s, s, 0);
		biffWorkbookReader.recordOffset += s;

		s = biffWorkbookReader.getShort();

		for (i = 0; i < s; i = (short) (i + 1)) {
			this.anchors.add(readArea(biffWorkbookReader));
		}
	}

	protected TArea readArea(BiffWorkbookReader biffWorkbookReader)
			throws IOException, OwnerContext {
		TArea area = new TArea();
		area.setRow1(biffWorkbookReader.getShort());
		area.setRow2(biffWorkbookReader.getShort());
		area.setCol1(biffWorkbookReader.getShort());
		area.setCol2(biffWorkbookReader.getShort());
		return area;
	}

	/**
		* Convenience method to get first formula as string.
	 **/
	public String getFormula1() {
		Book book = this.sheet.getBook();
		book.getLock();
		String str = null;
		if (this.m_FirstFormula != null) {
			str = book
					.getCalcEngine()
					.unparse(this.m_FirstFormula, book, null, 0, 0,
							book.getGroup().getBasicLocaleInfo())
							.toString();
		}
		book.releaseLock();
		return str;
	}

	/**
		* Convenience method to set first formula by parsing string.
	 **/
	public void setFormula1(String text) throws CellException {
		Book book = this.sheet.getBook();
		book.getLock();
		try {
			this.m_FirstFormula = parseFormula(text, 0, 0);
		} finally {
			book.releaseLock();
		}
	}

	/**
		* Convenience method to get second formula as string.
	 **/
	public String getFormula2() {
		Book book = this.sheet.getBook();
		book.getLock();
		String str = null;
		if (this.m_SecondFormula != null) {
			str = book
					.getCalcEngine()
					.unparse(this.m_SecondFormula, book, null, 0, 0,
							book.getGroup().getBasicLocaleInfo())
							.toString();
		}
		book.releaseLock();
		return str;
	}

	/**
		* Convenience method to set second formula by parsing string.
	 **/
	public void setFormula2(String text) throws CellException {
		Book book = this.sheet.getBook();
		book.getLock();
		try {
			this.m_SecondFormula = parseFormula(text, 0, 0);
		} finally {
			book.releaseLock();
		}
	}

	protected formula.Formula parseFormula(String text, int row,
			int col) throws CellException {
		formula.Formula result = null;
		Book book = this.sheet.getBook();
		book.getLock();
		try {
			if (text != null) {
				result = (formula.Formula) book.getCalcEngine().parse(text,
						book, null, row, col, -12288, null,
						book.getGroup().getBasicLocaleInfo());
			}
		} finally {
			book.releaseLock();
		}
		if (result != null) {
			formula.Token token = result.m_firstToken;
			if ((token != null) && ((token instanceof formula.AreaToken))) {
				token.m_eToken = '\u0025';
			}
		}
		return result;
	}

	/**
		* Returns the data type.
	 **/
	public int getType() {
		return this.type;
	}

	/**
		* Sets the data type.
	 **/
	public void setType(int dataType) {
		this.type = dataType;
	}

	/**
		* Returns the text displayed in the error box.
	 **/
	public String getErrorBoxText() {
		return this.errorBoxText;
	}

	/**
		* Sets the text displayed in the error box.
	 **/
	public void setErrorBoxText(String text) {
		this.errorBoxText = text;
	}

	/**
		* Returns the title displayed on the error box.
	 **/
	public String getErrorBoxTitle() {
		return this.errorBoxTitle;
	}

	/**
		* Sets the title displayed on the error box.
	 **/
	public void setErrorBoxTitle(String title) {
		this.errorBoxTitle = title;
	}

	/**
		* Returns the text displayed in the prompt box.
	 **/
	public String getPromtBoxText() {
		return this.promptBoxText;
	}

	/**
		* Sets the text displayed in the prompt box.
	 **/
	public void setPromtBoxText(String text) {
		this.promptBoxText = text;
	}

	/**
		* Returns the title displayed on the prompt box.
	 **/
	public String getPromtBoxTitle() {
		return this.promptBoxTitle;
	}

	/**
		* Sets the title displayed on the prompt box.
	 **/
	public void setPromtBoxTitle(String title) {
		this.promptBoxTitle = title;
	}

	/**
		* Returns the operator.
	 **/
	public int getOperator() {
		return this.operator;
	}

	/**
		* Sets the operator.
	 **/
	public void setOperator(int op) {
		this.operator = op;
	}

	/**
		* Returns the error style.
	 **/
	public int getErrorStyle() {
		return this.errorStyle;
	}

	/**
		* Sets the error style.
	 **/
	public void setErrorStyle(int style) {
		this.errorStyle = style;
	}

	public String getValidationFormula1(int row, int col) {
		String formula1 = getFormula1();
		String formula2 = getFormula2();
		String validationFormula = null;
		String cellRef = formatRCNr(row, col, false);
		if ((this.type == eInteger) || (this.type == eDecimal)
				|| (this.type == eDate) || (this.type == eTime)) {
			if (this.operator == eBetween) {
				String condition = "AND(" + cellRef + ">=";
				condition += formula1;
				condition += "," + cellRef + "<=";
				condition += formula2;
				condition += ")";

				validationFormula = condition;
			} else if (this.operator == eNotBetween) {
				String condition = "OR(" + cellRef + "<";
				condition += formula1;
				condition += "," + cellRef + ">";
				condition += formula2;
				condition += ")";

				validationFormula = condition;
			} else if (this.operator == eEqual) {
				validationFormula = cellRef + "=" + formula1;
			} else if (this.operator == eNotEqual) {
				validationFormula = cellRef + "<>" + formula1;
			} else if (this.operator == eGreater) {
				validationFormula = cellRef + ">" + formula1;
			} else if (this.operator == eLess) {
				validationFormula = cellRef + "<" + formula1;
			} else if (this.operator == eGreaterOrEqual) {
				validationFormula = cellRef + ">=" + formula1;
			} else if (this.operator == eLessOrEqual) {
				validationFormula = cellRef + "<=" + formula1;
			}
		} else if (this.type == eTextLength) {
			if (this.operator == eBetween) {
				validationFormula = "AND(LEN(" + cellRef + ")>=" + formula1 + ",LEN(" + cellRef
						+ ")<=" + formula2 + ")";
			} else if (this.operator == eNotBetween) {
				validationFormula = "OR(LEN(" + cellRef + ")<" + formula1 + ",LEN(" + cellRef + ")>"
						+ formula2 + ")";
			} else if (this.operator == eEqual) {
				validationFormula = "LEN(" + cellRef + ")=" + formula1;
			} else if (this.operator == eNotEqual) {
				validationFormula = "LEN(" + cellRef + ")<>" + formula1;
			} else if (this.operator == eGreater) {
				validationFormula = "LEN(" + cellRef + ")>" + formula1;
			} else if (this.operator == eLess) {
				validationFormula = "LEN(" + cellRef + ")<" + formula1;
			} else if (this.operator == eGreaterOrEqual) {
				validationFormula = "LEN(" + cellRef + ")>=" + formula1;
			} else if (this.operator == eLessOrEqual) {
				validationFormula = "LEN(" + cellRef + ")<=" + formula1;
			}
		} else if (this.type == eFormula) {
			validationFormula = formula1;
		}
		return validationFormula;
	}

	public String formatRCNr(int row, int col, boolean absolute) {
		TextSink sink = new TextSink();
		if (absolute)
			sink.append('$');
		Book.formatColNr(col, sink);
		if (absolute)
			sink.append('$');
		sink.append(row + 1);
		return sink.toString();
	}

	@Override
	public int compare(BufferKey other, CopyContext context) {
		DVRecord record = (DVRecord) other;
		boolean formulasEqual = true;
		if ((this.m_FirstFormula != null)
				&& (record.m_FirstFormula != null)) {
			formulasEqual = this.m_FirstFormula.equals(record.m_FirstFormula);
		}
		if ((this.m_SecondFormula != null)
				&& (record.m_SecondFormula != null)) {
			formulasEqual = this.m_SecondFormula.equals(record.m_SecondFormula);
		}
		return (this.type == record.type)
				&& (this.operator == record.operator)
				&& (this.errorStyle == record.errorStyle)
				&& (this.m_FirstFormula == null ? record.m_FirstFormula == null
						: this.m_FirstFormula.equals(record.m_FirstFormula))
				&& (this.m_SecondFormula == null ? record.m_SecondFormula == null
						: this.m_SecondFormula.equals(record.m_SecondFormula))
				&& (this.errorBoxText
						.equalsIgnoreCase(record.errorBoxText))
				&& (this.errorBoxTitle
						.equalsIgnoreCase(record.errorBoxTitle))
				&& (this.promptBoxText
						.equalsIgnoreCase(record.promptBoxText))
				&& (this.promptBoxTitle
						.equalsIgnoreCase(record.promptBoxTitle))
				&& (formulasEqual) ? 0 : 1;
	}

	protected final boolean contains(int row, int col) {
		return this.anchors.contains(row, col);
	}

	protected final boolean intersects(int row1, int col1, int row2, int col2) {
		return this.anchors.intersects(row1, col1, row2, col2);
	}

	public void remove(int row1, int col1, int row2, int col2) {
		this.copy.set(row1, col1, row2, col2);
		remove(this.copy);
	}

	public final int getAreaCount() {
		return this.anchors.getAreaCount();
	}

	protected final TArea getArea(int index) {
		return this.anchors.getArea(index);
	}

	protected void add(Region region) {
		addAreas(region, true);
	}

	protected void add(int row1, int col1, int row2, int col2) {
		insertArea(row1, col1, row2, col2, true);
	}

	public void add(TAreaConst area) {
		add(area.getRow1(), area.getCol1(),
				area.getRow2(), area.getCol2());
	}

	public void remove(TAreaConst area) {
		remove(area, false);
	}

	private void addAreas(Region region, boolean coalesce) {
		for (java.util.Iterator iterator = region.getAreas().iterator(); iterator
				.hasNext();) {
			TArea area = (TArea) iterator.next();
			insertArea(area.getRow1(), area.getCol1(),
					area.getRow2(), area.getCol2(), coalesce);
		}
	}

	/**
	 * Adds an area; when merging is requested, areas touching it are
	 * taken out, coalesced with it and added again.
	 */
	private void insertArea(int row1, int col1, int row2, int col2,
			boolean coalesce) {
		Region region = null;
		if ((coalesce) && (this.anchors.getAreaCount() > 0)) {
			region = anchorsIntersecting(row1 != 0 ? row1 - 1 : 0,
					col1 != 0 ? col1 - 1 : 0,
					row2 != 1048575 ? row2 + 1 : 1048575,
							col2 != 16383 ? col2 + 1 : 16383);
		}
		if ((region != null) && (region.getAreaCount() != 0)) {
			removeAreas(region);
			region.add(row1, col1, row2, col2, Region.Coalesce.YES);
			addAreas(region, false);
		} else {
			Anchor anchor = (Anchor) this.anchors.add(row1, col1,
					row2, col2, Region.Coalesce.NO);
			anchor.insertAnchor(this.sheet, true);
		}
	}

	public void remove() {
		removeAreas(this.anchors);
	}

	private void removeAreas(Region region) {
		for (java.util.Iterator iterator = region.getAreas().iterator(); iterator
				.hasNext();) {
			TAreaConst area = (TAreaConst) iterator.next();
			remove(area, true);
		}
	}

	protected void remove(TAreaConst area, boolean midFragment) {
		Anchor anchor = findAnchor(area);
		if (anchor != null) {
			if ((anchor.isOnSheet()) && (midFragment)) {
				anchor.deleteAnchor(this.sheet, midFragment);
			}
			this.anchors.removeArea(anchor);
		} else {
			Region region = anchorsIntersecting(
					area.getRow1(), area.getCol1(),
					area.getRow2(), area.getCol2());
			removeAreas(region);
			region.subtract(area);
			addAreas(region, false);
		}
	}

	private Anchor findAnchor(TAreaConst area) {
		int i = getAreaCount();
		for (int j = 0; j < i; j++) {
			Anchor anchor = (Anchor) getArea(j);
			if (anchor.getRangeDirect().equals(area)) {
				return anchor;
			}
		}
		return null;
	}

	private Region anchorsIntersecting(int row1, int col1, int row2, int col2) {
		AnchorRegion anchorRegion = new AnchorRegion();
		AnchorIterator anchorIterator = new AnchorIterator();
		while (anchorIterator.hasCurrent()) {
			Anchor anchor = anchorIterator.advance();
			if (anchor.intersects(row1, col1, row2, col2)) {
				anchorRegion.addDirect(anchor);
			}
		}
		anchorIterator.release();
		return anchorRegion;
	}

	protected TArea set(int row1, int col1, int row2, int col2) {
		return this.anchors.set(row1, col1, row2, col2);
	}

	private TArea addNewArea(int row1, int col1, int row2, int col2) {
		return this.anchors.add(row1, col1, row2, col2,
				Region.Coalesce.NO);
	}

	protected final boolean contains(TAreaConst area) {
		return this.anchors.contains(area);
	}

	private Anchor createAnchor(int row1, int col1, int row2, int col2) {
		return new Anchor(getSheet(), row1, col1, row2, col2);
	}

	private Anchor createAnchor() {
		return createAnchor(0, 0, 0, 0);
	}

	protected DVRecord getDVRecord(CopyContext context)
			throws CellException {
		SheetCopyInfo sheetCopyInfo = (SheetCopyInfo) context;
		Sheet targetSheet = (sheetCopyInfo.isUndo())
				|| (sheetCopyInfo.isCopyBetweenSheets()) ? sheetCopyInfo
				.getDstSheet() : getSheet();
				DVRecord record = new DVRecord(targetSheet);
				record.copy(this, sheetCopyInfo);
				return record;
	}

	private Anchor findContaining(TAreaConst area) {
		int i = getAreaCount();
		for (int j = 0; j < i; j++) {
			Anchor anchor = (Anchor) getArea(j);
			if (anchor.getRangeDirect().contains(area)) {
				return anchor;
			}
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	public Formula getFormula() {
		return this.m_FirstFormula;
	}

	public Sheet getSheet() {
		return this.sheet;
	}

	public Formula swapFormula(Formula formula) {
		Formula previous = this.m_FirstFormula;
		this.m_FirstFormula = formula;
		return previous;
	}

	public boolean hasChangeCount() {
		return false;
	}

	public void setLastChangeCount(int changeCount) {
	}

	private class AnchorRegion extends Region {
		@Override
		protected TArea createNewArea() {
			return DVRecord.this.createAnchor();
		}

		@Override
		protected void removeArea(TArea area) {
			super.removeArea(area);
			Anchor anchor = (Anchor) area;
			if (anchor.isOnSheet()) {
				anchor.deleteAnchor(DVRecord.this.getSheet(), false);
			}
		}
	}

	private class Anchor extends SheetAnchor {
		private DVRecord owner() {
			return DVRecord.this;
		}

		@Override
		public BufferKey _clone(CopyContext si) {
			SheetCopyInfo sheetCopyInfo = (SheetCopyInfo) si;
			Sheet targetSheet = (sheetCopyInfo.isUndo())
					|| (sheetCopyInfo.isCopyBetweenSheets()) ? sheetCopyInfo
					.getDstSheet() : owner().getSheet();
					if (targetSheet == owner().getSheet()) {
						DVRecord record = new DVRecord(targetSheet);
						record.copy(owner(), si);
						targetSheet.addValidation(record);
						return record.set(this.getRow1(), this.getCol1(), this
								.getRow2(), this.getCol2());
					}
					return null;
		}

		@Override
		public com.mirafen.ss.Anchor cloneAtOffset(CopyContext si,
				int row_delta, int col_delta) {
			try {
				SheetCopyInfo sheetCopyInfo = (SheetCopyInfo) si;
				Sheet targetSheet = (sheetCopyInfo.isUndo())
						|| (sheetCopyInfo.isCopyBetweenSheets()) ? sheetCopyInfo
						.getDstSheet() : owner().getSheet();
						if (targetSheet == owner().getSheet()) {
							return super.cloneAtOffset(si, row_delta, col_delta);
						}
						DVRecord.this.copy.copy(getRangeDirect());
						DVRecord.this.copy.add(row_delta, col_delta);
						TAreaConst[] areas = { DVRecord.this.copy };
						targetSheet.addValidation(DVRecord.this.getDVRecord(sheetCopyInfo),
								areas);
						Anchor anchor = targetSheet
								.getDVRecord(DVRecord.this.copy)
								.findContaining(DVRecord.this.copy);
						anchor.deleteAnchor(targetSheet, true);
						return anchor;
			} catch (CellException e) {
			}
			return null;
		}

		@Override
		public com.mirafen.ss.Anchor getClonedAnchor(CopyContext si) {
			SheetCopyInfo sheetCopyInfo = (SheetCopyInfo) si;
			TArea area = getRangeDirect();
			return sheetCopyInfo.getDstSheet().getDVRecord(area)
					.findAnchor(area);
		}

		@Override
		public boolean copiesWithCells(short reason) {
			return (super.copiesWithCells(reason))
					&& ((reason & 0x4) != 0);
		}

		@Override
		public boolean diesWithCells(short reason) {
			return (super.diesWithCells(reason))
					&& ((reason & 0x1) != 0);
		}

		@Override
		protected void afterInsert() {
		}

		@Override
		protected void beforeDelete() {
			if (DVRecord.this.anchors.hasArea(this)) {
				DVRecord.this.anchors.removeArea(this);
			}
			if (owner().isEmpty()) {
				owner().getSheet().removeDVRecord(owner());
			}
		}

		@Override
		protected TArea.Array splitArea(int row1, int col1,
				int row2, int col2) {
			TArea.Array fragments = getRangeDirect().fragment(row1,
					col1, row2, col2);
			DVRecord.this.anchors.subtract(getRangeDirect());
			DVRecord record = owner();
			int i = fragments.getSize();
			TArea.Array result = new TArea.Array();
			for (int j = 0; j < i; j++) {
				TArea area = fragments.get(j);
				result.add(record.addNewArea(area.getRow1(),
						area.getCol1(), area.getRow2(), area
						.getCol2()));
			}
			return result;
		}

		@Override
		protected com.mirafen.ss.Anchor getMergedAnchor() {
			DVRecord.this.copy.copy(getRangeDirect());
			DVRecord.this.anchors.coalesce();
			return DVRecord.this.findContaining(DVRecord.this.copy);
		}

		private Anchor(Sheet sheet, int row1, int col1,
				int row2, int col2) {
			super(sheet, row1, col1, row2, col2,
					eDataValidation, 272);
		}
	}

	/**
	 * Walks the sheet's data validation anchors that belong to this record.
	 */
	private class AnchorIterator {
		private final com.mirafen.paint.RTree.Iterator iterator;
		private Anchor current;

		private Anchor nextAnchor() {
			while (this.iterator.next()) {
				Anchor anchor = (Anchor) this.iterator.get();
				if (anchor.owner() == DVRecord.this) {
					return anchor;
				}
			}
			return null;
		}

		protected boolean hasCurrent() {
			return this.current != null;
		}

		protected Anchor advance() {
			Anchor anchor = this.current;
			this.current = nextAnchor();
			return anchor;
		}

		protected void release() {
			this.iterator.release();
		}

		AnchorIterator() {
			this.iterator = DVRecord.this.sheet.m_anchors
					.getIterator(SheetAnchor.eDataValidation);
			this.current = nextAnchor();
		}
	}

	public static class Array extends com.mirafen.util.Array {
		private DVRecord[] items;

		@Override
		public CloneableNode newInstance(CopyContext context) {
			return new Array();
		}

		@Override
		protected void setArray(Object[] array) {
			super.setArray(array);
			this.items = ((DVRecord[]) array);
		}

		public DVRecord get(int index) {
			return this.items[index];
		}

		public Array() {
			super(DVRecord.dvRecordClass != null ? DVRecord.dvRecordClass
					: (DVRecord.dvRecordClass = ClassUtil
					.classForName("com.mirafen.ss.DVRecord")));
		}
	}
}
