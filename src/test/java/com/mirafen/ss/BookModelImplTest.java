package com.mirafen.ss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.mirafen.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/** The book model's file name, which loads the file it names. */
public class BookModelImplTest {

	private static class FileView extends View {
		void open(String name) throws IOException {
			setFileName(name);
		}
	}

	/** A file that is no workbook is reported, not taken as loaded. */
	@Test
	public void aFileThatIsNoWorkbookIsReported() throws Exception {
		File file = File.createTempFile("book", ".xls");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "not a workbook");
		FileView view = new FileView();
		view.initWorkbook();
		try {
			view.open(file.getPath());
			fail();
		} catch (IOException expected) {
		}
	}

	/** A file that cannot be opened leaves the book unlocked. */
	@Test
	public void aMissingFileLeavesTheBookUnlocked() throws Exception {
		FileView view = new FileView();
		view.initWorkbook();
		try {
			view.open(new File(System.getProperty("java.io.tmpdir"), "no-such-dir/book.xls").getPath());
			fail();
		} catch (IOException expected) {
		}
		assertFalse(((SSView) view.getView()).getBook().hasLock());
	}
}
