package com.mirafen;

import java.lang.reflect.Method;

/**
 * Checked exception of the spreadsheet engine. Each instance carries an EType, which names the
 * resource class and resource id of its message and an optional numeric error code.
 */
public class CellException extends Exception
{
	/**
	 * Identifies one kind of error: the resource class that holds its message, the message's
	 * resource id and the numeric error code reported to callers.
	 */
	public static class EType
	{
		private final Class resourceClass;
		private final int resourceId;
		private final short errorCode;

		public EType()
		{
			this(null, 0, (short) 0);
		}

		public EType(Class resourceClass, int resourceId)
		{
			this(resourceClass, resourceId, (short) 0);
		}

		public EType(Class resourceClass, int resourceId, short errorCode)
		{
			this.resourceClass = resourceClass;
			this.resourceId = resourceId;
			this.errorCode = errorCode;
		}

		public Class getResourceClass()
		{
			return resourceClass;
		}

		public int getResourceId()
		{
			return resourceId;
		}

		public short getErrorCode()
		{
			return errorCode;
		}

		/**
		 * Looks the message up in the resource class; null when it has no text for the id.
		 */
		public String getMessage()
		{
			if (resourceClass == null)
			{
				return null;
			}
			try
			{
				// The resource classes offer a static getResources(ThreadLocale); with no thread
				// locale they answer for the default locale.
				Object resources = null;
				for (Method method : resourceClass.getMethods())
				{
					if (method.getName().equals("getResources") && method.getParameterTypes().length == 1
							&& java.lang.reflect.Modifier.isStatic(method.getModifiers()))
					{
						resources = method.invoke(null, new Object[] { null });
						break;
					}
				}
				if (resources == null)
				{
					return null;
				}
				Object text = resources.getClass().getMethod("getString", new Class[] { int.class })
						.invoke(resources, new Object[] { Integer.valueOf(resourceId) });
				return (text == null || ((String) text).length() == 0) ? null : (String) text;
			}
			catch (Exception e)
			{
				return null;
			}
			catch (LinkageError e)
			{
				return null;
			}
		}
	}

	public static final EType eGeneric = new EType();

	private EType type;
	private short errorCode;
	private String message;

	public CellException()
	{
		this(eGeneric);
	}

	public CellException(EType type)
	{
		this.type = type != null ? type : eGeneric;
		this.errorCode = this.type.getErrorCode();
	}

	public CellException(short errorCode)
	{
		this(eGeneric);
		this.errorCode = errorCode;
	}

	public CellException(String message)
	{
		this(eGeneric);
		this.message = message;
	}

	public CellException(Throwable cause)
	{
		this(eGeneric);
		initCause(cause);
		if (cause != null)
		{
			this.message = cause.getMessage();
		}
	}

	public EType getType()
	{
		return type;
	}

	public boolean isType(EType type)
	{
		return this.type == type;
	}

	public short getErrorCode()
	{
		return errorCode;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/** Error texts that the user set (SetErrorText), by group, UI locale and error number. */
	private static final java.util.Map<com.mirafen.util.ThreadLocale, java.util.Map<Long, String>> userMessages =
			new java.util.WeakHashMap<com.mirafen.util.ThreadLocale, java.util.Map<Long, String>>();

	/**
	 * Sets the text reported for an error number in a group and UI locale; null gives back the
	 * engine's own text.
	 */
	public static void setMessage(int errorCode, com.mirafen.util.ThreadLocale group, int locale, String text)
	{
		synchronized (userMessages)
		{
			java.util.Map<Long, String> texts = userMessages.get(group);
			if (texts == null)
				userMessages.put(group, texts = new java.util.HashMap<Long, String>());
			Long key = ((long) locale << 16) | (errorCode & 0xFFFF);
			if (text == null)
				texts.remove(key);
			else
				texts.put(key, text);
		}
	}

	/**
	 * The text of an error number in a group and UI locale: the one the user set, else the text an
	 * exception with that number reports.
	 */
	public static String getMessage(short errorCode, com.mirafen.util.ThreadLocale group, int locale)
	{
		synchronized (userMessages)
		{
			java.util.Map<Long, String> texts = userMessages.get(group);
			String text = texts == null ? null : texts.get(((long) locale << 16) | (errorCode & 0xFFFF));
			if (text != null)
				return text;
		}
		return new CellException(errorCode).getMessage();
	}

	@Override
	public String getMessage()
	{
		if (message != null)
		{
			return message;
		}
		String text = type.getMessage();
		if (text != null)
		{
			return text;
		}
		return getClass().getName() + " (error " + errorCode + ")";
	}
}
