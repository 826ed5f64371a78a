package com.mirafen.util;

/**
 * What a data source (a sheet range, a query) fills record by record: it is told the grouping
 * labels and their formats, then each value of each field, and it says which labels and formats
 * it wants.
 */
public interface DataConsumer
{
	void start(CharBuffer[] groupByValues, ValueFormat[] groupByFormats);

	void putBoolean(int field, boolean value);

	void putDateTime(int field, double dateTime);

	void putDouble(int field, double value);

	void putError(int field, int value);

	void putText(int field, CharBuffer value);

	void putEmpty(int field);

	boolean wantsRowLabels();

	boolean wantsColLabels();

	boolean requiresLabels();

	boolean wantsValueFormats();
}
