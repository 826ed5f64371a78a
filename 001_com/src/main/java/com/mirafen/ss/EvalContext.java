package com.mirafen.ss;

/**
 * Reads the chart substream of a chart: the records from its BOF (or from just after it, for a
 * chart sheet whose BOF the caller read) to the EOF that closes it, substreams inside it
 * included. The chart's own records (chart type, series, axes, text) are not read into the chart
 * here; the chart keeps what it was made with.
 */
class EvalContext
{
	private final ChartFactory chart;
	private final BiffWorkbookReader reader;
	private final boolean begun;

	EvalContext(ChartFactory chart, BiffWorkbookReader reader, boolean begun)
	{
		this.chart = chart;
		this.reader = reader;
		this.begun = begun;
	}

	void read() throws Exception
	{
		if (!begun)
		{
			reader.readRecord();
			if (reader.recordType != 2057)
				reader.throwCorruptFile();
		}
		for (int depth = 1; depth > 0;)
		{
			reader.readRecord();
			if (reader.recordType == 2057)
				depth++;
			else if (reader.recordType == 10)
				depth--;
		}
	}
}
