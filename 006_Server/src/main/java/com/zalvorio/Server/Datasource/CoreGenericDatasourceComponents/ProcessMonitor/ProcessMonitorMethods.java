/*
 * Stores and reads back process-monitor records, with their optional report tables, through named
 * database statements, and manages the monitor's parameter row. Reading first builds each record
 * from a header query, then attaches report rows from a second query by matching on unique id. For
 * each record, the first report row becomes column widths, the second column headers and the rest
 * data rows. Replacing a record deletes it by id and reinserts the header and all report rows,
 * numbered from zero in that same order, while a plain update rewrites only the header.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor;

import com.zalvorio.ClientServer.Data.ProcessMonitor.MonitorablePlaceHolder;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class ProcessMonitorMethods {
	/**
	 * Delete modes for deleteProcessRecords; DELETE_ALL ignores whatever records are passed in.
	 */
	public final static int DELETE_BY_ID=0, DELETE_BY_USER=1, DELETE_ALL=2;
	
	
	public static ProcessRecord getProcessRecord(Application application, DBConnection connection, int recordId) throws Exception {
		// Runs the id-filtered queries, so the list holds at most the records carrying that id,
		// and null comes back when no header row matches.
		ArrayList<ProcessRecord> rs=getProcessRecords(application, connection, false, recordId);
		if (rs.isEmpty()) 
			return null;
		else
			return rs.get(0);
	}
	
	public static ArrayList<ProcessRecord> getProcessRecords(Application application, DBConnection connection) throws Exception {
		return getProcessRecords(application, connection, true, -1);
	}
	
	/**
	 * When getAll is false, uniqueId filters both the header query and the report query.
	 */
	private static ArrayList<ProcessRecord> getProcessRecords(Application application, DBConnection connection, boolean getAll, int uniqueId) throws Exception {
		ArrayList<ProcessRecord> recs=new ArrayList<ProcessRecord>();
		
		DBStatement stmt;
		if (getAll)
			stmt=connection.createStatement(0, "PROCESSES_GETALL");
		else {
			stmt=connection.createStatement(0, "PROCESSES_GETRECORD_BY_ID");
			stmt.addParameter(uniqueId);
		}
		DBResults results=stmt.execute();
		// With no header result set, the report query is never run.
		if (results.getNoResultSets()==0)
			return recs;
		
		while (results.getResultSet(0).hasMoreRows()) {
			DBRow row=results.getResultSet(0).getNextRow();
			
			// Header fields come in the same order PROCESSES_INSERT_HEADER writes them: id,
			// session number, user name, object type, object id, start, end, last update, message,
			// status, percent complete.
			User user=new User(row.getField(2).getSData(), "");
			// The user is first built from the stored name with an empty password, then replaced
			// by the application's lookup of that user.
			user=application.getUserNoPassword(user);
			Session session=new Session(row.getField(1).getIData(), user);
		    MonitorablePlaceHolder mo=new MonitorablePlaceHolder(row.getField(3).getSData(), row.getField(4).getSData());
		    ProcessRecord rec=new ProcessRecord(row.getField(0).getIData(), session, mo);
		    rec.setStartDate(row.getField(5).getTsData());
		    rec.setEndDate(row.getField(6).getTsData());
		    rec.setLastUpdate(row.getField(7).getTsData());
		    rec.setMessage(row.getField(8).getSData());
		    rec.setStatus(row.getField(9).getIData());
		    rec.setPercentComplete(row.getField(10).getIData());
		    recs.add(rec);
		}
		
		if (getAll)
			stmt=connection.createStatement(0, "PROCESSES_GETALL_REPORTS");
		else {
			stmt=connection.createStatement(0, "PROCESSES_GETREPORT_BY_ID");
			stmt.addParameter(uniqueId);
		}
		results=stmt.execute();
		if (results.getNoResultSets()==0)
			return recs;
		
		int rowNo=0;
		int lastUniqueId=-1;
		while (results.getResultSet(0).hasMoreRows()) {
			DBRow row=results.getResultSet(0).getNextRow();
			// A probe record holding only the id is used to find the loaded record, so this needs
			// ProcessRecord equality to match on the id alone; report rows with no loaded header
			// are skipped.
			ProcessRecord pr=new ProcessRecord(row.getField(0).getIData(), null, null);
			int i=recs.indexOf(pr);
			if (i<0) continue;
			pr=recs.get(i);
			
			// Row counting restarts whenever the id changes, so each record's report rows must
			// arrive together and in row order. For example, rows for id 7 and then id 9 give id 7
			// widths, headers and data, and counting starts again at 0 for id 9.
			if (lastUniqueId!=pr.getUniqueId()){
				rowNo=0;
				lastUniqueId=pr.getUniqueId();
			}
			pr.setIsReport(true);
			// Fields 2 to 11 hold the ten text columns; they are trimmed because the writer stores
			// empty cells as a single space.
			String[] rec=new String[10];
			for (int f=0; f<=9; f++)
				rec[f]=row.getField(f+2).getSData().trim();
			
			if (rowNo==0)
				pr.getReport().addColWidths(rec);
			else if (rowNo==1)
				pr.getReport().addColHeaders(rec);
			else
				pr.getReport().addRecord(rec);
			
			rowNo++;
		}
		
		return recs;
	}
	
	/**
	 * DELETE_BY_USER issues one delete per record, repeating the same statement for records that
	 * share a user, and a null list does nothing unless deleteType is DELETE_ALL.
	 */
	public static void deleteProcessRecords(Application application, DBConnection connection, Vector<ProcessRecord> records, int deleteType) throws Exception {
		if (deleteType==DELETE_ALL) {
			DBStatement stmt=connection.createStatement(0, "PROCESSES_DELETE_ALL");
			stmt.execute();
			return;
		}
		
		if (records==null) {
			return;
		}
		
		Enumeration e=records.elements();
		while (e.hasMoreElements()) {
			ProcessRecord record=(ProcessRecord)e.nextElement();
			DBStatement stmt;
			switch (deleteType) {
				case DELETE_BY_ID:
					stmt=connection.createStatement(0, "PROCESSES_DELETE_BY_ID");
					stmt.addParameter(record.getUniqueId());
					stmt.execute();
					break;
				case DELETE_BY_USER:
					stmt=connection.createStatement(0, "PROCESSES_DELETE_BY_USER");
					stmt.addParameter(record.getSession().getUser().getUserName());
					stmt.execute();
					break;
				case DELETE_ALL:
					return;
			}
		}
	}
	
	/**
	 * With replace, the record is deleted and fully reinserted including report rows; without it,
	 * only the header is updated, keyed by unique id.
	 */
	public static void updateProcessRecord(Application application, DBConnection connection, ProcessRecord processRecord, boolean replace) throws Exception {
		if (processRecord==null) {
			return;
		}
		
		if (replace) {
			Vector v=new Vector();
			v.addElement(processRecord);
			// Deleting by id first lets the insert below reuse the same unique id.
			deleteProcessRecords(application, connection, v, DELETE_BY_ID);
			
			DBStatement stmt=connection.createStatement(0, "PROCESSES_INSERT_HEADER");
			stmt.addParameter(processRecord.getUniqueId());
			stmt.addParameter(processRecord.getSession().getSessionNo());
			stmt.addParameter(processRecord.getSession().getUser().getUserName());
			stmt.addParameter(processRecord.getMonitoredObject().getObjectType());
			stmt.addParameter(processRecord.getMonitoredObject().getObjectId());
			stmt.addParameter(processRecord.getStartDate());
			stmt.addParameter(processRecord.getEndDate());
			stmt.addParameter(processRecord.getLastUpdate());
			stmt.addParameter(processRecord.getMessage());
			stmt.addParameter(processRecord.getStatus());
			stmt.addParameter(processRecord.getPercentComplete());
			stmt.execute();
			
			// Rows are written as widths, headers, then data, numbered 0, 1, 2 and so on, which is
			// the position-based layout getProcessRecords reads back.
			if (processRecord.getReport().getNoRows()>0) {
				Vector rr=new Vector();
				rr.addElement(processRecord.getReport().getColumnWidthsStrings());
				rr.addElement(processRecord.getReport().getColumnHeaders());
				rr.addAll(processRecord.getReport().getRecords());
				
				int rowNo=0;
				String[] pr;
				Enumeration e=rr.elements();
				while (e.hasMoreElements()) {
					pr=(String[])e.nextElement();
					stmt=connection.createStatement(0, "PROCESSES_INSERT_REPORT_ROW");
					stmt.addParameter(processRecord.getUniqueId());
					stmt.addParameter(rowNo);
					// Each row is cut or padded to exactly ten columns, and missing or null cells
					// are sent as a single space. A row {"Load","00:01:05"} sends those two values
					// followed by eight spaces.
					for (int f=0; f<=9; f++) {
						if (pr.length>f && pr[f]!=null)
							stmt.addParameter(pr[f]);
						else
							stmt.addParameter(" ");
					}
					stmt.execute();
					rowNo++;
				}
			}
			
		} else {
			// Unlike the insert, the unique id is bound last here, after the columns being set.
			DBStatement stmt=connection.createStatement(0, "PROCESSES_UPDATE_HEADER");
			stmt.addParameter(processRecord.getSession().getSessionNo());
			stmt.addParameter(processRecord.getSession().getUser().getUserName());
			stmt.addParameter(processRecord.getMonitoredObject().getObjectType());
			stmt.addParameter(processRecord.getMonitoredObject().getObjectId());
			stmt.addParameter(processRecord.getStartDate());
			stmt.addParameter(processRecord.getEndDate());
			stmt.addParameter(processRecord.getLastUpdate());
			stmt.addParameter(processRecord.getMessage());
			stmt.addParameter(processRecord.getStatus());
			stmt.addParameter(processRecord.getPercentComplete());
			stmt.addParameter(processRecord.getUniqueId());
			stmt.execute();
		}
	}

	/**
	 * If the query returns several rows, the last one wins; no rows leaves a freshly constructed
	 * ProcessMonitorParams.
	 */
	public static ProcessMonitorParams getProcessParams(Application application, DBConnection connection) throws Exception {
		ProcessMonitorParams params=new ProcessMonitorParams();
		
		DBStatement stmt=connection.createStatement(0, "PROCESSES_GETPARAMS");
		DBResults results=stmt.execute();
		if (results.getNoResultSets()==0)
			return params;
		
		while (results.getResultSet(0).hasMoreRows()) {
			DBRow row=results.getResultSet(0).getNextRow();
			params.setAutoClear(CommonUtilities.YNToBoolean(row.getField(0).getSData()));
			params.setNoDays(row.getField(1).getIData());
		}
		
		return params;
	}
	
	/**
	 * Deleting before inserting keeps the table to the single row this method writes.
	 */
	public static void updateProcessParams(Application application, DBConnection connection, ProcessMonitorParams params) throws Exception {
		DBStatement stmt=connection.createStatement(0, "PROCESSES_DELETE_PARAMS");
		stmt.execute();
		
		stmt=connection.createStatement(0, "PROCESSES_INSERT_PARAMS");
		stmt.addParameter(params.isAutoClear());
		stmt.addParameter(params.getNoDays());
		stmt.execute();
	}
	
	/**
	 * Reads the record from the session manager's running monitorable, not from the database.
	 * Without a record, it returns an unstored stand-alone record with id 0, no session, end date
	 * now and 100 percent. With remove, a successfully completed record is stamped and saved
	 * before the monitorable is dropped, while any other status is dropped with no further write.
	 */
	public static ProcessRecord getMonitoredProcessRecord(Application application, Session session, Locale locale, Monitorable monitorable, boolean remove) throws Exception {
		ProcessRecord processRecord=application.getSessionManager().getRunningMonitorable(session, monitorable).getProcessRecord();
		if (processRecord==null) {
			processRecord=new ProcessRecord(0, null, monitorable);
			processRecord.setMessage("");
			processRecord.setEndDate(new Date());
			processRecord.setPercentComplete(100);
			return processRecord;
		}
		
		if (remove) {
			if (processRecord.getStatus()==ProcessRecord.STATUS_COMPLETED_SUCCESS) {
				Translator translator=new Translator(application, locale);
				processRecord.setMessage(translator.getLocalName("Successful"));
				processRecord.setEndDate(new Date());
				processRecord.setPercentComplete(100);
				application.getProcessMonitor().updateProcessRecord(processRecord, true);
			}
			application.getSessionManager().removeRunningMonitorable(session, monitorable);
		}
		
		return processRecord;
	}
}
