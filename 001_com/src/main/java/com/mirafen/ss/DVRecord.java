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
	public CloneableNode newInstance(CopyContext paramCopyContext) {
		SheetCopyInfo localSheetCopyInfo = SheetCopyInfo.getCopyInfo(
				paramCopyContext, null);
		Sheet localSheet = (localSheetCopyInfo.isUndo())
				|| (localSheetCopyInfo.isCopyBetweenSheets()) ? localSheetCopyInfo
				.getDstSheet() : getSheet();
				return new DVRecord(localSheet);
	}

	public BufferKey duplicate(CopyContext paramCopyContext) {
		SheetCopyInfo localSheetCopyInfo = (SheetCopyInfo) paramCopyContext;
		DVRecord localDVRecord = new DVRecord(localSheetCopyInfo.getDstSheet());
		localDVRecord.copy(this, paramCopyContext);
		return localDVRecord;
	}

	@Override
	public void copy(BufferKey paramBufferKey, CopyContext paramCopyContext) {
		super.copy(paramBufferKey, paramCopyContext);
		DVRecord localDVRecord = (DVRecord) paramBufferKey;
		SheetCopyInfo localSheetCopyInfo = (SheetCopyInfo) paramCopyContext;
		this.m_FirstFormula = (localDVRecord.m_FirstFormula == null ? null
				: localDVRecord.m_FirstFormula.clone(localSheetCopyInfo));
		this.m_SecondFormula = (localDVRecord.m_SecondFormula == null ? null
				: localDVRecord.m_SecondFormula.clone(localSheetCopyInfo));
		this.errorBoxText = localDVRecord.errorBoxText;
		this.errorBoxTitle = localDVRecord.errorBoxTitle;
		this.promptBoxText = localDVRecord.promptBoxText;
		this.promptBoxTitle = localDVRecord.promptBoxTitle;
		this.type = localDVRecord.type;
		this.operator = localDVRecord.operator;
		this.errorStyle = localDVRecord.errorStyle;
		this.anchors.copy(localDVRecord.anchors, paramCopyContext);
	}

	/**
		* Fills in the internal data of the BIFF record.
		* Nothing is written when the record has no areas.
		*
		*@exception  Exception  if fails
	 **/
	public void InfillInternalData(BiffWriter paramBiffWriter)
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
		paramBiffWriter.start(446);
		paramBiffWriter.putInt(this.flags);
		paramBiffWriter.writeString(ensureNonEmpty(this.promptBoxTitle));
		paramBiffWriter.writeString(ensureNonEmpty(this.errorBoxTitle));
		paramBiffWriter.writeString(ensureNonEmpty(this.promptBoxText));
		paramBiffWriter.writeString(ensureNonEmpty(this.errorBoxText));
		paramBiffWriter.putShort((short) paramBiffWriter.prepareFormula(
				this.m_FirstFormula, 0, 0, 0));
		paramBiffWriter.putShort((short) 0);
		paramBiffWriter.writeFormula();
		paramBiffWriter.putShort((short) paramBiffWriter.prepareFormula(
				this.m_SecondFormula, 0, 0, 0));
		paramBiffWriter.putShort((short) 0);
		paramBiffWriter.writeFormula();
		paramBiffWriter.putShort(s);

		for (int i = 0; i < s; i++) {
			TArea localTArea = this.anchors.getArea(i);
			paramBiffWriter.writeRow(localTArea.getRow1());
			paramBiffWriter.writeRow(localTArea.getRow2());
			paramBiffWriter.writeCol(localTArea.getCol1());
			paramBiffWriter.writeCol(localTArea.getCol2());
		}
		paramBiffWriter.write();
	}

	/**
		* Returns true if token contained in first formula
		*             is a string token.
	 **/
	public boolean isStringToken() {
		if (this.m_FirstFormula != null) {
			formula.Token localToken = ((formula.Formula) this.m_FirstFormula).m_firstToken;
			if ((localToken != null) && ((localToken instanceof formula.tokens.StringToken))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces a null or empty string by the "\0" marker.
	 */
	private String ensureNonEmpty(String paramString) {
		if ((paramString == null) || (paramString.length() == 0)) {
			paramString = "\u0000";
		}
		return paramString;
	}

	private String treatMarkerAsEmpty(String paramString) {
		if ((paramString != null)
				&& (paramString.equalsIgnoreCase("\u0000"))) {
			paramString = "";
		}
		return paramString;
	}

	/**
		* Parses structural information for the BIFF element and
		*             sets it to the internal class variables.
		*
		*@exception  Exception  if fails.
	 **/
	public void ParseStructure(BiffWorkbookReader paramBiffWorkbookReader)
			throws Exception, CellException {
		this.flags = paramBiffWorkbookReader.getInt();
		this.promptBoxTitle = treatMarkerAsEmpty(paramBiffWorkbookReader
				.readString());
		this.errorBoxTitle = treatMarkerAsEmpty(paramBiffWorkbookReader
				.readString());
		this.promptBoxText = treatMarkerAsEmpty(paramBiffWorkbookReader
				.readString());
		this.errorBoxText = treatMarkerAsEmpty(paramBiffWorkbookReader
				.readString());
		this.type = (this.flags & 0xF);
		this.errorStyle = ((this.flags & 0x70) >> 4);
		this.operator = ((this.flags & 0xF00000) >> 20);

		short s = paramBiffWorkbookReader.getShort();
		short i = paramBiffWorkbookReader.getShort();
		this.m_FirstFormula = paramBiffWorkbookReader.readFormula(this.sheet, 0,
				0, paramBiffWorkbookReader.recordOffset, s, s, 0);
		paramBiffWorkbookReader.recordOffset += s;

		s = paramBiffWorkbookReader.getShort();
		i = paramBiffWorkbookReader.getShort();
		this.m_SecondFormula = paramBiffWorkbookReader.readFormula(this.sheet, 0,
				0, paramBiffWorkbookReader.recordOffset, s, s, 0);
		paramBiffWorkbookReader.recordOffset += s;

		s = paramBiffWorkbookReader.getShort();

		for (i = 0; i < s; i = (short) (i + 1)) {
			this.anchors.add(readArea(paramBiffWorkbookReader));
		}
	}

	protected TArea readArea(BiffWorkbookReader paramBiffWorkbookReader)
			throws IOException, OwnerContext {
		TArea localTArea = new TArea();
		localTArea.setRow1(paramBiffWorkbookReader.getShort());
		localTArea.setRow2(paramBiffWorkbookReader.getShort());
		localTArea.setCol1(paramBiffWorkbookReader.getShort());
		localTArea.setCol2(paramBiffWorkbookReader.getShort());
		return localTArea;
	}

	/**
		* Convenience method to get first formula as string.
	 **/
	public String getFormula1() {
		Book localBook = this.sheet.getBook();
		localBook.getLock();
		String str = null;
		if (this.m_FirstFormula != null) {
			str = localBook
					.getCalcEngine()
					.unparse(this.m_FirstFormula, localBook, null, 0, 0,
							localBook.getGroup().getBasicLocaleInfo())
							.toString();
		}
		localBook.releaseLock();
		return str;
	}

	/**
		* Convenience method to set first formula by parsing string.
	 **/
	public void setFormula1(String paramString) throws CellException {
		Book localBook = this.sheet.getBook();
		localBook.getLock();
		try {
			this.m_FirstFormula = parseFormula(paramString, 0, 0);
		} finally {
			localBook.releaseLock();
		}
	}

	/**
		* Convenience method to get second formula as string.
	 **/
	public String getFormula2() {
		Book localBook = this.sheet.getBook();
		localBook.getLock();
		String str = null;
		if (this.m_SecondFormula != null) {
			str = localBook
					.getCalcEngine()
					.unparse(this.m_SecondFormula, localBook, null, 0, 0,
							localBook.getGroup().getBasicLocaleInfo())
							.toString();
		}
		localBook.releaseLock();
		return str;
	}

	/**
		* Convenience method to set second formula by parsing string.
	 **/
	public void setFormula2(String paramString) throws CellException {
		Book localBook = this.sheet.getBook();
		localBook.getLock();
		try {
			this.m_SecondFormula = parseFormula(paramString, 0, 0);
		} finally {
			localBook.releaseLock();
		}
	}

	protected formula.Formula parseFormula(String paramString, int paramInt1,
			int paramInt2) throws CellException {
		formula.Formula localFormula = null;
		Book localBook = this.sheet.getBook();
		localBook.getLock();
		try {
			if (paramString != null) {
				localFormula = (formula.Formula) localBook.getCalcEngine().parse(paramString,
						localBook, null, paramInt1, paramInt2, -12288, null,
						localBook.getGroup().getBasicLocaleInfo());
			}
		} finally {
			localBook.releaseLock();
		}
		if (localFormula != null) {
			formula.Token localToken = localFormula.m_firstToken;
			if ((localToken != null) && ((localToken instanceof formula.AreaToken))) {
				localToken.m_eToken = '\u0025';
			}
		}
		return localFormula;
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
	public void setType(int paramInt) {
		this.type = paramInt;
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
	public void setErrorBoxText(String paramString) {
		this.errorBoxText = paramString;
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
	public void setErrorBoxTitle(String paramString) {
		this.errorBoxTitle = paramString;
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
	public void setPromtBoxText(String paramString) {
		this.promptBoxText = paramString;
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
	public void setPromtBoxTitle(String paramString) {
		this.promptBoxTitle = paramString;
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
	public void setOperator(int paramInt) {
		this.operator = paramInt;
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
	public void setErrorStyle(int paramInt) {
		this.errorStyle = paramInt;
	}

	public String getValidationFormula1(int row, int col) {
		String str1 = getFormula1();
		String str2 = getFormula2();
		String str3 = null;
		String str4 = formatRCNr(row, col, false);
		if ((this.type == eInteger) || (this.type == eDecimal)
				|| (this.type == eDate) || (this.type == eTime)) {
			if (this.operator == eBetween) {
				String str5 = "AND(" + str4 + ">=";
				str5 += str1;
				str5 += "," + str4 + "<=";
				str5 += str2;
				str5 += ")";

				str3 = str5;
			} else if (this.operator == eNotBetween) {
				String str5 = "OR(" + str4 + "<";
				str5 += str1;
				str5 += "," + str4 + ">";
				str5 += str2;
				str5 += ")";

				str3 = str5;
			} else if (this.operator == eEqual) {
				str3 = str4 + "=" + str1;
			} else if (this.operator == eNotEqual) {
				str3 = str4 + "<>" + str1;
			} else if (this.operator == eGreater) {
				str3 = str4 + ">" + str1;
			} else if (this.operator == eLess) {
				str3 = str4 + "<" + str1;
			} else if (this.operator == eGreaterOrEqual) {
				str3 = str4 + ">=" + str1;
			} else if (this.operator == eLessOrEqual) {
				str3 = str4 + "<=" + str1;
			}
		} else if (this.type == eTextLength) {
			if (this.operator == eBetween) {
				str3 = "AND(LEN(" + str4 + ")>=" + str1 + ",LEN(" + str4
						+ ")<=" + str2 + ")";
			} else if (this.operator == eNotBetween) {
				str3 = "OR(LEN(" + str4 + ")<" + str1 + ",LEN(" + str4 + ")>"
						+ str2 + ")";
			} else if (this.operator == eEqual) {
				str3 = "LEN(" + str4 + ")=" + str1;
			} else if (this.operator == eNotEqual) {
				str3 = "LEN(" + str4 + ")<>" + str1;
			} else if (this.operator == eGreater) {
				str3 = "LEN(" + str4 + ")>" + str1;
			} else if (this.operator == eLess) {
				str3 = "LEN(" + str4 + ")<" + str1;
			} else if (this.operator == eGreaterOrEqual) {
				str3 = "LEN(" + str4 + ")>=" + str1;
			} else if (this.operator == eLessOrEqual) {
				str3 = "LEN(" + str4 + ")<=" + str1;
			}
		} else if (this.type == eFormula) {
			str3 = str1;
		}
		return str3;
	}

	public String formatRCNr(int row, int col, boolean absolute) {
		TextSink localTextSink = new TextSink();
		if (absolute)
			localTextSink.append('$');
		Book.formatColNr(col, localTextSink);
		if (absolute)
			localTextSink.append('$');
		localTextSink.append(row + 1);
		return localTextSink.toString();
	}

	@Override
	public int compare(BufferKey paramBufferKey, CopyContext paramCopyContext) {
		DVRecord localDVRecord = (DVRecord) paramBufferKey;
		boolean bool = true;
		if ((this.m_FirstFormula != null)
				&& (localDVRecord.m_FirstFormula != null)) {
			bool = this.m_FirstFormula.equals(localDVRecord.m_FirstFormula);
		}
		if ((this.m_SecondFormula != null)
				&& (localDVRecord.m_SecondFormula != null)) {
			bool = this.m_SecondFormula.equals(localDVRecord.m_SecondFormula);
		}
		return (this.type == localDVRecord.type)
				&& (this.operator == localDVRecord.operator)
				&& (this.errorStyle == localDVRecord.errorStyle)
				&& (this.m_FirstFormula == null ? localDVRecord.m_FirstFormula == null
						: this.m_FirstFormula.equals(localDVRecord.m_FirstFormula))
				&& (this.m_SecondFormula == null ? localDVRecord.m_SecondFormula == null
						: this.m_SecondFormula.equals(localDVRecord.m_SecondFormula))
				&& (this.errorBoxText
						.equalsIgnoreCase(localDVRecord.errorBoxText))
				&& (this.errorBoxTitle
						.equalsIgnoreCase(localDVRecord.errorBoxTitle))
				&& (this.promptBoxText
						.equalsIgnoreCase(localDVRecord.promptBoxText))
				&& (this.promptBoxTitle
						.equalsIgnoreCase(localDVRecord.promptBoxTitle))
				&& (bool) ? 0 : 1;
	}

	protected final boolean contains(int paramInt1, int paramInt2) {
		return this.anchors.contains(paramInt1, paramInt2);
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

	protected final TArea getArea(int paramInt) {
		return this.anchors.getArea(paramInt);
	}

	protected void add(Region paramRegion) {
		addAreas(paramRegion, true);
	}

	protected void add(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		insertArea(paramInt1, paramInt2, paramInt3, paramInt4, true);
	}

	public void add(TAreaConst paramTAreaConst) {
		add(paramTAreaConst.getRow1(), paramTAreaConst.getCol1(),
				paramTAreaConst.getRow2(), paramTAreaConst.getCol2());
	}

	public void remove(TAreaConst paramTAreaConst) {
		remove(paramTAreaConst, false);
	}

	private void addAreas(Region paramRegion, boolean paramBoolean) {
		for (java.util.Iterator localIterator = paramRegion.getAreas().iterator(); localIterator
				.hasNext();) {
			TArea localTArea = (TArea) localIterator.next();
			insertArea(localTArea.getRow1(), localTArea.getCol1(),
					localTArea.getRow2(), localTArea.getCol2(), paramBoolean);
		}
	}

	/**
	 * Adds an area; when merging is requested, areas touching it are
	 * taken out, coalesced with it and added again.
	 */
	private void insertArea(int row1, int col1, int row2, int col2,
			boolean paramBoolean) {
		Region localRegion = null;
		if ((paramBoolean) && (this.anchors.getAreaCount() > 0)) {
			localRegion = anchorsIntersecting(row1 != 0 ? row1 - 1 : 0,
					col1 != 0 ? col1 - 1 : 0,
					row2 != 1048575 ? row2 + 1 : 1048575,
							col2 != 16383 ? col2 + 1 : 16383);
		}
		if ((localRegion != null) && (localRegion.getAreaCount() != 0)) {
			removeAreas(localRegion);
			localRegion.add(row1, col1, row2, col2, Region.Coalesce.YES);
			addAreas(localRegion, false);
		} else {
			Anchor localAnchor = (Anchor) this.anchors.add(row1, col1,
					row2, col2, Region.Coalesce.NO);
			localAnchor.insertAnchor(this.sheet, true);
		}
	}

	public void remove() {
		removeAreas(this.anchors);
	}

	private void removeAreas(Region paramRegion) {
		for (java.util.Iterator localIterator = paramRegion.getAreas().iterator(); localIterator
				.hasNext();) {
			TAreaConst localTAreaConst = (TAreaConst) localIterator.next();
			remove(localTAreaConst, true);
		}
	}

	protected void remove(TAreaConst paramTAreaConst, boolean paramBoolean) {
		Anchor localAnchor = findAnchor(paramTAreaConst);
		if (localAnchor != null) {
			if ((localAnchor.isOnSheet()) && (paramBoolean)) {
				localAnchor.deleteAnchor(this.sheet, paramBoolean);
			}
			this.anchors.removeArea(localAnchor);
		} else {
			Region localRegion = anchorsIntersecting(
					paramTAreaConst.getRow1(), paramTAreaConst.getCol1(),
					paramTAreaConst.getRow2(), paramTAreaConst.getCol2());
			removeAreas(localRegion);
			localRegion.subtract(paramTAreaConst);
			addAreas(localRegion, false);
		}
	}

	private Anchor findAnchor(TAreaConst paramTAreaConst) {
		int i = getAreaCount();
		for (int j = 0; j < i; j++) {
			Anchor localAnchor = (Anchor) getArea(j);
			if (localAnchor.getRangeDirect().equals(paramTAreaConst)) {
				return localAnchor;
			}
		}
		return null;
	}

	private Region anchorsIntersecting(int row1, int col1, int row2, int col2) {
		AnchorRegion localAnchorRegion = new AnchorRegion();
		AnchorIterator localAnchorIterator = new AnchorIterator();
		while (localAnchorIterator.hasCurrent()) {
			Anchor localAnchor = localAnchorIterator.advance();
			if (localAnchor.intersects(row1, col1, row2, col2)) {
				localAnchorRegion.addDirect(localAnchor);
			}
		}
		localAnchorIterator.release();
		return localAnchorRegion;
	}

	protected TArea set(int row1, int col1, int row2, int col2) {
		return this.anchors.set(row1, col1, row2, col2);
	}

	private TArea addNewArea(int row1, int col1, int row2, int col2) {
		return this.anchors.add(row1, col1, row2, col2,
				Region.Coalesce.NO);
	}

	protected final boolean contains(TAreaConst paramTAreaConst) {
		return this.anchors.contains(paramTAreaConst);
	}

	private Anchor createAnchor(int row1, int col1, int row2, int col2) {
		return new Anchor(getSheet(), row1, col1, row2, col2);
	}

	private Anchor createAnchor() {
		return createAnchor(0, 0, 0, 0);
	}

	protected DVRecord getDVRecord(CopyContext paramCopyContext)
			throws CellException {
		SheetCopyInfo localSheetCopyInfo = (SheetCopyInfo) paramCopyContext;
		Sheet localSheet = (localSheetCopyInfo.isUndo())
				|| (localSheetCopyInfo.isCopyBetweenSheets()) ? localSheetCopyInfo
				.getDstSheet() : getSheet();
				DVRecord localDVRecord = new DVRecord(localSheet);
				localDVRecord.copy(this, localSheetCopyInfo);
				return localDVRecord;
	}

	private Anchor findContaining(TAreaConst paramTAreaConst) {
		int i = getAreaCount();
		for (int j = 0; j < i; j++) {
			Anchor localAnchor = (Anchor) getArea(j);
			if (localAnchor.getRangeDirect().contains(paramTAreaConst)) {
				return localAnchor;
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

	public Formula swapFormula(Formula paramFormula) {
		Formula localObject = this.m_FirstFormula;
		this.m_FirstFormula = paramFormula;
		return localObject;
	}

	public boolean hasChangeCount() {
		return false;
	}

	public void setLastChangeCount(int paramInt) {
	}

	private class AnchorRegion extends Region {
		@Override
		protected TArea createNewArea() {
			return DVRecord.this.createAnchor();
		}

		@Override
		protected void removeArea(TArea paramTArea) {
			super.removeArea(paramTArea);
			Anchor localAnchor = (Anchor) paramTArea;
			if (localAnchor.isOnSheet()) {
				localAnchor.deleteAnchor(DVRecord.this.getSheet(), false);
			}
		}
	}

	private class Anchor extends SheetAnchor {
		private DVRecord owner() {
			return DVRecord.this;
		}

		@Override
		public BufferKey _clone(CopyContext paramCopyContext) {
			SheetCopyInfo localSheetCopyInfo = (SheetCopyInfo) paramCopyContext;
			Sheet localSheet = (localSheetCopyInfo.isUndo())
					|| (localSheetCopyInfo.isCopyBetweenSheets()) ? localSheetCopyInfo
					.getDstSheet() : owner().getSheet();
					if (localSheet == owner().getSheet()) {
						DVRecord localDVRecord = new DVRecord(localSheet);
						localDVRecord.copy(owner(), paramCopyContext);
						localSheet.addValidation(localDVRecord);
						return localDVRecord.set(this.getRow1(), this.getCol1(), this
								.getRow2(), this.getCol2());
					}
					return null;
		}

		@Override
		public com.mirafen.ss.Anchor cloneAtOffset(CopyContext paramCopyContext,
				int paramInt1, int paramInt2) {
			try {
				SheetCopyInfo localSheetCopyInfo = (SheetCopyInfo) paramCopyContext;
				Sheet localSheet = (localSheetCopyInfo.isUndo())
						|| (localSheetCopyInfo.isCopyBetweenSheets()) ? localSheetCopyInfo
						.getDstSheet() : owner().getSheet();
						if (localSheet == owner().getSheet()) {
							return super.cloneAtOffset(paramCopyContext, paramInt1, paramInt2);
						}
						DVRecord.this.copy.copy(getRangeDirect());
						DVRecord.this.copy.add(paramInt1, paramInt2);
						TAreaConst[] arrayOfTAreaConst = { DVRecord.this.copy };
						localSheet.addValidation(DVRecord.this.getDVRecord(localSheetCopyInfo),
								arrayOfTAreaConst);
						Anchor localAnchor = localSheet
								.getDVRecord(DVRecord.this.copy)
								.findContaining(DVRecord.this.copy);
						localAnchor.deleteAnchor(localSheet, true);
						return localAnchor;
			} catch (CellException localCellException) {
			}
			return null;
		}

		@Override
		public com.mirafen.ss.Anchor getClonedAnchor(CopyContext paramCopyContext) {
			SheetCopyInfo localSheetCopyInfo = (SheetCopyInfo) paramCopyContext;
			TArea localTArea = getRangeDirect();
			return localSheetCopyInfo.getDstSheet().getDVRecord(localTArea)
					.findAnchor(localTArea);
		}

		@Override
		public boolean copiesWithCells(short paramShort) {
			return (super.copiesWithCells(paramShort))
					&& ((paramShort & 0x4) != 0);
		}

		@Override
		public boolean diesWithCells(short paramShort) {
			return (super.diesWithCells(paramShort))
					&& ((paramShort & 0x1) != 0);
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
		protected TArea.Array splitArea(int paramInt1, int paramInt2,
				int paramInt3, int paramInt4) {
			TArea.Array localArray1 = getRangeDirect().fragment(paramInt1,
					paramInt2, paramInt3, paramInt4);
			DVRecord.this.anchors.subtract(getRangeDirect());
			DVRecord localDVRecord = owner();
			int i = localArray1.getSize();
			TArea.Array localArray2 = new TArea.Array();
			for (int j = 0; j < i; j++) {
				TArea localTArea = localArray1.get(j);
				localArray2.add(localDVRecord.addNewArea(localTArea.getRow1(),
						localTArea.getCol1(), localTArea.getRow2(), localTArea
						.getCol2()));
			}
			return localArray2;
		}

		@Override
		protected com.mirafen.ss.Anchor getMergedAnchor() {
			DVRecord.this.copy.copy(getRangeDirect());
			DVRecord.this.anchors.coalesce();
			return DVRecord.this.findContaining(DVRecord.this.copy);
		}

		private Anchor(Sheet paramSheet, int paramInt1, int paramInt2,
				int paramInt3, int paramInt4) {
			super(paramSheet, paramInt1, paramInt2, paramInt3, paramInt4,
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
				Anchor localAnchor = (Anchor) this.iterator.get();
				if (localAnchor.owner() == DVRecord.this) {
					return localAnchor;
				}
			}
			return null;
		}

		protected boolean hasCurrent() {
			return this.current != null;
		}

		protected Anchor advance() {
			Anchor localAnchor = this.current;
			this.current = nextAnchor();
			return localAnchor;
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
		public CloneableNode newInstance(CopyContext paramCopyContext) {
			return new Array();
		}

		@Override
		protected void setArray(Object[] paramArrayOfObject) {
			super.setArray(paramArrayOfObject);
			this.items = ((DVRecord[]) paramArrayOfObject);
		}

		public DVRecord get(int paramInt) {
			return this.items[paramInt];
		}

		public Array() {
			super(DVRecord.dvRecordClass != null ? DVRecord.dvRecordClass
					: (DVRecord.dvRecordClass = ClassUtil
					.classForName("com.mirafen.ss.DVRecord")));
		}
	}
}
