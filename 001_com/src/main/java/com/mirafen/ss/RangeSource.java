package com.mirafen.ss;

/**
 * A pivot cache source that is a range of a sheet.
 */
public interface RangeSource extends DataProducer
{
	/** Whether other names the same range. */
	boolean isCopyOfSame(RangeSource other);

	/** Marks the source in use, so the calculation engine keeps it. */
	void setUsed();

	/** The range as a formula of book. */
	Formula getFormula(Book book);

	/** The name of the range's sheet. */
	String getSheet();
}
