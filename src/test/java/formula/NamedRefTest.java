package formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.mirafen.ss.Book;
import com.mirafen.ss.SSView;
import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharArrayView;
import com.mirafen.util.IndexedTable;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;

import org.junit.Test;

/** A reference to a named value, copied into another book. */
public class NamedRefTest {

	private static Book book() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		return ((SSView) view.getView()).getBook();
	}

	private static NameRef name(FormulaRefFixer engine, IndexedTable table, String text) {
		return (NameRef) table.makeNew(new NameRef(new CharArrayView(engine.m_group, text)));
	}

	@Test
	public void aGroupedNameKeepsItsGroupingInAnotherCalcEngine() throws Exception {
		Book src = book(), dst = book();
		FormulaRefFixer engine = (FormulaRefFixer) src.getCalcEngine();
		assertNotSame(engine, dst.getCalcEngine());
		NamedRef ref = new NamedRef(name(engine, engine.groupingTable, "Region"),
				name(engine, engine.virtualNameTable, "Total"), engine);

		NamedRef copy = ref.cloneSharedVRef(new SheetCopyInfo(src, dst));
		assertEquals("Region", String.valueOf(copy.getGroupName(null)));
		assertEquals("Total", String.valueOf(copy.getVirtualName(null)));
	}
}
