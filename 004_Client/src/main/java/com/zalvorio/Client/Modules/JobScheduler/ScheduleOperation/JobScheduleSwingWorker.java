/*
 * Runs one job schedule through the data model on a background thread and tracks it while it runs.
 * When its own state changes to STARTED, it marks the schedule as executing, registers it with the
 * data model, starts a progress-checker thread and reports the start. done() reverses these steps
 * and reports completion.
 */
package com.zalvorio.Client.Modules.JobScheduler.ScheduleOperation;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminProgressChecker;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

public class JobScheduleSwingWorker extends SwingWorker<String, Object>
		implements PropertyChangeListener {
	private JobSchedule jobSchedule;
	private ModelAdminDataModel dataModel;
	private ModelAdminProgressChecker progressChecker;

	public JobScheduleSwingWorker(JobSchedule jobSchedule,
			ModelAdminDataModel dataModel) {
		this.jobSchedule = jobSchedule;
		this.dataModel = dataModel;

		addPropertyChangeListener(this);
	}

	@Override
	protected String doInBackground() throws Exception {
		dataModel.execute(jobSchedule);
		return "";
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("state") && evt.getNewValue().equals(StateValue.STARTED))
			started();
	}

	private void started(){
		jobSchedule.setExecuting(true);

		dataModel.addExecutingJobSchedule(jobSchedule, this);

		progressChecker = new ModelAdminProgressChecker(dataModel, jobSchedule);
		new Thread(progressChecker).start();

		dataModel.processStarted(jobSchedule);
	}

	protected void done(){
		progressChecker.stop();

		dataModel.removeExecutingJobSchedule(jobSchedule);

		jobSchedule.setExecuting(false);

		dataModel.processComplete(jobSchedule);
	}

	public void replaceJobSchedule(JobSchedule jobSchedule){
		// Requires started() to have run first, because it redirects the progress checker. The
		// executing flag is copied so the replacement schedule keeps the running state.
		boolean executing = this.jobSchedule.isExecuting();
		this.jobSchedule = jobSchedule;
		progressChecker.replaceMonitorable(jobSchedule);

		jobSchedule.setExecuting(executing);
	}
}
