package com.mirafen.ss;

/**
 * The header of a sheet's data validations (the DVAL record): whether the input prompt box is
 * closed, where it was placed, the object of the validation lists' drop-down and how many
 * validation records follow.
 */
public class DataValidationHeader
{
	int flags;
	int promptLeft;
	int promptTop;
	int dropDownObjectId;
	int validationCount;

	/**
	 * Parses structural information for the BIFF element and sets it to the internal class
	 * variables.
	 */
	public void ParseStructure(BiffWorkbookReader reader)
	{
		flags = reader.getWord();
		promptLeft = reader.getInt();
		promptTop = reader.getInt();
		dropDownObjectId = reader.getInt();
		validationCount = reader.getInt();
	}
}
