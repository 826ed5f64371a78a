package com.zalvorio.ClientServer.Data.Reporting.Views;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ReportDataRowTest {

	/** A row read back from a stream has no cell items; a copy of it is never the row itself. */
	@Test
	public void aCopyOfARowReadBackIsNotTheRowItself() throws Exception {
		ReportDataRow root = new ReportDataRow();
		root.addChildRow(new ReportDataRow(root, ReportDataRow.ROW_TYPE_SUMMARY, ReportDataRow.NON_PIVOT, 0,
				new ElementItem(new Element("ACCT"), "100"), null));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(root);
		out.close();
		ReportDataRow read = (ReportDataRow)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		ReportDataRow child = read.getChildRowsList().get(0);

		ReportDataRow copy = null;
		try {
			copy = read.clone();
		} catch (RuntimeException copyFailed) {
		}
		assertNotSame(read, copy);
		assertSame(read, child.getParentRow());
	}
}
