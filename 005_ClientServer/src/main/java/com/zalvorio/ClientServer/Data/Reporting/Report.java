/*
 * Represents one report, identified by a report id that is compared without regard to case. It
 * owns a ReportDefinition built at construction and creates its ReportData when first asked. It
 * presents itself to security, navigation and monitoring code as object type "Report" with its id.
 * Comments and user and role security lists are read and written through the definition's report
 * control. Status, extract type, data source, file path and viewer mode are plain state set by
 * callers. A localization map translates display keys.
 */
package com.zalvorio.ClientServer.Data.Reporting;

import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

public class Report extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, NavigatorObject, Monitorable
{
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Lifecycle stages held in status. STATUS_UNKNOWN is 99, apart from the 0 to 3 run.
	 */
	public final static int STATUS_DESIGNER      = 0;
	public final static int STATUS_SELECTION     = 1;
	public final static int STATUS_EXECUTING     = 2;
	public final static int STATUS_VIEW          = 3;

	public final static int STATUS_UNKNOWN        = 99;
	
	/**
	 * Context indexes passed to ObjectSecurity.getContextSecLevel; isViewable reads the DEFINITION
	 * and EXECUTE levels.
	 */
	public final static int SECURITY_CONTEXT_CREATE     = 0;
	public final static int SECURITY_CONTEXT_DEFINITION = 1;
	public final static int SECURITY_CONTEXT_EXECUTE    = 2;
	
	private String reportId;
	private int folderId = 0;
	private boolean changed = false;
	private boolean attached = false;
	/**
	 * A new report starts in the designer stage.
	 */
	private int status = STATUS_DESIGNER;
	private ObjectSecurity securityAccess;
	private ReportDefinition reportDefinition;
	private boolean newReport = false;
	// if the report has been run, have to create the report data
	private ReportData reportData;
	private ProcessRecord processRecord;

	// Set the extraction type based on - on-line... or is it processed in the scheduler
	public static final int EXTRACT_ON_LINE = 0;
	public static final int EXTRACT_SCHEDULER = 1;
	private int extractType = EXTRACT_ON_LINE;

	public static final int SOURCE_LIVE = 0;       // live on-line
	public static final int SOURCE_STORAGE = 1;    // transformed by extraction report to a report source table on-line
	public static final int SOURCE_FILE = 2;       // from a file
	private int dataSource = SOURCE_LIVE;          // default
	private String filePath = "";                  // maintain file path

	public static final String FORMAT_FWW = "FMW Web portable report format";
	public static final String FORMAT_XML = "FMW Web XML report format";
	public static final String FORMAT_FWO = "FMW Web temporary report format";
	public static final String FORMAT_XLS = "FMW Web report in Excel format (2003)";
	public static final String FORMAT_XLSX = "FMW Web report in Excel format (2007)";
	public static final String FORMAT_PDF = "FMW Web report in PDF format";

	public static final String FORMAT_PRINTER = "Send to directly to printer";

	private boolean reportViewerMode = false;	// if set will prohibit changing the report layout.

	// localization names
	private TreeMap<String,String> storedLocalizationNames = new TreeMap<String,String>();

	/**
	 * The id is set before the ReportDefinition is built, so the definition receives a report that
	 * already has its id. getComment and the security list methods call through this definition,
	 * so it must stay non-null.
	 */
	public Report(String reportId)
	{
		setReportId(reportId);
		reportDefinition = new ReportDefinition(this);
	}

	public String getReportId()
	{
		return reportId;
	}

	public void setReportId(String reportId)
	{
		this.reportId = reportId;
	}

	/**
	 * This changes the id used by equals, hashCode and compareTo, so a report held in a hashed or
	 * sorted collection must be removed before the call and added back afterwards.
	 */
	public void setObjectId(String id)
	{
	  setReportId(id);
	}

	public String toString()
	{
		return getReportId();
	}

	/**
	 * A null report id on this side throws NullPointerException. hashCode is overridden to
	 * match the case-insensitive comparison.
	 */
	public boolean equals(Object o)
	{
		if(!(o instanceof Report)) return false;
		Report in = (Report)o;

		// For example, ids "Sales" and "SALES" are equal.
		if(getReportId().equalsIgnoreCase(in.getReportId())) return true;

		return false;
	}

	public int hashCode()
	{
		return CommonUtilities.ignoreCaseHashCode(getReportId());
	}

	public int compareTo(Object o)
	{
		// A null or non-Report argument returns -1 instead of throwing, so this report sorts ahead
		// of it.
		if(!(o instanceof Report)) return -1;
		Report in = (Report)o;

		// The comparison ignores case, so its ordering agrees with equals.
		return getReportId().compareToIgnoreCase(in.getReportId());
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * Together with getObjectId, this fixed type names the report to monitoring and lock code.
	 * getObjectItem and getObjectContext contribute empty strings.
	 */
	public String getObjectType()
	{
		return "Report";
	}
	// for lock
	public String getObjectId()
	{
		return getReportId();
	}

	public String getObjectItem()
	{
		return "";
	}

	public void stripDataNotNeededForLock()
	{

	}

	public String getObjectContext()
	{
		return "";
	}

	public ObjectSecurity getSecurityAccess()
	{
		return securityAccess;
	}

	public void setSecurityAccess(ObjectSecurity securityAccess)
	{
		this.securityAccess = securityAccess;
	}

	public boolean edit()
	{
		return edit(new StringBuffer());
	}

	public boolean edit(StringBuffer message)
	{
		// The id is trimmed before it is measured, so "   " fails as length 0 and a 201-character
		// id fails as too long. A null id throws NullPointerException. On failure the reason is
		// appended to message.
		if(getReportId().trim().length() == 0 || getReportId().trim().length() > 200)
		{
			message.append("Object Id is incorrect length");
			return false;
		}

		return true;
	}

	public String getComment()
	{
		return getReportDefinition().getReportControl().getComment();
	}

	public int getFolderId()
	{
		return folderId;
	}

	public void setFolderId(int folderId)
	{
		this.folderId = folderId;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	/**
	 * The report is hidden only when both levels are low: definition below 2 and execute below 3.
	 * For example, definition 1 with execute 3 is viewable, but definition 1 with execute 2 is
	 * not. securityAccess must be set first, or this throws NullPointerException.
	 */
	public boolean isViewable()
	{
		// If no permission to the report, then it is not viewable in the Navigator
		if(getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_DEFINITION) < 2)
			if(getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_EXECUTE) < 3)
				return false;

		return true;
	}

	public int getParentFolderId()
	{
		return folderId;
	}

	public void setParentFolderId(int folderId) {
		setFolderId(folderId);
	}

	public boolean isAttached()
	{
		return attached;
	}

	public void setAttached(boolean attached)
	{
		this.attached = attached;
	}

	public Report cloneStripped()
	{
		// The copy keeps only the id, folder, changed and attached flags, and extract type.
		// Status, data source, file path, viewer mode, localization names, report data and process
		// record start at their defaults. Its definition is the fresh one the constructor builds.
		Report report = new Report(getReportId());
		report.setFolderId(folderId);
		report.setChanged(changed);
		report.setAttached(attached);
		report.setExtractType(extractType);

		if(securityAccess != null)
		{
			// The new ObjectSecurity is bound to the copy, not to this report, and is built from
			// the same user or role id and levels.
			report.setSecurityAccess(new ObjectSecurity(securityAccess.getUserOrRoleId(), report, securityAccess.getContextSecLevels()));
		}
		return report;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		// The write holds this report's monitor, so it is ordered with any other code that
		// synchronizes on the report.
		synchronized(this)
		{
			this.status = status;
		}
	}

	/**
	 * Validate the report layout
	 */
	public boolean isValid(StringBuffer messages)
	{
		// Without a definition the report is invalid, and nothing is appended to messages.
		if(getReportDefinition() == null) return false;
		return getReportDefinition().isValid(messages);
	}

	/**
	 * Validate the report layout
	 */
	public boolean isValid()
	{
		return isValid(new StringBuffer());
	}

	public Vector<ObjectSecurity> getUserSecurity()
	{
		return getReportDefinition().getReportControl().getUserSecurity();
	}

	public Vector<ObjectSecurity> getRoleSecurity()
	{
		return getReportDefinition().getReportControl().getRoleSecurity();
	}

	public void setUserSecurity(Vector<ObjectSecurity> security)
	{
		getReportDefinition().getReportControl().setUserSecurity(security);
	}

	public void setRoleSecurity(Vector<ObjectSecurity> security)
	{
		getReportDefinition().getReportControl().setRoleSecurity(security);
	}

	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}

	public void setReportDefinition(ReportDefinition reportDefinition) {
		this.reportDefinition = reportDefinition;
	}

	public boolean isNewReport() {
		return newReport;
	}

	public void setNewReport(boolean newReport) {
		this.newReport = newReport;
	}

	public ProcessRecord getProcessRecord() {
		return processRecord;
	}

	public void setProcessRecord(ProcessRecord processRecord) {
		this.processRecord = processRecord;
	}

	public ReportData getReportData() {
		// Built on first request with an empty list and then kept, so this never returns null.
		// After setReportData(null), the next call builds a fresh empty instance.
		if(reportData == null){
			reportData = new ReportData(this, new ArrayList<>());
		}
		return reportData;
	}

	public void setReportData(ReportData reportData) {
		this.reportData = reportData;
	}

	public int getExtractType() {
		return extractType;
	}

	public void setExtractType(int extractType) {
		this.extractType = extractType;
	}

	/**
	 * @return Returns the dataSource.
	 */
	public int getDataSource() {
		return dataSource;
	}
	/**
	 * @param dataSource The dataSource to set.
	 */
	public void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isReportViewerMode() {
		return reportViewerMode;
	}

	public void setReportViewerMode(boolean reportViewerMode) {
		this.reportViewerMode = reportViewerMode;
	}

	public String getLocalName(String key)
	{
		// A null key yields an empty string, not null.
		if(key == null) return "";

		// Tabs and newlines become spaces only for the lookup, and a miss returns the original
		// key. For example, "Total\tSales" finds an entry stored under "Total Sales", and returns
		// "Total\tSales" itself if there is none.
		String skey = key.replace('\t', ' ').replace('\n', ' ');

		if(storedLocalizationNames == null) return key;
		if(!storedLocalizationNames.containsKey(skey)) return key;
		return storedLocalizationNames.get(skey);
	}

	public void addLocalName(String key, String val)
	{
		// Null keys or values are ignored, so the map never holds null. Keys are stored exactly as
		// given, and a repeated key replaces the earlier name.
		if(key == null || val == null) return;
		if(storedLocalizationNames == null) return;
		storedLocalizationNames.put(key, val);
		return;
	}

}
