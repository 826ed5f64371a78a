/*
 * Holds the definition and runtime state of one import: its id, audit users and dates, a
 * version/class/year, and a replace option. It also holds pre- and post-processing options with
 * their add-ins and file paths, plus dependencies and security. Equality, hashing and ordering use
 * only the id compared without case, and edit() accepts the import only when the trimmed id is 1
 * to 80 characters long. Access checks read the securityAccess ObjectSecurity, which has to be
 * assigned first. setExecuting also clears cancelRequested, so a cancel must be raised after
 * execution starts; the process record is created on first request and then reused.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.OpsProcess;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * Import Class
 */
public class Import extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, Monitorable, OpsProcess
{
	private static final long serialVersionUID = 50000L;
	
	//Security Constants
	public static final 	int							SECURITY_CONTEXT_CREATE				= 0;
	/**
	 * These are context codes for ObjectSecurity.getContextSecLevel: isViewable reads DEFINITION
	 * and isExecutable reads EXECUTE.
	 */
	public static final 	int							SECURITY_CONTEXT_DEFINITION			= 1;
	public static final 	int							SECURITY_CONTEXT_EXECUTE			= 2;

	//ImportOptions
	public static final		int							IMPORT_REPLACE_CELLS				= 0;
	public static final		int							IMPORT_REPLACE_KEYS					= 1;
	public static final		int							IMPORT_REPLACE_VCY					= 2;
	
	/**
	 * These are the values for preProcessingOption, 0 to 4; like the replace option, the setter
	 * accepts any int without checking.
	 */
	public static final		int							IMPORT_PREPROCESSING_NO_PROCESSING	= 0;
	public static final		int							IMPORT_PREPROCESSING_ADDIN			= 1;
	public static final		int							IMPORT_PREPROCESSING_XML			= 2;
	public static final		int							IMPORT_PREPROCESSING_FLAT			= 3;
	public static final		int							IMPORT_PREPROCESSING_EXCEL			= 4;
	
	/**
	 * These are the values for postProcessingOption, which starts at the 0 code and is also set
	 * without a range check.
	 */
	public static final		int							IMPORT_POSTPROCESSING_NO_PROCESSING	= 0;
	public static final		int							IMPORT_POSTPROCESSING_ADDIN			= 1;
	
    /**
     * This is the identity key, set from the constructor. equals, compareTo and edit call methods
     * on it directly, so a null id throws NullPointerException there.
     */
    private					String						importId; 	

    private 				String						comment				= "";    	
    private 				User						whoLastUpdated  	= new User();
    private 				Date						whenLastUpdated		= new Date();
    private 				User						whoLastExecuted  	= new User();
    /**
     * This stays null until it is set, whereas whenLastUpdated starts at construction time.
     */
    private 				Date						whenLastExecuted;        
    private 				boolean						retainLock			= false;
    private 				boolean						changed				= false;
    private 				boolean						criticalDependencies= false;
    /**
     * executing and cancelRequested are coupled, because setExecuting always resets
     * cancelRequested to false.
     */
    private 				boolean						executing			= false;
    private 				boolean						cancelRequested		= false;
    /**
     * This is null until getProcessRecord first builds one.
     */
    private					ProcessRecord 				processRecord;
    private 				VersionClassYear			versionClassYear	= new VersionClassYear();
    
    private					int							replaceOption		= IMPORT_REPLACE_CELLS;
    
    private					int							preProcessingOption = IMPORT_PREPROCESSING_NO_PROCESSING;
    /**
     * Both add-ins default to one built from an empty string and every path defaults to an empty
     * string, so none of them is null before configuration.
     */
    private					AddIn						preProcessingAddIn	= new AddIn("");
    private					String						addInFilePath		= "";
    private					String						xmlPath				= "";
    private					String						flatPath			= "";
    private					String						excelPath			= "";
    
    private					int							postProcessingOption = IMPORT_POSTPROCESSING_NO_PROCESSING;
    private					AddIn						postProcessingAddIn	  = new AddIn("");
    
    /**
     * Lists are returned by reference, so changes made through the getters alter this Import
     * itself.
     */
    private 				Vector<Dependency> 			dependencies 		= new Vector<Dependency>();    
    /**
     * There is no default, so this must be assigned before isViewable or isExecutable is called,
     * or they throw NullPointerException.
     */
    private 				ObjectSecurity				securityAccess;
    private					Vector<ObjectSecurity>		roleSecurity		= new Vector<ObjectSecurity>();
    private					Vector<ObjectSecurity>		userSecurity		= new Vector<ObjectSecurity>();    
    
	public Import(String id)
	{
		setImportId(id);
	}

	@Override
	public String getObjectContext()
	{
		return "";
	}

	@Override
	public String getObjectId()
	{
		return getImportId();
	}

	@Override
	public void setObjectId(String id)
	{
		// Renaming changes the results of equals, hashCode and compareTo, so do it before the
		// Import goes into a hashed or sorted collection, not while it is in one.
		setImportId(id);
	}

	@Override
	public String getObjectItem()
	{
		return "";
	}

	@Override
	public String getObjectType()
	{
		// This type string is reported through the implemented interfaces; item and context are
		// empty for an Import.
		return "Import";
	}

	@Override
	public Vector<ObjectSecurity> getRoleSecurity()
	{
		return roleSecurity;
	}

	@Override
	public Vector<ObjectSecurity> getUserSecurity()
	{
		return userSecurity;
	}

	@Override
	public void setUserSecurity(Vector<ObjectSecurity> us)
	{
		this.userSecurity = us;
	}

	@Override
	public void setRoleSecurity(Vector<ObjectSecurity> rs)
	{
		this.roleSecurity = rs;		
	}

	@Override
	public void stripDataNotNeededForLock()
	{
		//nothing
	}

	
	public boolean fromXML(String xml)
	{
		
		return false;
	}

	public String toXML()
	{
		return "";
	}
	
	/**
	 * equals based on importId, ignoring case
	 */	
	public boolean equals(Object o)
	{
		if (!(o instanceof Import))
			return false;

		Import in = (Import) o;
		
		// The comparison ignores case, so "ImpA" equals "impa". Any non-Import gives false,
		// including null, because instanceof is false for null.
		return this.getImportId().equalsIgnoreCase(in.getImportId());
	}

	/**
	 * hashCode based on importId, ignoring case, consistent with equals
	 */
	public int hashCode()
	{
		// Must give equal hashes for ids that are equal under equalsIgnoreCase, or hashed
		// collections will miss matching Imports.
		return CommonUtilities.ignoreCaseHashCode(this.getImportId());
	}

	/**
	 * Compare this Import to another Import for sorting by id
	 */	
	public int compareTo(Object o)
	{
		// A non-Import argument yields -1, placing this Import ahead of it. Otherwise ids compare
		// ignoring case: "imp10" sorts before "Imp2" because '1' < '2' at the fourth character.
		if (!(o instanceof Import))
			return -1;
		
		Import in = (Import)o;
		return this.getImportId().compareToIgnoreCase(in.getImportId());
	}

	
	/**
	 * Edit the this Import against validation rules.
	 * @return	True = validation passed, or False - validation failed
	 */
	public boolean edit()
	{
		// Runs the same check with a throwaway buffer, for callers that only need the pass/fail
		// result.
		return this.edit(new StringBuffer());
	}

	/**
	 * Edit the this Import against validation rules.
	 * @param	message StringBuffer to provide information back if fails
	 * @return	True = validation passed, or False - validation failed
	 */
	public boolean edit(StringBuffer message)
	{
		//Not empty and no longer than 80 characters
		if ((this.getImportId().trim().length() == 0) || (this.getImportId().trim().length() > 80))
		{
			// Reached when the trimmed id is empty or longer than 80, as with "   " or an
			// 81-character id, while "abc  " trims to 3 and passes. The message is appended, so a
			// reused buffer keeps its earlier text.
			message.append("Object Id is incorrect length");
			return false;
		}

		// Only the id length is validated; every other setting is accepted as it stands.
		return true;
	}


	public String getImportId()
	{
		return importId;
	}


	public void setImportId(String importId)
	{
		this.importId = importId;
	}


	public String getComment()
	{
		return comment;
	}


	public void setComment(String comment)
	{
		this.comment = comment;
	}


	public User getWhoLastUpdated()
	{
		return whoLastUpdated;
	}


	public void setWhoLastUpdated(User whoLastUpdated)
	{
		this.whoLastUpdated = whoLastUpdated;
	}


	public Date getWhenLastUpdated()
	{
		return whenLastUpdated;
	}


	public void setWhenLastUpdated(Date whenLastUpdated)
	{
		this.whenLastUpdated = whenLastUpdated;
	}


	public boolean isRetainLock()
	{
		return retainLock;
	}


	public void setRetainLock(boolean retainLock)
	{
		this.retainLock = retainLock;
	}


	public boolean isChanged()
	{
		return changed;
	}


	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}


	public boolean isCriticalDependencies()
	{
		return criticalDependencies;
	}


	public void setCriticalDependencies(boolean criticalDependencies)
	{
		this.criticalDependencies = criticalDependencies;
	}


	public int getReplaceOption()
	{
		return replaceOption;
	}


	public void setReplaceOption(int replaceOption)
	{
		this.replaceOption = replaceOption;
	}

	public int getPreProcessingOption()
	{
		return preProcessingOption;
	}

	public void setPreProcessingOption(int preProcessingOption)
	{
		this.preProcessingOption = preProcessingOption;
	}

	public AddIn getPreProcessingAddIn()
	{
		return preProcessingAddIn;
	}

	public void setPreProcessingAddIn(AddIn preProcessingAddIn)
	{
		this.preProcessingAddIn = preProcessingAddIn;
	}

	public String getXmlPath()
	{
		return xmlPath;
	}

	public void setXmlPath(String xmlPath)
	{
		this.xmlPath = xmlPath;
	}

	public String getFlatPath()
	{
		return flatPath;
	}

	public void setFlatPath(String flatPath)
	{
		this.flatPath = flatPath;
	}

	public String getExcelPath()
	{
		return excelPath;
	}

	public void setExcelPath(String excelPath)
	{
		this.excelPath = excelPath;
	}

	public int getPostProcessingOption()
	{
		return postProcessingOption;
	}

	public void setPostProcessingOption(int postProcessingOption)
	{
		this.postProcessingOption = postProcessingOption;
	}

	public AddIn getPostProcessingAddIn()
	{
		return postProcessingAddIn;
	}

	public void setPostProcessingAddIn(AddIn postProcessingAddIn)
	{
		this.postProcessingAddIn = postProcessingAddIn;
	}

	public Vector<Dependency> getDependencies()
	{
		return dependencies;
	}

	public void setDependencies(Vector<Dependency> dependencies)
	{
		this.dependencies = dependencies;
	}

	public ObjectSecurity getSecurityAccess()
	{
		return securityAccess;
	}

	public void setSecurityAccess(ObjectSecurity securityAccess)
	{
		this.securityAccess = securityAccess;
	}

	public String getAddInFilePath()
	{
		return addInFilePath;
	}

	public void setAddInFilePath(String addInFilePath)
	{
		this.addInFilePath = addInFilePath;
	}

	public User getWhoLastExecuted()
	{
		return whoLastExecuted;
	}

	public void setWhoLastExecuted(User whoLastExecuted)
	{
		this.whoLastExecuted = whoLastExecuted;
	}

	public Date getWhenLastExecuted()
	{
		return whenLastExecuted;
	}

	public void setWhenLastExecuted(Date whenLastExecuted)
	{
		this.whenLastExecuted = whenLastExecuted;
	}

	@Override
	public VersionClassYear getVersionClassYear()
	{
		return versionClassYear;
	}

	public void setVersionClassYear(VersionClassYear versionClassYear)
	{
		this.versionClassYear = versionClassYear;
	}

	@Override
	public ProcessRecord getProcessRecord()
	{
		// Built lazily on the first call from 0, null and this Import. Later calls return that
		// same instance until setProcessRecord replaces it, and setting null makes the next call
		// build a fresh one.
		if(this.processRecord == null)
		{
			this.processRecord = new ProcessRecord(0,
												   null,
												   this);
		}
		
		return this.processRecord;
	}

	@Override
	public void setProcessRecord(ProcessRecord processRecord)
	{
		this.processRecord = processRecord;
	}

	public boolean isExecuting()
	{
		return executing;
	}

	public void setExecuting(boolean executing)
	{
		this.executing = executing;
		// Any pending cancel is cleared whenever the executing state changes, in either direction.
		// A cancel request must therefore be set after setExecuting(true), not before, or it is
		// lost.
		setCancelRequested(false);
	}

	public boolean isCancelRequested()
	{
		return cancelRequested;
	}

	public void setCancelRequested(boolean cancelRequested)
	{
		this.cancelRequested = cancelRequested;
	}
	
	
	public boolean isViewable()
	{
		// Viewable at definition-context level 2 or more, so 2 gives true and 1 gives false.
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_DEFINITION) >= 2)
			return true;
		
		return false;
	}
	
	
	public boolean isExecutable()
	{
		// Executable only at execute-context level 6 or more, so 7 gives true and 5 gives false.
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_EXECUTE) >= 6)
			return true;		

		return false;
	}

	@Override
	public boolean isUpdateData()
	{
		return true;	
	}
	
	public String toString()
	{
		// Returns the raw id, or null when no id was given.
		return this.getImportId();
	}
}
