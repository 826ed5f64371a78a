package com.mirafen.util;

/**
 * Marks that a view is setting its own scroll bars, so that the changes it makes are not taken
 * for the user's scrolling. Calls nest: each enter is matched by an exit.
 */
public class ScrollGuard
{
	private int depth;

	public void enter()
	{
		depth++;
	}

	public void exit()
	{
		depth--;
	}

	public boolean isSet()
	{
		return depth > 0;
	}
}
