package com.mirafen.util;

/**
 * Stores a set of localized resources (strings, string arrays,
 * tokens, images and blobs) encoded as typed entries in resource data.
 */
public abstract class LocalizedResources extends LocaleBase
{
	/**
	 * A table is just an array of int resource IDs
	 **/
	private int[][] tables = new int[ 16][];

	private static int[] bitMasks = new int [] { 0x40000000, 0x40000000, 0x40020000, 0x40020000};

	protected static ClassGroup featureGroup = new ClassGroup( FeatureClassGroup.class);
	protected static ClassGroup uiGroup = new ClassGroup( UIClassGroup.class);
	private static ClassGroup[] groups = { featureGroup, uiGroup};

	protected LocalizedResources( int bundleID)
	{
		super( bundleID, 0, 0);
	}

	private static int upperBits( int value)
	{
		return (value & 0x3FFF0000) >>> 16;
	}

	private int[] tableFor( int resource1, int resource2)
	{
		// The table index is upper(resource1)*4 + upper(resource2), so group bits 0..3 per side
		// address all 16 slots; groups 0x00010000 and 0x00020000 give slot 6.
		return tables[ upperBits( resource1)*4 + upperBits( resource2)];
	}

	/**
	 * Maps a resource ID to itself or
	 * to a new resource ID, using a
	 * group lookup array.
	 *
	 * For lookup to the same group,
	 * resources are returned as a simple
	 * value, no lookup is performed.
	 **/
	public final int mapID( int plainID, int newGroup)
	{
		// The sign bit is masked off so only the group bits 16..30 are compared.
		int flaggedGroup = newGroup & 0x7FFF0000;
		if (plainID >= 0)
		{
			// Negative IDs, IDs already in the target group and IDs of a group that no table maps
			// pass through unchanged.
			if ((plainID & 0x7FFF0000) != flaggedGroup && tableFor( plainID & 0x7FFF0000, flaggedGroup) != null)
			{
				return tableFor( plainID & 0x7FFF0000, flaggedGroup)[ plainID & 0xFFFF];
			}
		}
		return plainID;
	}

	/**
	 * Gets the local resource index corresponding to the
	 * passed resource ID for the given group,
	 * or -1 if the resource ID does not map into that group.
	 **/
	protected final int localIndex( int resource, int groupID)
	{
		if (resource >= 0)
		{
			int localID = mapID( resource, groupID);
			// A mapped ID that still lies outside the requested group yields -1 rather than a
			// foreign index.
			if ((localID & 0x7FFF0000) == groupID)
			{
				return localID & 0xFFFF;
			}
		}
		return -1;
	}

	public abstract String getResourceData( int id);

	/**
	 * Gets a resource string from a buffer
	 * that was returned from getResourceData().
	 **/
	public String getResourceData( short type, String resourceData)
	{
		String resource = null;
		if (resourceData != null)
		{
			int length = resourceData.length();
			// The loop needs at least three chars left to read a type and a two-char length, so a
			// trailing fragment shorter than a header is ignored.
			for (int i = 0; i + 2 < length; )
			{
				// read resource type
				short resType = (short) resourceData.charAt( i++);

				// read length of resource data
				int dataLength = 0 | ((int) resourceData.charAt( i++)) | (((int) resourceData.charAt( i++)) << 16);

				// Only the first entry of the requested type is returned; later entries of the
				// same type are never reached.
				if (resType == type)
				{
					// check if same type, if so compute result and return
					resource = resourceData.substring( i, i + dataLength);
					break;
				}

				// continue...
				i += dataLength;
			}
		}
		return resource;
	}

	public String getResourceData( short type, int index)
	{
		return getResourceData( type, getResourceData( index));
	}

	public String getString( String resource2)
	{
		return getResourceData( (short) 1, resource2);
	}

	public String getString( int resource1)
	{
		return getString( getResourceData( resource1));
	}

	public String[] getStringArray( String resource2)
	{
		String stringList = getResourceData( (short) 1, resource2);

		// count the number of strings in it (counting the number of semicolons)
		int count = 1;
		// This throws if no type-1 entry exists, because stringList is null here.
		for (int i = 0; i < stringList.length(); i++)
		{
			if (stringList.charAt( i) == ';')
			{
				// found one...
				count++;
			}
		}

		// The count is one more than the number of semicolons, so "a;b;" yields three items, the
		// last one empty.
		String[] out = new String[ count];

		int pos = 0;
		for (int i = 0; i < out.length; i++)
		{
			int semicolon = stringList.indexOf( ";", pos);
			if (semicolon >= 0)
			{
				out[ i] = stringList.substring( pos, semicolon);
			}
			else
			{
				out[ i] = stringList.substring( pos);
			}
			// After the final item semicolon is -1, so pos resets to 0; the loop ends there, as
			// the count matched the separators.
			pos = semicolon + 1;
		}

		return out;
	}

	public String[] getStringArray( int resource1)
	{
		return getStringArray( getResourceData( resource1));
	}

	public CharArrayView getStringToken( CollationWeightTable weightTable, String resource2)
	{
		return new CharArrayView( weightTable, getResourceData( (short) 1, resource2));
	}

	public CharArrayView getStringToken( CollationWeightTable weightTable, int resource1)
	{
		return getStringToken( weightTable, getResourceData( resource1));
	}

	public CharArrayView getStringToken( ThreadLocale threadLocale, int resource1)
	{
		return getStringToken( CollationWeightTable.getWeightTable( threadLocale), getResourceData( resource1));
	}

	public CharToken getCharToken( CollationWeightTable weightTable, String resource2)
	{
		String text = getResourceData( (short) 2, resource2);
		if (text != null && text.length() >= 1)
		{
			return new CharToken( weightTable, text.charAt( 0));
		}
		return null;
	}

	public CharToken getCharToken( CollationWeightTable weightTable, int resource1)
	{
		return getCharToken( weightTable, getResourceData( resource1));
	}

	public CharToken getCharToken( ThreadLocale threadLocale, int resource1)
	{
		return getCharToken( CollationWeightTable.getWeightTable( threadLocale), getResourceData( resource1));
	}

	public static byte[] getImageData( String resource2)
	{
		return getImageData( resource2, 0);
	}

	public static byte[] getImageData( String resource2, int headerLen)
	{
		return getBlob( resource2, headerLen);
	}

	public static byte[] getBlob( String compressed16BitData)
	{
		return getBlob( compressed16BitData, 0);
	}

	public static byte[] getBlob( String compressed16BitData, int headerLen)
	{
		// Each char holds two bytes, low byte first; the char 0x1234 becomes bytes 0x34, 0x12. A
		// headerLen longer than the string makes the array size negative and throws.
		int length = compressed16BitData.length() - headerLen;
		byte[] data = new byte[ length*2];
		for (int i = 0; i < data.length; i+=2)
		{
			char theChar = compressed16BitData.charAt( headerLen + i/2);
			data[ i] = (byte) ( theChar & 0x00FF);
			data[ i + 1] = (byte) ((theChar & 0xFF00) >> 8);
		}
		return data;
	}

	public byte[] getImageData( int resource1)
	{
		String compressed16BitData = getResourceData( (short) 5, resource1);
		if (compressed16BitData != null && compressed16BitData.length() >= 1)
		{
			return getImageData( compressed16BitData);
		}
		return null;
	}

	public byte[] getBlob( int resource1)
	{
		String compressed16BitData = getResourceData( (short) 10, resource1);
		if (compressed16BitData != null && compressed16BitData.length() >= 1)
		{
			return getBlob( compressed16BitData);
		}
		return null;
	}

	public static String formatString( String formatString, String param1, String param2, String param3)
	{
		CharBuffer resultBuffer = new CharBuffer();
		int length = formatString.length();
		for (int i = 0; i < length; ++i)
		{
			char theChar = formatString.charAt( i);

			// A '%' in the last position is copied literally because no code char follows it.
			if (theChar != '%' || i >= length - 1)
			{
				resultBuffer.append( theChar);
			}
			else
			{
				// An unknown code after '%' is dropped together with the '%'.
				switch (formatString.charAt( ++i))
				{
					case '%': resultBuffer.append( '%'); break;
					// A null parameter goes to CharBuffer.append as is.
					case '1': resultBuffer.append( param1); break;
					case '2': resultBuffer.append( param2); break;
					case '3': resultBuffer.append( param3); break;
				}
			}
		}
		return resultBuffer.toString();
	}

	public static String formatString( String formatString, String param1, String param2)
	{
		return formatString( formatString, param1, param2, null);
	}

	public static String formatString( String formatString, String param1)
	{
		return formatString( formatString, param1, null, null);
	}

	public String formatString( int resource1, String param1, String param2, String param3)
	{
		return formatString( getString( resource1), param1, param2, param3);
	}

	public String formatString( int resource1, String param1, String param2)
	{
		return formatString( resource1, param1, param2, null);
	}

	public String formatString( int resource1, String param1)
	{
		return formatString( resource1, param1, null, null);
	}

	/**
	 * Associates a marker interface with a localized class group.
	 **/
	protected static class ClassGroup extends LocaleUtil.ClassGroup
	{
		Class getGroupClass()
		{
			return groupClass;
		}

		private Class groupClass;

		public ClassGroup( Class groupClass)
		{
			// The flags are fixed for every group built through this class.
			super( true, false, false, true);
			this.groupClass = groupClass;
		}
	}

	public static LocalizedResources getResources( Class applicationResources, ThreadLocale threadLocale, boolean loadBuiltins) throws IllegalAccessException, InstantiationException
	{
		if (!loadBuiltins)
		{
			return (LocalizedResources) applicationResources.newInstance();
		}

		// The first group whose marker interface the class implements wins, so featureGroup is
		// checked before uiGroup.
		for (int i = 0; i < groups.length; i++)
		{
			ClassGroup classGroup = groups[ i];
			Class group = classGroup.getGroupClass();
			if (group.isAssignableFrom( applicationResources))
			{
				// Without a thread locale the default locale is used.
				return (LocalizedResources) classGroup.createLocalizedInstance( applicationResources,
					threadLocale != null ? threadLocale.getUILocale() : LocaleUtil.getDefault());
			}
		}
		return (LocalizedResources) applicationResources.newInstance();
	}

	public interface FeatureClassGroup {}

	public interface UIClassGroup {}
}
