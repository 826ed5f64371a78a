/*
 * Base class for buffer keys, plus static helpers for byte and boolean arrays, wildcard matching,
 * reflective construction and throwing cell errors. A subclass that wants cloning must implement
 * Cloneable and override clone(CopyContext), and it must override at least one of the two compare
 * overloads, which in the base class forward to each other. Both equals methods reduce to compare
 * returning 0. InnerAdapter turns a nested object into a BufferKey that forwards every call to the
 * enclosing ObjectUtil, unwrapping adapter arguments to their outer objects first.
 */
package com.mirafen.util;

import com.mirafen.CellException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.UndeclaredThrowableException;

public class ObjectUtil
	implements BufferKey
{

	public static boolean isPathSeparator(char c)
	{
		return c == '/' || c == '\\' || c == ':';
	}

	public ObjectUtil()
	{
	}

	protected ObjectUtil(ObjectUtil objectutil, CopyContext copycontext)
	{
		this();
	}

	public final Object clone()
	{
		// Without Cloneable this throws UndeclaredThrowableException wrapping
		// CloneNotSupportedException; with it, the base clone(CopyContext) below still throws
		// unless overridden.
		if(!(this instanceof Cloneable))
		{
			throw new UndeclaredThrowableException(new CloneNotSupportedException());
		} 
        else
		{
			return clone((CopyContext)null);
		}
	}

	public BufferKey clone(CopyContext copycontext)
	{
		throw new UnsupportedOperationException();
	}

	public void dispose()
	{
	}

	public int compare(BufferKey bufferkey, CompareOptions compareoptions)
	{
		return compare(bufferkey);
	}

	public int compare(BufferKey bufferkey, CopyContext copycontext)
	{
		return compare(bufferkey);
	}

	public int compare(BufferKey bufferkey)
	{
		return compare(bufferkey, (CopyContext)null);
	}

	public boolean equals(BufferKey bufferkey)
	{
		return compare(bufferkey) == 0;
	}

	public boolean equals(BufferKey bufferkey, CopyContext copycontext)
	{
		return compare(bufferkey, copycontext) == 0;
	}

	public boolean isEmpty()
	{
		return false;
	}

	public static void memset(byte abyte0[], int i, int j, byte byte0)
	{
		// Moves i to the end of the range and fills backwards, setting bytes i to i + j - 1; a j
		// of zero or less writes nothing. For example, i 2 and j 3 set indexes 4, 3 and 2.
		i += j;
		do
		{
			int k = j--;
			if(k <= 0)
			{
				break;
			}
			abyte0[--i] = byte0;
		} while(true);
	}

	public static void memzero(byte abyte0[], int i, int j)
	{
		i += j;
		do
		{
			int k = j--;
			if(k <= 0)
			{
				break;
			}
			abyte0[--i] = 0;
		} while(true);
	}

	public static boolean equals(boolean aflag[], boolean aflag1[])
	{
		// Two nulls are equal and one null is not; otherwise the lengths must match, and elements
		// are compared from the last index down.
		if(aflag == null)
		{
			return aflag1 == null;
		}
		if(aflag1 == null || aflag.length != aflag1.length)
		{
			return false;
		}
		int i = aflag.length;
		int j;
		do
		{
			j = i--;
			if(j <= 0)
			{
				break;
			}
			if(aflag[i] != aflag1[i])
			{
				return false;
			}
		} while(true);
		return true;
	}

	public static boolean equals(byte abyte0[], byte abyte1[])
	{
		if(abyte0 == null)
		{
			return abyte1 == null;
		}
		if(abyte1 == null || abyte0.length != abyte1.length)
		{
			return false;
		}
		int i = abyte0.length;
		int j;
		do
		{
			j = i--;
			if(j <= 0)
			{
				break;
			}
			if(abyte0[i] != abyte1[i])
			{
				return false;
			}
		} while(true);
		return true;
	}

	public static Object[] checkSize(Class class1, Object aobj[], int i, int j)
	{
		// A null array counts as length 0. When the needed size i exceeds length k, a new class1
		// array of length k + j is returned with the old items copied; otherwise the same array
		// comes back. For example, length 4, i 5 and j 8 give a new array of 12.
		int k = aobj == null ? 0 : aobj.length;
		if(i > k)
		{
			Object aobj1[] = (Object[])java.lang.reflect.Array.newInstance(class1, k + j);
			if(k > 0)
			{
				System.arraycopy(aobj, 0, aobj1, 0, k);
			}
			return aobj1;
		} else
		{
			return aobj;
		}
	}

	public static boolean strMatch(WeightCursor weightcursor, WeightCursor weightcursor1)
	{
		// Case-insensitive match in which char 0 marks the end; the start positions are saved so
		// both cursors can be put back on failure.
		int i = weightcursor.m_nNext;
		int j = weightcursor1.m_nNext;
		do
		{
			char c = Character.toUpperCase(weightcursor.getNextChar());
			char c2 = Character.toUpperCase(weightcursor1.getNextChar());
			if(c == '?')
			{
				if(c2 != 0)
				{
					continue;
				}
				break;
			}
			if(c != '*')
			{
				if(c != c2)
				{
					break;
				}
				if(c != 0)
				{
					continue;
				}
				return true;
			}
			// A '*' at the end of the pattern matches whatever remains.
			if(weightcursor.getNextCharWithoutAdvance() == 0)
			{
				return true;
			}
			// Tries the rest of the pattern at each subject position; each failed recursive try
			// restores both cursors to where it began, so the next try starts one step further.
			do
			{
				if(weightcursor1.atEnd())
				{
					break;
				}
				if(strMatch(weightcursor, weightcursor1))
				{
					return true;
				}
				weightcursor1.advance();
			} while(true);
			break;
		} while(true);
		weightcursor.m_nNext = i;
		weightcursor1.m_nNext = j;
		return false;
	}

	public static boolean strMatch(String s, String s1)
	{
		// Delegates with the arguments swapped: s1 is passed first and s second.
		return (new WildcardMatcher()).isStringMatching(s1, s);
	}

	public static void deleteFile(String s)
	{
		(new File(s)).delete();
	}

	public static Class getMapperClass(String s)
		throws ClassNotFoundException
	{
		return Class.forName(s);
	}

	public static boolean isAssignableFrom(Class aclass[], Class aclass1[])
	{
		if(aclass.length != aclass1.length)
		{
			return false;
		}
		for(int i = 0; i < aclass.length; i++)
		{
			if(!aclass[i].isAssignableFrom(aclass1[i]))
			{
				return false;
			}
		}

		return true;
	}

	public static boolean isAssignableFrom(Constructor constructor, Constructor constructor1)
	{
		return isAssignableFrom(constructor.getParameterTypes(), constructor1.getParameterTypes());
	}

	// Returns the single public constructor that accepts the given argument types, or null if none or ambiguous.
	private static Constructor findConstructor(Class class1, Class aclass[])
	{
		// Keeps only constructors whose parameters accept the argument types, nulling the rest and
		// counting matches in i.
		Constructor aconstructor[] = class1.getConstructors();
		int i = 0;
		for(int k = 0; k < aconstructor.length; k++)
		{
			if(isAssignableFrom(aconstructor[k].getParameterTypes(), aclass))
			{
				i++;
			} else
			{
				aconstructor[k] = null;
			}
		}

		if(i == 0)
		{
			return null;
		}
		if(i > 1)
		{
			// With several matches, any constructor whose parameter types accept another's is
			// dropped, keeping the narrower one; if no single narrowest remains, null is returned.
			for(int l = 0; l < aconstructor.length; l++)
			{
				Constructor constructor = aconstructor[l];
				if(constructor != null)
				{
					for(int i1 = 0; i1 < aconstructor.length; i1++)
					{
						if(i1 == l)
						{
							continue;
						}
						Constructor constructor1 = aconstructor[i1];
						if(constructor1 != null)
						{
							if(isAssignableFrom(constructor, constructor1))
							{
								aconstructor[l] = null;
								i--;
								break;
							} else
							if(isAssignableFrom(constructor1, constructor))
							{
								aconstructor[i1] = null;
								i--;
							}
						}
					}

				}
			}

		}
		if(i != 1)
		{
			return null;
		}
		for(int j1 = 0; j1 < aconstructor.length; j1++)
		{
			Constructor constructor2 = aconstructor[j1];
			if(constructor2 != null)
			{
				return constructor2;
			}
		}

		return null;
	}

	public static Object getInstance(Class class1, Object aobj[])
		throws ClassNotFoundException
	{
		// Argument types come from each argument's runtime class, so a null element throws
		// NullPointerException here.
		Class aclass[] = new Class[aobj.length];
		for(int i = 0; i < aobj.length; i++)
		{
			aclass[i] = aobj[i].getClass();
		}

		try
		{
			// Tries an exact public constructor first; any failure, including one thrown by that
			// constructor itself, falls back to findConstructor.
			return class1.getConstructor(aclass).newInstance(aobj);
		}
		catch(Throwable throwable)
		{
			try
			{
				Constructor constructor = findConstructor(class1, aclass);
				if(constructor == null)
				{
					// With no unique fit, the first failure is rethrown: runtime exceptions and
					// errors pass unchanged, while checked ones are wrapped in
					// UndeclaredThrowableException by the catches below.
					throw throwable;
				} else
				{
					return constructor.newInstance(aobj);
				}
			}
			catch(RuntimeException runtimeexception)
			{
				throw runtimeexception;
			}
			catch(Error error)
			{
				throw error;
			}
			catch(Throwable throwable2)
			{
				throw new UndeclaredThrowableException(throwable2);
			}
		}
	}

	public static void throwSXException(short word0)
		throws CellException
	{
		throw new CellException(word0);
	}

	public static void throwBadArgument()
		throws CellUtilException
	{
		throw new CellUtilException();
	}

	public static void throwGeneral()
		throws CellException
	{
		throwSXException((short)1);
	}

	public static void throwInvalidSelection()
		throws CellException
	{
		throwSXException((short)35);
	}

	public static void throwInvalidObjectType()
		throws CellException
	{
		throwSXException((short)37);
	}

	public static boolean throwInvalidObjectTypeBool()
		throws CellException
	{
		// This call always throws, so the return is never reached; the boolean type only lets the
		// call stand where a value is expected.
		throwInvalidObjectType();
		return false;
	}

	public static short throwInvalidObjectTypeInt()
		throws CellException
	{
		throwInvalidObjectType();
		return 0;
	}

	public static void arraycopy(char ac[], int i, char ac1[], int j, int k)
	{
		System.arraycopy(ac, i, ac1, j, k);
	}

	public static void setArrayOfArrays(Array array, Class class1, int i)
	{
		int j = array.getSize();
		// Acts only when the size changes; when growing, slots from the old size up to i get new
		// Array objects of class1, and shrinking creates nothing.
		if(j != i)
		{
			array.setSize(i, true);
			for(int k = j; k < i; k++)
			{
				array.setObject(k, new Array(class1));
			}

		}
	}

    private static Class copyContextClasses[];

  static {
    copyContextClasses = (new Class[] {CopyContext.class});
}

    // Adapter whose operations delegate to the enclosing object.
    protected abstract class InnerAdapter
        implements BufferKey
    {

        private ObjectUtil unwrap(BufferKey bufferkey)
        {
            // A null argument passes through as null, and any BufferKey that is not an
            // InnerAdapter fails the cast.
            return bufferkey == null ? null : ((InnerAdapter)bufferkey).outer();
        }

        private ObjectUtil outer() {
            return ObjectUtil.this;
        }

        public BufferKey clone(CopyContext copycontext)
        {
            // Clones the enclosing object and lets fromOuter turn the copy into the BufferKey to
            // return.
            return (BufferKey)fromOuter(ObjectUtil.this.clone(copycontext));
        }

        protected abstract Object fromOuter(Object obj);

        public int compare(BufferKey bufferkey)
        {
            return ObjectUtil.this.compare(unwrap(bufferkey));
        }

        public int compare(BufferKey bufferkey, CompareOptions compareoptions)
        {
            return ObjectUtil.this.compare(unwrap(bufferkey), compareoptions);
        }

        public int compare(BufferKey bufferkey, CopyContext copycontext)
        {
            return ObjectUtil.this.compare(unwrap(bufferkey), copycontext);
        }

        public boolean equals(BufferKey bufferkey)
        {
            return ObjectUtil.this.equals(unwrap(bufferkey));
        }

        public boolean equals(BufferKey bufferkey, CopyContext copycontext)
        {
            return ObjectUtil.this.equals(unwrap(bufferkey), copycontext);
        }

        public boolean isEmpty()
        {
            return ObjectUtil.this.isEmpty();
        }

        public void dispose()
        {
            ObjectUtil.this.dispose();
        }

        protected InnerAdapter()
        {
            super();
        }
    }

}
