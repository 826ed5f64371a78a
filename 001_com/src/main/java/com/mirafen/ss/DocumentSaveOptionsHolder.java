/*
 * Snapshots a book's file format and save options from its read results when constructed. Each
 * getDocumentSaveOptions call builds a new options object from the book's group and that snapshot.
 */
package com.mirafen.ss;

public class DocumentSaveOptionsHolder
{
	private Book book;
	private FileFormat fileType;
	private PieSeriesPlot saveOptions;

	DocumentSaveOptionsHolder(final Book book)
	{
		this.book = book;
		
		this.fileType = FileFormat.fromTypeCode(this.book.getReadResults().getFileType());
		this.saveOptions = new PieSeriesPlot(this.book.getReadResults(), this.book.getReadResults().getOpenPassword(), null);
	}

	/**
	 * Get the document save options.
	 */
	public PieSeriesPlot getDocumentSaveOptions()
	{
		return new PieSeriesPlot(book.getGroup(), saveOptions);
	}
}
