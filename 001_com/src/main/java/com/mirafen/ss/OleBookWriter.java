/*
 * Writes a book into a compound storage file: after the inherited write, template elements are
 * moved into the new storage, then a fresh BiffWriter fills its "Workbook" stream; close releases
 * both afterwards.
 */
package com.mirafen.ss;

import app.io.CompoundStorage;
import app.io.RandomAccessStream;
import app.io.SeekableReader;
import app.io.SeekableWriter;
import app.io.StreamAdapter;
import app.io.StreamUtil;
import compoundfile.CompoundStorageFactory;

/**
 * This class is used for writing OLE documents.
 */
public class OleBookWriter extends BiffWriter
{
	
	final CompoundStorage storage;
	final RandomAccessStream ownedStream;
	
	public OleBookWriter(Book book, 
											 SeekableWriter outputStream, 
											 PieSeriesPlot plotForRendering) 
		throws Exception
	{
		super(book, plotForRendering);
		// Output that is not both seekable and a RandomAccessStream is wrapped in a StreamAdapter,
		// so the cast below holds.
		SeekableWriter stream = 
			outputStream.isSeekable() && outputStream instanceof RandomAccessStream ? 
				outputStream : new StreamAdapter(outputStream);
		
		storage = CompoundStorageFactory.createStorage(
			(RandomAccessStream)stream, 18);
		
		// Only that adapter is kept for release in close; close does not release the caller's own
		// stream.
		ownedStream = stream != outputStream ? (RandomAccessStream)stream : null;
		
	}

	@Override
	public boolean write()
		throws Exception
	{
		boolean put = super.write();

		CompoundStorage templateFile = null;
		if (m_book.templateFile != null && m_book.templateFile.isExist() &&
				m_book.getWorkingFile() != null && m_book.getWorkingFile().isExist()) {
			
			SeekableReader m_target = StreamUtil.getSeekableInputStream(m_book.getWorkingFile(), 
					m_book.getExcelTemplate(true));
			try
			{
				templateFile = CompoundStorageFactory.openStorage(m_target, 16);
				// check for "Workbook" stream
				templateFile.openStream("Workbook", 16).release();

				// The result of the inherited write is replaced by whether the template has a
				// _VBA_PROJECT_CUR storage; its absence is not an error.
				try {
					templateFile.openStorage("_VBA_PROJECT_CUR", 16)
						.release(); // check for existence
					put = true;
				} catch (Exception e) {
					put = false;
				}
			
				String[] children = templateFile.getElementNames();
				for (int i = 0; i < children.length; i++) {
					String childName = children[i];
					// All other elements move over, skipping the book streams and the _SX_DB ones;
					// the template's Workbook is skipped, so the one created below is the book's
					// own.
					if (!childName.equalsIgnoreCase("Book") &&
							!childName.equalsIgnoreCase("Workbook") &&
							!childName.equalsIgnoreCase("_SX_DB") &&
							!childName.equalsIgnoreCase("_SX_DB_CUR")) {
						templateFile.moveElementTo(childName, storage, childName, 1);
					}
				}
			
			}
			catch (Exception e)
			{
				// Any failure here, such as a template without a Workbook stream, is rethrown as a
				// TemplateException.
				if (m_book.templateFile != null)
					throw new TemplateException(TemplateException.eBadOrMissingExcelTemplate, e); 
			}
			finally
			{
				if (templateFile != null)
					templateFile.release();
				if (m_target != null)
					m_target.release();
			}
		}


		SeekableWriter bookStream = storage.createStream("Workbook", 18); 
		BiffWriter moteWriter = new BiffWriter(m_book, storage, bookStream, false, false, put, m_plot); 
		moteWriter.writeBook();
		boolean success = !moteWriter.lostData();
		moteWriter.releaseStream();
		bookStream.release();
		
		return success;
	}
	
	@Override
	public void close() throws Exception
	{
		storage.release();
		if (ownedStream != null)
			ownedStream.release();
	}

}
