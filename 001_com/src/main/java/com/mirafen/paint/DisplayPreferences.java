package com.mirafen.paint;

import com.mirafen.util.ThreadLocale;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The display settings a group of views works with: the screen's resolution in dots per inch,
 * taken from the platform (96 where there is no display).
 */
public class DisplayPreferences
{
	private static final Map<ThreadLocale, DisplayPreferences> byGroup = new WeakHashMap<ThreadLocale, DisplayPreferences>();

	private final int resolution;

	private DisplayPreferences()
	{
		int dpi = 96;
		if (!GraphicsEnvironment.isHeadless())
		{
			try
			{
				dpi = Toolkit.getDefaultToolkit().getScreenResolution();
			}
			catch (RuntimeException e)
			{
				dpi = 96;
			}
		}
		resolution = dpi > 0 ? dpi : 96;
	}

	public static synchronized DisplayPreferences getPreferences(ThreadLocale group)
	{
		DisplayPreferences preferences = byGroup.get(group);
		if (preferences == null)
		{
			preferences = new DisplayPreferences();
			byGroup.put(group, preferences);
		}
		return preferences;
	}

	public int getScreenResolutionX()
	{
		return resolution;
	}

	public int getScreenResolutionY()
	{
		return resolution;
	}
}
