/*
 * Helpers a long-running task calls to report progress through its process record: creating it,
 * logging steps, checking for cancellation and completing it. After each change to a record, these
 * helpers pass it to the process monitor's updateProcessRecord with replace set, so the stored
 * copy, report included, is rewritten. Reports here have two columns, step and duration.
 * Cancellation is cooperative: cancelMonitorable marks the record cancel-requested, and the task
 * only acts on that when it next calls checkForCancel.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessReport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.Translator;

import java.util.Date;
import java.util.Locale;

public class ProcessMonitorUtilities {

	public static ProcessRecord createProcessRecord(Application application, Session session, Monitorable monitorable, Translator translator, String initMessage) throws Exception {
		ProcessRecord processRecord=application.getProcessMonitor().createProcessRecord(session, monitorable);
		initializeProcessRecord(application, processRecord, translator, initMessage);
		return processRecord;
	}
	
	public static void initializeProcessRecord(Application application, ProcessRecord processRecord, Translator translator, String message) throws Exception {
		processRecord.setCanCancel(true);
		processRecord.setIsReport(true);
		processRecord.setStatus(ProcessRecord.STATUS_STARTED);
		processRecord.setMessage(translator.getLocalName(message));
		
		ProcessReport rpt=processRecord.getReport();
		// Headers and widths are both added for two columns, the layout the step rows below fill.
		String[] hdrs=new String[2];
		hdrs[0]=translator.getLocalName("Step");
		hdrs[1]=translator.getLocalName("Duration (HH:MM:SS)");
		rpt.addColHeaders(hdrs);
		
		int[] ws=new int[2];
		ws[0]=150;
		ws[1]=150;
		rpt.addColWidths(ws);
		
		application.getProcessMonitor().updateProcessRecord(processRecord, true);
	}

	public static boolean checkForCancel(Application application, Session session, ProcessRecord processRecord, Translator translator) throws Exception {
		//check for cancel request
		if (processRecord.getStatus()==ProcessRecord.STATUS_CANCEL_REQUESTED) {
			// Returns true only once, because the status then moves to CANCELED and later calls
			// see no request.
			processRecord.setCanCancel(false);
			processRecord.setStatus(ProcessRecord.STATUS_CANCELED);
			processRecord.setMessage(translator.getLocalName("Canceled"));
			processRecord.getReport().addRecord(translator.getLocalName("Canceled"), 2);
			processRecord.setEndDate(new Date());
			processRecord.setPercentComplete(100);
			application.getProcessMonitor().updateProcessRecord(processRecord, true);
			return true;
		} else
			return false;
	}
	
	public static void cancelMonitorable(Application application, DBConnection connection, Session session, Locale locale, Monitorable monitorable) throws Exception {
		ProcessRecord processRecord=null;
		// w runs from 0 to 10, giving up to eleven lookups with application.sleep(5000) after each
		// miss, and the method returns quietly if the record never appears.
		for (int w=0; w<=10; w++) {
			processRecord=application.getSessionManager().getRunningMonitorable(session, monitorable).getProcessRecord();
			if (processRecord!=null)
				break;
			application.sleep(5000);
		}
		
		if (processRecord==null)	return;
		
		Translator translator=new Translator(application, locale);
		processRecord.setStatus(ProcessRecord.STATUS_CANCEL_REQUESTED);
		processRecord.setMessage(translator.getLocalName("Cancel requested"));
		application.getProcessMonitor().updateProcessRecord(processRecord, true);
	}
	
	/**
	 * The message is stored as given, not translated. The step duration runs from the previous
	 * step's end to now, and that end is then reset so the next step is timed from here.
	 */
	public static void updateProcessRecord(Application application, ProcessRecord processRecord, String message, boolean report) throws Exception {
		processRecord.setMessage(message);
		if (report) {
			String[] rec=new String[2];
			rec[0]=message;
			rec[1]=CommonUtilities.calcDurationHHMMSS(processRecord.getLastStepEndDate(), new Date());
			// A step finishing within the same second would show 00:00:00, so its cell is blanked
			// to a space instead.
			if (rec[1].equals("00:00:00"))	rec[1]=" ";
			processRecord.setLastStepEndDate(new Date());
			processRecord.getReport().addRecord(rec);
		}
		application.getProcessMonitor().updateProcessRecord(processRecord, true);
	}

	public static void completeProcessRecord(Application application, Session session, ProcessRecord processRecord, Translator translator, String message) throws Exception {
		processRecord.setCanCancel(false);
		processRecord.setPercentComplete(100);
		processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
		// Only the exact untranslated string "Failed" marks failure; any other message completes
		// as a success.
		if (message.equals("Failed"))
			processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_FAILED);
		processRecord.setMessage(translator.getLocalName(message));
		processRecord.setEndDate(new Date());
		application.getProcessMonitor().updateProcessRecord(processRecord, true);
	}
	
	/**
	 * Lines are split on newline or "<nl>" and columns on tab or "<nc>", and each non-blank line
	 * becomes a two-column row with extra columns dropped and missing ones left empty. For
	 * example, "Load<nc>5 rows<nl>Done" adds {"Load","5 rows"} and {"Done",""}. The record is not
	 * saved here.
	 */
	public static void addMessagesToProcessRecord(StringBuffer messages, ProcessRecord processRecord) throws Exception {
		if (messages.toString().trim().length()>0) {
			String[] ma=messages.toString().replace("<nl>", "\n").split("\n");
			for (String message:ma) {
				if (message.trim().length()==0)	continue;
				String[] cols=message.replace("<nc>", "\t").split("\t");
				String[] rec=new String[2];
				rec[0]="";
				rec[1]="";
				if (cols.length>0 && cols[0]!=null) rec[0]=cols[0];
				if (cols.length>1 && cols[1]!=null) rec[1]=cols[1];
				processRecord.getReport().addRecord(rec);
			}
		}
		// The buffer is emptied even when it held only blanks, so the same text is never added
		// twice.
		messages.setLength(0);
	}
}
