package com.mirafen.ss;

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
}
