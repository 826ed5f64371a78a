package com.mirafen.util;

/**
 * Class lookups by name for classes that must be present.
 */
public final class ClassUtil
{
	private ClassUtil()
	{
	}

	/**
	 * The class with the given name; a missing class is an error of the program, not of its input.
	 */
	public static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			NoClassDefFoundError error = new NoClassDefFoundError(name);
			error.initCause(e);
			throw error;
		}
	}
}
