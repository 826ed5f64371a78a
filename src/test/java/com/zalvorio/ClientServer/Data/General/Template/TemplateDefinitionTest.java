package com.zalvorio.ClientServer.Data.General.Template;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TemplateDefinitionTest {

	/** Definitions of different grids are not equal. */
	@Test
	public void definitionsOfDifferentGridsDiffer() {
		assertFalse(new TemplateDefinition(1, 2).equals(new TemplateDefinition(2, 1)));
	}
}
