package com.mirafen.ss;

import com.mirafen.util.CookieHolder;

import java.util.Properties;

/**
 * What the reader of a workbook asks for while it loads: the passwords to open an encrypted file,
 * the code page of old files, whether a damaged file may be recovered, and the document properties.
 */
public abstract class PasswordPrompt
{
	private int codePage;
	private String openPassword;
	private CookieHolder recoverableFileException;

	/** Whether a damaged file is read as far as it goes rather than refused. */
	abstract boolean isRecoverable();

	/** The password to try when the open password fails or is not given. */
	abstract String getPassword();

	protected abstract Properties getProperties();

	public PasswordPrompt setCodePage(int codePage)
	{
		this.codePage = codePage;
		return this;
	}

	public int getCodePage()
	{
		return codePage;
	}

	public PasswordPrompt setOpenPassword(String openPassword)
	{
		this.openPassword = openPassword;
		return this;
	}

	public String getOpenPassword()
	{
		return openPassword;
	}

	/** Where the reader leaves the error of a file it recovered. */
	public PasswordPrompt setRecoverableFileException(CookieHolder holder)
	{
		recoverableFileException = holder;
		return this;
	}

	public CookieHolder getRecoverableFileException()
	{
		return recoverableFileException;
	}

	/**
	 * Tries the passwords the load options give for an encrypted file: the open password, then the
	 * password. When neither opens it, password keeps none.
	 */
	public void promptPassword(String message, Password password)
	{
		String[] candidates = { openPassword, getPassword() };
		for (String candidate : candidates)
		{
			if (candidate == null)
				continue;
			try
			{
				password.submitPassword(candidate);
				return;
			}
			catch (ProtectionException e)
			{
				// try the next one
			}
		}
	}

	/**
	 * The test of a password against an encrypted file; the password that passes is kept.
	 */
	public abstract static class Password
	{
		private String password;

		/** Throws when the password does not open the file; else makes the file readable with it. */
		abstract void testPassword(String password) throws ProtectionException;

		public void submitPassword(String value) throws ProtectionException
		{
			testPassword(value);
			password = value;
		}

		public String getPassword()
		{
			return password;
		}
	}
}
