package pivot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.DomHelper;
import com.mirafen.ss.SSView;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The pivot cache of a fund manager template, read as the xlsx import reads it, and its fields. */
public class PivotCacheTest {

	private static Book book() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		return ((SSView) view.getView()).getBook();
	}

	private static Cache read(Book book, String fields) throws Exception {
		String xml = "<pivotCacheDefinition refreshedBy=\"u\" refreshedDate=\"1\" recordCount=\"0\"><cacheFields count=\"3\">"
				+ fields + "</cacheFields></pivotCacheDefinition>";
		Cache cache = book.makePivotCache();
		new PivotCacheReader(book).read(cache,
				DomHelper.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement(), null, null, null);
		return cache;
	}

	@Test
	public void aCalculatedFieldKeepsItsFormulaToItself() throws Exception {
		Cache cache = read(book(), "<cacheField name=\"Amount\" numFmtId=\"0\"/>"
				+ "<cacheField name=\"Double\" numFmtId=\"0\" formula=\"Amount*2\" databaseField=\"0\"/>"
				+ "<cacheField name=\"Fund\" numFmtId=\"0\"/>");
		assertTrue(cache.getCalculatedItem(1).isFormulaField());
		assertFalse(cache.getCalculatedItem(2).isFormulaField());
	}

	@Test
	public void errorItemsKeepTheirOwnErrors() throws Exception {
		CacheField field = read(book(), "<cacheField name=\"Rate\" numFmtId=\"0\"><sharedItems count=\"2\">"
				+ "<e v=\"#DIV/0!\"/><e v=\"#N/A\"/></sharedItems></cacheField>").getCalculatedItem(0);
		// the cell error codes: 2 is #DIV/0!, 7 is #N/A
		assertEquals(2, ((ErrorItem) field.getItemAt(0)).getErrorCode());
		assertEquals(7, ((ErrorItem) field.getItemAt(1)).getErrorCode());
	}

	@Test
	public void aRejectedCalculatedItemLeavesTheBookUnlocked() throws Exception {
		Book book = book();
		Cache cache = read(book, "<cacheField name=\"Fund\" numFmtId=\"0\"><sharedItems><s v=\"A\"/><s v=\"B\"/></sharedItems></cacheField>");
		PivotRangeImpl table = new PivotRangeImpl(book, book.getSheetImpl(0), cache);
		table.onCacheChanged(cache);
		try {
			table.getField(0).getFieldAPI().addCalculatedItem("C", "=A+");
			fail();
		} catch (CellException expected) {
		}
		assertFalse(book.hasLock());
	}

	@Test
	public void aFieldWithoutANameHasNoNameAndLeavesTheBookUnlocked() throws Exception {
		Book book = book();
		Cache cache = read(book, "<cacheField name=\"Fund\" numFmtId=\"0\"/>");
		cache.addCalculatedItem(true);
		PivotRangeImpl table = new PivotRangeImpl(book, book.getSheetImpl(0), cache);
		table.onCacheChanged(cache);
		assertNull(table.getField(1).getFieldAPI().getName());
		assertFalse(book.hasLock());
	}

	@Test
	public void aDataFieldNamedAsAnotherFieldIsRefused() throws Exception {
		Book book = book();
		Cache cache = read(book, "<cacheField name=\"Fund\" numFmtId=\"0\"/><cacheField name=\"Amount\" numFmtId=\"0\"/>");
		PivotRangeImpl table = new PivotRangeImpl(book, book.getSheetImpl(0), cache);
		table.onCacheChanged(cache);
		table.getPageArea().addSummary((CachePivotField) table.getField(1));
		FieldApi data = table.getDataField2().getFieldAPI();
		DataFieldSettings settings = data.getDataFieldSettings();
		settings.setName("Fund");
		try {
			data.setDataFieldSettings(settings);
			fail();
		} catch (CellException expected) {
		}
		assertFalse(book.hasLock());
	}
}
