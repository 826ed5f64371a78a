package com.mirafen.util;

/**
 * Makes the instance of a locale-dependent class for a locale.
 */
public final class LocaleFactory
{
	private LocaleFactory()
	{
	}

	/**
	 * Creates the instance through the class's no-argument constructor and records the locale on
	 * it when it is a locale object.
	 */
	public static Object createLocalizedInstance(Class what, int localeID)
			throws InstantiationException, IllegalAccessException
	{
		Object instance;
		try
		{
			java.lang.reflect.Constructor constructor = what.getDeclaredConstructor(new Class[0]);
			constructor.setAccessible(true);
			instance = constructor.newInstance(new Object[0]);
		}
		catch (NoSuchMethodException e)
		{
			throw new InstantiationException(what.getName());
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			throw new InstantiationException(String.valueOf(e.getCause()));
		}
		if (instance instanceof LocaleBase)
		{
			LocaleBase localeObject = (LocaleBase) instance;
			localeObject.m_lcidUI = localeID;
		}
		return instance;
	}
}
