/*
 * Declares the journal add-in contract: validating and generating journal ids, auto-generating
 * journal lines, and supplying per-class settings for the journal grid such as column selection,
 * line description length and column widths. Id generation and line generation each have a client
 * flag and a server flag next to the generating method.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;

import java.util.List;
import java.util.TreeMap;

public interface AddInJournalClient {
	
	/**
	 * Returns a validity flag and can also write a message into the mutable errMessage buffer for
	 * the caller to read.
	 */
	public boolean isJournalIdValid(Application application, OperatingDataModel dataModel, Version version, ClassOutline classOutline, Year year, Journal journal, StringBuffer errMessage);
	
	public boolean isAllowColumnSelection(ClassOutline classOutline);
	
	public boolean isGenerateJournalIdClientAddin();
	
	public boolean isGenerateJournalIdServerAddin();
	
	/**
	 * Also receives the list of existing journals next to the journal whose id is generated.
	 */
	public boolean generateJournalId(Application application, OperatingDataModel dataModel, Version version, ClassOutline classOutline, Year year, Journal journal, List<Journal> existingJournals);
	
	public boolean isAutoGenerateJournalLinesClient(ClassOutline classOutline);
	
	public boolean isAutoGenerateJournalLinesServer(ClassOutline classOutline);
	
	public boolean autoGenerateJournalLines(Application application, OperatingDataModel dataModel, Version version, ClassOutline classOutline, Year year, Journal journal, StringBuffer errMessage);
	
	public int getMaxLineDescriptionChars(ClassOutline classOutline);
	
	public TreeMap<String, Integer> getOverrideColumnWidths(ClassOutline classOutline);
}
