package com.mirafen.util;

import java.lang.reflect.Array;

/**
 * Copy-pass helpers for single values and arrays of them: new instances, clones, destination
 * links and disposal. Null values are passed through.
 */
public final class ArrayUtil
{
	private ArrayUtil()
	{
	}

	public static int[] clone(int[] src)
	{
		return (src == null) ? null : src.clone();
	}

	/**
	 * Clones an array of any component type; other objects are returned as they are.
	 */
	public static Object clone(Object src)
	{
		if (src == null || !src.getClass().isArray())
		{
			return src;
		}
		int length = Array.getLength(src);
		Object copy = Array.newInstance(src.getClass().getComponentType(), length);
		System.arraycopy(src, 0, copy, 0, length);
		return copy;
	}

	public static BufferKey clone(BufferKey src, CopyContext context)
	{
		return (src == null) ? null : src.clone(context);
	}

	/**
	 * A new instance of the runtime class of source, made through its (same class, CopyContext)
	 * constructor, or through its no-argument constructor when it has none.
	 */
	static Object newInstanceOf(Object source, CopyContext context)
	{
		Class type = source.getClass();
		try
		{
			for (java.lang.reflect.Constructor constructor : type.getDeclaredConstructors())
			{
				Class[] params = constructor.getParameterTypes();
				if (params.length == 2 && params[0].isAssignableFrom(type) && params[1] == CopyContext.class)
				{
					constructor.setAccessible(true);
					return constructor.newInstance(new Object[] { source, context });
				}
			}
			java.lang.reflect.Constructor constructor = type.getDeclaredConstructor(new Class[0]);
			constructor.setAccessible(true);
			return constructor.newInstance(new Object[0]);
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
			{
				throw (RuntimeException) cause;
			}
			throw new java.lang.reflect.UndeclaredThrowableException(cause);
		}
		catch (ReflectiveOperationException e)
		{
			throw new UnsupportedOperationException(type.getName() + " cannot make a new instance", e);
		}
	}

	public static CloneableNode newInstance(CloneableNode src, CopyContext context)
	{
		return (src == null) ? null : src.newInstance(context);
	}

	/**
	 * Disposes a value: shared values through their copy state, others by their own dispose.
	 */
	public static void dispose(Object value, CopyContext context)
	{
		if (value instanceof HintedBase)
		{
			((HintedBase) value).disposeShared();
		}
		else if (value instanceof ObjectUtil)
		{
			((ObjectUtil) value).dispose();
		}
	}

	public static void dispose(Object[] values, CopyContext context)
	{
		if (values != null)
		{
			for (int i = 0; i < values.length; i++)
			{
				dispose(values[i], context);
			}
		}
	}

	/**
	 * Disposes the old destinations and returns clones of the sources in a new array of the
	 * sources' type.
	 */
	public static Object[] cloneAndDispose(Object[] srcs, Object[] dsts, CopyContext context)
	{
		dispose(dsts, context);
		if (srcs == null)
		{
			return null;
		}
		Object[] copies = (Object[]) Array.newInstance(srcs.getClass().getComponentType(), srcs.length);
		for (int i = 0; i < srcs.length; i++)
		{
			copies[i] = clone((BufferKey) srcs[i], context);
		}
		return copies;
	}

	/**
	 * Disposes dst and returns a new copy of src that is recorded as its destination copy.
	 */
	public static FormulaValue makeCloneAndDispose(FormulaValue src, FormulaValue dst, CopyContext context)
	{
		dispose(dst, context);
		if (src == null)
		{
			return null;
		}
		FormulaValue copy = (FormulaValue) src.newInstance(context);
		copy.copy(src, context);
		return copy;
	}

	public static void setDstCopy(ReferenceValue src, ReferenceValue dst, CopyContext context)
	{
		if (src != null)
		{
			src.setDstCopy(dst, context);
		}
	}

	public static ReferenceValue getDstCopy(ReferenceValue src, CopyContext context)
	{
		return (src == null) ? null : src.getDstCopy(context);
	}

	/**
	 * Returns the destination recorded for any object in the pass, or the object itself.
	 */
	public static Object getDstCopy(Object src, CopyContext context)
	{
		if (src instanceof ReferenceValue)
		{
			return ((ReferenceValue) src).getDstCopy(context);
		}
		return (src == null || context == null) ? src : context.getDstCopy(src);
	}

	/**
	 * Returns a new array of the sources' type holding the destination of each source.
	 */
	public static ReferenceValue[] shallowClone(ReferenceValue[] srcs, CopyContext context)
	{
		if (srcs == null)
		{
			return null;
		}
		ReferenceValue[] copies = (ReferenceValue[]) Array.newInstance(srcs.getClass().getComponentType(), srcs.length);
		shallowCopy(srcs, copies, context);
		return copies;
	}

	/**
	 * Fills dst with the destination of each element of src.
	 */
	public static void shallowCopy(Object[] src, Object[] dst, CopyContext context)
	{
		for (int i = 0; i < src.length; i++)
		{
			dst[i] = getDstCopy(src[i], context);
		}
	}

	/**
	 * Copies each source element into the existing destination element at the same index.
	 */
	public static void copy(CloneableNode[] src, CloneableNode[] dst, CopyContext context)
	{
		for (int i = 0; i < src.length; i++)
		{
			if (src[i] == null)
			{
				dst[i] = null;
			}
			else if (dst[i] == null)
			{
				dst[i] = (CloneableNode) src[i].clone(context);
			}
			else
			{
				dst[i].copy(src[i], context);
			}
		}
	}
}
