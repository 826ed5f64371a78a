package com.mirafen.util;

import static org.junit.Assert.assertNull;

import com.mirafen.ss.SpreadsheetResources;

import org.junit.Test;

/** Resource lookups by ID. */
public class LocalizedResourcesTest
{
	/** An ID of another group, which no table maps into the resources' own, finds no resource. */
	@Test
	public void anIdOfAnotherGroupFindsNoResource()
	{
		assertNull(SpreadsheetResources.getResources(new ThreadLocale()).getString(5));
	}
}
