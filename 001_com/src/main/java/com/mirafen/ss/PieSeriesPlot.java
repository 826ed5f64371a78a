package com.mirafen.ss;

import com.mirafen.util.ThreadLocale;

/**
 * The options a workbook is saved with: the code page of its byte strings and its encryption
 * (kind, open password, modify password). A book starts from what it was read with
 * (DocumentSaveOptionsHolder); SaveOptions apply the caller's choices to a copy.
 */
public class PieSeriesPlot
{
	private final ThreadLocale group;
	private int codePage;
	private final EncryptionSettings encryption = new EncryptionSettings();

	/**
	 * The options a book was read with: its code page and encryption.
	 */
	PieSeriesPlot(WorkbookSettings readResults, String openPassword, String modifyPassword)
	{
		group = null;
		codePage = readResults.getCodePage();
		encryption.documentEncryption = EncryptionType.fromCode(readResults.getEncryption());
		encryption.openPassword = openPassword;
		encryption.modifyPassword = modifyPassword;
	}

	/**
	 * A copy of source for saving a book of group.
	 */
	PieSeriesPlot(ThreadLocale group, PieSeriesPlot source)
	{
		this.group = group;
		codePage = source.codePage;
		encryption.documentEncryption = source.encryption.documentEncryption;
		encryption.openPassword = source.encryption.openPassword;
		encryption.modifyPassword = source.encryption.modifyPassword;
	}

	public ThreadLocale getGroup()
	{
		return group;
	}

	/** A code page of 0 keeps the one the options have. */
	public void applyCodePage(int codePage)
	{
		if (codePage != 0)
			this.codePage = codePage;
	}

	public int getCodePage()
	{
		return codePage;
	}

	public EncryptionSettings getEncryptionSettings()
	{
		return encryption;
	}

	/** How the saved file is encrypted and the passwords that open and modify it. */
	public static class EncryptionSettings
	{
		private EncryptionType documentEncryption = EncryptionType.AUTO;
		private String openPassword;
		private String modifyPassword;

		public EncryptionType getDocumentEncryption()
		{
			return documentEncryption;
		}

		public void setDocumentEncryption(EncryptionType type)
		{
			documentEncryption = type;
		}

		/** The password that opens the file; null for a file that is not encrypted. */
		public String getOpenPassword()
		{
			return openPassword;
		}

		public void setOpenPassword(String password)
		{
			openPassword = password;
		}

		/** The password asked before the file may be saved over; null for none. */
		public String getModifyPassword()
		{
			return modifyPassword;
		}

		public void setModifyPassword(String password)
		{
			modifyPassword = password;
		}
	}
}
