package com.mirafen.util;

/**
 * Matches text against a pattern where '*' stands for any run of characters, '?' for one
 * character and '~' makes the next character literal; case is ignored.
 */
public class WildcardMatcher
{
	public boolean isStringMatching(String text, String pattern)
	{
		return match(pattern, 0, text, 0);
	}

	private static boolean match(String pattern, int p, String text, int t)
	{
		while (p < pattern.length())
		{
			char c = pattern.charAt(p);
			if (c == '*')
			{
				while (p < pattern.length() && pattern.charAt(p) == '*')
				{
					p++;
				}
				if (p == pattern.length())
				{
					return true;
				}
				for (int start = t; start <= text.length(); start++)
				{
					if (match(pattern, p, text, start))
					{
						return true;
					}
				}
				return false;
			}
			if (t >= text.length())
			{
				return false;
			}
			if (c == '?')
			{
				p++;
				t++;
				continue;
			}
			if (c == '~' && p + 1 < pattern.length())
			{
				c = pattern.charAt(++p);
			}
			if (Character.toUpperCase(c) != Character.toUpperCase(text.charAt(t))
					&& Character.toLowerCase(c) != Character.toLowerCase(text.charAt(t)))
			{
				return false;
			}
			p++;
			t++;
		}
		return t == text.length();
	}
}
