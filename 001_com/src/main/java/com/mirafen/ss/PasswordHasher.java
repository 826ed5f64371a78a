package com.mirafen.ss;

import org.apache.poi.poifs.crypt.CryptoFunctions;

/**
 * Password verifiers of the binary file format: the 16-bit hash that a protected workbook,
 * sheet or write-reserved file stores instead of its password (each byte rotated in, then the
 * length, then the constant 0xCE4B).
 */
public class PasswordHasher
{
	private PasswordHasher()
	{
	}

	/**
	 * The verifier of a password given as bytes in the file's code page.
	 *
	 * @param password the password bytes
	 * @param length   how many of them
	 * @param withKey  whether the verifier constant 0xCE4B is applied (it is for stored verifiers)
	 */
	public static short encryptPassword(byte[] password, int length, boolean withKey)
	{
		int hash = 0;
		for (int i = length; i > 0; i--)
		{
			hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
			hash ^= password[i - 1] & 0xff;
		}
		hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
		hash ^= length;
		if (withKey)
			hash ^= 0xCE4B;
		return (short) hash;
	}

	/**
	 * The key of the XOR obfuscation of a file with this password (method 1 of the Office binary
	 * formats), from the password bytes in the file's code page.
	 */
	public static short getKey(byte[] password, int length)
	{
		return (short) CryptoFunctions.createXorKey1(toText(password, length));
	}

	/**
	 * The 16 bytes the XOR obfuscation cycles through; they follow from the key, which follows
	 * from the password.
	 */
	public static byte[] getKeyStream(short key, byte[] password, int length)
	{
		return CryptoFunctions.createXorArray1(toText(password, length));
	}

	/** The bytes as characters of their own value, as the key functions read a password. */
	private static String toText(byte[] password, int length)
	{
		char[] chars = new char[length];
		for (int i = 0; i < length; i++)
			chars[i] = (char) (password[i] & 0xff);
		return new String(chars);
	}
}
