/*
 * Contract for writing formulas and the tables they share to a BiffWriter. Implementations are
 * prepared per sheet and per formula, report a total size and a postfix byte array, and write each
 * table to the stream, and any write may throw.
 */
package com.mirafen.ss;

public interface FormulaRecordWriter
{
	void prepareAllTablesForWrite();

	boolean hadUnsupportedFeature();

	int prepareFormula(Formula fmla, int refType, int cellRow, int cellCol, int recLen);

	int getTotalSize();

	void writeConsolidationRange(BiffWriter stream, ConsolidationRange range) throws Exception;

	int getExternSheetIndex(Sheet sheet);

	void writeExternSheets(Sheet exportSheet, BiffWriter writer) throws Exception;

	void writeFormulas(BiffWriter stream) throws Exception;

	void writeSharedFields(BiffWriter stream) throws Exception;

	void writeSharedVRefs(BiffWriter stream) throws Exception;

	void writeSharedVNames(BiffWriter stream) throws Exception;

	void writeSharedGroupings(BiffWriter stream) throws Exception;

	public byte[] getPostfix();

	public int getPostfixSize();

	void writeSupBooks(BiffWriter stream) throws Exception;

	void startSheet(Sheet sheet);
}
