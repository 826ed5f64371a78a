package com.zalvorio.ClientServer.Data.Reporting.Definition;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReportPageHeaderTest {

	/** A # in a title mask breaks the title's line where it stands. */
	@Test
	public void aHashInTheMaskBreaksTheTitle() {
		assertEquals("Capital\nProjects", ReportPageHeader.mask("Capital Projects", "       #"));
	}
}
