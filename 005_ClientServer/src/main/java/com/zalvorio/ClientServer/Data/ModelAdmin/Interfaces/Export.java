/*
 * Holds the definition and runtime state of one export: its id, audit users and dates, a
 * version/class/year, which output targets are enabled with their paths, which content groups to
 * write, dependencies and security. Equality, ordering and hashing depend only on the id compared
 * without case, so the id should be non-null before an Export is compared or hashed. Access checks
 * read the securityAccess ObjectSecurity, which must be assigned before isViewable or isExecutable
 * is called. The process record is built on first request and then reused, and the remaining
 * members are plain getters and setters that store and return references directly.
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
 * Export Class
 */
public class Export extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, Monitorable, OpsProcess
{
	/**
	 * A fixed value keeps serialized Exports readable as long as the field layout stays
	 * compatible; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 50000L;
	
	//Security Constants
	public static final 	int							SECURITY_CONTEXT_CREATE				= 0;
	/**
	 * These are context codes passed to ObjectSecurity.getContextSecLevel: isViewable reads
	 * DEFINITION and isExecutable reads EXECUTE.
	 */
	public static final 	int							SECURITY_CONTEXT_DEFINITION			= 1;
	public static final 	int							SECURITY_CONTEXT_EXECUTE			= 2;

	//Output Options
	public static final		int							OUTPUT_ADDIN						= 0;
	public static final		int							OUTPUT_XML							= 1;
	public static final		int							OUTPUT_FLAT							= 2;
	public static final		int							OUTPUT_EXCEL						= 3;
	
	/**
	 * This is the sole identity key, set from the constructor argument. equals and compareTo call
	 * methods on it directly, so a null id makes them throw NullPointerException.
	 */
	private					String						exportId; 	

    private 				String						comment				= "";    	
    /**
     * whenLastUpdated starts at construction time and both User fields start as freshly
     * constructed Users. whenLastExecuted stays null until setWhenLastExecuted is called, so
     * readers must allow for null there.
     */
    private 				User						whoLastUpdated  	= new User();
    private 				Date						whenLastUpdated		= new Date();
    private 				User						whoLastExecuted  	= new User();
    private 				Date						whenLastExecuted;    
    private 				VersionClassYear			versionClassYear	= new VersionClassYear();
    
    /**
     * The four output targets are independent flags rather than one OUTPUT_ code, so any
     * combination, including none, can be enabled at the same time.
     */
    private					boolean						runAddIn			= false;
    private					boolean						xmlFile				= false;
    private					boolean						flatFile			= false;
    private					boolean						execlFile			= false;
    
    /**
     * The add-in defaults to one built from an empty string and every path defaults to an empty
     * string, so none of them is null before configuration.
     */
    private					AddIn						addIn				= new AddIn("");
    private					String						addInFilePath		= "";
    private					String						xmlPath				= "";
    private					String						flatPath			= "";
    private					String						excelPath			= "";
    
    /**
     * Only cells-and-related output is on by default; each of the other four content groups must
     * be switched on explicitly.
     */
    private					boolean						outputCellsAndRelated		= true;
    private					boolean						outputElementItems			= false;
    private					boolean						outputRelationships			= false;
    private					boolean						outputSecurity				= false;
    private					boolean						outputValidCombos			= false;
    
    /**
     * All runtime flags start false. setExecuting here leaves cancelRequested untouched, so a
     * cancel flag stays set until setCancelRequested(false) is called.
     */
    private 				boolean						retainLock			= false;
    private 				boolean						changed				= false;
    private 				boolean						criticalDependencies= false;
    private 				boolean						executing			= false;
    private 				boolean						cancelRequested		= false;
    /**
     * This is null until getProcessRecord first creates one.
     */
    private					ProcessRecord 				processRecord;
    /**
     * Lists start empty and are handed out by reference, so edits made through the getters change
     * this Export itself.
     */
    private 				Vector<Dependency> 			dependencies 		= new Vector<Dependency>();    
    /**
     * There is no default, so this must be assigned before isViewable or isExecutable is called,
     * or they throw NullPointerException.
     */
    private 				ObjectSecurity				securityAccess;
    private					Vector<ObjectSecurity>		roleSecurity		= new Vector<ObjectSecurity>();
    private					Vector<ObjectSecurity>		userSecurity		= new Vector<ObjectSecurity>();    
    
	public Export(String id)
	{
		setExportId(id);
	}
	
	/**
	 * Compare this Export to another Export for sorting by id
	 */	
	public int compareTo(Object o)
	{
		// Ids are ordered without regard to case, so "alpha" sorts before "Beta" because 'a' < 'b'
		// after folding. Any non-Export argument gets -1, which puts this Export ahead of it.
		if (o instanceof Export)
			return this.getExportId().compareToIgnoreCase(((Export)o).getExportId());
		else
			return -1;
	}	
	
	/**
	 * Standard equals based on the export id, ignoring case
	 */	
	public boolean equals(Object o)
	{
		// Case is ignored, so "ExpA" and "expa" are the same export; hashCode ignores case to
		// match.
		if (o instanceof Export)
			return this.getExportId().equalsIgnoreCase(((Export)o).getExportId());
		else
			return false;
	}
	
	/**
	 * Hash code based on the export id, ignoring case, consistent with equals
	 */
	public int hashCode()
	{
		// Must stay aligned with equals: ids that are equal under equalsIgnoreCase have to produce
		// the same hash, or hashed collections will miss matching Exports.
		return CommonUtilities.ignoreCaseHashCode(this.getExportId());
	}
	
	@Override
	public String getObjectType() 
	{
		// Type, id, item and context identify this object through the implemented interfaces; an
		// Export reports an empty item and an empty context.
		return "Export";
	}

	@Override
	public String getObjectItem() 
	{
		return "";
	}

	@Override
	public String getObjectId()
	{
		return this.getExportId();
	}
	
	@Override
	public String getObjectContext() 
	{
		return "";
	}

	
	@Override
	public void stripDataNotNeededForLock() 
	{
		//nothing
	}	
	
	@Override
	public boolean isUpdateData()
	{
		return false;	
	}
	
	@Override
	public Vector<ObjectSecurity> getUserSecurity() 
	{
		// Returns the stored vector itself, not a copy, and the setters below keep whatever
		// reference they are given.
		return this.userSecurity;
	}

	@Override
	public Vector<ObjectSecurity> getRoleSecurity() 
	{
		return this.roleSecurity;
	}
	
	@Override
	public ProcessRecord getProcessRecord() 
	{
		// Built lazily on the first call from 0, null and this Export. Later calls return that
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

	public void setObjectId(String id) {
		// Renaming changes the results of equals, hashCode and compareTo, so rename an Export
		// before it goes into a hashed or sorted collection, not while it is inside one.
		this.setExportId(id);
		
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
	
	public boolean fromXML(String xml)
	{		
		return false;
	}

	public String toXML()
	{
		return "";
	}
	
	public String getExportId()
	{
		return exportId;
	}

	public void setExportId(String exportId)
	{
		this.exportId = exportId;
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

	public boolean isRunAddIn()
	{
		return runAddIn;
	}

	public void setRunAddIn(boolean runAddIn)
	{
		this.runAddIn = runAddIn;
	}

	public boolean isXmlFile()
	{
		return xmlFile;
	}

	public void setXmlFile(boolean xmlFile)
	{
		this.xmlFile = xmlFile;
	}

	public boolean isFlatFile()
	{
		return flatFile;
	}

	public void setFlatFile(boolean flatFile)
	{
		this.flatFile = flatFile;
	}

	public boolean isExeclFile()
	{
		return execlFile;
	}

	public void setExeclFile(boolean execlFile)
	{
		this.execlFile = execlFile;
	}

	public AddIn getAddIn()
	{
		return addIn;
	}

	public void setAddIn(AddIn addIn)
	{
		this.addIn = addIn;
	}

	public String getAddInFilePath()
	{
		return addInFilePath;
	}

	public void setAddInFilePath(String addInFilePath)
	{
		this.addInFilePath = addInFilePath;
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

	public boolean isOutputCellsAndRelated()
	{
		return outputCellsAndRelated;
	}

	public void setOutputCellsAndRelated(boolean outputCellsAndRelated)
	{
		this.outputCellsAndRelated = outputCellsAndRelated;
	}

	public boolean isOutputElementItems()
	{
		return outputElementItems;
	}

	public void setOutputElementItems(boolean outputElementItems)
	{
		this.outputElementItems = outputElementItems;
	}

	public boolean isOutputRelationships()
	{
		return outputRelationships;
	}

	public void setOutputRelationships(boolean outputRelationships)
	{
		this.outputRelationships = outputRelationships;
	}

	public boolean isOutputSecurity()
	{
		return outputSecurity;
	}

	public void setOutputSecurity(boolean outputSecurity)
	{
		this.outputSecurity = outputSecurity;
	}

	public boolean isOutputValidCombos()
	{
		return outputValidCombos;
	}

	public void setOutputValidCombos(boolean outputValidCombos)
	{
		this.outputValidCombos = outputValidCombos;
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

	public boolean isExecuting()
	{
		return executing;
	}

	public void setExecuting(boolean executing)
	{
		this.executing = executing;
	}

	public boolean isCancelRequested()
	{
		return cancelRequested;
	}

	public void setCancelRequested(boolean cancelRequested)
	{
		this.cancelRequested = cancelRequested;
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


	public boolean isViewable()
	{
		// Viewable when the definition-context level is 2 or more, so a level of 3 gives true and
		// a level of 1 gives false.
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_DEFINITION) >= 2)
			return true;
		
		return false;
	}
	
	
	public boolean isExecutable()
	{
		// Executable only at execute-context level 6 or above, so 6 gives true and 5 gives false.
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_EXECUTE) >= 6)
			return true;		

		return false;
	}
	
	public String toString()
	{
		// Returns the raw id, or null when no id was given.
		return this.getExportId();
	}
}
