/*
 * A demonstration step that logs the step and pauses. For the item named "Test Item 4" it also
 * runs a slow five-row report that can be cancelled. getAvailableItems offers the item names that
 * execute later receives as object ids, including that special one. It keeps no extra parameters,
 * so the store, retrieve and remove methods do nothing.
 */
package com.zalvorio.Server.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessReport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Date;

public class TestSchedulable implements Scheduleable {

	@Override
	public boolean execute(JobScheduleProgress progress) throws Exception
	{
		JobScheduleStep jsStep = progress.getCurrentStep();
		Application application = progress.getApplication();
		User user = progress.getUser();
		application.log(jsStep.getJobSchedule().getScheduleId() + " " + jsStep.getObjectType() + " " + jsStep.getObjectId() + " " + jsStep.getObjectSubId() + " " + (new Date()).toString() + " " + user.getUserName());
		// Every step pauses two seconds, including items that produce no report.
		Thread.sleep(2000);
		if (jsStep.getObjectId().equals("Test Item 4")) 
		{
			// The record is marked cancellable and as a report, and is pushed to the process
			// monitor before any rows are written.
			progress.getStepProcessRecord().setCanCancel(true);
			progress.getStepProcessRecord().setIsReport(true);
			application.getProcessMonitor().updateProcessRecord(progress.getStepProcessRecord(), true);
			ProcessReport rpt = progress.getStepProcessRecord().getReport();
			String[] hdrs = new String[2]; hdrs[0] = "Iteration"; hdrs[1] = "Status"; rpt.addColHeaders(hdrs);
			// The widths match the two headers: 150 for Iteration and 200 for Status.
			int[] ws = new int[2]; ws[0] = 150; ws[1] = 200; rpt.addColWidths(ws);
			// Five iterations of ten seconds each; each one checks the status before adding its
			// row, so a cancel mid-run keeps the rows written so far and returns false.
			for (int i = 0; i < 5; i++) 
			{
				application.log("---------SUB ITEM " + (i+1));
				progress.getStepProcessRecord().setMessage("Iteration " + i + " ...");
				// status 5 ends the step early
				if (progress.getStepProcessRecord().getStatus() == 5) return false;
				String[] rec = new String[2]; rec[0] = "Iteration " + i; rec[1] = "Completed"; rpt.addRecord(rec);
				Thread.sleep(10000);								
			}
			// Cancelling is switched off again, and the monitor is updated, only after all five
			// rows are written.
			progress.getStepProcessRecord().setCanCancel(false);
			application.getProcessMonitor().updateProcessRecord(progress.getStepProcessRecord(), true);
		}
		return true;
	}

	@Override
	public boolean isAdditionalParams() 
	{
		return true;
	}

	@Override
	public JobScheduleItems getAvailableItems(Application application, DBConnection connection, String objectType, User user, boolean allowAdditionalParams) throws Exception
	{
		boolean params = allowAdditionalParams;
		if (!this.isAdditionalParams()) params = false;
		JobScheduleItems items = new JobScheduleItems(objectType,true);
		items.setSchedulableClass(this.getClass().getName());
		items.setUIClass("com.zalvorio.Client.Modules.JobScheduler.TestSchedulableUI");
		// Each item is a two-element array with an empty second element; the fourth item's name is
		// the one execute treats specially.
		String[] a = new String[2]; a[0] = "Test Item 1"; a[1]=""; items.addItem(a);
		String[] b = new String[2]; b[0] = "Test Item 1"; b[1]=""; items.addItem(b);
		String[] c = new String[2]; c[0] = "Test Item 3 - This is an example of a long name XXXXXXXXX"; c[1]=""; items.addItem(c);
		String[] d = new String[2]; d[0] = "Test Item 4"; d[1]=""; items.addItem(d);
		return items;
	}

	@Override
	public String toString() {
		return "TestSchedulable";
	}


	@Override
	public void storeAdditionalParameters(Application application,
			DBConnection connection, JobScheduleStep jsStep,
			JobScheduleStepParams params) {		
	}


	@Override
	public JobScheduleStepParams retrieveAdditionalParameters(
			Application application, DBConnection connection,
			JobScheduleStep jsStep, Session session, boolean nolists) {
		// Returns null, since no parameters are kept.
		return null;
	}


	@Override
	public void removeAdditionalParameters(Application application,
			DBConnection connection, JobScheduleStep jsStep) {		
	}

}
