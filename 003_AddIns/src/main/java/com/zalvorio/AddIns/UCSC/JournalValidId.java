package com.zalvorio.AddIns.UCSC;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInJournalClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.List;
import java.util.TreeMap;

/**
 * Client-side journal add-in whose only active rule is the format of the journal id; every other
 * hook declines or does nothing.
 */
public class JournalValidId implements AddInJournalClient{
	
	public JournalValidId(){
		
	}
	/**
	 * Provides capability to validate journal field journalid
	 * @return true if valid, false if not
	 */
	@Override
	public boolean isJournalIdValid(Application application, OperatingDataModel model,  Version version, ClassOutline classOutline, Year year,Journal jnl,StringBuffer msgs){
		//must be 5 characters and alphanumeric
		if(jnl.getJournalId().length()!=5
		 ||!CommonUtilities.isAllAlphaNumerics(jnl.getJournalId())){
			// The message is appended, not replaced, so earlier text in msgs is kept.
			msgs.append("Journal Id must comprise 5 alphanumeric characters");
			// Exactly 5 characters, all alphanumeric: "AB12C" passes, "AB12" and "AB-12" fail.
			return false;
		}
		return true;
	}
	/**
	 * The addin has the capability to generate a JournalId server-side
	 * @return true to generate a JournalId on server else false if only client can generate it
	 */
	public boolean isGenerateJournalIdServerAddin(){
		// Both generation flags are false, so this add-in never generates a journal id on either
		// side.
		return false;
	}
	/**
	 * The addin has the capability to generate a JournalId client-side
	 * @return true to generate a JournalId on client else false if only server can generate it
	 */
	public boolean isGenerateJournalIdClientAddin(){
		return false;
	}

	/**
	 * Add-in to generate a JournalId
	 * @param application Application
	 * @param model OperatingDataModel
	 * @param version Version
	 * @param classOutline ClassOutline
	 * @param year Year
	 * @param jnl Journal
	 * @param journals existing journals
	 * @return true if a JournalId was generated, false if not
	 */
	@Override
	public boolean generateJournalId(Application application,OperatingDataModel model,  Version version, ClassOutline classOutline, Year year,Journal jnl,List<Journal> journals){
		// Returns false to report that no id was generated, consistent with the flags above.
		return false;
	}
	/**
	 * Blanket Attribute security -is the column allowed to be seen and accessed
	 * @return true if column allowed else false
	 */
 	public boolean isAllowColumnSelection(ClassOutline classOutline){
		// False means the blanket attribute column is not offered for selection.
		return false;
	}
	
	/**
	 * Does a client add in exist for this class to generate journal lines client-side
	 * OR
	 * Does a server add in exist for this class to generate journal lines server-side
	 * @return true if such an add in exists else false
	 */
	public boolean isAutoGenerateJournalLinesClient(ClassOutline classOutline){return false;}
	/**
	 * No line generation on either side, so autoGenerateJournalLines below is not expected to add
	 * lines and just reports success.
	 */
	public boolean isAutoGenerateJournalLinesServer(ClassOutline classOutline){return false;}
	/**
	 * Add-in to generate journal  lines for a particular journal
	 * @param application Application
	 * @param model OperatingDataModel
	 * @param version Version
	 * @param classOutline ClassOutline
	 * @param year Year
	 * @param jnl Journal
	 * @param msgs StringBuffer
	 * @return true if successful else false
	 */
	public boolean autoGenerateJournalLines(Application application, OperatingDataModel model,  Version version, ClassOutline classOutline, Year year, Journal jnl,StringBuffer msgs){
		return true;
	}
	/**
	 * Max chars that can be entered for a line description -if the class can impose this
	 * @param classOutline ClassOutline
	 * @return max chars, -1 if no limit is imposed
	 */
	public int getMaxLineDescriptionChars(ClassOutline classOutline){return -1;}
	/**
	 * Override column widths
	 * @return overriding with column widths
	 */

	public TreeMap<String,Integer> getOverrideColumnWidths(ClassOutline classOutline){
		// An empty map leaves every column at its default width.
		return new TreeMap<String, Integer>();
	}

}
