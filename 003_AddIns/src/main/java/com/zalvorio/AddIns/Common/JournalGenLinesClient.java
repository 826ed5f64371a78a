package com.zalvorio.AddIns.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInJournalClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;

import java.util.List;
import java.util.TreeMap;

/**
 * Journal add-in that accepts every journal id, generates no id itself, and sends line generation
 * to the server only.
 */
public class JournalGenLinesClient implements AddInJournalClient
{
	/**
	 * Whether the journal id is a valid new journal id
	 */
	public boolean isJournalIdValid(Application application, OperatingDataModel dataModel, Version version, ClassOutline co, Year year, Journal journal, StringBuffer message)
	{
		return true;
	}

	/**
	 * Whether the user is allowed to do column selection
	 */
	public boolean isAllowColumnSelection(ClassOutline co)
	{
		return true;
	}

	public boolean isGenerateJournalIdClientAddin()
	{
		return false;
	}

	public boolean isGenerateJournalIdServerAddin()
	{
		return false;
	}

	/**
	 * Returns true without changing the journal, since both id-generation switches above are
	 * false.
	 */
	public boolean generateJournalId(Application application, OperatingDataModel dataModel, Version version, ClassOutline co, Year year, Journal journal, List<Journal> existingJournals)
	{
		return true;
	}

	/**
	 * Whether journal lines should be generated via the client, the server or not at all
	 */
	public boolean isAutoGenerateJournalLinesClient(ClassOutline co)
	{
		// Client-side generation is off, and autoGenerateJournalLines below returns false, so
		// generation happens only through the server switch.
		return false;
	}

	public boolean isAutoGenerateJournalLinesServer(ClassOutline co)
	{
		return true;
	}

	/**
	 * Whether the generation of journal lines should go ahead
	 */
	public boolean autoGenerateJournalLines(Application application, OperatingDataModel dataModel, Version version, ClassOutline co, Year year, Journal journal, StringBuffer messages)
	{
		return false;
	}

	public int getMaxLineDescriptionChars(ClassOutline co)
	{
		// -1 places no limit on description length.
		return -1;
	}

	public TreeMap<String, Integer> getOverrideColumnWidths(ClassOutline co)
	{
		// An empty map leaves every column at its normal width.
		return new TreeMap<String, Integer>();
	}
}
