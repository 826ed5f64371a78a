package com.zalvorio.Client.Utilities;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;

/**
 * The view designer's first three rows deleted together, as its Delete rows adjusts the rows left:
 * a row that refers to row 4 refers to the same row at its new place, 1.
 */
public class FormulaAdapterTest
{
	@Test
	public void deletingThreeRowsMovesAReferenceToTheRowAfterThem()
	{
		ViewRow total = new ViewRow(null);
		total.setFormula("R4");
		FormulaAdapter.adjustFormula(new Application(), Arrays.asList(new ViewRow(null), total), FormulaAdapter.DELETE, 0, 2);
		assertEquals("R1", total.getFormula());
	}
}
