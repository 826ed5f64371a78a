package com.lorvoria.editlive.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.linux.registry.Registry;

import java.util.Calendar;

import org.junit.Test;

/**
 * The editor's 30-day trial on Linux: the day a trial starts is kept in the user's preferences,
 * so a later start finds it, and the trial ends 30 days on.
 */
public class RegistryUtilsTest {

	@Test
	public void aTrialStartIsKeptAndTheTrialEndsAfterThirtyDays() throws Exception {
		String type = "FmwTest", domain = "localhost", key = type + "-" + domain;
		RegistryUtils._registry = new Registry();
		try {
			assertTrue(RegistryUtils.is30DayTrialAvailable(type, domain, true));
			RegistryUtils._registry = new Registry();
			assertTrue(RegistryUtils._registry.contains(key));

			RegistryUtils._registry.addProperty(key, String.valueOf(DateUtils.calcDay(Calendar.getInstance()) - 31));
			RegistryUtils._registry = new Registry();
			assertFalse(RegistryUtils.is30DayTrialAvailable(type, domain, true));
		} finally {
			RegistryUtils._registry.removeProperty(key);
			RegistryUtils._registry = null;
		}
	}
}
